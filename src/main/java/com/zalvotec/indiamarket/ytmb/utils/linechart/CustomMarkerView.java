/*
 * Shows the chart's tap popup. For the highlighted x index it writes a time label, then gives each
 * line data set one row with its value, a unit and a colored dot. refreshContent fills the rows
 * before the base class re-lays out the view. getOffsetForDrawingAtPoint then places the popup
 * beside the touched point.
 */
package com.zalvotec.indiamarket.ytmb.utils.linechart;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import cn.zalvotec.base.utils.NumberUtil;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.zalvotec.indiamarket.ytmb.R;

import java.util.ArrayList;

public class CustomMarkerView extends MarkerView {

    private MPPointF mOffset;
    /**
     * Data sets are read by position: set i fills row i and takes color mColors[i], so there can
     * be at most six sets and mColors needs an entry for each.
     */
    private ArrayList<ILineDataSet> mDataSets;
    private TextView mTvMarkerDate;
    private int[] mColors;
    private TextView[] tvContents = new TextView[6];
    private ArrayList<String> mTimeStr;

    public CustomMarkerView(Context context, ArrayList<ILineDataSet> iLineDataSets, int[] colors, ArrayList<String> timeStr) {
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
            // The entry's x, cast to int, is used as a list position here and in mTimeStr, so each
            // set must hold its points in order, with x equal to their index.
            float v = iLineDataSet.getValues().get((int) e.getX()).getY();
            String unit = "";
            mTvMarkerDate.setText(mTimeStr.get((int) e.getX()));
            // The unit follows the set's position: 0 km, 1 km/h, 3 V, 4 ℃, 5 L; position 2 gets no
            // unit.
            switch (i) {
                case 0:
                    unit = "km";
                    break;
                case 1:
                    unit = "km/h";
                    break;
                case 2:
                    break;
                case 3:
                    unit = "V";
                    break;
                case 4:
                    unit = "℃";
                    break;
                case 5:
                    unit = "L";
                    break;
            }
            tvContents[i].setText(NumberUtil.format(1, v) + unit);
            // mutate() gives this row its own drawable state, so setting its color does not
            // recolor the dots of the other rows loaded from the same resource.
            Drawable drawable = getResources().getDrawable(R.drawable.shape_point_duandian).mutate();
            GradientDrawable mGroupDrawable = (GradientDrawable) drawable;

            mGroupDrawable.setColor(mColors[i]);
            // setCompoundDrawables draws nothing without bounds; the minimum width is used for
            // both sides, giving a square dot.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            tvContents[i].setCompoundDrawables(drawable, null, null, null);
        }
        // 在popwindow显示的收，调用此方法更新内容ui.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Built once; getOffsetForDrawingAtPoint overwrites both fields of this same object on
        // every call.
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

        // With a 1000 px chart and a 300 px marker: at posX 500 the marker starts 10 px right of
        // the point; at posX 800, past 700, x becomes -310, so its right edge sits 10 px left of
        // the point.
        offset.x = 10; //默认marker在点的右上角;

        if (posX > (currentWidth - width)) { //避免marker溢出右边
            offset.x = -offset.x - width;
        }

        // This puts the marker's top at (chart height - marker height) / 2 for any posY: a 600 px
        // chart, 200 px marker and posY 150 give y 50, so the top lands at 200.
        offset.y = (currentHeight - height) / 2 - posY; //避免marker溢出上下边

        return offset; //必须得返回offset!!!
    }
}
