/*
 * Builds the parameter map for a paged running-status query and passes it to StatisticsRepository,
 * which returns a LiveData list; loading state passes through from the repository. The nested
 * Factory injects the repository when the ViewModelProvider creates this model.
 */
package cn.zalvotec.statistics.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.RunningStatusModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunSituationViewModel extends ViewModel {

    private StatisticsRepository mRepository;

    public RunSituationViewModel(StatisticsRepository repository) {
        this.mRepository = repository;
    }


    /**
     * Numbers are sent as decimal strings through String.valueOf, and TerName and Date go in
     * unchanged, null included; every call fills a fresh map.
     */
    public LiveData<List<RunningStatusModel>> getRunningStatus( int UserId, String TerName, int QueryTag,
                                                               String Date, int PageIndex, int PageSize, int OrderBy) {
        Map<String, String> map = new HashMap<>();
        map.put("UserId",String.valueOf(UserId));
        map.put("TerName",TerName);
        map.put("QueryTag",String.valueOf(QueryTag));
        map.put("Date",Date);
        map.put("PageIndex",String.valueOf(PageIndex));
        map.put("PageSize",String.valueOf(PageSize));
        map.put("OrderBy",String.valueOf(OrderBy));
        // The sort direction is fixed at "1" for every request, so callers choose only the OrderBy
        // field.
        map.put("AscDesc","1");
        return mRepository.getRunningStatus(map);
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
            // modelClass is not checked; requesting any other class through this factory would
            // fail when the caller uses the result.
            return (T) new RunSituationViewModel(mRepository);
        }
    }
}
