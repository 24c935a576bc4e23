/*
 * Edits an OBD device's brand model, VIN and total mileage, prefilled from the OBDDeviceInfoModel
 * extra, and saves them through its own OBDDeviceRepository. The repository's loading flag drives
 * the loading dialog. A save result with Code 1 returns RESULT_OK and closes the screen. Any other
 * code shows the server message and stays open for another try.
 */
package cn.zalvotec.obd.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.obd.R;
import cn.zalvotec.obd.data.OBDDeviceRepository;
import cn.zalvotec.obd.data.remote.model.OBDDeviceInfoModel;

/**
 * OBD 车辆设置：修改品牌型号、车架号和总里程，保存成功后以 RESULT_OK 返回，仪表盘随即刷新
 */
public class OBDSettingActivity extends BaseActivity {

    private long IMEI;
    private OBDDeviceRepository mRepository = new OBDDeviceRepository();
    private EditText mEtBrand;
    private EditText mEtVin;
    private EditText mEtOdo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obd_setting);
        OBDDeviceInfoModel model = (OBDDeviceInfoModel) getIntent().getSerializableExtra("OBDDeviceInfoModel");
        // Defaults to 0 when the caller passes no IMEI extra.
        IMEI = getIntent().getLongExtra("IMEI", 0);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.obd_setting);
        // The layout's tv_clear_msg view is reused as the save button.
        TextView tvSave = findViewById(R.id.tv_clear_msg);
        tvSave.setText(R.string.obd_save);
        tvSave.setVisibility(View.VISIBLE);
        mEtBrand = findViewById(R.id.et_obd_brand);
        mEtVin = findViewById(R.id.et_obd_vin);
        mEtOdo = findViewById(R.id.et_obd_odo);
        mEtBrand.setText(model.BMDL);
        mEtVin.setText(model.VIN);
        // ODO is a double, so a whole mileage shows with a trailing ".0", e.g. 1200.0.
        mEtOdo.setText(String.valueOf(model.ODO));
        addListener(R.id.rl_return, R.id.tv_clear_msg);
        mRepository.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                // Unboxed directly, since the repository only ever sets true or false.
                if (loading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.tv_clear_msg) {
            // Inputs are trimmed before sending. The repository returns the same LiveData on every
            // save.
            mRepository.saveOBDSetting(IMEI, mEtBrand.getText().toString().trim(),
                    mEtVin.getText().toString().trim(), mEtOdo.getText().toString().trim())
                    .observe(this, mSaveObserver);
        }
    }

    // 同一个观察者只注册一次，再次保存时不会收到上一次的结果
    private Observer<BaseModel> mSaveObserver = new Observer<BaseModel>() {
        @Override
        public void onChanged(@Nullable BaseModel model) {
            if (model.Code == 1) {
                setResult(RESULT_OK);
                finish();
            } else {
                ToastHelper.showToastCenter(model.Message);
            }
        }
    };
}
