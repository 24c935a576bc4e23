/*
 * Request for vital-sign statistics from the StatisVitalSignList path; onRequestFinish
 * deserializes the body into a BaseModel of StatisticSignModel items.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.zalvotec.indiamarket.ytmb.data.remote.model.StatisticSignModel;

import java.util.List;

public class StatisVitalSignListRequest extends NetRequest<BaseModel<List<StatisticSignModel>>> {

    @Override
    protected BaseModel<List<StatisticSignModel>> onRequestFinish(String s) {
        // Without the TypeToken's generic type, Gson would fill the list with generic maps rather
        // than StatisticSignModel instances.
        return gson.fromJson(s, new TypeToken<BaseModel<List<StatisticSignModel>>>() {
        }.getType());
    }

    @Override
    protected String getRequestDiscribe() {
        return "获取体征数据";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/StatisVitalSignList";
    }
}
