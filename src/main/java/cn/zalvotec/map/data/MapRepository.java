package cn.zalvotec.map.data;

import cn.zalvotec.base.bean.TrackModel;
import cn.zalvotec.map.data.remote.request.TrackListRequest;
import cn.zalvotec.map.data.remote.request.TrackRequestModel;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 地图模块的数据
 */
public class MapRepository {

    /** 轨迹查询，在后台线程请求 */
    public Observable<TrackModel> getTrackList(TrackRequestModel requestModel) {
        TrackListRequest request = new TrackListRequest();
        request.addJsonParam(new Gson().toJson(requestModel));
        return request.request().subscribeOn(Schedulers.io());
    }
}
