/*
 * Shows a table of per-district alarm statistics for the logged-in user's agent. onCreate wires
 * the list and adapter, then observes HomeViewModel.getDistrictsList; each emission replaces the
 * whole list and redraws it, so the table always shows the latest answer only.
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
import com.zalvotec.indiamarket.ytmb.adapter.SignStatisticsAdapter;
import com.zalvotec.indiamarket.ytmb.data.AppDataRepository;
import com.zalvotec.indiamarket.ytmb.data.remote.model.DistrictsModel;
import com.zalvotec.indiamarket.ytmb.viewmodel.HomeViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 体征监控详情：各省的体征告警数量表
 */
public class SignMonitoringInfoActivity extends BaseActivity {
    private List<DistrictsModel> mDataList = new ArrayList<>();
    private SignStatisticsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_monitoring_info);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.sign_monitoring_info);
        addListener(R.id.rl_return);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SignStatisticsAdapter(this, mDataList);
        recyclerView.setAdapter(mAdapter);
        HomeViewModel viewModel = ViewModelProviders.of(this, new HomeViewModel.Factory(new AppDataRepository())).get(HomeViewModel.class);
        // The agent's AgentId and the constant 100000 are passed to the view model as given.
        viewModel.getDistrictsList(mUser.AgentId, 100000).observe(this, new Observer<List<DistrictsModel>>() {
            @Override
            public void onChanged(@Nullable List<DistrictsModel> districtsModels) {
                mDataList.clear();
                // A null emission clears the table instead of throwing, leaving an empty list on
                // screen.
                if (districtsModels != null) {
                    mDataList.addAll(districtsModels);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }
}
