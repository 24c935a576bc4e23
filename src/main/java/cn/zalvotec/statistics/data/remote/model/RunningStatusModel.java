/*
 * Gson-filled holder for one device's run figures: durations and counts are ints, mileage and
 * speed are doubles, and II is a long.
 */
package cn.zalvotec.statistics.data.remote.model;

import java.util.List;

/**
 * 一台设备在所选日/周/月的运行情况，时长单位为秒
 */
public class RunningStatusModel {
    public String Icon;
    public int RS;
    public String TN;
    /** 行驶、停止、离线时长 */
    public int TD;
    public int SD;
    public int OD;
    /** 里程（km）、平均速度（km/h） */
    public double TM;
    public double AS;
    /** 行驶次数 */
    public int TT;
    public long II;
    public List<Object> CarParaInfos;
}
