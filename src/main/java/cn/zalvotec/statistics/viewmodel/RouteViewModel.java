/*
 * Turns typed arguments into string parameter maps for two mileage queries, paged mileage
 * statistics and one device's daily mileage, and passes them to StatisticsRepository, which
 * returns the LiveData results. Loading state comes straight from the repository. The nested
 * Factory supplies the repository when a ViewModelProvider builds this model.
 */
package cn.zalvotec.statistics.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.MileageModel;
import cn.zalvotec.statistics.data.remote.model.MileageStatisticsModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteViewModel extends ViewModel {


    private StatisticsRepository mRepository;

    public RouteViewModel(StatisticsRepository repository) {
        this.mRepository = repository;
    }


    /**
     * Integers become decimal strings through string concatenation, so PageIndex 2 is sent as "2".
     * TerName, OrderBy and AscDesc go in as given, null included. Each call builds a new map.
     */
    public LiveData<MileageStatisticsModel> getMileageStatisticsList(int UserId, int PageIndex, int PageSize, String TerName, String OrderBy, String AscDesc) {
        Map<String,String> map = new HashMap<>();
        map.put("UserId",""+UserId);
        map.put("PageIndex",""+PageIndex);
        map.put("PageSize",""+PageSize);
        map.put("TerName",TerName);
        map.put("OrderBy",OrderBy);
        map.put("AscDesc",AscDesc);
        return mRepository.getMileageStatisticsList(map);
    }
    public LiveData<List<MileageModel>> getOneDayMileage(long imei,String date) {
        Map<String,String> map = new HashMap<>();
        // The long IMEI is sent as its decimal string, and the date string passes through
        // unchanged.
        map.put("IMEI", String.valueOf(imei));
        map.put("Date",date);
        return mRepository.getOneDayMileage(map);
    }
    public LiveData<Boolean> getIsLoading() {
        return mRepository.isLoading();
    }



    public static class Factory implements ViewModelProvider.Factory {


        private StatisticsRepository mRepository;

        public Factory(StatisticsRepository mapRepository) {
            this.mRepository = mapRepository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Always builds a RouteViewModel whatever modelClass asks for, so the unchecked cast
            // suits only that class.
            return (T) new RouteViewModel(mRepository);
        }
    }
}
