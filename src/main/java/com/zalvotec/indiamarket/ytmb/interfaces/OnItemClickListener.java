/*
 * Callback for list rows: click or long press, each given the row position.
 */
package com.zalvotec.indiamarket.ytmb.interfaces;

/**
 * 列表项的点击和长按
 */
public interface OnItemClickListener {
    void setOnItemClickListener(int position);

    void setOnItemLongClickListener(int position);
}
