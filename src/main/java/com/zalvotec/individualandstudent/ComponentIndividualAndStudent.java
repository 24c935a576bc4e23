/*
 * Handles three component actions for the selected device: placing a call, starting monitoring,
 * and opening member management. Each call reads the device from the CC params and fetches the
 * current user through a synchronous call to the user component. The call and monitor actions
 * fetch remote data first and then open a screen chosen from the reply, so they share a click flag
 * and a loading dialog across their async callbacks. Member management opens its screen at once.
 * Every invocation reports success to CC straight away, whether or not the action ran.
 */
package com.zalvotec.individualandstudent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.UserUtil;
import cn.zalvotec.base.widget.LoadingDialog;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IComponentCallback;
import com.zalvotec.individualandstudent.data.remote.model.FamilyModel;
import com.zalvotec.individualandstudent.data.remote.request.GetFamilyAccountRequest;
import com.zalvotec.individualandstudent.ui.IASDevicePhoneNumEditActivity;
import com.zalvotec.individualandstudent.ui.IASMakeCallDialogActivity;
import com.zalvotec.individualandstudent.ui.IASMakeMonitorDialogActivity;
import com.zalvotec.individualandstudent.ui.IASMemberManagerActivity;
import com.zalvotec.individualandstudent.ui.IASMemberPhoneEditActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ComponentIndividualAndStudent  implements IComponent {

    /**
     * Cleared when a call or monitor request starts and set back in its callbacks, so further taps
     * are ignored while a request is pending. The flag is shared by both actions, so a pending
     * call lookup also blocks monitoring, and the reverse.
     */
    private boolean canClick = true;
    /**
     * Replaced by a new dialog each time a request starts; callbacks dismiss whatever dialog the
     * field holds when they run.
     */
    private LoadingDialog loadingDialog;
    @Override
    public boolean onCall(CC cc) {
        // Final because the async callbacks below use it to start activities. Every intent sets
        // FLAG_ACTIVITY_NEW_TASK so startActivity also works when this context is not an Activity.
        final Context context = cc.getContext();
        Device mDevice = (Device) cc.getParamItem("map_key_selected_device");
        // This synchronous call to the user component runs on every invocation, even for action
        // names no case handles. The user it returns is only checked for null before use.
        User mUser= (User) CC.obtainBuilder("component_user")
                .setActionName("user_get_user")
                .build().call().getDataItem("user_key_user");
        switch (cc.getActionName()) {
            //呼叫
            case "individual_and_student_make_call": {
                // Both the device and the user are required. If either is missing the action does
                // nothing, but success is still reported at the end of onCall.
                if(mDevice==null||mUser==null){
                      break;
                }
                if(!canClick){
                    break;
                }
                // Set before the async lookup so repeated taps during the request are dropped.
                canClick = false;
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                // Fetches fresh device info by IMEI rather than relying on the phone number held
                // by the passed device.
                CC.obtainBuilder("component_device")
                        .setActionName("device_get_device_info_by_imei")
                        .addParam("map_key_selected_device",mDevice)
                        .build()
                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                // The null check guards against the dialog field being unset when
                                // the callback runs.
                                if(loadingDialog!=null){
                                    loadingDialog.dismiss();
                                }
                                if(result.isSuccess()){
                                    Device fetchedDevice = (Device) result.getDataItem("map_key_selected_device");
                                    // The TMB read from the fetched device picks the screen. If it
                                    // is empty, the number edit screen opens and receives the
                                    // original mDevice. Otherwise the call dialog opens with that
                                    // number.
                                    if(TextUtils.isEmpty(fetchedDevice.TMB)){
                                        Intent intent = new Intent(context, IASDevicePhoneNumEditActivity.class);
                                        intent.putExtra("map_key_selected_device",mDevice);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }else {
                                        Intent intent = new Intent(context, IASMakeCallDialogActivity.class);
                                        intent.putExtra("phoneNum",fetchedDevice.TMB);// 电话号码
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                }
                                // Runs whether or not the lookup succeeded, so a failed lookup
                                // re-enables the action without opening any screen.
                                canClick = true;
                            }
                        });
                break;
            }
            //监听
            case "individual_and_student_monitor": {
                if(mDevice==null || mUser==null){
                break;
                }
                 if(!canClick){
                     break;
                 }
                canClick = false;
                // The family accounts are requested by the device's II and the user's UserId.
                GetFamilyAccountRequest getFamilyAccountRequest = new GetFamilyAccountRequest();
                getFamilyAccountRequest.addParams("IMEI", String.valueOf(mDevice.II));
                getFamilyAccountRequest.addParams("UserId", String.valueOf(mUser.UserId));
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                getFamilyAccountRequest.request()
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<BaseModel<ArrayList<FamilyModel>>>() {
                            @Override
                            public void accept(BaseModel<ArrayList<FamilyModel>> model) throws Exception {
                                if(loadingDialog!=null){
                                    loadingDialog.dismiss();
                                }
                                // A Code other than 1 leaves this list empty, so the flow drops to
                                // the last branch and prompts the user to set up the main
                                // guardian.
                                ArrayList<FamilyModel> mFamilyList = new ArrayList<>();
                                if (model.Code == 1) {
                                    mFamilyList = model.Data;
                                }
                                // The first entry is treated as the main guardian throughout this
                                // branch.
                                if (mFamilyList != null && mFamilyList.size() > 0) {
                                    // 监听号码
                                    String mFamilyNumber = "";
                                    // 个人版：监听设备联系人,默认主监护人，未设置提示去设置
                                    if (UserUtil.isIMEI(mUser)) {
                                        // 主监护人 未设置提示 设置
                                        if (TextUtils.isEmpty(mFamilyList.get(0).Tel)) {
                                            // When UserUtil.isIMEI(mUser) holds and the main
                                            // guardian has no Tel, the member edit screen opens on
                                            // index 0. It gets mOperateRole 2 (monitor setup) and
                                            // isYourself true, so a number can be set before
                                            // monitoring.
                                            Intent intent = new Intent(context, IASMemberPhoneEditActivity.class);
                                            intent.putExtra("mFamilyList", mFamilyList);
                                            intent.putExtra("mFamilyIndex", 0);
                                            // 2 设置监听 1 设置呼叫
                                            intent.putExtra("mOperateRole", 2);
                                            intent.putExtra("isYourself", true);
                                            intent.putExtra("terId", mDevice.II);
                                            // 设备类型
                                            intent.putExtra("ic", mDevice.IC);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                            // 否则 选择监听
                                        } else {
                                            // 优先使用 短号 号码
                                            mFamilyNumber = TextUtils.isEmpty(mFamilyList.get(0).ShortNum) ? mFamilyList.get(0).Tel : mFamilyList.get(0).ShortNum;
                                            // The short number is preferred. For example, an entry
                                            // with an empty ShortNum and a Tel set yields the Tel.
                                            Intent intent = new Intent(context, IASMakeMonitorDialogActivity.class);
                                            intent.putExtra("map_key_selected_device", mDevice);
                                            intent.putExtra("mFamilyList", mFamilyList);
                                            intent.putExtra("mFamilyNumber", mFamilyNumber);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        }
                                        // 子账号：监听设备联系人
                                    } else {
                                        // 当前监护人联系电话
                                        for (FamilyModel mFamily : mFamilyList) {
                                            // The user's account is matched against each member's
                                            // Tel. There is no break, so the last matching entry
                                            // wins; with no match, mFamilyNumber stays "".
                                            if (mUser.UserAccount.equals(mFamily.Tel)) {
                                                mFamilyNumber = TextUtils.isEmpty(mFamily.ShortNum) ? mFamily.Tel : mFamily.ShortNum;
                                            }
                                        }
                                        // 代理商特殊处理：要监听 主监护人 即便有 自己的联系电话
                                        if (UserUtil.isAgent(mUser)) {
                                            // For agents, the main guardian's Tel replaces any
                                            // number found above, and ShortNum is not considered.
                                            // An empty Tel gives "".
                                            mFamilyNumber = TextUtils.isEmpty(mFamilyList.get(0).Tel) ? "" : mFamilyList.get(0).Tel;
                                        }
                                        // The monitor dialog opens even when mFamilyNumber is
                                        // still "", so the dialog itself must handle an empty
                                        // number.
                                        Intent intent = new Intent(context, IASMakeMonitorDialogActivity.class);
                                        intent.putExtra("map_key_selected_device", mDevice);
                                        intent.putExtra("mFamilyList", mFamilyList);
                                        intent.putExtra("mFamilyNumber", mFamilyNumber);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                    //无主监护人
                                } else {
                                    // Reached when Code is 1 but Data is null, or the list is
                                    // empty.
                                    if(mFamilyList==null){
                                        mFamilyList = new ArrayList<>();
                                    }
                                    // An empty list gets a placeholder main guardian with Sort 1
                                    // and the localized name, so the edit screen always has an
                                    // entry at index 0 to edit.
                                    if(mFamilyList.size()<1){
                                        FamilyModel mFamilyModel = new FamilyModel();
                                        mFamilyModel.Sort = 1;
                                        mFamilyModel.Name = context.getResources().getString(R.string.text_main_guardian);
                                        mFamilyList.add(mFamilyModel);
                                    }
                                    // 默认主监护人
                                    Intent intent = new Intent(context, IASMemberPhoneEditActivity.class);
                                    intent.putExtra("mFamilyList", mFamilyList);
                                    intent.putExtra("mFamilyIndex", 0);
                                    // 2 设置监听 1 设置呼叫
                                    intent.putExtra("mOperateRole", 2);
                                    intent.putExtra("isYourself", true);
                                    intent.putExtra("terId", mDevice.II);
                                    intent.putExtra("ic", mDevice.IC);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                                // The flag is re-enabled only after the chosen screen has been
                                // started.
                                canClick = true;
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if(loadingDialog!=null){
                                    loadingDialog.dismiss();
                                }
                                // On a network error the dialog is dismissed and the flag reset,
                                // but no screen opens and nothing is shown to the user.
                                canClick = true;
                            }
                        });
                break;
            }
            //成员管理
            case "individual_and_student_open_member_manager": {
                // This action needs no network and ignores canClick, so it can run while a call or
                // monitor request is pending.
                if(mDevice==null||mUser==null){
                    break;
                }
                Intent intent = new Intent(context, IASMemberManagerActivity.class);
                intent.putExtra("map_key_selected_device",mDevice);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
        }
        // Sent for every action before any async request finishes, including unhandled and
        // guard-blocked cases. Returning false tells CC the result has already been delivered.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getName() {
        // The name other components pass to CC.obtainBuilder to reach this component.
        return "component_individual_and_student";
    }
}
