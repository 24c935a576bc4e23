/*
 * Shows one device's mileage for a single day as a horizontally scrolling hourly bar chart, with a
 * month calendar for picking another day up to 90 days back. onCreate reads the device number,
 * then initView sets up dates, views and both adapters; subscribeUI and initListener must follow
 * because they use the views, adapter and label that initView assigns. Mileage arrives through
 * RouteViewModel LiveData, is padded into a 30-entry list and passed to the chart adapter, after
 * which scroll and tap handlers choose the entry to highlight and describe. The calendar fields
 * (drawn month, selected day, earliest allowed day) are shared by resolveDate, which rebuilds the
 * grid, and onAdapterItemClick, which requests the chosen day.
 */
package cn.zalvotec.statistics.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.NumberUtil;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.MileageHistogramStatisticsAdapter;
import cn.zalvotec.statistics.adapter.PlaybackRouteCalendarAdapter;
import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.DateModel;
import cn.zalvotec.statistics.data.remote.model.MileageModel;
import cn.zalvotec.statistics.viewmodel.RouteViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Also receives taps on calendar cells through onAdapterItemClick.
 */
public class MileageHistogramStatisticsActivity extends BaseActivity implements PlaybackRouteCalendarAdapter.OnAdapterItemClickLisener {

    /**
     * Read from the long extra named IMEI; 0 when the extra is absent.
     */
    private long mIMEI;
    /**
     * Chart entries: indexes 0–2 and 27–29 are empty padding models and 3–26 hold the 24 hourly
     * values, which lets the first and last real hours reach the centre of the visible range.
     */
    private List<MileageModel> mileageDatalist = new ArrayList<>();
    private MileageHistogramStatisticsAdapter mMileageAdapter;
    private RecyclerView mRecyclerView;
    private RouteViewModel mRouteViewModel;
    private boolean isLoading;
    private LinearLayoutManager linearLayoutManager;
    private int lastPos;
    private int firstPos;
    /**
     * Entry midway between the first and last fully visible bars after the last idle scroll; 0
     * until a scroll first ends.
     */
    private int ceterPos;
    private TextView mTvMidMilleage;
    private TextView mTvTopMilleage;
    private TextView mTvItemSelected;
    private StringBuffer stringBuffer;

    //calendar
    private LinearLayout mIncludeCalendarContral;
    /**
     * Calendar cells: leading blank cells (dateType 0) that place day 1 under its weekday, then
     * one cell per day of the drawn month.
     */
    private ArrayList<DateModel> listDataShow = new ArrayList<DateModel>();

    private Calendar mCalendar;
    private PlaybackRouteCalendarAdapter mPlaybackRouteCalendarAdapter;
    /**
     * year, month (1–12) and day hold today; celYear and celMonth hold the month currently drawn
     * in the calendar grid.
     */
    private int year, month, day, celYear, celMonth;
    /**
     * 当前显示年份
     */
    private int showYear;
    /**
     * 当前显示月份
     */
    private int showMonth;
    /**
     * 当前显示日期
     */
    private int showDay;
    /**
     * 允许查询的最早月份
     */
    private int mActiveMonth;
    /**
     * 允许查询的最早年份
     */
    private int mActiveYear;
    /**
     * 允许查询的最早日期(日)
     */
    private int mActiveDay;


    private TextView tvDateShow;
    private TextView mTvYearAndMonth;
    private ImageView mIvArrowLeft;
    private ImageView mIvArrowRight;

    /**
     * Taps on padding bars are ignored; a real bar is highlighted and the label shows the span
     * from the previous entry's H to this entry's H with its mileage.
     */
    private MileageHistogramStatisticsAdapter.OnItemClickListener onItemClickListener = new MileageHistogramStatisticsAdapter.OnItemClickListener() {
        @Override
        public void setOnItemClickListener(int position) {
            //点击Position大于26或小于3的不处理
            if (position < 3 || position > 26) {
                return;
            }
            // scrollToPosition moves only far enough to show the target, so aiming at position − 3
            // reveals three bars before the tapped one; a tap on 5 with centre 10 scrolls to 2. A
            // tap on the centre bar does not scroll.
            if (position >= 3 && position < ceterPos) {
                mRecyclerView.scrollToPosition(position - 3);
            } else if (position > ceterPos && position < mMileageAdapter.getItemCount() - 3) {
                mRecyclerView.scrollToPosition(position + 3);
            }
            mMileageAdapter.highLight(position);
            double mileages = NumberUtil.format(1, mileageDatalist.get(position).M);
            stringBuffer = new StringBuffer();
            stringBuffer.append(mileageDatalist.get(position - 1).H).append(":").append("00-").append(mileageDatalist.get(position).H).append(":").append("00 ").append(getString(R.string.ride_stastics_ride_mileages)).append(mileages).append("km");
            mTvItemSelected.setText(stringBuffer.toString());
        }
    };

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage_histogram_statistics);
        mIMEI = getIntent().getLongExtra("IMEI", 0L);
        initView();
        subscribeUI();
        initListener();
        addListener(R.id.rl_return, R.id.tvDateShow, R.id.iv_arrow_left, R.id.iv_arrow_right, R.id.tv_year_and_month);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only idle states are handled, so the highlight settles on the bar at the centre
                // of the final position, including after the smooth scroll that follows each data
                // load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    firstPos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    lastPos = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // Example: bars 5 to 15 fully visible give centre 10, and the label uses the H
                    // of entries 9 and 10.
                    ceterPos = (firstPos + lastPos) / 2;
                    //设置高亮
                    mMileageAdapter.highLight(ceterPos);
                    double mileages = NumberUtil.format(1, mileageDatalist.get(ceterPos).M);
                    stringBuffer = new StringBuffer();
                    stringBuffer.append(mileageDatalist.get(ceterPos - 1).H).append(":").append("00-").append(mileageDatalist.get(ceterPos).H).append(":").append("00 ").append(getString(R.string.ride_stastics_ride_mileages)).append(mileages).append("km");
                    mTvItemSelected.setText(stringBuffer.toString());
                }
            }
        });

        mMileageAdapter.setItemClickListener(onItemClickListener);
    }

    /**
     * 初始化view
     */
    private void initView() {

        mCalendar = Calendar.getInstance();
        year = mCalendar.get(Calendar.YEAR);
        celYear = showYear = year;

        // Calendar.MONTH is zero-based, so one is added to get 1–12.
        month = mCalendar.get(Calendar.MONTH) + 1;
        celMonth = showMonth = month;

        day = mCalendar.get(Calendar.DAY_OF_MONTH);
        showDay = day;


        // Calendar is lenient, so going back 90 days rolls across month and year boundaries. This
        // sets the earliest day that can be queried.
        mCalendar.set(Calendar.DATE, mCalendar.get(Calendar.DATE) - 90);
        // Example: from day 15 of month 3 in a non-leap year, 90 days back gives day 15 of month
        // 12 of the previous year, which becomes the earliest allowed month and day.
        mActiveMonth = mCalendar.get(Calendar.MONTH) + 1;
        mActiveYear = mCalendar.get(Calendar.YEAR);
        mActiveDay = mCalendar.get(Calendar.DAY_OF_MONTH);

        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.map_statistics_data));

        mTvItemSelected = ((TextView) findViewById(R.id.mTvItemSelected));
        mTvItemSelected.setVisibility(View.GONE);//第一条数据没有出来前隐藏

        mIncludeCalendarContral = ((LinearLayout) findViewById(R.id.include_calendar_contral));
        tvDateShow = ((TextView) findViewById(R.id.tvDateShow));
        tvDateShow.setText(showYear + "." + showMonth + "." + showDay);
        mIvArrowLeft = ((ImageView) findViewById(R.id.iv_arrow_left));
        mIvArrowRight = ((ImageView) findViewById(R.id.iv_arrow_right));
        mTvYearAndMonth = ((TextView) findViewById(R.id.tv_year_and_month));

        mRecyclerView = ((RecyclerView) findViewById(R.id.mRecyclerView));
        // Smooth scrolls on this horizontal list end with the target's start edge flush with the
        // list's start edge instead of the default minimal scroll.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                               int position) {
                LinearSmoothScroller smoothScroller =
                        new LinearSmoothScroller(recyclerView.getContext()) {
                            @Override
                            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                                        int snapPreference) {
                                // 目标项对齐到左边
                                return (boxStart - viewStart);
                            }
                        };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);

            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mMileageAdapter = new MileageHistogramStatisticsAdapter(this);
        mRecyclerView.setAdapter(mMileageAdapter);
        mTvMidMilleage = (TextView) findViewById(R.id.tvMidMilleage);
        mTvTopMilleage = (TextView) findViewById(R.id.tvTopMilleage);

        RecyclerView rv_calendar = (RecyclerView) findViewById(R.id.rv_calendar);
        // Seven columns, one per weekday, matching the blank-cell offset that resolveDate derives
        // from DAY_OF_WEEK.
        rv_calendar.setLayoutManager(new GridLayoutManager(this, 7, GridLayoutManager.VERTICAL, false));
        mPlaybackRouteCalendarAdapter = new PlaybackRouteCalendarAdapter(this, listDataShow);
        mPlaybackRouteCalendarAdapter.setOnItemClickLitener(this);
        rv_calendar.setAdapter(mPlaybackRouteCalendarAdapter);
    }

    /**
     * 订阅数据源
     */
    private void subscribeUI() {

        // The factory gives the view model a new StatisticsRepository; ViewModelProviders keeps
        // one instance per activity across configuration changes.
        mRouteViewModel = ViewModelProviders.of(this, new RouteViewModel.Factory(new StatisticsRepository())).get(RouteViewModel.class);
        // The loading dialog is shown while the view model reports loading, unless it is already
        // showing, and dismissed otherwise.
        mRouteViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                isLoading = aBoolean;
                if (isLoading) {
                    if (!mLoadingDialog.isShow()) {
                        mLoadingDialog.show();
                    }
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        // Query date is yyyyMMdd with zero-padded month and day, so month 3 day 5 ends in 0305.
        String date = "" + showYear + (showMonth < 10 ? "0" + showMonth : showMonth) + (showDay < 10 ? "0" + showDay : showDay);
        mRouteViewModel.getOneDayMileage(mIMEI, date).observe(this, new Observer<List<MileageModel>>() {
            @Override
            public void onChanged(@Nullable List<MileageModel> lists) {
                mTvItemSelected.setVisibility(View.VISIBLE);//第一条数据出来之后显示TextView
                // The list is rebuilt on each delivery, so repeated results do not add entries.
                mileageDatalist.clear();

                double maxMileage = 0;
                // 共30条，前后各3条为空数据，中间24条为每小时数据
                for (int i = 0; i < 30; i++) {
                    if (i < 3 || i > 26) {
                        mileageDatalist.add(new MileageModel());//填上空数据
                    } else {
                        // Expects at least 24 hourly entries; chart index i reads lists index i −
                        // 3.
                        MileageModel mileageModel = lists.get(i - 3);
                        mileageDatalist.add(mileageModel);
                        if (maxMileage < mileageModel.M) {
                            maxMileage = mileageModel.M;
                        }
                    }
                }
                // The first label describes entry 3, the first real hour, taking padding entry 2's
                // H as its start.
                double mileages = NumberUtil.format(1, mileageDatalist.get(3).M);
                stringBuffer = new StringBuffer();
                stringBuffer.append(mileageDatalist.get(2).H).append(":").append("00-").append(mileageDatalist.get(3).H).append(":").append("00 ").append(getResources().getString(R.string.ride_stastics_ride_mileages)).append(mileages).append("km");
                // Top axis value is the next multiple of ten strictly above the maximum: 23.4
                // gives (2 + 1) × 10 = 30 km, exactly 20 also gives 30 km, and an all-zero day
                // gives 10 km.
                int mTopMilleage = (int) (maxMileage / 10) + 1;
                mTopMilleage = mTopMilleage * 10;
                mTvTopMilleage.setText(mTopMilleage + "km");
                // Integer halving, so 30 gives 15 km and 10 gives 5 km.
                mTvMidMilleage.setText(mTopMilleage / 2 + "km");
                mMileageAdapter.setData(mileageDatalist, mTopMilleage);
                mTvItemSelected.setText(stringBuffer.toString());

                // Aligns entry 8 with the left edge; when the scroll goes idle, the scroll
                // listener moves the highlight and label to the centre bar.
                mRecyclerView.smoothScrollToPosition(8);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_return) {
            finish();
        } else if (view.getId() == R.id.tvDateShow) {
            // Step 0 redraws the month already shown before the calendar panel is toggled.
            resolveDate(0);
            mIncludeCalendarContral.setVisibility(mIncludeCalendarContral.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            // INVISIBLE rather than GONE keeps the label's space while the calendar is open.
            mTvItemSelected.setVisibility(mIncludeCalendarContral.getVisibility() == View.GONE ? View.VISIBLE : View.INVISIBLE);
        } else if (view.getId() == R.id.iv_arrow_left) {
            resolveDate(-1);
        } else if (view.getId() == R.id.iv_arrow_right) {
            resolveDate(1);
        }
    }

    @Override
    public void onAdapterItemClick(View view, int pos) {
        // The cell date has the yyyy-MM-dd form built in resolveDate, and its parts become the
        // selected year, month and day.
        String[] split = listDataShow.get(pos).date.split("-");
        showYear = Integer.parseInt(split[0]);
        showMonth = Integer.parseInt(split[1]);
        showDay = Integer.parseInt(split[2]);
        tvDateShow.setText(showYear + "." + showMonth + "." + showDay);
        String date = "" + showYear + (showMonth < 10 ? "0" + showMonth : showMonth) + (showDay < 10 ? "0" + showDay : showDay);
        mRouteViewModel.getOneDayMileage(mIMEI, date);
        mIncludeCalendarContral.setVisibility(View.GONE);
        // Sets isToday, the same flag resolveDate sets on the selected day.
        listDataShow.get(pos).isToday = true;
        mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
        // The panel was hidden just above, so the label always becomes visible here.
        mTvItemSelected.setVisibility(mIncludeCalendarContral.getVisibility() == View.GONE ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Steps the calendar by changeLeftOrRight months (−1, 0 or 1) from celYear/celMonth and
     * updates the arrow icons; only targets from the earliest allowed month through the current
     * month rebuild the grid and header.
     */
    private void resolveDate(int changeLeftOrRight) {
        int selectedMonth = celMonth + changeLeftOrRight;
        int selectedYear = celYear;
        // 月份越界时跨年
        if (selectedMonth <= 0) {
            // From month 1, a step of −1 gives month 0, which becomes month 12 of the previous
            // year; from month 12, +1 becomes month 1 of the next year.
            selectedYear--;
            selectedMonth = 12;
        }
        if (selectedMonth > 12) {
            selectedYear++;
            selectedMonth = 1;
        }

        // Both arrows are reset to enabled first and then disabled below as the target requires.
        mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right);
        mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left);
        // The left arrow is disabled on the earliest month, but navigation stops only before it,
        // also when the step crosses into an earlier year.
        if (selectedYear < mActiveYear || selectedYear == mActiveYear && selectedMonth <= mActiveMonth) {
            mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left_disable);
        }
        if (selectedYear < mActiveYear || selectedYear == mActiveYear && selectedMonth < mActiveMonth) {
            return;
        }
        // The right arrow is disabled on the current month, while navigation stops only past it.
        if (selectedYear == year && selectedMonth >= month || selectedYear > year) {
            mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right_disable);
        }
        if (selectedYear == year && selectedMonth > month || selectedYear > year) {
            return;
        }

        Calendar calCal = Calendar.getInstance();

        // Both range checks are passed before this point, so a refused step leaves the drawn month
        // unchanged.
        celMonth = selectedMonth;
        celYear = selectedYear;

        listDataShow.clear();

        // Day 1 of the month, with a zero-based month, gives the weekday the month starts on.
        calCal.set(celYear, celMonth - 1, 1);
        List<DateModel> list = new ArrayList<>();

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this counts blank cells in a
        // grid whose weeks start on Sunday; a month starting on Wednesday gets 3.
        int dayOfWeek = calCal.get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = 0; i < dayOfWeek; i++) {
            DateModel dateModel = new DateModel();
            dateModel.dateType = 0;
            list.add(dateModel);
        }
        // Real month length, 28 to 31, including February in leap years.
        int daysOfMonth = calCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= daysOfMonth; i++) {
            DateModel dateModel = new DateModel();
            String String_m = "" + (celMonth < 10 ? ("0" + celMonth) : celMonth);
            String String_d = "" + (i < 10 ? ("0" + i) : i);
            // Month 3 day 5 gives year-03-05, the form that onAdapterItemClick splits on "-".
            dateModel.date = "" + celYear + "-" + String_m + "-" + String_d;
            dateModel.Year = celYear;
            dateModel.Month = celMonth;
            dateModel.Day = i;
            // dateType 1 marks days outside the queryable range. These are days before the day 90
            // days ago in the earliest month and days after today in the current month. Only month
            // numbers are compared.
            if (mActiveMonth == celMonth && i < mActiveDay || month == celMonth && i > day) {
                dateModel.dateType = 1;
            } else if (celMonth == showMonth && i == showDay) {
                // The selected day is flagged only when it is not disabled, and the year is not
                // compared.
                dateModel.isToday = true;
            }
            list.add(dateModel);
        }
        listDataShow.addAll(list);

        // Unpadded header, so month 3 shows as the year followed by -3.
        mTvYearAndMonth.setText(celYear + "-" + celMonth);
        mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
    }
}
