/*
 * Declares the track point count call and parses its reply into a BaseModel that wraps a list of
 * StatisticsModel entries, one count per period.
 */
package cn.zalvotec.statistics.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.statistics.data.remote.model.StatisticsModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GetTrackCountRequest extends NetRequest<BaseModel<List<StatisticsModel>>> {

    @Override
    protected BaseModel<List<StatisticsModel>> onRequestFinish(String response) {
        // The anonymous TypeToken subclass keeps the nested generic type at runtime, so Gson
        // builds StatisticsModel elements instead of generic maps.
        return gson.fromJson(response, new TypeToken<BaseModel<List<StatisticsModel>>>() {
        }.getType());
    }

    @Override
    protected String getRequestDiscribe() {
        return "轨迹点数统计";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/GetTrackCount";
    }
}
