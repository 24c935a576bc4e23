/*
 * Reuses AlarmListRequest's parsing into Alarm lists and changes only the description and endpoint
 * path.
 */
package cn.zalvotec.msg.data.remote;

/**
 * 某时间之后的新告警（新的在前，只含用户接收的告警类型）：UserId, StartTime（UTC）
 */
public class NewAlarmRequest extends AlarmListRequest {

    @Override
    protected String getRequestDiscribe() {
        return "6.2 新告警";
    }

    @Override
    public String getUrl() {
        return "AlarmService/v1.0/Alarm/GetNewAlarms";
    }
}
