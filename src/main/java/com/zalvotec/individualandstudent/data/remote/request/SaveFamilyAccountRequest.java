/*
 * Reduces the save reply to one flag and drops Message and any data, so the caller cannot show the
 * server's reason for a failure.
 */
package com.zalvotec.individualandstudent.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.zalvotec.individualandstudent.data.remote.model.FamilyResultModel;

/**
 * 保存设备的全部家庭成员，JSON 请求体 {UserId, IMEI, FamilyUsers}；Code 1 时 IsSuccess 为 true
 */
public class SaveFamilyAccountRequest extends NetRequest<FamilyResultModel> {

    @Override
    protected FamilyResultModel onRequestFinish(String response) {
        FamilyResultModel model = new FamilyResultModel();
        // Code 0 and Code 2, for example, both map to false.
        model.IsSuccess = gson.fromJson(response, BaseModel.class).Code == 1;
        return model;
    }

    @Override
    protected FamilyResultModel onRequestError(int errCode, String err) {
        // A fresh model leaves IsSuccess false, and errCode and err are discarded.
        return new FamilyResultModel();
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "保存家庭成员";
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/User/SaveFamilyAccount";
    }
}
