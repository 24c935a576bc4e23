/*
 * Forwards family-member reads, saves and deletes, and the device info save, to
 * IndividualAndStudentRepository, returning its LiveData unchanged. It keeps no state besides the
 * repository, which Factory supplies.
 */
package com.zalvotec.individualandstudent.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.zalvotec.base.base.BaseModel;

import com.zalvotec.individualandstudent.data.IndividualAndStudentRepository;
import com.zalvotec.individualandstudent.data.remote.model.FamilyModel;
import com.zalvotec.individualandstudent.data.remote.model.FamilyResultModel;

import java.util.ArrayList;

/**
 * 个人版/学生版：家庭成员与设备号码
 */
public class IndividualAndStudentInfoViewModel extends ViewModel {
    private final IndividualAndStudentRepository mRepository;

    public IndividualAndStudentInfoViewModel(IndividualAndStudentRepository repository) {
        mRepository = repository;
    }

    /**
     * The argument order is user then device, the reverse of the two methods below, and the whole
     * list is passed, not just the changed member.
     */
    public LiveData<FamilyResultModel> editIASEDitMemberPhoneNum(long userId, long terId, ArrayList<FamilyModel> mFamilyList) {
        return mRepository.editIASEDitMemberPhoneNum(userId, terId, mFamilyList);
    }

    public LiveData<ArrayList<FamilyModel>> getFamilyMemberList(long terId, int userId) {
        return mRepository.getFamilyMemberList(terId, userId);
    }

    public LiveData<BaseModel> deleteFamilyMember(long terId, long userId, long deleteMemberId) {
        return mRepository.deleteFamilyMember(terId, userId, deleteMemberId);
    }

    /**
     * Takes a prepared JSON string; IASDevicePhoneNumEditActivity sends an object with II and TMB.
     */
    public LiveData<BaseModel> saveCarInfo(String carJson) {
        return mRepository.saveCarInfo(carJson);
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final IndividualAndStudentRepository mRepository;

        public Factory(IndividualAndStudentRepository repository) {
            mRepository = repository;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is ignored and the cast is unchecked, so use this factory only for this
            // class.
            return (T) new IndividualAndStudentInfoViewModel(mRepository);
        }
    }
}
