/*
 * Exposes one OBDDeviceRepository's loading flag, OBD info and mileage statistics to the UI
 * without adding logic. The Factory lets ViewModelProvider build it with that repository, since
 * the class has no no-argument constructor.
 */
package cn.zalvotec.obd.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.obd.data.OBDDeviceRepository;
import cn.zalvotec.obd.data.remote.model.OBDDeviceInfoModel;
import cn.zalvotec.obd.data.remote.model.OBDDeviceMilStatisticsModel;

import java.util.List;

/**
 * OBD 车况和行驶统计，转给 OBDDeviceRepository
 */
public class OBDDeviceInfoViewModel extends ViewModel {

    private OBDDeviceRepository mRepository;

    public OBDDeviceInfoViewModel(OBDDeviceRepository repository) {
        mRepository = repository;
    }

    public LiveData<Boolean> getIsLoading() {
        return mRepository.isLoading();
    }

    public LiveData<BaseModel<OBDDeviceInfoModel>> getOBDDeviceInfo(long imei) {
        return mRepository.getOBDDeviceInfo(imei);
    }

    public LiveData<BaseModel<List<OBDDeviceMilStatisticsModel>>> getOBDDeviceMilStatisticsInfo(long imei) {
        return mRepository.getOBDDeviceMilStatisticsInfo(imei);
    }

    public static class Factory implements ViewModelProvider.Factory {

        private OBDDeviceRepository mRepository;

        public Factory(OBDDeviceRepository repository) {
            this.mRepository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass and always builds OBDDeviceInfoViewModel, so this factory must
            // only be asked for that class.
            return (T) new OBDDeviceInfoViewModel(mRepository);
        }
    }
}
