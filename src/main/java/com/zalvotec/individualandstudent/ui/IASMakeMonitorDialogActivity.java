/*
 * Confirms the number the device should call back, then sends a monitor command. The number starts
 * from the mFamilyNumber extra and can be replaced by a pick made in IASSelectMonitorNumActivity.
 * Confirm builds a command JSON and sends it to the component_order component, and the dialog
 * closes only on a confirmed send.
 */
package com.zalvotec.individualandstudent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.ToastHelper;

import com.billy.cc.core.component.CC;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvotec.individualandstudent.R;
import com.zalvotec.individualandstudent.data.remote.model.FamilyModel;

import java.util.ArrayList;

/**
 * 监听：显示设备将回拨的号码，可另选成员号码（结果 112），确认后下发监听指令
 */
public class IASMakeMonitorDialogActivity extends BaseActivity {
    private Device mDevice;
    /**
     * Passed on unchanged to the picker screen; this screen never reads its entries.
     */
    private ArrayList<FamilyModel> mFamilyList;
    private String mFamilyNumber;
    private TextView tvMsg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ias_dialog);
        Intent intent = getIntent();
        mDevice = intent.getParcelableExtra("map_key_selected_device");
        mFamilyList = intent.getParcelableArrayListExtra("mFamilyList");
        mFamilyNumber = intent.getStringExtra("mFamilyNumber");
        tvMsg = (TextView) findViewById(R.id.tv_dialog_msg);
        tvMsg.setText(getString(R.string.ias_monitor_num, mFamilyNumber));
        // Made visible here; the call dialog, which uses the same layout, does not touch it.
        findViewById(R.id.tv_dialog_other).setVisibility(View.VISIBLE);
        addListener(R.id.tv_cancel, R.id.tv_confirm, R.id.tv_dialog_other);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 112 counts and the request code is not checked; any other result, such as a
        // back press, keeps the current number.
        if (resultCode == 112) {
            mFamilyNumber = data.getStringExtra("selectListeningNum");
            tvMsg.setText(getString(R.string.ias_monitor_num, mFamilyNumber));
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_cancel == v.getId()) {
            finish();
        } else if (R.id.tv_dialog_other == v.getId()) {
            Intent intent = new Intent(this, IASSelectMonitorNumActivity.class);
            // The ArrayList overload resolves to putExtra(String, Serializable), which FamilyModel
            // supports.
            intent.putExtra("mFamilyList", mFamilyList);
            startActivityForResult(intent, 1);
        } else if (R.id.tv_confirm == v.getId()) {
            // An empty number, whether from a missing extra or an empty pick, stops here with a
            // toast.
            if (TextUtils.isEmpty(mFamilyNumber)) {
                ToastHelper.showToast(getString(R.string.toast_not_set_listening_num));
                return;
            }
            // 设备回拨该号码，与 IASMemberPhoneEditActivity 下发的指令相同
            JsonArray paramVals = new JsonArray();
            paramVals.add(mFamilyNumber);
            JsonObject command = new JsonObject();
            command.addProperty("IMEI", mDevice.II);
            // The command code depends only on whether IC is 17.
            command.addProperty("CmdCode", mDevice.IC == 17 ? "32000" : "1051");
            command.addProperty("SendQualityLevel", 2);
            command.add("ParamVals", paramVals);
            mLoadingDialog.show();
            CC.obtainBuilder("component_order")
                    .setActionName("order_send_command")
                    .addParam("order_key_command_json", command.toString())
                    .build()
                    .callAsyncCallbackOnMainThread((cc, result) -> {
                        mLoadingDialog.dismiss();
                        // Needs both the call's success and a send result of exactly Integer 3.
                        // Integer.valueOf(3).equals is null-safe, so a missing item, or a Long 3,
                        // counts as failure, and the dialog then stays open for another try.
                        if (result.isSuccess() && Integer.valueOf(3).equals(result.getDataItem("order_key_send_result"))) {
                            ToastHelper.showToast(getString(R.string.ias_monitor_sent));
                            finish();
                        } else {
                            ToastHelper.showToast(getString(R.string.ias_monitor_failed));
                        }
                    });
        }
    }
}
