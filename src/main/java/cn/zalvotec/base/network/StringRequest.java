/*
 * Request whose result is the raw response text, with no parsing.
 */
package cn.zalvotec.base.network;

/**
 * 直接返回服务器内容的请求
 */
public abstract class StringRequest extends NetRequest<String> {

    @Override
    protected String onRequestFinish(String response) {
        return response;
    }
}
