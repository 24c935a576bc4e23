// Stand-in for MPAndroidChart 3.0.x: what an axis keeps (range, labels, lines); LineChart reads it.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    /**
     * Granularity, grid and axis lines, dashes and label count are only stored; nothing here draws
     * them.
     */
    protected float mGranularity = 1f;
    protected boolean mDrawGridLines = true, mDrawAxisLine = true, mDrawLabels = true;
    protected float mAxisLineWidth = 1f;
    protected IAxisValueFormatter mFormatter;
    protected Float mAxisMinimum, mAxisMaximum;
    protected float[] mGridDash;
    protected int mLabelCount = 6;
    protected boolean mForceLabels;

    public void setGranularity(float granularity) { mGranularity = granularity; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public boolean isDrawLabelsEnabled() { return mDrawLabels; }
    public void setAxisLineWidth(float width) { mAxisLineWidth = width; }
    public void setValueFormatter(IAxisValueFormatter f) { mFormatter = f; }
    public IAxisValueFormatter getValueFormatter() { return mFormatter; }
    public void setAxisMinimum(float min) { mAxisMinimum = min; }
    public void setAxisMaximum(float max) { mAxisMaximum = max; }
    public Float getAxisMinimum() { return mAxisMinimum; }
    public Float getAxisMaximum() { return mAxisMaximum; }
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDash = new float[]{lineLength, spaceLength, phase};
    }
    public void setLabelCount(int count, boolean force) { mLabelCount = count; mForceLabels = force; }

    /** The label of an axis value: the formatter's text, else the number. */
    public String getFormattedLabel(float value) {
        // Without a formatter, 2f reads "2.0" here; the library's default formatter gives "2".
        return mFormatter != null ? mFormatter.getFormattedValue(value, this) : String.valueOf(value);
    }
}
