/*
 * Gives screens alarm monitoring settings, a way to save them, and paged alarm statistics. Each
 * method hands its arguments to the repository and returns the repository's LiveData as it is. The
 * class keeps no state besides the repository, which Factory supplies when it creates the view
 * model.
 */
package com.zalvotec.indiamarket.ytmb.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.base.BaseModel;

import com.zalvotec.indiamarket.ytmb.data.AppDataRepository;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmDataModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmStatisticsModel;

/**
 * 告警配置和告警统计
 */
public class AlarmDataViewModel extends ViewModel {
    private final AppDataRepository mRepository;

    public AlarmDataViewModel(AppDataRepository repository) {
        mRepository = repository;
    }

    public LiveData<Boolean> getIsLoading() {
        return mRepository.getIsLoading();
    }

    public LiveData<AlarmDataModel> getAlarmMoniteringSettingList(int userId) {
        return mRepository.getAlarmMoniteringSettingList(userId);
    }

    public LiveData<BaseModel> saveAlarmMoniteringSetting(int userId, String alarmIds) {
        return mRepository.saveAlarmMoniteringSetting(userId, alarmIds);
    }

    public LiveData<AlarmStatisticsModel> getAlarmStatisticsList(int userId, int pageIndex, int pageSize) {
        return mRepository.getAlarmStatisticsList(userId, pageIndex, pageSize);
    }

    /**
     * Lets ViewModelProviders build this class with a repository argument, which a factory that
     * only calls a no-argument constructor cannot do.
     */
    public static class Factory implements ViewModelProvider.Factory {
        private final AppDataRepository mRepository;

        public Factory(AppDataRepository repository) {
            mRepository = repository;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored and the cast is unchecked, so ask this factory only for
            // AlarmDataViewModel.
            return (T) new AlarmDataViewModel(mRepository);
        }
    }
}
