/*
 * Posts a track query and turns the reply into a TrackModel. An empty or failed response becomes a
 * new empty TrackModel, so subscribers always receive a value and never null.
 */
package cn.zalvotec.map.data.remote.request;

import cn.zalvotec.base.bean.TrackModel;
import cn.zalvotec.base.network.NetRequest;

/**
 * 查询轨迹：请求体为 TrackRequestModel 的 JSON，失败时返回 Data 为空的结果
 */
public class TrackListRequest extends NetRequest<TrackModel> {

    @Override
    protected TrackModel onRequestFinish(String response) {
        TrackModel model = gson.fromJson(response, TrackModel.class);
        // Gson returns null for an empty response body.
        return model != null ? model : new TrackModel();
    }

    @Override
    protected TrackModel onRequestError(int errCode, String err) {
        return new TrackModel();
    }

    @Override
    protected String getRequestDiscribe() {
        return "查询轨迹";
    }

    @Override
    public String getUrl() {
        return "TrackService/v1.0/Track/TrackList";
    }
}
