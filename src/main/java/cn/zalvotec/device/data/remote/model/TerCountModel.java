/*
 * Gson target for GetTerCount. Field names must match the reply keys, and any count missing from
 * the reply stays at 0.
 */
package cn.zalvotec.device.data.remote.model;

/**
 * 各状态的设备数
 */
public class TerCountModel {
    public int TerAllCount;
    /** 运动 */
    public int TerRunCount;
    /** 静止 */
    public int TerStopCount;
    public int TerOfflineCount;
    public int TerSleepCount;
    public int TerAlarmCount;
    /** 未使用（其他） */
    public int TerUnUseCount;
    /** 关注 */
    public int AttentionTerCount;
}
