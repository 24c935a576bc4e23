/*
 * Callback for alarm-setting rows: position plus new checked state, or a long press.
 */
package com.zalvotec.indiamarket.ytmb.interfaces;

/**
 * 告警配置项的勾选变化和长按
 */
public interface OnItemAlarmSettingClickListener {
    void setOnItemClickListener(int position, boolean isChecked);

    void setOnItemLongClickListener(int position);
}
