/*
 * Lets the user pick which alarm types to monitor, inside a BottomSheetDialog. The alarm setting
 * list is loaded, placed in a two-column grid and shown. Ticking a cell writes IsCheck 1 or 0 into
 * mDataList. Confirm joins the checked AMId values into a comma-separated string and saves it
 * through the view model, and a Code 1 reply returns RESULT_OK and finishes. A failed list load,
 * or dismissing the sheet, also ends the activity.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.ScreenUtil;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.adapter.AlarmMonitoringInfoAdapter;
import com.zalvotec.indiamarket.ytmb.data.AppDataRepository;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmDataModel;
import com.zalvotec.indiamarket.ytmb.interfaces.OnItemAlarmSettingClickListener;
import com.zalvotec.indiamarket.ytmb.viewmodel.AlarmDataViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警监控设置
 */

public class AlarmMonitoringInfoSettingActivity extends BaseActivity {
    private AlarmDataViewModel alarmDataViewModel;
    private BottomSheetDialog bottomSheetDialog;

    private RecyclerView mRecycleView;
    private boolean isLoading;

    private int userId;
    private View dialogView;
    private Button mBtnConfirm;

    /**
     * The same list backs the adapter, and the confirm handler reads IsCheck from it, so adapter
     * positions index straight into it.
     */
    private List<AlarmDataModel.AlarmDataBean> mDataList=new ArrayList<>();
    private AlarmMonitoringInfoAdapter adapter;
    /**
     * This observer is created in subscribeUI and attached only when confirm is pressed, so
     * subscribeUI must have run first, which onCreate ensures.
     */
    private Observer<BaseModel> saveSetting;
    private StringBuilder strBuilder;

    @Override
    protected boolean enableSliding() {

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes the activity window to full width and content height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Applied before initDialog inflates the sheet layout.
        MultilingualUtil.setLanguage(this);
        userId=mUser.UserId;
        // initDialog creates bottomSheetDialog, adapter and mBtnConfirm, which both subscribeUI
        // and initListen use, so it must come first.
        initDialog();
        subscribeUI();
        initListen();
    }

    private void initDialog() {

        bottomSheetDialog=new BottomSheetDialog(this);
        // Inflated without a parent because it becomes the sheet's content later, in the list
        // observer.
        dialogView= LayoutInflater.from(this).inflate(R.layout.dialog_alarm_monitoring_info_setting,null);
        mRecycleView=dialogView.findViewById(R.id.mRecycleView);
        mBtnConfirm=dialogView.findViewById(R.id.mBtnConfirm);
        GridLayoutManager layoutManager = new GridLayoutManager(AlarmMonitoringInfoSettingActivity.this,2);
        mRecycleView.setLayoutManager(layoutManager);
        adapter = new AlarmMonitoringInfoAdapter(this,mDataList);
        mRecycleView.setAdapter(adapter);

    }

    private void initListen() {
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal of the sheet ends the activity. finish is skipped if the activity
                // is already finishing, as after a successful save.
                if(!isFinishing()){
                    finish();
                }
            }
        });
        adapter.setOnItemClickListener(new OnItemAlarmSettingClickListener() {
            @Override
            public void setOnItemClickListener(int position,boolean isChecked) {
               // position indexes mDataList directly, because the adapter was built over that same
               // list.
               if (isChecked){
                   mDataList.get(position).IsCheck=1;
               }else{
                   mDataList.get(position).IsCheck=0;
               }
            }

            @Override
            public void setOnItemLongClickListener(int position) {

            }


        });
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh builder on each press, so an earlier press leaves no ids behind.
                strBuilder=new StringBuilder();
                for (AlarmDataModel.AlarmDataBean dataBean:mDataList){
                    if (dataBean.IsCheck==1){
                        strBuilder.append(dataBean.AMId).append(",");
                    }
                }
                // Drops the trailing comma. For example, checked AMIds 3 and 7 build "3,7,",
                // lastIndexOf returns 3, and deleting that character leaves "3,7". With nothing
                // checked the builder is empty, indexOf is -1, and an empty string is saved.
                int indexOf = strBuilder.lastIndexOf(",");
                if (indexOf>0){
                    strBuilder.delete(indexOf,indexOf+1);
                }
                // The returned value is observed with the shared saveSetting observer, which
                // finishes the activity on success.
                alarmDataViewModel.saveAlarmMoniteringSetting(userId,strBuilder.toString()).observe(AlarmMonitoringInfoSettingActivity.this,saveSetting);
                // While the save runs, an outside touch cannot dismiss the sheet, which would
                // finish the activity. saveSetting turns this back on.
                bottomSheetDialog.setCanceledOnTouchOutside(false);

            }
        });
    }

    private void subscribeUI() {
        alarmDataViewModel = ViewModelProviders.of(this, new AlarmDataViewModel.Factory(new AppDataRepository())).get(AlarmDataViewModel.class);
        //加载
        alarmDataViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                isLoading=loading;
                if(isLoading){
                    if(!mLoadingDialog.isShow()){
                        mLoadingDialog.show();
                    }
                }else{
                    mLoadingDialog.dismiss();
                }

            }
        });
        alarmDataViewModel.getAlarmMoniteringSettingList(userId).observe(this, new Observer<AlarmDataModel>() {
            @Override
            public void onChanged(@Nullable AlarmDataModel alarmDataModel) {
                if (alarmDataModel.Code==1){
                    // The list is filled and the sheet shown only while the sheet is not already
                    // showing, so a later emission cannot replace choices the user is editing.
                    if (bottomSheetDialog !=null && !bottomSheetDialog.isShowing()) {
                        mDataList.clear();
                        mDataList.addAll(alarmDataModel.Data);
                        // Above 12 items, which is 6 rows at two columns, the grid height is fixed
                        // at 200dp so it scrolls instead of growing the sheet. For example, 13
                        // items would need 7 rows.
                        if (alarmDataModel.Data.size()>12){
                            ViewGroup.LayoutParams layoutParams = mRecycleView.getLayoutParams();
                            layoutParams.height=ScreenUtil.dip2px(AlarmMonitoringInfoSettingActivity.this,200);
                            mRecycleView.setLayoutParams(layoutParams);
                        }
                        adapter.notifyDataSetChanged();
                        // The inflated dialog view becomes the sheet's content just before the
                        // first show.
                        bottomSheetDialog.setContentView(dialogView);
                        bottomSheetDialog.show();
                    }
                }else{
                    // Any Code other than 1 closes the screen without showing the sheet.
                    finish();
                }

            }
        });
        saveSetting=new Observer<BaseModel>() {
            @Override
            public void onChanged(@Nullable BaseModel baseModel) {
                mLoadingDialog.dismiss();
                // Outside touches can dismiss the sheet again whatever the result, undoing the
                // block set when confirm was pressed.
                bottomSheetDialog.setCanceledOnTouchOutside(true);
                // On any other Code the sheet stays open, so the user can press confirm again.
                if (baseModel.Code==1){
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
    }

}
