/*
 * Answers calls that the CC component framework routes to the name component_map, and dispatches
 * on the action name. Most actions act at once and fall through to a plain success at the end of
 * onCall. map_get_main_fragment replies with a new fragment. map_get_track_list replies later from
 * a network callback and returns true to keep the call open. Track results can be stored in a
 * process-wide cache keyed by the request JSON, when the caller asks for caching. map_open_trace
 * takes one location fix and asks another component to plan a route to the device.
 */
package cn.zalvotec.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.TrackModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.request.TrackRequestModel;
import cn.zalvotec.map.ui.MainMapFragment;
import cn.zalvotec.map.ui.TrailReplayActivity;
import cn.zalvotec.mapbase.IGeolocation;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.LocateListener;
import cn.zalvotec.mapbase.model.LocationData;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 地图模块的组件：综合视图页面、打开轨迹回放、查询轨迹、导航到设备
 */
public class ComponentMap implements IComponent {
    /** map_key_get_track_list_json_cache 为 true 时按请求 JSON 保存的轨迹 */
    private static final Map<String, TrackModel> sTrackCache = new ConcurrentHashMap<>();

    @Override
    public String getName() {
        return "component_map";
    }

    @Override
    public boolean onCall(final CC cc) {
        Context context = cc.getContext();
        // Read before the switch; the trail replay and trace actions use it.
        final Device device = cc.getParamItem("map_key_selected_device");
        switch (cc.getActionName()) {
            case "map_get_main_fragment":
                CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_main_fragment", new MainMapFragment()));
                // False because the result has already been sent synchronously.
                return false;
            case "map_open_trail_replay":// 选中的设备，或告警消息给出的 IMEI、图标、名称和时间段
                Intent intent = new Intent(context, TrailReplayActivity.class);
                intent.putExtra("map_key_selected_device", device);
                // The default values fix the extra types: an int for the trail model and a long
                // for IMEI.
                intent.putExtra("map_key_trail_model", cc.getParamItem("map_key_trail_model", 0));
                intent.putExtra("IMEI", cc.getParamItem("IMEI", 0L));
                // A key the caller left out is put as a null String extra.
                for (String key : new String[]{"Icon", "terName", "start_time", "end_time"}) {
                    intent.putExtra(key, cc.<String>getParamItem(key));
                }
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                break;
            case "map_get_track_list":
                final String json = cc.getParamItem("map_key_get_track_list_json");
                final boolean cache = cc.getParamItem("map_key_get_track_list_json_cache", false);
                // Hits are served only when the caller sets the flag. The key is the exact JSON
                // text, so equal requests written differently miss.
                if (cache && sTrackCache.containsKey(json)) {
                    CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_get_track_list_model", sTrackCache.get(json)));
                    return false;
                }
                // The JSON is parsed back into a request model, which the repository serialises
                // again for the request body.
                new MapRepository().getTrackList(new Gson().fromJson(json, TrackRequestModel.class))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<TrackModel>() {
                            @Override
                            public void accept(TrackModel trackModel) {
                                // Only results with Data are cached, so an empty reply is
                                // requested again on the next call.
                                if (cache && trackModel.Data != null) {
                                    sTrackCache.put(json, trackModel);
                                }
                                CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_get_track_list_model", trackModel));
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {// 与请求失败一样：Data 为空
                                // Errors still reply with success and carry an empty TrackModel,
                                // so callers must check Data rather than the result status.
                                CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_get_track_list_model", new TrackModel()));
                            }
                        });
                // True tells CC that the result arrives asynchronously; the shared success below
                // is not reached.
                return true;
            case "map_open_trace":// 从手机当前位置导航到设备
                final IGeolocation geolocation = MapFactory.getGeolocationModule(context);
                geolocation.initLocationClient();
                geolocation.startPosition(new LocateListener() {
                    @Override
                    public void receiveLocationData(LocationData locationData) {
                        // Stopped on the first fix so only one route call is made.
                        geolocation.stopPosition();
                        // The parameter has the form "phoneLat,phoneLng;deviceLat,deviceLng".
                        CC.obtainBuilder("component_trace_ytmb").setActionName("trace_route_plan")
                                .addParam("trace_key_latlng", locationData.Latitude + "," + locationData.Longitude
                                        + ";" + device.LA + "," + device.LO)
                                .build().callAsync();
                    }
                });
                break;
            default:
                break;
        }
        // Immediate success for actions that return nothing, including unknown names; the trace
        // route call happens after this reply.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
