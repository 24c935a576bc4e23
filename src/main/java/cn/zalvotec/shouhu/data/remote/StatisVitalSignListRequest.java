/*
 * Network request for one day of a device's vital-sign readings. The base class's gson parses the
 * response into a BaseModel holding a list of StatisticSignBean.
 */
package cn.zalvotec.shouhu.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.shouhu.bean.StatisticSignBean;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 设备一天的体征数据（IMEI、Tag、Date、Fields）
 */
public class StatisVitalSignListRequest extends NetRequest<BaseModel<List<StatisticSignBean>>> {

    @Override
    protected BaseModel<List<StatisticSignBean>> onRequestFinish(String response) {
        // The TypeToken keeps the nested generic list type that Gson needs at runtime.
        return gson.fromJson(response, new TypeToken<BaseModel<List<StatisticSignBean>>>() {
        }.getType());
    }

    @Override
    protected String getRequestDiscribe() {
        return "获取体征数据";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/StatisVitalSignList";
    }
}
