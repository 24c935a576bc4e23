/*
 * Shows a chart marker for up to six health series. For the touched x index it reads each series'
 * plotted y value, applies a fixed per-series shift and shows the result with a unit and a colored
 * dot, plus that index's time label. The constructor binds the rows from the shared marker layout.
 * refreshContent fills them on each highlight, and getOffsetForDrawingAtPoint places the marker
 * beside the point, centred vertically in the chart. Series i writes to row i and uses color i.
 */
package cn.zalvotec.statistics.utils.linechart;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import cn.zalvotec.statistics.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CustomSignMarkerView extends MarkerView {

    /**
     * One row per series position, so only the first six series can be shown; mColors needs an
     * entry for each series.
     */
    private TextView[] tvContents = new TextView[6];
    private TextView mTvMarkerDate;
    private MPPointF mOffset;
    private ArrayList<ILineDataSet> mDataSets;
    private ArrayList<String> mTimeStr;
    private int[] mColors;

    public CustomSignMarkerView(Context context, ArrayList<ILineDataSet> dataSets, int[] colors, ArrayList<String> timeStr) {
        super(context, R.layout.layout_markerview);
        mDataSets = dataSets;
        mColors = colors;
        mTimeStr = timeStr;
        mTvMarkerDate = (TextView) findViewById(R.id.tv_marker_date);
        tvContents[0] = (TextView) findViewById(R.id.tvContent); // 平均心率
        tvContents[1] = (TextView) findViewById(R.id.tvContent1);
        tvContents[2] = (TextView) findViewById(R.id.tvContent2);
        tvContents[3] = (TextView) findViewById(R.id.tvContent3); // 平均血氧
        tvContents[4] = (TextView) findViewById(R.id.tvContent4); // 平均体温
        tvContents[5] = (TextView) findViewById(R.id.tvContent5);

    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        for (int i = 0; i < mDataSets.size(); i++) {
            // The x value doubles as a list index into every series and into mTimeStr, so all of
            // them must hold a point at that 0-based position.
            float value = ((LineDataSet) mDataSets.get(i)).getValues().get((int) e.getX()).getY(); // 获取每个点对应的y值
            mTvMarkerDate.setText(mTimeStr.get((int) e.getX()));
            String unit = "";
            String valueText = "";
            // Each case shifts the plotted value by a fixed amount: series 0 by -50, 1 by +30, 2
            // by +10, 3 by +50, 4 by +8 and 5 by 0. Integer cases truncate before shifting, and
            // the sum is formed before string concatenation. For example, plotted 120.7 in series
            // 0 gives 120 - 50, shown as "70bpm".
            switch (i) {
                case 0:
                    unit = "bpm";
                    valueText = (int) value - 50 + "";
                    break;
                case 1:
                    unit = "mmhg";
                    valueText = (int) value + 30 + "";
                    break;
                case 2:
                    unit = "mmhg";
                    valueText = (int) value + 10 + "";
                    break;
                case 3:
                    unit = "%";
                    valueText = (int) value + 50 + "";
                    break;
                case 4:
                    unit = "℃";
                    // new BigDecimal(value) holds the exact binary value of the float. Adding 8
                    // and narrowing back to float turns a plotted 28.5 into "36.5", with no
                    // rounding to a fixed number of decimals.
                    BigDecimal plotted = new BigDecimal(value);
                    BigDecimal shift = new BigDecimal(8);
                    valueText = (float) plotted.add(shift).doubleValue() + "";
                    break;
                case 5:
                    valueText = (int) value + "";
                    unit = "cpm";
                    break;
            }

            // The value and unit are joined with no space; a series position outside 0 to 5 would
            // show an empty text.
            tvContents[i].setText(valueText + unit);
            // mutate() keeps each row's color change from reaching the other rows' dots built from
            // the same resource.
            GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_point_duandian).mutate();
            gradientDrawable.setColor(mColors[i]);
            gradientDrawable.setBounds(0, 0, gradientDrawable.getMinimumWidth(), gradientDrawable.getMinimumWidth());
            tvContents[i].setCompoundDrawables(gradientDrawable, null, null, null);
        }
        // Comes last so MarkerView measures and lays out the view with the new texts.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Created lazily from the view size and then reused; the drawing method below overwrites
        // its fields.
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
        // The marker sits 10 px right of the touch and moves to the left of it when its right edge
        // would pass the chart width.
        offset.x = 10;
        if (posX > contentWidth - width) {
            offset.x = -(offset.x + width);
        }
        // Subtracting posY pins the marker's top at (contentHeight - height) / 2 for any touch
        // position.
        offset.y = (contentHeight - height) / 2f - posY;
        return offset;
    }

}
