/*
 * Packs the arguments of a paged vital-signs status query into a string map and hands it to
 * StatisticsRepository, whose LiveData result is returned as-is. Loading state also comes from the
 * repository, and the nested Factory injects that repository into each new model.
 */
package cn.zalvotec.statistics.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.SignListModel;

import java.util.HashMap;
import java.util.Map;

public class SignSituationViewModel extends ViewModel {
    private StatisticsRepository mRepository;

    public SignSituationViewModel(StatisticsRepository repository) {
        this.mRepository = repository;
    }


    /**
     * The int date and the other numbers are sent as decimal strings, while queryVal goes in
     * unchanged, null included. Each call uses its own map.
     */
    public LiveData<SignListModel> getSignStatus(int agentId, int signsStatus,int date,int pageIndex,int pageSize,String queryVal) {
        Map<String,String> map = new HashMap<>();
        map.put("AgentId",String.valueOf(agentId));
        map.put("SignsStatus",String.valueOf(signsStatus));
        map.put("Date",String.valueOf(date));
        map.put("PageIndex",String.valueOf(pageIndex));
        map.put("PageSize",String.valueOf(pageSize));
        map.put("QueryVal",queryVal);
        return mRepository.getSignStatus(map);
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
            // The cast is unchecked and modelClass is ignored, so this factory is meant only for
            // SignSituationViewModel.
            return (T) new SignSituationViewModel(mRepository);
        }
    }

}
