/*
 * Request that sends a device command, parsing the response into a BaseModel whose Data is an
 * Integer status.
 */
package cn.zalvotec.order.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

/**
 * 下发指令，JSON 请求体；Data 为下发状态
 */
public class SendCommandRequest extends NetRequest<BaseModel<Integer>> {

    @Override
    protected BaseModel<Integer> onRequestFinish(String response) {
        // The TypeToken keeps Data an Integer. With an erased type, Gson would produce a Double.
        return gson.fromJson(response, new TypeToken<BaseModel<Integer>>() {
        }.getType());
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "6.1 下发指令";
    }

    @Override
    public String getUrl() {
        return "CmdService/v1.0/Cmd/SendCmd";
    }
}
