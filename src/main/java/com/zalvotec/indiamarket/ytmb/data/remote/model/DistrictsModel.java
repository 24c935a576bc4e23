/*
 * One district's alarm counts, one int field per kind of vital-sign alarm, each 0 unless set.
 * DistrictId and DistrictName identify the district.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.model;

/**
 * 地区的体征告警数量；TotalCount 由客户端计算
 */
public class DistrictsModel {
    public int DistrictId;
    public String DistrictName;
    public int TotalCount;
    public int SBTCount; /* 体温高 */
    public int SBPCount; /* 血压高 */
    public int LBOCount; /* 血氧低 */
    public int SHRCount; /* 心率高 */
    public int CoughCount; /* 咳嗽 */
}
