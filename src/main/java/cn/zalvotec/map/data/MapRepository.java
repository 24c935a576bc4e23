/*
 * Builds network requests for the map module and returns them as Observables subscribed on the IO
 * scheduler; callers choose the thread they observe on. getTrackList sends the request model as a
 * JSON body. getRoute sends a GET with origin and destination and parses the JSON reply into a
 * BaseModel whose Data is a string.
 */
package cn.zalvotec.map.data;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.TrackModel;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.map.data.remote.request.TrackListRequest;
import cn.zalvotec.map.data.remote.request.TrackRequestModel;
import cn.zalvotec.mapbase.model.LocationData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 地图模块的数据
 */
public class MapRepository {

    /** 轨迹查询，在后台线程请求 */
    public Observable<TrackModel> getTrackList(TrackRequestModel requestModel) {
        TrackListRequest request = new TrackListRequest();
        request.addJsonParam(new Gson().toJson(requestModel));
        // subscribeOn moves the request off the caller's thread; ComponentMap and
        // TrailReplayViewModel switch back with observeOn.
        return request.request().subscribeOn(Schedulers.io());
    }

    /** 两点间的路线，Data 为编码的折线，在后台线程请求 */
    public Observable<BaseModel<String>> getRoute(LocationData from, LocationData to) {
        StringRequest request = new StringRequest() {
            @Override
            public int getHttpMethod() {
                return METHOD_GET;
            }

            @Override
            protected String getRequestDiscribe() {
                return "路线规划";
            }

            @Override
            public String getUrl() {
                return "TrackService/v1.0/Track/GetRoute";
            }
        };
        // Both points are sent as "lat,lng" text.
        request.addParams("Origin", from.Latitude + "," + from.Longitude);
        request.addParams("Destination", to.Latitude + "," + to.Longitude);
        return request.request().map(new Function<String, BaseModel<String>>() {
            @Override
            public BaseModel<String> apply(String json) {
                // The anonymous TypeToken keeps the String type argument, so Gson fills Data as a
                // String.
                return new Gson().fromJson(json, new TypeToken<BaseModel<String>>() {
                }.getType());
            }
        }).subscribeOn(Schedulers.io());
    }
}
