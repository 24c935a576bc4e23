/*
 * Runs the single-device home screen: a map with the phone's own position and one tracked device's
 * marker, a status panel, a side drawer of device actions, and buttons that open other screens or
 * CC components. A polling Runnable asks component_device for the device's data. Device updates
 * reach the screen through a dynamic component that is registered only while the activity is
 * resumed. Its handler stores mSelectedDevice, then redraws the marker, requests an address and
 * refreshes the panel, in that order. Map readiness, the first phone fix and the autoCenter flag
 * decide when the camera moves. Polling restarts on resume, on login refresh and after a
 * successful login, and is cancelled on pause.
 */
package cn.zalvotec.shouhu.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.ImageLoader;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.NetworkUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.widget.dialog.DialogSimple;
import cn.zalvotec.mapbase.IGeolocation;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.LocateListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapTouchListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;
import cn.zalvotec.shouhu.R;
import cn.zalvotec.shouhu.adapter.DeviceSignAdapter;
import cn.zalvotec.shouhu.adapter.DevicesAvatorAdapter;
import cn.zalvotec.shouhu.data.local.DeviceSign;
import cn.zalvotec.shouhu.data.local.PowerOnOffObject;
import cn.zalvotec.shouhu.utils.Transformer;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.billy.cc.core.component.IMainThread;
import com.dssaw.permission.DuPermission;
import com.dssaw.permission.PermissionCallback;
import com.dssaw.permission.bean.PermissionBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前类作用：个人版主页面
 */
public class ShouHuMainActivity extends BaseActivity {
    /**
     * Created by initMapView in onCreate and used unguarded by later methods, which therefore
     * assume onCreate has already run; onResume, onPause, finish and onDestroy forward the
     * lifecycle to it.
     */
    private IMapView mIMapView;
    /**
     * Set only by onMapLoaded. It gates setMyLocation and setCenter calls from phone fixes and the
     * device-location button, so camera moves requested before the map loads are skipped rather
     * than queued.
     */
    private boolean isMapLoaded = false;
    private IGeolocation mIGeolocation;
    /**
     * One-shot flag: the first phone fix that arrives while the map is loaded and no device is
     * selected centres the map on the phone, then this turns false so later fixes only move the
     * my-location dot.
     */
    private boolean isLatlogF = true;
    /**
     * Receives mDeviceArrayList, which the dynamic component clears and refills with one device
     * per update; drawDevice calls notifyDataSetChanged on it after each update.
     */
    private DevicesAvatorAdapter mDevicesAvatorAdapter;
    private DrawerLayout mDrawerLayoutUserMain;
    /**
     * Id returned by addMarker for the device marker. device2MarkerItem removes the marker with
     * this id before adding a new one, so each update replaces the device marker instead of
     * stacking another on top.
     */
    private String mMarkerID;
    private TextView mTvLocRefreshTime;
    private ImageView mIvLocTypeImg;
    private ImageView mIvPowerButton;
    private ImageView mIvSignalStrength;
    private ImageView mIvBattaryLever;
    private TextView mTvLocType;
    private TextView mTvBattaryLeverPercent;
    private TextView mTvAddress;
    private TextView mTvAlertCount;
    private TextView mTvDeviceTitleName;
    /**
     * Latest device delivered by the dynamic component and null until the first update. Most click
     * handlers return early while it is null, and once set the polling Runnable sends it back as
     * its request parameter.
     */
    private Device mSelectedDevice;
    private TextView tv_dialog_i_known;
    /**
     * Built on the first tap of the no-signal label and reused on every later tap.
     */
    private Dialog clickFromTopDialog;
    private LinearLayout mLlSideBarMemberAnagerment;
    private LinearLayout mLlMainBottom;
    private LinearLayout mLlCall;
    private RelativeLayout mRlMonitor;
    private RelativeLayout mRlSmallChat;
    private FrameLayout mMapContainer;
    private RelativeLayout mLlTrailReplayMenu;
    /**
     * Map-type sheet built once by initBottomMapTypeSelect during initView and shown by the
     * iv_map_type click.
     */
    private BottomSheetDialog bottomSheetDialog;
    private TextView map2d;
    private TextView satellite;
    private TextView street_view;
    /**
     * While true, each drawDevice call recentres on the device at zoom 18. Touching the map or
     * jumping to the phone's position turns it off; the device-location button turns it back on.
     */
    private boolean autoCenter = true;
    private LinearLayout mLlPowerButton;
    private Dialog mPowerDialog;
    /**
     * Rebuilt on every confirm in the power dialog and serialised to JSON as the body of the
     * on/off request.
     */
    private PowerOnOffObject mPowerOnOffObject;
    private TextView tv_power_cancel;
    private TextView tv_power_confirm;
    private TextView mTVWearStatus;
    private TextView mTVWalkNumber;
    private ImageView mIvWalkNumber;
    private RecyclerView mRecyclerViewSign;
    private TextView mTvCurrentMode;
    private TextView mTvCurrentNoSignal;
    private TextView tv_power_tips;
    private TextView tv_power_tips_hint;
    private String mLastLocRefreshTime;
    private boolean mZHEdition;
    /**
     * Taken from the IID of the device info fetched when the power button is tapped. It is the
     * only entry of the Iccids array in the on/off request.
     */
    private String iccid;
    /**
     * Cleared and given the single newly delivered device on each update, then handed to the
     * avatar adapter.
     */
    ArrayList<Device> mDeviceArrayList = new ArrayList<>();
    /**
     * Six signal images, indexed 0 to 5 by the bucket computed from GSM in showDeviceInfo.
     */
    private int[] gsmRes = {R.mipmap.gsm0, R.mipmap.gsm20, R.mipmap.gsm40,
            R.mipmap.gsm60, R.mipmap.gsm80, R.mipmap.gsm100};
    /**
     * Six battery images, indexed 0 to 5 by the PR ranges in showDeviceInfo.
     */
    private int[] batteryRes = {R.mipmap.battery0, R.mipmap.battery20,
            R.mipmap.battery40, R.mipmap.battery60, R.mipmap.battery80,
            R.mipmap.battery100};
    /**
     * The same list object is passed to mDeviceSignAdapter. showDeviceInfo clears and refills this
     * list in place and then calls notifyDataSetChanged, so the grid follows its contents.
     */
    List<DeviceSign> signList = new ArrayList<>();
    private DeviceSignAdapter mDeviceSignAdapter;
    private View view_sign;
    /**
     * Makes modes 1 and 105 in showDeviceInfo trigger sendCommond at most once per activity
     * instance; it is set false after the first such send.
     */
    private boolean orderOnce = true;

    /**
     * Order matters here: views are looked up before listeners attach, login or polling starts
     * before the map exists, and the map view goes into mMapContainer, which initView has already
     * found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shou_hu_main);
        // Must run first, because addListener, initMapView and the polling Runnable all use views
        // looked up there.
        initView();
        //点击栏
        addListener(
                R.id.shouhu_ll_zoomout, R.id.shouhu_ll_zoomin,
                R.id.iv_map_type, R.id.iv_trail_replay, R.id.tv_trail_replay_6, R.id.tv_trail_replay_12,
                R.id.tv_trail_replay_48, R.id.tv_trail_replay_0, R.id.iv_phone_loc, R.id.ll_drawer_start, R.id.ll_side_bar_hide,
                R.id.ll_side_bar_more, R.id.iv_device_loc, R.id.ll_side_bar_device_info,
                R.id.ll_side_bar_member_anagerment, R.id.ll_side_bar_device_traffic_card,
                R.id.ll_side_bar_device_operate, R.id.ll_side_bar_safety_area, R.id.ll_side_bar_msg_set, R.id.rl_msg_end,
                R.id.ll_call, R.id.rl_monitor, R.id.rl_small_chat, R.id.tv_current_no_signal, R.id.ll_power_button,
                R.id.tv_current_mode, R.id.ll_no_network, R.id.iv_map_nav
        );
        // A missing extra defaults to true, so a plain launch performs auto login; only an
        // explicit false skips it.
        boolean auto_login_enable = getIntent().getBooleanExtra("is_auto_login", true);
        if (auto_login_enable) {
            LogUtil.e("自动登录");
            autoLogin();
        } else {
            LogUtil.e("手动登陆");
            // The manual-login path starts polling at once, while the auto-login path starts it
            // only inside the success callback of autoLogin.
            reStartPolling(mRunnable, 11000);
        }
        // May start the location client through the permission callback. The map is created next,
        // and location fixes received before it loads are only stored.
        checkLocationPermission();
        initMapView();
        //启动消息服务
        CC.obtainBuilder("component_msg")
                .setActionName("msg_start_msg_service")
                .build()
                .call();

        // 注册组件
        CC.registerComponent(mDynamicComponentMsg);
        // Stays false unless the manifest meta-data ZH_EDITION is true. A failed package lookup
        // also leaves it false, and only true triggers the automatic update check below.
        mZHEdition = false;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            mZHEdition = info.metaData.getBoolean("ZH_EDITION"); //获取meta-data
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ///检查更新
        if (mZHEdition) {
            // Asks the update component to check automatically, passing this activity as context
            // so it can show its own UI.
            CC.obtainBuilder("component_update")
                    .setActionName("update_check_and_update")
                    .addParam("update_key_auto_check", true)
                    .setContext(this)
                    .build()
                    .call();
        }


        setHeadStyle(2);

    }

    /**
     * Looks up every view field, builds the avatar gallery, the map-type sheet and the vital-sign
     * grid, and wires the grid's click handler. Nothing else in the class may touch these fields
     * before this runs.
     */
    private void initView() {
        mMapContainer = (FrameLayout) findViewById(R.id.fl_map_container);

        mTvLocRefreshTime = (TextView) findViewById(R.id.tv_loc_refresh_time);
        mIvLocTypeImg = (ImageView) findViewById(R.id.iv_loc_type_img);
        mIvPowerButton = (ImageView) findViewById(R.id.iv_power_button);
        mIvSignalStrength = (ImageView) findViewById(R.id.iv_signal_strength);
        mIvBattaryLever = (ImageView) findViewById(R.id.iv_battary_lever);
        mTvLocType = (TextView) findViewById(R.id.tv_loc_type);
        mTvBattaryLeverPercent = (TextView) findViewById(R.id.tv_battary_lever_percent);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTVWearStatus = (TextView) findViewById(R.id.tv_loc_ws);
        mTVWalkNumber = (TextView) findViewById(R.id.tv_walk_text);
        mIvWalkNumber = (ImageView) findViewById(R.id.iv_walk_img);
        mLlPowerButton = (LinearLayout) findViewById(R.id.ll_power_button);

        mLlSideBarMemberAnagerment = (LinearLayout) findViewById(R.id.ll_side_bar_member_anagerment);
        mLlMainBottom = (LinearLayout) findViewById(R.id.ll_main_bottom);
        mLlCall = (LinearLayout) findViewById(R.id.ll_call);
        mRlMonitor = (RelativeLayout) findViewById(R.id.rl_monitor);
        mRlSmallChat = (RelativeLayout) findViewById(R.id.rl_small_chat);
        // The small-chat button starts hidden; showDeviceInfo hides it again for IC 5.
        mRlSmallChat.setVisibility(View.GONE);
        //左边的抽屉
        mDrawerLayoutUserMain = (DrawerLayout) findViewById(R.id.drawer_layout_user_main);
        // Locking closed stops swipe gestures from opening the drawer. DrawerLayout still lets
        // openDrawer open it, so the ll_drawer_start click is the way in.
        mDrawerLayoutUserMain.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        //中间头像的选择器
        RecyclerView recycler = ((RecyclerView) findViewById(R.id.recycler));
        // attach connects the gallery manager to the RecyclerView, so no setLayoutManager call is
        // made. Callbacks also fire during fling, and Transformer is applied to items as they
        // scroll.
        GalleryLayoutManager manager = new GalleryLayoutManager(GalleryLayoutManager.HORIZONTAL);
        manager.attach(recycler);
        manager.setCallbackInFling(true);
        manager.setItemTransformer(new Transformer());
        mDevicesAvatorAdapter = new DevicesAvatorAdapter(this);
        recycler.setAdapter(mDevicesAvatorAdapter);
        mDevicesAvatorAdapter.setOnItemClickLitener(new DevicesAvatorAdapter.OnItemViewClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping an avatar only closes the drawer; the selected device is not changed
                // here.
                mDrawerLayoutUserMain.closeDrawer(Gravity.START);
            }
        });
        //轨迹回放菜单
        mLlTrailReplayMenu = (RelativeLayout) findViewById(R.id.ll_trail_replay_menu);
        // Builds the bottom sheet now, so bottomSheetDialog is non-null before the iv_map_type
        // click calls show().
        initBottomMapTypeSelect();
        mTvAlertCount = (TextView) findViewById(R.id.tv_alert_count);
        mTvDeviceTitleName = (TextView) findViewById(R.id.tv_device_title_name);
        mTvCurrentMode = (TextView) findViewById(R.id.tv_current_mode);
        mTvCurrentNoSignal = (TextView) findViewById(R.id.tv_current_no_signal);
        mRecyclerViewSign = (RecyclerView) findViewById(R.id.rv_device_list_sign);
        view_sign = findViewById(R.id.view_sign);
        // Three columns with vertical scrolling turned off, so the six vital-sign cells sit in two
        // rows and the grid never scrolls by itself.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getBaseContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerViewSign.setLayoutManager(gridLayoutManager);
        mDeviceSignAdapter = new DeviceSignAdapter(this, signList);
        mDeviceSignAdapter.setOnItemClickListener(new DeviceSignAdapter.OnItemClickListener() {
            @Override
            public void OnClick(DeviceSign deviceSign) {
                Intent intent = new Intent(ShouHuMainActivity.this, PhysicalSignActivity.class);
                //设备的个人信息类型模块名
                intent.putExtra("FieldName", deviceSign.FieldName);
                intent.putExtra("TerName", mSelectedDevice.TN);
                intent.putExtra("IMEI", mSelectedDevice.II);
                startActivity(intent);
            }
        });
        mRecyclerViewSign.setAdapter(mDeviceSignAdapter);


    }

    /**
     * Asks component_user for a login without UI. Success starts polling. Failure shows an error
     * dialog, and polling is not started from this path.
     */
    private void autoLogin() {
        CC.obtainBuilder("component_user")
                .setActionName("user_login_without_interface_return")
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (!result.isSuccess()) {
                            new DialogSimple(ShouHuMainActivity.this)
                                    .setMessage(R.string.user_check_error)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // Runs on any dismissal, including back or an outside
                                            // touch, so a failed auto login always leads to the
                                            // login screen and closes this one.
                                            CC.obtainBuilder("component_user").setActionName("user_open_login").build().call();
                                            ShouHuMainActivity.this.finish();
                                        }
                                    }).show();
                        } else {
                            reStartPolling(mRunnable, 11000);
                        }
                    }
                });
    }


    /**
     * Any touch on the map stops later device updates from pulling the camera back to the device,
     * and hides the trail-replay menu.
     */
    private OnMapTouchListener mOnMapTouchListener = new OnMapTouchListener() {
        @Override
        public void onTouch() {
            autoCenter = false;
            mLlTrailReplayMenu.setVisibility(View.GONE);
        }
    };

    /**
     * Dispatches by view id over the ids registered in onCreate. Most branches return silently
     * while mSelectedDevice is null; otherwise they pass the device to another screen or CC
     * component under map_key_selected_device.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shouhu_ll_zoomout) {//缩小
            // The boolean picks the direction: false zooms out for the zoom-out button, and true
            // zooms in.
            mIMapView.zoomIn(false);
        } else if (v.getId() == R.id.shouhu_ll_zoomin) {//放大
            mIMapView.zoomIn(true);
        } else if (v.getId() == R.id.iv_map_type) {//地图类型选择
            bottomSheetDialog.show();
        } else if (v.getId() == R.id.iv_phone_loc) {//是否定位到我的位置
            // Does nothing until the first phone fix has arrived through mLocateListener.
            if (mLocationData == null) {
                return;
            }
            autoCenter = false;
            mIMapView.setCenter(mLocationData);
        } else if (v.getId() == R.id.iv_device_loc) {//是否定位到设备位置
            // Skips when no device is selected, and also when LA and LO are both 0, so a device
            // without a position does not move the map to that zero point.
            if (mSelectedDevice == null || mSelectedDevice.LA == 0 && mSelectedDevice.LO == 0) {
                return;
            }
            // Also requests a fresh position, subject to the five-second limit in sendCommond, and
            // turns auto-centring back on. The immediate centring happens only once the map has
            // loaded.
            sendCommond();
            autoCenter = true;
            if (isMapLoaded) {
                mIMapView.setCenter(new LocationData(mSelectedDevice.LA, mSelectedDevice.LO));
            }
        } else if (v.getId() == R.id.iv_map_nav) {
            if (mSelectedDevice == null) {
                return;
            }
            CC.obtainBuilder("component_map")
                    .setActionName("map_open_trace")//打开地图导航界面
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build()
                    .call();
        } else if (v.getId() == R.id.ll_drawer_start) {//左边抽屉
            mDrawerLayoutUserMain.openDrawer(Gravity.START);
        } else if (v.getId() == R.id.ll_side_bar_hide) {
            mDrawerLayoutUserMain.closeDrawer(Gravity.START);
        } else if (v.getId() == R.id.ll_side_bar_more) {//更多设置
            mDrawerLayoutUserMain.closeDrawer(Gravity.START);
            //打开“更多设置”界面
            Intent intent = new Intent(this, BlankActivity.class);
            intent.putExtra("user_key_main_fragment_type", 1);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_trail_replay) {//轨迹回放
            if (mSelectedDevice == null) {
                return;
            }
            // Toggles the replay menu; the entries below hide it again before opening
            // ReplayActivity.
            mLlTrailReplayMenu.setVisibility(mLlTrailReplayMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v.getId() == R.id.tv_trail_replay_6) {//最近6h
            if (mSelectedDevice == null) {
                return;
            }
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(this, ReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            // replay_time is the window handed to ReplayActivity: 6, 12 or 48 for the fixed
            // entries, and 0 for the custom entry below.
            intent.putExtra("replay_time", 6);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_trail_replay_12) {//最近12h
            if (mSelectedDevice == null) {
                return;
            }
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(this, ReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("replay_time", 12);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_trail_replay_48) {//最近48h
            if (mSelectedDevice == null) {
                return;
            }
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(this, ReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("replay_time", 48);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_trail_replay_0) {//自定义
            if (mSelectedDevice == null) {
                return;
            }
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(this, ReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("replay_time", 0);
            startActivity(intent);
        } else if (v.getId() == R.id.ll_side_bar_device_info) {//设备信息
            if (mSelectedDevice == null) {
                return;
            }
            mDrawerLayoutUserMain.closeDrawer(Gravity.START);
            CC.obtainBuilder("component_device")
                    .setActionName("device_open_device_info_shouhu")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build()
                    .call();
        } else if (v.getId() == R.id.ll_side_bar_member_anagerment) {//成员管理
            if (mSelectedDevice == null) {
                return;
            }
            mDrawerLayoutUserMain.closeDrawer(Gravity.START);
            CC.obtainBuilder("component_individual_and_student")
                    .setActionName("individual_and_student_open_member_manager")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build()
                    .call();
        } else if (v.getId() == R.id.ll_side_bar_device_traffic_card) {//流量卡
            if (mSelectedDevice == null) {
                return;
            }
            mDrawerLayoutUserMain.closeDrawer(Gravity.START);
            // The loading dialog shown here is dismissed in the callback whatever the result.
            // cancelOnDestroyWith ties the call to this activity's lifetime.
            mLoadingDialog.show();
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_device_info_by_imei")//根据IMEI号查询设备信息
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .cancelOnDestroyWith(this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (mLoadingDialog.isShow()) {
                                mLoadingDialog.dismiss();
                            }
                            Device deviceDigital = result.getDataItem("map_key_selected_device");
                            // The web page opens only with a successful result, a returned device
                            // and a non-empty IID; every other outcome shows the IID-missing
                            // toast.
                            if (result.isSuccess() && deviceDigital != null && !TextUtils.isEmpty(deviceDigital.IID)) {

                                //调用web组件打开流量卡页面，这里使用CC的方式来隔离组件
                                String url = "";
                                try {
                                    // The query carries the IID, the app name followed by APP, the
                                    // user account and the UI language. The app name and account
                                    // are URL-encoded as UTF-8, and if encoding throws, url stays
                                    // empty and is still passed on.
                                    url = "https://sim-card.example/index.html?iccid=" + deviceDigital.IID + "&source=" + URLEncoder.encode(getString(R.string.app_name) + "APP", "utf-8") + "&scene=1&apptype=1&payer=" + URLEncoder.encode(mUser.UserAccount, "utf-8") + "&lang=" + MultilingualUtil.getURLLanguage();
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
                            } else {
                                ToastHelper.showToast(getString(R.string.toast_iccid_is_null));
                            }
                        }
                    });
        } else if (v.getId() == R.id.ll_side_bar_device_operate) {//点名下发
            if (mSelectedDevice == null) {
                return;
            }
            mDrawerLayoutUserMain.closeDrawer(Gravity.START);
            String urlWebHead = "";
            // The command page host follows the API base: one specific base URL selects the first
            // page host, and any other base selects the second.
            if ("http://webapi-cn.device-platform.example/".equals(NetRequest.sBaseUrl)) {
                urlWebHead = "http://cn.device-platform.example/static/cmd/cmd.html";
            } else {
                urlWebHead = "http://india.device-platform.example/static/cmd/cmd.html";
            }
            // The page receives the device's II as imeis, the current session token, the language,
            // and origin=2, with the order title as the window title.
            CC.obtainBuilder("component_web")
                    .setActionName("web_show_url")
                    .addParam("web_key_url", urlWebHead + "?imeis=" + mSelectedDevice.II + "&token=" + User.sToken + "&lang=" + MultilingualUtil.getURLLanguage() + "&origin=2")
                    .addParam("web_key_title", getString(R.string.order_text))
                    .build()
                    .call();
        } else if (v.getId() == R.id.ll_side_bar_safety_area) {
            if (mSelectedDevice == null) {
                return;
            }
            mDrawerLayoutUserMain.closeDrawer(Gravity.START);
            //打开电子围栏界面
            CC.obtainBuilder("component_fence")
                    .setActionName("fence_open_fence_list")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build()
                    .call();
        } else if (v.getId() == R.id.rl_msg_end) {//消息中心
            if (mSelectedDevice == null) {
                return;
            }
            Intent intent = new Intent(this, BlankActivity.class);
            intent.putExtra("user_key_main_fragment_type", 2);
            startActivity(intent);
        } else if (v.getId() == R.id.ll_side_bar_msg_set) {//消息设置
            //打开消息设置界面
            mDrawerLayoutUserMain.closeDrawer(Gravity.START);
            CC.obtainBuilder("component_msg")
                    .setActionName("msg_open_device_msg_set")
                    .build()
                    .call();
        } else if (v.getId() == R.id.ll_call) {//呼叫
            if (mSelectedDevice == null) {
                return;
            }
            CC.obtainBuilder("component_individual_and_student")
                    .setActionName("individual_and_student_make_call")
                    .setContext(this)
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build()
                    .call();
        } else if (v.getId() == R.id.rl_monitor) {//监听
            if (mSelectedDevice == null) {
                return;
            }
            CC.obtainBuilder("component_individual_and_student")
                    .setActionName("individual_and_student_monitor")
                    .setContext(this)
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build()
                    .call();
        } else if (v.getId() == R.id.rl_small_chat) {//微聊
            if (mSelectedDevice == null) {
                return;
            }
            CC.obtainBuilder("component_record")
                    .setActionName("recode_open_recode")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build()
                    .call();
        } else if (v.getId() == R.id.tv_current_no_signal) {
            // Built once; later taps reuse the dialog and its views.
            if (clickFromTopDialog == null) {
                clickFromTopDialog = new Dialog(this, R.style.dialog_tip);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_tip5, null);
                tv_dialog_i_known = (TextView) dialogView.findViewById(R.id.tv_dialog_i_known);
                clickFromTopDialog.setCanceledOnTouchOutside(true);
                clickFromTopDialog.setContentView(dialogView);
                clickFromTopDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yuanjiao_dialog));
            }
            // The width is applied after show() on every tap, with 301 dp converted to pixels for
            // this screen.
            clickFromTopDialog.show();
            Window dialogWindow = clickFromTopDialog.getWindow();
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = ScreenUtil.dip2px(this, 301);
            dialogWindow.setAttributes(layoutParams);
            // The listener is reattached on each show, and it only dismisses the shared dialog.
            tv_dialog_i_known.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickFromTopDialog.dismiss();
                }
            });
        } else if (v.getId() == R.id.ll_power_button) {//开关机按钮
            if (mSelectedDevice == null) {
                return;
            }
            // Fetches fresh device info before the power dialog can open. The button is disabled
            // until the callback runs and is re-enabled whatever the outcome, so repeated taps
            // cannot start overlapping lookups.
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_device_info_by_imei")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                Device deviceDigital = result.getDataItem("map_key_selected_device");
                                // The dialog opens only when TMB is non-empty, and iccid is taken
                                // from IID of the same result. A failed call shows nothing and
                                // only re-enables the button.
                                if (!TextUtils.isEmpty(deviceDigital.TMB)) {
                                    iccid = deviceDigital.IID;
                                    showPowerDialog();
                                } else {
                                    ToastHelper.showToast(getString(R.string.toast_get_iccid_failed));
                                }
                            }
                            mLlPowerButton.setEnabled(true);
                        }
                    });

            // Runs before the callback can, because the callback is delivered on the main thread
            // after this click handler returns.
            mLlPowerButton.setEnabled(false);

        } else if (v.getId() == R.id.tv_current_mode) {

        } else if (v.getId() == R.id.ll_no_network) {
            // The no-network banner opens the system settings screen.
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * Builds the dialog once, then on each call sets its texts from the power image's selected
     * state. Selected offers power-off, and confirming sends the off content; unselected offers
     * power-on and sends the on content.
     */
    public void showPowerDialog() {
        if (mPowerDialog == null) {
            mPowerDialog = new Dialog(this, R.style.dialog_tip);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_tip8, null);
            tv_power_tips = (TextView) view.findViewById(R.id.tv_power_tips);
            tv_power_tips_hint = (TextView) view.findViewById(R.id.tv_power_tips_hint);
            tv_power_cancel = (TextView) view.findViewById(R.id.tv_power_cancel);
            tv_power_confirm = (TextView) view.findViewById(R.id.tv_power_confirm);
            mPowerDialog.setCanceledOnTouchOutside(true);
            mPowerDialog.setContentView(view);
            Window dialogWindow = mPowerDialog.getWindow();
            dialogWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_yuanjiao_dialog));
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = ScreenUtil.dip2px(this, 301);
            dialogWindow.setAttributes(layoutParams);
        }
        // Both the wording and the command sent on confirm depend on the same isSelected check, so
        // they always agree.
        if (mIvPowerButton.isSelected()) {
            tv_power_tips.setText(getString(R.string.dialog_text_power_off));
            tv_power_tips_hint.setText(getString(R.string.dialog_text_power_off_hint));
        } else {
            tv_power_tips.setText(getString(R.string.dialog_text_power_on));
            tv_power_tips_hint.setText(getString(R.string.dialog_text_power_on_hint));
        }
        mPowerDialog.show();
        tv_power_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPowerDialog.dismiss();
            }
        });
        // Confirm builds a fresh PowerOnOffObject with a new four-digit nonce, signs it and posts
        // it. The two branches differ only in Content.
        tv_power_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("CheckResult")
            public void onClick(View view) {
                mPowerDialog.dismiss();
                if (mIvPowerButton.isSelected()) {
                    //发送关机指令
                    mPowerOnOffObject = new PowerOnOffObject();
                    mPowerOnOffObject.AppId = "YOUR_APP_ID";
                    mPowerOnOffObject.Nonce = getFourRandom();
                    mPowerOnOffObject.Client = getString(R.string.app_name) + "APP";
                    mPowerOnOffObject.Iccids = new String[]{iccid};
                    mPowerOnOffObject.Content = "at+wpar=OnLine,0#";
                    mPowerOnOffObject.Sender = mUser.UserAccount;
                    // Sign is the MD5 of the fields written as name=value pairs joined by &, in
                    // the fixed order AppId, Client, Content, Nonce, Sender, then Key. Names,
                    // order and separators are all part of the signed text, so changing any of
                    // them changes the signature.
                    mPowerOnOffObject.Sign = Md5Util.encode("AppId=" + mPowerOnOffObject.AppId + "&Client=" + mPowerOnOffObject.Client + "&Content=" + mPowerOnOffObject.Content + "&Nonce=" + mPowerOnOffObject.Nonce + "&Sender=" + mPowerOnOffObject.Sender + "&Key=YOUR_SIGN_KEY");
                    sendPowerOnOffOrder();
                } else {
                    //发送开机指令
                    mPowerOnOffObject = new PowerOnOffObject();
                    mPowerOnOffObject.AppId = "YOUR_APP_ID";
                    mPowerOnOffObject.Nonce = getFourRandom();
                    mPowerOnOffObject.Client = getString(R.string.app_name) + "APP";
                    mPowerOnOffObject.Iccids = new String[]{iccid};
                    mPowerOnOffObject.Content = "at+wpar=OnLine,1#";
                    mPowerOnOffObject.Sender = mUser.UserAccount;
                    mPowerOnOffObject.Sign = Md5Util.encode("AppId=" + mPowerOnOffObject.AppId + "&Client=" + mPowerOnOffObject.Client + "&Content=" + mPowerOnOffObject.Content + "&Nonce=" + mPowerOnOffObject.Nonce + "&Sender=" + mPowerOnOffObject.Sender + "&Key=YOUR_SIGN_KEY");
                    sendPowerOnOffOrder();
                }
            }
        });


    }

    /**
     * Posts the current mPowerOnOffObject as JSON to the address returned by getCompleteUrl;
     * getUrl is empty. The request runs on the computation scheduler, and the response or error is
     * only logged, with no UI or button update.
     */
    @SuppressLint("CheckResult")
    private void sendPowerOnOffOrder() {
        StringRequest stringRequest = new StringRequest() {
            @Override
            protected String getRequestDiscribe() {
                return "待删除";
            }

            @Override
            public String getCompleteUrl() {
                return "http://sms-gateway.example/api/msg/sendbyiccid";
            }

            @Override
            public String getUrl() {
                return "";
            }

        };
        // Serialises mPowerOnOffObject at call time, so the object must be fully filled and signed
        // before this method runs.
        stringRequest.addJsonParam(new Gson().toJson(mPowerOnOffObject));
        stringRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String jsonString) throws Exception {
                        LogUtil.e(jsonString);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }

    /**
     * Returns a four-digit string by left-padding a SecureRandom value with zeros. For example, 7
     * gives "0007", 345 gives "0345" and 9999 stays "9999". nextInt(10000) keeps the value to at
     * most four digits, so zeroCount is never negative.
     */
    public String getFourRandom() {
        Random random = new SecureRandom();// 定义随机类
        int randomNumber = random.nextInt(10000);// 返回[0,10000)集合中的整数，注意不包括10000
        String str = randomNumber + "";
        int zeroCount = 4 - str.length();//判断需要补几个0
        if (zeroCount == 0) {
            return randomNumber + "";
        } else if (zeroCount > 0) {
            for (int i = 1; i <= zeroCount; i++) {
                str = "0" + str;
            }
        }
        return str;
    }

    /**
     * Gets the map implementation with the application context, creates its view with
     * mMapLoadListener, and fills mMapContainer with it. The touch listener is attached once the
     * view exists.
     */
    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        ViewGroup mapView = mIMapView.createMapView(this, null, mMapLoadListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, layoutParams);
        mIMapView.setOnMapTouchListener(mOnMapTouchListener);
    }


    /**
     * Clears the container background, marks the map loaded and draws the last stored phone fix.
     * From then on, fixes and the device button may move the camera.
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            mMapContainer.setBackground(null);
            isMapLoaded = true;
            mIMapView.setMyLocation(mLocationData);
        }
    };
    /**
     * Receives each phone fix. The dot is drawn only after the map loads, and the camera centres
     * on the phone only for the first fix seen while no device is selected.
     */
    LocateListener mLocateListener = new LocateListener() {
        @Override
        public void receiveLocationData(LocationData locationData) {
            // Stored even before the map loads, so onMapLoaded and the phone-location button can
            // use the latest fix.
            mLocationData = locationData;
            if (isMapLoaded) {
                mIMapView.setMyLocation(locationData);
            }
            if (isLatlogF && mSelectedDevice == null && isMapLoaded) {
                isLatlogF = false;
                mIMapView.setCenter(locationData);
            }
        }
    };
    private LocationData mLocationData;

    /**
     * Called only from the permission-granted callback. It starts continuous fixes to
     * mLocateListener until stopPosition runs in finish or onDestroy.
     */
    private void initLocation() {
        mIGeolocation = MapFactory.getGeolocationModule(getApplicationContext());
        mIGeolocation.initLocationClient();
        mIGeolocation.startPosition(mLocateListener);
    }

    /**
     * Requests fine location only when the GPS provider is enabled; granting it starts location,
     * and a denial is only logged. With GPS off, a dialog offers the location settings, and
     * location is not started from this path.
     */
    private void checkLocationPermission() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps) {
            DuPermission.with(this)
                    .permissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    .showDialog(true)
                    .modifyDialogMsg(String.format(Locale.ENGLISH, getString(R.string.map_access_fine_location), getString(R.string.app_name)))
                    .request(new PermissionCallback() {
                        @Override
                        public void hasPermission() {
                            LogUtil.e("初始化定位");
                            initLocation();
                        }

                        @Override
                        public void noPermissions(List<PermissionBean> granted, List<PermissionBean> denied) {
                            LogUtil.e("没有权限");
                        }
                    });
        } else {
            new DialogSimple(this)
                    .setTitle(getString(R.string.permission_location_rationale))
                    .setMessage(getString(R.string.permission_location_rationale_again))
                    .setPositiveButton(null, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            Intent systemLocation = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(systemLocation);
                        }
                    })
                    .show();
        }
    }


    /**
     * Restarts polling after the base class has handled the new user.
     */
    @Override
    public void refreshLoginUser(User user) {
        super.refreshLoginUser(user);
        reStartPolling(mRunnable, 11000);
    }

    /**
     * Registers the device component before polling restarts, so updates can be delivered as soon
     * as polling runs. The alarm badge reads its stored count one second later.
     */
    @Override
    public void onResume() {
        CC.registerComponent(mDynamicComponent);
        super.onResume();
        mIMapView.onResume();
        reStartPolling(mRunnable, 11000);
        // 获取新告警数量
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The key is UserId followed by new_alarm_count. For example, 0 hides the badge, 7
                // shows " 7 " and 150 shows " 99+ ".
                int count = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
                LogUtil.e("接收告警数量 newAlarmCount=" + count);
                if (mTvAlertCount != null) {
                    mTvAlertCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    mTvAlertCount.setText(" " + (count > 99 ? "99+" : count) + " ");
                }
            }
        }, 1000);

    }

    /**
     * Unregistering and cancelling polling here means no device updates are handled while the
     * activity is not in front.
     */
    @Override
    public void onPause() {
        CC.unregisterComponent(mDynamicComponent);
        super.onPause();
        mIMapView.onPause();
        cancelPolling();
    }


    //根据设备界面中被选中的设备的位置获取设备所在的位置信息
    private void getDeviceOtherInfo() {
        // Asks component_device for an address from LA, LO and CA joined by commas. The callback
        // writes only non-empty addresses while a device is selected, so otherwise the previous
        // address stays. It is called only right after the dynamic component has set
        // mSelectedDevice.
        CC.obtainBuilder("component_device")
                .setActionName("device_get_address_by_latlng")//根据当前的经纬度来获取设备的地址信息
                .addParam("device_key_latlog", mSelectedDevice.LA + "," + mSelectedDevice.LO + "," + mSelectedDevice.CA)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess() && mSelectedDevice != null) {
                            String address = result.getDataItem("device_key_device_address");
                            if (!TextUtils.isEmpty(address)) {
                                mTvAddress.setText(address);
                            }
                        }
                    }
                });
    }

    /**
     * Centres at zoom 18 when autoCenter is on, without checking isMapLoaded. It then refreshes
     * the avatar gallery and replaces the marker, and does nothing when no device is selected.
     */
    private void drawDevice() {
        if (mSelectedDevice != null) {
            LocationData locationData = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
            if (autoCenter) {
                mIMapView.setCenter(locationData, 18.0F);
            }
            mDevicesAvatorAdapter.notifyDataSetChanged();
            //覆盖物显示当前位置
            device2MarkerItem();
        }
    }

    private Drawable drawableEnd;

    //设备信息显示
    private void showDeviceInfo() {
        // Refreshes the panel from mSelectedDevice: title, time, location-type icon, signal,
        // battery, the actions shown for IC and TTC, the mode label, and for IC 17 the wear
        // status, steps and sign cells. With no device it resets a few views and returns before
        // the mode and sign sections.
        if (mSelectedDevice != null) {
            mTvDeviceTitleName.setText(mSelectedDevice.TN);
            if (!TextUtils.isEmpty(mSelectedDevice.LCT)) {
                // An empty LCT leaves the previous time text in place.
                mTvLocRefreshTime.setText(TimeUtil.getShowTime(this, mSelectedDevice.LCT));
            }
            //更新成功
            if (!TextUtils.isEmpty(mSelectedDevice.LCT) && mSelectedDevice.LCT.equals(mLastLocRefreshTime)) {

            }
            mLastLocRefreshTime = mSelectedDevice.LCT;
            //定位方式
            int locType;
            locType = mSelectedDevice.LOT;
            int locTypeImgResId;
            // LOT selects the icon and label: 4 the base-station pair, 8 and 12 the Wi-Fi pair, 1,
            // 2, 3, 16 and 32 the GPS pair, and any other value the unknown pair.
            switch (locType) {
                case 4:
                    locTypeImgResId = R.mipmap.icon_type_jizan;
                    mTvLocType.setText(R.string.base_station);
                    break;
                case 8:
                case 12:
                    locTypeImgResId = R.mipmap.icon_type_wifi;
                    mTvLocType.setText(R.string.wifi_text);
                    break;
                case 1:
                case 2:
                case 3:
                case 16:
                case 32:
                    locTypeImgResId = R.mipmap.icon_type_gps;
                    mTvLocType.setText(R.string.wei_xin_station);
                    break;
                default:
                    locTypeImgResId = R.mipmap.icon_type_other;
                    mTvLocType.setText(R.string.weizhi);
                    break;
            }

            mIvLocTypeImg.setImageResource(locTypeImgResId);
            //判断信号强度
            int gsm = mSelectedDevice.GSM / 7;//信号值范围0-31
            if (mSelectedDevice.GSM == 0) {
                gsm = 0;
            } else if (mSelectedDevice.GSM >= 31) {
                gsm = 5;
            } else {
                gsm += 1;
            }
            mIvSignalStrength.setImageResource(gsmRes[gsm]);
            // PR maps to a battery image index: 0 gives 0, 1 to 20 gives 1, 21 to 50 gives 2, 51
            // to 70 gives 3, 71 to 90 gives 4, and above 90 gives 5. For example, 65 shows the
            // third step, and the percent text shows PR as is.
            int battery = mSelectedDevice.PR;
            int batteryImgIndex = 0;
            if (battery == 0) {
                batteryImgIndex = 0;
            } else if (battery <= 20) {
                batteryImgIndex = 1;
            } else if (battery <= 50) {
                batteryImgIndex = 2;
            } else if (battery <= 70) {
                batteryImgIndex = 3;
            } else if (battery <= 90) {
                batteryImgIndex = 4;
            } else {
                batteryImgIndex = 5;
            }
            mIvBattaryLever.setImageResource(batteryRes[batteryImgIndex]);
            mTvBattaryLeverPercent.setTextColor(getResources().getColor(R.color.user_main_this_week_ride_condition));
            mTvBattaryLeverPercent.setText(mSelectedDevice.PR + "%");
            // IC 6 and 17 show member management, the bottom bar, call and monitor. IC 5 does the
            // same but hides small chat. Other IC values with nonzero IR show only the bar without
            // call and monitor, and IR 0 hides both the bar and member management.
            if (mSelectedDevice.IC == 6 || mSelectedDevice.IC == 17) {
                mLlSideBarMemberAnagerment.setVisibility(View.VISIBLE);
                mLlMainBottom.setVisibility(View.VISIBLE);
                mLlCall.setVisibility(View.VISIBLE);
                mRlMonitor.setVisibility(View.VISIBLE);
            } else if (mSelectedDevice.IC == 5) {
                mLlSideBarMemberAnagerment.setVisibility(View.VISIBLE);
                mLlMainBottom.setVisibility(View.VISIBLE);
                mLlCall.setVisibility(View.VISIBLE);
                mRlMonitor.setVisibility(View.VISIBLE);
                mRlSmallChat.setVisibility(View.GONE);
            } else {
                if (mSelectedDevice.IR != 0) {
                    mLlSideBarMemberAnagerment.setVisibility(View.GONE);
                    mLlMainBottom.setVisibility(View.VISIBLE);
                    mLlCall.setVisibility(View.GONE);
                    mRlMonitor.setVisibility(View.GONE);
                } else {
                    mLlSideBarMemberAnagerment.setVisibility(View.GONE);
                    mLlMainBottom.setVisibility(View.GONE);
                }
            }
            //S29、N50隐藏呼叫，T169显示开关机按钮


            if (getString(R.string.text_device_type_s29).equals(mSelectedDevice.TTC) || getString(R.string.text_device_type_n50).equals(mSelectedDevice.TTC)) {
                mLlCall.setVisibility(View.GONE);
                mRlMonitor.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("T169", mSelectedDevice.TTC)) {
                mLlPowerButton.setVisibility(View.VISIBLE);
                mLlPowerButton.setSelected(true);
            }
        } else {
            // No device: clears time and location type, resets signal and battery to empty images,
            // and returns before the mode and sign sections.
            mTvLocRefreshTime.setText("");
            mTvLocType.setText("");
            mIvSignalStrength.setImageResource(R.mipmap.gsm0);
            mIvBattaryLever.setImageResource(R.mipmap.battery0);
            return;
        }
        //显示当前模式
        if (mSelectedDevice.RS == 3) {//离线
            mTvCurrentNoSignal.setVisibility(View.VISIBLE);
            mTvCurrentMode.setVisibility(View.GONE);
        } else {
            mTvCurrentNoSignal.setVisibility(View.GONE);
            mTvCurrentMode.setVisibility(View.VISIBLE);

        }
        if (drawableEnd == null) {
            drawableEnd = ContextCompat.getDrawable(this, R.mipmap.icon_down_shouhu);
            drawableEnd.setBounds(0, 0, drawableEnd.getMinimumWidth(), drawableEnd.getMinimumHeight());
        }
        // The mode label's drawables and padding are reset on every refresh before the switch
        // below sets its text.
        mTvCurrentMode.setCompoundDrawables(null, null, null, null);
        mTvCurrentMode.setPadding(ScreenUtil.dip2px(this, 8), ScreenUtil.dip2px(this, 3), ScreenUtil.dip2px(this, 8), ScreenUtil.dip2px(this, 3));
        // MV is turned into a string for matching, and a value with no case leaves the previous
        // label text. Modes 1 and 105 also request a position once per activity through orderOnce,
        // still limited by sendCommond's five-second window.
        switch (mSelectedDevice.MV + "") {
            case "1"://普通模式
                mTvCurrentMode.setText(R.string.model_normal_mode);
                if (orderOnce) {
                    sendCommond();
                    orderOnce = false;
                }
                break;
            case "3"://飞行睡眠模式
                mTvCurrentMode.setText(R.string.model_flying_sleep_mode);
                break;
            case "109"://校内模式
                mTvCurrentMode.setText(R.string.model_inner_sclool_mode);
                break;
            case "108"://匿迹模式
                mTvCurrentMode.setText(R.string.model_latent_mode);
                break;
            case "107"://离线模式
                mTvCurrentMode.setCompoundDrawables(null, null, null, null);
                mTvCurrentMode.setPadding(ScreenUtil.dip2px(this, 8), ScreenUtil.dip2px(this, 3), ScreenUtil.dip2px(this, 8), ScreenUtil.dip2px(this, 3));
                mTvCurrentMode.setText(R.string.model_offline_mode_text);
                // For the literal T169 type, mode 107 deselects the power button container that
                // the TTC check above selected.
                if (TextUtils.equals("T169", mSelectedDevice.TTC)) {
                    mLlPowerButton.setSelected(false);
                }
                break;
            case "106"://智能定位模式
                mTvCurrentMode.setText(R.string.model_intelligent_positioning_mode);
                break;
            case "104":
                mTvCurrentMode.setText("");
                break;
            case "105"://省电保护模式
                mTvCurrentMode.setText(R.string.model_power_saving_mode);
                if (orderOnce) {
                    sendCommond();
                    orderOnce = false;
                }
                break;
            case "103"://上课模式
                mTvCurrentMode.setText(R.string.model_attend_class_mode);
                break;
            case "2"://守望模式
                mTvCurrentMode.setText(R.string.model_tracking_mode);
                break;
            case "10":
                mTvCurrentMode.setText(R.string.shouhu_model_loc_mode);
                break;
            case "9":
                mTvCurrentMode.setText(R.string.shouhu_model_guardian_mode);
                break;
            case "8"://地面守望模式
                mTvCurrentMode.setText(R.string.shouhu_model_ground_mode);
                break;
            case "7"://低电保护模式
                mTvCurrentMode.setText(R.string.shouhu_model_power_low_mode);
                break;
            case "5"://充电模式
                mTvCurrentMode.setText(R.string.shouhu_model_charging_mode);
                break;
            case "4"://飞行模式
                mTvCurrentMode.setText(R.string.text_fly_mode_tips);

                break;
            case "6"://离线守望模式
                mTvCurrentMode.setText(R.string.shouhu_model_offline_mode);
                break;
        }
        // IC 17 gets the wear, step and vital-sign section; every other IC hides it.
        int ICType = mSelectedDevice.IC;
        LogUtil.e("mSelectedDevice.IC==" + ICType);
        if (ICType == 17) {
            //体征数据
            signList.clear();
            // signList is refilled with six cells in the fixed order BT, HR, BP, BO, RR, CO, which
            // the three-column grid shows as two rows.
            mRecyclerViewSign.setVisibility(View.VISIBLE);
            view_sign.setVisibility(View.VISIBLE);
            mTVWearStatus.setVisibility(View.VISIBLE);
            mIvWalkNumber.setVisibility(View.VISIBLE);
            mTVWalkNumber.setVisibility(View.VISIBLE);
            mTVWalkNumber.setText(String.valueOf(mSelectedDevice.WA));
            // RS 3 takes priority over WS: an offline device shows the offline text whatever its
            // wear state.
            if (mSelectedDevice.RS == 3) {
                mTVWearStatus.setText(R.string.shouhu_sign_text_offline);
                mTVWearStatus.setTextColor(getResources().getColor(R.color.user_main_this_week_ride_condition));
            } else {
                //穿戴状态：2充电 1穿戴 其他未穿戴
                if (mSelectedDevice.WS == 2) {//正在充电
                    mTVWearStatus.setText(R.string.shouhu_sign_text_charging);
                    mTVWearStatus.setTextColor(getResources().getColor(R.color.user_main_this_week_ride_condition));
                } else if (mSelectedDevice.WS == 1) {//穿戴
                    mTVWearStatus.setText(R.string.shouhu_sign_text_wear);
                    mTVWearStatus.setTextColor(getResources().getColor(R.color.main_incharging));
                } else {
                    mTVWearStatus.setText(R.string.shouhu_sign_text_not_wear);
                    mTVWearStatus.setTextColor(getResources().getColor(R.color.text_sign_alarm));
                }
            }
            DeviceSign TP = new DeviceSign();
            // Below 37.3 gets the normal colour, and 37.3 or more gets the alarm colour. A value
            // of 0 shows "--" and, being below the limit, keeps the normal colour.
            if (mSelectedDevice.BT < 37.3) {
                TP.color = ContextCompat.getColor(this, R.color.text_sign_color);
            } else {
                TP.color = ContextCompat.getColor(this, R.color.text_sign_alarm);
            }
            TP.Value = mSelectedDevice.BT == 0 ? "--" : String.valueOf(mSelectedDevice.BT);
            TP.Descrip = getString(R.string.shouhu_sign_text_tp) + "(℃)";
            TP.ImgeId = R.mipmap.icon_tp;
            TP.FieldName = "BT";
            DeviceSign bpm = new DeviceSign();

            // Normal only for 0 or strictly between 60 and 100; 60 and 100 themselves get the
            // alarm colour. The value is cast to int for display.
            if (mSelectedDevice.HR == 0 || (mSelectedDevice.HR > 60 && mSelectedDevice.HR < 100)) {
                bpm.color = ContextCompat.getColor(this, R.color.text_sign_color);
            } else {
                bpm.color = ContextCompat.getColor(this, R.color.text_sign_alarm);
            }
            bpm.Value = mSelectedDevice.HR == 0 ? "--" : String.valueOf((int) mSelectedDevice.HR);
            bpm.Descrip = getString(R.string.shouhu_sign_text_bpm) + "(bpm)";
            bpm.ImgeId = R.mipmap.icon_bpm;
            bpm.FieldName = "HR";
            //血压
            DeviceSign mmhg = new DeviceSign();
            // BP is split at "/" into two integers. "120/80" is normal because 120 is at most 140
            // and 80 is at least 60, while "150/90" gets the alarm colour. An empty or null BP
            // keeps the normal colour.
            if (!TextUtils.isEmpty(mSelectedDevice.BP)) {
                String[] strs = mSelectedDevice.BP.split("/");
                int BPB = Integer.valueOf(strs[0]);
                int BPS = Integer.valueOf(strs[1]);
                if (BPB <= 140 && BPS >= 60) {
                    mmhg.color = ContextCompat.getColor(this, R.color.text_sign_color);
                } else {
                    mmhg.color = ContextCompat.getColor(this, R.color.text_sign_alarm);
                }
            } else {
                mmhg.color = ContextCompat.getColor(this, R.color.text_sign_color);
            }
            // Only null shows "--"; an empty string is displayed as it is.
            mmhg.Value = mSelectedDevice.BP == null ? "--" : mSelectedDevice.BP;
            mmhg.Descrip = getString(R.string.shouhu_sign_text_mmhg) + "(mmhg)";
            mmhg.ImgeId = R.mipmap.icon_mmhg;
            mmhg.FieldName = "BP";
            //血氧

            DeviceSign oxy = new DeviceSign();
            // Normal for 0 or at least 95, so 94 gets the alarm colour.
            if (mSelectedDevice.BO == 0 || mSelectedDevice.BO >= 95) {
                oxy.color = ContextCompat.getColor(this, R.color.text_sign_color);
            } else {
                oxy.color = ContextCompat.getColor(this, R.color.text_sign_alarm);
            }
            oxy.Value = mSelectedDevice.BO == 0 ? "--" : String.valueOf((int) mSelectedDevice.BO);
            oxy.Descrip = getString(R.string.shouhu_sign_text_oxy) + "(%)";
            oxy.ImgeId = R.mipmap.icon_oxy;
            oxy.FieldName = "BO";
            //每分钟呼吸次数
            DeviceSign cpm = new DeviceSign();
            // Since && binds tighter than ||, this reads as RR equal to 0, or RR from 12 to 24
            // inclusive; for example, 25 gets the alarm colour.
            if (mSelectedDevice.RR == 0 || mSelectedDevice.RR >= 12 && mSelectedDevice.RR <= 24) {
                cpm.color = ContextCompat.getColor(this, R.color.text_sign_color);
            } else {
                cpm.color = ContextCompat.getColor(this, R.color.text_sign_alarm);
            }
            cpm.Value = mSelectedDevice.RR == 0 ? "--" : String.valueOf((int) mSelectedDevice.RR);
            cpm.Descrip = getString(R.string.shouhu_sign_text_cpm) + "(cpm)";
            cpm.ImgeId = R.mipmap.icon_cpm;
            cpm.FieldName = "RR";
            DeviceSign cough = new DeviceSign();
            // The cough cell always uses the normal colour, and shows "--" only when CO is 0.
            cough.color = ContextCompat.getColor(this, R.color.text_sign_color);
            cough.Value = mSelectedDevice.CO == 0 ? "--" : String.valueOf(mSelectedDevice.CO);
            cough.Descrip = getString(R.string.shouhu_sign_text_cough) + "(" + getString(R.string.shouhu_sign_times_unit) + ")";
            cough.ImgeId = R.mipmap.icon_cough;
            cough.FieldName = "CO";
            signList.add(TP);
            signList.add(bpm);
            signList.add(mmhg);
            signList.add(oxy);
            signList.add(cpm);
            signList.add(cough);
            mDeviceSignAdapter.notifyDataSetChanged();
        } else {
            // INVISIBLE keeps the wear and step views' space in the layout, while the grid and
            // divider use GONE and collapse.
            mTVWearStatus.setVisibility(View.INVISIBLE);
            mIvWalkNumber.setVisibility(View.INVISIBLE);
            mTVWalkNumber.setVisibility(View.INVISIBLE);
            mRecyclerViewSign.setVisibility(View.GONE);
            view_sign.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates a fresh marker view on each update and replaces the previous marker. It requires a
     * non-null mSelectedDevice, which drawDevice checks.
     */
    private void device2MarkerItem() {
        View view = View.inflate(this, R.layout.view_for_avator_and_work_mode, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tv = (TextView) view.findViewById(R.id.tv_avator_work_mode);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_avator_avator);
        final LocationData locationData = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
        // IC 5 and 6 hide the status text. Other IC values show the run text for RS 1, the stop
        // text for RS 2, and nothing for any other RS.
        if (mSelectedDevice.IC == 5 || mSelectedDevice.IC == 6) {
            tv.setVisibility(View.GONE);
        } else {
            if (mSelectedDevice.RS == 1) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(R.string.text_run);
            } else if (mSelectedDevice.RS == 2) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(R.string.text_stop);
            } else {
                tv.setVisibility(View.GONE);
            }
        }
        // Without an HPU image the marker is added at once with the default avatar. Otherwise it
        // is added only inside the image callback, so the old marker stays until the image
        // arrives.
        if (TextUtils.isEmpty(mSelectedDevice.HPU)) {
            iv.setImageResource(R.mipmap.icon_touxiang001);
            MarkerItem markerItem = new MarkerItem(locationData, view, mSelectedDevice.II);
            if (mMarkerID != null) {
                mIMapView.removeMarker(mMarkerID);
            }
            // The previous marker is removed first, and the id returned by addMarker is kept for
            // the next replacement.
            mMarkerID = mIMapView.addMarker(markerItem, 3, null);
        } else {
            ImageLoader.get().loadIntoCircleCallBack(this, mSelectedDevice.HPU, iv, new ImageLoader.ResultListener() {
                @Override
                public void onResourceReady(Bitmap bitmap) {
                    // II is read from mSelectedDevice when the image arrives, while the position
                    // was captured when this method ran.
                    MarkerItem markerItem = new MarkerItem(locationData, view, mSelectedDevice.II);
                    if (mMarkerID != null) {
                        mIMapView.removeMarker(mMarkerID);
                    }
                    mMarkerID = mIMapView.addMarker(markerItem, 3, null);
                }
            });
        }
    }


    /**
     * Registered in onResume and unregistered in onPause. For the live-location action it
     * dismisses the loading dialog, stores the device, resets the gallery list to that single
     * device, then draws, requests the address and refreshes the panel. Every action, known or
     * not, gets a success result.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public String getName() {
            return "component_dynamic_device";
        }

        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                case "dynamic_device_receive_livelocation"://设备实时信息修改，包括设备定位，卫星，信号，电量，运动状态等等
                    mLoadingDialog.dismiss();
                    mDeviceArrayList.clear();
                    // The passed device replaces the current selection, and later clicks, polling
                    // and sendCommond all use it.
                    mSelectedDevice = cc.getParamItem("device_key_device_digital");
                    mDeviceArrayList.add(mSelectedDevice);
                    mDevicesAvatorAdapter.setData(mDeviceArrayList);
                    drawDevice();
                    getDeviceOtherInfo();
                    showDeviceInfo();
                    break;
                default:
                    break;
            }
            // The result is sent here before returning, and onCall returns false so CC does not
            // wait for a later result.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }
    };
    /**
     * Registered in onCreate and unregistered in finish, so alarm counts keep updating while the
     * activity is paused.
     */
    private MsgDC mDynamicComponentMsg = new MsgDC();//消息组件的动态组件

    /**
     * Handles the message component's alarm-count notice by reading the stored count and updating
     * the badge. Returning true from shouldActionRunOnMainThread makes CC run its actions on the
     * main thread, which the badge update needs.
     */
    public class MsgDC implements IDynamicComponent, IMainThread {
        @Override
        public String getName() {
            return "component_dynamic_main_msg";
        }

        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                //新的告警提示
                case "dynamic_main_msg_receive_msg_count":
                    // Same key and 99+ cap as the delayed read in onResume.
                    int newAlarmCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
                    LogUtil.e("新告警数量 " + newAlarmCount);
                    if (mTvAlertCount != null) {
                        mTvAlertCount.setVisibility(newAlarmCount > 0 ? View.VISIBLE : View.GONE);
                        mTvAlertCount.setText(" " + (newAlarmCount > 99 ? "99+" : newAlarmCount) + " ");
                    }
                    break;
                default:
                    break;

            }
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public Boolean shouldActionRunOnMainThread(String s, CC cc) {
            return true;
        }
    }


    //初始化地图类型选择底部弹窗
    private void initBottomMapTypeSelect() {
        // Builds the sheet only once. The 2D and satellite rows switch the map type and mark the
        // chosen row; the street-view row opens StreetViewActivity only with a selected device and
        // when getMapType() returns 1.
        if (bottomSheetDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_map_type_select, null);
            map2d = (TextView) dialogView.findViewById(R.id.tv_bottom_dialog_2d);
            satellite = (TextView) dialogView.findViewById(R.id.tv_bottom_dialog_satellite);
            street_view = (TextView) dialogView.findViewById(R.id.tv_bottom_dialog_street_view);
            bottomSheetDialog = new BottomSheetDialog(this);
            bottomSheetDialog.setContentView(dialogView);
            // The 2D row starts marked as selected.
            mapTypeSelectStatus(1);
            dialogView.findViewById(R.id.iv_bottom_dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                }
            });
            map2d.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    mapTypeSelectStatus(1);
                    // setMapType receives true from the 2D row and false from the satellite row.
                    mIMapView.setMapType(true);
                }
            });
            satellite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    mapTypeSelectStatus(2);
                    mIMapView.setMapType(false);
                }
            });
            street_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    // mapTypeSelectStatus(3) changes no selection, so the highlight stays on the
                    // previous row.
                    mapTypeSelectStatus(3);
                    if (mSelectedDevice == null || MultilingualUtil.getMapType() != 1) {
                        return;
                    }
                    //打开街景界面
                    Intent intent = new Intent(ShouHuMainActivity.this, StreetViewActivity.class);
                    intent.putExtra("map_key_selected_device", mSelectedDevice);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Only 1 and 2 change the selected rows; any other value leaves both unchanged.
     */
    public void mapTypeSelectStatus(int type) {
        if (type == 1) {
            map2d.setSelected(true);
            satellite.setSelected(false);
        } else if (type == 2) {
            map2d.setSelected(false);
            satellite.setSelected(true);
        }
    }

    /**
     * 发送点名下发
     */
    private static long mLastClickTime;

    /**
     * Builds a command with IMEI, CmdCode, SendQualityLevel 2 and a ParamVals array holding one
     * empty string, and sends it through component_order. mLastClickTime is static, so the
     * five-second window is shared by all instances and survives recreation within the process.
     * Every caller has already checked that mSelectedDevice is non-null.
     */
    private void sendCommond() {
        //IMEI，CmdCode，SendQualityLevel，ParamVals

        //5秒内重复点名无效
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - mLastClickTime;
        // A call 3000 ms after the last accepted one is dropped, while one 5000 ms after goes
        // through. Math.abs also drops calls when the clock has moved back by less than five
        // seconds.
        if (Math.abs(timeD) < 5 * 1000) {
            return;
        }
        mLastClickTime = currentTime;
        JSONObject jsonObject = null;
        try {
            JSONArray array = new JSONArray();
            array.put("");
            String code = "1050";
            // IC 17 uses code 32004 in place of the default 1050.
            if (mSelectedDevice.IC == 17) {///体征点名
                code = "32004";
            }

            jsonObject = new JSONObject();
            jsonObject.put("IMEI", mSelectedDevice.II);
            jsonObject.put("CmdCode", code);
            jsonObject.put("SendQualityLevel", 2);
            jsonObject.put("ParamVals", array);
            CC.obtainBuilder("component_order")
                    .setActionName("order_send_command")
                    .addParam("order_key_command_json", jsonObject.toString())
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                // The send result is only logged; the switch takes no action for
                                // either case.
                                Integer sendResult = (Integer) result.getDataItem("order_key_send_result");
                                LogUtil.e("点名下发结果 " + sendResult);
                                switch (sendResult) {
                                    case 0x00:
                                        break;
                                    case 0x01:
                                        break;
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

    /**
     * Stops location, destroys the map and unregisters the message component before super.finish.
     * onDestroy repeats the stop and destroy steps.
     */
    @Override
    public void finish() {
        if (mIGeolocation != null) {
            mIGeolocation.stopPosition();
        }
        mIMapView.onDestroy();
        CC.unregisterComponent(mDynamicComponentMsg);
        super.finish();
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long mExitTime = 0;

    @Override
    protected boolean enableSliding() {
        return false;
    }

    /**
     * Set by a confirmed double back press; onDestroy reads it to end the process.
     */
    private boolean exit = false;

    @Override
    public void onBackPressed() {
        _exit();
    }

    /**
     * Two presses within 2000 ms exit. For example, presses at 0 and 1500 ms leave, while presses
     * at 0 and 2500 ms only show the toast again and restart the window.
     */
    private void _exit() {
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastHelper.showToast(getResources().getString(R.string.toast_press_again_will_quit));
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            exit = true;
        }
    }

    @Override
    public void onDestroy() {
        // The map view is taken out of the container and the field cleared before the map and
        // location are shut down.
        mMapContainer.removeAllViews();
        mMapContainer = null;
        if (mIGeolocation != null) {
            mIGeolocation.stopPosition();
        }
        mIMapView.onDestroy();
        super.onDestroy();
        if (exit) {
            exit = false;
            // Runs only after a confirmed double back press and ends the whole app process, not
            // just this activity.
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Each run toggles the no-network banner. When the app is not in the background, it shows the
     * loading dialog, which the dynamic component dismisses on a live-location update, and
     * requests the device data.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // 检查网络
            if (!NetworkUtil.checkNetwork(getApplicationContext())) {
                findViewById(R.id.ll_no_network).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_no_network).setVisibility(View.GONE);
            }

            // In the background only the banner is updated, and no request or dialog is started.
            if (!isBackground()) {//不过后台就调用
                mLoadingDialog.show();
                // Before the first update there is no device, so a Device built from the user
                // account parsed as a long is sent; afterwards the current mSelectedDevice is
                // sent. persistent_timeout is passed as 10.
                CC.obtainBuilder("component_device")
                        .setActionName("device_get_device_digital_by_terid")
                        .addParam("persistent_timeout", 10L)
                        .addParam("map_key_selected_device", (mSelectedDevice == null ? new Device(Long.parseLong(mUser.UserAccount)) : mSelectedDevice))
                        .cancelOnDestroyWith(ShouHuMainActivity.this)
                        .build()
                        .call();
            }
        }
    };

}
