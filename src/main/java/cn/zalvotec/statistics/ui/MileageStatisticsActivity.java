/*
 * Shows each device's total mileage as a paged list loaded through RouteViewModel. load stores the
 * requested page in pageIndex before it asks the view model, and the shared observer reads
 * pageIndex to decide whether to replace the list (page 1) or append to it. Pull to refresh and
 * the search button restart at page 1, loading more asks for pageIndex plus one, and the name kept
 * in mTerName applies to every later page. The view model's loading flag drives the refresh
 * spinner.
 */
package cn.zalvotec.statistics.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.widget.refresh.RefreshLayout;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.MileageStatisticsAdapter;
import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.MileageStatisticsModel;
import cn.zalvotec.statistics.viewmodel.RouteViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 里程统计：每台设备的总里程，按里程从大到小分页，可按设备名搜索；点击一行打开该设备一天每小时的里程
 */
public class MileageStatisticsActivity extends BaseActivity {
    /**
     * Rows asked for in every load call.
     */
    private static final int PAGE_SIZE = 20;
    private List<MileageStatisticsModel.MilDateBean> mList = new ArrayList<>();
    private MileageStatisticsAdapter mAdapter;
    private RefreshLayout mRefresh;
    private RouteViewModel mRouteViewModel;
    /**
     * Page of the latest request; load sets it before the call so the observer can tell a first
     * page from a later one.
     */
    private int pageIndex = 1;
    /**
     * Starts empty and is replaced only when search is tapped, so refresh and paging repeat the
     * last search.
     */
    private String mTerName = "";

    /**
     * One instance shared by every load; each call observes the LiveData it gets back with this
     * same observer.
     */
    private Observer<MileageStatisticsModel> mObserver = new Observer<MileageStatisticsModel>() {
        @Override
        public void onChanged(@Nullable MileageStatisticsModel model) {
            // The load-more indicator is cleared before any check, so it stops even when the reply
            // is rejected below.
            mRefresh.setLoading(false);
            // A code other than 1 or missing data leaves the list as it was.
            if (model.Code != 1 || model.Data == null) {
                return;
            }
            // Page 1 replaces the list, and only an empty later page marks the end. For example,
            // with 45 rows, page 3 returns 5 and paging goes on; page 4 returns none and calls
            // setNoMoreData.
            if (pageIndex == 1) {
                mList.clear();
            } else if (model.Data.isEmpty()) {
                mRefresh.setNoMoreData();
            }
            mList.addAll(model.Data);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_search);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.statistics_mileage);
        // The list layout is inflated into the search screen's content frame and attached to it,
        // so the ids looked up next are found through the activity.
        getLayoutInflater().inflate(R.layout.statistics_refresh_list, (ViewGroup) findViewById(R.id.fl_content));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives mList, the same list the observer clears and fills before it calls
        // notifyDataSetChanged.
        mAdapter = new MileageStatisticsAdapter(this, mList);
        mAdapter.setItemClickListener(new MileageStatisticsAdapter.OnItemClickListener() {
            @Override
            public void setOnItemClickListener(int position) {
                // The row's II value goes to the hourly mileage screen as the IMEI extra.
                startActivity(new Intent(MileageStatisticsActivity.this, MileageHistogramStatisticsActivity.class)
                        .putExtra("IMEI", mList.get(position).II));
            }
        });
        recyclerView.setAdapter(mAdapter);
        mRefresh = (RefreshLayout) findViewById(R.id.rl_refresh);
        mRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over at page 1, which the observer treats as a replacement.
                load(1);
            }
        });
        mRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Loading more asks for the page after the last one requested.
                load(pageIndex + 1);
            }
        });
        // The factory gives the view model a new StatisticsRepository; ViewModelProviders hands
        // back an existing view model for this activity if one is still alive.
        mRouteViewModel = ViewModelProviders.of(this, new RouteViewModel.Factory(new StatisticsRepository())).get(RouteViewModel.class);
        mRouteViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                mRefresh.setRefreshing(loading);
            }
        });
        // The first page loads as soon as the screen is created.
        load(1);
        // Back and search are the two ids that onClick handles.
        addListener(R.id.rl_return, R.id.tv_search);
    }

    /** 按里程（OrderBy 1）从大到小（AscDesc 1）取第 page 页 */
    private void load(int page) {
        // Set before the request so that the observer, which runs later, compares against this
        // page.
        pageIndex = page;
        mRouteViewModel.getMileageStatisticsList(mUser.UserId, pageIndex, PAGE_SIZE, mTerName, "1", "1").observe(this, mObserver);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.tv_search) {
            // The text is trimmed, so a blank box searches with an empty name.
            mTerName = ((EditText) findViewById(R.id.et_search)).getText().toString().trim();
            load(1);
        }
    }
}
