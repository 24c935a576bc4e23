package cn.zalvotec.obd.data.remote.model;

/**
 * 一个时段（日、周、月，按此顺序返回）的行驶统计
 */
public class OBDDeviceMilStatisticsModel {
    /** 里程 km */
    public double TravelMileage;
    /** 行驶时长（秒） */
    public int TravelDuration;
    /** 行驶次数 */
    public int TravelTimes;
    /** 平均速度 km/h */
    public double AvgSpeed;
}
