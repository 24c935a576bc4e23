package com.zalvotec.indiamarket.ytmb.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.bean.Device;

/**
 * 定位页（占位）：地图和设备卡片由定位页的实现补上，这里只有空的布局
 */
public class LocationFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void changeDevice(Device device, boolean isSelected) {
    }
}
