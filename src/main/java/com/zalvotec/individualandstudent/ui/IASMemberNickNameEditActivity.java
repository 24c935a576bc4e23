/*
 * Lets the user rename one family member and save the change. The member list, the index of the
 * member being edited and the device id arrive as intent extras, and the current name is prefilled
 * into the text field. On save, the whole list is sent through the info view model's edit call.
 * onCreate runs initView before initData because initData writes into the field that initView
 * looks up, and it runs subscribeUI before any click can use the view model or observer. When the
 * call's LiveData emits, the new name goes back to the caller with result code 122 and the page
 * closes.
 */
package com.zalvotec.individualandstudent.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.UmengStatisticUtil;

import com.zalvotec.individualandstudent.R;
import com.zalvotec.individualandstudent.data.IndividualAndStudentRepository;
import com.zalvotec.individualandstudent.data.remote.model.FamilyModel;
import com.zalvotec.individualandstudent.data.remote.model.FamilyResultModel;
import com.zalvotec.individualandstudent.viewmodel.IndividualAndStudentInfoViewModel;

import java.util.ArrayList;

/**
 * 修改成员昵称页面
 *
 */
public class IASMemberNickNameEditActivity extends BaseActivity {
    private EditText etMemberName;
    private String mMemberName;
    /**
     * Position of the edited member in mFamilyList; it is -1 when the extra is absent, and then
     * save sends the list without renaming anyone.
     */
    private int mFamilyIndex;
    private ArrayList<FamilyModel> mFamilyList;
    private IndividualAndStudentInfoViewModel infoViewModel;
    private Observer<FamilyResultModel> editNickNameObserver;
    private long terId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_member_nickname);
        initView();
        initData();
        subscribeUI();
        addListener(R.id.tv_cancel, R.id.tv_clear_msg, R.id.iv_clean_nick_name);
    }


    private void subscribeUI() {
        infoViewModel = ViewModelProviders.of(IASMemberNickNameEditActivity.this, new IndividualAndStudentInfoViewModel.Factory(new IndividualAndStudentRepository()))
                .get(IndividualAndStudentInfoViewModel.class);

        // Acts on every emission, including a null result, without reading the model. It dismisses
        // the dialog, re-enables the field that onClick disabled, and returns mMemberName as
        // "mNickname".
        editNickNameObserver = new Observer<FamilyResultModel>() {
            @Override
            public void onChanged(@Nullable FamilyResultModel familyResultModel) {
                Intent intent = new Intent();
                intent.putExtra("mNickname", mMemberName);
                setResult(122, intent);
                mLoadingDialog.dismiss();
                etMemberName.setEnabled(true);
                finish();
            }
        };
    }

    private void initData() {
        Intent intent = getIntent();
        mFamilyList = (ArrayList<FamilyModel>) intent.getSerializableExtra("mFamilyList");
        mFamilyIndex = intent.getIntExtra("mFamilyIndex", -1);
        terId = intent.getLongExtra("terId", 0L);
        // A prefill happens only for a non-empty list and an index in [0, size). For example, with
        // size 3 an index of 3 or -1 returns early, which also skips the requestFocus call below.
        if (mFamilyList != null && mFamilyList.size() > 0) {
            if (mFamilyIndex >= mFamilyList.size()) {
                return;
            }
            if (mFamilyIndex < 0) {
                return;
            }
            etMemberName.setText(mFamilyList.get(mFamilyIndex).Name);
            etMemberName.setSelection(mFamilyList.get(mFamilyIndex).Name.length());
        } else {
            // The hint appears only when the list extra is null or empty.
            etMemberName.setHint(R.string.text_input_your_nickname);
        }
        etMemberName.requestFocus();
    }

    private void initView() {
        TextView titleText = ((TextView) findViewById(R.id.tv_title));
        titleText.setText(getResources().getString(R.string.title_member_nickname));
        etMemberName = (EditText) findViewById(R.id.et_member_name);
        findViewById(R.id.head_iv_back).setVisibility(View.GONE);
        TextView cancelText = (TextView) findViewById(R.id.tv_cancel);
        TextView saveText = (TextView) findViewById(R.id.tv_clear_msg);
        saveText.setText(R.string.save);
        cancelText.setVisibility(View.VISIBLE);
        saveText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_cancel == id) {
            finish();
        } else if (R.id.tv_clear_msg == id) {
            // Kept in a field so the observer can return the saved name after the asynchronous
            // call completes.
            mMemberName = etMemberName.getText().toString();
            if (!isOkNickname(mMemberName)) {
                return;
            }
            // Same index guard as initData; an out-of-range index leaves every Name as received.
            if (mFamilyIndex >= 0 && mFamilyIndex < mFamilyList.size()) {
                mFamilyList.get(mFamilyIndex).Name = mMemberName;
            }
            mLoadingDialog.show();
            // Disabled until the observer fires, so the text can't change while the request is
            // pending.
            etMemberName.setEnabled(false);
            // The full member list is submitted, not only the renamed entry.
            infoViewModel.editIASEDitMemberPhoneNum(mUser.UserId, terId, mFamilyList)
                    .observe(IASMemberNickNameEditActivity.this, editNickNameObserver);

            UmengStatisticUtil.setUmengOnEvent(this, "VKChangeMemberNameEvent", "修改成员昵称事件-修改并保存了");
        } else if (R.id.iv_clean_nick_name == id) {
            etMemberName.setText("");
        }
    }

    /**
     * Rejects only null or zero-length input, showing a toast. Whitespace-only names pass, because
     * TextUtils.isEmpty checks length alone.
     */
    public boolean isOkNickname(String memberName) {
        if (TextUtils.isEmpty(memberName)) {
            ToastHelper.showToast(getResources().getString(R.string.text_input_your_nickname));
            return false;
        }
        return true;
    }
}
