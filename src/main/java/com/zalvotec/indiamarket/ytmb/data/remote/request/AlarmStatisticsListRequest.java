/*
 * Defines the POST call that fetches every alarm statistic. The response body is parsed into
 * AlarmStatisticsModel with the inherited gson. On failure it builds a model whose Code is 0 and
 * whose Message carries the error text.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.network.NetRequest;

import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmStatisticsModel;

public class AlarmStatisticsListRequest extends NetRequest<AlarmStatisticsModel> {

    private AlarmStatisticsModel errorModel;

    @Override
    protected AlarmStatisticsModel onRequestFinish(String s) {
        return gson.fromJson(s, AlarmStatisticsModel.class);
    }

    @Override
    protected AlarmStatisticsModel onRequestError(int errCode, String err) {
        // Code 0 makes a failed request look like an unsuccessful reply to callers that test for
        // Code 1. errCode is dropped.
        errorModel=new AlarmStatisticsModel();
        errorModel.Code=0;
        errorModel.Message=err;

        return errorModel;
    }

    @Override
    public int getHttpMethod() {
        return METHOD_POST;
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.7 获取所有告警统计";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/AllAlarmStatis";
    }
}
