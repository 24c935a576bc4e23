/*
 * Dispatches a function code to its screen. Codes that map to an Activity build an Intent and
 * start it from the given fragment for result with REQUEST_FUN; codes handled by other modules go
 * through CC component calls made with call(), whose results are ignored and which bring nothing
 * back to the fragment. An unknown code does nothing.
 */
package com.zalvotec.indiamarket.ytmb.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.zalvotec.base.bean.Device;

import com.billy.cc.core.component.CC;
import com.zalvotec.indiamarket.ytmb.ui.AlarmMonitoringInfoActivity;
import com.zalvotec.indiamarket.ytmb.ui.AlarmMonitoringInfoSettingActivity;

/**
 * 功能码（FC）与界面的对应：首页的常用功能和定位页所选设备的菜单都由这里打开。
 * 界面用 startActivityForResult 打开，返回 RESULT_OK 时由 fragment 刷新；其他模块的界面通过其组件打开。
 */
public class AppFunUtil {
    /**
     * Shared request code for every Activity started here; HomeFragment reloads on RESULT_OK
     * whatever the code.
     */
    public static final int REQUEST_FUN = 1001;

    private AppFunUtil() {
    }

    /**
     * @param device 设备菜单的功能需要所选设备，首页的功能为 null
     */
    public static void open(Fragment fragment, String fc, Device device) {
        Context context = fragment.getContext();
        Intent intent = null;
        // Switching on a String, so fc must be non-null.
        switch (fc) {
            case "BJJK"://告警监控
                intent = new Intent(context, AlarmMonitoringInfoActivity.class);
                break;
            case "BJSZ"://告警设置
                intent = new Intent(context, AlarmMonitoringInfoSettingActivity.class);
                break;
            case "YXQK"://运行情况
                CC.obtainBuilder("component_statistics").setActionName("statistics_open_run_situation")
                        .setContext(context).build().call();
                break;
            case "LCTJ"://里程统计
                CC.obtainBuilder("component_statistics").setActionName("statistics_open_mileage_statistics")
                        .setContext(context).build().call();
                break;
            case "LCZT"://设备一天每小时的里程
                // Other-module activities are addressed by class name string, so this module needs
                // no reference to their classes; device must be non-null here because its II is
                // read.
                intent = new Intent().setClassName(context, "cn.zalvotec.statistics.ui.MileageHistogramStatisticsActivity")
                        .putExtra("IMEI", device.II);
                break;
            case "OBD":
                intent = new Intent().setClassName(context, "cn.zalvotec.obd.ui.OBDV5Activity")
                        .putExtra("map_key_selected_device", device);
                break;
            case "GJHF"://轨迹回放
                CC.obtainBuilder("component_map").setActionName("map_open_trail_replay").setContext(context)
                        .addParam("map_key_selected_device", device).addParam("map_key_trail_model", 10187)
                        .build().call();
                break;
            case "DZWL"://电子围栏
                CC.obtainBuilder("component_fence").setActionName("fence_open_fence_list").setContext(context)
                        .addParam("map_key_selected_device", device).build().call();
                break;
            case "LY"://录音
                CC.obtainBuilder("component_record").setActionName("recode_open_recode").setContext(context)
                        .addParam("map_key_selected_device", device).build().call();
                break;
            case "DH"://导航
                CC.obtainBuilder("component_map").setActionName("map_open_trace").setContext(context)
                        .addParam("map_key_selected_device", device).build().call();
                break;
            default:
                break;
        }
        // Only the Activity cases set intent; component cases leave it null and are already done.
        if (intent != null) {
            fragment.startActivityForResult(intent, REQUEST_FUN);
        }
    }
}
