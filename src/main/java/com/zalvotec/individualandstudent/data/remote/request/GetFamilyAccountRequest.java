/*
 * Turns a success reply into a BaseModel that wraps an ArrayList of FamilyModel. A failure also
 * becomes a model of that type, so callers handle both outcomes through one result type.
 */
package com.zalvotec.individualandstudent.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.zalvotec.individualandstudent.data.remote.model.FamilyModel;

import java.util.ArrayList;

/**
 * 获取设备的家庭成员，参数 IMEI、UserId。出错时返回 Code 0 的结果，Message 为错误信息。
 */
public class GetFamilyAccountRequest extends NetRequest<BaseModel<ArrayList<FamilyModel>>> {

    @Override
    protected BaseModel<ArrayList<FamilyModel>> onRequestFinish(String response) {
        // The anonymous TypeToken keeps the generic element type that erasure would drop, so list
        // items come out as FamilyModel.
        return gson.fromJson(response, new TypeToken<BaseModel<ArrayList<FamilyModel>>>() {
        }.getType());
    }

    @Override
    protected BaseModel<ArrayList<FamilyModel>> onRequestError(int errCode, String err) {
        // errCode is dropped; only the error text survives, in Message.
        BaseModel<ArrayList<FamilyModel>> model = new BaseModel<>();
        model.Message = err;
        return model;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected String getRequestDiscribe() {
        return "获取家庭成员";
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/User/GetFamilyAccount";
    }
}
