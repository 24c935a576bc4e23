/*
 * Request for the SignStatis path whose response body is parsed by the inherited gson into a
 * BaseModel wrapping a list of SignAlarmModel; getRequestDiscribe gives a Chinese label for the
 * call.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.zalvotec.indiamarket.ytmb.data.remote.model.SignAlarmModel;

import java.util.List;

public class SignStatisRequest extends NetRequest<BaseModel<List<SignAlarmModel>>> {

    @Override
    protected BaseModel<List<SignAlarmModel>> onRequestFinish(String s) {
        // A TypeToken is needed because a plain class literal would lose the list's element type.
        return gson.fromJson(s, new TypeToken<BaseModel<List<SignAlarmModel>>>() {
        }.getType());
    }

    @Override
    protected String getRequestDiscribe() {
        return "获取签到状态统计";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/SignStatis";
    }
}
