/*
 * Searches devices by name and returns the one the user taps. Each tap on the search control reads
 * the trimmed text and asks the view model for the first page of up to 50 devices in all states
 * for this user and agent. mObserver replaces mDeviceList with that page and notifies the adapter,
 * which shares the list. Tapping a row sets RESULT_OK with the device and finishes.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.Menu;
import cn.zalvotec.device.R;
import cn.zalvotec.device.adapter.DeviceListAdapter;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.remote.model.DeviceListModel;
import cn.zalvotec.device.viewmodel.DeviceListViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按名称搜索设备，选中的设备以 device_selected 返回
 */
public class SearchActivity extends BaseActivity {
    /**
     * Shared with mAdapter by reference. Only mObserver writes it, and every write is followed by
     * notifyDataSetChanged.
     */
    private final List<Device> mDeviceList = new ArrayList<>();
    private DeviceListAdapter mAdapter;
    private DeviceListViewModel mDeviceListViewModel;
    /**
     * One observer serves every search. The view model returns the same LiveData each time, and
     * observing it again with the same observer and owner is ignored, so repeated searches do not
     * stack callbacks.
     */
    private final Observer<DeviceListModel> mObserver = new Observer<DeviceListModel>() {
        @Override
        public void onChanged(@Nullable DeviceListModel model) {
            // Clearing first means a page with null Data or TerItems shows an empty list instead
            // of the previous results.
            mDeviceList.clear();
            if (model.Data != null && model.Data.TerItems != null) {
                mDeviceList.addAll(model.Data.TerItems);
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_search);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.device_search);
        addListener(R.id.rl_return, R.id.tv_search);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // An empty menu map is passed, and the adapter does not read it.
        mAdapter = new DeviceListAdapter(this, mDeviceList, new HashMap<String, Menu>(), mUser);
        mAdapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(Device device) {
                setResult(RESULT_OK, new Intent().putExtra("device_selected", device));
                finish();
            }
        });
        recyclerView.setAdapter(mAdapter);
        // The factory supplies the repository. ViewModelProviders returns the same view model for
        // this activity across configuration changes.
        mDeviceListViewModel = ViewModelProviders.of(this, new DeviceListViewModel.Factory(new DeviceRepository()))
                .get(DeviceListViewModel.class);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.tv_search) {
            String name = ((EditText) findViewById(R.id.et_search_name)).getText().toString().trim();
            // Asks for page 1 with 50 items and condition 0, which means all states. An empty name
            // applies no name filter.
            mDeviceListViewModel.getDeviceList(1, 50, mUser.UserId, "0", name, String.valueOf(mUser.AgentId))
                    .observe(this, mObserver);
        }
    }
}
