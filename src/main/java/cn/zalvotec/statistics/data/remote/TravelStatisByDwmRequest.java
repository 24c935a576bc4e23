/*
 * Declares the run statistics call for a day, week or month, parsing the reply into a BaseModel
 * that holds one RunningStatusModel per device.
 */
package cn.zalvotec.statistics.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.statistics.data.remote.model.RunningStatusModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class TravelStatisByDwmRequest extends NetRequest<BaseModel<List<RunningStatusModel>>> {

    @Override
    protected BaseModel<List<RunningStatusModel>> onRequestFinish(String response) {
        // The TypeToken subclass carries the full generic type, so Gson fills each list element as
        // a RunningStatusModel instead of a map.
        return gson.fromJson(response, new TypeToken<BaseModel<List<RunningStatusModel>>>() {
        }.getType());
    }

    @Override
    protected String getRequestDiscribe() {
        return "按日周月的运行统计";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/TravelStatisByDwm";
    }
}
