/*
 * Registered through setOnMapTouchListener; onTouch carries no gesture details.
 */
package cn.zalvotec.mapbase.listener;

/**
 * 用户手势移动地图
 */
public interface OnMapTouchListener {
    void onTouch();
}
