/*
 * Maps the reply from the DelFamilyAccount path to a plain BaseModel with Code and Message. It has
 * no onRequestError override, so failures take the base class's handling.
 */
package com.zalvotec.individualandstudent.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

/**
 * 删除家庭成员，JSON 请求体 {IMEI, UserId, FamilyUserIds}
 */
public class DelFamilyAccountRequest extends NetRequest<BaseModel> {

    @Override
    protected BaseModel onRequestFinish(String response) {
        return gson.fromJson(response, BaseModel.class);
    }

    @Override
    public int getHttpMethod() {
        // Uses the same method value as SaveFamilyAccountRequest; the two read requests use 0.
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "删除家庭成员";
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/User/DelFamilyAccount";
    }
}
