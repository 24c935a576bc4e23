/*
 * Passes device-list queries through to a DeviceRepository so their LiveData outlives
 * configuration changes; it holds no state of its own. The Factory is needed because this view
 * model takes a constructor argument, which the default provider cannot supply.
 */
package cn.zalvotec.device.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.remote.model.DeviceListModel;
import cn.zalvotec.device.data.remote.model.TerCountModel;

/**
 * 设备列表页的数据，转交仓库；返回的 LiveData 每次都是同一个
 */
public class DeviceListViewModel extends ViewModel {
    private DeviceRepository mDeviceRepository;

    public DeviceListViewModel(DeviceRepository deviceRepository) {
        mDeviceRepository = deviceRepository;
    }

    public LiveData<Boolean> getIsLoading() {
        return mDeviceRepository.getIsLoading();
    }

    public LiveData<DeviceListModel> getDeviceList(int pageIndex, int pageSize, int userId, String condition,
                                                   String name, String agentId) {
        return mDeviceRepository.getDeviceList(pageIndex, pageSize, userId, condition, name, agentId);
    }

    public LiveData<BaseModel<TerCountModel>> getTerCount(int userId, String agentId) {
        return mDeviceRepository.getTerCount(userId, agentId);
    }

    /**
     * One factory instance gives every view model it creates the same repository.
     */
    public static class Factory implements ViewModelProvider.Factory {
        private DeviceRepository mDeviceRepository;

        public Factory(DeviceRepository deviceRepository) {
            mDeviceRepository = deviceRepository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // This is an unchecked cast: whatever class is requested, the result is a
            // DeviceListViewModel.
            return (T) new DeviceListViewModel(mDeviceRepository);
        }
    }
}
