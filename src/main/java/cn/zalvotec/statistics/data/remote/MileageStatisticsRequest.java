/*
 * Describes one POST call to the statistics service: the base class sends it to the URL and passes
 * the response body to onRequestFinish, which parses it with Gson into a MileageStatisticsModel.
 * On failure onRequestError returns a model carrying the error code and message.
 */
package cn.zalvotec.statistics.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.statistics.data.remote.model.MileageStatisticsModel;

public class MileageStatisticsRequest extends NetRequest<MileageStatisticsModel>{

    /**
     * Holds the most recent error model; each error replaces it with a new instance.
     */
    private MileageStatisticsModel ModelErr;

    @Override
    protected MileageStatisticsModel onRequestFinish(String response) {
        // Uses the gson instance inherited from NetRequest; the JSON keys must match the model's
        // field names.
        return gson.fromJson(response,MileageStatisticsModel.class);
    }

    @Override
    protected MileageStatisticsModel onRequestError(int errCode, String msg) {
        // Creating a model instead of throwing lets the error reach the caller as data with Code
        // and Message set.
        ModelErr = new MileageStatisticsModel();
        ModelErr.Code = errCode;
        ModelErr.Message = msg;
        return ModelErr;
    }

    @Override
    public int getHttpMethod() {
        return METHOD_POST;
    }

    @Override
    protected String getRequestDiscribe() {
        // Descriptive label for this request, kept apart from the URL.
        return "8.10 ODO总里程统计";
    }

    @Override
    public String getUrl() {
        // Path relative to the base address used by NetRequest.
        return "StatisService/v1.0/Statis/TravelStatis";
    }
}
