/*
 * Checks one account name and returns the server's answer as a BaseModel of Boolean. On error, a
 * model holding only the error text comes back instead.
 */
package com.zalvotec.individualandstudent.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

/**
 * 账号是否已存在，参数 account；Data 为 true 表示存在
 */
public class VerifyAccountExistsRequest extends NetRequest<BaseModel<Boolean>> {

    @Override
    protected BaseModel<Boolean> onRequestFinish(String response) {
        // The TypeToken keeps the Boolean type argument through Gson's generic parsing.
        return gson.fromJson(response, new TypeToken<BaseModel<Boolean>>() {
        }.getType());
    }

    @Override
    protected BaseModel<Boolean> onRequestError(int errCode, String err) {
        // errCode is dropped, and only Message is filled.
        BaseModel<Boolean> model = new BaseModel<>();
        model.Message = err;
        return model;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected String getRequestDiscribe() {
        return "验证账号是否存在";
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/User/VerifyAccountExists";
    }
}
