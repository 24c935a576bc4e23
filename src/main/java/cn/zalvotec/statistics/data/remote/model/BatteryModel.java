/*
 * Reply shape for battery statistics: a result code, a message, and the list of timed battery
 * readings.
 */
package cn.zalvotec.statistics.data.remote.model;

import java.util.List;

/**
 * 设备电量统计：时间段内每个上报点的电量
 */
public class BatteryModel {
    public int Code;
    public String Message;
    public List<BatteryBean> Data;

    public static class BatteryBean {
        /** 上报时间 yyyy-MM-dd HH:mm:ss */
        public String Time;
        /** 电量百分比 */
        public int Battery;
    }
}
