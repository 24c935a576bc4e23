/*
 * Edits the phone or short number of one family member and saves it by one of two paths. On save
 * the input is validated locally and the loading dialog is shown. For operate role 2 editing
 * oneself, a device command is then sent through the CC component "component_order". Otherwise the
 * number is written into the member list and the whole list is submitted through the view model.
 * Both paths return the entered number with result code 120 and close the page when they complete.
 */
package com.zalvotec.individualandstudent.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.UmengStatisticUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.google.gson.JsonSyntaxException;
import com.zalvotec.individualandstudent.R;
import com.zalvotec.individualandstudent.data.IndividualAndStudentRepository;
import com.zalvotec.individualandstudent.data.remote.model.FamilyModel;
import com.zalvotec.individualandstudent.data.remote.model.FamilyResultModel;
import com.zalvotec.individualandstudent.viewmodel.IndividualAndStudentInfoViewModel;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IASMemberPhoneEditActivity extends BaseActivity {
    private String mPhoneNum;
    private int mFamilyIndex;
    private ArrayList<FamilyModel> mFamilyList;
    private EditText et_member_num;

    /**
     * Defaults to -1; the value 2, together with isYourself, routes save through the device
     * command instead of the list edit.
     */
    private int mOperateRole;
    private IndividualAndStudentInfoViewModel individualAndStudentInfoViewModel;
    private Observer<FamilyResultModel> isPhoneNumValidObserver;
    private Observer<FamilyResultModel> editIASEDitMemberPhoneNumObserver;
    /**
     * Defaults to -1. It is sent as the command's "IMEI" and as the device id in the list edit.
     */
    private long terId;
    /**
     * Defaults to 1; the value 17 selects command code "32000", and any other value selects
     * "1051".
     */
    private int ic;
    private boolean isYourself;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_phone_member);
        initView();
        initData();
        subscribeUI();
        addListener(R.id.tv_cancel, R.id.tv_clear_msg, R.id.iv_clean);
    }

    private void initData() {
        Intent intent = getIntent();
        mFamilyList = intent.getParcelableArrayListExtra("mFamilyList");
        mFamilyIndex = intent.getIntExtra("mFamilyIndex", -1);
        mOperateRole = intent.getIntExtra("mOperateRole", -1);
        terId = intent.getLongExtra("terId", -1);
        ic = intent.getIntExtra("ic", 1);
        isYourself = intent.getBooleanExtra("isYourself", false);
        // The field shows the member's short number, falling back to Tel when ShortNum is empty,
        // and the cursor is placed at the end.
        if (mFamilyIndex >= 0 && mFamilyIndex < mFamilyList.size()) {
            if (TextUtils.isEmpty(mFamilyList.get(mFamilyIndex).ShortNum)) {
                et_member_num.setText(mFamilyList.get(mFamilyIndex).Tel);
            } else {
                et_member_num.setText(mFamilyList.get(mFamilyIndex).ShortNum);
            }
            et_member_num.setSelection(et_member_num.getText().length());
        }
        et_member_num.requestFocus();
    }

    private void subscribeUI() {
        individualAndStudentInfoViewModel = ViewModelProviders.of(IASMemberPhoneEditActivity.this, new IndividualAndStudentInfoViewModel.Factory(new IndividualAndStudentRepository()))
                .get(IndividualAndStudentInfoViewModel.class);

        // Dismisses the dialog and stops on a null or unsuccessful result. On success, role 99 or
        // 2 editing oneself goes to the device command. Otherwise the entered number becomes the
        // member's ShortNum and the list is submitted.
        isPhoneNumValidObserver = new Observer<FamilyResultModel>() {
            @Override
            public void onChanged(@Nullable FamilyResultModel familyResultModel) {
                if (familyResultModel == null || !familyResultModel.IsSuccess) {
                    mLoadingDialog.dismiss();
                    return;
                }
                if ((mOperateRole == 99 || mOperateRole == 2) && isYourself) {
                    //先发送msg指令下发一个短号
                    sendCommond();

                } else {
                    if (mFamilyIndex >= 0 && mFamilyIndex < mFamilyList.size()) {
                        mFamilyList.get(mFamilyIndex).ShortNum = mPhoneNum;
                    }
                    // Backfills empty short numbers so no member is submitted without one. For
                    // example, a member with Tel "555" and no ShortNum goes out with ShortNum
                    // "555".
                    for (int i = 0; i < mFamilyList.size(); i++) {
                        if (TextUtils.isEmpty(mFamilyList.get(i).ShortNum)) {
                            mFamilyList.get(i).ShortNum = mFamilyList.get(i).Tel;
                        }
                    }
                    individualAndStudentInfoViewModel.editIASEDitMemberPhoneNum(mUser.UserId, terId, mFamilyList)
                            .observe(IASMemberPhoneEditActivity.this, editIASEDitMemberPhoneNumObserver);
                }
            }
        };

        // Closes on any emission, null or not, after dismissing the dialog and returning mPhoneNum
        // with result code 120.
        editIASEDitMemberPhoneNumObserver = new Observer<FamilyResultModel>() {
            @Override
            public void onChanged(@Nullable FamilyResultModel familyResultModel) {
                mLoadingDialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("mPhoneNum", mPhoneNum);
                setResult(120, intent);
                finish();
            }
        };
    }

    /**
     * Builds a JSON command of the form {IMEI: terId, CmdCode, SendQualityLevel: 2, ParamVals:
     * [mPhoneNum]}. It passes this as a string to the CC action "order_send_command" and handles
     * the reply asynchronously. The member list is not changed on this path.
     */
    private void sendCommond() {
        try {
            JSONArray paramVals = new JSONArray();
            paramVals.put(mPhoneNum);

            JSONObject command = new JSONObject();
            command.put("IMEI", terId);
            command.put("CmdCode", ic == 17 ? "32000" : "1051");
            command.put("SendQualityLevel", 2);
            command.put("ParamVals", paramVals);

            // The call returns at once; the dialog shown by onClick stays up until the callback
            // runs.
            CC.obtainBuilder("component_order")
                    .setActionName("order_send_command")
                    .addParam("order_key_command_json", command.toString())
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            // The callback is delivered on the main thread, so it can touch the
                            // dialog and call finish directly.
                            mLoadingDialog.dismiss();
                            if (result.isSuccess()) {
                                int send_result = (int) result.getDataItem("order_key_send_result");// send_result为发送的结果，一般我们只关心服务器响应指令码3
                                // The page closes with code 120 only on send result 3. Any other
                                // outcome, or a failed call, leaves the activity open, its loading
                                // dialog dismissed.
                                if (send_result == 3) {
                                    Intent intent = new Intent();
                                    intent.putExtra("mPhoneNum", mPhoneNum);
                                    setResult(120, intent);
                                    finish();
                                }
                            }
                        }
                    });
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        et_member_num = (EditText) findViewById(R.id.et_member_num);
        titleText.setText(getResources().getString(R.string.dialog_member_phone_num2));
        et_member_num.setHint(getResources().getString(R.string.text_input_you_phone_num));
        findViewById(R.id.head_iv_back).setVisibility(View.GONE);
        TextView cancelText = (TextView) findViewById(R.id.tv_cancel);
        TextView saveText = (TextView) findViewById(R.id.tv_clear_msg);
        saveText.setText(R.string.save);
        cancelText.setVisibility(View.VISIBLE);
        saveText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_cancel == v.getId()) {
            finish();
        } else if (R.id.tv_clear_msg == v.getId()) {
            // Stored in a field because the observers and sendCommond read it later.
            mPhoneNum = et_member_num.getText().toString();
            if (!isOkPhone(mPhoneNum)) {
                return;
            }
            mLoadingDialog.show();
            // Only role 2 is checked here. The device-command path sends the number to the device
            // and leaves the member list as it was.
            if (mOperateRole == 2 && isYourself) {
                //先发送msg指令下发一个短号
                sendCommond();

            } else {
                // Unlike the observer branch, this path also overwrites Tel and UserAccount with
                // the entered number.
                if (mFamilyIndex >= 0 && mFamilyIndex < mFamilyList.size()) {
                    mFamilyList.get(mFamilyIndex).ShortNum = mPhoneNum;
                    mFamilyList.get(mFamilyIndex).Tel = mPhoneNum;
                    mFamilyList.get(mFamilyIndex).UserAccount = mPhoneNum;
                }
                // Same backfill as the observer: each empty ShortNum takes the member's Tel before
                // the list is submitted.
                for (int i = 0; i < mFamilyList.size(); i++) {
                    if (TextUtils.isEmpty(mFamilyList.get(i).ShortNum)) {
                        mFamilyList.get(i).ShortNum = mFamilyList.get(i).Tel;
                    }
                }
                individualAndStudentInfoViewModel.editIASEDitMemberPhoneNum(mUser.UserId, terId, mFamilyList).observe(IASMemberPhoneEditActivity.this, editIASEDitMemberPhoneNumObserver);
            }
            UmengStatisticUtil.setUmengOnEvent(this, "VKChangeMemberPhoneEvent", "修改成员手机号码事件-修改并保存了");
        } else if (R.id.iv_clean == v.getId()) {
            et_member_num.setText("");
        }
    }

    /**
     * 判断输入的号码是否合法
     *
     * @param phoneNum
     * @return true:   后台合法检测提交到后台进行，本方检测简单检测,手机号空error，不是数字，长度不对,并且不重复
     */
    public boolean isOkPhone(String phoneNum) {
        // Checks run in this order. Empty input shows the not-null toast. Then any non-digit
        // character or a length outside 2..11 shows the format toast, so "7" and a 12-digit number
        // fail but "12" passes. Finally, a match with any member's current ShortNum, including the
        // edited member's own, shows the duplicate toast.
        boolean isNumer = Pattern.matches("[0-9]*", phoneNum);
        if (TextUtils.isEmpty(phoneNum)) {
            ToastHelper.showToast(getResources().getString(R.string.toast_edit_member_num_not_null));
            return false;
        }
        if (!isNumer || phoneNum.length() < 2 || phoneNum.length() > 11) {
            ToastHelper.showToast(getResources().getString(R.string.shoujihao_editer_error2));
            return false;
        }
        if (mFamilyList != null) {
            for (int i = 0; i < mFamilyList.size(); i++) {
                if (phoneNum.equals(mFamilyList.get(i).ShortNum)) {
                    ToastHelper.showToast(getResources().getString(R.string.toast_edit_num_not_add_same_num));
                    return false;
                }
            }
        }
        return true;
    }
}
