/*
 * Wraps the remote requests behind the device-info and family-member screens, and exposes each
 * reply as LiveData. Every method builds a request, runs it on the computation scheduler, and
 * delivers the reply on the main thread. It returns its LiveData right away, before the reply
 * arrives. Each operation has one MutableLiveData field that every call reuses, so observers of a
 * returned holder also receive the results of later calls. Failures are only logged, which leaves
 * the held value unchanged.
 */
package com.zalvotec.individualandstudent.data;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvotec.individualandstudent.data.remote.model.FamilyModel;
import com.zalvotec.individualandstudent.data.remote.model.FamilyResultModel;
import com.zalvotec.individualandstudent.data.remote.request.DelFamilyAccountRequest;
import com.zalvotec.individualandstudent.data.remote.request.GetFamilyAccountRequest;
import com.zalvotec.individualandstudent.data.remote.request.SaveFamilyAccountRequest;
import com.zalvotec.individualandstudent.data.remote.request.VerifyAccountExistsRequest;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndividualAndStudentRepository {

    /**
     * These fields are package-private and created once per repository. Calling the same method
     * again writes into the same holder rather than a new one.
     */
    MutableLiveData<BaseModel> mIASEditPhoneNumData = new MutableLiveData<>();
    MutableLiveData<BaseModel<Boolean>> mIASIsPhoneNumValidData = new MutableLiveData<>();
    MutableLiveData<FamilyResultModel> mIASEditMemberPhoneNumData = new MutableLiveData<>();
    MutableLiveData<ArrayList<FamilyModel>> mIASGetFamilyMemberListData = new MutableLiveData<>();
    MutableLiveData<BaseModel> mDeleteMemberData = new MutableLiveData<>();
    MutableLiveData<String> mDeviceHead = new MutableLiveData<>();
    /**
     * Only getFamilyMemberList updates this flag: true when its request starts, false when it
     * succeeds or fails.
     */
    MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    @SuppressLint("CheckResult")
    public LiveData<BaseModel> saveCarInfo(String carJson) {
        // The anonymous StringRequest supplies the describe text and the relative endpoint path;
        // the JSON body is added after construction.
        StringRequest request = new StringRequest(){
             @Override
             protected String getRequestDiscribe() {
               return "4.10 编辑设备基本信息";
             }

             @Override
             public String getUrl() {
               return "TerService/v1.0/Ter/Modify";
             }
        };
        // carJson is sent unchanged as the request body. Its shape is whatever the caller builds.
        request.addJsonParam(carJson);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        // The raw reply is parsed with Gson into an untyped BaseModel.
                        BaseModel baseModel = new Gson().fromJson(result, BaseModel.class);
                        // Gson returns null for an empty body, and that case is skipped so
                        // observers never receive null.
                        if(baseModel!=null){
                            mIASEditPhoneNumData.setValue(baseModel);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged, so mIASEditPhoneNumData keeps its previous value
                        // and observers are not notified.
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mIASEditPhoneNumData;
    }

    @SuppressLint("CheckResult")
    public LiveData<BaseModel<Boolean>> getMemberPhoneNumIsValid(String phoneNum){
        VerifyAccountExistsRequest verifyAccountExistsRequest = new VerifyAccountExistsRequest();
        // The number is sent under the key "account".
        verifyAccountExistsRequest.addParams("account", phoneNum);
        verifyAccountExistsRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<Boolean>>() {
                    @Override
                    public void accept(BaseModel<Boolean> model) throws Exception {
                     // The whole model is forwarded, including non-success codes, so the caller
                     // must check Code and Data itself.
                     mIASIsPhoneNumValidData.setValue(model);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mIASIsPhoneNumValidData;
    }

    @SuppressLint("CheckResult")
    public LiveData<FamilyResultModel> editIASEDitMemberPhoneNum(long userId, long terId, ArrayList<FamilyModel> mFamilyList) {
        SaveFamilyAccountRequest saveFamilyAccountRequest = new SaveFamilyAccountRequest();
        try {
            // The body has the form {"UserId":u,"IMEI":t,"FamilyUsers":[...]}. Despite its name,
            // terId is sent as IMEI.
            JSONObject body = new JSONObject();
            body.put("UserId", userId);
            body.put("IMEI", terId);
            JSONArray FamilyUsers = new JSONArray();
            // Members are serialized in list order with seven fields each, and Sort is copied as
            // is. For example, a two-member list becomes a two-element FamilyUsers array.
            // JSONObject.put drops a key whose value is null. A null mFamilyList throws, and the
            // generic catch below absorbs it.
            for (int i = 0; i < mFamilyList.size(); i++) {
                final JSONObject mFamilyJSON = new JSONObject();
                FamilyModel mFamily = mFamilyList.get(i);
                mFamilyJSON.put("UserId", mFamily.UserId);
                mFamilyJSON.put("UserAccount", mFamily.UserAccount);
                mFamilyJSON.put("Name", mFamily.Name);
                mFamilyJSON.put("Tel", mFamily.Tel);
                mFamilyJSON.put("Relation", mFamily.Relation);
                mFamilyJSON.put("ShortNum", mFamily.ShortNum);
                mFamilyJSON.put("Sort", mFamily.Sort);
                FamilyUsers.put(mFamilyJSON);
            }
            body.put("FamilyUsers", FamilyUsers);
            saveFamilyAccountRequest.addJsonParam(body.toString());
            saveFamilyAccountRequest
                    .request()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<FamilyResultModel>() {
                        @Override
                        public void accept(FamilyResultModel familyResultModel) throws Exception {
                            // The reply is published as is, so the caller judges success from
                            // FamilyResultModel.
                            mIASEditMemberPhoneNumData.setValue(familyResultModel);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.e(throwable.getMessage());
                        }
                    });

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return mIASEditMemberPhoneNumData;
    }

    @SuppressLint("CheckResult")
    public LiveData<ArrayList<FamilyModel>> getFamilyMemberList(long terId, int userId) {
        GetFamilyAccountRequest getFamilyAccountRequest = new GetFamilyAccountRequest();
        getFamilyAccountRequest.addParams("IMEI", String.valueOf(terId));
        getFamilyAccountRequest.addParams("UserId", String.valueOf(userId));
        // Set before subscribing so a loading indicator shows while the request is pending.
        mIsLoading.setValue(true);
        getFamilyAccountRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<ArrayList<FamilyModel>>>() {
                    @Override
                    public void accept(BaseModel<ArrayList<FamilyModel>> baseResultModel) throws Exception {
                        mIsLoading.setValue(false);
                        // Only Code 1 publishes Data, which may be null. Any other code logs
                        // Message, and observers keep the previous list.
                        if (baseResultModel.Code == 1) {
                            mIASGetFamilyMemberListData.setValue(baseResultModel.Data);
                        } else {
                            LogUtil.e(baseResultModel.Message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The loading flag is also cleared on failure, so the indicator cannot
                        // stay on after an error.
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mIASGetFamilyMemberListData;
    }

    @SuppressLint("CheckResult")
    public LiveData<BaseModel> deleteFamilyMember(long terId, long userId, long deleteMemberId){
        try {
            // A single id is wrapped in an array. For example, deleteMemberId 42 gives
            // "FamilyUserIds":[42] next to IMEI and UserId.
            JSONArray FamilyUserIds = new JSONArray();
            FamilyUserIds.put(deleteMemberId);
            final JSONObject json = new JSONObject();
            json.put("IMEI", terId);
            json.put("UserId", userId);
            json.put("FamilyUserIds",FamilyUserIds);
            DelFamilyAccountRequest delFamilyAccountRequest = new DelFamilyAccountRequest();
            delFamilyAccountRequest.addJsonParam(json.toString());
            delFamilyAccountRequest.request()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseModel>() {
                        @Override
                        public void accept(BaseModel baseResultModel) throws Exception {
                                // The model is passed on whatever its Code, so the caller decides
                                // whether the deletion succeeded.
                                mDeleteMemberData.setValue(baseResultModel);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.e(throwable.getMessage());
                        }
                    });
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned even when building the JSON failed; in that case no request is sent and the
        // holder receives nothing.
        return mDeleteMemberData;
    }
    @SuppressLint("CheckResult")
    public LiveData<String> getDeviceHead(long terId) {
        StringRequest request = new StringRequest() {

            @Override
            protected String getRequestDiscribe() {
                return "待删除";
            }

            @Override
            public String getUrl() {
                return "api/ter/GetTerPic";
            }
        };
        // The device id goes out under the parameter name Terid, alongside a key parameter.
        request.addParams("Terid", String.valueOf(terId));
        request.addParams("key", "YOUR_API_KEY");
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        // Every double quote is stripped from the reply. For example, a reply of
                        // "\"pic.jpg\"" is published as pic.jpg.
                        mDeviceHead.setValue(result.replace("\"", ""));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mDeviceHead;
    }
}
