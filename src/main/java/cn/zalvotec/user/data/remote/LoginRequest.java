/*
 * Describes the login call. LoginActivity adds the parameters, request() sends them to the fixed
 * relative URL with HTTP method code 1, and onRequestFinish turns the reply into a BaseModel
 * holding a User.
 */
package cn.zalvotec.user.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

/**
 * 登录：UserAccount, UserPower(密码 MD5), LoginType, ClientMac
 */
public class LoginRequest extends NetRequest<BaseModel<User>> {

    @Override
    protected BaseModel<User> onRequestFinish(String response) {
        // A TypeToken is needed because the generic BaseModel<User> type would otherwise be
        // erased, and Gson could not build the User inside Data.
        return gson.fromJson(response, new TypeToken<BaseModel<User>>() {
        }.getType());
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "1.1 用户登录";
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/User/Login";
    }
}
