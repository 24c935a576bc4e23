// Stand-in for MPAndroidChart 3.0.x: keeps the chart's zoom limits (the stand-in does not zoom).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    private float mMinScaleX = 1f, mMaxScaleX = Float.MAX_VALUE;

    public void setMinMaxScaleX(float minScaleX, float maxScaleX) {
        mMinScaleX = minScaleX;
        mMaxScaleX = maxScaleX;
    }
}
