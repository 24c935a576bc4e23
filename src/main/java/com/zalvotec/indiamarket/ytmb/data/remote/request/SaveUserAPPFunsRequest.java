/*
 * Request for the SaveUserAPPFuns path; its response is parsed as a raw BaseModel with no typed
 * payload, from which ComFunEditActivity reads only Code and Message.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;



public class SaveUserAPPFunsRequest extends NetRequest<BaseModel> {

    @Override
    protected BaseModel onRequestFinish(String s) {
        return gson.fromJson(s, BaseModel.class);
    }

    @Override
    protected String getRequestDiscribe() {
        return "保存常用功能";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/SaveUserAPPFuns";
    }
}
