/*
 * Shows the tap popup for the vital-signs chart. For the highlighted x index it writes the time
 * label, then fills one row per data set with a colored dot and the value after undoing the shift
 * the chart applied when plotting. refreshContent fills the rows before the base class re-lays out
 * the view. getOffsetForDrawingAtPoint places the popup beside the point, flips it left near the
 * right edge, and centers it vertically in the chart.
 */
package com.zalvotec.indiamarket.ytmb.utils.linechart;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.zalvotec.indiamarket.ytmb.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CustomSignMarkerView extends MarkerView {

    private MPPointF mOffset;
    /**
     * Read by position: set i fills row i and takes mColors[i], so at most six sets fit and
     * mColors needs an entry for each.
     */
    private ArrayList<ILineDataSet> mDataSets;
    private TextView mTvMarkerDate;
    private int[] mColors;
    private TextView[] tvContents = new TextView[6];
    private ArrayList<String> mTimeStr;

    public CustomSignMarkerView(Context context, ArrayList<ILineDataSet> iLineDataSets, int[] colors, ArrayList<String> timeStr) {
        super(context, R.layout.layout_markerview);
        this.mDataSets = iLineDataSets;
        this.mColors = colors;
        this.mTimeStr = timeStr;

        mTvMarkerDate = findViewById(R.id.tv_marker_date);

        tvContents[0] = findViewById(R.id.tvContent);
        tvContents[1] = findViewById(R.id.tvContent1);
        tvContents[2] = findViewById(R.id.tvContent2);
        tvContents[3] = findViewById(R.id.tvContent3);
        tvContents[4] = findViewById(R.id.tvContent4);
        tvContents[5] = findViewById(R.id.tvContent5);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        for (int i = 0; i < mDataSets.size(); i++) {
            LineDataSet iLineDataSet = (LineDataSet) mDataSets.get(i);
            // The entry's x, cast to int, indexes every set's values and mTimeStr, so points must
            // be stored in order with x equal to their position.
            float v = iLineDataSet.getValues().get((int) e.getX()).getY();
            String unit = "";

            mTvMarkerDate.setText(mTimeStr.get((int) e.getX()));
            String valueText = "";

            // 图表中的值带有偏移，这里还原为实际值
            switch (i) {
                case 0:
                    unit = "bpm";
                    valueText = String.valueOf((int) v - 50);
                    break;
                case 1:
                    unit = "mmhg";
                    valueText = String.valueOf((int) v + 30);
                    break;
                case 2:
                    unit = "mmhg";
                    valueText = String.valueOf((int) v + 10);
                    break;
                case 3:
                    unit = "%";
                    valueText = String.valueOf((int) v + 50);
                    break;
                case 4:
                    unit = "℃";
                    // Temperature keeps its decimals: a plotted 28.5 becomes 36.5 through
                    // BigDecimal addition, then is narrowed to float for the text.
                    valueText = String.valueOf((float) new BigDecimal(v).add(new BigDecimal(8.0)).doubleValue());
                    break;
                case 5:
                    // Series 5 is plotted unshifted, so only the fraction is dropped.
                    valueText = String.valueOf((int) v);
                    unit = "cpm";
                    break;
            }
            tvContents[i].setText(valueText + unit);
            // mutate() lets each row hold its own color instead of tinting every dot loaded from
            // this resource.
            Drawable drawable = getResources().getDrawable(R.drawable.shape_point_duandian).mutate();
            GradientDrawable mGroupDrawable = (GradientDrawable) drawable;

            mGroupDrawable.setColor(mColors[i]);
            // Bounds must be set for setCompoundDrawables to draw; the minimum width is used for
            // both sides.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            tvContents[i].setCompoundDrawables(drawable, null, null, null);
        }
        // 在popwindow显示的收，调用此方法更新内容ui.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Built once; the method below overwrites both fields of this object on every call.
        if (mOffset == null) {
            // 设置偏移原点为左上角 这样MarkerView的位置就可以自行设置了
            mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
        }
        return mOffset;
    }

    /**
     * 监听不同位置的渲染器,动态改变marker的位置,避免marker溢出屏幕
     *
     * @param posX 点所在的x位置
     * @param posY 点所在的y位置
     */
    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        float width = getWidth();
        float height = getHeight();
        int currentWidth = getChartView().getWidth();
        int currentHeight = getChartView().getHeight();

        // With a 1000 px chart and a 300 px marker, posX 800 is past 700, so x becomes -310 and
        // the marker ends 10 px left of the point; at posX 500 it starts 10 px to the right.
        offset.x = 10; //默认marker在点的右上角;

        if (posX > (currentWidth - width)) { //避免marker溢出右边
            offset.x = -offset.x - width;
        }

        // The marker's top always lands at (chart height - marker height) / 2: chart 600, marker
        // 200, posY 150 gives y 50 and a top at 200.
        offset.y = (currentHeight - height) / 2 - posY; //避免marker溢出上下边

        return offset; //必须得返回offset!!!
    }
}
