/*
 * Fetches several sets of statistics from the server and hands each result to the UI as LiveData.
 * Each public method builds its request object, fills in parameters, runs it on the computation
 * scheduler and delivers the reply on the main thread into that kind's MutableLiveData, which it
 * returns at once. The result arrives later, when the reply comes back. All methods share one
 * loading flag, which turns true when any request starts and false when any request succeeds or
 * fails.
 */
package cn.zalvotec.statistics.data;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.statistics.data.remote.GetBatteryStatisticsInfoRequest;
import cn.zalvotec.statistics.data.remote.GetTrackCountRequest;
import cn.zalvotec.statistics.data.remote.GetVitalSignListRequest;
import cn.zalvotec.statistics.data.remote.MileageStatisticsRequest;
import cn.zalvotec.statistics.data.remote.OneDayMileageByHourRequest;
import cn.zalvotec.statistics.data.remote.TravelStatisByDwmRequest;
import cn.zalvotec.statistics.data.remote.model.BatteryModel;
import cn.zalvotec.statistics.data.remote.model.MileageModel;
import cn.zalvotec.statistics.data.remote.model.MileageStatisticsModel;
import cn.zalvotec.statistics.data.remote.model.RunningStatusModel;
import cn.zalvotec.statistics.data.remote.model.SignListModel;
import cn.zalvotec.statistics.data.remote.model.StatisticsModel;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class StatisticsRepository {

    /**
     * One holder per kind of result, created once with the repository and returned by every call
     * of its method, so observers from an earlier call also receive the results of later calls.
     */
    private MutableLiveData<BaseModel<List<StatisticsModel>>> mListMutableLiveData = new MutableLiveData<>();

    private MutableLiveData<BatteryModel> mBatteryModelMutableLiveData = new MutableLiveData<>();

    private MutableLiveData<List<RunningStatusModel>> mRunningStatusModelList = new MutableLiveData<>();

    private MutableLiveData<MileageStatisticsModel> mMileageStatisticsMutableLiveData = new MutableLiveData<>();

    private MutableLiveData<List<MileageModel>> mOneDayMileageMutableLiveData = new MutableLiveData<>();

    private MutableLiveData<SignListModel> mListSignMutableLiveData = new MutableLiveData<>();

    /**
     * Shared by all six requests: if two run at once, the flag turns false as soon as the first of
     * them finishes.
     */
    private MutableLiveData<Boolean> isloading = new MutableLiveData<>();

    /**
     * Exposed as read-only LiveData so only this class can change the flag.
     */
    public LiveData<Boolean> isLoading() {
        return isloading;
    }

    /**
     * The Disposable from subscribe is dropped, which the lint suppression allows, so nothing in
     * this class can cancel the request once started.
     */
    @SuppressLint("CheckResult")
    public LiveData<BaseModel<List<StatisticsModel>>> getStatistics(Map<String, String> params) {
        GetTrackCountRequest request = new GetTrackCountRequest();
        // LiveData.setValue must run on the main thread, so every public method here must be
        // called from the main thread.
        isloading.setValue(true);
        request.addParams(params);
        // observeOn(mainThread) is what lets both consumers call setValue; without it the
        // callbacks would run on a computation thread and setValue would throw.
        request.request(true)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<StatisticsModel>>>() {
                    @Override
                    public void accept(BaseModel<List<StatisticsModel>> listBaseModel) throws Exception {
                        isloading.setValue(false);
                        // The whole BaseModel is published whatever its Code, so observers must
                        // check Code themselves, unlike getOneDayMileage and getRunningStatus
                        // which filter on it.
                        mListMutableLiveData.setValue(listBaseModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isloading.setValue(false);
                        // On failure only the loading flag changes; the data LiveData keeps its
                        // previous value, or stays unset if nothing succeeded before.
                        LogUtil.e(throwable.getMessage());
                    }
                });


        // Returns before the request completes; a caller observing it may first see the result of
        // an earlier call.
        return mListMutableLiveData;
    }

    @SuppressLint("CheckResult")
    public LiveData<BatteryModel> getBattery(String terId,String startTime,String endTime) {
        GetBatteryStatisticsInfoRequest request = new GetBatteryStatisticsInfoRequest();
        // Unlike the map-based methods, the parameters are added one at a time by name.
        request.addParams("terId",terId);
        request.addParams("key","YOUR_API_KEY");
        request.addParams("startTime", startTime);
        request.addParams("endTime", endTime);
        // The flag is set after the parameters here, but the order has no effect, since nothing is
        // sent until request(...) is subscribed.
        isloading.setValue(true);
        request.request(true,30L,false)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BatteryModel>() {
                    @Override
                    public void accept(BatteryModel model) throws Exception {
                        isloading.setValue(false);
                        mBatteryModelMutableLiveData.setValue(model);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isloading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mBatteryModelMutableLiveData;
    }

    @SuppressLint("CheckResult")
    public LiveData<MileageStatisticsModel> getMileageStatisticsList(Map<String, String> params) {
        MileageStatisticsRequest request = new MileageStatisticsRequest();
        request.addParams(params);
        isloading.setValue(true);
        // The no-argument request() form is used here, while getStatistics and getBattery pass
        // arguments.
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MileageStatisticsModel>() {
                    @Override
                    public void accept(MileageStatisticsModel model) throws Exception {
                        isloading.setValue(false);
                        // The model is published unchecked; a failed call that
                        // MileageStatisticsRequest turns into an error model reaches observers as
                        // an ordinary value.
                        mMileageStatisticsMutableLiveData.setValue(model);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isloading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mMileageStatisticsMutableLiveData;
    }

    @SuppressLint("CheckResult")
    public LiveData<List<MileageModel>> getOneDayMileage(Map<String, String> param) {
        OneDayMileageByHourRequest request = new OneDayMileageByHourRequest();
        request.addParams(param);
        isloading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<MileageModel>>>() {
                    @Override
                    public void accept(BaseModel<List<MileageModel>> listBaseModel) throws Exception {
                        isloading.setValue(false);
                        // Only Code == 1 publishes the list: a reply with Code 0 clears the
                        // loading flag but leaves the last list in place, so observers see no
                        // change.
                        if (listBaseModel.Code == 1) {
                            // The Data list is unwrapped here, so observers get the plain list
                            // without the Code and Message.
                            mOneDayMileageMutableLiveData.setValue(listBaseModel.Data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isloading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mOneDayMileageMutableLiveData;
    }

    @SuppressLint("CheckResult")
    public LiveData<List<RunningStatusModel>> getRunningStatus(Map<String, String> param) {
        TravelStatisByDwmRequest request = new TravelStatisByDwmRequest();
        request.addParams(param);
        isloading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<RunningStatusModel>>>() {
                    @Override
                    public void accept(BaseModel<List<RunningStatusModel>> listBaseModel) throws Exception {
                        isloading.setValue(false);
                        // Same rule as getOneDayMileage: any Code other than 1 is dropped silently
                        // apart from clearing the loading flag.
                        if (listBaseModel.Code == 1) {
                            mRunningStatusModelList.setValue(listBaseModel.Data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isloading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mRunningStatusModelList;
    }


    @SuppressLint("CheckResult")
    public LiveData<SignListModel> getSignStatus(Map<String, String> params) {
        GetVitalSignListRequest request = new GetVitalSignListRequest();
        request.addParams(params);
        isloading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SignListModel>() {
                    @Override
                    public void accept(SignListModel signListModel) throws Exception {
                        isloading.setValue(false);
                        // A null model is skipped, so the holder keeps its last value rather than
                        // being cleared to null.
                        if (signListModel != null) {
                            mListSignMutableLiveData.setValue(signListModel);

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isloading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mListSignMutableLiveData;
    }
}
