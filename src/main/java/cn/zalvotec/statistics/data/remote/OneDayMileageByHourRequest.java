/*
 * Declares the call for one day's mileage by hour and parses its reply into a BaseModel around a
 * list of MileageModel entries.
 */
package cn.zalvotec.statistics.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.statistics.data.remote.model.MileageModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class OneDayMileageByHourRequest extends NetRequest<BaseModel<List<MileageModel>>> {

    @Override
    protected BaseModel<List<MileageModel>> onRequestFinish(String response) {
        // The TypeToken keeps the generic list type at runtime, so each element becomes a
        // MileageModel rather than a generic map.
        return gson.fromJson(response, new TypeToken<BaseModel<List<MileageModel>>>() {
        }.getType());
    }

    @Override
    protected String getRequestDiscribe() {
        return "一天每小时的里程";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/OneDayMileageByHour";
    }
}
