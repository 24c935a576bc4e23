/*
 * Fetches a terminal's status over the network with RxJava and publishes the results through two
 * LiveData fields that the repository owns. GetTerStatus starts a request on the computation
 * scheduler and handles the outcome on the main thread. There it clears the loading flag and posts
 * any response whose Data is non-null. getIsLoading exposes that flag.
 */
package cn.zalvotec.qiweishi.data;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.qiweishi.data.remote.GetTerStatusRequest;
import cn.zalvotec.qiweishi.data.remote.model.GetTerStatusModel;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class QiweishiRepository {
    /**
     * GetTerStatus reuses this one instance on every call, so observers from earlier calls also
     * receive later responses.
     */
    MutableLiveData<BaseModel<GetTerStatusModel>> getTerStatusLiveData;
    MutableLiveData<Boolean> isLoading;

    public QiweishiRepository() {
        getTerStatusLiveData = new MutableLiveData<>();
        isLoading = new MutableLiveData<>();
    }

    @SuppressLint("CheckResult")
    public LiveData<BaseModel<GetTerStatusModel>> GetTerStatus(String IMEI) {
        GetTerStatusRequest getTerStatusRequest = new GetTerStatusRequest();
        getTerStatusRequest.addParams("IMEI",IMEI);
        // LiveData.setValue must run on the main thread, so GetTerStatus has to be called there.
        isLoading.setValue(true);
        getTerStatusRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<GetTerStatusModel>>() {
                    @Override
                    public void accept(BaseModel<GetTerStatusModel> terStatusModel) throws Exception {
                        isLoading.setValue(false);
                        // A null response, or one whose Data is null, leaves the previous status
                        // value in place, and only the loading flag changes.
                        if (terStatusModel == null) {
                            return;
                        }
                        if (terStatusModel.Data != null) {
                            getTerStatusLiveData.setValue(terStatusModel);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged, so observers of the status LiveData get no
                        // signal except isLoading turning false.
                        LogUtil.e(throwable.getMessage());
                        isLoading.setValue(false);
                    }
                });
        return getTerStatusLiveData;
    }
    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }
}
