/*
 * Replays a device's recorded track on a map, with playback controls, a seek bar and a bottom
 * sheet of trip details. One shared TrackRequestModel is shaped by the radio presets, the
 * location-type filter dialog, the date pickers, the launch mode or fixed intent times. It is then
 * sent through TrailReplayViewModel, either by confirm() or directly. The observed TrackModel
 * either brings back the selection panel or filter dialog when it has too few points, or goes to
 * initAnim. initAnim draws the speed-coloured line with start, end, stop and alarm markers and
 * starts playback. Playback runs on IMapView's new-anim calls, and playIndex, isPause and the seek
 * bar are shared state kept in step by the animation listener, seek bar listener, step buttons and
 * playPause. The lifecycle hooks pause and resume a running replay and release the map and
 * pickers.
 */
package cn.zalvotec.map.ui;

import android.animation.Animator;
import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.TrackModel;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.NumberUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.UserUtil;
import cn.zalvotec.map.R;
import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.request.TrackRequestModel;
import cn.zalvotec.map.viewmodel.TrailReplayViewModel;
import cn.zalvotec.map.widget.InfoWindowCreater;
import cn.zalvotec.map.widget.datepicker.GregorianDatePicker;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.NewAnimListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMarkerClickListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds the replay state as plain fields that the click handlers, map callbacks and LiveData
 * observers all read and write on the same instance.
 */
public class TrailReplayActivity extends BaseActivity {

    /**
     * Selected device from the intent, or null when the screen was opened with a bare IMEI. The
     * default query type, the title text, map centring and the route screen extra all branch on
     * whether it is null.
     */
    private Device mDevice;
    /**
     * Taken from the device's II field or from the "IMEI" extra, defaulting to 0. It is copied
     * into the request and used as the title when no terminal name or device is present.
     */
    private long IMEI;
    /**
     * Matched by the string switch in initAnim to pick the moving marker image; any unmatched
     * value falls to the generic icon.
     */
    private String Icon;
    /**
     * Only assigned when a device is passed, so it stays 0 without one and initView then takes its
     * default branch.
     */
    private int IndustryCode;

    /**
     * Read once in subscribeUI to choose a preset and decide whether to query at once; 0 when the
     * extra is absent, which matches no case there.
     */
    private int mTrailMode; //开始的时候显示的轨迹时间段
    private IMapView mIMapView;
    private FrameLayout mMapContainer;
    private boolean mapTypeNormal = true; //地图类型 true 普通地图 false卫星地图
    /**
     * Rebuilt by initAnim with one point per track entry in the same order, so an index here, in
     * mTrackList and on the seek bar all name the same point.
     */
    private List<LocationData> mPoints = new ArrayList<>(); //播放的点集
    /**
     * Kept so that a new query can remove the previous start marker, end marker and line before
     * new ones are drawn.
     */
    private String mStartMarkerId, mEndMarkerId, mLineId;//起点/终点 路线 marker id与线id
    private List<TrackModel.DataBean.AlarmListBean> mAlarmList = new ArrayList<>(); //报警点集
    /**
     * Replaced by the server list on each successful load; the cancel button checks its size to
     * decide whether there is a replay to return to or the screen should close.
     */
    private List<TrackModel.DataBean.TrackListBean> mTrackList = new ArrayList<>(); //轨迹list/
    private List<TrackModel.DataBean.TravelListBean> mTravelList = new ArrayList<>(); //行程信息

    private SeekBar mSeekBar;
    private TextView mSpeed,mTvPlaybackEndTime, mTvPlaybackStartTime;
    private ImageView mIvPlaybackPlaySpeed;
    private ImageView mPlayPause;
    private CheckBox mCbMapType;
    private RelativeLayout mRlPlaybackTime, mRlSpeedDesc;
    private LinearLayout mLlSpeedDesc;
    private ImageView mIvSpeedDesc;
    private View mVSpeedDescBg;
    private RadioGroup mRadioGroup;
    /**
     * Chosen in initAnim from Icon and passed to every initNewAnim call as the moving marker
     * image.
     */
    private int resId; //小车图片
    /**
     * Cycles 500, 1000, 1500 in changeSpeed, shown as 1x, 2x and 3x, and passed to every
     * initNewAnim call.
     */
    int animSpeed = 500; // 移动速度
    /**
     * Starts true, so the playPause call at the end of initAnim flips it to false and starts the
     * replay.
     */
    boolean isPause = true; //是否暂停
    /**
     * Current position in mPoints and mTrackList. The animation progress callback, seek bar drags
     * and the step buttons move it, and refreshControllerUI and refreshAddress read it.
     */
    int playIndex = 0;
    /**
     * One request object reused for every query: the radio group, filter dialog, launch mode,
     * intent extras and confirm each overwrite some of its fields, and each query sends whatever
     * it then holds.
     */
    private TrackRequestModel mTrackRequestModel = new TrackRequestModel();
    private BottomSheetBehavior<LinearLayout> mBottomSheetBehavior;
    private TextView mTvRouteStartTime,mTvRouteEndTime,mTvRouteStartAddr,mTvRouteEndAddr;
    private TextView mTvRouteMileage,mTvRouteDuration,mTvRouteSpeed;
    private TextView mTvFilterType;
    private TextView mTvBatteryPrecentP;
    private ImageView mIvBatteryIconP;
    private String mTerName;
    private View mIncludeTrailReplaySelect;

    /**
     * Built lazily on the first controller refresh, with six images indexed by powerRateIndex from
     * 0 to 5.
     */
    private int[] batteryRes;//电池电量icons
    private int batteryCount;//电量数
    private int powerRateIndex;

    /**
     * Running number for stop markers. After initAnim it equals the number of stops plus one, and
     * that value is handed to InfoWindowCreater when a stop marker is tapped.
     */
    int stopNo;
    /**
     * Last settled sheet state. The map zooms only on a move between collapsed and expanded, so
     * dragging and settling states in between do not change the zoom.
     */
    int lastSheetState;

    /**
     * Zooms the map out one step when the sheet opens from collapsed and back in when it closes
     * from expanded. The rl_zoomout button also calls zoomIn(false), so false means zoom out.
     */
    BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    switch (newState) {
                        case BottomSheetBehavior.STATE_EXPANDED: {
                            if (lastSheetState == BottomSheetBehavior.STATE_COLLAPSED) {
                                mIMapView.zoomIn(false);
                            }
                            // Only expanded and collapsed are recorded; other states fall to
                            // default and leave the last settled state in place for the next
                            // comparison.
                            lastSheetState = mBottomSheetBehavior.getState();
                            break;
                        }
                        case BottomSheetBehavior.STATE_COLLAPSED: {
                            if (lastSheetState == BottomSheetBehavior.STATE_EXPANDED) {
                                mIMapView.zoomIn(true);
                            }
                            lastSheetState = mBottomSheetBehavior.getState();
                            break;
                        }
                        default:
                            break;
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            };
    private TrailReplayViewModel mViewModel;
    /**
     * Whether the speed legend is slid into view; it flips on every accepted tap on rl_speed_desc
     * and decides the direction of the next slide.
     */
    private boolean isShowSpeedDesc = true;
    /**
     * True while the legend slide animation runs; taps in that time are ignored so slides cannot
     * stack and move the legend off its two positions.
     */
    private boolean isAnimPlayState = false;
    /**
     * Set when a query is started from the filter dialog. If that query returns no usable trail,
     * the observer reopens the filter dialog instead of the time panel and clears this flag.
     */
    private boolean selectType = false;
    /**
     * A "start,end" pair from the intent, split at the comma in launch mode 10188 and sent as
     * given.
     */
    private String trailReplayTime;

    /**
     * Intent extras are read before initView because initView reads IndustryCode, mTerName and
     * mDevice. addListener runs after initView because it touches mSeekBar, and subscribeUI runs
     * after initMapView because a preset may query at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trail_replay);
        Intent intent = getIntent();
        mDevice = intent.getParcelableExtra("map_key_selected_device");

        // Without a device, IndustryCode is never set and stays 0, and the icon comes from the
        // "Icon" extra.
        if (mDevice == null) {
            IMEI = intent.getLongExtra("IMEI", 0);
            mTrackRequestModel.IMEI = IMEI;
            Icon = intent.getStringExtra("Icon");
        } else {
            IMEI = mDevice.II;
            mTrackRequestModel.IMEI = mDevice.II;
            IndustryCode = mDevice.IC;
            Icon = mDevice.Icon;
        }

        // Missing extra gives 0, which no preset in subscribeUI handles, so nothing is queried
        // until the user confirms.
        mTrailMode = intent.getIntExtra("map_key_trail_model",0);
        trailReplayTime = intent.getStringExtra("map_key_trail_model_time");
        //region 终端名称
        mTerName = intent.getStringExtra("terName");
        // A terminal name means a fixed time window from the start_time and end_time extras. The
        // reset button is hidden and the header button becomes an exit, and the query itself is
        // sent from onMapLoaded once the map is ready.
        if (mTerName != null) {
            findViewById(R.id.ll_playback_play_reset).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.iv_head_right)).setImageResource(R.mipmap.icon_off_large);
            mTrackRequestModel.StartTime = intent.getStringExtra("start_time");
            mTrackRequestModel.EndTime = intent.getStringExtra("end_time");
            mTrackRequestModel.IMEI = IMEI;
        } else {
            // initView runs after this and sets the header button's visibility again, so the
            // IndustryCode switch there decides its final state.
            if (!UserUtil.isAgent(mUser)) {
                findViewById(R.id.iv_head_right).setVisibility(View.GONE);
            }
            ((ImageView)findViewById(R.id.iv_head_right)).setImageResource(R.mipmap.icon_distance);
        }
        //endregion

        mTrackRequestModel.MapType = MultilingualUtil.getMapType();

        // Must run before addListener, whose override sets a listener on mSeekBar, which is only
        // found here.
        initView();
        addListener(R.id.ll_playback_play_speed,R.id.rl_zoomin, R.id.rl_zoomout, R.id.iv_next_button,
                R.id.rl_map_type, R.id.rl_return, R.id.iv_set_screen_center, R.id.tv_playback_start_time,
                R.id.tv_playback_end_time,
                R.id.iv_play_button,
                R.id.tv_playback_player_control_and_show_check_addr,
                R.id.ll_playback_play_reset,
                R.id.btn_playback_cancel,
                R.id.btn_playback_confirm,
                R.id.iv_head_right,
                R.id.tv_filter_type,
                R.id.rl_speed_desc,
                R.id.tv_set_trail_color,
                R.id.iv_head_agent,
                R.id.iv_previous_button
                );

        //region 初始化地图组件
        initMapView();
        //endregion

        subscribeUI();
        //region 初始化日期选择
        initDatePicker();
        //endregion
    }


    /**
     * Finds the views and wires the radio group to the request. It applies defaults by
     * IndustryCode, sets the default location filter, and sizes the bottom sheet and speed legend
     * once they are laid out.
     */
    private void initView() {
        findViewById(R.id.iv_set_screen_center).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_lukuang).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.guiji_huifang_text);

        findViewById(R.id.iv_head_right).setVisibility(View.VISIBLE);
        mIncludeTrailReplaySelect = findViewById(R.id.include_trail_replay_select);
        findViewById(R.id.rl_lukuang).setVisibility(View.GONE);
        findViewById(R.id.device_location).setVisibility(View.INVISIBLE);
        mMapContainer = findViewById(R.id.rl_map_container);

        mSeekBar = findViewById(R.id.sb_play_progress);
        mSpeed = findViewById(R.id.tv_playback_play_speed);
        mIvPlaybackPlaySpeed = findViewById(R.id.iv_playback_play_speed);
        mPlayPause = findViewById(R.id.iv_play_button);
        mCbMapType = findViewById(R.id.cb_map_type);

        mRlSpeedDesc = findViewById(R.id.rl_speed_desc);
        mLlSpeedDesc = findViewById(R.id.ll_speed_desc);
        mIvSpeedDesc = findViewById(R.id.iv_speed_desc);
        mVSpeedDescBg = findViewById(R.id.v_speed_desc_bg);

        // In right-to-left layouts the legend arrow and background are mirrored so they point the
        // same way as the slide direction chosen in onClick.
        if (MultilingualUtil.rtlLayout()) {
            mIvSpeedDesc.setRotation(180);
            mVSpeedDescBg.setRotation(180);
        }

        mRadioGroup = findViewById(R.id.radioGroup_playback);
        mRlPlaybackTime = findViewById(R.id.rl_playback_time);
        mTvPlaybackStartTime = findViewById(R.id.tv_playback_start_time);
        mTvPlaybackEndTime = findViewById(R.id.tv_playback_end_time);

        // The two trip-count options hide the time row and use QueryType 1 with TravelTimes. Every
        // other option uses QueryType 2 and fills the start and end text, which confirm later
        // parses and converts to UTC. RadioGroup.check only calls this when the selection changes,
        // so programmatic checks elsewhere also fill the times.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radiobutton_recently_1route) {
                    mRlPlaybackTime.setVisibility(View.GONE);
                    mTrackRequestModel.QueryType = 1;
                    mTrackRequestModel.TravelTimes = 1;
                } else if (checkedId == R.id.radiobutton_recently_3route) {
                    mRlPlaybackTime.setVisibility(View.GONE);
                    mTrackRequestModel.QueryType = 1;
                    mTrackRequestModel.TravelTimes = 3;
                } else if (checkedId == R.id.radiobutton_24_route) {//过去24小时
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    mTrackRequestModel.QueryType = 2;
                    // Start is getSevralDaysAgoTime(1) and end is now; the 48-hour option below
                    // passes 2. Both are read back by confirm in the "yyyy-MM-dd HH:mm" pattern.
                    mTvPlaybackStartTime.setText(TimeUtil.getSevralDaysAgoTime(1));
                    mTvPlaybackEndTime.setText(TimeUtil.getNowTime());
                } else if (checkedId == R.id.radiobutton_48_route) {//过去48小时
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    mTrackRequestModel.QueryType = 2;
                    mTvPlaybackStartTime.setText(TimeUtil.getSevralDaysAgoTime(2));
                    mTvPlaybackEndTime.setText(TimeUtil.getNowTime());
                } else if (checkedId == R.id.radiobutton_current_week_route) {//本周
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    mTrackRequestModel.QueryType = 2;
                    mTvPlaybackStartTime.setText(TimeUtil.getStringFromDate(TimeUtil.getBeginDayOfWeek(), "yyyy-MM-dd HH:mm"));
                    mTvPlaybackEndTime.setText(TimeUtil.getNowTime());
                } else if (checkedId == R.id.radiobutton_last_week_route) {//上周
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    mTrackRequestModel.QueryType = 2;
                    mTvPlaybackStartTime.setText(TimeUtil.getStringFromDate(TimeUtil.getBeginDayOfLastWeek(), "yyyy-MM-dd HH:mm"));
                    mTvPlaybackEndTime.setText(TimeUtil.getStringFromDate(TimeUtil.getEndDayOfLastWeek(), "yyyy-MM-dd HH:mm"));
                } else if (checkedId == R.id.radiobutton_custom_route) {//自定义
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    mTrackRequestModel.QueryType = 2;
                    mTvPlaybackStartTime.setText(TimeUtil.getStringFromDate(TimeUtil.getBeginDayOfWeek(), "yyyy-MM-dd HH:mm"));
                    mTvPlaybackEndTime.setText(TimeUtil.getNowTime());
                }
            }
        });

        //根据设备角色类型显示时间选择控件
        switch (IndustryCode) {
            case 5:
            case 6:
            case 17:
                findViewById(R.id.iv_head_right).setVisibility(View.GONE);
                findViewById(R.id.radiobutton_recently_1route).setVisibility(View.GONE);
                findViewById(R.id.radiobutton_recently_3route).setVisibility(View.GONE);
                findViewById(R.id.v_trail_line).setVisibility(View.GONE);
                mRadioGroup.check(R.id.radiobutton_24_route);
                mTrackRequestModel.QueryType = 2;
                break;
            default:
                // The route button is for agents only; with a terminal name it is the exit.
                findViewById(R.id.iv_head_right).setVisibility(mTerName != null || UserUtil.isAgent(mUser) ? View.VISIBLE : View.GONE);
                mRadioGroup.check(R.id.radiobutton_recently_1route);
                // QueryType depends on whether a device was passed, while TravelTimes is 1 in both
                // cases.
                if (mDevice != null) {
                    mTrackRequestModel.QueryType = 1;
                    mTrackRequestModel.TravelTimes = 1;
                } else {
                    mTrackRequestModel.QueryType = 2;
                    mTrackRequestModel.TravelTimes = 1;
                }
        }

        mTvFilterType = findViewById(R.id.tv_filter_type);
        // Default filter label shows location types 1 and 3.
        mTvFilterType.setText(getString(R.string.map_text_filter_type1) + "+" + getString(R.string.map_text_filter_type3));
        // The three slots hold type numbers, and 0 marks an unused slot. The defaults fill slots 0
        // and 1 with 1 and 3, while the dialog later writes slots 0, 1 and 2 as 1, 2, 3 or 0.
        mTrackRequestModel.LocateType = new int[3];
        mTrackRequestModel.LocateType[0] = 1;
        mTrackRequestModel.LocateType[1] = 3;

        //region 底部sheet显示轨迹信息
        mTvBatteryPrecentP = findViewById(R.id.tv_battery_precent_p);
        mIvBatteryIconP = findViewById(R.id.iv_battery_icon_p);

        // The sheet behaviour comes from ll_bottom_control; its callback and peek height are set
        // below.
        mBottomSheetBehavior = BottomSheetBehavior.from( (LinearLayout) findViewById(R.id.ll_bottom_control));

        final LinearLayout include_trail_replay_control = findViewById(R.id.include_trail_replay_control);

        LinearLayout item_route = findViewById(R.id.item_route);
        item_route.setBackgroundColor(Color.TRANSPARENT);
        mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetCallback);

        // Posted so the control block has been measured. The peek height is its height plus 20dp,
        // so the collapsed sheet still shows the player controls.
        include_trail_replay_control.post(new Runnable() {
            @Override public void run() {
                mBottomSheetBehavior.setPeekHeight(include_trail_replay_control.getHeight() + ScreenUtil.dip2px(getApplicationContext(), 20));
            }
        });

        mTvRouteStartTime = findViewById(R.id.tv_route_start_time);
        mTvRouteEndTime = findViewById(R.id.tv_route_end_time);
        mTvRouteStartAddr = findViewById(R.id.tv_route_start_addr);
        mTvRouteEndAddr = findViewById(R.id.tv_route_end_addr);
        mTvRouteMileage = findViewById(R.id.tv_route_mileage);
        mTvRouteDuration = findViewById(R.id.tv_route_duration);
        mTvRouteSpeed = findViewById(R.id.tv_route_speed);
        // Seeds the last state so the first expand or collapse can be compared in the sheet
        // callback.
        lastSheetState = mBottomSheetBehavior.getState();

        // Share and trail colour entries are hidden here, though onClick still handles their ids.
        ImageView headAgent = findViewById(R.id.iv_head_agent);
        headAgent.setVisibility(View.GONE);
        headAgent.setImageResource(R.mipmap.icon_share);
        findViewById(R.id.tv_set_trail_color).setVisibility(View.GONE);

        //endregion
        mVSpeedDescBg.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVSpeedDescBg.getLayoutParams();
                layoutParams.height = mLlSpeedDesc.getHeight();
                layoutParams.width = mLlSpeedDesc.getWidth();
                mVSpeedDescBg.setLayoutParams(layoutParams);
            }
        });

    }

    /**
     * Adds the seek bar listener on top of the base registration, because a seek bar reports drags
     * rather than clicks.
     */
    @Override
    public void addListener(@IdRes int... ids) {
        super.addListener(ids);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    /**
     * The map comes from MapFactory and reports readiness through mMapLoadListener; its view is
     * added to fill the container.
     */
    private void initMapView() {

        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        ViewGroup view = mIMapView.createMapView(this, null, mMapLoadListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(view,layoutParams);
    }

    /**
     * Gets the ViewModel with a factory over a new MapRepository and observes the trail result and
     * the loading flag. Last, it applies the launch-mode preset, which may query at once.
     */
    private void subscribeUI() {
        mViewModel = ViewModelProviders.of(this, new TrailReplayViewModel.Factory(new MapRepository()))
                .get(TrailReplayViewModel.class);

        mViewModel.getTrailList().observe(this, new Observer<TrackModel>() {
            @Override
            public void onChanged(@Nullable TrackModel trackModel) {
                // No Data, or two or fewer track points, counts as no trail: a toast shows and the
                // user is sent back to a selection screen rather than into initAnim.
                if (trackModel.Data == null || trackModel.Data.TrackList.size() <= 2) {
                    ToastHelper.showToast(getString(R.string.map_not_trail));
                    // After a filter-dialog query, the label is rebuilt from the request and the
                    // dialog reopens so another filter can be chosen. Otherwise the time selection
                    // panel is shown again.
                    if (selectType) {
                        selectType = false;
                        int filterTypeAll = 0;
                        String filterType = "";
                        // filterTypeAll becomes 1 if any slot is 0, and the label reads "all" only
                        // when no slot is 0. For example, {1,2,3} gives "all", and {1,0,3} gives
                        // type1+type3 after the trailing "+" is cut.
                        for (Integer integer : mTrackRequestModel.LocateType) {
                            if (integer == 0) {
                                filterTypeAll = 1;
                                continue;
                            }
                            switch (integer) {
                                case 1:
                                    filterType += getString(R.string.map_text_filter_type1) + "+";
                                    break;
                                case 2:
                                    filterType += getString(R.string.map_text_filter_type2) + "+";
                                    break;
                                case 3:
                                    filterType += getString(R.string.map_text_filter_type3) + "+";
                                    break;
                            }
                        }

                        filterType = filterTypeAll == 0 ? getString(R.string.map_filter_type_all) : filterType.substring(0, filterType.length() - 1);

                        mTvFilterType.setText(filterType);
                        showTypeSelect();
                    } else {
                        mIncludeTrailReplaySelect.setVisibility(View.VISIBLE);
                    }
                } else {

                    initAnim(trackModel);
                }
            }
        });

        // Shows or hides the base class loading dialog as the request starts and ends.
        mViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        // Launch modes 10181 to 10186 hide the selection panel, check a preset and query at once.
        // 10187 shows the panel with three trips preselected and waits, and 10188 sends explicit
        // times from the intent.
        switch (mTrailMode) {
            case 10181:
                mIncludeTrailReplaySelect.setVisibility(View.GONE);
                mRadioGroup.check(R.id.radiobutton_recently_1route);
                mTrackRequestModel.QueryType = 1;
                mTrackRequestModel.TravelTimes = 1;
                // confirm is debounced by pressTime, which starts at 0, so this first call always
                // goes through.
                confirm();
                break;
            case 10182:
                mIncludeTrailReplaySelect.setVisibility(View.GONE);
                mRadioGroup.check(R.id.radiobutton_recently_3route);
                mTrackRequestModel.QueryType = 1;
                mTrackRequestModel.TravelTimes = 3;
                confirm();
                break;
            case 10183:
                mIncludeTrailReplaySelect.setVisibility(View.GONE);
                mRadioGroup.check(R.id.radiobutton_24_route);
                mTrackRequestModel.QueryType = 2;
                mTvPlaybackStartTime.setText(TimeUtil.getSevralDaysAgoTime(1));
                mTvPlaybackEndTime.setText(TimeUtil.getNowTime());
                confirm();
                break;
            case 10184:
                mIncludeTrailReplaySelect.setVisibility(View.GONE);
                mRadioGroup.check(R.id.radiobutton_48_route);
                mTrackRequestModel.QueryType = 2;
                mTvPlaybackStartTime.setText(TimeUtil.getSevralDaysAgoTime(2));
                mTvPlaybackEndTime.setText(TimeUtil.getNowTime());
                confirm();
                break;
            case 10185:
                mIncludeTrailReplaySelect.setVisibility(View.GONE);
                mRadioGroup.check(R.id.radiobutton_current_week_route);
                mTrackRequestModel.QueryType = 2;
                mTvPlaybackStartTime.setText(TimeUtil.getStringFromDate(TimeUtil.getBeginDayOfWeek(), "yyyy-MM-dd HH:mm"));
                mTvPlaybackEndTime.setText(TimeUtil.getNowTime());
                confirm();
                break;
            case 10186:
                mIncludeTrailReplaySelect.setVisibility(View.GONE);
                mRadioGroup.check(R.id.radiobutton_last_week_route);
                mTrackRequestModel.QueryType = 2;
                mTvPlaybackStartTime.setText(TimeUtil.getStringFromDate(TimeUtil.getBeginDayOfLastWeek(), "yyyy-MM-dd HH:mm"));
                mTvPlaybackEndTime.setText(TimeUtil.getStringFromDate(TimeUtil.getEndDayOfLastWeek(), "yyyy-MM-dd HH:mm"));
                confirm();
                break;
            case 10187:
                mIncludeTrailReplaySelect.setVisibility(View.VISIBLE);
                mRadioGroup.check(R.id.radiobutton_recently_3route);
                mTrackRequestModel.QueryType = 1;
                mTrackRequestModel.TravelTimes = 3;
                break;
            case 10188:
                // The "start,end" string is split at the comma and both parts are sent as given,
                // without the UTC conversion and date check that confirm applies.
                if(trailReplayTime != null){
                    LogUtil.e("trailReplayTime " +trailReplayTime);
                    String[] split = trailReplayTime.split(",");
                    mIncludeTrailReplaySelect.setVisibility(View.GONE);
                    findViewById(R.id.ll_playback_play_reset).setVisibility(View.GONE);
                    findViewById(R.id.iv_head_right).setVisibility(View.GONE);
                    mTrackRequestModel.StartTime = split[0];
                    mTrackRequestModel.EndTime = split[1];
                    mTrackRequestModel.QueryType = 2;
                    mViewModel.queryTrail(mTrackRequestModel);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Dispatches every registered click by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (id == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);
        } else if (id == R.id.iv_previous_button) {
            goAhead(false);
        } else if (id == R.id.iv_next_button) {
            goAhead(true);
        } else if (id == R.id.iv_play_button) {
            playPause();
        } else if (id == R.id.rl_map_type) {
            // The checkbox shows the value before the toggle, then the flag flips and the map
            // switches between the normal and satellite types.
            mCbMapType.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        } else if (id == R.id.ll_playback_play_speed) {
            changeSpeed();
        } else if (id == R.id.iv_set_screen_center) {
            // Fits the whole track in view with 300dp padding, and only once points are loaded.
            if (mPoints != null && mPoints.size() > 0) {
                int padding = ScreenUtil.dip2px(getApplicationContext(), 300);
                mIMapView.setMapBounds(mPoints, padding, padding,true);
            }
        } else if (id == R.id.btn_playback_cancel) {
            // With no trail loaded there is no replay to return to, so cancel closes the screen;
            // otherwise it just hides the selection panel.
            if (mTrackList == null || mTrackList.size() == 0) {
                finish();
            } else {
                mIncludeTrailReplaySelect.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_playback_confirm) {
            confirm();
        } else if (id == R.id.tv_playback_start_time) {
            // Tapping a time field switches to the custom option first. If that changes the
            // selection, the listener reseeds both fields before the picker opens on the start
            // field's current text.
            mRadioGroup.check(R.id.radiobutton_custom_route);
            mStartDatePicker.show(mTvPlaybackStartTime.getText().toString());
        } else if (id == R.id.tv_playback_end_time) {
            mRadioGroup.check(R.id.radiobutton_custom_route);
            mEndDatePicker.show(mTvPlaybackEndTime.getText().toString());
        } else if (id == R.id.ll_playback_play_reset) {
            // Playback is paused before the selection panel covers the map, and resumes only if
            // the user starts it again.
            if (!isPause) {
                playPause();
            }
            mIncludeTrailReplaySelect.setVisibility(View.VISIBLE);
        } else if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_playback_player_control_and_show_check_addr) {
            if (!isPause) {
                // While playing, a tap here pauses, and the pause path in playPause fetches the
                // current address.
                if (mTrackList.size() > 0) playPause();
            }
        } else if (id == R.id.iv_head_right) {
            // With a terminal name the header button is the exit; otherwise it opens the route
            // screen for the selected device.
            if (mTerName != null) {
                go2MainPage();
                return;
            }
            Intent intent = new Intent(this, RouteActivity.class);
            intent.putExtra("map_key_selected_device", mDevice);
            startActivity(intent);
        } else if (id == R.id.tv_filter_type) {
            // Playback is paused before the filter dialog opens.
            if (!isPause) playPause();
            showTypeSelect();
        } else if (id == R.id.rl_speed_desc) {

            // Ignored while a slide is running so the legend always ends at one of its two
            // positions.
            if(isAnimPlayState){
                return;
            }

            // 移动
            float slideBy = 0;
            // The legend slides left when shown in left-to-right layouts or hidden in
            // right-to-left ones, and right otherwise. For example, a 200px legend shown
            // left-to-right moves by xBy(-200).
            if( (isShowSpeedDesc && !MultilingualUtil.rtlLayout()) || (!isShowSpeedDesc && MultilingualUtil.rtlLayout()) ){
                slideBy = -mLlSpeedDesc.getWidth();
            }else{
                slideBy = mLlSpeedDesc.getWidth();
            }
            mRlSpeedDesc.animate().xBy(slideBy).setListener(new Animator.AnimatorListener() {
                @Override    public void onAnimationStart(Animator animation) {
                    isAnimPlayState = true;
                }

                @Override    public void onAnimationEnd(Animator animation) {
                    isAnimPlayState = false;
                }

                @Override    public void onAnimationCancel(Animator animation) {

                }

                @Override    public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(500);
            // The icon is switched to match the state the legend slides into, and the flag flips
            // to the new state.
            mIvSpeedDesc.setImageResource(isShowSpeedDesc ? R.mipmap.icon_speed_open : R.mipmap.icon_speed_pick_up);
            isShowSpeedDesc = !isShowSpeedDesc;

        } else if (id == R.id.tv_set_trail_color) {
            Intent colorSelect = new Intent(TrailReplayActivity.this, ColorSelectActivity.class);
            startActivity(colorSelect);
        }
    }

    private AlertDialog mFilterTypeDialog;

    /**
     * Builds a new dialog on each call, with checkboxes preset from LocateType. Confirm rewrites
     * slots 0 to 2 as 1, 2, 3 or 0, rejects an empty choice, and queries with selectType set.
     */
    private void showTypeSelect() {
        mFilterTypeDialog = new AlertDialog.Builder(this, R.style.AlertDialog).create();
        View view = View.inflate(this, R.layout.dialog_filter_type, null);
        CheckBox tv_filter_type_weixing = view.findViewById(R.id.tv_filter_type_weixing);
        CheckBox tv_filter_type_jizhan = view.findViewById(R.id.tv_filter_type_jizhan);
        CheckBox tv_filter_type_wifi = view.findViewById(R.id.tv_filter_type_wifi);

        // Zero slots match no case, so they check nothing; only values 1, 2 and 3 tick a box.
        for (int i : mTrackRequestModel.LocateType) {
            switch (i) {
                case 1:
                    tv_filter_type_weixing.setChecked(true);
                    break;
                case 2:
                    tv_filter_type_jizhan.setChecked(true);
                    break;
                case 3:
                    tv_filter_type_wifi.setChecked(true);
                    break;
            }
        }

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFilterTypeDialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filterTypeAll ends at 1 only when all three boxes are checked, which gives the
                // "all" label. For example, satellite plus Wi-Fi gives type1+type3.
                int filterTypeAll = 0;
                String filterType = "";
                if (tv_filter_type_weixing.isChecked()) {
                    filterTypeAll = 1;
                    mTrackRequestModel.LocateType[0] = 1;
                    filterType += getString(R.string.map_text_filter_type1) + "+";
                } else {
                    mTrackRequestModel.LocateType[0] = 0;
                }
                if (tv_filter_type_jizhan.isChecked()) {
                    filterType += getString(R.string.map_text_filter_type2) + "+";
                    mTrackRequestModel.LocateType[1] = 2;
                } else {
                    mTrackRequestModel.LocateType[1] = 0;
                    filterTypeAll = 0;
                }
                if (tv_filter_type_wifi.isChecked()) {
                    filterType += getString(R.string.map_text_filter_type3) + "+";
                    mTrackRequestModel.LocateType[2] = 3;
                } else {
                    mTrackRequestModel.LocateType[2] = 0;
                    filterTypeAll = 0;
                }
                // Nothing checked leaves the dialog open with a toast and sends no query.
                if (filterType.isEmpty()) {
                    ToastHelper.showToast(getString(R.string.map_filter_type_not_null));
                    return;
                } else {
                    filterType = filterTypeAll != 0 ? getString(R.string.map_filter_type_all) : filterType.substring(0, filterType.length() - 1);
                    // Flags the query as filter-driven so an empty result reopens this dialog
                    // instead of the time panel.
                    selectType = true;
                    confirm();
                }
                // The label is set before results arrive; the observer rewrites it from the
                // request if the result is empty.
                mTvFilterType.setText(filterType);
                mFilterTypeDialog.dismiss();
            }
        });
        mFilterTypeDialog.setView(view);
        mFilterTypeDialog.show();
    }

    /**
     * Time of the last accepted confirm, used to drop calls within 500ms of it.
     */
    private long pressTime = 0;

    /**
     * Drops calls within 500ms of the previous one. For time-window queries it checks the dates
     * and converts the local "yyyy-MM-dd HH:mm" text to UTC strings. Trip-count queries are sent
     * with the request as it stands.
     */
    private void confirm() {
        if (System.currentTimeMillis() - pressTime < 500) return;
        pressTime = System.currentTimeMillis();
        if (mTrackRequestModel.QueryType == 2) { //按时间段查询

            String startText = mTvPlaybackStartTime.getText().toString();
            String endText = mTvPlaybackEndTime.getText().toString();
            // dateCheck returns true on a problem. A failed check stops the query only when no
            // terminal name was passed; with one, the toast still shows and the query goes ahead.
            if (dateCheck(startText, endText) && mTerName == null) return;

            mTrackRequestModel.StartTime = TimeZoneUtil.GetUTCStrFromGTMStr(startText, "yyyy-MM-dd HH:mm");
            mTrackRequestModel.EndTime = TimeZoneUtil.GetUTCStrFromGTMStr(endText, "yyyy-MM-dd HH:mm");
        }
        mViewModel.queryTrail(mTrackRequestModel);
    }

    /**
     * Returns true to reject the range: when start is after end, or start is earlier than
     * TimeUtil's 90-days-ago time. For example, a start two hours after the end gives a toast and
     * true. Text that fails to parse prints the error and returns false, so it is accepted.
     */
    private boolean dateCheck(String startText, String endText) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.ENGLISH);
        Date start;
        Date end;
        try {
            start = format.parse(startText);
            end = format.parse(endText);
            if (start.getTime() > end.getTime()) {
                ToastHelper.showToast(getString(R.string.starttime_not_greater_endtime));
                return true;
            }
            try {
                // The 90-day limit is checked against the start time only; any end not before the
                // start passes.
                long timeStr90 = format.parse(TimeUtil.get90DaysAgoTime()).getTime();
                if (timeStr90 > start.getTime()) {
                    ToastHelper.showToast(getString(R.string.beyond_the_limit_of_time));
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    //region 初始化回放
    private void initAnim(TrackModel trackModel) {
        mAlarmList = trackModel.Data.AlarmList;

        mTrackList = trackModel.Data.TrackList;
        mTravelList = trackModel.Data.TravelList;
        mIMapView.hideInfoWindow();

        // Reset so the playPause call at the end rebuilds the animation from the first point.
        playIndex = 0;
        //region 添加轨迹线 报警点

        mIncludeTrailReplaySelect.setVisibility(View.GONE);

        mPoints.clear();
        List<Integer> colors = new ArrayList<>();

        // TM is treated as distance so far within a trip, identified by TID, and Mileage as the
        // total across trips. For example, trip A with TM 0, 2, 5 gives Mileage 0, 2, 5. Then trip
        // B with TM 1 and 4 gives 6 and 6+4-1=9. A zero TM inside a trip copies the previous
        // Mileage and TM, so the next difference is taken from the last nonzero value.
        for (int i = 0; i < mTrackList.size(); i++) {
            //region 添加里程
            if (i == 0) {
                mTrackList.get(i).Mileage = mTrackList.get(i).TM;
            } else {
                if (mTrackList.get(i).TID != mTrackList.get(i - 1).TID) {
                    mTrackList.get(i).Mileage = mTrackList.get(i - 1).Mileage + mTrackList.get(i).TM;
                } else {
                    if (mTrackList.get(i).TM == 0) {
                        mTrackList.get(i).Mileage = mTrackList.get(i - 1).Mileage;
                        mTrackList.get(i).TM = mTrackList.get(i - 1).TM;
                    } else {
                        //region 计算当前里程
                        mTrackList.get(i).Mileage = mTrackList.get(i - 1).Mileage + mTrackList.get(i).TM - mTrackList.get(i - 1).TM;
                        //endregion
                    }
                }
            }
            //endregion
            LocationData locationData = new LocationData(mTrackList.get(i).LA, mTrackList.get(i).LO);
            mPoints.add(locationData);

            //边颜色
            if (i != mTrackList.size() - 1) {
                int color;
                if (mTrackList.get(i + 1).SP <= 30) {
                    color = Color.parseColor("#6402be02");
                    color = Color.parseColor("#02be02");
                } else if (mTrackList.get(i + 1).SP <= 60) {
                    color = Color.parseColor("#64409fff");
                    color = Color.parseColor("#409fff");
                } else if (mTrackList.get(i + 1).SP <= 90) {
                    color = Color.parseColor("#64ff8000");
                    color = Color.parseColor("#ff8000");
                } else {
                    color = Color.parseColor("#64ea0101");
                    color = Color.parseColor("#ea0101");
                }
                colors.add(color);
            }
        }
        List<MarkerItem> markers = new ArrayList<>();
        stopNo = 1;
        infoWindowPoints.clear();
        // Start and end markers and the line from an earlier query are removed first; on the first
        // load the ids are still null.
        if (mStartMarkerId != null) {
            mIMapView.removeMarker(mStartMarkerId);
            mIMapView.removeMarker(mEndMarkerId);
            mIMapView.removeLine(mLineId);
        }
        // mPoints has at least three entries here, so the first and last indices exist and differ.
        mStartMarkerId = mIMapView.addMarker(mPoints.get(0), R.mipmap.icon_start, 0);
        mEndMarkerId = mIMapView.addMarker(mPoints.get(mPoints.size() - 1), R.mipmap.icon_end, 0);

        //endregion

        // region 停留点
        Collections.reverse(mTravelList);
        for (int i = 1; i < mTravelList.size() + 1; i++) {
            TrackModel.DataBean.TravelListBean travelListBean = mTravelList.get(i - 1);
            if (travelListBean.IT == 0) {
                View stayPoint = View.inflate(this, R.layout.view_stop_point, null);
                ((TextView) stayPoint.findViewById(R.id.tv_stop_no)).setText(stopNo + "");
                // The stop number is stored on the bean so the info window built from it can show
                // the same number as the marker.
                travelListBean.pno = stopNo;
                stopNo += 1;
                LocationData locationData = new LocationData(travelListBean.SLA, travelListBean.SLO);
                markers.add(new MarkerItem(locationData,stayPoint,i));
                infoWindowPoints.add((long)i);
            }
        }
        //endregion

        //region 动画 报警点集
        for (int i = 1; i < mAlarmList.size() + 1; i++) {
            ImageView alarmPoint = (ImageView) View.inflate(this, R.layout.view_amap_image, null);
            alarmPoint.setImageResource(R.mipmap.icon_replay_alarm);
            TrackModel.DataBean.AlarmListBean alarmListBean = mAlarmList.get(i - 1);
            LocationData locationData = new LocationData(alarmListBean.LA, alarmListBean.LO);
            markers.add(new MarkerItem(locationData, alarmPoint,-i));
            infoWindowPoints.add((long)-i);
        }
        // Max is the last index, so seek bar progress and playIndex use the same scale.
        mSeekBar.setMax(mPoints.size() - 1);

        mLineId = mIMapView.drawLine(mPoints, colors, ScreenUtil.dip2px(this,5));
        mIMapView.addMoreMarker(markers,2,mOnMarkerClickListener);
        //endregion

        //region 移动视角
        if (mPoints != null && mPoints.size() > 0) {
            int padding = ScreenUtil.dip2px(getApplicationContext(), 300);
            mIMapView.setMapBounds(mPoints, padding, padding,false);
        }
        //endregion

        // 行驶动画图标
        switch (Icon) {
            case "people":
            case "baby":
            case "oldman": //老人
            case "youngpeople":
            case "card":
            case "police":
            case "thief":
            case "student":
                hasRadian = false;
                resId = R.mipmap.icon_people_move;
                break;
            case "electricbicycle":
            case "motorcycle":
            case "policemotorcycle":
                resId = R.mipmap.icon_ev_move;
                break;
            case "policecar":
            case "policeCarCD":
            case "car":
            case "machineshoptruck":
                resId = R.mipmap.icon_car_move;
                break;
            case "bus":
                resId = R.mipmap.icon_bus_move;
                break;
            case "truck":
                resId = R.mipmap.icon_truck_move;
                break;
            default:
                resId = R.mipmap.icon_other_move;
                break;
        }

        //region 设置相关属性
        String startTime = mTrackList.get(0).LT.replace("T"," ");
        String localStart = TimeZoneUtil.GetGMTStrFromUTCStr(startTime, "");
        String endTime = mTrackList.get(mTrackList.size() - 1).LT.replace("T"," ");
        String localEnd = TimeZoneUtil.GetGMTStrFromUTCStr(endTime, "");
        mTvRouteStartTime.setText(localStart);

        mTvRouteEndTime.setText(localEnd.substring(0,10).endsWith(localStart.substring(0,10)) ? localEnd.substring(10) : localEnd);
        // Start and end addresses are fetched asynchronously through the device component from
        // "LA,LO,CA" strings. The calls are cancelled with this activity, and a failed result
        // leaves the field unchanged.
        CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", mTrackList.get(0).LA +"," +mTrackList.get(0).LO+","+mTrackList.get(0).CA)
                .cancelOnDestroyWith(this).build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (result.isSuccess()) {
                    String address = result.getDataItem("device_key_device_address");
                    mTvRouteStartAddr.setText(address);
                }
            }
        });
        CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", mTrackList.get(mTrackList.size()-1).LA +"," +mTrackList.get(mTrackList.size()-1).LO+","+mTrackList.get(mTrackList.size()-1).CA)
                .cancelOnDestroyWith(this).build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (result.isSuccess()) {
                    String address = result.getDataItem("device_key_device_address");
                    mTvRouteEndAddr.setText(address);
                }
            }
        });
        // Duration goes through getTime, and speed and mileage are shown with one decimal plus
        // their unit strings.
        mTvRouteDuration.setText(getTime(trackModel.Data.Duration));
        mTvRouteSpeed.setText(NumberUtil.format(1, trackModel.Data.AvgSpeed) + getString(R.string.playback_item_speed_unit));
        mTvRouteMileage.setText(NumberUtil.format(1, trackModel.Data.TotalMileage) + getString(R.string.playback_item_mileage_unit));
        //endregion
        playPause();
    }

    /**
     * Splits seconds into whole hours and minutes, drops the seconds and pads each part to two
     * digits. For example, 3725 gives "01:02" and 90000 gives "25:00", since hours are not capped.
     */
    private String getTime(int delttime) {
        int h = delttime / 3600;
        int m = (delttime - h * 3600) / 60;
        String sh = h < 10 ? "0" + h : h + "";
        String sm = m < 10 ? "0" + m : m + "";
        return sh + ":" + sm;
    }

    //endregion

    private boolean hasRadian = true;

    /**
     * Does nothing before a trail loads or when playIndex is past the end. It finds the player
     * text views on the first call, then shows the current point's time, speed, location type,
     * mileage and battery.
     */
    private void refreshControllerUI(boolean fromUser) {
        if (mTrackList.size() == 0) return;
        if (playIndex >= mTrackList.size()) return;
        TrackModel.DataBean.TrackListBean data = mTrackList.get(playIndex);
        if (mTvPlaybackPlayerControlAndShowTitle == null) {
            mTvPlaybackPlayerControlAndShowTitle = findViewById(R.id.tv_playback_player_control_and_show_title);
            mTvPlaybackPlayerControlAndShowTime = findViewById(R.id.tv_playback_player_control_and_show_time);
            mTvPlaybackPlayerControlAndShowSpeed = findViewById(R.id.tv_playback_player_control_and_show_speed);
            mTvPlaybackPlayerControlAndShowNavigation = findViewById(R.id.tv_playback_player_control_and_show_navigation);
            mTvPlaybackPlayerControlAndShowCheckAddr = findViewById(R.id.tv_playback_player_control_and_show_check_addr);
            mTvPlaybackRealJourney = findViewById(R.id.tv_playback_real_journey);
            mTvPlaybackTotalJourney = findViewById(R.id.tv_playback_total_journey);
        }
        // Title precedence is the terminal name, then the device's TN, then the IMEI number.
        mTvPlaybackPlayerControlAndShowTitle.setText(mTerName != null ? mTerName : mDevice != null ? mDevice.TN : String.valueOf(IMEI));
        // Times shorter than 19 characters are treated as unusable and shown as a blank.
        mTvPlaybackPlayerControlAndShowTime.setText(data.LT.length() >= 19 ? TimeZoneUtil.GetGMTStrFromUTCStr(data.LT.replace("T", " "), "") : " ");
        mTvPlaybackPlayerControlAndShowSpeed.setText(NumberUtil.format(1,data.SP) + "km/h");

        String navigationStr = "";

        // LOT 4 and 8 get their own labels; any other value is shown as the satellite type.
        switch (data.LOT) {
            case 4: //基站
                navigationStr = getString(R.string.locate_type_jizhan);
                break;
            case 8: //WI-FI
                navigationStr = getString(R.string.locate_type_wifi);
                break;
            default:
                navigationStr = getString(R.string.locate_type_weixing);
                break;
        }

        mTvPlaybackPlayerControlAndShowNavigation.setText(navigationStr);
        //里程
        mTvPlaybackRealJourney.setText(NumberUtil.format(1, data.Mileage) + "km");
        // Total distance is the last point's cumulative Mileage computed in initAnim.
        mTvPlaybackTotalJourney.setText(NumberUtil.format(1, mTrackList.get(mTrackList.size() - 1).Mileage) + "km");

        //地址
        if (!isPause || fromUser) {
            mTvPlaybackPlayerControlAndShowCheckAddr.setTextColor(getResources().getColor(R.color.playback_player_and_show_tv_check_address_color));
            mTvPlaybackPlayerControlAndShowCheckAddr.setText(R.string.playback_player_and_show_check_address);
        }


        //电量
        mTvBatteryPrecentP.setText(data.PR + "%");
        if (batteryRes == null)
            batteryRes = new int[]{R.mipmap.battery0, R.mipmap.battery20, R.mipmap.battery40, R.mipmap.battery60, R.mipmap.battery80, R.mipmap.battery100};

        // Percent maps to image index: 0 to 0, up to 20 to 1, up to 50 to 2, up to 70 to 3, up to
        // 90 to 4, above to 5. For example, 65 gives index 3, and any negative value gives 1.
        batteryCount = data.PR;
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
        mIvBatteryIconP.setVisibility(View.VISIBLE);
        mIvBatteryIconP.setImageResource(batteryRes[powerRateIndex]);
    }


    /**
     * 停止
     * 播放
     * 拖动
     * desc 暂停播放刷新地址
     */
    private void refreshAddress() {
        // Only guards against an empty list; callers keep playIndex inside the list before
        // calling.
        if (mTrackList.size() == 0) return;
        TrackModel.DataBean.TrackListBean data = mTrackList.get(playIndex);
        // The request captures the point at call time. When the reply arrives the text turns black
        // and shows that address, even if playback has moved on.
        CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", data.LA +"," +data.LO+","+data.CA)
                .cancelOnDestroyWith(this).build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (result.isSuccess()) {
                    String address = result.getDataItem("device_key_device_address");
                    mTvPlaybackPlayerControlAndShowCheckAddr.setTextColor(Color.BLACK);
                    mTvPlaybackPlayerControlAndShowCheckAddr.setText(address);
                }
            }
        });
    }

    /**
     * Found lazily by refreshControllerUI and null until its first call.
     */
    private TextView mTvPlaybackPlayerControlAndShowTitle, mTvPlaybackPlayerControlAndShowTime, mTvPlaybackPlayerControlAndShowSpeed
            , mTvPlaybackPlayerControlAndShowNavigation, mTvPlaybackPlayerControlAndShowCheckAddr,
            mTvPlaybackRealJourney, mTvPlaybackTotalJourney;


    /**
     * Once the map is ready, the placeholder background is cleared and the map is centred on the
     * device. In terminal-name mode the panel and filter label are hidden, and the fixed-window
     * query is sent 100ms later with QueryType 2.
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            mMapContainer.setBackground(null);
            if (mDevice != null) {
                mIMapView.setCenter(new LocationData(mDevice.LA, mDevice.LO));
            }
            if (mTerName != null) {
                mIncludeTrailReplaySelect.setVisibility(View.GONE);
                mTvFilterType.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTrackRequestModel.QueryType = 2;
                        mViewModel.queryTrail(mTrackRequestModel);
                    }
                },100);
            }
        }
    };

    /**
     * Ignored during a drag. Otherwise it steps the speed and rebuilds the animation at playIndex
     * with it: while paused only the rebuild happens, so the next start uses the new speed, and
     * while playing it is stopped, rebuilt and restarted.
     */
    public void changeSpeed() {
        if (isDragging) return;
        if (animSpeed == 500) {
            animSpeed = 1000;
            mSpeed.setText(R.string.playback_player_and_show_speed_2x);
            mIvPlaybackPlaySpeed.setImageResource(R.mipmap.icon_speed2x);
        } else if (animSpeed == 1000) {
            animSpeed =  1500;
            mSpeed.setText(R.string.playback_player_and_show_speed_3x);
            mIvPlaybackPlaySpeed.setImageResource(R.mipmap.icon_speed3x);
        } else if (animSpeed == 1500) {
            animSpeed = 500;
            mSpeed.setText(R.string.playback_player_and_show_speed_1x);
            mIvPlaybackPlaySpeed.setImageResource(R.mipmap.icon_speed1x);
        }

        if (isPause) {    //暂停
            mIMapView.initNewAnim(mPoints,resId,0,animSpeed,mNewAnimListener,playIndex,hasRadian);
        } else {    //播放
            mIMapView.stopNewAnim(true);
            mIMapView.initNewAnim(mPoints,resId,0,animSpeed,mNewAnimListener,playIndex,hasRadian);
            mIMapView.startNewAnim();
        }
    }

    /**
     * True between touch start and release on the seek bar; speed changes are refused in that
     * window.
     */
    boolean isDragging = false;

    /**
     * Only user drags move playIndex and the map marker. The animation's own setProgress calls
     * arrive with fromUser false, so they do not feed back into the map.
     */
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                playIndex = progress;
                mIMapView.setProgress(playIndex);
                refreshControllerUI(true);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Playback stops as soon as a drag starts, so the animation does not fight the user
            // for playIndex.
            isDragging = true;
            mIMapView.stopNewAnim(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isDragging = false;

            // The animation is rebuilt at the dropped index. Paused replays just fetch the address
            // there. A playing replay is marked paused and then resumed through playPause, unless
            // it was dropped on the last point: then it stays paused with the address shown and
            // playIndex reset to 0 for the next start.
            mIMapView.initNewAnim(mPoints,resId,0,animSpeed,mNewAnimListener,playIndex,hasRadian);
            // 播放索引点的界面显示
            if (isPause) {
                refreshAddress();
            } else {
                isPause = true; // for play pause
                if (playIndex != mPoints.size() - 1) {
                    playPause();
                } else {
                    updataPlayState();
                    refreshAddress();
                    playIndex = 0;
                }
            }
        }
    };


    /**
     * Starting from paused at the first or last point rebuilds the animation from index 0, so a
     * finished replay starts over; anywhere else it resumes the current animation. Pausing stops
     * it and fetches the address of the current point.
     */
    public void playPause() {
        LogUtil.e("isPause " + isPause);
        if (isPause) {
            if (playIndex == mPoints.size() - 1 || playIndex == 0) {
                mIMapView.initNewAnim(mPoints,resId,0,animSpeed,mNewAnimListener,0,hasRadian);
            }
            mIMapView.startNewAnim();
        } else {
            mIMapView.stopNewAnim(false);
            refreshAddress();
        }
        isPause = !isPause;
        updataPlayState();
    }


    /**
     * Needs at least two points. It stops a running replay first, then moves one step, kept within
     * 0 and the last index. The animation, map marker, controller text, seek bar and address are
     * then all moved to the new index.
     */
    public void goAhead(boolean isGO) {
        if (mPoints == null || mPoints.size() <= 1) {
            return;
        }
        if (!isPause) {
            mIMapView.stopNewAnim(true);
            isPause = true;
            updataPlayState();
        }
        if (isGO && playIndex < mPoints.size() - 1) {
            playIndex += 1;
        }
        if (!isGO && playIndex > 0) {
            playIndex -= 1;
        }
        mIMapView.initNewAnim(mPoints,resId,0,animSpeed,mNewAnimListener,playIndex,hasRadian);
        mIMapView.setProgress(playIndex);
        refreshControllerUI(false);
        mSeekBar.setProgress(playIndex);
        refreshAddress();
    }

    /**
     * The button background shows the play or pause image matching isPause.
     */
    private void updataPlayState() {
        mPlayPause.setBackgroundResource(isPause ? R.mipmap.btn_play_pause : R.mipmap.btn_play_on);
    }

    /**
     * Keeps playIndex and the seek bar in step with the map animation. The controller text refresh
     * goes through runOnUiThread, and only when the step changes, since the same step can be
     * reported more than once.
     */
    private NewAnimListener mNewAnimListener = new NewAnimListener() {

        int lastStep = 0;

        @Override
        public void progress(final int step) {
            playIndex = step;
            mSeekBar.setProgress(step);
            //刷新数据
            if (lastStep != step) {
                lastStep = step;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshControllerUI(false);
                    }
                });
            }

        }

        @Override
        public void animationEnd() {
            // At the end playIndex stays on the last point, so the next playPause rebuilds from
            // index 0.
            isPause = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshAddress();
                    updataPlayState();
                }
            });
        }
    };

    /**
     * Tags of every stop and alarm marker from the last load, passed along whenever an info window
     * is shown.
     */
    private List<Long> infoWindowPoints = new ArrayList<>();
    OnMarkerClickListener mOnMarkerClickListener = new OnMarkerClickListener() {
        @Override
        public void onMarkerClick(long tagId) {
            // Only stop tags 1 to the travel list size and alarm tags -1 to minus the alarm list
            // size are handled; any other tag is ignored.
            if (tagId >= mTravelList.size() + 1 || tagId <= -mAlarmList.size() - 1 ||tagId == 0) {
                return;
            }

            // A second tap on the marker whose window is open closes it and forgets the tag, so a
            // third tap opens it again.
            if (mIMapView.isInfoWindowShow() && lastTagId != null && lastTagId == tagId) {
                mIMapView.hideInfoWindow();
                lastTagId = null;
                return;
            }
            lastTagId = tagId;
            final View infoWindowView;
            final LocationData locationData;
            int ca;

            final InfoWindowCreater creater = new InfoWindowCreater(TrailReplayActivity.this);

            if (tagId > 0) {
                // Tag minus one indexes the reversed travel list, matching the order used when the
                // markers were created.
                TrackModel.DataBean.TravelListBean travelListBean = mTravelList.get((int) (tagId - 1));
                locationData = new LocationData(travelListBean.SLA, travelListBean.SLO);
                ca = travelListBean.SA;
                infoWindowView = creater.create(TrailReplayActivity.this, travelListBean,stopNo);
            } else {
                TrackModel.DataBean.AlarmListBean alarmListBean = mAlarmList.get((int) Math.abs(tagId) - 1);
                locationData = new LocationData(alarmListBean.LA, alarmListBean.LO);
                ca = alarmListBean.CA;
                infoWindowView = creater.create(alarmListBean);
            }
            // The window is shown at once, then shown again when the address arrives and
            // InfoWindowCreater has written it into the view.
            mIMapView.showInfoWindow(infoWindowView, locationData,infoWindowPoints);

            CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng")
                    .addParam("device_key_latlog", locationData.Latitude +"," +locationData.Longitude+","+ca)
                    .cancelOnDestroyWith(TrailReplayActivity.this).build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                @Override
                public void onResult(CC cc, CCResult result) {
                    if (result.isSuccess()) {
                        String address = result.getDataItem("device_key_device_address");
                        creater.refreshAddress(address);
                        mIMapView.showInfoWindow(infoWindowView,locationData,infoWindowPoints);
                    }
                }
            });
        }
    };

    /**
     * Tag of the marker whose window was opened last, or null after it was closed by a second tap.
     */
    private Long lastTagId = null;



    /**
     * Resumes playback only if onPause found it running and paused it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIMapView.onResume();
        if(animPlayState){
            playPause();
        }
    }

    boolean animPlayState;

    /**
     * Records whether a replay was running. If so it pauses through playPause, which also fetches
     * the address, so onResume knows whether to resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIMapView.onPause();
        if(!isPause){
            playPause();
            animPlayState = true;
        }else{
            animPlayState = false;
        }
    }

    /**
     * Stops the animation and detaches the map view before destroying the map, then releases both
     * pickers, all before the base class teardown.
     */
    @Override
    protected void onDestroy() {
        if (mIMapView != null) {
            mIMapView.stopNewAnim(true);
            mMapContainer.removeAllViews();
            mIMapView.onDestroy();
        }

        if (mStartDatePicker != null) {
            mStartDatePicker.onDestroy();
        }

        if (mEndDatePicker != null) {
            mEndDatePicker.onDestroy();
        }
        super.onDestroy();
    }

    //region 两个时间选择器
    GregorianDatePicker mStartDatePicker;
    GregorianDatePicker mEndDatePicker;

    /**
     * Both pickers range from a fixed earliest time to the time they were created, and ignore
     * empty results. They write into the text fields that confirm later parses.
     */
    private void initDatePicker() {
        mStartDatePicker = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time))
                    mTvPlaybackStartTime.setText(time);
            }
        },"2016-01-01 00:00",TimeUtil.getNowTime());
        mStartDatePicker.showSpecificTime(true);
        mStartDatePicker.setIsLoop(true);

        mEndDatePicker = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time))
                    mTvPlaybackEndTime.setText(time);
            }
        },"2016-01-01 00:00",TimeUtil.getNowTime());
        mEndDatePicker.showSpecificTime(true);
        mEndDatePicker.setIsLoop(true);
    }
    //endregion
}
