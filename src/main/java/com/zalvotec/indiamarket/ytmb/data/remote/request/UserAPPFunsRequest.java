/*
 * Request reading the favourite-function list from the GetUserAPPFuns path; onRequestFinish parses
 * the body with the inherited gson, through a TypeToken, into a BaseModel of AppFunModel items.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AppFunModel;

import java.util.List;

public class UserAPPFunsRequest extends NetRequest<BaseModel<List<AppFunModel>>> {

    @Override
    protected BaseModel<List<AppFunModel>> onRequestFinish(String s) {
        return gson.fromJson(s, new TypeToken<BaseModel<List<AppFunModel>>>() {
        }.getType());
    }

    @Override
    protected String getRequestDiscribe() {
        return "获取常用功能";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/GetUserAPPFuns";
    }
}
