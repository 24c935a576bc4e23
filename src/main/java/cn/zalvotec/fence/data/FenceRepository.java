/*
 * Wraps the fence service's two calls as RxJava observables that subscribe on the io scheduler,
 * leaving observeOn and subscribe to callers. Both calls use the private FenceRequest. It varies
 * only the action name and the HTTP method, and it always parses the reply as BaseModel of
 * FenceBean.
 */
package cn.zalvotec.fence.data;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.FenceBean;
import cn.zalvotec.base.network.NetRequest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 设备围栏的读取和保存（FenceService/v1.0/Fence/...），在后台线程请求
 */
public class FenceRepository {

    public Observable<BaseModel<FenceBean>> getFence(long imei) {
        FenceRequest request = new FenceRequest("GetFence", NetRequest.METHOD_GET);
        // The IMEI is sent as a string query parameter.
        request.addParams("IMEI", String.valueOf(imei));
        return request.request().subscribeOn(Schedulers.io());
    }

    /** 保存为设备的围栏：IMEI、FenceId（新围栏为 0）和 MRegion */
    public Observable<BaseModel<FenceBean>> saveFence(long imei, FenceBean fence) {
        FenceRequest request = new FenceRequest("SaveFence", NetRequest.METHOD_POST);
        // Every field of the fence is serialised with Gson, then IMEI is added to the same JSON
        // object. The body sent as the JSON parameter is therefore one flat object.
        JsonObject body = new Gson().toJsonTree(fence).getAsJsonObject();
        body.addProperty("IMEI", imei);
        request.addJsonParam(body.toString());
        return request.request().subscribeOn(Schedulers.io());
    }

    /**
     * Both calls share one parse type because both replies wrap a FenceBean.
     */
    private static class FenceRequest extends NetRequest<BaseModel<FenceBean>> {
        private final String mName;
        private final int mMethod;

        FenceRequest(String name, int method) {
            mName = name;
            mMethod = method;
        }

        @Override
        protected BaseModel<FenceBean> onRequestFinish(String response) {
            // The TypeToken keeps the generic FenceBean argument so Gson can build it inside
            // BaseModel.
            return gson.fromJson(response, new TypeToken<BaseModel<FenceBean>>() {
            }.getType());
        }

        @Override
        public int getHttpMethod() {
            return mMethod;
        }

        @Override
        protected String getRequestDiscribe() {
            return "围栏 " + mName;
        }

        @Override
        public String getUrl() {
            return "FenceService/v1.0/Fence/" + mName;
        }
    }
}
