/*
 * Describes the home alarm statistics call. It has no getHttpMethod override, so NetRequest's
 * default method is used, and the reply is parsed straight into AlarmStatisticsModel.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.network.NetRequest;

import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmStatisticsModel;

public class AlarmStatisRequest extends NetRequest<AlarmStatisticsModel> {

    @Override
    protected AlarmStatisticsModel onRequestFinish(String s) {
        // A plain class is enough here because AlarmStatisticsModel fixes BaseModel's type
        // argument, so no TypeToken is needed.
        return gson.fromJson(s, AlarmStatisticsModel.class);
    }

    @Override
    protected String getRequestDiscribe() {
        return "获取首页告警统计";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/AlarmStatis";
    }
}
