/*
 * Lists alarm statistics for the logged-in user. onCreate builds the RecyclerView and an adapter
 * over mDataList, then subscribes to the view model. One observer mirrors the loading flag onto
 * the loading dialog. Another appends each successful result to mDataList and refreshes the list.
 * The request uses pageIndex 1 and pageSize 10.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.adapter.AlarmStatisticsAdapter;
import com.zalvotec.indiamarket.ytmb.data.AppDataRepository;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmStatisticsModel;
import com.zalvotec.indiamarket.ytmb.interfaces.OnItemClickListener;
import com.zalvotec.indiamarket.ytmb.viewmodel.AlarmDataViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 告警详情
 */
public class AlarmMonitoringInfoActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private AlarmDataViewModel mAlarmDataViewModel;
    private int pageIndex=1;
    private int pageSize=10;
    private boolean isLoading;
    private int userId;
    private AlarmStatisticsAdapter mAlarmStatisticsAdapter;
    /**
     * Shared by reference with AlarmStatisticsAdapter, so appending here and then calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<AlarmStatisticsModel.AlarmDateBean> mDataList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_statistics_info);
        // mUser comes from BaseActivity and must be set when this screen opens.
        userId=mUser.UserId;
        // initView must run before initListen, which uses the adapter created there. subscribeUI
        // runs last so that results arrive into a ready adapter.
        initView();
        addListener(R.id.rl_return);
        initListen();
        subscribeUI();
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.alarm_monitoring_info);
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        mRecyclerView.setHasFixedSize(true);
        mAlarmStatisticsAdapter = new AlarmStatisticsAdapter(this,mDataList);
        mRecyclerView.setAdapter(mAlarmStatisticsAdapter);
    }

    private void subscribeUI() {
        // The view model is scoped to this activity, with the Factory supplying it a new
        // AppDataRepository.
        mAlarmDataViewModel = ViewModelProviders.of(this, new AlarmDataViewModel.Factory(new AppDataRepository())).get(AlarmDataViewModel.class);
        //加载
        mAlarmDataViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                isLoading=loading;
                if(isLoading){
                    // This check keeps the dialog from being shown a second time while it is
                    // already up.
                    if(!mLoadingDialog.isShow()){
                        mLoadingDialog.show();
                    }
                }else{
                    mLoadingDialog.dismiss();
                }

            }
        });
        // Shown right away so the dialog is visible before the first loading value arrives.
        mLoadingDialog.show();
        mAlarmDataViewModel.getAlarmStatisticsList(userId,pageIndex,pageSize).observe(this, new Observer<AlarmStatisticsModel>() {
            @Override
            public void onChanged(@Nullable AlarmStatisticsModel data) {
                mLoadingDialog.dismiss();
                // Only Code 1 adds rows. Any other Code leaves the list as it was, with the dialog
                // already dismissed.
                if (data.Code==1){
                    // addAll appends rather than replaces, so each successful emission adds its
                    // rows after the existing ones.
                    mDataList.addAll(data.Data);
                    mAlarmStatisticsAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    private void initListen() {
        // Item clicks and long clicks are accepted and do nothing.
        mAlarmStatisticsAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(int position) {
            }

            @Override
            public void setOnItemLongClickListener(int position) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only rl_return is registered through addListener, and it closes the screen.
        switch (v.getId()){
            case R.id.rl_return:
                finish();
                break;
        }
    }

}
