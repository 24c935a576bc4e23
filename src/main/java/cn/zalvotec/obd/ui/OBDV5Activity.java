/*
 * Shows one device's live status, two dashboard gauges and day, week and month trip statistics,
 * for the Device passed in through the launching Intent. Data arrives by two routes. While the
 * screen is resumed, a dynamic CC component takes pushed device updates and redraws the location
 * panel. refreshData, called from the polling runnable, a swipe or a return from settings, asks CC
 * components for device data and an address and observes two view-model LiveData streams. onCreate
 * must run initView before subscribeUI, and subscribeUI before any refreshData, because the
 * observers and views they use are created there.
 */
package cn.zalvotec.obd.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.ImageLoader;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.NumberUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.obd.R;
import cn.zalvotec.obd.data.OBDDeviceRepository;
import cn.zalvotec.obd.data.remote.model.OBDDeviceInfoModel;
import cn.zalvotec.obd.data.remote.model.OBDDeviceMilStatisticsModel;
import cn.zalvotec.obd.viewmodel.OBDDeviceInfoViewModel;
import cn.zalvotec.obd.widget.DashboardView;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;

import java.util.List;
import java.util.Locale;

public class OBDV5Activity extends BaseActivity {

    /**
     * Filled by the statistics observer; reFreshStatisticsUI reads items 0, 1 and 2 as day, week
     * and month.
     */
    private List<OBDDeviceMilStatisticsModel> mOBDDeviceMilStatisticsList;
    /**
     * Set from the Intent in onCreate and replaced whenever a pushed update carries the same II;
     * every location-panel field is read from it.
     */
    private Device mSelectedDevice;
    private String textColor;
    private int resId;
    private int[] gsmRes;
    /**
     * Scratch value for reFreshLocUI's signal-icon choice; kept as a field only between its
     * assignment and use.
     */
    private int index;
    private int[] batteryRes;
    private int batteryCount;
    private int powerRateIndex;
    private String mDeviceAddress;
    private boolean isLoading;
    private OBDDeviceInfoViewModel mOBDDeviceInfoViewModel;
    private long IMEI;
    private SwipeRefreshLayout mRefresh;
    private TextView mTvRunStatus;
    private TextView mTvSpeed;
    private ImageView mIvLocationType;
    private TextView mTvLocationDescription;
    private ImageView mIvSignalIntensity;
    private TextView mTvLocationRefreshTime;
    private TextView mTvBatteryPrecent;
    private TextView mTvACCSTatus;
    private ImageView mIvBatteryIcon;
    private TextView mTvDeviceAddress;
    private TextView mTvCommunicateTime;
    private String minUnit;
    private String hourUnit;
    private String dayUnit;
    private StringBuilder durationBuilder;
    private TextView tvDrivenMilDay;
    private TextView tvTotalTimeDay;
    private TextView tvDrivnFrequencyDay;
    private TextView tvAvgSpeedDay;
    private TextView tvDrivenMilWeek;
    private TextView tvTotalTimeWeek;
    private TextView tvDrivnFrequencyWeek;
    private TextView tvAvgSpeedWeek;
    private TextView tvDrivenMilMonth;
    private TextView tvTotalTimeMonth;
    private TextView tvDrivnFrequencyMonth;
    private TextView tvAvgSpeedMonth;
    /**
     * Built once in subscribeUI and reused, so each refreshData call attaches the same observer
     * instance to the view model's result.
     */
    private Observer mOBDDeviceInfoObserver;
    private Observer mOBDDeviceMilStatisticsObserver;
    /**
     * Stays null until the first response with Code 1; onClick refuses to open settings until
     * then.
     */
    private OBDDeviceInfoModel mOBDDeviceInfoModel;
    private ImageView mIvBrandLogo;
    private TextView mTvBrandName;
    private TextView mTvVehicleVIN;
    private TextView mTvOTONum;
    private DashboardView mDvBp;
    private DashboardView mDvBp2;
    private ImageView mIvCarForLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obdv5);
        // The launching Intent must carry this Parcelable extra, because the next line
        // dereferences it with no null check.
        mSelectedDevice = getIntent().getParcelableExtra("map_key_selected_device");
        IMEI = mSelectedDevice.II;
        // initView must come first: subscribeUI attaches a listener to mRefresh, which initView
        // looks up.
        initView();
        subscribeUI();
        // Registers the return button, the settings text and the lock icon, whose clicks onClick
        // tells apart by view ID.
        addListener(R.id.rl_return, R.id.tv_clear_msg, R.id.ivCarForLock);
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        // The literal string "null" is treated as no value, so the layout's default title is kept
        // in that case.
        if (!TextUtils.equals("null", mSelectedDevice.TN))
            tvTitle.setText(mSelectedDevice.TN);
        TextView tv_clear_msg = findViewById(R.id.tv_clear_msg);
        // The generic right-hand title-bar text view is reused here as the entry point to the
        // settings screen.
        tv_clear_msg.setText(R.string.obd_setting);
        tv_clear_msg.setVisibility(View.VISIBLE);

        mRefresh = findViewById(R.id.mRefresh);
        mRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue, R.color.refresh);

        mTvRunStatus = findViewById(R.id.tvStatus);
        mTvSpeed = findViewById(R.id.tvSpeed);
        mIvLocationType = findViewById(R.id.ivLocType);
        mTvLocationDescription = findViewById(R.id.tvLocAccuracy);
        mIvSignalIntensity = findViewById(R.id.ivSignalStrengh);
        mTvLocationRefreshTime = findViewById(R.id.tvRefreshTime);
        mTvBatteryPrecent = findViewById(R.id.tvBatteryCapacity);
        mTvACCSTatus = findViewById(R.id.tvACC);
        mIvBatteryIcon = findViewById(R.id.ivBatteryCapacity);
        mTvDeviceAddress = findViewById(R.id.tvAdress);
        mTvCommunicateTime = findViewById(R.id.tvCommunicateTime);

        // Unit strings are read once here because getDuration appends them on every statistics
        // refresh.
        dayUnit = getString(R.string.stastics_day_unit);
        hourUnit = getString(R.string.stastics_hours_of_today_unit);
        minUnit = getString(R.string.stastics_minute_unit);
        tvDrivenMilDay = findViewById(R.id.tvDrivenMilDay);
        tvTotalTimeDay = findViewById(R.id.tvTotalTimeDay);
        tvDrivnFrequencyDay = findViewById(R.id.tvDrivnFrequencyDay);
        tvAvgSpeedDay = findViewById(R.id.tvAvgSpeedDay);

        tvDrivenMilWeek = findViewById(R.id.tvDrivenMilWeek);
        tvTotalTimeWeek = findViewById(R.id.tvTotalTimeWeek);
        tvDrivnFrequencyWeek = findViewById(R.id.tvDrivnFrequencyWeek);
        tvAvgSpeedWeek = findViewById(R.id.tvAvgSpeedWeek);

        tvDrivenMilMonth = findViewById(R.id.tvDrivenMilMonth);
        tvTotalTimeMonth = findViewById(R.id.tvTotalTimeMonth);
        tvDrivnFrequencyMonth = findViewById(R.id.tvDrivnFrequencyMonth);
        tvAvgSpeedMonth = findViewById(R.id.tvAvgSpeedMonth);

        mIvBrandLogo = (ImageView) findViewById(R.id.ivBrandLogo);
        mTvBrandName = (TextView) findViewById(R.id.tvBrandName);
        mTvVehicleVIN = (TextView) findViewById(R.id.tvVehicleVIN);
        mDvBp = (DashboardView) findViewById(R.id.dv_bp);
        mDvBp2 = (DashboardView) findViewById(R.id.dv_bp2);

        mTvOTONum = (TextView) findViewById(R.id.tvOTONum);
        mIvCarForLock = (ImageView) findViewById(R.id.ivCarForLock);
    }

    private void subscribeUI() {
        // The factory supplies the repository; ViewModelProviders returns the same view model
        // across configuration changes of this activity.
        mOBDDeviceInfoViewModel = ViewModelProviders.of(this, new OBDDeviceInfoViewModel.Factory(new OBDDeviceRepository())).get(OBDDeviceInfoViewModel.class);
        mOBDDeviceInfoViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                isLoading = aBoolean;
                if (isLoading) {
                    // The isShow check keeps a second true value from showing an already visible
                    // dialog again.
                    if (!mLoadingDialog.isShow()) {
                        mLoadingDialog.show();
                    }
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once because the loading dialog, driven by the
                // observer above, shows progress instead.
                mRefresh.setRefreshing(false);
                refreshData();
            }
        });

        mOBDDeviceInfoObserver = new Observer<BaseModel<OBDDeviceInfoModel>>() {
            @Override
            public void onChanged(@Nullable BaseModel<OBDDeviceInfoModel> obdDeviceInfoModel) {

                // Code 1 is the only success value; any other code only shows the server Message
                // as a toast and leaves the views as they were.
                if (obdDeviceInfoModel.Code == 1) {
                    mOBDDeviceInfoModel = obdDeviceInfoModel.Data;

                    ImageLoader.get().loadInto(OBDV5Activity.this, mOBDDeviceInfoModel.LOGO, mIvBrandLogo);

                    // Left unchanged when empty or "null", so a value from an earlier response
                    // stays on screen; the VIN below is hidden instead.
                    if (!TextUtils.isEmpty(mOBDDeviceInfoModel.BMDL)
                            && !TextUtils.equals("null", mOBDDeviceInfoModel.BMDL)) {
                        mTvBrandName.setText(mOBDDeviceInfoModel.BMDL);
                    }


                    if (!TextUtils.isEmpty(mOBDDeviceInfoModel.VIN) && !TextUtils.equals("null", mOBDDeviceInfoModel.VIN)) {
                        mTvVehicleVIN.setText(mOBDDeviceInfoModel.VIN);
                    } else {
                        mTvVehicleVIN.setVisibility(View.GONE);
                    }

                    // Scale is set again on every response; both gauges get their values first and
                    // only start animating at the end.
                    mDvBp.setMaxProgress(240, 10f);
                    mDvBp.needDang(true);
                    mDvBp.setDrawOil(true);
                    mDvBp.setProgress((float) mOBDDeviceInfoModel.SP);
                    // An ES of "3", in any letter case, shows RUN in green; every other value,
                    // including an empty one, shows STOP in blue.
                    if (mOBDDeviceInfoModel.ES.equalsIgnoreCase("3")) {
                        mDvBp.setStateAndColor("RUN", "#50D96A");
                    } else {
                        mDvBp.setStateAndColor("STOP", "#1E90FF");
                    }
                    mDvBp.selectedDang(mOBDDeviceInfoModel.GP);
                    // Only the first lamp can be lit here: ROP 12 gives 0.12, below 0.125, so it
                    // lights; ROP 13 gives 0.13 and it stays off.
                    mDvBp.setDrawLight(new int[]{mOBDDeviceInfoModel.ROP / 100d < 0.125 ? 1 : 0, 0, 0, 0});
                    mDvBp.setBottomDegrees(mOBDDeviceInfoModel.ROP / 100f);

                    mDvBp2.setMaxProgress(8, 0.5f);
                    // RPM is scaled to thousands to fit the 0 to 8 scale, so 3000 shows as 3.0.
                    mDvBp2.setProgress((float) mOBDDeviceInfoModel.RPM / 1000);
                    // Lamps are, in order, CLT above 120, ABS as received, 1 when MSB is 0, and
                    // ECM as received.
                    mDvBp2.setDrawLight(new int[]{mOBDDeviceInfoModel.CLT > 120 ? 1 : 0, mOBDDeviceInfoModel.ABS, mOBDDeviceInfoModel.MSB == 0 ? 1 : 0, mOBDDeviceInfoModel.ECM});
                    mDvBp2.setDianya((float) mOBDDeviceInfoModel.CMV);
                    // coolant temperature mapped onto the bottom arc, clamped at zero
                    float bottom = (mOBDDeviceInfoModel.CLT - 50f) / 80f;
                    // Examples: CLT 90 gives (90 - 50) / 80 = 0.5, CLT 130 gives 1.0, and CLT 40
                    // gives -0.125, which is clamped to 0.
                    mDvBp2.setBottomDegrees(bottom < 0 ? 0 : bottom);

                    mDvBp.startAnim();
                    mDvBp2.startAnim();

                    // Odometer with one decimal place as formatted by NumberUtil, then "km".
                    mTvOTONum.setText(NumberUtil.format(1, mOBDDeviceInfoModel.ODO) + "km");


                    // Only GS equal to 1 counts as locked; the icon is the only thing this value
                    // changes, since tapping it just shows a tip.
                    lockStatu = mOBDDeviceInfoModel.GS == 1;
                    mIvCarForLock.setImageResource(lockStatu ? R.drawable.car_lock : R.drawable.car_unlock);
                } else {
                    ToastHelper.showToastCenter(obdDeviceInfoModel.Message);
                }
            }
        };

        mOBDDeviceMilStatisticsObserver = new Observer<BaseModel<List<OBDDeviceMilStatisticsModel>>>() {
            @Override
            public void onChanged(@Nullable BaseModel<List<OBDDeviceMilStatisticsModel>> listBaseModel) {
                // Non-success statistics responses are ignored silently, leaving the previous
                // figures in place.
                if (listBaseModel.Code == 1) {
                    mOBDDeviceMilStatisticsList = listBaseModel.Data;
                    reFreshStatisticsUI();
                }
            }
        };
    }

    private void refreshData() {
        // Guards every remote call below; all of them are keyed by the selected device.
        if (mSelectedDevice != null) {
            // Synchronous call whose result is not read here; it is issued on each refresh ahead
            // of the address lookup.
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_device_digital_by_terid")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .cancelOnDestroyWith(this)
                    .build()
                    .call();

            CC.obtainBuilder("component_device")
                    .setActionName("device_get_address_by_latlng")
                    .addParam("device_key_latlog", mSelectedDevice.LA + "," + mSelectedDevice.LO + "," + mSelectedDevice.CA)
                    .cancelOnDestroyWith(this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                mDeviceAddress = result.getDataItem("device_key_device_address");
                                // The address text is only replaced when the reply is not the
                                // literal "null", so a failed lookup keeps the previous address.
                                if (!TextUtils.equals("null", mDeviceAddress)) {
                                    mTvDeviceAddress.setText(mDeviceAddress);
                                }
                            }
                        }
                    });

            // Both streams are read with this activity as lifecycle owner, so results are only
            // delivered while it is at least started.
            mOBDDeviceInfoViewModel.getOBDDeviceInfo(IMEI).observe(this, mOBDDeviceInfoObserver);
            mOBDDeviceInfoViewModel.getOBDDeviceMilStatisticsInfo(IMEI).observe(this, mOBDDeviceMilStatisticsObserver);
        }
    }


    @Override
    public void onResume() {
        // The component is registered before super.onResume and removed in onPause, so pushed
        // updates reach this screen only while it is in the foreground.
        CC.registerComponent(mDynamicComponent);
        super.onResume();
        // Hands mRunnable to the base class's polling helper with a 15 000 ms interval;
        // cancelPolling in onPause stops it.
        reStartPolling(mRunnable, 15 * 1000L);
    }


    @Override
    public void onPause() {
        CC.unregisterComponent(mDynamicComponent);
        super.onPause();
        cancelPolling();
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
                    Device device = cc.getParamItem("device_key_device_digital");
                    // Updates for any other device are acknowledged but ignored; a match replaces
                    // the whole Device object before the panel is redrawn.
                    if (mSelectedDevice.II == device.II) {
                        mSelectedDevice = device;
                        reFreshLocUI();
                    }
                    break;
            }

            // A success result is sent for every call, including action names this switch does not
            // handle.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

    };

    /**
     * Polling task: it refreshes only when isBackground() is false, so a tick that runs while the
     * app is in the background does nothing.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isBackground()) {
                refreshData();
            }
        }
    };

    private void reFreshLocUI() {
        // run status text color
        switch (mSelectedDevice.RS) {
            case 1:
                textColor = "#01B60A";
                break;
            case 2:
            case 4:
                textColor = "#3385FF";
                break;
            case 3:
                textColor = "#999999";
                break;
            default:
                textColor = "#999999";
                break;
        }
        mTvRunStatus.setText(!"null".equals(mSelectedDevice.RSD) ? mSelectedDevice.RSD : "");
        mTvRunStatus.setTextColor(Color.parseColor(textColor));

        // Speed is shown only when IC is not 6, RS is 1 and SP is non-zero; the text is still set
        // below, even when hidden.
        if (mSelectedDevice.IC == 6) {
            mTvSpeed.setVisibility(View.GONE);
        } else if (mSelectedDevice.RS == 1 && mSelectedDevice.SP != 0.0) {
            mTvSpeed.setVisibility(View.VISIBLE);
        } else {
            mTvSpeed.setVisibility(View.GONE);
        }

        mTvSpeed.setText(NumberUtil.format(1, mSelectedDevice.SP) + "km/h");

        // location type icon and accuracy description
        switch (mSelectedDevice.LOT) {
            case 1:
            case 2:
            case 3:
                resId = R.mipmap.icon_type_gps;
                mTvLocationDescription.setText(R.string.gps_jingdu_description);
                break;
            case 4:
                resId = R.mipmap.icon_type_jizan;
                mTvLocationDescription.setText(R.string.jizan_jingdu_description);
                break;
            case 8:
            case 12:
                resId = R.mipmap.icon_type_wifi;
                mTvLocationDescription.setText(R.string.wifi_jingdu_description);
                break;
            case 16:
            case 32:
                resId = R.mipmap.icon_type_gps;
                mTvLocationDescription.setText(R.string.gps_jingdu_description);
                break;
            default:
                resId = R.mipmap.icon_type_other;
                mTvLocationDescription.setText("");
                break;
        }

        if (resId > 0) {
            mIvLocationType.setImageResource(resId);
        }

        // Icon tables are built on first use and kept for later redraws; the index tables below
        // map into these six entries.
        if (gsmRes == null) {
            gsmRes = new int[]{R.mipmap.gsm0, R.mipmap.gsm20, R.mipmap.gsm40, R.mipmap.gsm60,
                    R.mipmap.gsm80, R.mipmap.gsm100};
        }
        // GSM is cut into bands of 7, then shifted up by one so that only exactly 0 gives the
        // empty icon. For example, 15 gives 15 / 7 = 2, plus 1 is 3 (gsm60); 28 to 30 reach 5, as
        // does anything 31 or above.
        index = mSelectedDevice.GSM / 7;

        if (mSelectedDevice.GSM == 0) {
            index = 0;
        } else if (mSelectedDevice.GSM >= 31) {
            index = 5;
        } else {
            index += 1;
        }
        mIvSignalIntensity.setImageResource(gsmRes[index]);

        mTvLocationRefreshTime.setText(TimeUtil.getShowTime(this, mSelectedDevice.LT));

        mTvBatteryPrecent.setText(mSelectedDevice.PR + "%");

        if (batteryRes == null) {
            batteryRes = new int[]{R.mipmap.battery0, R.mipmap.battery20, R.mipmap.battery40,
                    R.mipmap.battery60, R.mipmap.battery80, R.mipmap.battery100};
        }
        // Bands are 0, 1 to 20, 21 to 50, 51 to 70, 71 to 90, and above 90. For example, PR 65
        // gives index 3, the battery60 icon.
        batteryCount = mSelectedDevice.PR;

        if (batteryCount == 0) {
            powerRateIndex = 0;
        } else if (batteryCount <= 20) {
            powerRateIndex = 1;
        } else if (batteryCount <= 50) {
            powerRateIndex = 2;
        } else if (batteryCount <= 70) {
            powerRateIndex = 3;
        } else if (batteryCount <= 90) {
            powerRateIndex = 4;
        } else {
            powerRateIndex = 5;
        }
        mIvBatteryIcon.setImageResource(batteryRes[powerRateIndex]);

        // The ACC label appears only for IC 1, 3 or 4; AS 1 shows the started text in green, any
        // other value the flameout text in grey.
        if (mSelectedDevice.IC == 1 || mSelectedDevice.IC == 3 || mSelectedDevice.IC == 4) {
            mTvACCSTatus.setVisibility(View.VISIBLE);
            if (mSelectedDevice.AS == 1) {
                mTvACCSTatus.setText(getResources().getString(R.string.text_acc_start));
                mTvACCSTatus.setTextColor(getResources().getColor(R.color.acc_green));
            } else {
                mTvACCSTatus.setTextColor(getResources().getColor(R.color.acc_gray));
                mTvACCSTatus.setText(getResources().getString(R.string.text_acc_flameout));
            }
        } else {
            mTvACCSTatus.setVisibility(View.GONE);
        }

        // The label comes from resources and LCT is wrapped in a dark-grey font tag, so
        // Html.fromHtml styles only the time part.
        mTvCommunicateTime.setText(Html.fromHtml(getResources().getString(R.string.text_last_communicate_time) + "<font color='#333333'>" + mSelectedDevice.LCT + "</font>"));
    }

    private void reFreshStatisticsUI() {

        // Fewer than three entries leave all twelve statistics views unchanged, because indexes 0
        // to 2 are read without further checks.
        if (mOBDDeviceMilStatisticsList == null || mOBDDeviceMilStatisticsList.size() < 3) {
            return;
        }

        // day statistics
        tvDrivenMilDay.setText(getMilDataWithUnit(mOBDDeviceMilStatisticsList.get(0).TravelMileage));

        tvTotalTimeDay.setText(getDuration(mOBDDeviceMilStatisticsList.get(0).TravelDuration));

        tvDrivnFrequencyDay.setText(getTimesDataWithUnit(mOBDDeviceMilStatisticsList.get(0).TravelTimes));

        tvAvgSpeedDay.setText(getSpeedDataWithUnit(mOBDDeviceMilStatisticsList.get(0).AvgSpeed));


        // week statistics
        tvDrivenMilWeek.setText(getMilDataWithUnit(mOBDDeviceMilStatisticsList.get(1).TravelMileage));

        tvTotalTimeWeek.setText(getDuration(mOBDDeviceMilStatisticsList.get(1).TravelDuration));

        tvDrivnFrequencyWeek.setText(getTimesDataWithUnit(mOBDDeviceMilStatisticsList.get(1).TravelTimes));

        tvAvgSpeedWeek.setText(getSpeedDataWithUnit(mOBDDeviceMilStatisticsList.get(1).AvgSpeed));


        // month statistics
        tvDrivenMilMonth.setText(getMilDataWithUnit(mOBDDeviceMilStatisticsList.get(2).TravelMileage));

        tvTotalTimeMonth.setText(getDuration(mOBDDeviceMilStatisticsList.get(2).TravelDuration));

        tvDrivnFrequencyMonth.setText(getTimesDataWithUnit(mOBDDeviceMilStatisticsList.get(2).TravelTimes));

        tvAvgSpeedMonth.setText(getSpeedDataWithUnit(mOBDDeviceMilStatisticsList.get(2).AvgSpeed));
    }

    public String getMilDataWithUnit(double value) {
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, so 3.456
        // shows as "3.46km".
        return String.format(Locale.ENGLISH, "%.2fkm", value);
    }

    public String getSpeedDataWithUnit(double value) {
        return String.format(Locale.ENGLISH, "%.2fkm/h", value);
    }

    public String getTimesDataWithUnit(int times) {
        // The localized unit is appended to the format pattern itself, so 4 becomes "4" followed
        // by the unit text.
        return String.format(Locale.ENGLISH, "%d" + getString(R.string.stastics_times_unit), times);
    }

    /**
     * The value is in seconds. secondsPerMinute is also used as 60 minutes per hour. For example,
     * 93784 gives d=1, h=26%24=2 and min=1563%60=3. Leftover seconds are dropped.
     */
    public String getDuration(int value) {
        int secondsPerMinute = 60, secondsPerHour = 60 * 60, secondsPerDay = 60 * 60 * 24;

        // Minutes wrap at 60, hours at 24, and days are not capped; any seconds below a full
        // minute are ignored.
        int min = (value / secondsPerMinute) % secondsPerMinute;
        int h = (value / secondsPerHour) % 24;
        int d = value / secondsPerDay;


        // A new builder on each call, so one period's text never carries into the next.
        durationBuilder = new StringBuilder();

        if (d > 0) {
            durationBuilder.append(d);
            durationBuilder.append(dayUnit);
        }

        if (h > 0) {
            durationBuilder.append(h);
            durationBuilder.append(hourUnit);
        }

        if (min > 0) {
            durationBuilder.append(min);
            durationBuilder.append(minUnit);
        }

        // Durations under one minute, including 0, show as "0" with the minute unit instead of an
        // empty string; 3600 shows as "1" with the hour unit only.
        if (d == 0 && h == 0 && min == 0) {
            durationBuilder.append(0);
            durationBuilder.append(minUnit);
        }

        return durationBuilder.toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.tv_clear_msg) {
            // Settings needs the full info model, so before the first successful response the tap
            // only logs an error.
            if (mOBDDeviceInfoModel == null) {
                LogUtil.e("OBD\u6a21\u578b\u4e3aNull");
                return;
            }
            Intent intent = new Intent(this, OBDSettingActivity.class);
            intent.putExtra("OBDDeviceInfoModel", mOBDDeviceInfoModel);
            intent.putExtra("IMEI", mSelectedDevice.II);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Request code 888 is what onActivityResult checks to refresh the data after settings
            // returns.
            startActivityForResult(intent, 888);
        } else if (v.getId() == R.id.ivCarForLock) {
            ToastHelper.showToast(getString(R.string.obd_car_lock_tip));
        }
    }

    /**
     * Starts as true, but the info observer overwrites it from GS on each successful response.
     */
    boolean lockStatu = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the settings screen triggers a refresh; cancelling it leaves the
        // displayed data as is.
        if (requestCode == 888 && resultCode == RESULT_OK) {
            refreshData();
        }
    }
}
