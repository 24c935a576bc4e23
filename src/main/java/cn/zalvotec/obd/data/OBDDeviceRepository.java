/*
 * Runs the OBD requests and publishes their results through LiveData. Each public query builds its
 * parameters and calls request. request posts the result into a field shared by every call to that
 * query, so observers of the returned LiveData also receive later responses. mIsLoading is one
 * flag for all queries: it is set true when any request starts and false when any response or
 * error arrives.
 */
package cn.zalvotec.obd.data;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.obd.data.remote.model.OBDDeviceInfoModel;
import cn.zalvotec.obd.data.remote.model.OBDDeviceMilStatisticsModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OBD 车况、行驶统计和车辆设置的请求。每个查询每次返回同一个 LiveData，须在主线程调用。
 */
public class OBDDeviceRepository {

    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private MutableLiveData<BaseModel<OBDDeviceInfoModel>> mInfo = new MutableLiveData<>();
    private MutableLiveData<BaseModel<List<OBDDeviceMilStatisticsModel>>> mStatistics = new MutableLiveData<>();
    private MutableLiveData<BaseModel> mSave = new MutableLiveData<>();

    public LiveData<Boolean> isLoading() {
        return mIsLoading;
    }

    public LiveData<BaseModel<OBDDeviceInfoModel>> getOBDDeviceInfo(long imei) {
        // The TypeToken keeps the generic Data type, so Gson builds an OBDDeviceInfoModel rather
        // than a map.
        request("9.1 获取OBD车况", "TerService/v1.0/OBD/GetOBDInfo", params(imei),
                new TypeToken<BaseModel<OBDDeviceInfoModel>>() {
                }.getType(), mInfo);
        return mInfo;
    }

    public LiveData<BaseModel<List<OBDDeviceMilStatisticsModel>>> getOBDDeviceMilStatisticsInfo(long imei) {
        request("9.2 OBD日周月行驶统计", "StatisService/v1.0/Statis/GetOBDMileageStatis", params(imei),
                new TypeToken<BaseModel<List<OBDDeviceMilStatisticsModel>>>() {
                }.getType(), mStatistics);
        return mStatistics;
    }

    /** 保存车辆设置：品牌型号、车架号、总里程 */
    public LiveData<BaseModel> saveOBDSetting(long imei, String brand, String vin, String odo) {
        Map<String, String> params = params(imei);
        params.put("BMDL", brand);
        params.put("VIN", vin);
        params.put("ODO", odo);
        // BaseModel.class serves as the Type because Class implements Type. Data stays untyped.
        request("9.3 保存OBD车辆设置", "TerService/v1.0/OBD/SaveOBDSetting", params, BaseModel.class, mSave);
        return mSave;
    }

    private static Map<String, String> params(long imei) {
        Map<String, String> params = new HashMap<>();
        // The IMEI is sent under the name TerId as a decimal string.
        params.put("TerId", imei + "");
        return params;
    }

    @SuppressLint("CheckResult")
    private <T> void request(final String describe, final String url, Map<String, String> params, final Type type,
                             final MutableLiveData<T> result) {
        StringRequest request = new StringRequest() {
            @Override
            protected String getRequestDiscribe() {
                return describe;
            }

            @Override
            public String getUrl() {
                return url;
            }
        };
        request.addParams(params);
        // setValue requires the main thread, so request must be called from it. This line runs on
        // the caller's thread before subscribing.
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        mIsLoading.setValue(false);
                        T model = new Gson().fromJson(s, type);
                        // A null parse, for example from an empty body, leaves the previous value
                        // in place.
                        if (model != null) {
                            result.setValue(model);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        // Errors only clear the loading flag and log. The result LiveData is not
                        // updated.
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }
}
