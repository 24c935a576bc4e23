/*
 * Shows a confirm dialog naming the number from the phoneNum extra. Confirm hands that number to
 * the dialer with ACTION_DIAL, which fills it in but leaves placing the call to the user, and any
 * button closes the dialog.
 */
package com.zalvotec.individualandstudent.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;

import com.zalvotec.individualandstudent.R;

/**
 * 呼叫设备：确认后打开拨号界面，号码为设备的 SIM 卡号码
 */
public class IASMakeCallDialogActivity extends BaseActivity {
    private String mPhoneNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ias_dialog);
        mPhoneNum = getIntent().getStringExtra("phoneNum");
        ((TextView) findViewById(R.id.tv_dialog_msg)).setText(getString(R.string.ias_call_device, mPhoneNum));
        addListener(R.id.tv_cancel, R.id.tv_confirm);
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_confirm == v.getId()) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhoneNum)));
        }
        // Runs for cancel and confirm alike, so the dialog never stays open after a tap.
        finish();
    }
}
