/*
 * Fetches the per-type alarm settings and parses the reply with Gson into a BaseModel holding
 * AlarmType rows.
 */
package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.msg.data.local.AlarmType;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 消息设置：各告警类型是否接收，UserId
 */
public class AlarmTypeRequest extends NetRequest<BaseModel<List<AlarmType>>> {

    @Override
    protected BaseModel<List<AlarmType>> onRequestFinish(String response) {
        // Without the TypeToken's nested generic type, Gson would build maps for the list items
        // instead of AlarmType objects.
        return gson.fromJson(response, new TypeToken<BaseModel<List<AlarmType>>>() {
        }.getType());
    }

    @Override
    protected String getRequestDiscribe() {
        return "6.3 消息设置";
    }

    @Override
    public String getUrl() {
        return "AlarmService/v1.0/Alarm/GetAlarmSetting";
    }
}
