package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.network.NetRequest;

import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmStatisticsModel;

public class AlarmStatisticsListRequest extends NetRequest<AlarmStatisticsModel> {

    private AlarmStatisticsModel modelSuc;

    @Override
    protected AlarmStatisticsModel onRequestFinish(String s) {
        return gson.fromJson(s, AlarmStatisticsModel.class);
    }

    /**
     * Errors come back as a model with Code 0 and the error text in Message, so observers always
     * get an object and must test Code == 1 before reading Data.
     */
    @Override
    protected AlarmStatisticsModel onRequestError(int errCode, String err) {
        modelSuc=new AlarmStatisticsModel();
        modelSuc.Code=0;
        modelSuc.Message=err;

        return modelSuc;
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
