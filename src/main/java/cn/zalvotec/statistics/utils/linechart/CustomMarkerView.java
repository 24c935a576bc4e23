/*
 * Shows a chart marker that lists, for the touched x index, the y value of every line series with
 * a unit and a dot in that series' color, plus the time label for that index. The constructor
 * binds six row TextViews and the date TextView from the marker layout. refreshContent fills them
 * on each highlight. getOffsetForDrawingAtPoint then places the marker beside the touched point,
 * centred vertically in the chart. Series i always writes to row i and uses color i.
 */
package cn.zalvotec.statistics.utils.linechart;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import cn.zalvotec.base.utils.NumberUtil;
import cn.zalvotec.statistics.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;

public class CustomMarkerView extends MarkerView {

    /**
     * Rows are indexed like mDataSets, so a chart with more than six series has no row for the
     * extra ones; mColors needs an entry per series too.
     */
    private TextView[] tvContents = new TextView[6];
    private TextView mTvMarkerDate;


    private MPPointF mOffset;
    private ArrayList<ILineDataSet> mDataSets;
    private ArrayList<String> mTimeStr;
    private int[] mColors;

    public CustomMarkerView(Context context, ArrayList<ILineDataSet> dataSets, int[] colors, ArrayList<String> timeStr) {
        super(context, R.layout.layout_markerview);
        mDataSets = dataSets;
        mColors = colors;
        mTimeStr = timeStr;
        mTvMarkerDate = (TextView) findViewById(R.id.tv_marker_date);
        tvContents[0] = (TextView) findViewById(R.id.tvContent);
        tvContents[1] = (TextView) findViewById(R.id.tvContent1);
        tvContents[2] = (TextView) findViewById(R.id.tvContent2);
        tvContents[3] = (TextView) findViewById(R.id.tvContent3);
        tvContents[4] = (TextView) findViewById(R.id.tvContent4);
        tvContents[5] = (TextView) findViewById(R.id.tvContent5); //百公里油耗

    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        for (int i = 0; i < mDataSets.size(); i++) {
            // The entry's x is cast to int and used as a list index into every series and into
            // mTimeStr, so x values must be 0-based positions that exist in all of them. For
            // example, x = 3.0 reads the fourth point of each series.
            float value = ((LineDataSet) mDataSets.get(i)).getValues().get((int) e.getX()).getY(); // 获取每个点对应的y值
            mTvMarkerDate.setText(mTimeStr.get((int) e.getX()));
            String unit = "";

            // Units are chosen by series position; position 2 and any position not listed keep the
            // empty unit.
            switch (i) {
                case 0:
                    unit = "km";
                    break;
                case 1:
                    unit = "km/h";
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

            tvContents[i].setText(NumberUtil.format(1, value) + unit);
            // mutate() gives this row its own drawable state, so setting the color does not
            // recolor dots in other rows loaded from the same resource.
            GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_point_duandian).mutate();
            gradientDrawable.setColor(mColors[i]);
            // setCompoundDrawables draws nothing without bounds, and using the minimum width for
            // both sides makes the dot square.
            gradientDrawable.setBounds(0, 0, gradientDrawable.getMinimumWidth(), gradientDrawable.getMinimumWidth());
            tvContents[i].setCompoundDrawables(gradientDrawable, null, null, null);
        }
        // Runs after the texts change so MarkerView can measure and lay out the view with the new
        // content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Built once from the view size; getOffsetForDrawingAtPoint later overwrites this same
        // object.
        if (mOffset == null) {
            // 居中于顶部
            mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
        }
        return mOffset;
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        float width = getWidth();
        float height = getHeight();
        int contentWidth = getChartView().getWidth();
        int contentHeight = getChartView().getHeight();
        // The marker starts 10 px right of the point and flips to the left side when it would
        // cross the chart's right edge. For example, chart width 800, marker width 200 and posX
        // 650 > 600 give x = -210, so the marker spans 440 to 640.
        offset.x = 10;
        if (posX > contentWidth - width) {
            offset.x = -(offset.x + width);
        }
        // Subtracting posY makes the marker top land at (contentHeight - height) / 2 wherever the
        // touch is. Chart height 600, marker height 200 and posY 100 give 100, so the top is drawn
        // at 200.
        offset.y = (contentHeight - height) / 2f - posY;
        return offset;
    }

}
