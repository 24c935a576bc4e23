/*
 * One row of the alarm settings reply that AlarmTypeRequest parses.
 */
package cn.zalvotec.msg.data.local;

/**
 * 消息设置里的一种告警：是否接收
 */
public class AlarmType {
    public String AlarmCode;
    public String AlarmName;
    public boolean IsOpen;
}
