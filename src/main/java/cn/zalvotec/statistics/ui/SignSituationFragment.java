/*
 * Lists today's devices for one sign status (TYPE) in pages of ten, loaded through
 * SignSituationViewModel with the day as an eight-digit yyyyMMdd number. load sends the current
 * pageIndex and query, and the shared observer clears the list for page 1 or appends to it
 * otherwise. Pull to refresh reruns the current search from page 1, loading more raises pageIndex
 * first, and the host activity can call search before or after the view exists. Tapping a row
 * hands its model to the SignSituationActivity host.
 */
package cn.zalvotec.statistics.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.widget.refresh.RefreshLayout;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.SignSituationAdapter;
import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.SignListModel;
import cn.zalvotec.statistics.data.remote.model.SignStatusModel;
import cn.zalvotec.statistics.viewmodel.SignSituationViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 一种体征状态（TYPE）下代理商今天的手表列表，可下拉刷新、上拉加载、按名称搜索
 */
public class SignSituationFragment extends BaseFragment {
    /** 0 全部，10000 正常，10001 异常，其余为体征状态位 */
    public int TYPE;
    /**
     * Rows shown; the observer edits it in place, and the row click handler reads it by position.
     */
    private List<SignStatusModel> mList = new ArrayList<>();
    private SignSituationAdapter mAdapter;
    private RefreshLayout mRefresh;
    private SignSituationViewModel mViewModel;
    /**
     * Page of the latest request; only search and load more change it.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Kept so that refresh and paging repeat the last search.
     */
    private String mQueryVal = "";

    private Observer<SignListModel> mObserver = new Observer<SignListModel>() {
        @Override
        public void onChanged(@Nullable SignListModel model) {
            // The load-more indicator stops before any check, so it ends even for rejected
            // replies.
            mRefresh.setLoading(false);
            // A code other than 1 or missing data leaves the list unchanged.
            if (model.Code != 1 || model.Data == null) {
                return;
            }
            // 第一页替换列表，之后的页追加，空页表示没有更多
            if (pageIndex == 1) {
                mList.clear();
            } else if (model.Data.isEmpty()) {
                mRefresh.setNoMoreData();
            }
            // For example, 23 matches come back as pages of 10, 10 and 3 rows; only the empty page
            // 4 calls setNoMoreData.
            mList.addAll(model.Data);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics_refresh_list, container, false);
        // Final so the click listeners below can map a clicked view back to its position.
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new SignSituationAdapter(getContext(), mList);
        recyclerView.setAdapter(mAdapter);
        // 点击一行即选中该设备
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View child) {
                // A listener is set on each row view as it attaches, so recycled rows get a fresh
                // one every time.
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it matches mList as it is then; a
                        // row with no current adapter position gives NO_POSITION and is skipped.
                        int position = recyclerView.getChildAdapterPosition(v);
                        if (position != RecyclerView.NO_POSITION) {
                            ((SignSituationActivity) getActivity()).selectedDevice(mList.get(position));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View child) {
            }
        });
        mRefresh = (RefreshLayout) view.findViewById(R.id.rl_refresh);
        mRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh goes through search, which resets to page 1 with the stored query.
                search(mQueryVal);
            }
        });
        mRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // pageIndex is raised before load, which reads it.
                pageIndex++;
                load();
            }
        });
        // 视图重建时沿用已有的列表
        if (mViewModel == null) {
            // Created once per fragment instance, so the first load and the loading observer are
            // set up only once, even if the view is built again.
            mViewModel = ViewModelProviders.of(this, new SignSituationViewModel.Factory(new StatisticsRepository())).get(SignSituationViewModel.class);
            // The observer reads the mRefresh field at each change, so after a view rebuild it
            // drives the new refresh layout.
            mViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean loading) {
                    mRefresh.setRefreshing(loading);
                }
            });
            // Only the first view creation loads; a search made earlier only stored its query, and
            // this load uses it.
            load();
        }
        return view;
    }

    /** 按名称或 IMEI 搜索，从第一页重新加载 */
    public void search(String queryVal) {
        mQueryVal = queryVal;
        pageIndex = 1;
        // Without a view model the query is only stored, and the first onCreateView load picks it
        // up.
        if (mViewModel != null) {
            load();
        }
    }

    private void load() {
        // The day becomes an eight-digit yyyyMMdd int; Locale.ENGLISH keeps the digits ASCII
        // whatever the device language.
        int date = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()));
        // AgentId comes from the base fragment's mUser, and each load observes the returned
        // LiveData with the one shared observer.
        mViewModel.getSignStatus(mUser.AgentId, TYPE, date, pageIndex, pageSize, mQueryVal).observe(this, mObserver);
    }
}
