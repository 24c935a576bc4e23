/*
 * One vehicle status row: its display name, colour value and the count to show.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.model;

/**
 * 一种车辆状态的数量；Count 为文字，直接显示
 */
public class VehicleStatisModel {
    public String ShowName;
    public int Color;
    public String Count;
}
