/*
 * Binds or unbinds the push client id. It extends StringRequest and adds no parsing of its own.
 */
package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.network.StringRequest;

/**
 * 绑定/解绑个推 ClientId：UserId, ClientId, PushToken（"close" 为解绑）, Account
 */
public class BindGetuiRequest extends StringRequest {

    @Override
    protected String getRequestDiscribe() {
        return "6.5 绑定个推";
    }

    @Override
    public String getUrl() {
        return "AlarmService/v1.0/Alarm/BindGetui";
    }
}
