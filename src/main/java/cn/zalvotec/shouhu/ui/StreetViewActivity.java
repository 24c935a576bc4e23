/*
 * Shows a street-view panorama for the device passed in the intent extra map_key_selected_device
 * and keeps it updated while the screen is in front. onCreate builds the panorama module and view.
 * If a panorama exists at the device's LA and LO values, it sets that panorama and adds the view
 * to the container; otherwise it shows a toast. Between onResume and onPause the activity
 * registers a dynamic component named component_dynamic_device and repeats a request for the
 * device's data. A dynamic_device_receive_livelocation call for the same device moves the panorama
 * to the new position. The panorama module gets the activity's lifecycle calls.
 */
package cn.zalvotec.shouhu.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.UmengStatisticUtil;
import cn.zalvotec.mapbase.IPanorama;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.shouhu.R;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;

public class StreetViewActivity extends BaseActivity {

    private View mPanoramaView;
    private FrameLayout mPanoramaContainer;
    private Device mSelectedDevice;
    private IPanorama mIPanorama;
    private boolean panoramaIsVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streetview);
        mSelectedDevice = getIntent().getParcelableExtra("map_key_selected_device");
        mPanoramaContainer = findViewById(R.id.rl_quanjin);
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.shouhu_street_title);
        // Must run before initData, which uses mIPanorama and mPanoramaView.
        initPanorama(savedInstanceState);
        initData();
        addListener(R.id.rl_return);
    }

    private void initData() {
        if (mSelectedDevice != null) {
            LocationData locationData = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
            if (mIPanorama.hasStreetPano(locationData)) {
                mIPanorama.setPanorama(locationData);
                // The flag starts false and initData runs only from onCreate, so this toggle sets
                // it true and the view is added.
                panoramaIsVisible ^= true;
                if (panoramaIsVisible) {
                    mPanoramaContainer.addView(mPanoramaView);
                    UmengStatisticUtil.setUmengOnEvent(this, "VKPanoButtonClick", "街景按钮点击");
                } else {
                    mPanoramaContainer.removeView(mPanoramaView);
                }
            } else {
                ToastHelper.showToast(getString(R.string.realtime_text_no_streetview));
            }
        }
    }

    private void initPanorama(Bundle savedInstanceState) {
        mIPanorama = MapFactory.getPanoramaModule(getApplicationContext());
        mIPanorama.initBmapManager(getApplicationContext());
        // savedInstanceState is passed through so the panorama can restore what
        // onSaveInstanceState stored into the bundle.
        mPanoramaView = mIPanorama.creactPanoramaView(getApplicationContext(), savedInstanceState);
    }

    @Override
    public void onResume() {
        // Registered here and removed in onPause, so position calls reach this screen only while
        // it is resumed.
        CC.registerComponent(mDynamicComponent);
        super.onResume();
        mIPanorama.onResume();
        // Period argument 10*1000 = 10000; cancelPolling in onPause stops it again.
        reStartPolling(mRunnable,10*1000L);
    }

    @Override
    public void onPause() {
        CC.unregisterComponent(mDynamicComponent);
        super.onPause();
        mIPanorama.onPause();
        cancelPolling();
    }

    Runnable mRunnable = new Runnable(){
        @Override
        public void run() {
            // A round is skipped while the activity is in the background, and cancelOnDestroyWith
            // ties the call to this activity.
            if (!StreetViewActivity.this.isBackground()) {
                CC.obtainBuilder("component_device")
                        .setActionName("device_get_device_digital_by_terid")
                        .addParam("map_key_selected_device",mSelectedDevice)
                        .cancelOnDestroyWith(StreetViewActivity.this)
                        .build()
                        .call();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_return:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        mPanoramaContainer.removeAllViews();
        mIPanorama.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mIPanorama.onSaveInstanceState(outState);
    }


    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public String getName() {
            return "component_dynamic_device";
        }

        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                case "dynamic_device_receive_livelocation":
                    Device model = (Device) cc.getParamItem("device_key_device_digital");
                    // Calls for other devices are ignored, matched by comparing II.
                    if (model.II == mSelectedDevice.II) {
                        LocationData locationData = new LocationData(model.LA, model.LO);
                        mIPanorama.setPanorama(locationData);
                    }
                    break;
            }
            // A success result is sent for every action, matched or not, before returning.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }
    };
}
