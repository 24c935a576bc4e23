/*
 * Request type for the device service. The action name sets both the URL path and the log label,
 * and the HTTP method is always GET. The reply body is parsed with the inherited gson into the
 * Type given at construction, which may be a plain class or a TypeToken type for generic wrappers.
 */
package cn.zalvotec.device.data.remote;

import cn.zalvotec.base.network.NetRequest;

import java.lang.reflect.Type;

/**
 * 设备服务的查询 TerService/v1.0/Ter/&lt;name&gt;（GET），应答按给定类型解析
 */
public class TerRequest<T> extends NetRequest<T> {
    private final String mName;
    private final Type mType;

    public TerRequest(String name, Type type) {
        mName = name;
        mType = type;
    }

    @Override
    protected T onRequestFinish(String response) {
        return gson.fromJson(response, mType);
    }

    @Override
    public int getHttpMethod() {
        return METHOD_GET;
    }

    @Override
    protected String getRequestDiscribe() {
        return "设备服务 " + mName;
    }

    @Override
    public String getUrl() {
        return "TerService/v1.0/Ter/" + mName;
    }
}
