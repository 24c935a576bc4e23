/*
 * One work mode entry: order code, description, checked state, and optional start and end times.
 */
package cn.zalvotec.shouhu.data.local;

/**
 * 一种工作模式（如 VK1181 带时间段）
 */
public class DeviceMode {
    public String orderMode;
    public String desc;
    public boolean isChecked;
    public String startTime;
    public String endTime;
    public String orderCode;
}
