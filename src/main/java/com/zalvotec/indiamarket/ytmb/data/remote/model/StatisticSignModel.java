package com.zalvotec.indiamarket.ytmb.data.remote.model;

/**
 * 一条体征数据
 */
public class StatisticSignModel {
    public String DT; /* 时间（UTC） yyyy-MM-ddTHH:mm:ss */
    public String BP; /* 血压 收缩压/舒张压 */
    public int HR; /* 心率 */
    public int BO; /* 血氧 */
    public double BT; /* 体温 */
    public int RR; /* 呼吸频率 */
}
