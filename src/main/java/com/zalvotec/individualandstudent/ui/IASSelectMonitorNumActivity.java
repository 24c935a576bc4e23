/*
 * Lists family members in a RecyclerView and returns the number of the tapped member to the
 * caller. The list from the "mFamilyList" extra is handed to both the adapter and the click
 * listener, so a tapped position indexes the same entries that are shown. A member without a Tel
 * only gets a toast, and the page stays open. Otherwise the short number, or the Tel when the
 * short number is empty, is returned as "selectListeningNum" with result code 112. The return
 * button closes the page without setting a result here.
 */
package com.zalvotec.individualandstudent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.ToastHelper;

import com.zalvotec.individualandstudent.R;
import com.zalvotec.individualandstudent.adapter.SelectMonitorNumAdapter;
import com.zalvotec.individualandstudent.data.remote.model.FamilyModel;
import com.zalvotec.individualandstudent.interfaces.OnAdapterItemClickLisener;

import java.util.ArrayList;

/**
 * 选择监听号码页面
 */
public class IASSelectMonitorNumActivity extends BaseActivity {

    private ArrayList<FamilyModel> mFamilyList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_num_monitor_select);

        mFamilyList = getIntent().getParcelableArrayListExtra("mFamilyList");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        SelectMonitorNumAdapter selectMonitorNumAdapter = new SelectMonitorNumAdapter(this, mFamilyList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(selectMonitorNumAdapter);

        selectMonitorNumAdapter.setOnItemClickLitener(new OnAdapterItemClickLisener() {
            @Override
            public void onAdapterItemClick(View view, int position) {
                // Ignores taps when the list is null or the position lies past its end.
                if (mFamilyList != null && position < mFamilyList.size()) {
                    // Tel is required even when ShortNum is set. For example, a member with
                    // ShortNum "6" but no Tel gets the toast instead of being returned.
                    if (TextUtils.isEmpty(mFamilyList.get(position).Tel)) {
                        ToastHelper.showToast(getResources().getString(R.string.toast_not_set_listening_num));
                    }else {
                        Intent data = new Intent();
                        if (!TextUtils.isEmpty(mFamilyList.get(position).ShortNum)) {
                            data.putExtra("selectListeningNum", mFamilyList.get(position).ShortNum);
                        } else {
                            data.putExtra("selectListeningNum", mFamilyList.get(position).Tel);
                        }
                        setResult(112, data);
                        finish();
                    }
                }
            }

            // Long clicks do nothing.
            @Override
            public void onAdapterItemLongClick(View view, int position) {

            }
        });

        addListener(R.id.rl_return);
    }

    @Override
    public void onClick(View v) {
        if (R.id.rl_return == v.getId()) {
            finish();
        }
    }
}
