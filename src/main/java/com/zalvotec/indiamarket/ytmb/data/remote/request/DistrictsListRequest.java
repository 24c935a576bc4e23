/*
 * Request for per-district statistics at the StatisService path from getUrl; onRequestFinish turns
 * the response body into a BaseModel holding a list of DistrictsModel, using the gson instance
 * inherited from NetRequest.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.request;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.zalvotec.indiamarket.ytmb.data.remote.model.DistrictsModel;

import java.util.List;

public class DistrictsListRequest extends NetRequest<BaseModel<List<DistrictsModel>>> {

    @Override
    protected BaseModel<List<DistrictsModel>> onRequestFinish(String s) {
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so list items
        // become DistrictsModel objects.
        return gson.fromJson(s, new TypeToken<BaseModel<List<DistrictsModel>>>() {
        }.getType());
    }

    @Override
    protected String getRequestDiscribe() {
        return "获取地区体征告警统计";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/DistrictsList";
    }
}
