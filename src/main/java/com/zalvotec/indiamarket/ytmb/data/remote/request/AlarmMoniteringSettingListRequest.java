/*
 * Defines the POST call that fetches the alarm configuration list. The response body is parsed
 * into AlarmDataModel with the inherited gson. On failure it builds a model whose Code is 0 and
 * whose Message holds the error text.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.network.NetRequest;

import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmDataModel;

public class AlarmMoniteringSettingListRequest extends NetRequest<AlarmDataModel> {

    private AlarmDataModel errorModel;

    @Override
    protected AlarmDataModel onRequestFinish(String s) {
        return gson.fromJson(s,AlarmDataModel.class);
    }

    @Override
    protected AlarmDataModel onRequestError(int errCode, String err) {
       // Code 0 lets callers that test for Code 1 treat a failed request like an unsuccessful
       // reply. errCode is not kept.
       errorModel=new AlarmDataModel();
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
        return "8.5 获取告警配置列表";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/GetAgentOfAlarmTypes";
    }
}
