/*
 * Wraps a set of server calls in LiveData holders so that screens can observe the results. Each
 * public method builds a request object, adds string parameters, and subscribes with RxJava so the
 * work starts on the computation scheduler and the results come back on the main thread. The
 * method then returns at once with a LiveData held in a field, and its value arrives later. Each
 * method returns the same holder on every call, so a repeated call updates what existing observers
 * already see. mIsLoading is a spinner flag shared across methods, and mAppFuns is written by two
 * different requests.
 */
package com.zalvotec.indiamarket.ytmb.data;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;

import com.google.gson.Gson;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmDataModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmStatisticsModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AppFunModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.DistrictsModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.SaveUserAPPFuns;
import com.zalvotec.indiamarket.ytmb.data.remote.model.SignAlarmModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.StatisticSignModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.VehicleStatisModel;
import com.zalvotec.indiamarket.ytmb.data.remote.request.AlarmMoniteringSettingListRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.AlarmStatisRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.AlarmStatisticsListRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.AllAPPFunsRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.DistrictsListRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.SaveUserAPPFunsRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.SignStatisRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.StatisVitalSignListRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.UserAPPFunsRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.VehicleStatisRequest;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 应用相关信息仓库
 */
public class AppDataRepository {
    /**
     * AlarmMoniteringSetting 接口结果
     */
    private MutableLiveData<AlarmDataModel> mAlarmDataModelLiveData = new MutableLiveData<>();
    /**
     * Spinner flag shared by every method that touches it. Only getAlarmMoniteringSettingList,
     * saveAlarmMoniteringSetting and getAlarmStatis set it to true, while the callbacks of several
     * other methods set it to false. Its value therefore reflects whichever of those steps ran
     * last.
     */
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private MutableLiveData<BaseModel> mSaveAlarmMoniteringSeting = new MutableLiveData<>();
    private MutableLiveData<AlarmStatisticsModel> mGetAlarmStatisticsListData = new MutableLiveData<>();
    private MutableLiveData<AlarmStatisticsModel> mGetAlarmStatis = new MutableLiveData<>();
    /**
     * Written by both getUserAPPFuns and getAllAPPFuns. An observer of either method sees the list
     * from whichever successful response arrived last.
     */
    private MutableLiveData<List<AppFunModel>> mAppFuns = new MutableLiveData<>();
    private MutableLiveData<BaseModel> mSaveResult = new MutableLiveData<>();
    private MutableLiveData<List<VehicleStatisModel>> mVehicleStatis = new MutableLiveData<>();
    private MutableLiveData<List<SignAlarmModel>> mSignStatis = new MutableLiveData<>();
    private MutableLiveData<List<StatisticSignModel>> mSignList = new MutableLiveData<>();
    private MutableLiveData<List<DistrictsModel>> mDistrictsList = new MutableLiveData<>();

    /**
     * 菊花加载数据
     */
    public LiveData<Boolean> getIsLoading() {
        // Returns the field itself, so every observer watches the one flag that all the request
        // methods write.
        return mIsLoading;
    }

    /**
     * 告警配置
     *
     * @param userId 用户号
     */
    @SuppressLint("CheckResult")
    public LiveData<AlarmDataModel> getAlarmMoniteringSettingList(int userId) {
        // userId is turned into text by concatenation, so 42 becomes "42", matching the string
        // values that every addParams call in this class passes.
        AlarmMoniteringSettingListRequest request = new AlarmMoniteringSettingListRequest();
        request.addParams("UserId", userId + "");
        // This setValue runs synchronously on the caller's thread, and LiveData.setValue must run
        // on the main thread, so this method has to be called from it.
        mIsLoading.setValue(true);
        // observeOn is written before subscribeOn here, unlike the other methods. subscribeOn
        // affects the upstream subscription wherever it appears, so observeOn alone decides that
        // both consumers run on the main thread, which their setValue calls need. The Disposable
        // returned by subscribe is dropped, which is what the CheckResult suppression allows, so
        // the call cannot be cancelled once started.
        request.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation()).subscribe(new Consumer<AlarmDataModel>() {
            @Override
            public void accept(AlarmDataModel alarmDataModel) throws Exception {
                mIsLoading.setValue(false);
                mAlarmDataModelLiveData.setValue(alarmDataModel);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mIsLoading.setValue(false);
                LogUtil.e(throwable.getMessage());
            }
        });
        // Returned before the response arrives. Its value stays at the previous result, or null if
        // none has arrived yet, until the success consumer runs. A failure only writes a log entry
        // and keeps the old value.
        return mAlarmDataModelLiveData;
    }

    /**
     * 保存告警配置
     */
    @SuppressLint("CheckResult")
    public LiveData<BaseModel> saveAlarmMoniteringSetting(int userId, String alarmIds) {
        // An anonymous StringRequest supplies its own description text and relative URL in place
        // of a dedicated request class. Its response comes back as a raw string, which is parsed
        // in the consumer below.
        StringRequest request = new StringRequest() {
            @Override
            protected String getRequestDiscribe() {
                return "8.8 保存告警配置";
            }

            @Override
            public String getUrl() {
                return "StatisService/v1.0/Statis/SaveAlarmCfg";
            }
        };
        request.addParams("UserId", userId + "");
        request.addParams("AlarmIdString", alarmIds);
        mIsLoading.setValue(true);
        request.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        mIsLoading.setValue(false);
                        // Gson returns null for an empty body, so the holder would then receive
                        // null. Malformed JSON throws inside this consumer, and RxJava routes that
                        // exception to the error consumer below, which logs it and leaves the
                        // holder unchanged.
                        BaseModel model = new Gson().fromJson(s, BaseModel.class);
                        mSaveAlarmMoniteringSeting.setValue(model);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mSaveAlarmMoniteringSeting;
    }

    @SuppressLint("CheckResult")
    public LiveData<AlarmStatisticsModel> getAlarmStatisticsList(int userId, int pageIndex, int pageSize) {
        // Only UserId is sent. The result goes to its own holder even though getAlarmStatis yields
        // the same model type, so observers of one method are not updated by the other.
        AlarmStatisticsListRequest request = new AlarmStatisticsListRequest();
        request.addParams("UserId", String.valueOf(userId));
        // This method neither sets nor clears the loading flag, and a failure leaves the previous
        // value in place.
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AlarmStatisticsModel>() {
                    @Override
                    public void accept(AlarmStatisticsModel alarmStatisticsModel) throws Exception {
                        mGetAlarmStatisticsListData.setValue(alarmStatisticsModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // errors are ignored
                    }
                });
        return mGetAlarmStatisticsListData;
    }

    @SuppressLint("CheckResult")
    public LiveData<AlarmStatisticsModel> getAlarmStatis(int userId) {
        AlarmStatisRequest request = new AlarmStatisRequest();
        request.addParams("UserId", String.valueOf(userId));
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AlarmStatisticsModel>() {
                    @Override
                    public void accept(AlarmStatisticsModel alarmStatisticsModel) throws Exception {
                        // The flag is cleared before the data is published. Because setValue
                        // notifies active observers synchronously, a loading observer sees false
                        // before the data observer fires.
                        mIsLoading.setValue(false);
                        mGetAlarmStatis.setValue(alarmStatisticsModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mGetAlarmStatis;
    }

    @SuppressLint("CheckResult")
    public LiveData<List<AppFunModel>> getUserAPPFuns(User user) {
        UserAPPFunsRequest request = new UserAPPFunsRequest();
        // user must be non-null because its UserId and UserAccount fields are read directly.
        // String.valueOf turns an id of 7 into "7".
        request.addParams("UserId", String.valueOf(user.UserId));
        // This is the only call here that uses the two-argument request overload, passing true and
        // the user's account.
        request.request(true, user.UserAccount)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<AppFunModel>>>() {
                    @Override
                    public void accept(BaseModel<List<AppFunModel>> listBaseModel) throws Exception {
                        mIsLoading.setValue(false);
                        // A Code of 1 is treated as success. Any other code leaves the previous
                        // list in mAppFuns, logs nothing and notifies no observer.
                        if (listBaseModel.Code == 1) {
                            mAppFuns.setValue(listBaseModel.Data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mAppFuns;
    }

    @SuppressLint("CheckResult")
    public LiveData<List<AppFunModel>> getAllAPPFuns(int agentId) {
        AllAPPFunsRequest request = new AllAPPFunsRequest();
        // agentId is sent under the UserId key. The result lands in the same mAppFuns holder that
        // getUserAPPFuns writes.
        request.addParams("UserId", String.valueOf(agentId));
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<AppFunModel>>>() {
                    @Override
                    public void accept(BaseModel<List<AppFunModel>> listBaseModel) throws Exception {
                        mIsLoading.setValue(false);
                        if (listBaseModel.Code == 1) {
                            mAppFuns.setValue(listBaseModel.Data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mAppFuns;
    }

    @SuppressLint("CheckResult")
    public LiveData<BaseModel> saveUserAppFuns(SaveUserAPPFuns userAPPFuns) {
        SaveUserAPPFunsRequest request = new SaveUserAPPFunsRequest();
        // The whole SaveUserAPPFuns object is serialized by Gson and sent as one JSON body, not as
        // separate parameters.
        request.addJsonParam(new Gson().toJson(userAPPFuns));
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel baseModel) throws Exception {
                        mIsLoading.setValue(false);
                        // The model is stored whatever its Code, so observers must check Code
                        // themselves to tell success from failure.
                        mSaveResult.setValue(baseModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mSaveResult;
    }

    @SuppressLint("CheckResult")
    public LiveData<List<VehicleStatisModel>> getVehicleStatis(int userId) {
        VehicleStatisRequest request = new VehicleStatisRequest();
        // Same flow as getAlarmStatis, but the server replies with a BaseModel wrapper whose Data
        // list is unpacked in the consumer.
        request.addParams("UserId", String.valueOf(userId));
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<VehicleStatisModel>>>() {
                    @Override
                    public void accept(BaseModel<List<VehicleStatisModel>> listBaseModel) throws Exception {
                        mIsLoading.setValue(false);
                        // Only Code 1 updates the holder. Other codes keep the previous vehicle
                        // list without any log entry.
                        if (listBaseModel.Code == 1) {
                            mVehicleStatis.setValue(listBaseModel.Data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mVehicleStatis;
    }

    @SuppressLint("CheckResult")
    public LiveData<List<SignAlarmModel>> getSignStatis(int agentId) {
        SignStatisRequest request = new SignStatisRequest();
        // Here the id is sent under the AgentId key.
        request.addParams("AgentId", String.valueOf(agentId));
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<SignAlarmModel>>>() {
                    @Override
                    public void accept(BaseModel<List<SignAlarmModel>> listBaseModel) throws Exception {
                        mIsLoading.setValue(false);
                        if (listBaseModel.Code == 1) {
                            // As with the vehicle list, a non-success Code leaves the earlier list
                            // untouched.
                            mSignStatis.setValue(listBaseModel.Data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mSignStatis;
    }

    @SuppressLint("CheckResult")
    public LiveData<List<StatisticSignModel>> getSignList(String fields, String IMEI, String Date) {
        StatisVitalSignListRequest request = new StatisVitalSignListRequest();
        // String.valueOf on a String-typed argument turns null into the text "null" instead of
        // throwing, so a null IMEI is sent as that word. Tag is fixed at "0", and Date and Fields
        // are passed through as given.
        request.addParams("IMEI", String.valueOf(IMEI));
        request.addParams("Tag", "0");
        request.addParams("Date", Date);
        request.addParams("Fields", fields);
        // This method neither sets nor clears the loading flag.
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<StatisticSignModel>>>() {
                    @Override
                    public void accept(BaseModel<List<StatisticSignModel>> listBaseModel) throws Exception {
                        // Only a null check guards this step, so Data is published whatever Code
                        // holds. A non-success response still replaces the list, possibly with
                        // null.
                        if (listBaseModel != null) {
                            mSignList.setValue(listBaseModel.Data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mSignList;
    }

    @SuppressLint("CheckResult")
    public LiveData<List<DistrictsModel>> getDistrictsList(int agentId, int districtId) {
        DistrictsListRequest request = new DistrictsListRequest();
        // Both ids are sent as decimal text, so an agentId of 3 and a districtId of 0 become "3"
        // and "0".
        request.addParams("AgentId", String.valueOf(agentId));
        request.addParams("DistrictId", String.valueOf(districtId));
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<DistrictsModel>>>() {
                    @Override
                    public void accept(BaseModel<List<DistrictsModel>> listBaseModel) throws Exception {
                        // As in getSignList, the list is replaced whenever a response object
                        // arrives, without checking Code, and the loading flag is never touched.
                        if (listBaseModel != null) {
                            mDistrictsList.setValue(listBaseModel.Data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mDistrictsList;
    }
}
