/*
 * One status for the sign adapters; Color must be an ARGB value, not a resource id.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.model;

/**
 * 一种签到（体征）状态及其数量；Color 由客户端按状态设置
 */
public class SignAlarmModel {
    public String ShowName;
    public int SignStatus;
    public int Count;
    public int Color;
}
