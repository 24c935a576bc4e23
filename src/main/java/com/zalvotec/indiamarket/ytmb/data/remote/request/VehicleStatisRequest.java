/*
 * Request for vehicle status counts at the VehicleStatis path; the response body is parsed by the
 * inherited gson into a BaseModel wrapping a list of VehicleStatisModel.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.zalvotec.indiamarket.ytmb.data.remote.model.VehicleStatisModel;

import java.util.List;

public class VehicleStatisRequest extends NetRequest<BaseModel<List<VehicleStatisModel>>> {

    @Override
    protected BaseModel<List<VehicleStatisModel>> onRequestFinish(String s) {
        // The TypeToken carries the nested generic type that erasure would strip from a class
        // literal.
        return gson.fromJson(s, new TypeToken<BaseModel<List<VehicleStatisModel>>>() {
        }.getType());
    }

    @Override
    protected String getRequestDiscribe() {
        return "获取车辆状态统计";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/VehicleStatis";
    }
}
