/*
 * Exposes one device's battery data for a date range, and the repository's loading state, by
 * delegating straight to a StatisticsRepository. The nested Factory hands that repository to each
 * model the ViewModelProvider creates.
 */
package cn.zalvotec.statistics.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.BatteryModel;

public class BatteryViewModel extends ViewModel {

    private StatisticsRepository mRepository;


    public BatteryViewModel(StatisticsRepository repository) {
        mRepository = repository;
    }


    public LiveData<Boolean> isLoading() {
        return mRepository.isLoading();
    }

    /**
     * Arguments reach the repository unchanged, and the LiveData it returns is passed back as-is.
     */
    public LiveData<BatteryModel> getBattery(String imei, String beginDate, String endDate) {
        return mRepository.getBattery(imei, beginDate, endDate);
    }

    public static class Factory implements ViewModelProvider.Factory {

        private StatisticsRepository mRepository;

        public Factory(StatisticsRepository repository) {
            this.mRepository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored and the cast is unchecked, so this factory fits only requests
            // for BatteryViewModel.
            return (T) new BatteryViewModel(mRepository);
        }
    }

}
