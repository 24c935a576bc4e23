/*
 * Declares the statistics curve call, whose reply is parsed into a BaseModel holding a list of
 * StatisticGraphBean from the base module.
 */
package cn.zalvotec.statistics.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.StatisticGraphBean;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class StatisGraphListRequest extends NetRequest<BaseModel<List<StatisticGraphBean>>> {

    @Override
    protected BaseModel<List<StatisticGraphBean>> onRequestFinish(String response) {
        // A class literal would lose the element type to erasure; the TypeToken keeps it so the
        // list holds StatisticGraphBean objects.
        return gson.fromJson(response, new TypeToken<BaseModel<List<StatisticGraphBean>>>() {
        }.getType());
    }

    @Override
    protected String getRequestDiscribe() {
        return "统计曲线";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/StatisGraphList";
    }
}
