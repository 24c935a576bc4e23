/*
 * Lists the device's family members and routes each gesture: a tap opens the nickname or number
 * editor for that row, and a long press asks before deleting the member. Loads and deletes go
 * through the view model. The list is read again after a successful delete or when an editor
 * reports a save, so the screen shows the server's list rather than local edits.
 */
package com.zalvotec.individualandstudent.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.widget.dialog.DialogSimple;

import com.zalvotec.individualandstudent.R;
import com.zalvotec.individualandstudent.adapter.SelectMonitorNumAdapter;
import com.zalvotec.individualandstudent.data.IndividualAndStudentRepository;
import com.zalvotec.individualandstudent.data.remote.model.FamilyModel;
import com.zalvotec.individualandstudent.interfaces.OnAdapterItemClickLisener;
import com.zalvotec.individualandstudent.viewmodel.IndividualAndStudentInfoViewModel;

import java.util.ArrayList;

/**
 * 成员管理：列出设备的家庭成员；点昵称改昵称，点号码改号码，长按删除
 */
public class IASMemberManagerActivity extends BaseActivity {
    private Device mDevice;
    /**
     * Starts empty so the adapter has a list before the first load; each load replaces it rather
     * than filling it.
     */
    private ArrayList<FamilyModel> mFamilyList = new ArrayList<>();
    private SelectMonitorNumAdapter mAdapter;
    private IndividualAndStudentInfoViewModel infoViewModel;
    /**
     * Kept in fields so every loadMembers call passes the same observer. LiveData ignores a repeat
     * observe by the same observer and owner, so reloads do not stack callbacks if the view model
     * returns the same LiveData.
     */
    private Observer<ArrayList<FamilyModel>> familyListObserver;
    private Observer<BaseModel> deleteMemberObserver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ias_member_manager);
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.ias_member_manager);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SelectMonitorNumAdapter(this, mFamilyList);
        recyclerView.setAdapter(mAdapter);
        // The callbacks read infoViewModel and deleteMemberObserver only when tapped, which
        // happens after onCreate has assigned them below.
        mAdapter.setOnItemClickLitener(new OnAdapterItemClickLisener() {
            @Override
            public void onAdapterItemClick(View view, int position) {
                // The name view opens the nickname editor; any other view, in practice the number
                // view, opens the phone editor.
                Intent intent = new Intent(IASMemberManagerActivity.this, view.getId() == R.id.tv_member_name
                        ? IASMemberNickNameEditActivity.class : IASMemberPhoneEditActivity.class);
                // The editor gets the whole list, the row index, and II under the key terId.
                intent.putExtra("mFamilyList", mFamilyList);
                intent.putExtra("mFamilyIndex", position);
                intent.putExtra("terId", mDevice.II);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onAdapterItemLongClick(View view, int position) {
                // Captured before the dialog opens, so the member named in the message is the one
                // deleted even if the list reloads in the meantime.
                final FamilyModel member = mFamilyList.get(position);
                new DialogSimple(IASMemberManagerActivity.this)
                        .setMessage(getString(R.string.ias_delete_member, member.Name))
                        .setPositiveButton(R.string.ias_delete, () -> infoViewModel
                                .deleteFamilyMember(mDevice.II, mUser.UserId, member.UserId)
                                .observe(IASMemberManagerActivity.this, deleteMemberObserver))
                        .setNegativeButton(null, null)
                        .show();
            }
        });
        infoViewModel = ViewModelProviders.of(this, new IndividualAndStudentInfoViewModel.Factory(new IndividualAndStudentRepository()))
                .get(IndividualAndStudentInfoViewModel.class);
        familyListObserver = familyList -> {
            // A null reply becomes an empty list, which keeps getItemCount and later index lookups
            // away from null.
            mFamilyList = familyList == null ? new ArrayList<FamilyModel>() : familyList;
            mAdapter.setData(mFamilyList);
        };
        deleteMemberObserver = model -> {
            // Code 1 reloads from the server rather than removing the row locally; other codes
            // only show Message in a toast.
            if (model.Code == 1) {
                loadMembers();
            } else {
                ToastHelper.showToast(model.Message);
            }
        };
        addListener(R.id.rl_return);
        loadMembers();
    }

    private void loadMembers() {
        infoViewModel.getFamilyMemberList(mDevice.II, mUser.UserId).observe(this, familyListObserver);
    }

    /** 昵称（122）或号码（120）已保存，重新读取成员 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 120 || resultCode == 122) {
            loadMembers();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.rl_return == v.getId()) {
            finish();
        }
    }
}
