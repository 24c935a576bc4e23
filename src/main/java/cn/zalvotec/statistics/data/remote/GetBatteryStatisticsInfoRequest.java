/*
 * Declares the battery statistics call: it gives a relative service path with no host, a readable
 * description, and parses the reply text straight into a BatteryModel with the inherited gson
 * instance.
 */
package cn.zalvotec.statistics.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.statistics.data.remote.model.BatteryModel;

public class GetBatteryStatisticsInfoRequest extends NetRequest<BatteryModel> {

    @Override
    protected BatteryModel onRequestFinish(String response) {
        return gson.fromJson(response, BatteryModel.class);
    }

    @Override
    protected String getRequestDiscribe() {
        return "电量统计";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/GetBatteryStatisticsInfo";
    }
}
