/*
 * Message list request. onRequestFinish parses the raw response body with Gson into a BaseModel
 * wrapping a list of Alarm.
 */
package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.msg.data.local.Alarm;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 消息列表（新的在前）：UserId, MsgType, IMEI（可选）, PageIndex, PageSize
 */
public class AlarmListRequest extends NetRequest<BaseModel<List<Alarm>>> {

    @Override
    protected BaseModel<List<Alarm>> onRequestFinish(String response) {
        // The anonymous TypeToken subclass keeps the full generic type at runtime, which a plain
        // class literal would lose.
        return gson.fromJson(response, new TypeToken<BaseModel<List<Alarm>>>() {
        }.getType());
    }

    @Override
    protected String getRequestDiscribe() {
        return "6.1 消息列表";
    }

    @Override
    public String getUrl() {
        return "AlarmService/v1.0/Alarm/GetAlarmList";
    }
}
