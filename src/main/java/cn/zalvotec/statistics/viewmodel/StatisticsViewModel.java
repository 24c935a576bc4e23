/*
 * Forwards a statistics query for one device and time range to StatisticsRepository and returns
 * its LiveData result, which wraps the list in a BaseModel. It also exposes the repository's
 * loading flag. The nested Factory passes the repository into each StatisticsViewModel built by a
 * ViewModelProvider.
 */
package cn.zalvotec.statistics.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.StatisticsModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsViewModel extends ViewModel {

    private StatisticsRepository mRepository;


    public StatisticsViewModel(StatisticsRepository repository) {
        mRepository = repository;
    }


    /**
     * Returns the repository's loading LiveData without wrapping it.
     */
    public LiveData<Boolean> isLoading() {
        return mRepository.isLoading();
    }

    /**
     * imei is sent under the "IMEI" key. beginDate and endDate become StartTime and EndTime.
     * All values pass through unchanged, null included.
     */
    public LiveData<BaseModel<List<StatisticsModel>>> getStatistics(String queryType, String imei, String beginDate,String endDate) {
        // queryType goes under "QueryType". A new map per call keeps one query's parameters from
        // leaking into the next.
        Map<String, String> map = new HashMap<>();
        map.put("QueryType",queryType);
        map.put("IMEI",imei);
        map.put("StartTime",beginDate);
        map.put("EndTime", endDate);
        return mRepository.getStatistics(map);
    }

    public static class Factory implements ViewModelProvider.Factory {

        private StatisticsRepository mRepository;

        public Factory(StatisticsRepository repository) {
            this.mRepository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored and the cast is unchecked, so only StatisticsViewModel
            // requests are served correctly.
            return (T) new StatisticsViewModel(mRepository);
        }
    }

}
