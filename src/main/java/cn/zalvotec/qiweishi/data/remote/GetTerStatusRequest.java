/*
 * GET request for a terminal's status, parsing the response into a BaseModel that carries a
 * GetTerStatusModel.
 */
package cn.zalvotec.qiweishi.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.qiweishi.data.remote.model.GetTerStatusModel;

import com.google.gson.reflect.TypeToken;

/**
 * 终端状态（温度、外电电压、剩余电量、续航里程），参数 IMEI
 */
public class GetTerStatusRequest extends NetRequest<BaseModel<GetTerStatusModel>> {

    @Override
    protected BaseModel<GetTerStatusModel> onRequestFinish(String response) {
        // The anonymous TypeToken subclass keeps the generic type, so Gson fills Data as a
        // GetTerStatusModel rather than a map.
        return gson.fromJson(response, new TypeToken<BaseModel<GetTerStatusModel>>() {
        }.getType());
    }

    @Override
    public int getHttpMethod() {
        return METHOD_GET;
    }

    @Override
    protected String getRequestDiscribe() {
        return "终端状态";
    }

    @Override
    public String getUrl() {
        return "TerService/v1.0/Ter/GetTerStatus";
    }
}
