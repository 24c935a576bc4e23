/*
 * ViewModel that passes terminal-status requests and the loading flag on to a QiweishiRepository.
 * Its Factory injects that repository, because ViewModelProvider's default factory cannot call a
 * constructor that takes arguments.
 */
package cn.zalvotec.qiweishi.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.qiweishi.data.QiweishiRepository;
import cn.zalvotec.qiweishi.data.remote.model.GetTerStatusModel;

public class QiweishiModel extends ViewModel {
    private QiweishiRepository mQiweishiRepository;

    public QiweishiModel(QiweishiRepository qiweishiRepository) {
        this.mQiweishiRepository = qiweishiRepository;
    }

    public LiveData<BaseModel<GetTerStatusModel>> GetTerStatus(long IMEI){
        // The numeric IMEI is passed on as its decimal string, so 86012 becomes "86012".
        return mQiweishiRepository.GetTerStatus(String.valueOf(IMEI));
    }
    public  LiveData<Boolean> getIsLoading(){
        return mQiweishiRepository.getIsLoading();
    }
    public static class Factory implements ViewModelProvider.Factory {
        private QiweishiRepository mQiweishiRepository;

        public Factory(QiweishiRepository qiweishiRepository) {
            this.mQiweishiRepository = qiweishiRepository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored and a QiweishiModel is always built, so this factory is meant
            // only for QiweishiModel requests.
            return (T) new QiweishiModel(mQiweishiRepository);
        }
    }
}
