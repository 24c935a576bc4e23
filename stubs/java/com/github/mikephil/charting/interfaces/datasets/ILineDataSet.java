// Stand-in for MPAndroidChart 3.0.x: a line data set as the chart reads it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getValues();
    String getLabel();
    int getColor();
    float getLineWidth();
    int getHighLightColor();
    boolean isVerticalHighlightIndicatorEnabled();
    YAxis.AxisDependency getAxisDependency();
}
