/*
 * Runs two network requests, one for a date list and one for vital-sign statistics, and exposes
 * their results as LiveData. Each call runs its request on the computation scheduler and delivers
 * the result on the main thread. It returns a LiveData that the repository keeps, so repeated
 * calls update the same object that observers already watch. Both requests share one loading flag,
 * set true when a request starts and false when it finishes or fails. A failure is only logged,
 * and the last result stays in place.
 */
package cn.zalvotec.shouhu.data;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.shouhu.bean.StatisticSignBean;
import cn.zalvotec.shouhu.data.remote.DateRequest;
import cn.zalvotec.shouhu.data.remote.StatisVitalSignListRequest;
import cn.zalvotec.shouhu.data.remote.request.DateModel;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class ShouHuRepository {
    private MutableLiveData<BaseModel<List<DateModel>>> mDateListModelMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<BaseModel<List<StatisticSignBean>>> mListSign = new MutableLiveData<>();
    /**
     * Shared by both requests, so with overlapping calls the first to finish sets it false while
     * the other is still running.
     */
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();

    @SuppressLint("CheckResult")
    public LiveData<BaseModel<List<DateModel>>> getDate(Map<String, String> params) {
        DateRequest request = new DateRequest();
        request.addParams(params);
        // setValue must run on the main thread, so getDate is to be called from it; observeOn
        // brings the results back there for the same reason.
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<DateModel>>>() {
                    @Override
                    public void accept(BaseModel<List<DateModel>> listBaseModel) throws Exception {
                        mIsLoading.setValue(false);
                        mDateListModelMutableLiveData.setValue(listBaseModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        // Returned at once, before the response arrives; observers get the value when the request
        // completes.
        return mDateListModelMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    @SuppressLint("CheckResult")
    public LiveData<BaseModel<List<StatisticSignBean>>> getSignList(String fields, String imei, String date) {
        StatisVitalSignListRequest request = new StatisVitalSignListRequest();
        // String.valueOf turns a null imei into the text "null" rather than failing.
        request.addParams("IMEI", String.valueOf(imei));
        request.addParams("Tag", "0");
        request.addParams("Date", date);
        request.addParams("Fields", fields);
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<StatisticSignBean>>>() {
                    @Override
                    public void accept(BaseModel<List<StatisticSignBean>> listBaseModel) throws Exception {
                        // A response with null Data is not published, so observers keep the
                        // previous list, but the loading flag is still cleared.
                        if (listBaseModel.Data != null) {
                            mListSign.setValue(listBaseModel);
                        }
                        mIsLoading.setValue(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mListSign;
    }
}
