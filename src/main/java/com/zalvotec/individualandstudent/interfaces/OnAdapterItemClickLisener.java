/*
 * Gets the tapped view, so a receiver can branch on its id, plus that view's row position.
 */
package com.zalvotec.individualandstudent.interfaces;

import android.view.View;

/**
 * 列表项的点击与长按
 */
public interface OnAdapterItemClickLisener {
    void onAdapterItemClick(View view, int position);

    void onAdapterItemLongClick(View view, int position);
}
