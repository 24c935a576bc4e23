/*
 * Builds the agent home screen from three HomeViewModel streams, the favourite functions, vehicle
 * status counts and alarm statistics, each copied into a list owned here and shown by its adapter.
 * Observers are registered once, in subscribeUI; pull-to-refresh, a RESULT_OK return from any
 * screen this fragment started for result, and a login-user change all call loadData to request
 * the same data again. A "GD" entry in the function grid opens ComFunEditActivity with the current
 * picks; other entries are dispatched by code through AppFunUtil.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.widget.refresh.RefreshLayout;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.adapter.AlarmStatisticsAdapter;
import com.zalvotec.indiamarket.ytmb.adapter.DeviceStateAdapter;
import com.zalvotec.indiamarket.ytmb.adapter.FunListAdapter;
import com.zalvotec.indiamarket.ytmb.data.AppDataRepository;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmStatisticsModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AppFunModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.VehicleStatisModel;
import com.zalvotec.indiamarket.ytmb.utils.AppFunUtil;
import com.zalvotec.indiamarket.ytmb.viewmodel.HomeViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 代理商首页：常用功能（最后一项"更多"进入编辑）、车辆状态统计、告警统计
 */
public class HomeFragment extends BaseFragment {
    /**
     * Request code for the editor; onActivityResult does not compare codes, so this one and
     * AppFunUtil.REQUEST_FUN both lead to a reload on RESULT_OK.
     */
    private static final int REQUEST_EDIT = 1002;

    private RefreshLayout mRlRefresh;
    private HomeViewModel mHomeViewModel;
    /**
     * Favourite functions followed by one trailing "GD" item labelled with home_fun_more.
     */
    private ArrayList<AppFunModel> mFunList = new ArrayList<>();
    private List<VehicleStatisModel> mStateList = new ArrayList<>();
    private List<AlarmStatisticsModel.AlarmDateBean> mAlarmList = new ArrayList<>();
    private FunListAdapter mFunListAdapter;
    private DeviceStateAdapter mDeviceStateAdapter;
    private AlarmStatisticsAdapter mAlarmStatisticsAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.title_home);
        view.findViewById(R.id.rl_return).setVisibility(View.GONE);

        RecyclerView rvFun = view.findViewById(R.id.rv_fun_list);
        rvFun.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mFunListAdapter = new FunListAdapter(getContext(), mFunList);
        mFunListAdapter.setOnItemClickListener(new FunListAdapter.OnItemClickListener() {
            @Override
            public void click(AppFunModel item) {
                // Any item with code "GD" opens the editor; the trailing entry added in
                // subscribeUI is one such.
                if ("GD".equals(item.FC)) {
                    // 编辑常用功能，带上当前的功能（去掉"更多"）
                    ArrayList<AppFunModel> selected = new ArrayList<>(mFunList.subList(0, mFunList.size() - 1));
                    Intent intent = new Intent(getContext(), ComFunEditActivity.class);
                    intent.putParcelableArrayListExtra("app_funs", selected);
                    // Started from the fragment so the result comes back to onActivityResult here.
                    startActivityForResult(intent, REQUEST_EDIT);
                } else {
                    // Passes a null device, since home functions are not tied to one device.
                    AppFunUtil.open(HomeFragment.this, item.FC, null);
                }
            }
        });
        rvFun.setAdapter(mFunListAdapter);

        RecyclerView rvState = view.findViewById(R.id.rv_device_state);
        rvState.setLayoutManager(new GridLayoutManager(getContext(), 5));
        mDeviceStateAdapter = new DeviceStateAdapter(getContext(), mStateList);
        rvState.setAdapter(mDeviceStateAdapter);

        RecyclerView rvAlarm = view.findViewById(R.id.rv_alarm_statis);
        rvAlarm.setLayoutManager(new LinearLayoutManager(getContext()));
        mAlarmStatisticsAdapter = new AlarmStatisticsAdapter(getContext(), mAlarmList);
        rvAlarm.setAdapter(mAlarmStatisticsAdapter);

        mRlRefresh = view.findViewById(R.id.rl_refresh);
        mRlRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh);
        mRlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        subscribeUI();
        return view;
    }

    private void subscribeUI() {
        // Observers are bound to the fragment rather than its view, so they stay registered when
        // onCreateView runs again; this guard stops a second set being added. They read the
        // adapter fields at delivery time, so they reach the adapters of the new view.
        if (mHomeViewModel != null) {
            return;
        }
        mHomeViewModel = ViewModelProviders.of(this, new HomeViewModel.Factory(new AppDataRepository())).get(HomeViewModel.class);
        mHomeViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                // The refresh spinner follows the view model's loading flag.
                mRlRefresh.setRefreshing(isLoading);
            }
        });
        mHomeViewModel.getUserAPPFuns(mUser).observe(this, new Observer<List<AppFunModel>>() {
            @Override
            public void onChanged(@Nullable List<AppFunModel> appFunModels) {
                mFunList.clear();
                mFunList.addAll(appFunModels);
                // Added after clearing on every emission, so exactly one "more" entry sits last.
                mFunList.add(new AppFunModel("GD", getString(R.string.home_fun_more)));
                mFunListAdapter.notifyDataSetChanged();
            }
        });
        mHomeViewModel.getVehicleStatis(mUser.UserId).observe(this, new Observer<List<VehicleStatisModel>>() {
            @Override
            public void onChanged(@Nullable List<VehicleStatisModel> list) {
                mStateList.clear();
                mStateList.addAll(list);
                mDeviceStateAdapter.notifyDataSetChanged();
            }
        });
        mHomeViewModel.getAlarmStatis(mUser.UserId).observe(this, new Observer<AlarmStatisticsModel>() {
            @Override
            public void onChanged(@Nullable AlarmStatisticsModel model) {
                // Only Code 1 replaces the rows; any other response leaves the previous alarm list
                // on screen.
                if (model.Code == 1) {
                    mAlarmList.clear();
                    mAlarmList.addAll(model.Data);
                    mAlarmStatisticsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Return values are ignored; refreshed data reaches the screen only if the view model delivers
     * it through the LiveData observed in subscribeUI.
     */
    private void loadData() {
        mHomeViewModel.getUserAPPFuns(mUser);
        mHomeViewModel.getVehicleStatis(mUser.UserId);
        mHomeViewModel.getAlarmStatis(mUser.UserId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts, so a RESULT_OK from the editor or from a screen opened by
        // AppFunUtil reloads all three sections.
        if (resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }

    @Override
    public void refreshLoginUser(User user) {
        super.refreshLoginUser(user);
        // Before onCreateView has run the view model is null, and loadData would throw a
        // NullPointerException.
        if (mHomeViewModel != null) {
            loadData();
        }
    }
}
