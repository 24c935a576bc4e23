/*
 * ViewModel for the playback calendar. It passes a device's IMEI to the repository as the IMEI
 * parameter, returns the repository's LiveData of track dates, and exposes the repository's
 * loading flag.
 */
package cn.zalvotec.shouhu.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.shouhu.data.ShouHuRepository;
import cn.zalvotec.shouhu.data.remote.request.DateModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回放日历：设备有轨迹的日期
 */
public class DateViewModel extends ViewModel {
    private final ShouHuRepository mRepository;

    public DateViewModel(ShouHuRepository repository) {
        mRepository = repository;
    }

    public LiveData<Boolean> getIsLoading() {
        return mRepository.getIsLoading();
    }

    public LiveData<BaseModel<List<DateModel>>> getDate(String imei) {
        Map<String, String> params = new HashMap<>();
        params.put("IMEI", imei);
        return mRepository.getDate(params);
    }

    /**
     * Lets the ViewModel be built with a repository. create returns a DateViewModel whatever class
     * is asked for, so this factory must only be used to obtain DateViewModel.
     */
    public static class Factory implements ViewModelProvider.Factory {
        private final ShouHuRepository mRepository;

        public Factory(ShouHuRepository repository) {
            mRepository = repository;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new DateViewModel(mRepository);
        }
    }
}
