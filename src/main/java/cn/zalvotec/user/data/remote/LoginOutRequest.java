/*
 * Describes the log-out call for the shared request layer: a fixed relative URL, HTTP method code
 * 1 and a label, with parsing left to StringRequest.
 */
package cn.zalvotec.user.data.remote;

import cn.zalvotec.base.network.StringRequest;

/**
 * 退出登录：Token
 */
public class LoginOutRequest extends StringRequest {

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "1.2 退出登录";
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/User/LoginOut";
    }
}
