// Stand-in for MPAndroidChart 3.0.x: a labelled list of entries with the look of its line.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode { LINEAR, HORIZONTAL_BEZIER }

    private final List<Entry> mValues;
    private final String mLabel;
    private int mColor = 0xFF8CEAFF, mCircleColor = 0xFF8CEAFF, mHighLightColor = 0xFFBB73FF;
    private float mLineWidth = 1f;
    /**
     * Circles, values, circle colour and bezier mode are only stored; the stub always draws a bare
     * straight polyline, while the library draws circles and values by default.
     */
    private boolean mDrawCircles = true, mDrawValues = true, mVerticalHighlight = true;
    private Mode mMode = Mode.LINEAR;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    public LineDataSet(List<Entry> values, String label) {
        mValues = values;
        mLabel = label;
    }

    @Override public List<Entry> getValues() { return mValues; }
    @Override public String getLabel() { return mLabel; }
    @Override public int getColor() { return mColor; }
    @Override public float getLineWidth() { return mLineWidth; }
    @Override public int getHighLightColor() { return mHighLightColor; }
    @Override public boolean isVerticalHighlightIndicatorEnabled() { return mVerticalHighlight; }
    @Override public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }

    public void setColor(int color) { mColor = color; }
    public void setCircleColor(int color) { mCircleColor = color; }
    public void setHighLightColor(int color) { mHighLightColor = color; }
    public void setLineWidth(float width) { mLineWidth = width; }
    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public void setDrawVerticalHighlightIndicator(boolean enabled) { mVerticalHighlight = enabled; }
    public void setMode(Mode mode) { mMode = mode; }
    public void setAxisDependency(YAxis.AxisDependency dependency) { mAxisDependency = dependency; }
}
