/*
 * Keeps three views in step: the embedded map fragment, a horizontal strip of device cards that
 * snaps to one card, and a menu for the selected device. mDeviceList and mSelectedDevice are the
 * shared state: the registered dynamic component updates them from map messages, the strip's
 * scroll listener and the device-list button push selections back through changeDevice, and
 * showSelectedDevice rebuilds the card and menu from them. The component is registered only
 * between onResume and onPause, and setType must be called before onCreateView to affect the back
 * button.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.Menu;
import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.adapter.DeviceChangeAdapter;
import com.zalvotec.indiamarket.ytmb.utils.AppFunUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位页：总览地图（component_map 的 MainMapFragment）、设备卡片条和所选设备的功能菜单。
 * 地图经动态组件 component_dynamic_main 送来设备列表、所选设备的数据和选中动作；滑到一张卡片、
 * changeDevice 或设备列表选中的设备经 component_dynamic_main_map 在地图上选中。
 * type 0 为主页的标签页，其他为单独界面（显示返回键）
 */
public class LocationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 0 hides the back button for the home tab; any other value shows it. Read only in
     * onCreateView.
     */
    private int mType;
    /**
     * Backs the card strip; the adapter holds this same list, so changes here need an adapter
     * notification.
     */
    private final List<Device> mDeviceList = new ArrayList<>();
    /**
     * Device last reported by the map; it counts as selected only when non-null and its isSelected
     * is true.
     */
    private Device mSelectedDevice;
    private RecyclerView mRvDevice;
    private LinearLayoutManager mLayoutManager;
    private PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private DeviceChangeAdapter mAdapter;
    private LinearLayout mLlMenu;

    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public boolean onCall(CC cc) {
            // Actions arrive here only while the fragment is resumed; unknown actions fall through
            // and are still answered.
            switch (cc.getActionName()) {
                case "dynamic_main_receive_device_list":// 设备列表
                    List<Device> deviceList = cc.getParamItem("dynamic_main_key_device_list");
                    mDeviceList.clear();
                    mDeviceList.addAll(deviceList);
                    mAdapter.notifyDataSetChanged();
                    // Re-scrolls to the selected device, because a new list can move its card or
                    // lack it.
                    showSelectedDevice(true);
                    break;
                case "dynamic_main_receive_selected_device":// 所选设备的数据、菜单、新消息数
                    mSelectedDevice = cc.getParamItem("map_key_selected_device");
                    // Refreshes the card and menu in place without moving the strip, so a data
                    // update does not jump the user's view.
                    showSelectedDevice(false);
                    break;
                case "dynamic_main_action_device":// 地图上选中或取消选中
                    mSelectedDevice = cc.getParamItem("map_key_selected_device");
                    if (mSelectedDevice != null) {
                        // Stores the II of the device just selected under last_selected_IMEI; a
                        // deselection leaves the stored value untouched.
                        SPUtil.putLong("last_selected_IMEI", mSelectedDevice.II);
                    }
                    showSelectedDevice(true);
                    break;
                default:
                    break;
            }
            // Every call is answered with success before returning.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_main";
        }
    };

    /**
     * Must be called before onCreateView, which reads mType for the back button.
     */
    public void setType(int type) {
        mType = type;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.title_location);
        View back = view.findViewById(R.id.rl_return);
        back.setVisibility(mType == 0 ? View.GONE : View.VISIBLE);
        back.setOnClickListener(this);
        ImageView deviceListButton = view.findViewById(R.id.iv_head_right);
        deviceListButton.setImageResource(R.drawable.icon_device_list);
        deviceListButton.setContentDescription(getString(R.string.location_device_list));
        deviceListButton.setVisibility(View.VISIBLE);
        deviceListButton.setOnClickListener(this);
        mLlMenu = view.findViewById(R.id.ll_device_menu);

        mRvDevice = view.findViewById(R.id.rv_device_change);
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRvDevice.setLayoutManager(mLayoutManager);
        mAdapter = new DeviceChangeAdapter(getContext(), mDeviceList);
        mRvDevice.setAdapter(mAdapter);
        // Snapping leaves one card centred when scrolling stops, which the scroll listener takes
        // as the chosen device.
        mSnapHelper.attachToRecyclerView(mRvDevice);
        // 卡片条停在哪张卡片，就在地图上选中那台设备
        mRvDevice.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                View card = mSnapHelper.findSnapView(mLayoutManager);
                // The snapped card is looked up on every state change but acted on only when the
                // strip comes to rest; it can be null when the list is empty.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && card != null) {
                    Device device = mDeviceList.get(mLayoutManager.getPosition(card));
                    // Skips the request when the card already shows the selected device, e.g.
                    // after the strip was scrolled by a map selection, so the map is not asked to
                    // select what it just reported.
                    if (mSelectedDevice == null || !mSelectedDevice.isSelected || mSelectedDevice.II != device.II) {
                        changeDevice(device, true);
                    }
                }
            }
        });

        // On view re-creation the child fragment manager still holds the map, so a map is added
        // only when the container is empty.
        if (getChildFragmentManager().findFragmentById(R.id.fl_map) == null) {
            // Synchronous component call; the map fragment comes back as a data item.
            Fragment map = CC.obtainBuilder("component_map").setActionName("map_get_main_fragment").build()
                    .call().getDataItem("map_key_main_fragment");
            getChildFragmentManager().beginTransaction().add(R.id.fl_map, map).commit();
        }
        return view;
    }

    @Override
    public void onResume() {
        // While unregistered, map messages are not handled by this page.
        CC.registerComponent(mDynamicComponent);
        super.onResume();
    }

    @Override
    public void onPause() {
        CC.unregisterComponent(mDynamicComponent);
        super.onPause();
    }

    /**
     * 卡片条移到该设备；isSelected 时还在地图上选中它（地图随后经 dynamic_main_action_device 回报）
     */
    public void changeDevice(Device device, boolean isSelected) {
        // The strip moves even when isSelected is false; only the map request depends on it.
        scrollTo(device);
        if (isSelected) {
            CC.obtainBuilder("component_dynamic_main_map").setActionName("dynamic_main_map_refresh_selected_device")
                    .addParam("map_key_selected_device", device).build().call();
        }
    }

    /** 把设备的卡片移到中间；不在列表里的设备加到末尾（地图也这样做），返回其位置 */
    private int scrollTo(Device device) {
        // Unknown devices are appended and the adapter refreshed before scrolling so the new
        // position exists.
        int position = positionOf(device);
        if (position < 0) {
            mDeviceList.add(device);
            mAdapter.notifyDataSetChanged();
            position = mDeviceList.size() - 1;
        }
        // 第一张卡片自带居中的外边距
        mLayoutManager.scrollToPositionWithOffset(position, position == 0 ? 0 : mAdapter.mMargin);
        return position;
    }

    private int positionOf(Device device) {
        // Linear search comparing II; the first match wins, -1 when absent.
        for (int i = 0; i < mDeviceList.size(); i++) {
            if (mDeviceList.get(i).II == device.II) {
                return i;
            }
        }
        return -1;
    }

    /** 所选设备的卡片显示它的最新数据，并显示它的菜单；scroll 时卡片条移到所选设备 */
    private void showSelectedDevice(boolean scroll) {
        // The menu is rebuilt from scratch on every call, so a null or deselected device leaves it
        // empty and hidden.
        mLlMenu.removeAllViews();
        if (mSelectedDevice != null && mSelectedDevice.isSelected) {
            // With scroll false, a device not in the strip gets -1 and no card is updated.
            int position = scroll ? scrollTo(mSelectedDevice) : positionOf(mSelectedDevice);
            if (position >= 0) {
                // Replaces the list entry with the reported object so its card shows the newest
                // data; only that item is redrawn.
                mDeviceList.set(position, mSelectedDevice);
                mAdapter.notifyItemChanged(position);
            }
            if (mSelectedDevice.menu != null) {
                for (final Menu menu : mSelectedDevice.menu) {
                    TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_location_menu, mLlMenu, false);
                    item.setText(menu.FN);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads mSelectedDevice when tapped, not when the menu was built.
                            AppFunUtil.open(LocationFragment.this, menu.FC, mSelectedDevice);
                        }
                    });
                    mLlMenu.addView(item);
                }
            }
        }
        // Hidden when no menu items were added, including a selected device with an empty or null
        // menu.
        mLlMenu.setVisibility(mLlMenu.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            // The back button is only visible for non-zero mType, where this page is a separate
            // screen.
            getActivity().finish();
        } else if (id == R.id.iv_head_right) {
            // 设备列表选中的设备（有位置）在地图上选中
            CC.obtainBuilder("component_device").setActionName("device_open_device_list").setContext(getActivity())
                    .cancelOnDestroyWith(this).build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            Device device = result.getDataItem("map_key_selected_device");
                            // Only a successful result carrying a device changes the selection;
                            // any other result changes nothing.
                            if (result.isSuccess() && device != null) {
                                changeDevice(device, true);
                            }
                        }
                    });
        }
    }
}
