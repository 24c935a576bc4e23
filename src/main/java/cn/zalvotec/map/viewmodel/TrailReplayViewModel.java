/*
 * Holds the track query result and a loading flag as LiveData for the trail replay screen, and
 * keeps them across configuration changes as a ViewModel. queryTrail sets loading to true and runs
 * the repository request. On the main thread it then clears loading before publishing either the
 * result or, on error, an empty TrackModel, so observers see loading end first. The nested Factory
 * passes the repository into the constructor.
 */
package cn.zalvotec.map.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.bean.TrackModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.request.TrackRequestModel;

import io.reactivex.functions.Consumer;

/**
 * 轨迹回放：查询结果和加载状态
 */
public class TrailReplayViewModel extends ViewModel {
    private final MapRepository mRepository;
    private final MutableLiveData<TrackModel> mTrailList = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();

    public TrailReplayViewModel(MapRepository repository) {
        mRepository = repository;
        // setValue must run on the main thread, so the view model has to be created there.
        mIsLoading.setValue(false);
    }

    public LiveData<TrackModel> getTrailList() {
        return mTrailList;
    }

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    /** 查询失败时给出 Data 为空的结果 */
    public void queryTrail(TrackRequestModel requestModel) {
        // For the same reason queryTrail must be called from the main thread; a second call before
        // the first returns runs both requests, and the last reply wins.
        mIsLoading.setValue(true);
        mRepository.getTrackList(requestModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TrackModel>() {
                    @Override
                    public void accept(TrackModel trackModel) {
                        mIsLoading.setValue(false);
                        mTrailList.setValue(trackModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        mIsLoading.setValue(false);
                        mTrailList.setValue(new TrackModel());
                    }
                });
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final MapRepository mRepository;

        public Factory(MapRepository repository) {
            mRepository = repository;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass and always builds a TrailReplayViewModel.
            return (T) new TrailReplayViewModel(mRepository);
        }
    }
}
