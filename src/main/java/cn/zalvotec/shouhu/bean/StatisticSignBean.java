package cn.zalvotec.shouhu.bean;

/**
 * 一条体征数据（Fields 之外的体征为空）
 */
public class StatisticSignBean {
    /** 时间（UTC） yyyy-MM-ddTHH:mm:ss */
    public String DT;
    /** 体温 ℃ */
    public double BT;
    /** 心率 bpm */
    public double HR;
    /** 血压 "收缩压/舒张压" */
    public String BP;
    /** 血氧 % */
    public double BO;
    /** 呼吸频率 cpm */
    public double RR;
    /** 咳嗽次数 */
    public int CO;
}
