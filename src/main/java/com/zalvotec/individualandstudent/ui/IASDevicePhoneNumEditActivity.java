/*
 * Edits the device's number. onCreate takes the Device from the intent and reuses the
 * member-number layout with a new title and hint. The save button trims the input, sends {II, TMB}
 * through the view model and waits on the returned LiveData. Code 1 copies the number into the
 * in-memory Device and closes the screen; any other Code shows the server's Message and keeps the
 * screen open.
 */
package com.zalvotec.individualandstudent.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.ToastHelper;

import com.google.gson.JsonObject;
import com.zalvotec.individualandstudent.R;
import com.zalvotec.individualandstudent.data.IndividualAndStudentRepository;
import com.zalvotec.individualandstudent.viewmodel.IndividualAndStudentInfoViewModel;

/**
 * 设置设备的 SIM 卡号码（TMB），保存到设备信息
 */
public class IASDevicePhoneNumEditActivity extends BaseActivity {
    private Device mDevice;
    private EditText etDeviceNum;
    private IndividualAndStudentInfoViewModel infoViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_phone_member);
        // The Device must be in the intent, because saving reads its II.
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.ias_device_num);
        etDeviceNum = (EditText) findViewById(R.id.et_member_num);
        etDeviceNum.setHint(R.string.ias_input_device_num);
        infoViewModel = ViewModelProviders.of(this, new IndividualAndStudentInfoViewModel.Factory(new IndividualAndStudentRepository()))
                .get(IndividualAndStudentInfoViewModel.class);
        // tv_clear_msg is the save button here; iv_clean only empties the field.
        addListener(R.id.tv_cancel, R.id.tv_clear_msg, R.id.iv_clean);
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_cancel == v.getId()) {
            finish();
        } else if (R.id.iv_clean == v.getId()) {
            etDeviceNum.setText("");
        } else if (R.id.tv_clear_msg == v.getId()) {
            final String num = etDeviceNum.getText().toString().trim();
            // Blank or whitespace-only input stops here with a toast and sends no request.
            if (TextUtils.isEmpty(num)) {
                ToastHelper.showToast(getString(R.string.toast_edit_member_num_not_null));
                return;
            }
            JsonObject car = new JsonObject();
            car.addProperty("II", mDevice.II);
            car.addProperty("TMB", num);
            // Shown before the request and dismissed whatever the Code is, so a failed save can be
            // tried again.
            mLoadingDialog.show();
            infoViewModel.saveCarInfo(car.toString()).observe(this, model -> {
                mLoadingDialog.dismiss();
                if (model.Code == 1) {
                    mDevice.TMB = num;
                    finish();
                } else {
                    ToastHelper.showToast(model.Message);
                }
            });
        }
    }
}
