/*
 * Shows stored details for the device passed in the intent. onCreate hands the device to the
 * component_device component through CC as an async call. The callback runs on the main thread and
 * is cancelled when this activity is destroyed. It closes the loading dialog, then either fills
 * one text view from a formatted string or toasts the error message.
 */
package cn.zalvotec.device.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.device.R;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

/**
 * 设备信息：按 IMEI 查询平台保存的设备信息（名称、IMEI、型号、SIM 卡号码和 ICCID）并显示
 */
public class DeviceInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.device_info);
        addListener(R.id.rl_return);
        Device device = getIntent().getParcelableExtra("map_key_selected_device");
        mLoadingDialog.show();
        CC.obtainBuilder("component_device")
                .setActionName("device_get_device_info_by_imei")
                .addParam("map_key_selected_device", device)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        mLoadingDialog.dismiss();
                        // The reply's device comes back under the same key that carried the
                        // request's device.
                        Device info = result.getDataItem("map_key_selected_device");
                        // Both checks are needed, because a successful call may still carry no
                        // device; that case also ends in the toast.
                        if (result.isSuccess() && info != null) {
                            ((TextView) findViewById(R.id.tv_device_info)).setText(getString(R.string.device_info_text,
                                    info.TN, String.valueOf(info.II), info.TTC, info.TMB, info.IID));
                        } else {
                            ToastHelper.showToast(result.getErrorMessage());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }
}
