/*
 * Lists the alarm types the user can receive, each with a switch. load fetches the types for mUser
 * once when the screen opens. Toggling a switch calls save, which posts the new state and writes
 * IsOpen back into the AlarmType only after the server answers Code 1. Every outcome then calls
 * notifyDataSetChanged, so the switches are redrawn from IsOpen and a rejected change is undone.
 */
package cn.zalvotec.msg.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.data.local.AlarmType;
import cn.zalvotec.msg.data.remote.AlarmTypeRequest;

import com.google.gson.Gson;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息设置：用户接收哪些告警，每次开关即保存到服务器（失败时恢复开关）
 */
public class MessageSettingActivity extends BaseActivity {

    /**
     * Backing list for the adapter. It is filled only by load, and its items change only in
     * main-thread callbacks.
     */
    private final List<AlarmType> mTypes = new ArrayList<>();
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.msg_setting_title);
        addListener(R.id.rl_return);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mTypes.size();
            }

            @Override
            public Object getItem(int position) {
                return mTypes.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(MessageSettingActivity.this, R.layout.item_msg_setting, null);
                }
                final AlarmType type = mTypes.get(position);
                ((TextView) convertView.findViewById(R.id.tv_alarm_name)).setText(type.AlarmName);
                Switch open = convertView.findViewById(R.id.sw_alarm);
                // A recycled row still holds the previous item's listener. Without clearing it
                // first, setChecked would call save for the old type with this row's value.
                open.setOnCheckedChangeListener(null);
                open.setChecked(type.IsOpen);
                // Each bind attaches a fresh listener that captures this row's AlarmType, so the
                // switch always saves the item it currently shows.
                open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        save(type, isChecked);
                    }
                });
                return convertView;
            }
        };
        ((ListView) findViewById(R.id.lv_msg_setting)).setAdapter(mAdapter);
        load();
    }

    @SuppressLint("CheckResult")
    private void load() {
        AlarmTypeRequest request = new AlarmTypeRequest();
        request.addParams("UserId", mUser.UserId + "");
        mLoadingDialog.show();
        request.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    mLoadingDialog.dismiss();
                    // Success means Code 1 with non-null Data. Types are appended rather than
                    // replaced, because load runs once per onCreate.
                    if (model.Code == 1 && model.Data != null) {
                        mTypes.addAll(model.Data);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastHelper.showToast(model.Message);
                    }
                }, e -> {
                    mLoadingDialog.dismiss();
                    ToastHelper.showToast(getString(R.string.login_network_error));
                });
    }

    @SuppressLint("CheckResult")
    private void save(final AlarmType type, final boolean open) {
        StringRequest request = new StringRequest() {
            @Override
            protected String getRequestDiscribe() {
                return "6.4 保存消息设置";
            }

            @Override
            public String getUrl() {
                return "AlarmService/v1.0/Alarm/SaveAlarmSetting";
            }
        };
        request.addParams("UserId", mUser.UserId + "");
        request.addParams("AlarmCode", type.AlarmCode);
        request.addParams("IsOpen", open ? "1" : "0");
        request.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    // StringRequest delivers the raw body, so it is parsed into a BaseModel here.
                    BaseModel model = new Gson().fromJson(json, BaseModel.class);
                    if (model.Code == 1) {
                        // IsOpen changes only after the server accepts, so the list keeps the last
                        // saved state.
                        type.IsOpen = open;
                    } else {
                        ToastHelper.showToast(model.Message);
                    }
                    // The list is redrawn after either outcome. On rejection, the switch the user
                    // already flipped returns to the unchanged IsOpen.
                    mAdapter.notifyDataSetChanged();
                }, e -> {
                    LogUtil.e(e.getMessage());
                    ToastHelper.showToast(getString(R.string.login_network_error));
                    // A network failure also redraws, which returns the switch to its saved state.
                    mAdapter.notifyDataSetChanged();
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }
}
