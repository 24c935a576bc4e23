/*
 * Network request for the dates on which a device has track data. The base class's gson parses the
 * response into a BaseModel holding a list of DateModel.
 */
package cn.zalvotec.shouhu.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.shouhu.data.remote.request.DateModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 设备有轨迹的日期（参数 IMEI）
 */
public class DateRequest extends NetRequest<BaseModel<List<DateModel>>> {

    @Override
    protected BaseModel<List<DateModel>> onRequestFinish(String response) {
        // The TypeToken keeps the nested generic list type that Gson needs at runtime.
        return gson.fromJson(response, new TypeToken<BaseModel<List<DateModel>>>() {
        }.getType());
    }

    @Override
    protected String getRequestDiscribe() {
        return "有轨迹的日期";
    }

    @Override
    public String getUrl() {
        return "TrackService/v1.0/Track/TrackDateList";
    }
}
