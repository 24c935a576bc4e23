/*
 * Shows the user's devices as markers on a map, lets one be selected and kept current by polling,
 * draws that device's fence, and opens trail replay for it. Device lists and per-device updates
 * arrive through two CC dynamic components, which are registered in onResume and unregistered in
 * onPause; they fill mDeviceList or patch mSelectedDevice and forward the result to
 * component_dynamic_main. mRunnable is restarted through reStartPolling after each selection
 * change. It asks component_device for the whole list, or, once a device is selected, for that
 * device's data, fence and counts. drawMoreDevice turns mDeviceList into markers using two LRU
 * caches and draws the selected device as its own marker; it needs the map to have loaded, so
 * onMapLoaded repeats the draw. mSelectedDevice, isShowAll, autoSetCenter and isDeviceF hold the
 * selection state, and clicks, map touches and component calls all change them.
 */
package cn.zalvotec.map.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.MRegionModel;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.base.utils.UmengStatisticUtil;
import cn.zalvotec.base.utils.UserUtil;
import cn.zalvotec.base.widget.dialog.DialogSimple;
import cn.zalvotec.map.R;
import cn.zalvotec.mapbase.IGeolocation;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.LocateListener;
import cn.zalvotec.mapbase.listener.OnMapClickListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;
import cn.zalvotec.mapbase.listener.OnMapTouchListener;
import cn.zalvotec.mapbase.listener.OnMarkerClickListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.dssaw.permission.DuPermission;
import com.dssaw.permission.PermissionCallback;
import com.dssaw.permission.bean.PermissionBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 综合视图页面
 */
public class MainMapFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Used both as the polling interval in milliseconds and, divided by 1000 and reduced by 5, as
     * the request timeout in seconds: 15000 gives 10, and the 20000 set in onCreateView gives 15.
     * Because the field is static, a raised value stays for every later instance in the same
     * process.
     */
    public static long TIME_MAIN_PAGE_REFRESH_SPACE = 15000;// 首页刷新时间间隔
    /**
     * Passed to Calendar.add with DAY_OF_YEAR, so -1 moves the start of the count window back one
     * calendar day from now.
     */
    private static final int toOldDayCount = -1;//起始时间向前偏移的天数


    /**
     * Registered as component_dynamic_device. Other components call it to push device lists and
     * per-device updates. Whatever the action, it replies with a success result before returning.
     */
    private IDynamicComponent mDeviceDynamicComponent = new IDynamicComponent() {
        @Override
        public boolean onCall(CC cc) {
            String actionName = cc.getActionName();
            switch (actionName) {
                case "dynamic_device_receive_terlist":// 收到设备列表
                    // The list arrives untyped through CC params and is cast unchecked. A null
                    // list leaves everything unchanged and sends nothing on to the main component.
                    List<Device> deviceList = (List<Device>) cc.getParamItem("device_key_device_list");
                    if (deviceList != null) {
                        // Filters and stores the list. If the incoming list is empty,
                        // resolveDeviceList returns early, so the previous mDeviceList is what
                        // gets forwarded below.
                        resolveDeviceList(deviceList);
                        // Forwards the filtered mDeviceList rather than the raw list, so the main
                        // component sees only devices that have coordinates.
                        CC.obtainBuilder("component_dynamic_main")
                                .setActionName("dynamic_main_receive_device_list")
                                .addParam("dynamic_main_key_device_list", mDeviceList)
                                .build().call();
                    }
                    break;
                case "dynamic_device_receive_livelocation":// 更新实时位置信息
                    Device device = (Device) cc.getParamItem("device_key_device_digital");
                    // Devices are matched by II. An update for any device other than the selected
                    // one changes nothing here, but the current selection is still forwarded
                    // below.
                    if (mSelectedDevice != null && mSelectedDevice.II == device.II) {
                        // Sharing lastTime with the refresh button means that a refresh tap within
                        // 5000 ms of a pushed update only recenters the map and does not fetch
                        // again.
                        lastTime = System.currentTimeMillis();//重置点击刷新保护时间
                        // Copies into the existing mSelectedDevice object. After a marker click
                        // that object is the same instance held in mDeviceList, so the redraw
                        // below picks up the new position.
                        mSelectedDevice.copyDevice(device);
                        getAddress();  //地址解析
                        drawMoreDevice();
                    }
                    // Sent whether or not the update matched, so the main component always gets
                    // the current selection, which may be null.
                    CC.obtainBuilder("component_dynamic_main").
                            setActionName("dynamic_main_receive_selected_device")
                            .addParam("map_key_selected_device", mSelectedDevice)
                            .build().call();
                    break;
                // Unlike the live-location case, only menu is copied. Position, address and
                // markers are left as they are.
                case "dynamic_device_receive_appfun":// 更新设备信息
                    device = (Device) cc.getParamItem("device_key_device_digital");
                    if (mSelectedDevice != null && mSelectedDevice.II == device.II) {
                        mSelectedDevice.menu = device.menu;// 仅设备信息变化
                    }
                    CC.obtainBuilder("component_dynamic_main").setActionName(
                            "dynamic_main_receive_selected_device").addParam(
                            "map_key_selected_device", mSelectedDevice).build().call();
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
     * Registered as component_dynamic_main_map. Other components use it to restart polling or to
     * select a device on this map.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public boolean onCall(CC cc) {
            String actionName = cc.getActionName();
            switch (actionName) {
                case "dynamic_main_map_restart_loop":// 重启轮询
                    // Any drawn fence is removed first, so the next refreshFence redraws it from
                    // whatever deviceFence is set below.
                    deleteFence(); //清空围栏信息
                    // isDeviceF set back to true makes the next drawMoreDevice run its first-draw
                    // path again while isShowAll stays true: fit all devices, then reselect the
                    // stored or first device.
                    isShowAll = true;
                    isDeviceF = true;
                    Device device = (Device) cc.getParamItem("map_key_selected_device");
                    // With a device given, only its deviceFence is carried into the current
                    // selection, and isShowAll false keeps that selection drawn alone. Without
                    // one, the selection is dropped, and the redraw removes the separate selected
                    // marker.
                    if (device != null) {
                        mSelectedDevice.deviceFence = device.deviceFence;
                        isShowAll = false;
                        isDeviceF = true;
                    } else {
                        mSelectedDevice = null;
                        drawMoreDevice();
                    }
                    // Restarts polling so that mRunnable picks the list or the selected device
                    // according to the state set above.
                    reStartPolling(mRunnable, TIME_MAIN_PAGE_REFRESH_SPACE);
                    break;
                case "dynamic_main_map_refresh_selected_device":// 选中设备
                    // The target is appended only if no entry already has its II. Otherwise the
                    // existing entry stays, and the marker click below selects that entry, not the
                    // passed object.
                    Device tagert = (Device) cc.getParamItem("map_key_selected_device");
                    // Stays 0 unless some listed device matches the target's II, in which case it
                    // becomes 1.
                    int mark = 0;
                    for (Device listedDevice : mDeviceList) {
                        if (listedDevice.II == tagert.II) {
                            mark = 1;
                            break;
                        }
                    }
                    if (mark == 0) mDeviceList.add(tagert);
                    // Goes through the same path as tapping a marker: it selects the device, shows
                    // the buttons, redraws and restarts polling.
                    mOnMarkerClickListener.onMarkerClick(tagert.II);
                    break;
                default:
                    break;
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_main_map";
        }
    };


    private View mRootView;
    private FrameLayout mMapContainer;
    /**
     * Map abstraction returned by MapFactory in initMapView. Every drawing, centering and listener
     * call in this class goes through it.
     */
    private IMapView mIMapView;
    private CheckBox mTrafficEnableShow;
    private CheckBox mapTypShow;
    /**
     * Toggled by the rl_lukuang button and passed straight to setTrafficEnabled.
     */
    private boolean trafficEnable = false;
    /**
     * Flipped by the rl_map_type button after the checkbox is updated, so the checkbox shows the
     * value from before the flip.
     */
    private boolean mapTypeNormal = true;
    /**
     * When true, a map click clears the selection entirely, and drawMoreDevice may fit every
     * device into view. It is false while one device is shown alone after a marker click.
     */
    private boolean isShowAll = true;
    private boolean isMapLoaded = false;//地图基础信息加载完成
    /**
     * Also reset to true by the restart-loop action, so the first-draw path can run more than
     * once.
     */
    private boolean isDeviceF = true;//是否第一次绘制设备
    private boolean isLatlogF = true;//是否第一次定位位置
    /**
     * Cleared by any map touch. Set again by selecting a device, by the refresh button, or by the
     * location button in some cases.
     */
    private boolean autoSetCenter = true;//选中状态下,自动定位到设备

    private RelativeLayout mDeviceRefresh;//刷新按钮
    private ImageView mIvShowTrailReplay;//轨迹播放
    private RelativeLayout mLlTrailReplayMenu;//轨迹回放子菜单,今日和三天

    private android.view.ViewGroup.LayoutParams mLlTrailReplayMenuPayoutParams;

    private IGeolocation mIGeolocation;
    private TextView mTvTrailReplayOnce;
    private TextView mTvTrailReplayThrice;
    private ImageView mDeviceIconRefresh;
    /**
     * Last zoom reported by the status listener. refreshFence uses it for fence transparency, and
     * changeDevice2MarkItem uses it for the centering zoom.
     */
    private float zoomLevel = 0;
    private LocationData mLocationData;//当前位置
    /**
     * Holds only devices whose LA and LO are not both zero. Selection always takes an entry from
     * this list.
     */
    private List<Device> mDeviceList = new ArrayList<>();//设备列表,多台设备
    private Device mSelectedDevice;//选中设备
    /**
     * Id of the marker drawn separately for the selected device. It is null when no such marker is
     * on the map.
     */
    private String mMarkerID;//选中设备覆盖物id
    /**
     * Null means no fence circle is drawn. refreshFence creates the circle when it is null and
     * moves it otherwise.
     */
    private String mFenceCircleId;
    /**
     * Null means no line is drawn between the fence center and the device.
     */
    private String mFenceLineId;
    private View mVTrailReplayOnce;
    private View mVTrailReplayThrice;
    /**
     * Read from SPUtil under last_selected_IMEI in drawMoreDevice, and falls back to the first
     * device's II when no listed device matches.
     */
    long last_selected_IMEI;

    /**
     * Each run asks for data with a timeout 5 seconds shorter than the interval, e.g. 15000 / 1000
     * - 5 = 10 seconds. Whether it asks for the list or for one device depends on mSelectedDevice
     * at run time.
     */
    Runnable mRunnable = new Runnable() {// 轮询任务
        @Override
        public void run() {
            if (mSelectedDevice != null) {
                getSelectedDeviceDigital(TIME_MAIN_PAGE_REFRESH_SPACE / 1000 - 5);
            } else {
                getCollectionDeviceList(TIME_MAIN_PAGE_REFRESH_SPACE / 1000 - 5);
            }
        }
    };

    /**
     * Both strings are rebuilt on every getSelectedDeviceDigital call and are used only for the
     * new-count request.
     */
    private String endTime;
    private String startTime;


    /**
     * 获取收藏的设备列表
     */
    private void getCollectionDeviceList(long timeout) {
        // Skipped while isBackground() is true. cancelOnDestroyWith ties the call to this fragment
        // so that it is cancelled when the fragment is destroyed.
        if (!isBackground())
            CC.obtainBuilder("component_device").
                    setActionName("device_get_collect_device_list_by_user")
                    .addParam("user_key_user", mUser)
                    .addParam("persistent_timeout", timeout)
                    .cancelOnDestroyWith(this).build().call();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // onDestroyView sets mRootView to null, so this block runs again each time the view is
        // recreated. That rebuilds the map and finds the views again, instead of reusing a view
        // whose map has been destroyed.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_map, container, false);
            mTrafficEnableShow = mRootView.findViewById(R.id.cb_lukuang);
            mapTypShow = mRootView.findViewById(R.id.cb_map_type);
            mMapContainer = mRootView.findViewById(R.id.rl_map_container);
            mDeviceRefresh = mRootView.findViewById(R.id.device_refresh);
            mDeviceIconRefresh = mRootView.findViewById(R.id.device_icon_refresh);
            mIvShowTrailReplay = mRootView.findViewById(R.id.iv_show_trail_replay);
            mLlTrailReplayMenu = mRootView.findViewById(R.id.ll_trail_replay_menu);
            mTvTrailReplayOnce = mRootView.findViewById(R.id.tv_trail_replay_once);
            mVTrailReplayOnce = mRootView.findViewById(R.id.v_trail_replay_once);
            mTvTrailReplayThrice = mRootView.findViewById(R.id.tv_trail_replay_thrice);
            mVTrailReplayThrice = mRootView.findViewById(R.id.v_trail_replay_thrice);
            // In right-to-left layouts the menu background is turned 180 degrees so that it faces
            // the other way.
            if (MultilingualUtil.rtlLayout()) {
                mRootView.findViewById(R.id.v_trail_replay_menu_bg).setRotation(180);
            }

            // Changes the shared static interval. It takes effect when onResume restarts polling,
            // which runs after this.
            if (UserUtil.isAgent(mUser)) {
                TIME_MAIN_PAGE_REFRESH_SPACE = 20 * 1000;
            }

            // Must come after the views are found, because it may show a dialog. It starts
            // location only once permission is granted.
            checkLocationPermission();
            // Creates the map view inside mMapContainer, which was found above.
            initMapView();
            // Each of these ids must exist in fragment_map, because addListener sets the listener
            // on each found view without checking for null.
            addListener(R.id.rl_zoomin,
                    R.id.rl_zoomout,
                    R.id.device_location,
                    R.id.rl_map_type,
                    R.id.device_refresh,
                    R.id.iv_show_trail_replay,
                    R.id.tv_trail_replay_once,
                    R.id.tv_trail_replay_thrice,
                    R.id.tv_trail_replay_48,
                    R.id.tv_trail_replay_24,
                    R.id.tv_trail_replay_current_week,
                    R.id.tv_trail_replay_last_week,
                    R.id.tv_trail_replay_more,
                    R.id.rl_lukuang);
        }
        return mRootView;
    }

    /**
     * 检查 定位权限
     */
    private void checkLocationPermission() {
        // Permission is requested only when the GPS provider is on. Otherwise the dialog sends the
        // user to the system location settings, and location is not started on this path.
        LocationManager locationManager =
                (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsProvider) {
            // The dialog text is built from map_access_fine_location with the app name filled in.
            DuPermission.with(getContext()).permissions("android.permission.ACCESS_FINE_LOCATION")
                    .showDialog(true)
                    .modifyDialogMsg(String.format(Locale.ENGLISH, getString(R.string.map_access_fine_location),
                            getString(R.string.app_name)))
                    .request(new PermissionCallback() {

                        @Override
                        public void hasPermission() {
                            LogUtil.e("初始化定位");
                            initLocation();
                        }

                        @Override
                        public void noPermissions(List<PermissionBean> noPermissions, List<PermissionBean> permanentDeniedPermissions) {
                        }
                    });
        } else {
            new DialogSimple(getContext()).setTitle(getString(R.string.permission_location_rationale))
                    .setMessage(getString(R.string.permission_location_rationale_again))
                    .setPositiveButton(null, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, is treated like a denial, and
        // only the first permission's result is checked.
        if (grantResults.length == 0 ||
                grantResults[0] == PackageManager.PERMISSION_DENIED) {
            return;
        }
        initLocation();
    }

    /**
     * 获取选中设备的数字字段
     */
    private void getSelectedDeviceDigital(long timeout) {
        // Requires mSelectedDevice to be non-null, because it is read without a check inside this
        // block. Every request is skipped while the fragment is in the background.
        if (!isBackground()) {

            CC.obtainBuilder("component_device").
                    setActionName("device_get_device_digital_by_terid")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .addParam("persistent_timeout", timeout)
                    .cancelOnDestroyWith(this).build().call();

            CC.obtainBuilder("component_device").
                    setActionName("device_get_device_bottommenu_by_terid")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .addParam("persistent_timeout", timeout)
                    .cancelOnDestroyWith(this).build().call();

            // A fence already held by the device is redrawn and forwarded at once. Otherwise it is
            // fetched, and the callback redraws it when it arrives.
            if (mSelectedDevice.deviceFence != null) {
                refreshFence();
                CC.obtainBuilder("component_dynamic_main").
                        setActionName("dynamic_main_receive_selected_device")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .build().call();
            } else {
                CC.obtainBuilder("component_fence").
                        setActionName("fence_get_fence_by_terid")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .addParam("user_key_user", mUser)
                        .cancelOnDestroyWith(this).build()
                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                // The reply arrives later on the main thread. By then the
                                // selection may have been cleared or switched to another II, and
                                // in either case the reply is dropped.
                                if (mSelectedDevice == null) return;
                                if (result.isSuccess()) {
                                    Device device = (Device) result.getDataItem("map_key_selected_device");
                                    if (device.II != mSelectedDevice.II) return;
                                    mSelectedDevice.deviceFence = device.deviceFence;
                                    refreshFence();

                                    CC.obtainBuilder("component_dynamic_main").
                                            setActionName("dynamic_main_receive_selected_device")
                                            .addParam("map_key_selected_device", mSelectedDevice)
                                            .build().call();
                                } else {
                                    LogUtil.e(result.getErrorMessage());
                                }
                            }
                        });
            }

            // The key is the device's II followed by refresh_start_time. With the default 0,
            // adding 1000 gives exactly 1000, which the check below treats as nothing stored.
            long reTime = SPUtil.getLong(mSelectedDevice.II + "refresh_start_time", 0);
            // Moves the start one second past the stored time. A stored value T becomes a start of
            // T + 1000 ms.
            reTime += 1000;
            // With nothing stored, the window starts toOldDayCount days before now; either start is
            // converted with GetUTCStrFromGTMStr.
            if (reTime == 1000) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, toOldDayCount);
                startTime = TimeZoneUtil.GetUTCStrFromGTMStr(TimeUtil.getStringFromLong(calendar.getTimeInMillis()), "");
            } else
                startTime = TimeZoneUtil.GetUTCStrFromGTMStr(TimeUtil.getStringFromLong(reTime), "");

            // The window ends now, converted the same way as the start.
            endTime = TimeUtil.getStringFromLong(System.currentTimeMillis());
            endTime = TimeZoneUtil.GetUTCStrFromGTMStr(endTime, "");

            // Accounts whose AccountType is 1 never request the new count, so newMsgCount stays as
            // it was for them.
            if (mUser.AccountType != 1) {
                CC.obtainBuilder("component_device").
                        setActionName("device_get_new_count_by_imei")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .addParam("device_key_start_time", startTime)
                        .addParam("device_key_end_time", endTime)
                        .cancelOnDestroyWith(this).build()
                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                if (result.isSuccess()) {
                                    Device device = (Device) result.getDataItem("map_key_selected_device");
                                    // A reply for a device that is no longer selected is dropped,
                                    // which keeps a slow reply from writing into another device.
                                    if (mSelectedDevice == null || device.II != mSelectedDevice.II) {
                                        return;
                                    }
                                    mSelectedDevice.newMsgCount = device.newMsgCount;
                                    CC.obtainBuilder("component_dynamic_main").
                                            setActionName("dynamic_main_receive_selected_device")
                                            .addParam("map_key_selected_device", mSelectedDevice)
                                            .build().call();
                                } else {
                                    LogUtil.e(result.getErrorMessage());
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onResume() {
        // mDeviceDynamicComponent is registered before super.onResume and mDynamicComponent after it.
        // Both are unregistered in onPause, so neither receives calls while paused.
        CC.registerComponent(mDeviceDynamicComponent);

        super.onResume();
        CC.registerComponent(mDynamicComponent);
        // The map view's own lifecycle follows the fragment's, and onPause below pauses it again.
        mIMapView.onResume();
        // Restarts polling with the current interval, which onCreateView may have raised, and
        // without it nothing would poll after returning to this page.
        reStartPolling(mRunnable, TIME_MAIN_PAGE_REFRESH_SPACE);
    }

    @Override
    public void onPause() {
        CC.unregisterComponent(mDeviceDynamicComponent);

        super.onPause();
        CC.unregisterComponent(mDynamicComponent);

        mIMapView.onPause();
        // Stops mRunnable, so no list or device requests are made while the page is paused.
        cancelPolling();
    }

    /**
     * 解析位置坐标
     */
    public void getAddress() {
        // Requires a selected device when called. LA, LO and CA are joined with commas in that
        // order into one string parameter.
        CC.obtainBuilder("component_device").
                setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", mSelectedDevice.LA + ","
                        + mSelectedDevice.LO + "," + mSelectedDevice.CA)
                .cancelOnDestroyWith(this).build().callAsyncCallbackOnMainThread(new
                                                                                         IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            // Checks only that some device is still selected, then stores the
                            // address in it and forwards the selection.
                            if (mSelectedDevice != null) {
                                mSelectedDevice.address = result.getDataItem("device_key_device_address");
                                CC.obtainBuilder("component_dynamic_main")
                                        .setActionName("dynamic_main_receive_selected_device")
                                        .addParam("map_key_selected_device", mSelectedDevice)
                                        .build().call();
                            }
                        }
                    }
                });
    }

    /**
     * 刷新围栏
     */
    public void refreshFence() {
        // Draws only for a selected device whose isSelected is true and whose fence has a FenceId
        // above 0. In every other case the fence drawing is removed.
        if (mSelectedDevice != null && mSelectedDevice.isSelected && mSelectedDevice.deviceFence != null && mSelectedDevice.deviceFence.FenceId > 0) {
            int ALPHA = 30;
            // Fill transparency depends on zoom: alpha 30 normally and 10 when zoomLevel is above
            // 17. At zoom 18 the circle becomes fainter.
            if (zoomLevel > 17) ALPHA = 10;
            MRegionModel deviceFence = mSelectedDevice.deviceFence.MRegionS;
            // Center[1] goes into LocationData's first argument and Center[0] into its second.
            double Longitude = deviceFence.Center[0];
            double Latitude = deviceFence.Center[1];
            int SR = deviceFence.SR;
            LocationData locationData = new LocationData(Latitude, Longitude);
            // The radius SR is given only when the circle is first created. Later calls move it
            // and recolor it, which lets the alpha follow zoom changes.
            if (mFenceCircleId == null)
                mFenceCircleId = mIMapView.drawCircle(locationData, SR, Color.argb(ALPHA, 255, 0, 0));
            else {
                mIMapView.moveCircle(mFenceCircleId, locationData, Color.argb(ALPHA, 255, 0, 0));
            }

            LocationData cur = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
            // The distance between the device and the fence center decides below whether a
            // connecting line is shown.
            double distance = mIMapView.getDistance(cur, locationData);
            // Below 300, in getDistance's units, no connecting line is drawn, and one drawn before
            // is removed.
            if (distance < 300) {
                mIMapView.removeLine(mFenceLineId);
                mFenceLineId = null;
                return;
            }
            // The line runs from the fence center to the device's current position. It is created
            // once, then moved with the same two points.
            List<LocationData> locationDatas = new ArrayList<>();
            locationDatas.add(locationData);
            locationDatas.add(cur);

            if (mFenceLineId == null) {
                mFenceLineId = mIMapView.drawLine(locationDatas, Color.RED, 4);
            } else {
                mIMapView.moveLine(mFenceLineId, locationDatas);
            }
        } else {
            deleteFence();
        }
    }

    private void deleteFence() {
        // The circle id decides: the line is removed together with the circle, and clearing both
        // ids makes the next refreshFence draw both again.
        if (mFenceCircleId != null) {
            mIMapView.removeCircle(mFenceCircleId);
            mIMapView.removeLine(mFenceLineId);
            mFenceCircleId = null;
            mFenceLineId = null;
        }
    }


    private void initMapView() {
        // The factory gets the application context, while the view itself is created with the
        // fragment's context and reports to mMapLoadListener once loaded.
        mIMapView = MapFactory.getMapInstance(getContext().getApplicationContext());
        ViewGroup mapView = mIMapView.createMapView(getContext(), null, mMapLoadListener);
        // The map view fills its container, matching its parent in both directions.
        RelativeLayout.LayoutParams mapLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.
                LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, mapLayoutParams);
        mIMapView.setOnMapTouchListener(mOnMapTouchListener);// 地图 触摸监听
        mIMapView.setOnMapClickListener(mOnMapClickListener);// 地图 点击监听
        mIMapView.setOnMapStatusChangeListener(mOnMapStatusChangeListener);// 地图 状态改变监听
    }

    /**
     * 初始化位置
     */
    private void initLocation() {
        // Reached only after location permission is granted. Results go to mLocateListener, and
        // onDestroyView stops positioning when this field is set.
        mIGeolocation = MapFactory.getGeolocationModule(getContext().getApplicationContext());
        mIGeolocation.initLocationClient();
        mIGeolocation.startPosition(mLocateListener);// 开启定位
    }



    // 地图触摸监听,取消自动跟随设备
    private OnMapTouchListener mOnMapTouchListener = new OnMapTouchListener() {

        @Override
        public void onTouch() {
            // Any touch stops the map from following the selected device until a selection,
            // refresh or location-button action sets it again.
            autoSetCenter = false;
        }
    };


    // 地图点击监听,如果选中设备,取消选中
    private OnMapClickListener mOnMapClickListener = new OnMapClickListener() {

        @Override
        public void OnMapClick() {
            // With nothing selected a map click does nothing, and the selection buttons keep their
            // current visibility.
            if (mSelectedDevice == null) {
                return;
            }
            mIvShowTrailReplay.setVisibility(View.GONE);
            mDeviceRefresh.setVisibility(View.GONE);
            mLlTrailReplayMenu.setVisibility(View.GONE);
            // When the device was shown alone, it stays in mSelectedDevice with isSelected false.
            // refreshFence then draws nothing, its marker is drawn unpressed, and the map keeps
            // centering on it.
            if (isShowAll) {
                mSelectedDevice = null;
                autoSetCenter = false;
            } else {
                mSelectedDevice.isSelected = false;
                autoSetCenter = true;
            }
            deleteFence();

            drawMoreDevice();
            // A null selection is sent to the main component even when mSelectedDevice is kept,
            // because the device is no longer marked selected.
            CC.obtainBuilder("component_dynamic_main").
                    setActionName("dynamic_main_action_device")
                    .addParam("map_key_selected_device", null)
                    .build().call();
        }
    };

    private OnMapStatusChangeListener mOnMapStatusChangeListener = new OnMapStatusChangeListener() {


        @Override
        public void onMapStatusChange(float zoomLevel) {
            // Stores the zoom, then redraws the fence so that its transparency matches the new
            // zoom level.
            MainMapFragment.this.zoomLevel = zoomLevel;


            refreshFence();
        }

        @Override
        public void onMapStatusChangeFinish(float zoomLevel) {
        }

        @Override
        public void onMapStatusChangeFinish(LocationData locationData) {

        }
    };

    /**
     * 添加监听
     */
    private void addListener(@IdRes int... ids) {
        // Attaches this fragment as click listener to every id given. A missing id would fail at
        // setOnClickListener.
        for (int id : ids) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (id == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);
        } else if (id == R.id.device_location) {

            UmengStatisticUtil.setUmengOnEvent(getActivity(),"VKDeviceLocationButtonClickEvent","定位按钮点击");
            // isShowAll is flipped first, so every branch below reads the new value.
            isShowAll = !isShowAll;
            if (mSelectedDevice != null && mSelectedDevice.isSelected) {
                // With several devices, only centering on the selected device is turned on, and
                // the redraw recenters. With a single device the toggle alternates between zoom 18
                // on the device and fitting the device together with the user's own location.
                if (mDeviceList.size() > 1) {
                    autoSetCenter = true;
                    drawMoreDevice();
                } else {
                    if (isShowAll) {
                        LocationData center = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
                        mIMapView.setCenter(center, false, 18);
                        autoSetCenter = true;
                    } else {
                        List<LocationData> locationDataList = new ArrayList<>();
                        if (mLocationData != null) locationDataList.add(mLocationData);
                        if (mSelectedDevice != null) {
                            LocationData locationData = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
                            locationDataList.add(locationData);
                        }
                        // 260 dp of padding is converted to pixels for the screen density and used
                        // on both sides when fitting the two points.
                        int paddingPix = ScreenUtil.dip2px(getContext(), 260f);
                        mIMapView.setMapBounds(locationDataList, paddingPix, paddingPix, true);
                        autoSetCenter = false;
                    }
                }
            } else {
                // With no active selection, a device kept after a map click is dropped, and
                // polling switches back to the list.
                autoSetCenter = false;
                if (mSelectedDevice != null) {
                    mSelectedDevice = null;
                    drawMoreDevice();
                    reStartPolling(mRunnable, TIME_MAIN_PAGE_REFRESH_SPACE);
                }
                if (isShowAll) {
                    showAllDevices();
                } else {
                    // Does nothing until the user's own location is known or while the list is
                    // empty. Otherwise it fits every device plus the user's own location, centered
                    // on the user's own location with padding 300.
                    if (mLocationData != null) {
                        if (mDeviceList.size() == 0) return;
                        List<LocationData> locationDataList = new ArrayList<>();
                        for (Device device : mDeviceList) {
                            LocationData locationData = new LocationData(device.LA, device.LO);
                            locationDataList.add(locationData);
                        }
                        if (mLocationData != null) {
                            locationDataList.add(mLocationData);
                        }
                        mIMapView.setMapBoundsAndCenter(locationDataList, mLocationData, 300, true);
                    }
                }
            }
        } else if (id == R.id.rl_lukuang) {
            trafficEnable = !trafficEnable;
            mIMapView.setTrafficEnabled(trafficEnable);
            mTrafficEnableShow.setChecked(trafficEnable);
        } else if (id == R.id.rl_map_type) {
            // The checkbox is set before the flip, so it is checked exactly when the map type
            // passed below is not normal.
            mapTypShow.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        } else if (id == R.id.device_refresh) {
            // A 5000 ms guard limits fetches. For example, a tap at 0 ms fetches, a tap at 3000 ms
            // only recenters at zoom 18, and a tap at 6000 ms fetches again. Live-location updates
            // also move lastTime.
            if (mSelectedDevice == null) return;
            refreshAnim();//刷新动画
            autoSetCenter = true;//开启自动定位
            //5秒内多次点击只定位到设备
            if (System.currentTimeMillis() - lastTime < 5000) {
                LocationData center = new LocationData(mSelectedDevice.LA, mSelectedDevice.LO);
                mIMapView.setCenter(center, false, 18);
                return;
            }

            lastTime = System.currentTimeMillis();
            // Timeout 0 is passed here instead of the polling timeout.
            getSelectedDeviceDigital(0);
        } else if (id == R.id.iv_show_trail_replay) {// 查询轨迹

            // Requires a selected device, as this button is shown only after a marker click. IC
            // values 5, 6 and 17 get a 220 dp menu without the once and thrice entries, and any
            // other IC gets 300 dp with them.
            if (mSelectedDevice.IC == 5 || mSelectedDevice.IC == 6 || mSelectedDevice.IC == 17) {
                mLlTrailReplayMenuPayoutParams = mLlTrailReplayMenu.getLayoutParams();
                mLlTrailReplayMenuPayoutParams.height = ScreenUtil.dip2px(getContext(), 220);
                mLlTrailReplayMenu.setLayoutParams(mLlTrailReplayMenuPayoutParams);

                mTvTrailReplayOnce.setVisibility(View.GONE);
                mTvTrailReplayThrice.setVisibility(View.GONE);
                mVTrailReplayOnce.setVisibility(View.GONE);
                mVTrailReplayThrice.setVisibility(View.GONE);
            } else {
                mLlTrailReplayMenuPayoutParams = mLlTrailReplayMenu.getLayoutParams();
                mLlTrailReplayMenuPayoutParams.height = ScreenUtil.dip2px(getContext(), 300);
                mLlTrailReplayMenu.setLayoutParams(mLlTrailReplayMenuPayoutParams);

                mTvTrailReplayOnce.setVisibility(View.VISIBLE);
                mTvTrailReplayThrice.setVisibility(View.VISIBLE);
                mVTrailReplayOnce.setVisibility(View.VISIBLE);
                mVTrailReplayThrice.setVisibility(View.VISIBLE);
            }
            // The same button shows the menu when it is hidden and hides it when it is shown.
            mLlTrailReplayMenu.setVisibility(mLlTrailReplayMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.tv_trail_replay_once) {
            // Each trail entry hides the menu, then opens TrailReplayActivity with the selected
            // device and its own map_key_trail_model code.
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10181);
            startActivity(intent);
        } else if (id == R.id.tv_trail_replay_thrice) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10182);
            startActivity(intent);
        } else if (id == R.id.tv_trail_replay_24) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10183);
            startActivity(intent);
        } else if (id == R.id.tv_trail_replay_48) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10184);
            startActivity(intent);
        } else if (id == R.id.tv_trail_replay_current_week) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10185);
            startActivity(intent);
        } else if (id == R.id.tv_trail_replay_last_week) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10186);
            startActivity(intent);
        } else if (id == R.id.tv_trail_replay_more) {
            mLlTrailReplayMenu.setVisibility(View.GONE);
            Intent intent = new Intent(getContext(), TrailReplayActivity.class);
            intent.putExtra("map_key_selected_device", mSelectedDevice);
            intent.putExtra("map_key_trail_model", 10187);
            startActivity(intent);
        }
    }

    /**
     * Time in milliseconds of the last fetch triggered by the refresh button or a live-location
     * update. The refresh button compares against it.
     */
    private long lastTime = 0;

    /**
     * Counts refresh animations. Each one rotates to count times 360 degrees, an absolute angle,
     * so 360 and then 720, which makes every tap spin a full turn.
     */
    private int count = 1;

    private void refreshAnim() {
        // Taps during the 1700 ms spin are ignored here, so the click event is logged only when a
        // new spin starts.
        if (!animEnd) return;
        animEnd = false;

        UmengStatisticUtil.setUmengOnEvent(getActivity(),"VKHomeRefreshClickEvent","首页刷新按钮点击");
        mDeviceIconRefresh.animate().rotation(count++ * 360).setDuration(1700).setListener(new Animator
                .AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animEnd = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * Cleared when a spin starts and set again by onAnimationEnd.
     */
    private boolean animEnd = true;


    /**
     * 显示所有设备
     */
    private void showAllDevices() {
        // Does nothing for an empty list. Otherwise it fits every device, plus the user's own
        // location if known, with 240 dp of padding on each side.
        if (mDeviceList.size() == 0) return;
        List<LocationData> locationDataList = new ArrayList<>();
        for (Device device : mDeviceList) {
            LocationData locationData = new LocationData(device.LA, device.LO);
            locationDataList.add(locationData);
        }
        if (mLocationData != null) {
            locationDataList.add(mLocationData);
        }
        // Skipped when the fragment has no activity or the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            int paddingPix = ScreenUtil.dip2px(getContext(), 240f);
            mIMapView.setMapBounds(locationDataList, paddingPix, paddingPix, true);
        }
    }

    /**
     * 处理设备列表
     */
    private void resolveDeviceList(List<Device> deviceList) {
        // An empty input keeps the previous list and markers instead of clearing them.
        if (deviceList.size() < 1) return;//数据为空时,不绘制设备
        mDeviceList.clear();
        for (Device device : deviceList) {
            // A device is dropped only when LO and LA are both 0. One zero coordinate alone keeps
            // it.
            if (device.LO == 0 && device.LA == 0) {//过滤没有坐标的设备
                continue;
            }
            mDeviceList.add(device);
        }
        // When the map has not loaded yet, nothing is drawn here, and onMapLoaded draws the stored
        // list later. Once loaded, the draw waits 201 ms on mHandler.
        if (isMapLoaded) {// 地图加载完成,绘制设备
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawMoreDevice();
                }
            }, 201);
        }
    }

    public void drawMoreDevice() {
        // An empty list draws nothing, so markers from before stay on the map.
        if (mDeviceList.size() == 0) return;
        // The returned list leaves out the selected device, which changeDevice2MarkItem draws
        // itself. It is empty when that device is shown alone.
        List<MarkerItem> itemList = changeDevice2MarkItem(mDeviceList);
        // Above 10 items, e.g. 11, the markers go to addMoreMarkerGather. Ten or fewer go to
        // addMoreMarker with 2 and true.
        if (itemList.size() > 10) {
            mIMapView.addMoreMarkerGather(itemList, mOnMarkerClickListener);
        } else {
            mIMapView.addMoreMarker(itemList, 2, mOnMarkerClickListener, true);
        }

        if (isShowAll) {// 显示所有
            // Runs on the first draw and after a restart-loop action. It fits all devices, then,
            // unless UserUtil.isAgent reports true, selects the device whose II was stored under
            // last_selected_IMEI, or the first device if none matches.
            if (isDeviceF) {
                showAllDevices();
                if (!UserUtil.isAgent(mUser)) {
                    last_selected_IMEI = SPUtil.getLong("last_selected_IMEI", 0);
                    for (int i = 0; i < mDeviceList.size(); i++) {
                        if (mDeviceList.get(i).II == last_selected_IMEI) {
                            isDeviceF = false;
                            break;
                        }
                    }
                    if (isDeviceF) {
                        last_selected_IMEI = mDeviceList.get(0).II;
                        isDeviceF = false;
                    }
                    // The automatic selection happens only after the map has loaded. isDeviceF is
                    // still cleared below, so a draw before loading skips the selection.
                    if (isMapLoaded) {
                        mOnMarkerClickListener.onMarkerClick(last_selected_IMEI);
                    }
                }
                isDeviceF = false;
            }
        }
    }

    public List<MarkerItem> changeDevice2MarkItem(List<Device> deviceList) {
        List<MarkerItem> markerItemList = new ArrayList<>();
        // A fragment that is not attached gets an empty list, so drawMoreDevice draws nothing from
        // it.
        if (!MainMapFragment.this.isAdded()) return markerItemList;
        // LT values are compared by parsing them with this pattern. A ParseException leaves
        // markerItem null, and that device is then logged and skipped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        for (Device device : deviceList) {
            MarkerItem markerItem = null;
            boolean select = mSelectedDevice == null ? false : device.II == mSelectedDevice.II;
            if (select) {// 选中设备,单独绘制,不加入列表
                // The selected marker is rebuilt on every call from mSelectedDevice, and the
                // previous one is removed first, so only one selected marker exists.
                markerItem = device2MarkerItem(mSelectedDevice);
                if (mMarkerID != null) mIMapView.removeMarker(mMarkerID);
                // Drawn with 3 instead of the 2 used for the other markers. Tapping it selects
                // mSelectedDevice again through the shared listener.
                mMarkerID = mIMapView.addMarker(markerItem, 3, new OnMarkerClickListener() {
                    @Override
                    public void onMarkerClick(long tagId) {
                        if (mSelectedDevice != null) {
                            mOnMarkerClickListener.onMarkerClick(mSelectedDevice.II);
                        }
                    }
                });
                if (autoSetCenter) {
                    // Centering never zooms out past 18. For example, zoom 15 becomes 18 and zoom
                    // 19 stays 19.
                    mIMapView.setCenter(markerItem.locationData, false, zoomLevel < 18 ? 18 : zoomLevel);
                }
                refreshFence();
                // When the selection is shown alone, both caches are emptied and the list is
                // cleared, so only the selected marker remains. The next full draw then rebuilds
                // every marker.
                if (!isShowAll) {
                    mDeviceLruCache.evictAll();
                    mMarkerItemLruCache.evictAll();
                    markerItemList.clear();
                    break;
                }
            } else {
                // Markers are cached per II, with the device last drawn. One is rebuilt and flagged
                // needChange only when either LT is empty or LT is newer than the cached device's;
                // otherwise the cached marker is reused with needChange false.
                Device olddevice = mDeviceLruCache.get(device.II);
                if (olddevice == null) {
                    markerItem = device2MarkerItem(device);
                    // A device seen for the first time gets a new marker with needChange left at
                    // its default.
                    mMarkerItemLruCache.put(device.II, markerItem);
                } else if (TextUtils.isEmpty(device.LT) || TextUtils.isEmpty(olddevice.LT)) {
                    markerItem = device2MarkerItem(device);
                    markerItem.needChange = true;
                    mMarkerItemLruCache.put(device.II, markerItem);
                } else {
                    try {
                        Date lt = sdf.parse(device.LT);
                        Date olddeviceLT = sdf.parse(olddevice.LT);
                        if (lt.after(olddeviceLT)) {//更新设备位置
                            markerItem = device2MarkerItem(device);
                            markerItem.needChange = true;
                            mMarkerItemLruCache.put(device.II, markerItem);
                        } else {//位置没变
                            // Unchanged LT reuses the cached marker view and marks it as needing
                            // no update.
                            markerItem = mMarkerItemLruCache.get(device.II);
                            markerItem.needChange = false;
                        }
                    } catch (ParseException e) {
                        LogUtil.e(e.getMessage());
                    }
                }
                // The device is cached after the comparison, so the next call compares against
                // this device's LT.
                mDeviceLruCache.put(device.II, device);
                if (markerItem != null) {
                    markerItemList.add(markerItem);
                } else {
                    LogUtil.e("获取图标资源出错");
                }
            }
        }

        // Removes the separate selected marker once nothing is selected, e.g. after a map click in
        // show-all mode.
        if (mSelectedDevice == null && mMarkerID != null) {
            mIMapView.removeMarker(mMarkerID);
            mMarkerID = null;
        }
        return markerItemList;
    }

    // 地图加载监听
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            // The container's background is cleared once the map has drawn.
            mMapContainer.setBackground(null);
            isMapLoaded = true;
            // mLocationData may still be null if no location fix has arrived yet. Later fixes
            // update it through mLocateListener.
            mIMapView.setMyLocation(mLocationData);
            // Draws whatever list arrived before the map finished loading, since resolveDeviceList
            // skips drawing until isMapLoaded is true.
            drawMoreDevice();
        }
    };

    // 定位监听
    LocateListener mLocateListener = new LocateListener() {// 接受位置信息

        @Override
        public void receiveLocationData(LocationData locationData) {
            // Each fix is stored, so the location button and showAllDevices can include the user's
            // own position.
            mLocationData = locationData;
            if (isMapLoaded) {
                mIMapView.setMyLocation(mLocationData);
            }
            // Centers on the user only for the first fix that arrives after the map loads while
            // there are no devices. Once devices exist they decide the view.
            if (isLatlogF && mDeviceList.size() == 0 && isMapLoaded) {
                isLatlogF = false;
                mIMapView.setCenter(mLocationData);
            }
        }
    };

    /**
     * 设备转换为覆盖物
     */
    private MarkerItem device2MarkerItem(Device device) {
        // A new marker view is inflated for every conversion, and changeDevice2MarkItem caches the
        // results to avoid repeating this.
        View contentView = View.inflate(getContext(), R.layout.baidu_more_device, null);

        contentView.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout rl_content = (RelativeLayout) contentView.findViewById(R.id.rl_content);
        TextView tv_body = (TextView) contentView.findViewById(R.id.tv_body);
        ImageView iconView = (ImageView) contentView.findViewById(R.id.iv_device_icon);
        int[] iconIds;
        // Icon must not be null, because a switch on a null String throws. Every group except the
        // person group also rotates the icon by DI.
        switch (device.Icon) {
            case "policecar":
            case "policeCarCD":
            case "car":
            case "machineshoptruck":// 汽车
                iconIds = mCarIconIds;
                iconView.setRotation(device.DI);
                break;
            case "truck":// 货车
                iconIds = mTruckIconIds;
                iconView.setRotation(device.DI);
                break;
            case "bus":// 公交
                iconIds = mBusIconIds;
                iconView.setRotation(device.DI);
                break;
            case "motorcycle":// 摩托
            case "electricbicycle":// 电动
            case "policemotorcycle":// 摩托
                iconIds = mElectrombileIconIds;
                iconView.setRotation(device.DI);
                break;
            case "people":
            case "baby":
            case "oldman":
            case "youngpeople":
            case "card":
            case "police":
            case "thief":
            case "student":// 人
                iconIds = mManIconIds;
                break;
            default:
                iconIds = mOtherIconIds;
                iconView.setRotation(device.DI);
                break;
        }
        boolean selected = mSelectedDevice == null ? false : device.II == mSelectedDevice.II;
        // A device counts as selected only when its II matches the selection and isSelected is
        // true. After a map click in single-device mode it is drawn unselected.
        selected = selected && mSelectedDevice.isSelected;
        int res;
        int bg;
        String color;
        // RS 1 uses entry 0, RS 3 uses entry 2, RS 2 and 4 use entry 1. Any other RS uses icon
        // entry 3 with bubble entry 2 and grey text.
        switch (device.RS) {
            case 1:
                res = iconIds[0];
                bg = selected ? mPopupIconPressedIds[0] : mPopupIconIds[0];
                color = "#01B60A";
                break;
            case 3:
                res = iconIds[2];
                bg = selected ? mPopupIconPressedIds[2] : mPopupIconIds[2];
                color = "#999999";
                break;
            case 2:
            case 4:
                res = iconIds[1];
                bg = selected ? mPopupIconPressedIds[1] : mPopupIconIds[1];
                color = "#3385FF";
                break;
            default:
                res = iconIds[3];
                bg = selected ? mPopupIconPressedIds[2] : mPopupIconIds[2];
                color = "#999999";
                break;
        }
        iconView.setImageResource(res);
        rl_content.setBackgroundResource(bg);
        // Selected markers get white text on the pressed bubble, and all others get the color
        // chosen above.
        tv_body.setTextColor(selected ? Color.WHITE : Color.parseColor(color));
        tv_body.setText(device.TN);

        LocationData locationData = new LocationData(device.LA, device.LO);
        // The marker carries the device's II as its tag, which is what marker clicks pass back to
        // onMarkerClick.
        return new MarkerItem(locationData, contentView, device.II);
    }

    /**
     * Posts the delayed redraw from resolveDeviceList.
     */
    private Handler mHandler = new Handler();
    OnMarkerClickListener mOnMarkerClickListener = new OnMarkerClickListener() {

        @Override
        public void onMarkerClick(long IMEI) {//选中设备并开启轮询
            // The selection takes the first list entry with that II. If none matches,
            // mSelectedDevice keeps its old value and the check below usually fails, leaving the
            // state unchanged.
            for (Device device : mDeviceList) {
                if (device.II == IMEI) {
                    mSelectedDevice = device;
                    mSelectedDevice.isSelected = true;
                    break;
                }
            }
            // For a matched device, both buttons are shown, the old fence is removed so the new
            // device's fence can be drawn, and isShowAll false makes the redraw show this device
            // alone.
            if (mSelectedDevice != null && mSelectedDevice.II == IMEI) {
                LogUtil.e(mSelectedDevice.TN + " " + "device.LO " + mSelectedDevice.LO + " device.LA "
                        + mSelectedDevice.LA);
                mDeviceRefresh.setVisibility(View.VISIBLE);//显示刷新按钮
                mIvShowTrailReplay.setVisibility(View.VISIBLE);// 显示轨迹
                autoSetCenter = true;
                deleteFence();
                mLlTrailReplayMenu.setVisibility(View.GONE);
                isShowAll = false;
                drawMoreDevice();// 重新绘制设备
                CC.obtainBuilder("component_dynamic_main").
                        setActionName("dynamic_main_action_device")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .build().call();
                // Restarting polling here makes mRunnable fetch the new selection's data.
                reStartPolling(mRunnable, TIME_MAIN_PAGE_REFRESH_SPACE);
            }
        }
    };

    // 电摩
    private int[] mElectrombileIconIds = {
            R.mipmap.user_main_new_run,
            R.mipmap.user_main_new_stop,
            R.mipmap.user_main_new_offline,
            R.mipmap.user_main_new_unuse
    };
    private int[] mCarIconIds = {
            R.mipmap.icon_car_move,
            R.mipmap.icon_car_stop,
            R.mipmap.icon_car_offline,
            R.mipmap.icon_car_unused
    };
    private int[] mTruckIconIds = {
            R.mipmap.icon_truck_move,
            R.mipmap.icon_truck_stop,
            R.mipmap.icon_truck_offline,
            R.mipmap.icon_truck_unused
    };
    private int[] mBusIconIds = {
            R.mipmap.icon_bus_move,
            R.mipmap.icon_bus_stop,
            R.mipmap.icon_bus_offline,
            R.mipmap.icon_bus_unused
    };
    private int[] mManIconIds = {
            R.mipmap.icon_people_move,
            R.mipmap.icon_people_stop,
            R.mipmap.icon_people_offline,
            R.mipmap.icon_people_unused
    };
    private int[] mOtherIconIds = {
            R.mipmap.icon_other_move,
            R.mipmap.icon_other_stop,
            R.mipmap.icon_other_offline,
            R.mipmap.icon_other_unused
    };
    /**
     * The bubble arrays have three entries. RS 3 and all unlisted RS values share entry 2.
     */
    private int[] mPopupIconIds = {
            R.mipmap.baidumap_icon_paopao_moving,
            R.mipmap.baidumap_icon_paopao_stop,
            R.mipmap.baidumap_icon_paopao_offline
    };
    private int[] mPopupIconPressedIds = {
            R.mipmap.baidumap_icon_paopao_moving_checked,
            R.mipmap.baidumap_icon_paopao_stop_checked,
            R.mipmap.baidumap_icon_paopao_offline_checked
    };

    /**
     * Both caches are keyed by II and hold at most 100 entries each. They are emptied together
     * when one device is shown alone.
     */
    LruCache<Long, Device> mDeviceLruCache = new LruCache<>(100);
    LruCache<Long, MarkerItem> mMarkerItemLruCache = new LruCache<>(100);

    @Override
    public void onDestroyView() {
        // Clearing mRootView makes the next onCreateView inflate and build the map again.
        // Positioning is stopped only if it was started, and the map is destroyed before the base
        // class tears down the view.
        mMapContainer.removeAllViews();
        mMapContainer = null;
        mRootView = null;
        if (mIGeolocation != null) {
            mIGeolocation.stopPosition();
        }
        mIMapView.onDestroy();
        super.onDestroyView();
    }

}
