/*
 * Replays a device's recorded track on a map with play, pause, step and seek controls. onCreate
 * reads the device and an hour range from the intent and notes today and the earliest browsable
 * day. It then builds the calendar grid, the map and the control panel. A range button or a
 * calendar day sets mReplayTime and calls confirm, which asks the "component_map" component for
 * the track; on success initAnim draws the route and its markers and starts playback. The map
 * animation, seek bar, step buttons and info panel all read and write the shared playIndex and
 * isPause, and index mPoints and mTrackList in step.
 */
package cn.zalvotec.shouhu.ui;

import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.TrackModel;
import cn.zalvotec.base.utils.ImageLoader;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.NumberUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.NewAnimListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMarkerClickListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;
import cn.zalvotec.shouhu.R;
import cn.zalvotec.shouhu.adapter.PlaybackRouteCalendarAdapter;
import cn.zalvotec.shouhu.data.ShouHuRepository;
import cn.zalvotec.shouhu.data.remote.request.DateModel;
import cn.zalvotec.shouhu.data.remote.request.TrackRequestModel;
import cn.zalvotec.shouhu.viewmodel.DateViewModel;
import cn.zalvotec.shouhu.widget.InfoWindowCreater;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 回放
 */
public class ReplayActivity extends BaseActivity {

    /**
     * Map from MapFactory; every line, marker, info window and animation call goes through it.
     */
    private IMapView mIMapView;

    /**
     * Holds the map view; once a track loads, its bottom margin is raised to 160 dp for the player
     * panel.
     */
    private FrameLayout mMapContainer;
    private LinearLayout mIncludeCalendarContral;
    private TextView mTvTitle;
    private TextView mTvYearAndMonth;
    private ImageView mIvArrowLeft;
    private ImageView mIvArrowRight;
    /**
     * Days that have routes, from DateViewModel; null until the first response, and read by
     * resolveDay to set hasRoute.
     */
    private List<DateModel> mDateModelList;
    /**
     * Id of the marker whose info window is open, or null when none; lets a second tap on the same
     * marker close it.
     */
    private Long lastMarkerId;
    /**
     * Taken from the intent; II becomes the request IMEI, LA and LO centre the map, TN titles the
     * panel, HPU is the avatar image.
     */
    private Device mDevice;
    private SeekBar mSeekBar;
    /**
     * Range buttons whose selected state confirm sets from mReplayTime.
     */
    private View mShouhuBtnWithin6hours;
    private View mShouhuBtnWithin12hours;
    private View mShouhuBtnWithin2day;
    /**
     * 播放暂停
     */
    private ImageView mPlayPause;

    /**
     * 上一步
     */
    private ImageView mShouhuIvPreviousButton;

    /**
     * 下一步
     */
    private ImageView mShouhuIvNextButton;

    /**
     * Shows the locate types now in LocateType, joined by "+" or the "all" string.
     */
    private TextView mTvFilterType;

    /**
     * The view the map animation moves along the route.
     */
    private View mAvatarView;

    /**
     * 是否暂停
     */
    boolean isPause = true;

    /**
     * 动画终止点
     */
    int playIndex = 0;

    /**
     * After initAnim, one more than the number of stop markers, since numbering starts at 1;
     * passed to InfoWindowCreater.create.
     */
    int stopNo;

    /**
     * Request sent as JSON to "component_map"; confirm and the filter dialog change it in place.
     * LocateType slot 0 holds 1, slot 1 holds 2, slot 2 holds 3, or 0 when that type is off.
     */
    private TrackRequestModel mTrackRequestModel = new TrackRequestModel();

    /**
     * A new dialog is built on every showTypeSelect call.
     */
    private AlertDialog mFilterTypeDialog;

    /**
     * 点集合
     */
    private List<LocationData> mPoints = new ArrayList<>();

    /**
     * 告警集合
     */
    private List<TrackModel.DataBean.AlarmListBean> mAlarmList = new ArrayList<>();

    /**
     * 轨迹列表集合
     */
    private List<TrackModel.DataBean.TrackListBean> mTrackList = new ArrayList<>();

    /**
     * 路途集合
     */
    private List<TrackModel.DataBean.TravelListBean> mTravelList = new ArrayList<>();

    /**
     * Shares the listDataShow list, so resolveDay only changes that list and then notifies.
     */
    private PlaybackRouteCalendarAdapter mPlaybackRouteCalendarAdapter;
    /**
     * Today's date, with month counted from 1.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Earliest browsable day, 90 days back from today.
     */
    private int mActiveYear;
    private int mActiveMonth;
    private int mActiveDay;
    /**
     * Month shown in the calendar grid; resolveDay moves it one month at a time.
     */
    private int celYear;
    private int celMonth;
    /**
     * Ids returned by the map for the route line and the start and end markers, kept so the next
     * initAnim can remove them.
     */
    private String mLineId;
    private String mStartMarkerId;
    private String mEndMarkerId;
    /**
     * 年月日
     */
    private int showYear;
    /**
     * With showYear, the chosen day; confirm queries it when mReplayTime is 0, and resolveDay
     * marks its cell.
     */
    private int showMonth;
    private int showDay;
    /**
     * Panel text views, looked up on the first refreshControllerUI call.
     */
    private TextView mTvPlaybackPlayerControlAndShowTitle;
    private TextView mTvPlaybackPlayerControlAndShowTime;
    private TextView mTvPlaybackPlayerControlAndShowNavigation;
    private TextView mTvPlaybackPlayerControlAndShowCheckAddr;
    private TextView mTvPlaybackRealJourney;
    private TextView mTvPlaybackTotalJourney;
    /**
     * Player panel, shown only once a track with two or more points has loaded.
     */
    private View mIncludePlaybackPlayerControl;

    /* 回放时间 */
    private int mReplayTime;

    /**
     * Grid cells: blank cells up to the first weekday, then one cell per day; resolveDay clears
     * and refills it.
     */
    private ArrayList<DateModel> listDataShow = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay);

        // A replay_time of 0, the default, means day mode with the calendar shown; 6, 12 or 48
        // queries that many recent hours at once.
        Intent intent = getIntent();
        mDevice = intent.getParcelableExtra("map_key_selected_device");
        mReplayTime = intent.getIntExtra("replay_time", 0);

        // Today seeds the current, selected and displayed dates alike.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        showYear = year;
        celYear = year;

        // Calendar.MONTH counts from 0, so 1 is added.
        month = calendar.get(Calendar.MONTH) + 1;
        showMonth = month;
        celMonth = month;

        day = calendar.get(Calendar.DAY_OF_MONTH);
        showDay = day;

        // The earliest browsable day is the one 90 days before today. For example, on 15 May in
        // a non-leap year this lands on 14 February, so mActiveMonth is 2 and mActiveDay 14.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 90);
        mActiveMonth = calendar.get(Calendar.MONTH) + 1;
        mActiveDay = calendar.get(Calendar.DAY_OF_MONTH);
        mActiveYear = calendar.get(Calendar.YEAR);

        // initView runs first because initMapView and the listeners use the views it looks up,
        // such as mMapContainer.
        initView();

        // The ids here are the ones onClick branches on.
        addListener(R.id.rl_return, R.id.shouhu_iv_arrow_left, R.id.shouhu_iv_arrow_right,
                R.id.rl_zoomout, R.id.rl_zoomin, R.id.shouhu_iv_previous_button, R.id.shouhu_iv_next_button,
                R.id.shouhu_iv_play_button, R.id.shouhu_iv_set_screen_center,
                R.id.shouhu_btn_within_6hours, R.id.shouhu_btn_within_12hours, R.id.shouhu_btn_within_2day,
                R.id.shouhu_tv_filter_type, R.id.tv_playback_player_control_and_show_check_addr, R.id.ll_click_area,R.id.iv_head_right);

        initMapView();

        // Inflated without a parent, so layout params are set explicitly.
        mAvatarView = View.inflate(this, R.layout.view_for_avator_and_work_mode, null);
        mAvatarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView mIvAvatorAvator = mAvatarView.findViewById(R.id.iv_avator_avator);

        // The avatar goes into mAvatarView, the view that moves along the route in the animation.
        if (mDevice != null && !TextUtils.isEmpty(mDevice.HPU)) {
            ImageLoader.get().loadIntoCircleCallBack(this, mDevice.HPU, mIvAvatorAvator, new ImageLoader.ResultListener() {
                @Override
                public void onResourceReady(Bitmap resource) {

                }
            });
        }

        // Runs last, because confirm, which it may call, needs the views, mIMapView and the
        // loading dialog.
        subscribeUI();
    }

    private void initView() {
        mTvTitle = findViewById(R.id.tv_title);

        mIncludeCalendarContral = findViewById(R.id.include_calendar_contral);
        mIvArrowLeft = findViewById(R.id.shouhu_iv_arrow_left);
        mIvArrowRight = findViewById(R.id.shouhu_iv_arrow_right);
        mTvYearAndMonth = findViewById(R.id.tv_year_and_month);
        RecyclerView rvCalendar = findViewById(R.id.rv_calendar);
        // Seven columns, one per weekday, to match the blank cells resolveDay adds.
        rvCalendar.setLayoutManager(new GridLayoutManager(this, 7, GridLayoutManager.VERTICAL, false));

        mPlaybackRouteCalendarAdapter = new PlaybackRouteCalendarAdapter(this, listDataShow);
        mPlaybackRouteCalendarAdapter.setOnItemClickLitener(mOnAdapterItemClickLisener);
        rvCalendar.setAdapter(mPlaybackRouteCalendarAdapter);

        mMapContainer = findViewById(R.id.rl_parent);

        mSeekBar = findViewById(R.id.sb_play_progress);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        /* 播放按钮 */
        mPlayPause = findViewById(R.id.shouhu_iv_play_button);
        /* 上一步 */
        mShouhuIvPreviousButton = findViewById(R.id.shouhu_iv_previous_button);
        /* 下一步 */
        mShouhuIvNextButton = findViewById(R.id.shouhu_iv_next_button);

        mTvFilterType = findViewById(R.id.shouhu_tv_filter_type);
        // Default filter is types 1 and 3; slot 1 stays 0 from the new zero-filled array.
        mTvFilterType.setText(getString(R.string.map_text_filter_type1) + "+" + getString(R.string.map_text_filter_type3));
        mTrackRequestModel.LocateType = new int[3];
        mTrackRequestModel.LocateType[0] = 1;
        mTrackRequestModel.LocateType[2] = 3;

        mIncludePlaybackPlayerControl = findViewById(R.id.include_playback_player_control);

        mShouhuBtnWithin6hours = findViewById(R.id.shouhu_btn_within_6hours);
        mShouhuBtnWithin12hours = findViewById(R.id.shouhu_btn_within_12hours);
        mShouhuBtnWithin2day = findViewById(R.id.shouhu_btn_within_2day);

    }

    private void subscribeUI() {
        // Dereferences mDevice, so the intent has to carry a device.
        mTrackRequestModel.IMEI = mDevice.II;
        mTrackRequestModel.MapType = MultilingualUtil.getMapType();
        // QueryType 2 makes confirm send the cache flag as true.
        mTrackRequestModel.QueryType = 2;

        DateViewModel mDateViewModel = ViewModelProviders.of(this, new DateViewModel.Factory(new ShouHuRepository())).get(DateViewModel.class);

        mDateViewModel.getIsLoading().observe(this, isLoading -> {

        });

        // A response with Code 1 stores the route days and rebuilds the current grid (offset 0) so
        // hasRoute marks appear; any other code is ignored.
        mDateViewModel.getDate("" + mTrackRequestModel.IMEI).observe(this, listBaseModel -> {
            if (listBaseModel.Code != 1) {
                return;
            }
            mDateModelList = listBaseModel.Data;
            resolveDay(0);
        });

        // A nonzero range queries at once; otherwise the current month's grid is built and the
        // calendar shown.
        if (mReplayTime != 0) {
            confirm();
        } else {
            resolveDay(0);
            mIncludeCalendarContral.setVisibility(View.VISIBLE);
        }
    }

    private void confirm() {
        // 6, 12 and 48 select their button and set the title. 0 clears all three and keeps the
        // title set by a calendar tap. Any other value changes neither.
        switch (mReplayTime) {
            case 6:
                mShouhuBtnWithin6hours.setSelected(true);
                mShouhuBtnWithin12hours.setSelected(false);
                mShouhuBtnWithin2day.setSelected(false);
                mTvTitle.setText(R.string.text_winthin_6hours);
                break;
            case 12:
                mShouhuBtnWithin6hours.setSelected(false);
                mShouhuBtnWithin12hours.setSelected(true);
                mShouhuBtnWithin2day.setSelected(false);
                mTvTitle.setText(R.string.text_winthin_12hours);
                break;
            case 48:
                mShouhuBtnWithin6hours.setSelected(false);
                mShouhuBtnWithin12hours.setSelected(false);
                mShouhuBtnWithin2day.setSelected(true);
                mTvTitle.setText(R.string.text_winthin_2day);
                break;
            case 0:
                mShouhuBtnWithin6hours.setSelected(false);
                mShouhuBtnWithin12hours.setSelected(false);
                mShouhuBtnWithin2day.setSelected(false);
                break;
            default:
                break;
        }

        // Day mode covers the whole chosen day; numbers are not zero-padded, so month 3 day 5
        // gives "-3-5" in the string.
        if (mReplayTime == 0) {
            mTrackRequestModel.StartTime = showYear + "-" + showMonth + "-" + showDay + " " + "00:00:00";
            mTrackRequestModel.EndTime = showYear + "-" + showMonth + "-" + showDay + " " + "23:59:59";
        } else {
            // Range mode resets the chosen day to today. The start is now minus mReplayTime hours
            // (6 gives six hours ago) and the end is now, both in local time.
            this.showYear = year;
            this.showMonth = month;
            this.showDay = day;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, -mReplayTime);
            mTrackRequestModel.StartTime = simpleDateFormat.format(calendar.getTime());
            mTrackRequestModel.EndTime = simpleDateFormat.format(new Date());
        }

        // Both bounds are rewritten by TimeZoneUtil.GetUTCStrFromGTMStr with this pattern before
        // they are sent.
        mTrackRequestModel.StartTime = TimeZoneUtil.GetUTCStrFromGTMStr(mTrackRequestModel.StartTime, "yyyy-MM-dd HH:mm");
        mTrackRequestModel.EndTime = TimeZoneUtil.GetUTCStrFromGTMStr(mTrackRequestModel.EndTime, "yyyy-MM-dd HH:mm");
        // While this dialog shows, onClick ignores the range, filter and calendar buttons, so no
        // second query starts; the callback dismisses it.
        mLoadingDialog.show();
        // The result comes back on the main thread; the cache flag is true because QueryType is 2.
        CC.obtainBuilder("component_map")
                .setActionName("map_get_track_list")
                .addParam("map_key_get_track_list_json_cache", mTrackRequestModel.QueryType == 2)
                .addParam("map_key_get_track_list_json", new Gson().toJson(mTrackRequestModel))
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        mLoadingDialog.dismiss();
                        if (result.isSuccess()) {
                            mIMapView.cleanNewAnim();
                            TrackModel mData = (TrackModel) result.getDataItem("map_key_get_track_list_model");
                            // Fewer than two points cannot make a route. Controls are disabled and
                            // mTrackList is cleared, so refreshControllerUI blanks the panel, and
                            // mPoints too, so centring fits no earlier route (cleanNewAnim above
                            // has taken its line and markers off the map).
                            if (mData.Data == null || mData.Data.TrackList.size() <= 1) {
                                ToastHelper.showToast(getString(R.string.map_not_trail));
                                mShouhuIvNextButton.setEnabled(false);
                                mShouhuIvPreviousButton.setEnabled(false);
                                mPlayPause.setEnabled(false);
                                mSeekBar.setProgress(0);
                                mSeekBar.setEnabled(false);
                                mTrackList.clear();
                                mPoints.clear();
                                refreshControllerUI(false);
                                return;
                            }
                            // Two or more points: the controls are enabled again.
                            mShouhuIvNextButton.setEnabled(true);
                            mShouhuIvPreviousButton.setEnabled(true);
                            mPlayPause.setEnabled(true);
                            mSeekBar.setEnabled(true);

                            // The margin change is made on the existing params object, with the
                            // panel shown alongside it.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMapContainer.getLayoutParams();
                            layoutParams.bottomMargin = ScreenUtil.dip2px(ReplayActivity.this, 160);
                            mIncludePlaybackPlayerControl.setVisibility(View.VISIBLE);
                            // The response lists replace the fields directly; initAnim then sets
                            // Mileage and TM on track entries and reverses the travel list in
                            // place.
                            mAlarmList = mData.Data.AlarmList;
                            mTrackList = mData.Data.TrackList;
                            mTravelList = mData.Data.TravelList;
                            initAnim();
                        }
                    }
                });
    }

    private void initMapView() {
        // Built with the application context and added to fill the container; mMapLoadListener
        // runs once the map has loaded.
        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        ViewGroup mapView = mIMapView.createMapView(this, null, mMapLoadListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, layoutParams);

        // The header's right icon becomes the calendar button, which onClick uses to toggle the
        // calendar.
        ImageView mIvHeadRight = findViewById(R.id.iv_head_right);
        mIvHeadRight.setImageResource(R.mipmap.shouhu_icon_calendar);
        mIvHeadRight.setVisibility(View.VISIBLE);
    }

    /**
     * When the map is ready, the placeholder background is dropped and the map centres on the
     * device's last LA/LO.
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            mMapContainer.setBackground(null);
            mIMapView.setCenter(new LocationData(mDevice.LA, mDevice.LO));
        }
    };


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_return) {
            finish();

        } else if (id == R.id.iv_head_right) {
            // The calendar cannot be toggled while a query is loading.
            if (mLoadingDialog.isShow()) {
                return;
            }

            // The grid is rebuilt for the displayed month before its visibility flips.
            resolveDay(0);
            mIncludeCalendarContral.setVisibility(mIncludeCalendarContral.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

        } else if (id == R.id.shouhu_iv_arrow_left) {
            resolveDay(-1);

        } else if (id == R.id.shouhu_iv_arrow_right) {
            resolveDay(1);

        } else if (id == R.id.rl_zoomout) {
            // rl_zoomout calls zoomIn(false) and rl_zoomin calls zoomIn(true).
            mIMapView.zoomIn(false);

        } else if (id == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);

        } else if (id == R.id.shouhu_iv_previous_button) {
            goAhead(false);

        } else if (id == R.id.shouhu_iv_next_button) {
            goAhead(true);

        } else if (id == R.id.shouhu_iv_play_button) {
            playPause();

        } else if (id == R.id.shouhu_iv_set_screen_center) {
            // Fits the whole route with 300 dp padding; does nothing before a track has loaded.
            if (mPoints != null && mPoints.size() > 0) {
                int padding = ScreenUtil.dip2px(getApplicationContext(), 300);
                mIMapView.setMapBounds(mPoints, padding, padding, true);
            }

        } else if (id == R.id.shouhu_btn_within_6hours) {
            // Running playback is paused first, so isPause is true when the new track's initAnim
            // calls playPause, and that call then starts playback instead of stopping it.
            if (mLoadingDialog.isShow()) {
                return;
            }
            if (!isPause) {
                playPause();
            }
            mReplayTime = 6;
            confirm();

        } else if (id == R.id.shouhu_btn_within_12hours) {
            if (mLoadingDialog.isShow()) {
                return;
            }
            if (!isPause) {
                playPause();
            }
            mReplayTime = 12;
            confirm();

        } else if (id == R.id.shouhu_btn_within_2day) {
            if (mLoadingDialog.isShow()) {
                return;
            }
            if (!isPause) {
                playPause();
            }
            mReplayTime = 48;
            confirm();

        } else if (id == R.id.shouhu_tv_filter_type) {
            if (mLoadingDialog.isShow()) {
                return;
            }
            if (!isPause) {
                playPause();
            }
            showTypeSelect();

        } else if (id == R.id.tv_playback_player_control_and_show_check_addr) {
            // Pausing through playPause also fetches the current point's address; if already
            // paused, the tap does nothing.
            if (!isPause) {
                playPause();
            }

        }else if(id == R.id.ll_click_area){
            // A tap on this area hides the calendar.
            mIncludeCalendarContral.setVisibility(View.GONE);
        }
    }

    /**
     * offect is -1, 0 or 1 months from celMonth. The year wraps: celMonth 1 with -1 gives month 12
     * of the year before.
     */
    private void resolveDay(int offect) {
        int currentMonth = celMonth + offect;
        int currentYear = celYear;

        if (currentMonth <= 0) {
            currentMonth = 12;
            currentYear -= 1;
        }
        if (currentMonth > 12) {
            currentMonth = 1;
            currentYear += 1;
        }

        // Both arrows get their enabled icons first, then the checks below may disable them.
        mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right);
        mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left);
        // The left arrow is disabled at or before the earliest month. A target before it, also in
        // an earlier year, returns without changing celMonth or the grid.
        if (currentYear < mActiveYear || currentYear == mActiveYear && currentMonth <= mActiveMonth) {
            mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left_disable);
        }
        if (currentYear < mActiveYear || currentYear == mActiveYear && currentMonth < mActiveMonth) {
            return;
        }

        // The right arrow is disabled at or after today's month. A later target returns: with
        // month 5 and celMonth 5, offect 1 gives 6 > 5, so the grid stays.
        if (currentYear == year && currentMonth >= month) {
            mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right_disable);
        }
        if (currentYear > year) {
            mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right_disable);
        }
        if (currentYear == year && currentMonth > month) {
            return;
        }
        if (currentYear > year) {
            return;
        }

        // The target is in range, so it becomes the displayed month and the cells are rebuilt.
        Calendar calendar = Calendar.getInstance();
        celMonth = currentMonth;
        celYear = currentYear;
        listDataShow.clear();

        // DAY_OF_WEEK is 1 for Sunday, so week - 1 blank cells go first; a Saturday first day (7)
        // gets 6 blanks.
        calendar.set(celYear, celMonth - 1, 1);
        List<DateModel> dateModelList = new ArrayList<>();
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        for (int i = 0; i < week - 1; i++) {
            DateModel dateModel = new DateModel();
            dateModel.dateType = 0;
            dateModelList.add(dateModel);
        }
        // Number of days in this month, 28 to 31.
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= maxDay; i++) {
            DateModel dateModel = new DateModel();
            // The cell date is zero-padded yyyy-MM-dd; the click listener splits it back into
            // numbers.
            String iMonth = (celMonth < 10 ? "0" : "") + celMonth;
            String iDay = (i < 10 ? "0" : "") + i;
            dateModel.date = celYear + "-" + iMonth + "-" + iDay;
            dateModel.Year = celYear;
            dateModel.Month = celMonth;
            dateModel.Day = i;

            // In the earliest month, days before the day 90 days ago get dateType 1, and so do
            // later days in the current month. Those cells are skipped for route and selection
            // marks.
            if ((mActiveMonth == celMonth && i < mActiveDay) || (month == celMonth && i > day)) {
                dateModel.dateType = 1;
            } else {
                // A cell gets hasRoute when any route day from the server matches its year, month
                // and day.
                if (mDateModelList != null) {
                    if (mDateModelList.size() > 0) {
                        for (DateModel d : mDateModelList) {
                            if (d.Year == celYear && d.Month == celMonth && d.Day == i) {
                                dateModel.hasRoute = true;
                            }
                        }
                    }
                }

                // Marks the cell whose month and day equal showMonth and showDay.
                if (celMonth == showMonth && i == showDay) {
                    dateModel.isToday = true;
                }
            }
            dateModelList.add(dateModel);
        }
        listDataShow.addAll(dateModelList);

        // Header shows the month as year-MM.
        mTvYearAndMonth.setText(celYear + "-" + (celMonth < 10 ? ("0" + celMonth) : celMonth));

        mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
    }

    PlaybackRouteCalendarAdapter.OnAdapterItemClickLisener mOnAdapterItemClickLisener = new PlaybackRouteCalendarAdapter.OnAdapterItemClickLisener() {
        @Override
        public void onAdapterItemClick(View view, int position) {
            // Reads the chosen day back from the cell's date string.
            DateModel dateModel = listDataShow.get(position);
            String[] split = dateModel.date.split("-");
            showYear = Integer.parseInt(split[0]);
            showMonth = Integer.parseInt(split[1]);
            showDay = Integer.parseInt(split[2]);

            // Title shows the chosen day as yyyy.MM.dd with zero padding.
            mTvTitle.setText(showYear + "." + (showMonth < 10 ? ("0" + showMonth) : showMonth) + "." + (showDay < 10 ? ("0" + showDay) : showDay));

            mIncludeCalendarContral.setVisibility(View.GONE);


            // Only the tapped cell stays marked.
            for (DateModel model : listDataShow) {
                model.isToday = false;
            }
            listDataShow.get(position).isToday = true;

            mPlaybackRouteCalendarAdapter.notifyDataSetChanged();

            // Paused before re-querying, as the range buttons do, so the new day's track plays.
            if (!isPause) {
                playPause();
            }
            // mReplayTime 0 makes confirm clear the range buttons and query the whole chosen day.
            mReplayTime = 0;
            confirm();
        }
    };

    /**
     * 展示过滤类型对话框
     */
    private void showTypeSelect() {
        mFilterTypeDialog = new AlertDialog.Builder(this, R.style.AlertDialog).create();
        View dialogView = View.inflate(this, R.layout.dialog_filter_type, null);
        CheckBox tv_filter_type_weixing = dialogView.findViewById(R.id.tv_filter_type_weixing);
        CheckBox tv_filter_type_jizhan = dialogView.findViewById(R.id.tv_filter_type_jizhan);
        CheckBox tv_filter_type_wifi = dialogView.findViewById(R.id.tv_filter_type_wifi);

        // Each nonzero slot checks its box: 1 checks tv_filter_type_weixing, 2
        // tv_filter_type_jizhan, 3 tv_filter_type_wifi.
        for (int type : mTrackRequestModel.LocateType) {
            switch (type) {
                case 1:
                    tv_filter_type_weixing.setChecked(true);
                    break;
                case 2:
                    tv_filter_type_jizhan.setChecked(true);
                    break;
                case 3:
                    tv_filter_type_wifi.setChecked(true);
                    break;
                default:

            }
        }

        // Cancel closes the dialog and leaves LocateType as it was.
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(v -> mFilterTypeDialog.dismiss());
        dialogView.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // A copy is kept because the slots below are written in place as each box is read.
            int[] oldLocateType = mTrackRequestModel.LocateType.clone();
            String mFilterString = "";
            // mIsAllChoose is set by the first box and cleared by any unchecked box, so it ends
            // true only when all three are checked.
            boolean mIsAllChoose = false;
            if (tv_filter_type_weixing.isChecked()) {
                mTrackRequestModel.LocateType[0] = 1;
                mIsAllChoose = true;
                mFilterString = mFilterString + getString(R.string.map_text_filter_type1) + "+";

            } else {
                mTrackRequestModel.LocateType[0] = 0;
                mIsAllChoose = false;
            }
            if (tv_filter_type_jizhan.isChecked()) {
                mTrackRequestModel.LocateType[1] = 2;
                mFilterString = mFilterString + getString(R.string.map_text_filter_type2) + "+";
            } else {
                mTrackRequestModel.LocateType[1] = 0;
                mIsAllChoose = false;
            }
            if (tv_filter_type_wifi.isChecked()) {
                mTrackRequestModel.LocateType[2] = 3;
                mFilterString = mFilterString + getString(R.string.map_text_filter_type3) + "+";
            } else {
                mTrackRequestModel.LocateType[2] = 0;
                mIsAllChoose = false;
            }

            // At least one type is required. The dialog stays open and LocateType gets back the
            // types that the label still shows.
            if (mFilterString.isEmpty()) {
                ToastHelper.showToast(getString(R.string.map_filter_type_not_null));
                mTrackRequestModel.LocateType = oldLocateType;
                return;
            }
            // All three give the "all" string; otherwise the trailing "+" is cut, so boxes one and
            // three give "type1+type3".
            if (mIsAllChoose) {
                mFilterString = getString(R.string.map_filter_type_all);
            } else {
                mFilterString = mFilterString.substring(0, mFilterString.length() - 1);
            }
            // Queries again with the new types and the current mReplayTime; the label changes only
            // after a valid choice.
            confirm();
            mTvFilterType.setText(mFilterString);
            mFilterTypeDialog.dismiss();
        });
        mFilterTypeDialog.setView(dialogView);
        mFilterTypeDialog.show();
    }

    /**
     * 初始化安防信息、停留点
     */
    private void initAnim() {
        // Any open info window is hidden, playback rewinds to index 0 and mPoints is rebuilt from
        // the new track.
        mIMapView.hideInfoWindow();
        playIndex = 0;
        mPoints.clear();

        // Interior spots, stops and alarms are gathered here and added in a single addMoreMarker
        // call.
        List<MarkerItem> mUnionMapPoints = new ArrayList<>();

        // 累计里程：同一段行程内 TM 为该段累计值
        for (int i = 0; i < mTrackList.size(); i++) {
            // Mileage is the running total across the track. A new TID adds the point's TM to the
            // previous total, while the same TID adds the rise in TM since the last point. TID a
            // TM 2, TID a TM 5, TID b TM 1 give 2, 5, 6.
            if (i == 0) {
                mTrackList.get(i).Mileage = mTrackList.get(i).TM;
            } else if (mTrackList.get(i).TID != mTrackList.get(i - 1).TID) {
                mTrackList.get(i).Mileage = mTrackList.get(i - 1).Mileage + mTrackList.get(i).TM;
            } else {
                // A zero TM copies the previous Mileage and TM, so the next rise counts from the
                // last known value: TM 2, 0, 5 in one TID give 2, 2, 5.
                if (mTrackList.get(i).TM == 0) {
                    mTrackList.get(i).Mileage = mTrackList.get(i - 1).Mileage;
                    mTrackList.get(i).TM = mTrackList.get(i - 1).TM;
                } else {
                    mTrackList.get(i).Mileage = mTrackList.get((i - 1)).Mileage + mTrackList.get(i).TM - mTrackList.get((i - 1)).TM;
                }
            }
            // mPoints keeps the same order and indexes as mTrackList, so one playIndex addresses
            // both.
            LocationData point = new LocationData(mTrackList.get(i).LA, mTrackList.get(i).LO);
            mPoints.add(point);
            // Only interior points get a spot marker, with the next point's DI passed along; the
            // first and last points get start and end markers instead.
            if (i != 0 && i != mTrackList.size() - 1) {
                MarkerItem mMarkerItem = new MarkerItem(point, R.mipmap.icon_spot_new, 0, mTrackList.get((i + 1)).DI);
                mUnionMapPoints.add(mMarkerItem);
            }
        }

        //添加站点标记
        stopNo = 1;
        infoWindowPoints.clear();

        // The previous route's line and end markers are removed by their stored ids; the ids are
        // null before the first load.
        if (mStartMarkerId != null) {
            mIMapView.removeMarker(mStartMarkerId);
            mIMapView.removeMarker(mEndMarkerId);
            mIMapView.removeLine(mLineId);
        }
        // mPoints has at least two entries here, since confirm returns early on one or none.
        mStartMarkerId = mIMapView.addMarker(mPoints.get(0), R.mipmap.icon_start, 0);
        mEndMarkerId = mIMapView.addMarker(mPoints.get((mPoints.size() - 1)), R.mipmap.icon_end, 0);
        // Reversed in place before numbering; marker id i is then the 1-based index into the
        // reversed list, the same index onMarkerClick reads with markerId - 1.
        Collections.reverse(mTravelList);
        for (int i = 1; i < mTravelList.size() + 1; i++) {

            TrackModel.DataBean.TravelListBean travelListBean = mTravelList.get(i - 1);
            // Only entries with IT 0 become numbered stop markers; the number is also stored in
            // pno.
            if (travelListBean.IT == 0) {
                View stopView = View.inflate(this, R.layout.view_stop_point, null);
                TextView tvStopNO = stopView.findViewById(R.id.tv_stop_no);
                travelListBean.pno = stopNo;
                tvStopNO.setText(String.valueOf(stopNo++));
                LocationData mLocationData = new LocationData(travelListBean.SLA, travelListBean.SLO);
                MarkerItem mMarkerItem = new MarkerItem(mLocationData, stopView, i);
                mUnionMapPoints.add(mMarkerItem);
                // Ids of the stop and alarm markers, passed to every showInfoWindow call.
                infoWindowPoints.add((long) i);
            }
        }


        //添加告警标记
        for (int i = 1; i < mAlarmList.size() + 1; i++) {
            ImageView alarmView = (ImageView) View.inflate(this, R.layout.view_amap_image, null);
            alarmView.setImageResource(R.mipmap.icon_replay_alarm);
            TrackModel.DataBean.AlarmListBean alarmListBean = mAlarmList.get(i - 1);
            LocationData mLocationData = new LocationData(alarmListBean.LA, alarmListBean.LO);
            MarkerItem mMarkerItem = new MarkerItem(mLocationData, alarmView, -i);
            mUnionMapPoints.add(mMarkerItem);
            infoWindowPoints.add((long) -i);
        }

        // One seek step per point, from 0 to size - 1.
        mSeekBar.setMax(mPoints.size() - 1);
        mLineId = mIMapView.drawLine(mPoints, Color.parseColor("#2962ff"), ScreenUtil.dip2px(this, 4));
        mIMapView.addMoreMarker(mUnionMapPoints, 2, mOnMarkerClickListener, true);
        // The map fits the new route with 300 dp padding.
        if (mPoints != null && mPoints.size() > 0) {
            int padding = ScreenUtil.dip2px(getApplicationContext(), 300);
            mIMapView.setMapBounds(mPoints, padding, padding, false);
        }
        // playIndex is 0 and isPause true at this point, so this call starts playback from the
        // first point.
        playPause();
    }

    /**
     * Ids of markers that open info windows: positive for stops, negative for alarms.
     */
    private List<Long> infoWindowPoints = new ArrayList<>();

    OnMarkerClickListener mOnMarkerClickListener = new OnMarkerClickListener() {
        @Override
        public void onMarkerClick(long markerId) {
            LogUtil.e("停车告警点 " + markerId);
            // 正数为停留点，负数为告警点
            if (markerId >= mTravelList.size() + 1 || markerId <= -mAlarmList.size() - 1 || markerId == 0) {
                return;
            }

            // A second tap on the marker whose window is open closes it.
            if (mIMapView.isInfoWindowShow() && lastMarkerId != null && lastMarkerId == markerId) {
                mIMapView.hideInfoWindow();
                lastMarkerId = null;
                return;
            }
            lastMarkerId = markerId;

            View infoWindow;
            LocationData locationData;
            InfoWindowCreater creater = new InfoWindowCreater(ReplayActivity.this);
            int mapType;
            // A positive id indexes the travel list and a negative one the alarm list; SA or CA
            // becomes the third part of the address lookup key.
            if (markerId > 0) {
                TrackModel.DataBean.TravelListBean mData = mTravelList.get((int) (markerId - 1));
                locationData = new LocationData(mData.SLA, mData.SLO);
                infoWindow = creater.create(ReplayActivity.this, mData, stopNo);
                mapType = mData.SA;
            } else {
                TrackModel.DataBean.AlarmListBean mData = mAlarmList.get((int) (Math.abs(markerId) - 1));
                locationData = new LocationData(mData.LA, mData.LO);
                infoWindow = creater.create(mData);
                mapType = mData.CA;
            }
            // The window shows at once with whatever it has, and the address lookup below follows.
            mIMapView.showInfoWindow(infoWindow, locationData, infoWindowPoints);
            View finalInfoWindow = infoWindow;
            LocationData finalLocationData = locationData;
            int finalMapType = mapType;
            // The lookup is tied to this activity through cancelOnDestroyWith.
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_address_by_latlng")
                    .addParam("device_key_latlog", locationData.Latitude + "," + locationData.Longitude + "," + finalMapType)
                    .cancelOnDestroyWith(ReplayActivity.this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                String address = (String) result.getDataItem("device_key_device_address");
                                creater.refreshAddress(address);

                                // The window is shown again after the address is filled in, so it
                                // appears with the new text, unless a tap meanwhile closed it or
                                // chose another marker.
                                if (lastMarkerId == null || lastMarkerId != markerId) {
                                    return;
                                }
                                mIMapView.showInfoWindow(finalInfoWindow, finalLocationData, infoWindowPoints);
                            }
                        }
                    });
        }
    };

    /**
     * Set by onPause when playback was running, so onResume starts it again.
     */
    boolean animPlayState;

    /**
     * Rebuilds the animation from playIndex without starting it; seeks and steps use it so the
     * next play resumes from there.
     */
    public void initNewAnim() {
        mIMapView.initNewAnim(mPoints, mAvatarView, 0, 500,
                mNewAnimListener, playIndex, 4, 0, false,
                Color.parseColor("#00f53d"), false);
    }

    /**
     * Receives animation callbacks and copies their index into playIndex and the seek bar.
     */
    private NewAnimListener mNewAnimListener = new NewAnimListener() {
        int lastIndex = 0;

        @Override
        public void progress(int index) {
            // playIndex follows the animation, so a pause, step or seek later carries on from the
            // point shown.
            playIndex = index;
            mSeekBar.setProgress(playIndex);
            // lastIndex keeps the panel refresh to once per new index, even if progress repeats an
            // index.
            if (lastIndex != index) {
                lastIndex = index;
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
            // At the end, playback counts as paused, the icon switches to play and the last
            // point's address is fetched.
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
     * 播放
     */
    public void playPause() {
        LogUtil.e("isPause " + isPause);
        // From either end (index 0 or the last point), the animation is rebuilt from 0; elsewhere
        // it resumes the one prepared at playIndex. With 10 points and playIndex 9, play restarts
        // at 0.
        if (isPause) {
            if (playIndex == mPoints.size() - 1 || playIndex == 0) {
                mIMapView.initNewAnim(mPoints, mAvatarView, 0, 500,
                        mNewAnimListener, 0, 4, 0, false,
                        Color.parseColor("#00f53d"), false);
            }
            mIMapView.startNewAnim();
        } else {
            // Pausing also fetches the current point's address.
            mIMapView.stopNewAnim(false);
            refreshAddress();
        }
        // The flag flips after acting on its old value, then the icon follows it.
        isPause = !isPause;
        updataPlayState();
    }

    /**
     * 上一步 下一步
     */
    public void goAhead(boolean mWhetherToAdvance) {

        // Needs at least two points, so stepping does nothing before a route loads.
        if (mPoints != null && mPoints.size() > 1) {
            // Stepping during playback stops it first and shows the play icon.
            if (!isPause) {
                mIMapView.stopNewAnim(true);
                isPause = true;
                updataPlayState();
            }
            // The index stays within 0 to size - 1; a step past either end keeps it, but the panel
            // and address still refresh.
            if (mWhetherToAdvance && playIndex < mPoints.size() - 1)
                ++playIndex;
            if (!mWhetherToAdvance && playIndex > 0)
                --playIndex;
            // The animation is rebuilt at the new index, the marker moved there, and the panel,
            // seek bar and address updated to match.
            initNewAnim();
            mIMapView.setProgress(playIndex);
            refreshControllerUI(false);
            mSeekBar.setProgress(playIndex);

            refreshAddress();

        }
    }

    /**
     * 根据运动状态刷新播放按钮
     */
    private void updataPlayState() {
        // The pause-named image shows while paused and the play-named one while playing.
        mPlayPause.setBackgroundResource(isPause ? R.mipmap.btn_play_pause_shouhu :
                R.mipmap.btn_play_on_shouhu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map follows the activity's resume.
        mIMapView.onResume();
        if (animPlayState) {
            playPause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Running playback is paused here, which also fetches the address, and the fact is
        // recorded for onResume.
        mIMapView.onPause();
        if (!isPause) {
            playPause();
            animPlayState = true;
        } else {
            animPlayState = false;
        }
    }

    @Override
    protected void onDestroy() {
        if (mIMapView != null) {
            // The animation is stopped and the map views removed before the map is destroyed.
            mIMapView.stopNewAnim(true);
            mMapContainer.removeAllViews();
            mIMapView.onDestroy();
        }
        super.onDestroy();
    }

    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags move playback; drag updates set playIndex, move the marker and reset
            // the address label through explicitlyChange.
            if (fromUser) {
                playIndex = progress;
                mIMapView.setProgress(playIndex);
                refreshControllerUI(true);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The animation stops for the length of the drag.
            mIMapView.stopNewAnim(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The animation is rebuilt at the dropped index. If paused, only the address is
            // fetched. If playing, isPause is forced true so playPause starts again, unless the
            // drop is on the last point, where it stays paused and playIndex returns to 0.
            initNewAnim();
            if (isPause) {
                refreshAddress();
            } else {
                isPause = true;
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


    private void refreshControllerUI(boolean explicitlyChange) {
        // The panel views are looked up once, on first use.
        if (mTvPlaybackPlayerControlAndShowTitle == null) {
            mTvPlaybackPlayerControlAndShowTitle = findViewById(R.id.tv_playback_player_control_and_show_title);
            mTvPlaybackPlayerControlAndShowTime = findViewById(R.id.tv_playback_player_control_and_show_time);
            mTvPlaybackPlayerControlAndShowNavigation = findViewById(R.id.tv_playback_player_control_and_show_navigation);
            mTvPlaybackPlayerControlAndShowCheckAddr = findViewById(R.id.tv_playback_player_control_and_show_check_addr);
            mTvPlaybackRealJourney = findViewById(R.id.tv_playback_real_journey);
            mTvPlaybackTotalJourney = findViewById(R.id.tv_playback_total_journey);
        }

        // Only an index inside the track fills the panel; an empty track, as after a failed query,
        // blanks every field.
        if (mTrackList.size() != 0 && playIndex < mTrackList.size()) {

            TrackModel.DataBean.TrackListBean listBean = mTrackList.get(playIndex);

            String timeTemp = listBean.LT;
            // An LT shorter than 19 characters shows a space; otherwise the "T" becomes a space
            // and TimeZoneUtil.GetGMTStrFromUTCStr rewrites it.
            String time = timeTemp.length() >= 19 ? TimeZoneUtil.GetGMTStrFromUTCStr(timeTemp.replace("T", " "), "") : " ";
            String navigation;
            // LOT 4 and 8 get their own strings; any other value shows the locate_type_weixing
            // string.
            switch (listBean.LOT) {
                case 4:
                    navigation = getString(R.string.locate_type_jizhan);
                    break;
                case 8:
                    navigation = getString(R.string.locate_type_wifi);
                    break;
                default:
                    navigation = getString(R.string.locate_type_weixing);
                    break;
            }

            mTvPlaybackPlayerControlAndShowTitle.setText(mDevice.TN);
            mTvPlaybackPlayerControlAndShowTime.setText(time);
            mTvPlaybackPlayerControlAndShowNavigation.setText(navigation);
            // Shows the current point's cumulative Mileage against the last point's, which is the
            // whole track's total.
            mTvPlaybackRealJourney.setText(NumberUtil.format(1, listBean.Mileage) + "km");
            mTvPlaybackTotalJourney.setText(NumberUtil.format(1, mTrackList.get(mTrackList.size() - 1).Mileage) + "km");

            // While playing or dragging, the address line goes back to its prompt so it never
            // shows an older point's address; when paused it keeps the fetched one.
            if (!isPause || explicitlyChange) {
                mTvPlaybackPlayerControlAndShowCheckAddr.setTextColor(getResources().getColor(R.color.playback_player_and_show_tv_check_address_color));
                mTvPlaybackPlayerControlAndShowCheckAddr.setText(R.string.playback_player_and_show_check_address);
            }
            return;
        }

        mTvPlaybackPlayerControlAndShowTitle.setText("");
        mTvPlaybackPlayerControlAndShowTime.setText("");
        mTvPlaybackPlayerControlAndShowNavigation.setText("");
        mTvPlaybackPlayerControlAndShowCheckAddr.setText("");
        mTvPlaybackRealJourney.setText("");
        mTvPlaybackTotalJourney.setText("");

    }

    private void refreshAddress() {
        // Without a track there is nothing to look up.
        if (mTrackList.size() == 0) {
            return;
        }

        // Looks up the point at playIndex, sending LA, LO and CA; the loading dialog blocks range,
        // filter and calendar taps until it returns.
        TrackModel.DataBean.TrackListBean listBean = mTrackList.get(playIndex);
        mLoadingDialog.show();
        CC.obtainBuilder("component_device")
                .setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", listBean.LA + "," + listBean.LO + "," + listBean.CA)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        mLoadingDialog.dismiss();
                        // On success the address replaces the prompt in black; on failure the
                        // label stays as it was.
                        if (result.isSuccess()) {
                            String address = (String) result.getDataItem("device_key_device_address");
                            mTvPlaybackPlayerControlAndShowCheckAddr.setTextColor(Color.BLACK);
                            mTvPlaybackPlayerControlAndShowCheckAddr.setText(address);
                        }
                    }
                });
    }
}
