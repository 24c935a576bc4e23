/*
 * Shows a paged list of running-status records for one period, a day, week or month as chosen by
 * DATE_TYPE, and lets the user move between periods and change the sort order. onCreateView
 * records today's date and the earliest allowed day, then builds the views through initView.
 * subscribeUI then creates the view model, observes its loading flag and list, and issues the
 * first query. Each later change (a calendar tap, an arrow, a sort choice, a new mTerName, a swipe
 * refresh or a load of the next page) rebuilds a yyyyMMdd string from showYear, showMonth and
 * showDay and calls getRunningStatus with pageIndex, pageSize and condition. The shared observer
 * replaces the rows on page 1 and appends them on later pages.
 */
package cn.zalvotec.statistics.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.widget.refresh.HeaderAndFooterWrapper;
import cn.zalvotec.base.widget.refresh.RefreshLayout;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.PlaybackRouteCalendarAdapter;
import cn.zalvotec.statistics.adapter.RunSituationAdapter;
import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.DateModel;
import cn.zalvotec.statistics.data.remote.model.RunningStatusModel;
import cn.zalvotec.statistics.viewmodel.RunSituationViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Must be hosted by RunSituationActivity or RunSituationSearchActivity: item clicks cast the host
 * to one of them, and only the first gets the initial query and observer.
 */
public class RunSituationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Period modes. WEEK and MONTH are also sent as the query tag, and DAY is sent for any day
     * other than today.
     */
    public static final int DAY = 2;
    public static final int WEEK = 3;
    public static final int MONTH = 4;
    /**
     * Read once in onCreateView, so it must be set before the view is created. With the default 0
     * no switch branch matches, which leaves the date label empty and showDay at 0.
     */
    public int DATE_TYPE = 0;
    /**
     * Tag sent with each query: 1 when DAY mode shows today's month and day, otherwise DATE_TYPE.
     * The year is not compared.
     */
    private int QueryTag = 1;
    private View mRootView;
    private RecyclerView mRvRunSituation;
    private RefreshLayout mRefresh;
    private RunSituationAdapter runSituationAdapter;
    private HeaderAndFooterWrapper mRunSituationWrapper;
    private List<RunningStatusModel> mRunningStatusModels = new ArrayList<>();
    private RunSituationViewModel mRunSituationViewModel;
    private Observer mRunSituationObserver;
    /**
     * Mirrors the view model's loading flag. onRefresh also sets it early so that a second pull is
     * ignored before the flag arrives.
     */
    private boolean isLoading;
    /**
     * Page number, starting at 1. Every new query resets it to 1, and only the load-more listener
     * raises it.
     */
    private int pageIndex = 1;
    private int pageSize = 5;
    private TextView mTvTypeSelect;
    private ImageView mIvDateLast;
    private TextView mTvCurrentDate;
    private ImageView mIvDateNext;
    private LinearLayout mIncludeCalendarContral;
    private ArrayList<DateModel> listDataShow = new ArrayList<>();
    /**
     * Today's date in DAY mode. resolveWeek overwrites all three with the shown week's Sunday, so
     * in WEEK mode they follow the selection; in MONTH mode day is 1.
     */
    private int year;
    private int month;
    private int day;
    private TextView mTvYearAndMonth;
    private ImageView mIvArrowLeft;
    private ImageView mIvArrowRight;

    /**
     * Year, month and day of the day 90 days before today. The day calendar greys out anything
     * earlier and refuses to page before this month.
     */
    private int mActiveMonth;
    private int mActiveYear;
    private int mActiveDay;
    //列表当前显示的年月日
    private int showYear;
    private int showMonth;
    private int showDay;

    /**
     * Month and year drawn by the calendar grid. They can differ from the selected showMonth and
     * showYear while the user pages with the arrows.
     */
    private int celMonth;
    private int celYear;

    private PlaybackRouteCalendarAdapter mPlaybackRouteCalendarAdapter;
    /**
     * Name filter passed with every query; it stays empty until setTerName is called.
     */
    private String mTerName = "";
    /**
     * Handles a tap on a calendar cell. It parses the cell's yyyy-MM-dd date into the selection,
     * so a date ending "-03-07" gives showMonth 3 and showDay 7, shows it as yyyy.MM.dd, hides the
     * calendar and queries page 1 for that day.
     */
    PlaybackRouteCalendarAdapter.OnAdapterItemClickLisener mOnAdapterItemClickLisener = new PlaybackRouteCalendarAdapter.OnAdapterItemClickLisener() {
        @Override
        public void onAdapterItemClick(View view, int position) {
            String[] split = listDataShow.get(position).date.split("-");
            showYear = Integer.parseInt(split[0]);
            showMonth = Integer.parseInt(split[1]);
            showDay = Integer.parseInt(split[2]);

            mTvCurrentDate.setText(showYear + "." + (showMonth < 10 ? ("0" + showMonth) : showMonth) + (showDay < 10 ? ("." + "0" + showDay) : ("." + showDay)));

            mIncludeCalendarContral.setVisibility(View.GONE);
            // Moves the isToday flag, which marks the selected cell, off every cell and onto the
            // tapped one.
            for (DateModel dm : listDataShow) {
                dm.isToday = false;
            }
            listDataShow.get(position).isToday = true;
            mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
            pageIndex = 1;
            // Zero-pads month and day to build yyyyMMdd; showMonth 3 and showDay 7 give the suffix
            // 0307.
            String dateTime = "" + showYear + (showMonth < 10 ? "0" + showMonth : showMonth) + (showDay < 10 ? "0" + showDay : showDay) + "";

            if (DATE_TYPE == DAY && showMonth == month && showDay == day) {
                QueryTag = 1;
            } else {
                QueryTag = DATE_TYPE;
            }
            mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, QueryTag, dateTime, pageIndex, pageSize, condition);
            runSituationAdapter.SetDate(dateTime);

        }
    };
    private PopupWindow mPopupWindow;
    private ListView mPopupWindowListView;
    private List<Integer> mPopupItemList;
    int weekCount = 0;//默认展示当前时间的周
    int monthCount = 0;//默认展示当前时间的月
    /**
     * Sort value sent with queries. The default 1 matches the first popup item, and the popup maps
     * its three items to 1, 3 and 2.
     */
    private int condition = 1;
    /**
     * Index of the last chosen popup item, highlighted when the popup draws.
     */
    private int mPosition = 0;
    /**
     * Lists the string resource ids in mPopupItemList, which initPopupWindow must fill before the
     * popup draws. getView sets each id as the row text and colors the chosen row.
     */
    private BaseAdapter popupAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mPopupItemList.size();
        }

        @Override
        public Integer getItem(int position) {
            return mPopupItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) View.inflate(getContext(), R.layout.item_device_pop, null);
            Integer item = getItem(position);
            textView.setText(item);
            // Clamps mPosition to the last index so that a stale choice still highlights a row.
            if (mPosition >= mPopupItemList.size()) {
                mPosition = mPopupItemList.size() - 1;
            }
            if (mPosition == position) {
                textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            textView.setTag(item);
            return textView;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_run_situation, container, false);
        // Calendar months are 0-based, hence the +1 below. The year, show and calendar fields all
        // start at today.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        showYear = year;
        celYear = year;
        month = calendar.get(Calendar.MONTH) + 1;
        showMonth = month;
        celMonth = month;
        switch (DATE_TYPE) {
            case DAY:
                showDay = day = calendar.get(Calendar.DAY_OF_MONTH);
                break;
            case WEEK:
                // Start of the current week, with Sunday as day 1: day of month 10 on a Wednesday
                // (DAY_OF_WEEK 4) gives 7. Early in a month the result can be zero or negative;
                // resolveWeek(0) in initView then replaces it with a real date.
                showDay = day = calendar.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_WEEK) + 1;
                break;
            case MONTH:
                // Month queries use the first day, so their dateTime ends in 01.
                showDay = day = 1;
                break;
        }
        // Calendar is lenient by default, so a negative day of month rolls back into earlier
        // months. mActiveYear, mActiveMonth and mActiveDay mark the day 90 days ago, the earliest
        // day the day calendar can show.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 90);
        mActiveMonth = calendar.get(Calendar.MONTH) + 1;
        mActiveYear = calendar.get(Calendar.YEAR);
        mActiveDay = calendar.get(Calendar.DAY_OF_MONTH);
        // initView must run before initListener and subscribeUI, which use the views and list
        // adapter it creates. subscribeUI in turn creates the view model that every later query
        // uses.
        initView();
        initListener();
        // The sort label and its icon both open the sort popup; the same handler also covers the
        // date arrows and the date label.
        int[] ids = new int[]{R.id.iv_type_select, R.id.iv_arrow_left, R.id.iv_arrow_right, R.id.tv_current_date, R.id.iv_date_next, R.id.iv_date_last, R.id.tv_type_select};
        for (int id : ids) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
        subscribeUI();
        return mRootView;
    }

    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRvRunSituation = mRootView.findViewById(R.id.rv_run_situation);
        mRvRunSituation.setLayoutManager(linearLayoutManager);
        // The adapter receives DATE_TYPE once here, so a later change to the field does not reach
        // the rows.
        runSituationAdapter = new RunSituationAdapter(getContext(), mRunningStatusModels, DATE_TYPE);
        runSituationAdapter.setItemClickListener(new RunSituationAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(long id) {
                // Passes the clicked id to the host. Any host other than RunSituationActivity is
                // cast to RunSituationSearchActivity.
                if (getActivity() instanceof RunSituationActivity) {
                    ((RunSituationActivity) getActivity()).selectedDevice(id);
                } else {
                    ((RunSituationSearchActivity) getActivity()).selectedDevice(id);
                }
            }
        });
        // The RecyclerView displays the wrapper, and the observer notifies list changes on the
        // wrapper.
        mRunSituationWrapper = new HeaderAndFooterWrapper(runSituationAdapter);
        mRvRunSituation.setAdapter(mRunSituationWrapper);
        mRefresh = mRootView.findViewById(R.id.rl_run_situation_refresh);
        mRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue, R.color.refresh);
        mTvTypeSelect = (TextView) mRootView.findViewById(R.id.tv_type_select);
        mIvDateLast = (ImageView) mRootView.findViewById(R.id.iv_date_last);
        mTvCurrentDate = (TextView) mRootView.findViewById(R.id.tv_current_date);
        mIvDateNext = (ImageView) mRootView.findViewById(R.id.iv_date_next);
        mIncludeCalendarContral = (LinearLayout) mRootView.findViewById(R.id.include_calendar_contral);

        mIvArrowLeft = (ImageView) mRootView.findViewById(R.id.iv_arrow_left);
        mIvArrowRight = (ImageView) mRootView.findViewById(R.id.iv_arrow_right);

        mTvYearAndMonth = (TextView) mRootView.findViewById(R.id.tv_year_and_month);

        switch (DATE_TYPE) {
            case DAY:

                // Day mode starts with the calendar hidden and no back arrow. The next-date icon
                // becomes a toggle that opens the calendar.
                mIncludeCalendarContral.setVisibility(View.GONE);
                mIvDateLast.setVisibility(View.INVISIBLE);
                mTvCurrentDate.setText(showYear + "." + (showMonth < 10 ? ("0" + showMonth) : showMonth) + (("." + (showDay < 10 ? ("0" + showDay) : showDay))));
                mIvDateNext.setImageResource(R.mipmap.icon_mileage_down);

                RecyclerView rv_calendar = mRootView.findViewById(R.id.rv_calendar);
                // Seven columns, one per weekday, to match the Sunday-first cells that resolveDay
                // builds.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 7, GridLayoutManager.VERTICAL, false);
                rv_calendar.setLayoutManager(gridLayoutManager);

                mPlaybackRouteCalendarAdapter = new PlaybackRouteCalendarAdapter(getContext(), listDataShow);
                mPlaybackRouteCalendarAdapter.setOnItemClickLitener(mOnAdapterItemClickLisener);
                rv_calendar.setAdapter(mPlaybackRouteCalendarAdapter);
                // Offset 0 builds the grid for the current month without moving it.
                resolveDay(0);

                break;
            case WEEK:
                // Offset 0 only sets the label and arrow icons. No query is sent, because the view
                // model is not created until subscribeUI.
                resolveWeek(0);
                break;
            case MONTH:
                resolveMonth(0);
                break;
        }
    }

    private void initListener() {
        mRvRunSituation.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh stays off while a load is running.
                if (isLoading) {
                    mRefresh.setEnabled(false);
                    return;
                }
                // True while the list can still scroll up, so refresh is enabled only at the top.
                boolean canRef = mRvRunSituation.canScrollVertically(-1);
                //通过判断canRef来决定SwipeRefreshLayout是否可使用，true表示不可使用
                mRefresh.setEnabled(!canRef);
            }
        });

        mRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Ignored while a page is loading. Otherwise it requests the next page with the
                // same date, tag and sort.
                if (isLoading) return;
                pageIndex++;

                String dateTime = "" + showYear + (showMonth < 10 ? "0" + showMonth : showMonth) + (showDay < 10 ? "0" + showDay : showDay) + "";

                if (DATE_TYPE == DAY && showMonth == month && showDay == day) {
                    QueryTag = 1;
                } else {
                    QueryTag = DATE_TYPE;
                }
                mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, QueryTag, dateTime, pageIndex, pageSize, condition);
                runSituationAdapter.SetDate(dateTime);
            }
        });

        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isLoading) return;
                // Stops the pull indicator at once. isLoading is set here so that repeat pulls are
                // ignored until the view model reports the flag.
                mRefresh.setRefreshing(false);
                isLoading = true;
                pageIndex = 1;
                // Clears the rows right away; the observer clears them again when page 1 arrives.
                mRunningStatusModels.clear();
                String dateTime = "" + showYear + (showMonth < 10 ? "0" + showMonth : showMonth) + (showDay < 10 ? "0" + showDay : showDay) + "";

                if (DATE_TYPE == DAY && showMonth == month && showDay == day) {
                    QueryTag = 1;
                } else {
                    QueryTag = DATE_TYPE;
                }
                mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, QueryTag, dateTime, pageIndex, pageSize, condition);
                runSituationAdapter.SetDate(dateTime);
            }
        });
    }

    /**
     * 订阅数据更新
     */
    private void subscribeUI() {
        // The factory gives the view model a new StatisticsRepository. The loading observer shows
        // the dialog only when it is not already shown and dismisses it when loading ends.
        mRunSituationViewModel = ViewModelProviders.of(this, new RunSituationViewModel.Factory(
                new StatisticsRepository())).get(RunSituationViewModel.class);
        mRunSituationViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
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
        // Same date string and tag rule as every other query, computed here for the initial
        // request.
        String dateTime = "" + showYear + (showMonth < 10 ? "0" + showMonth : showMonth) + (showDay < 10 ? "0" + showDay : showDay) + "";

        if (DATE_TYPE == DAY && showMonth == month && showDay == day) {
            QueryTag = 1;
        } else {
            QueryTag = DATE_TYPE;
        }
        mRunSituationObserver = new Observer<List<RunningStatusModel>>() {
            @Override
            public void onChanged(@Nullable List<RunningStatusModel> runningStatusModels) {
                mRefresh.setRefreshing(false);
                mRefresh.setLoading(false);
                // A null list changes nothing. Page 1 replaces the rows, while an empty later page
                // marks the end of data. Any non-empty page is appended.
                if (runningStatusModels != null) {
                    if (pageIndex == 1) {
                        mRunningStatusModels.clear();
                    } else if (runningStatusModels.isEmpty()) {
                        mRefresh.setNoMoreData();
                    }
                    mRunningStatusModels.addAll(runningStatusModels);
                    mRunSituationWrapper.notifyDataSetChanged();
                }
            }
        };
        // Only RunSituationActivity gets an initial query and observer here. In the other host,
        // refresh starts disabled and results are observed only after setTerName runs.
        if (getActivity() instanceof RunSituationActivity) {
            mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, QueryTag, dateTime, pageIndex, pageSize, condition).observe(this, mRunSituationObserver);
            runSituationAdapter.SetDate(dateTime);
        } else {
            mRefresh.setEnabled(false);
        }
    }

    /**
     * Uses the view model and adapter from onCreateView, so it must not be called before the view
     * exists. It restarts at page 1 for the new name and observes the result with the shared
     * observer.
     */
    public void setTerName(String terName) {
        this.mTerName = terName;
        pageIndex = 1;
        String dateTime = "" + showYear + (showMonth < 10 ? "0" + showMonth : showMonth) + (showDay < 10 ? "0" + showDay : showDay) + "";

        if (DATE_TYPE == DAY && showMonth == month && showDay == day) {
            QueryTag = 1;
        } else {
            QueryTag = DATE_TYPE;
        }
        mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, QueryTag, dateTime, pageIndex, pageSize, condition).observe(this, mRunSituationObserver);
        runSituationAdapter.SetDate(dateTime);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The calendar arrows page by month, and the date label toggles the calendar only in DAY
        // mode.
        if (id == R.id.tv_type_select || id == R.id.iv_type_select) {
            initPopupWindow();
            show(mRootView.findViewById(R.id.iv_type_select), 0, ScreenUtil.dip2px(getContext(), -20));
        } else if (id == R.id.iv_arrow_left) {
            resolveDay(-1);
        } else if (id == R.id.iv_arrow_right) {
            resolveDay(1);
        } else if (id == R.id.tv_current_date && DATE_TYPE == DAY) {
            // 显示或隐藏日历
            mIncludeCalendarContral.setVisibility(mIncludeCalendarContral.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else if (id == R.id.iv_date_next) {
            // In DAY mode the next-date icon toggles the calendar; in WEEK and MONTH it steps
            // forward one period. The back icon is hidden in DAY mode, so its switch has no DAY
            // branch.
            switch (DATE_TYPE) {
                case DAY:
                    mIncludeCalendarContral.setVisibility(mIncludeCalendarContral.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                    break;
                case WEEK:
                    resolveWeek(1);
                    break;
                case MONTH:
                    resolveMonth(1);
                    break;
            }
        } else if (id == R.id.iv_date_last) {
            switch (DATE_TYPE) {
                case WEEK:
                    resolveWeek(-1);
                    break;
                case MONTH:
                    resolveMonth(-1);
                    break;
            }
        }
    }

    /**
     * 按月切换日历
     * i=-1表示上一个月，i=1表示下一个月，i=0表示当前显示的月。
     */
    private void resolveDay(int i) {
        // Works on a local copy, so the field changes only when the target month passes both range
        // checks.
        int celYear = this.celYear;
        int overMonth = celMonth + i;
        // Wraps across years: stepping back from month 1 gives month 12 of the previous year, and
        // stepping forward from 12 gives month 1 of the next. Only steps of -1, 0 and 1 are
        // handled.
        if (overMonth <= 0) {
            celYear--;
            overMonth = 12;
        }
        if (overMonth > 12) {
            celYear++;
            overMonth = 1;
        }
        // Both arrows are reset to enabled here, then greyed by the checks below.
        mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right);
        mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left);

        // The left arrow is greyed at the earliest allowed month. Months before it, in the same or
        // an earlier year, are rejected.
        if (celYear < mActiveYear || celYear == mActiveYear && overMonth <= mActiveMonth) {
            mIvArrowLeft.setImageResource(R.mipmap.icon_arrow_left_disable);
        }

        if (celYear < mActiveYear || celYear == mActiveYear && overMonth < mActiveMonth) {
            return;
        }
        // Same pattern at the upper end: the right arrow greys at today's month, and any later
        // month is refused.
        if (celYear == year && overMonth >= month || celYear > year) {//若显示的是当前月,但是i=1,不加一个月
            mIvArrowRight.setImageResource(R.mipmap.icon_arrow_right_disable);
        }
        if (celYear == year && overMonth > month || celYear > year) {//若显示的是当前月,但是i=1,不加一个月
            return;
        }

        Calendar calendar = Calendar.getInstance();

        celMonth = overMonth;
        this.celYear = celYear;
        listDataShow.clear();
        // Calendar months are 0-based; this anchors on the first day of the target month.
        calendar.set(celYear, celMonth - 1, 1);
        List<DateModel> list = new ArrayList<>();

        // Sunday-first padding: DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. A month
        // starting on Wednesday (4) gets three blank cells, each with dateType 0 and no date.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        for (int j = 0; j < week; j++) {
            DateModel dateModel = new DateModel();
            dateModel.dateType = 0;
            list.add(dateModel);
        }
        // Number of days in the month, for example 29 for February in a leap year.
        int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int j = 1; j <= actualMaximum; j++) {
            DateModel dateModel = new DateModel();
            String cmonth = celMonth < 10 ? "0" + celMonth : "" + celMonth;
            String cday = j < 10 ? "0" + j : "" + j;
            // Stored as yyyy-MM-dd, the format that onAdapterItemClick splits on '-'.
            dateModel.date = celYear + "-" + cmonth + "-" + cday;
            dateModel.Year = celYear;
            dateModel.Month = celMonth;
            dateModel.Day = j;
            // dateType 1 marks days outside the range: before the day 90 days ago in the earliest
            // month and after `day` in the current month. Only the month is compared, not the year.
            if ((mActiveMonth == celMonth && j < mActiveDay) || (month == celMonth && j > day)) {
                dateModel.dateType = 1;
            } else {
                // Marks the selected day; it compares only the month and the day.
                if (celMonth == showMonth && j == showDay) {
                    dateModel.isToday = true;
                }
            }
            list.add(dateModel);
        }

        listDataShow.addAll(list);
        mTvYearAndMonth.setText("" + celYear + "-" + (celMonth < 10 ? ("0" + celMonth) : celMonth));
        // The label shows yyyy-MM. The adapter redraws from listDataShow, which was refilled in
        // place.
        mPlaybackRouteCalendarAdapter.notifyDataSetChanged();
    }

    private void resolveWeek(int i) {
        // weekCount is the offset in weeks from the current week and is kept between -13 and 0. A
        // step past either end is undone and ignored.
        weekCount += i;
        mIvDateNext.setImageResource(R.mipmap.icon_right_date_arrow);
        mIvDateLast.setImageResource(R.mipmap.icon_left_date_arrow);

        // The back arrow greys at -13 and the next arrow at 0, the last offsets that can still be
        // shown.
        if (weekCount < -12) {
            mIvDateLast.setImageResource(R.mipmap.icon_left_disable_date_arrow);
        }
        if (weekCount < -13) {
            weekCount -= i;
            return;
        }
        if (weekCount > -1) {
            mIvDateNext.setImageResource(R.mipmap.icon_right_disable_date_arrow);
        }
        if (weekCount > 0) {
            weekCount -= i;
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // 移到所选周的第一天(周日)
        calendar.add(Calendar.DATE, weekCount * 7 + (-calendar.get(Calendar.DAY_OF_WEEK) + 1));
        // The week's Sunday becomes both the selection and the year, month and day fields.
        showYear = year = calendar.get(Calendar.YEAR);
        showMonth = month = calendar.get(Calendar.MONTH) + 1;
        showDay = day = calendar.get(Calendar.DAY_OF_MONTH);
        // Adding to DAY_OF_WEEK adds days, which gives the Saturday that ends the week.
        calendar.add(Calendar.DAY_OF_WEEK, 6);
        int endYear = calendar.get(Calendar.YEAR);
        int endMonth = calendar.get(Calendar.MONTH) + 1;
        int endDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The label is yyyy.MM.dd - MM.dd, with the end year added only when the week crosses into
        // a new year.
        mTvCurrentDate.setText(showYear + "." + (showMonth < 10 ? ("0" + showMonth) : (showMonth)) + "." + (showDay < 10 ? ("0" + showDay) : (showDay))
                + " - " + (showYear == endYear ? "" : (endYear + ".")) + (endMonth < 10 ? ("0" + endMonth) : (endMonth)) + "." + (endDay < 10 ? ("0" + endDay) : (endDay)));
        // Offset 0 comes only from initView, before subscribeUI creates the view model, so a query
        // is sent only for a real step. DATE_TYPE is sent directly as the tag.
        if (i != 0) {
            String dateTime = "" + showYear + (showMonth < 10 ? "0" + showMonth : showMonth) + (showDay < 10 ? "0" + showDay : showDay) + "";
            pageIndex = 1;
            mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, DATE_TYPE, dateTime, pageIndex, pageSize, condition);
            runSituationAdapter.SetDate(dateTime);
        }
    }

    private void resolveMonth(int i) {
        // monthCount is the offset in months from the current month. It is kept between -3 and 0
        // in the same way as weekCount.
        monthCount += i;
        mIvDateNext.setImageResource(R.mipmap.icon_right_date_arrow);
        mIvDateLast.setImageResource(R.mipmap.icon_left_date_arrow);
        if (monthCount < -2) {
            mIvDateLast.setImageResource(R.mipmap.icon_left_disable_date_arrow);
        }
        if (monthCount < -3) {
            monthCount -= i;
            return;
        }
        if (monthCount > -1) {
            mIvDateNext.setImageResource(R.mipmap.icon_right_disable_date_arrow);
        }
        if (monthCount > 0) {
            monthCount -= i;
            return;
        }

        // showDay stays 1 from onCreateView, so the query date is the first of the shown month.
        // The wrap below handles crossing a year boundary.
        showMonth += i;
        if (showMonth <= 0) {
            showYear--;
            showMonth = 12;
        }
        if (showMonth > 12) {
            showYear++;
            showMonth = 1;
        }
        // The label shows only the year and month.
        mTvCurrentDate.setText(showYear + "." + (showMonth < 10 ? ("0" + showMonth) : (showMonth)));
        if (i != 0) {
            String dateTime = "" + showYear + (showMonth < 10 ? "0" + showMonth : showMonth) + (showDay < 10 ? "0" + showDay : showDay) + "";
            pageIndex = 1;
            mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, DATE_TYPE, dateTime, pageIndex, pageSize, condition);
            runSituationAdapter.SetDate(dateTime);
        }
    }

    public void show(View v, int xoff, int yoff) {
        // Opens only when closed, then refreshes the rows so the chosen sort is highlighted.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(v, xoff, yoff);
            popupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called before every show. The PopupWindow is created only on the first call, around that
     * call's list view, while mPopupItemList is refilled each time.
     */
    public void initPopupWindow() {
        mPopupWindowListView = new ListView(getContext());
        mPopupWindowListView.setDividerHeight(1);
        mPopupWindowListView.setDivider(getResources().getDrawable(R.mipmap.main_icon_sheet_split_line_1px));
        mPopupWindowListView.setEnabled(true);
        mPopupWindowListView.setBackgroundResource(R.mipmap.pulldown_bg);

        mPopupItemList = new ArrayList<>();
        mPopupItemList.add(R.string.map_travel_distance_sort);//按里程排序
        mPopupItemList.add(R.string.map_driving_time_sort);//按行驶时间排序
        mPopupItemList.add(R.string.map_sort_of_driving_times);//按行驶次数排序
        mPopupWindowListView.setAdapter(popupAdapter);
        if (mPopupWindow == null) {
            // 140 dp wide and focusable. With outside touch and a background set, a tap outside
            // dismisses it.
            mPopupWindow = new PopupWindow(mPopupWindowListView, ScreenUtil.dip2px(getContext(), 140), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the choice for highlighting, closes the popup, then maps the item to a
                // sort condition: map_travel_distance_sort to 1, map_driving_time_sort to 3,
                // map_sort_of_driving_times to 2.
                mPosition = position;
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                Integer sortItem = mPopupItemList.get(position);
                if (sortItem == R.string.map_travel_distance_sort) {
                    condition = 1;
                } else if (sortItem == R.string.map_driving_time_sort) {
                    condition = 3;
                } else if (sortItem == R.string.map_sort_of_driving_times) {
                    condition = 2;
                }

                // Shows the chosen item's string, then queries page 1 of the current period with
                // the new condition.
                mTvTypeSelect.setText(sortItem);

                pageIndex = 1;
                String dateTime = "" + showYear + (showMonth < 10 ? "0" + showMonth : showMonth) + (showDay < 10 ? "0" + showDay : showDay) + "";
                if (DATE_TYPE == DAY && showMonth == month && showDay == day) {
                    QueryTag = 1;
                } else {
                    QueryTag = DATE_TYPE;
                }
                mRunSituationViewModel.getRunningStatus(mUser.UserId, mTerName, QueryTag, dateTime, pageIndex, pageSize, condition);
                runSituationAdapter.SetDate(dateTime);

            }
        });
    }
}
