/*
 * Lets the user pick up to MAX_COUNT favourite functions from the full list and save them. Both
 * grids are driven by shared lists: mSelected, a slot list that fillBlanks keeps padded with "GD"
 * placeholder entries behind the real picks, and mAllFuns, whose isSelected flags are set from the
 * slots on load and cleared on removal. The two adapter callbacks change mSelected and those
 * flags, then call fillBlanks and refresh the grids. The edit button toggles edit mode through the
 * static isEdit flag; leaving edit mode goes through save, and only a response with Code 1 ends it
 * and sets RESULT_OK for the caller.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.utils.ToastHelper;

import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.AppDataRepository;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AppFunModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.SaveUserAPPFuns;
import com.zalvotec.indiamarket.ytmb.edittab.FunctionAdapter;
import com.zalvotec.indiamarket.ytmb.edittab.FunctionBlockAdapter;
import com.zalvotec.indiamarket.ytmb.viewmodel.HomeViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑常用功能：上面是已选的功能（空位用 "GD" 占位），下面是全部功能；编辑状态下可增删，完成时保存
 */
public class ComFunEditActivity extends BaseActivity {
    /** 最多可选的常用功能数 */
    private static final int MAX_COUNT = 7;
    /**
     * Static, so it can be read without a reference to this activity; because it outlives the
     * activity, onCreate and onDestroy reset it to false.
     */
    public static boolean isEdit;

    private HomeViewModel mHomeViewModel;
    /**
     * Slot list shown in the upper grid: real picks first, then "GD" placeholders, at least
     * MAX_COUNT entries once fillBlanks has run.
     */
    private ArrayList<AppFunModel> mSelected = new ArrayList<>();
    /**
     * Every function available to the agent, refilled by subscribeUI on each emission; isSelected
     * marks entries that sit in a slot.
     */
    private List<AppFunModel> mAllFuns = new ArrayList<>();
    private FunctionBlockAdapter mBlockAdapter;
    private FunctionAdapter mFunctionAdapter;
    private TextView mTvEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_fun_edit);
        isEdit = false;
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.fun_edit_title);
        mTvEdit = findViewById(R.id.tv_edit);
        addListener(R.id.rl_return, R.id.tv_edit);

        // Current picks passed by the caller; a missing extra gives null, which leaves every slot
        // blank.
        List<AppFunModel> funs = getIntent().getParcelableArrayListExtra("app_funs");
        if (funs != null) {
            mSelected.addAll(funs);
        }
        // Padding runs before the adapter is built so the upper grid starts with MAX_COUNT cells;
        // for example three passed picks give three functions and four placeholders.
        fillBlanks();
        RecyclerView rvSelected = findViewById(R.id.rv_selected);
        rvSelected.setLayoutManager(new GridLayoutManager(this, 4));
        mBlockAdapter = new FunctionBlockAdapter(this, mSelected);
        mBlockAdapter.setOnItemRemoveListener(new FunctionBlockAdapter.OnItemRemoveListener() {
            @Override
            public void remove(AppFunModel model) {
                // Matched by Id, so every entry with that Id in the full list is unmarked.
                for (AppFunModel fun : mAllFuns) {
                    if (fun.Id == model.Id) {
                        fun.isSelected = false;
                    }
                }
                // Restores the slot count after the removal and keeps the placeholders at the end.
                fillBlanks();
                mBlockAdapter.notifyDataSetChanged();
                mFunctionAdapter.notifyDataSetChanged();
            }
        });
        rvSelected.setAdapter(mBlockAdapter);

        RecyclerView rvAll = findViewById(R.id.rv_all);
        rvAll.setLayoutManager(new GridLayoutManager(this, 4));
        mFunctionAdapter = new FunctionAdapter(this, mAllFuns);
        mFunctionAdapter.setOnItemAddListener(new FunctionAdapter.OnItemClickListener() {
            @Override
            public boolean onClick(AppFunModel model) {
                // Tapping a function that is already picked unpicks it; otherwise it goes into the
                // first free slot.
                if (model.isSelected) {
                    for (int i = 0; i < mSelected.size(); i++) {
                        // The FC check keeps a placeholder from being taken for the pick even if
                        // its Id matches; only the first matching pick is removed.
                        if (mSelected.get(i).Id == model.Id && !"GD".equals(mSelected.get(i).FC)) {
                            mSelected.remove(i);
                            break;
                        }
                    }
                } else {
                    int blank = indexOfBlank();
                    // No placeholder left means all MAX_COUNT slots hold picks; returning false
                    // reports that nothing changed.
                    if (blank < 0) {
                        ToastHelper.showToast(getString(R.string.toast_fun_max, MAX_COUNT));
                        return false;
                    }
                    // Overwrites the placeholder in place, so the slot count stays the same.
                    mSelected.set(blank, model);
                }
                fillBlanks();
                mBlockAdapter.notifyDataSetChanged();
                // True reports that the selection changed.
                return true;
            }
        });
        rvAll.setAdapter(mFunctionAdapter);
        subscribeUI();
    }

    /**
     * Returns the index of the first placeholder, or -1 when none is left; with fillBlanks keeping
     * placeholders last, this is the first free slot, e.g. 3 when three functions are picked.
     */
    private int indexOfBlank() {
        for (int i = 0; i < mSelected.size(); i++) {
            if ("GD".equals(mSelected.get(i).FC)) {
                return i;
            }
        }
        return -1;
    }

    /** 已选的功能放在前面，后面用 "GD" 补足空位 */
    private void fillBlanks() {
        // Walks backwards so removing an element does not shift the indexes still to be visited.
        for (int i = mSelected.size() - 1; i >= 0; i--) {
            if ("GD".equals(mSelected.get(i).FC)) {
                mSelected.remove(i);
            }
        }
        // Pads up to MAX_COUNT; a caller-supplied list longer than that keeps all its picks and
        // gets no placeholders.
        while (mSelected.size() < MAX_COUNT) {
            mSelected.add(new AppFunModel("GD", ""));
        }
    }

    private void subscribeUI() {
        mHomeViewModel = ViewModelProviders.of(this, new HomeViewModel.Factory(new AppDataRepository())).get(HomeViewModel.class);
        mHomeViewModel.getAllAPPFuns(mUser.AgentId).observe(this, new Observer<List<AppFunModel>>() {
            @Override
            public void onChanged(@Nullable List<AppFunModel> appFunModels) {
                mAllFuns.clear();
                mAllFuns.addAll(appFunModels);
                // Marks functions that occupy a real slot, with placeholders excluded by FC; this
                // loop only sets flags and never clears them.
                for (AppFunModel fun : mAllFuns) {
                    for (AppFunModel selected : mSelected) {
                        if (selected.Id == fun.Id && !"GD".equals(selected.FC)) {
                            fun.isSelected = true;
                        }
                    }
                }
                mFunctionAdapter.notifyDataSetChanged();
            }
        });
    }

    private void save() {
        SaveUserAPPFuns bean = new SaveUserAPPFuns();
        bean.UserId = mUser.UserId;
        bean.FunIds = new ArrayList<>();
        // Sends the Ids of real picks in slot order with placeholders dropped; if every slot is
        // blank the list is empty.
        for (AppFunModel fun : mSelected) {
            if (!"GD".equals(fun.FC)) {
                bean.FunIds.add(fun.Id);
            }
        }
        LiveData<BaseModel> result = mHomeViewModel.saveUserAppFuns(bean);
        // If the view model hands back a LiveData that already has an observer, no second observer
        // is attached, so one response is not handled twice.
        if (!result.hasObservers()) {
            result.observe(this, new Observer<BaseModel>() {
                @Override
                public void onChanged(@Nullable BaseModel baseModel) {
                    // Code 1 counts as success: RESULT_OK makes HomeFragment reload its data and
                    // edit mode ends; any other code keeps edit mode and shows the server's
                    // Message.
                    if (baseModel.Code == 1) {
                        setResult(RESULT_OK);
                        setEdit(false);
                    } else {
                        ToastHelper.showToast(baseModel.Message);
                    }
                }
            });
        }
    }

    private void setEdit(boolean edit) {
        isEdit = edit;
        // Both adapters are refreshed so their cells redraw for the new mode.
        mTvEdit.setText(edit ? R.string.fun_edit_done : R.string.fun_edit);
        mBlockAdapter.notifyDataSetChanged();
        mFunctionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.tv_edit) {
            // Leaving edit mode only happens through a successful save; entering it needs no
            // request.
            if (isEdit) {
                save();
            } else {
                setEdit(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared so the static flag does not carry edit mode past the end of this screen.
        isEdit = false;
        super.onDestroy();
    }
}
