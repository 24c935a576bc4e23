/*
 * Forwards each home-screen query, and the app-function save, to the repository and returns the
 * repository's LiveData unchanged. It caches nothing and holds no state besides the repository,
 * which the nested Factory supplies.
 */
package com.zalvotec.indiamarket.ytmb.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;

import com.zalvotec.indiamarket.ytmb.data.AppDataRepository;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmStatisticsModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AppFunModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.DistrictsModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.SaveUserAPPFuns;
import com.zalvotec.indiamarket.ytmb.data.remote.model.SignAlarmModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.VehicleStatisModel;

import java.util.List;

/**
 * 首页数据：每个方法每次返回同一个 LiveData，结果到达时更新
 */
public class HomeViewModel extends ViewModel {
    private final AppDataRepository mRepository;

    public HomeViewModel(AppDataRepository repository) {
        mRepository = repository;
    }

    public LiveData<Boolean> getIsLoading() {
        return mRepository.getIsLoading();
    }

    public LiveData<List<SignAlarmModel>> getSignStatis(int agentId) {
        return mRepository.getSignStatis(agentId);
    }

    public LiveData<List<DistrictsModel>> getDistrictsList(int agentId, int districtId) {
        return mRepository.getDistrictsList(agentId, districtId);
    }

    /**
     * Takes the whole User rather than an id, unlike the other queries here, and leaves it to the
     * repository to pick the fields it needs.
     */
    public LiveData<List<AppFunModel>> getUserAPPFuns(User user) {
        return mRepository.getUserAPPFuns(user);
    }

    public LiveData<List<AppFunModel>> getAllAPPFuns(int agentId) {
        return mRepository.getAllAPPFuns(agentId);
    }

    /**
     * The caller builds the SaveUserAPPFuns argument, and the reply is a plain BaseModel.
     */
    public LiveData<BaseModel> saveUserAppFuns(SaveUserAPPFuns userAPPFuns) {
        return mRepository.saveUserAppFuns(userAPPFuns);
    }

    public LiveData<List<VehicleStatisModel>> getVehicleStatis(int userId) {
        return mRepository.getVehicleStatis(userId);
    }

    public LiveData<AlarmStatisticsModel> getAlarmStatis(int userId) {
        return mRepository.getAlarmStatis(userId);
    }

    /**
     * Needed because HomeViewModel has no no-argument constructor; each instance this factory
     * creates shares the repository given here.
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
            // HomeViewModel.
            return (T) new HomeViewModel(mRepository);
        }
    }
}
