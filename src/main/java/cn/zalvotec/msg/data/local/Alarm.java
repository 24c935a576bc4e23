package cn.zalvotec.msg.data.local;

/**
 * 告警 / 流量卡消息 / 公告。AlarmId 为 0 的是列表里的日期分组头
 */
public class Alarm {
    public int AlarmId;
    /** 设备 IMEI */
    public long IMEI;
    public String TerName;
    /** 设备图标，查看轨迹时用 */
    public String Icon;
    /** 流量卡的 ICCID */
    public String IID;
    public String AlarmName;
    /** 告警类型编码，流量卡消息为 LLK 开头 */
    public String AlarmCode;
    /** UTC "yyyy-MM-dd HH:mm:ss" */
    public String AlarmTime;
    public double Latitude;
    public double Longitude;
    public boolean read;
    /** 日期分组标签，由适配器填写 */
    public String showTime;
}
