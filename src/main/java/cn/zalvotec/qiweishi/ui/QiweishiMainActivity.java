/*
 * Shows a single tracked device on a map with its status panels, and sends the user on to other
 * screens, commands and avatar changes. onCreate builds the views, drawer and map, then either
 * logs in automatically or starts polling with mRunnable right away, and ends by binding the
 * ViewModel in subscribeUI. Each poll asks the device component for fresh data and the ViewModel
 * for terminal status. New device data comes back through mDynamicComponent, which sets
 * mSelectedDevice and redraws through drawDevice and refreshUI. onResume and onPause start and
 * stop polling and the device callback, while the alarm-count callback stays registered until
 * finish.
 */
package cn.zalvotec.qiweishi.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.FileUpload;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.ImageLoader;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.NumberUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.Tools;
import cn.zalvotec.base.widget.dialog.DialogSimple;
import cn.zalvotec.imagepicker.ImagePicker;
import cn.zalvotec.imagepicker.bean.ImageItem;
import cn.zalvotec.imagepicker.ui.ImageGridActivity;
import cn.zalvotec.imagepicker.view.CropImageView;
import cn.zalvotec.imagepicker.widget.SelectDialog;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.OnMapClickListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapTouchListener;
import cn.zalvotec.mapbase.listener.OnMarkerClickListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;
import cn.zalvotec.qiweishi.R;
import cn.zalvotec.qiweishi.data.QiweishiRepository;
import cn.zalvotec.qiweishi.data.remote.model.GetTerStatusModel;
import cn.zalvotec.qiweishi.utils.GlideImageLoader;
import cn.zalvotec.qiweishi.viewmodel.QiweishiModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.billy.cc.core.component.IMainThread;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every clickable view through the single onClick method, which branches on the view id;
 * addListener in onCreate attaches this activity to each of those ids.
 */
public class QiweishiMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used to launch ImageGridActivity from both the camera option and the album option, so
     * onActivityResult treats both results the same way.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * Checked in onActivityResult only together with result code 1005.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;
    private DrawerLayout mDrawer;
    private TextView mTvAlertCount;
    private IMapView mIMapView;
    private FrameLayout mMapContainer;
    private LinearLayout mLlBottomFourButton;
    private LinearLayout mLlBottomFourButtonAndArrow;
    /**
     * Stays null until the first device update reaches mDynamicComponent. Most click handlers
     * return early while it is null, and the poll builds a Device from the account number in its
     * place.
     */
    private Device mSelectedDevice;
    /**
     * Null until drawDevice adds the first marker. After that drawDevice moves this same marker,
     * so the map never shows more than one device marker.
     */
    private String mMarkerId;
    private TextView mUserMainUser_name;
    private TextView mTvUserMainNewEnvironmentTemperatureData;
    private TextView mTvUserMainNewOuterElectricTensionData;
    private TextView mTvUserMainNewForecastElectricQuantityData;
    private TextView mTvUserMainNewForecastEnduranceData;
    private TextView mTvUserMainNewNotFortify;
    private ImageView mIvUserMainNewIndicatingArrow;
    private TextView mTvUserMainNewRefreshTime;
    private TextView mTvUserMainNewLocationType;
    private TextView mTvUserMainDeviceAddr;
    private TextView mTvUserMainNewRunType;
    private ImageView mIvUserMainNewDefaultImage;
    private Animation mOperatingAnim;
    private ImageView mIvUserMainRefresh;
    /**
     * Loaded once in refreshUI and given bounds there, because setCompoundDrawables draws nothing
     * for a drawable without bounds.
     */
    private Drawable user_main_new_already_shefang;
    private Drawable user_main_new_not_chefang;
    /**
     * Read from the manifest meta-data key ZH_EDITION in onCreate. When it is true, an update
     * check is started. getBoolean gives false when the key is missing.
     */
    private boolean mZHEdition;
    private QiweishiModel mQiweishiModel;
    /**
     * Assigned in subscribeUI. Every poll reuses this one observer for the LiveData that
     * GetTerStatus returns.
     */
    private Observer mTerStatusObserver;
    /**
     * Any touch on the map turns off autoCenter, so later device updates move the marker without
     * pulling the view back. Only the refresh button turns it back on.
     */
    private OnMapTouchListener mOnMapTouchListener = new OnMapTouchListener() {
        @Override
        public void onTouch() {
            autoCenter = false;
        }
    };
    /**
     * A tap on the map opens QiweishiBlankActivity with fragment type 3, the same as a tap on the
     * marker. It does nothing until a device is known.
     */
    private OnMapClickListener mOnMapClickListener = new OnMapClickListener() {

        @Override
        public void OnMapClick() {
            if (mSelectedDevice == null) {
                return;
            }
            Intent intent = new Intent(QiweishiMainActivity.this, QiweishiBlankActivity.class);
            intent.putExtra("user_key_main_fragment_type", 3);
            startActivity(intent);
        }
    };
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {

        }
    };
    /**
     * Registered in onResume and unregistered in onPause, so device updates only reach this screen
     * while it is in the foreground. Every call gets a success result, even for an unknown action
     * name. It returns false because the result has already been sent synchronously.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                case "dynamic_device_receive_livelocation":
                    // The incoming device replaces the current one outright. drawDevice runs
                    // before refreshUI, and refreshUI reads fields of mSelectedDevice without a
                    // null check, so this parameter must carry a Device.
                    mSelectedDevice = (Device) cc.getParamItem("device_key_device_digital");
                    drawDevice();
                    refreshUI();
                    break;
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_device";
        }
    };
    /**
     * Each run asks component_device for the device, then asks the ViewModel for the terminal
     * status and observes it with the shared observer. Until a device is known, both calls use the
     * user's account number, so Long.parseLong needs UserAccount to be digits only or it throws
     * NumberFormatException.
     */
    Runnable mRunnable = new Runnable() {
        public void run() {
            // Skips both requests while the activity is in the background, so a pending run does
            // no network work off screen.
            if (!isBackground()) {
                CC.obtainBuilder("component_device")
                        .setActionName("device_get_device_digital_by_terid")
                        .addParam("persistent_timeout", 10L)//缓存10秒
                        .addParam("map_key_selected_device", mSelectedDevice == null ? new Device(Long.parseLong(mUser.UserAccount)) : mSelectedDevice)
                        .cancelOnDestroyWith(QiweishiMainActivity.this)
                        .build()
                        .call();
                // Uses mQiweishiModel and mTerStatusObserver, which are only assigned in
                // subscribeUI at the end of onCreate. The first run must not happen before that.
                mQiweishiModel.GetTerStatus(mSelectedDevice == null ? Long.parseLong(mUser.UserAccount) : mSelectedDevice.II).observe(QiweishiMainActivity.this, mTerStatusObserver);
            }
        }
    };
    /**
     * Unlike mDynamicComponent, this is registered in onCreate and unregistered only in finish, so
     * alarm-count updates keep arriving while the activity is paused.
     */
    private MsgDC mDynamicComponentMsg = new MsgDC();
    /**
     * True means drawDevice re-centers the map on each update at zoom 18. A map touch sets it
     * false and the refresh button sets it true.
     */
    private boolean autoCenter = true;
    /**
     * False while the bottom panel sits in its starting position. After the first arrow click it
     * is true and the panel has moved up by the measured height of the four-button row.
     */
    private boolean isCloseFourButtonArea = false;
    /**
     * Time of the last refresh that actually went to the device component. Because it starts at 0,
     * the first refresh click always makes the request.
     */
    private long lastTime = 0;
    //拍照获取的图片集合
    ArrayList<ImageItem> images = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initMapView, because initMapView adds the map into
        // mMapContainer, which initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_main);
        initView();
        addListener(R.id.ll_side_bar_device_traffic_card,
                R.id.ll_side_bar_msg_set,
                R.id.ll_side_bar_more,
                R.id.ll_user_main_user_icon,
                R.id.ll_user_main_msg,
                R.id.ll_user_main_new_indicating_arrow,
                R.id.ll_user_main_refresh,
                R.id.tv_user_main_new_more,
                R.id.tv_user_main_new_last_day,
                R.id.tv_user_main_new_last_times,
                R.id.tv_user_main_one_key_fence,
                R.id.ll_user_main_name,
                R.id.tv_user_main_cacel_fortification,
                R.id.tv_user_main_keyless_start,
                R.id.iv_user_main_new_default_image,
                R.id.ll_battary_info,
                R.id.tv_user_main_smart_car_fount);
        initDrawer();
        initMapView();
        // The extra defaults to true, so without it the activity takes the auto-login path. That
        // path starts polling only after the login succeeds, while the manual path starts it right
        // away.
        if (getIntent().getBooleanExtra("is_auto_login", true)) {
            LogUtil.e("自动登录");
            autoLogin();
        } else {
            LogUtil.e("手动登陆");
            reStartPolling(mRunnable, 15000);
        }
        // 启动消息服务
        CC.obtainBuilder("component_msg")
                .setActionName("msg_start_msg_service")
                .build()
                .call();
        // Registered once here so the alarm badge can be updated whenever the message component
        // reports a new count.
        CC.registerComponent(mDynamicComponentMsg);
        checkPermission();
        initImagePicker();
        mZHEdition = false;
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Throws if the manifest has no meta-data bundle at all, because metaData is then
            // null. A missing key in a bundle that does exist gives false.
            mZHEdition = appInfo.metaData.getBoolean("ZH_EDITION");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (mZHEdition) {
            CC.obtainBuilder("component_update")
                    .setActionName("update_check_and_update")
                    .addParam("update_key_auto_check", true)
                    .setContext(this)
                    .build()
                    .call();
        }
        //统一设置界面头部样式 模式3
        setHeadStyle(3);
        subscribeUI();
    }

    /**
     * ViewModelProviders keeps one QiweishiModel per activity across configuration changes. The
     * factory passes it a new repository. The loading LiveData drives the shared mLoadingDialog,
     * and mTerStatusObserver is created here for mRunnable to use.
     */
    private void subscribeUI() {
        mQiweishiModel = ViewModelProviders.of(this, new QiweishiModel.Factory(new QiweishiRepository())).get(QiweishiModel.class);
        mQiweishiModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        mTerStatusObserver = new Observer<BaseModel<GetTerStatusModel>>() {
            @Override
            public void onChanged(@Nullable BaseModel<GetTerStatusModel> getTerStatusModelBaseModel) {
                // Only Code 1 updates the four status fields. Any other code leaves the values
                // that refreshUI or an earlier status set. Data is read only after this check.
                if (getTerStatusModelBaseModel.Code == 1) {
                    mTvUserMainNewEnvironmentTemperatureData.setText(formatValue(getTerStatusModelBaseModel.Data.Temp));
                    // OutVoltage goes through String.valueOf so it reaches formatValue as text
                    // like the other three fields.
                    mTvUserMainNewOuterElectricTensionData.setText(formatValue(String.valueOf(getTerStatusModelBaseModel.Data.OutVoltage)));
                    mTvUserMainNewForecastElectricQuantityData.setText(formatValue(getTerStatusModelBaseModel.Data.RemainOilPer));
                    mTvUserMainNewForecastEnduranceData.setText(formatValue(getTerStatusModelBaseModel.Data.EnduranceMileage));
                }
            }
        };
    }

    /**
     * Parses the text to a Double, shows "--" for zero, and otherwise formats the value with
     * NumberUtil.format using 1 as its first argument. For example, "0" and "0.0" both give "--".
     * The input must be numeric text: Double.valueOf throws NumberFormatException for other text
     * and NullPointerException for null.
     */
    private String formatValue(String data) {
        Double value = Double.valueOf(data);
        return value == 0 ? "--" : String.valueOf(NumberUtil.format(1, value));
    }

    /**
     * Logs in through component_user with no login screen. The callback runs on the main thread,
     * so it can show a dialog. On failure, dismissing the dialog opens the login screen and
     * finishes this activity. On success it hands mRunnable to reStartPolling with 15000.
     */
    private void autoLogin() {
        CC.obtainBuilder("component_user")
                .setActionName("user_login_without_interface_return")
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (!result.isSuccess()) {
                            new DialogSimple(QiweishiMainActivity.this)
                                    .setMessage(R.string.user_check_error)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            CC.obtainBuilder("component_user")
                                                    .setActionName("user_open_login")
                                                    .build()
                                                    .call();
                                            QiweishiMainActivity.this.finish();
                                        }
                                    })
                                    .show();
                        } else {
                            reStartPolling(mRunnable, 15000);
                        }
                    }
                });
    }

    /**
     * 初始化图片选择器
     */
    private void initImagePicker() {
        // ImagePicker is a shared singleton, so these settings control the ImageGridActivity
        // started from the avatar dialog: one image, no multi-select, and a circular crop saved at
        // 500 by 500 pixels.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(false); //是否按矩形区域保存
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.CIRCLE);//裁剪框的形状
        imagePicker.setFocusWidth(400);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(400);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(500);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(500);//保存文件的高度。单位像素
        imagePicker.setMultiMode(false);
    }

    /**
     * Runs at most one of two prompts per launch. If the GPS provider is off and the prompt has
     * never been shown, it shows a dialog that leads to the system location settings. Otherwise,
     * on Android M and later, it requests fine location permission if it has not been granted. On
     * a launch that shows the GPS dialog, no permission request is made.
     */
    private void checkPermission() {
        LocationManager locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_service = locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean gps_permission_ask_again = SPUtil.getBoolean("gps_service", false);
        if (!gps_service && !gps_permission_ask_again) {//当gps没打开并且定位服务没提示过时，提示定位服务
            //代表GPS没有打开
            AlertDialog.Builder dialog = new AlertDialog.Builder(QiweishiMainActivity.this).setTitle(getString(R.string.permission_location_rationale)).
                    setMessage(getString(R.string.permission_location_rationale_again)).
                    setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            QiweishiMainActivity.this.startActivity(intent);
                        }
                    });
            dialog.show();
            // The flag is stored as soon as the dialog is shown, whatever button the user presses,
            // so the GPS prompt appears only once for as long as the stored preference lasts.
            SPUtil.putBoolean("gps_service", true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //没有授权时申请定位权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    private void initView() {
        mTvAlertCount = (TextView) findViewById(R.id.tv_alert_count);
        mUserMainUser_name = (TextView) findViewById(R.id.user_main_user_name);
        mTvUserMainNewEnvironmentTemperatureData = (TextView) findViewById(R.id.tv_user_main_new_environment_temperature_data);
        mTvUserMainNewOuterElectricTensionData = (TextView) findViewById(R.id.tv_user_main_new_outer_electric_tension_data);
        mTvUserMainNewForecastElectricQuantityData = (TextView) findViewById(R.id.tv_user_main_new_forecast_electric_quantity_data);
        mTvUserMainNewForecastEnduranceData = (TextView) findViewById(R.id.tv_user_main_new_forecast_endurance_data);
        mTvUserMainNewNotFortify = (TextView) findViewById(R.id.tv_user_main_new_not_fortify);
        mIvUserMainNewDefaultImage = (ImageView) findViewById(R.id.iv_user_main_new_default_image);
        mLlBottomFourButtonAndArrow = (LinearLayout) findViewById(R.id.ll_bottom_four_button_and_arrow);
        mLlBottomFourButton = (LinearLayout) findViewById(R.id.ll_bottom_four_button);
        // The arrow image's drawable must be an AnimationDrawable, because the next statement
        // casts it and starts it.
        mIvUserMainNewIndicatingArrow = (ImageView) findViewById(R.id.iv_user_main_new_indicating_arrow);
        ((AnimationDrawable) mIvUserMainNewIndicatingArrow.getDrawable()).start();
        mTvUserMainNewRefreshTime = (TextView) findViewById(R.id.tv_user_main_new_refresh_time);
        mTvUserMainNewLocationType = (TextView) findViewById(R.id.tv_user_main_new_location_type);
        mTvUserMainDeviceAddr = (TextView) findViewById(R.id.tv_user_main_device_addr);
        mTvUserMainNewRunType = (TextView) findViewById(R.id.tv_user_main_new_run_type);
        mIvUserMainRefresh = (ImageView) findViewById(R.id.iv_user_main_refresh);
        //加载动画
        mOperatingAnim = AnimationUtils.loadAnimation(this, R.anim.refresh_anim_rotate);
        // A linear interpolator keeps the refresh icon spinning at a steady speed with no easing
        // at the start and end.
        mOperatingAnim.setInterpolator(new LinearInterpolator());
        mMapContainer = (FrameLayout) findViewById(R.id.fl_container_map);
    }


    /**
     * MapFactory chooses the map implementation. The map view it creates fills mMapContainer.
     * Touch and click listeners are attached here, and the load listener does nothing.
     */
    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        ViewGroup viewGroup = mIMapView.createMapView(this, null, mMapLoadListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(viewGroup, layoutParams);
        mIMapView.setOnMapTouchListener(mOnMapTouchListener);
        mIMapView.setOnMapClickListener(mOnMapClickListener);
    }

    @Override
    public void onResume() {
        // The device component is registered before polling restarts, so a reply to the first poll
        // can already reach this screen.
        CC.registerComponent(mDynamicComponent);
        super.onResume();
        mIMapView.onResume();
        // Polling restarts on every resume and is cancelled in onPause, so it only runs while the
        // screen is visible.
        reStartPolling(mRunnable, 15000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read after 1000 ms from preferences under UserId plus "new_alarm_count". The
                // badge is hidden at 0 and capped in its text. For example, 5 shows " 5 " and 150
                // shows " 99+ ".
                int alertCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);//初始为0
                LogUtil.e("接收告警数量 newAlarmCount=" + alertCount);
                if (mTvAlertCount != null) {
                    mTvAlertCount.setVisibility(alertCount > 0 ? View.VISIBLE : View.GONE);
                    mTvAlertCount.setText(" " + (alertCount > 99 ? "99+" : alertCount) + " ");
                }
            }
        }, 1000L);

    }

    @Override
    public void onPause() {
        // Mirrors onResume: the device component and polling stop together, so updates that arrive
        // in the background are not applied to the views.
        CC.unregisterComponent(mDynamicComponent);
        super.onPause();
        mIMapView.onPause();
        cancelPolling();
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    /**
     * Does nothing without a device. The icon follows RS: 1 uses the run icon, 2 the stop icon, 3
     * the offline icon and any other value the unuse icon. The first call adds a marker and stores
     * its id; later calls move that marker. Centering at zoom 18 happens only while autoCenter is
     * true.
     */
    private void drawDevice() {
        if (mSelectedDevice != null) {
            LocationData data = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
            if (autoCenter) mIMapView.setCenter(data, 18);
            int icon = R.mipmap.qiweishi_user_main_new_run;
            switch (mSelectedDevice.RS) {
                case 1:
                    icon = R.mipmap.qiweishi_user_main_new_run;
                    break;
                case 2:
                    icon = R.mipmap.qiweishi_user_main_new_stop;
                    break;
                case 3:
                    icon = R.mipmap.qiweishi_user_main_new_offline;
                    break;
                default:
                    icon = R.mipmap.qiweishi_user_main_new_unuse;
                    break;
            }

            MarkerItem markerItem = new MarkerItem(data, icon, mSelectedDevice.II);
            if (mMarkerId == null) {
                // A tap on the marker opens the same detail screen as a tap on the map, fragment
                // type 3.
                mMarkerId = mIMapView.addMarker(markerItem, 0, new OnMarkerClickListener() {
                    @Override
                    public void onMarkerClick(long markerId) {
                        if (mSelectedDevice == null) return;
                        Intent intent = new Intent(QiweishiMainActivity.this, QiweishiBlankActivity.class);
                        intent.putExtra("user_key_main_fragment_type", 3);
                        startActivity(intent);
                    }
                });
            } else {
                mIMapView.moveMarker(mMarkerId, markerItem);
            }
        }
    }

    /**
     * Requires mSelectedDevice to be set, since every field is read without a null check. It fills
     * the location type, refresh time, run state, address, name, avatar and fortification state.
     * The address comes from a separate asynchronous call, so it may appear after the other
     * fields.
     */
    private void refreshUI() {
        int chuanyuanleixing = mSelectedDevice.LOT;
        int locTypeIconId = 0;
        String mPositionTitle = "GPS定位";
        // LOT values 1, 2, 3, 16 and 32 all give the icon_gps icon with the locate_type_weixing
        // text. 4 gives the icon_jizan icon, 8 and 12 give the icon_wifi icon, and any other value
        // gives the other icon and text. For example, LOT 12 shows the wifi icon and the
        // locate_type_wifi string. Every branch replaces the initial title.
        switch (chuanyuanleixing) {
            case 1://GPS
            case 2:
            case 3:
                locTypeIconId = R.mipmap.icon_gps;
                mPositionTitle = getString(R.string.locate_type_weixing);
                break;
            case 4://基站
                locTypeIconId = R.mipmap.icon_jizan;
                mPositionTitle = getString(R.string.locate_type_jizhan);
                break;
            case 8:
            case 12:
                locTypeIconId = R.mipmap.icon_wifi;
                mPositionTitle = getString(R.string.locate_type_wifi);
                break;
            case 16:
            case 32:
                locTypeIconId = R.mipmap.icon_gps;
                mPositionTitle = getString(R.string.locate_type_weixing);
                break;
            default://其他
                locTypeIconId = R.mipmap.icon_loc_other;
                mPositionTitle = getString(R.string.locate_type_others);
                break;
        }
        if (locTypeIconId > 0) mTvUserMainNewLocationType.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(locTypeIconId), null, null, null);
        mTvUserMainNewLocationType.setText(mPositionTitle);

        // 刷新时间
        mTvUserMainNewRefreshTime.setText(TimeUtil.getShowTime(getApplicationContext(), mSelectedDevice.LT));
        String runTypeColor = "#01B60A";
        // RS 1 uses #01B60A and 2 uses #3385FF. 3 and any other value use #999999. The text itself
        // is always RSD as sent by the device.
        switch (mSelectedDevice.RS) {
            case 1:
                runTypeColor = "#01B60A";
                break;
            case 2:
                runTypeColor = "#3385FF";
                break;
            case 3:
                runTypeColor = "#999999";
                break;
            default:
                runTypeColor = "#999999";
                break;
        }
        mTvUserMainNewRunType.setText(mSelectedDevice.RSD);
        mTvUserMainNewRunType.setTextColor(Color.parseColor(runTypeColor));
        // 获取地址
        CC.obtainBuilder("component_device")
                .setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog",
                        String.format("%s,%s,%s", mSelectedDevice.LA, mSelectedDevice.LO, mSelectedDevice.CA))
                .cancelOnDestroyWith(QiweishiMainActivity.this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            mSelectedDevice.address = (String) result.getDataItem("device_key_device_address");
                            mTvUserMainDeviceAddr.setText(mSelectedDevice.address);
                        }
                    }
                });

        //用设备名代替名字
        mUserMainUser_name.setText(mSelectedDevice.TN);

        // With no ExtraData the four status fields are reset to "--". Otherwise they keep what
        // mTerStatusObserver last wrote.
        if (mSelectedDevice.ExtraData == null) {
            mTvUserMainNewEnvironmentTemperatureData.setText("--");
            mTvUserMainNewOuterElectricTensionData.setText("--");
            mTvUserMainNewForecastElectricQuantityData.setText("--");
            mTvUserMainNewForecastEnduranceData.setText("--");
        }

        LogUtil.e("mSelectedDevice.HPU " + mSelectedDevice.HPU);
        // Only a value starting with "http" is loaded as a remote circular image. Null or any
        // other value shows the default car logo.
        if (mSelectedDevice.HPU == null || !mSelectedDevice.HPU.startsWith("http")) {
            mIvUserMainNewDefaultImage.setImageResource(R.mipmap.user_main_new_car_logo);
        } else {
            ImageLoader.get().loadIntoCircle(this, mSelectedDevice.HPU, mIvUserMainNewDefaultImage);
        }

        if (user_main_new_already_shefang == null) {
            user_main_new_already_shefang = getResources().getDrawable(R.mipmap.user_main_new_already_shefang);
            user_main_new_already_shefang.setBounds(0, 0, user_main_new_already_shefang.getMinimumWidth(), user_main_new_already_shefang.getMinimumHeight());
        }
        if (user_main_new_not_chefang == null) {
            user_main_new_not_chefang = getResources().getDrawable(R.mipmap.user_main_new_not_chefang);
            user_main_new_not_chefang.setBounds(0, 0, user_main_new_not_chefang.getMinimumWidth(), user_main_new_not_chefang.getMinimumHeight());
        }
        // GS is compared as text. Only "1" counts as fortified and gets the already_shefang
        // drawable above the text; any other value gets the not-fortified text and drawable.
        if (mSelectedDevice.GS.equals("1")) {
            mTvUserMainNewNotFortify.setText(R.string.user_main_remote_already_fortification);
            mTvUserMainNewNotFortify.setCompoundDrawables(null, user_main_new_already_shefang, null, null);
        } else {
            mTvUserMainNewNotFortify.setText(R.string.user_main_new_not_fortification);
            mTvUserMainNewNotFortify.setCompoundDrawables(null, user_main_new_not_chefang, null, null);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // First fetches full device info. On success it builds a web page address from the card's
        // IID, the app name plus "APP", the account number (both URL-encoded as UTF-8) and the URL
        // language code, then opens it through component_web. If encoding threw, the address would
        // stay empty.
        if (id == R.id.ll_side_bar_device_traffic_card) {
            if (mSelectedDevice == null) return;
            mDrawer.closeDrawer(Gravity.START);
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_device_info_by_imei")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .cancelOnDestroyWith(this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                Device deviceDigital = (Device) result.getDataItem("map_key_selected_device");
                                String url = "";
                                try {
                                    url = "https://h5.sim.example/index.html?iccid=" + deviceDigital.IID
                                            + "&source=" + URLEncoder.encode(getString(R.string.app_name) + "APP", "utf-8")
                                            + "&scene=1&apptype=1&payer=" + URLEncoder.encode(mUser.UserAccount, "utf-8")
                                            + "&lang=" + MultilingualUtil.getURLLanguage();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    LogUtil.e(e.getMessage());
                                }
                                LogUtil.e("deviceDigital.IID " + deviceDigital.IID + " " + url);
                                CC.obtainBuilder("component_web")
                                        .setActionName("web_show_liuliangka")
                                        .addParam("web_key_url", url)
                                        .build()
                                        .call();

                            }
                        }
                    });


        } else if (id == R.id.ll_side_bar_msg_set) {
            mDrawer.closeDrawer(Gravity.START);
            CC.obtainBuilder("component_msg")
                    .setActionName("msg_open_device_msg_set")
                    .build()
                    .call();
        } else if (id == R.id.ll_side_bar_more) {
            mDrawer.closeDrawer(Gravity.START);
            Intent intent = new Intent(this, QiweishiBlankActivity.class);
            intent.putExtra("user_key_main_fragment_type", 1);
            startActivity(intent);
        } else if (id == R.id.ll_user_main_user_icon) {
            mDrawer.openDrawer(Gravity.START);
        } else if (id == R.id.ll_user_main_msg) {
            mDrawer.closeDrawer(Gravity.START);
            Intent intent = new Intent(this, QiweishiBlankActivity.class);
            intent.putExtra("user_key_main_fragment_type", 2);
            startActivity(intent);
        } else if (id == R.id.ll_user_main_new_indicating_arrow) {
            // measure(0, 0) measures with an unspecified size, so the row reports its full height
            // even when it is not laid out at that size. For example, with a height of 200 px the
            // first click moves the panel up 200 px and turns the arrow 180 degrees; the next
            // click moves it back down 200 px.
            mLlBottomFourButton.measure(0, 0);
            int mHiddenViewMeasuredHeight = mLlBottomFourButton.getMeasuredHeight();
            if (isCloseFourButtonArea) {
                isCloseFourButtonArea = false;
                mIvUserMainNewIndicatingArrow.setRotation(0);
                mLlBottomFourButtonAndArrow.animate().yBy(mHiddenViewMeasuredHeight);
            } else {
                isCloseFourButtonArea = true;
                mIvUserMainNewIndicatingArrow.setRotation(180);
                mLlBottomFourButtonAndArrow.animate().yBy(-mHiddenViewMeasuredHeight);
            }
        } else if (id == R.id.ll_user_main_refresh) {
            // Always turns auto-centering back on and spins the icon. Within 5000 ms of the last
            // real refresh it only re-centers on the known position. For example, clicks at 0 s, 3
            // s and 6 s give a refresh, a re-center only, and another refresh.
            if (mSelectedDevice == null) return;
            autoCenter = true;
            mIvUserMainRefresh.startAnimation(mOperatingAnim);
            //如果间隔时间在5秒以内，不刷新
            if (System.currentTimeMillis() - lastTime < 5000) {
                LocationData data = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
                mIMapView.setCenter(data, false, 18);
                return;
            } else {//否则刷新地图
                lastTime = System.currentTimeMillis();
                CC.obtainBuilder("component_device")
                        .setActionName("device_get_device_digital_by_terid")
                        .addParam("persistent_timeout", 10L)//缓存10秒
                        .addParam("map_key_selected_device", mSelectedDevice == null ? new Device(Long.parseLong(mUser.UserAccount)) : mSelectedDevice)
                        .cancelOnDestroyWith(this)
                        .build()
                        .call();
            }
        } else if (id == R.id.tv_user_main_new_more) {
            // The three trail buttons call the same map_open_trail_replay action and differ only
            // in the map_key_trail_model value they pass.
            if (mSelectedDevice == null) return;
            CC.obtainBuilder("component_map")
                    .setActionName("map_open_trail_replay")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .addParam("map_key_trail_model", 10187)
                    .build()
                    .call();
        } else if (id == R.id.tv_user_main_new_last_day) {
            if (mSelectedDevice == null) return;
            CC.obtainBuilder("component_map")
                    .setActionName("map_open_trail_replay")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .addParam("map_key_trail_model", 10182)
                    .build()
                    .call();
        } else if (id == R.id.tv_user_main_new_last_times) {
            if (mSelectedDevice == null) return;
            CC.obtainBuilder("component_map")
                    .setActionName("map_open_trail_replay")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .addParam("map_key_trail_model", 10181)
                    .build()
                    .call();
        } else if (id == R.id.tv_user_main_one_key_fence) {
            // One-key fence and cancel fortification send the same command code "1061". They
            // differ only in the single parameter, 0 or 1.
            if (mSelectedDevice == null) return;
            sendCommond("1061", 0);
        } else if (id == R.id.tv_user_main_cacel_fortification) {
            if (mSelectedDevice == null) return;
            sendCommond("1061", 1);
        } else if (id == R.id.tv_user_main_keyless_start) {
            if (mSelectedDevice == null) return;
            // This command and the smart car find command are sent only when TTC equals "T126".
            // Any other terminal type, including null, gets a toast instead.
            if (!"T126".equals(mSelectedDevice.TTC)) {
                ToastHelper.showToast(getString(R.string.user_main_current_device_unsurport_this_order));
                return;
            }
            sendCommond("1105", 0);
        } else if (id == R.id.tv_user_main_smart_car_fount) {
            if (mSelectedDevice == null) return;
            if (!"T126".equals(mSelectedDevice.TTC)) {
                ToastHelper.showToast(getString(R.string.user_main_current_device_unsurport_this_order));
                return;
            }
            sendCommond("1047", 0);
        } else if (id == R.id.iv_user_main_new_default_image) {
            if (mSelectedDevice == null) return;
            List<String> data = new ArrayList<String>();
            data.add(getString(R.string.device_dialog_take_photo));
            data.add(getString(R.string.device_dialog_select_from_album));
            data.add(getString(R.string.device_dialog_default));
            // The options follow the order of data: 0 opens the picker with TAKE set, 1 opens the
            // plain picker, and 2 restores the default image. Options 0 and 1 both use
            // REQUEST_CODE_SELECT, so their results take the same path.
            showDialog(new SelectDialog.SelectDialogListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    switch (pos) {
                        case 0:
                            Intent intent = new Intent(QiweishiMainActivity.this, ImageGridActivity.class);
                            intent.putExtra("TAKE", true);
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                            break;
                        case 1:
                            Intent albumIntent = new Intent(QiweishiMainActivity.this, ImageGridActivity.class);
                            startActivityForResult(albumIntent, REQUEST_CODE_SELECT);
                            break;
                        case 2:
                            // The default logo is shown before the server call. A failed call only
                            // closes the loading dialog and logs, so the local image can differ
                            // from the server until the next device update.
                            mIvUserMainNewDefaultImage.setImageResource(R.mipmap.user_main_new_car_logo);
                            StringRequest request = new StringRequest() {
                                @Override
                                protected String getRequestDiscribe() {
                                    return "4.14 删除设备头像";
                                }

                                @Override
                                public String getUrl() {
                                    return "TerService/v1.0/Ter/DeleteHead";
                                }
                            };
                            request.addParams("IMEI", String.valueOf(mSelectedDevice.II));
                            mLoadingDialog.show();
                            // The request runs on the computation scheduler and its result arrives
                            // on the main thread, so the dialog and polling can be touched in the
                            // consumers. Any non-null parsed BaseModel restarts polling, whatever
                            // its Code.
                            request.request()
                                    .subscribeOn(Schedulers.computation())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<String>() {
                                        @Override
                                        public void accept(String s) throws Exception {
                                            mLoadingDialog.dismiss();
                                            BaseModel baseModel = new Gson().fromJson(s, BaseModel.class);
                                            if (baseModel != null) {
                                                reStartPolling(mRunnable, 15000);
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            mLoadingDialog.dismiss();
                                            LogUtil.e(throwable.getMessage());
                                        }
                                    });
                            break;
                    }
                }
            }, data);
        } else if (id == R.id.ll_battary_info) {

        }
    }


    /**
     * Skips show() while the activity is finishing, so no dialog window is added to a window that
     * is going away, but it still returns the dialog.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result is taken only when the result code and request code match:
        // ImagePicker.RESULT_CODE_ITEMS with REQUEST_CODE_SELECT, or 1005 with
        // REQUEST_CODE_PREVIEW. Any other pair leaves images as it was.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            }
        } else if (resultCode == 1005) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            }
        }
        // images is cleared once uploaded, so a later result without a selection uploads nothing.
        if (images != null) {
            ImageLoader.get().loadIntoCircle(this, images.get(0).path, mIvUserMainNewDefaultImage);
            // upload() reads images.get(0) while it builds its parameters, so it must run before
            // images is cleared on the next line.
            upload();
            images = null;
        }
    }

    /**
     * 上传设备头像
     */
    private void upload() {
        // Sends the first selected image's path together with IMEI, language, device UUID and the
        // session token to UploadHead. Callbacks return to the UI thread through runOnUiThread
        // before they touch the dialog. Success with a non-null model restarts polling, and
        // failure only closes the dialog.
        Map<String, String> params = new HashMap<String, String>();
        params.put("IMEI", "" + mSelectedDevice.II);
        params.put("Lang", MultilingualUtil.getURLLanguage());
        params.put("Mac", Tools.getMyUUID(QiweishiMainActivity.this));
        params.put("Token", User.sToken);
        params.put("ImagUrl", images.get(0).path);
        params.put("quality", "low");
        FileUpload upload = FileUpload.get("TerService/v1.0/Ter/UploadHead");
        mLoadingDialog.show();
        upload.upload(params, new FileUpload.OnUploadListener() {
            @Override
            public void onUploadSuccess(String results) {
                final BaseModel baseModel = new Gson().fromJson(results, BaseModel.class);
                QiweishiMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        if (baseModel != null) {
                            reStartPolling(mRunnable, 15000);
                        }
                    }
                });
            }

            @Override
            public void uploadProgress(int progress) {

            }

            @Override
            public void onUploadFailed(String results) {
                QiweishiMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 点名下发命令
     *
     * @param cmdCode 命令码
     * @param param   命令参数
     */
    private void sendCommond(final String cmdCode, int param) {
        // Builds a JSON body with IMEI, CmdCode, SendQualityLevel 2 and a one-element ParamVals
        // array. For example, sendCommond("1061", 1) sends ParamVals [1]. A success toast appears
        // only when order_key_send_result equals 3; other results are only logged. The catch
        // blocks cover only building and dispatching the call, not the later callback.
        try {
            JSONArray paramVals = new JSONArray();
            paramVals.put(param);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("IMEI", mSelectedDevice.II);
            jsonObject.put("CmdCode", cmdCode);
            jsonObject.put("SendQualityLevel", 2);
            jsonObject.put("ParamVals", paramVals);
            CC.obtainBuilder("component_order")
                    .setActionName("order_send_command")
                    .addParam("order_key_command_json", jsonObject.toString())
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                Integer sendResult = (Integer) result.getDataItem("order_key_send_result");
                                LogUtil.e("点名下发结果 " + sendResult);
                                if ((sendResult) == 3) {
                                    ToastHelper.showToast(getString(R.string.qiweishi_order_send_success));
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

    private void initDrawer() {
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Passing null for the toolbar means the toggle only tracks the drawer state; syncState
        // aligns it with whether the drawer is open now.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        );
        mDrawer.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    @Override
    public void finish() {
        // Map teardown and unregistering the message component happen here, not in onDestroy, so
        // they run on every finish, including the one after a failed auto-login. Neither the
        // container nor the map may be used afterwards.
        mMapContainer.removeAllViews();
        mMapContainer = null;
        mIMapView.onDestroy();
        CC.unregisterComponent(mDynamicComponentMsg);
        super.finish();
    }

    private long mExitTime = 0;

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only with the drawer closed does it go on to the exit
        // check.
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawer(Gravity.START);
        } else _exit();
    }

    private void _exit() {
        // Two back presses within 2000 ms send the user to the home screen without finishing this
        // activity. For example, a press at 0 s shows the toast, a press at 1.5 s goes home, and a
        // press at 3 s shows the toast again. mExitTime starts at 0, so the first press always
        // shows the toast.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            ToastHelper.showToast(getString(R.string.out_confirm));
            mExitTime = System.currentTimeMillis();
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted when the main screen is destroyed.
        notificationManager.cancelAll();
        super.onDestroy();
    }


    /**
     * Receives the new alarm count from the message component. Because shouldActionRunOnMainThread
     * always returns true, onCall runs on the main thread and can update the badge directly. It
     * uses the same preference key and 99+ cap as onResume.
     */
    public class MsgDC implements IDynamicComponent, IMainThread {

        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                case "dynamic_main_msg_receive_msg_count":
                    int alertCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);//初始为0
                    LogUtil.e("新告警数量 " + alertCount);
                    if (mTvAlertCount != null) {
                        mTvAlertCount.setVisibility(alertCount > 0 ? View.VISIBLE : View.GONE);
                        mTvAlertCount.setText(" " + (alertCount > 99 ? "99+" : alertCount) + " ");
                    }

                    break;
            }
            // Every action, handled or not, gets an immediate success result, so returning false
            // tells CC that no asynchronous result will follow.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_main_msg";
        }

        @Override
        public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
            return true;
        }
    }
}
