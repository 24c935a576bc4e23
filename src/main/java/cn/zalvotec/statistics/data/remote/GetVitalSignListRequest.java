/*
 * Declares the vital sign list call; the reply is parsed directly into SignListModel, which
 * carries its own Code, Message and Data fields rather than a generic wrapper.
 */
package cn.zalvotec.statistics.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.statistics.data.remote.model.SignListModel;

public class GetVitalSignListRequest extends NetRequest<SignListModel> {

    @Override
    protected SignListModel onRequestFinish(String response) {
        return gson.fromJson(response, SignListModel.class);
    }

    @Override
    protected String getRequestDiscribe() {
        return "体征列表";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/GetVitalSignList";
    }
}
