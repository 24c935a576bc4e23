// Stand-in for MPAndroidChart 3.0.x's LineChart (not served by any registry here): keeps its data,
// axes, legend and marker; draws each data set as a plain polyline, the x labels and the legend; a
// touch highlights the nearest point, calls the listener and shows the marker there.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    private MarkerView mMarker;
    private OnChartValueSelectedListener mListener;
    private Highlight mHighlight;
    /**
     * Drag, scale, double-tap zoom, borders and grid background are stored but never read: this
     * stub neither pans nor zooms nor draws them, unlike the library.
     */
    private boolean mTouchEnabled = true, mDragEnabled = true, mScaleEnabled = true, mScaleYEnabled = true,
            mDoubleTapToZoom = true, mDrawBorders, mDrawGridBackground = true;
    private float mMinX, mMaxX, mTop, mBottom;
    private String mNoDataText = "No chart data available.";
    private int mNoDataTextColor = 0xFF666666;

    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * The description is never drawn here, while the library draws its text when enabled.
     */
    public Description getDescription() { return mDescription; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Legend getLegend() { return mLegend; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }
    public LineData getData() { return mData; }
    public Highlight getHighlighted() { return mHighlight; }
    public MarkerView getMarker() { return mMarker; }

    public void setData(LineData data) { mData = data; mHighlight = null; }
    public void clear() { mData = null; mHighlight = null; invalidate(); }
    public void resetTracking() { mHighlight = null; }
    public void setMarker(MarkerView marker) { mMarker = marker; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mListener = l; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public void setScaleYEnabled(boolean enabled) { mScaleYEnabled = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoom = enabled; }
    public void setDrawBorders(boolean enabled) { mDrawBorders = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setNoDataText(String text) { mNoDataText = text; invalidate(); }
    public void setNoDataTextColor(int color) { mNoDataTextColor = color; invalidate(); }

    private boolean hasData() {
        if (mData == null) return false;
        for (ILineDataSet set : mData.getDataSets()) if (!set.getValues().isEmpty()) return true;
        return false;
    }

    private float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    private float px(float x) {
        return mMaxX > mMinX ? (x - mMinX) / (mMaxX - mMinX) * getWidth() : getWidth() / 2f;
    }

    private float py(ILineDataSet set, float y) {
        YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (ILineDataSet s : mData.getDataSets()) {
            if (s.getAxisDependency() != set.getAxisDependency()) continue;
            for (Entry e : s.getValues()) { min = Math.min(min, e.getY()); max = Math.max(max, e.getY()); }
        }
        // No y axis, grid lines or y labels are drawn, and the data range gets no extra space
        // above or below, unlike the library's default axis spacing.
        if (axis.getAxisMinimum() != null) min = axis.getAxisMinimum();
        if (axis.getAxisMaximum() != null) max = axis.getAxisMaximum();
        float f = max > min ? (y - min) / (max - min) : 0.5f;
        return mBottom - f * (mBottom - mTop);
    }

    private void xRange() {
        mMinX = Float.MAX_VALUE;
        mMaxX = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets())
            for (Entry e : set.getValues()) { mMinX = Math.min(mMinX, e.getX()); mMaxX = Math.max(mMaxX, e.getX()); }
        // Only the x maximum is applied; a set x minimum is ignored here, unlike the library.
        if (mXAxis.getAxisMaximum() != null) mMaxX = mXAxis.getAxisMaximum();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        if (!hasData()) {
            mPaint.setColor(mNoDataTextColor);
            mPaint.setTextSize(dp(12));
            canvas.drawText(mNoDataText, dp(8), getHeight() / 2f, mPaint);
            return;
        }
        xRange();
        float text = dp(mXAxis.getTextSize());
        mTop = mLegend.isEnabled() ? dp(mLegend.getTextSize()) * 2 : dp(4);
        mBottom = getHeight() - (mXAxis.isEnabled() ? text * 1.6f : dp(4));
        // legend: a dot and the label of each data set, in one row at the top
        float lx = dp(4);
        mPaint.setTextSize(dp(mLegend.getTextSize()));
        for (ILineDataSet set : mData.getDataSets()) {
            if (!mLegend.isEnabled()) break;
            mPaint.setColor(set.getColor());
            canvas.drawCircle(lx + dp(4), mTop / 2, dp(4), mPaint);
            mPaint.setColor(mLegend.getTextColor());
            canvas.drawText(String.valueOf(set.getLabel()), lx + dp(10), mTop / 2 + dp(4), mPaint);
            lx += dp(16) + mPaint.measureText(String.valueOf(set.getLabel()));
        }
        // x labels, at most six
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mPaint.setTextSize(text);
            mPaint.setColor(mXAxis.getTextColor());
            // Labels step by ceil((max - min + 1) / 6), ignoring label count and granularity: x
            // from 0 to 10 gives step 2 and labels at 0, 2, 4, 6, 8 and 10, whereas the library
            // places them by those settings.
            int step = (int) Math.max(1, Math.ceil((mMaxX - mMinX + 1) / 6));
            for (float x = (float) Math.ceil(mMinX); x <= mMaxX; x += step) {
                String label = mXAxis.getFormattedLabel(x);
                canvas.drawText(label, Math.min(px(x), getWidth() - mPaint.measureText(label)), getHeight() - text / 2, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        for (ILineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            for (Entry e : set.getValues()) {
                if (path.isEmpty()) path.moveTo(px(e.getX()), py(set, e.getY()));
                else path.lineTo(px(e.getX()), py(set, e.getY()));
            }
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, mPaint);
        }
        if (mHighlight != null) {
            ILineDataSet set = mData.getDataSets().get(mHighlight.getDataSetIndex());
            float x = px(mHighlight.getX()), y = py(set, mHighlight.getY());
            if (set.isVerticalHighlightIndicatorEnabled()) {
                mPaint.setColor(set.getHighLightColor());
                mPaint.setStrokeWidth(dp(1));
                canvas.drawLine(x, mTop, x, mBottom, mPaint);
            }
            if (mMarker != null) mMarker.draw(canvas, x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !hasData()) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // the entry of the first non-empty data set nearest to the touched x
            xRange();
            Entry nearest = null;
            int index = 0;
            float x = mMaxX > mMinX ? mMinX + event.getX() / getWidth() * (mMaxX - mMinX) : mMinX;
            // Only the first non-empty data set is searched and a point is always chosen, so
            // onNothingSelected is never called; the library weighs all sets and clears the
            // highlight when the same value is tapped again.
            for (int i = 0; i < mData.getDataSets().size() && nearest == null; i++) {
                for (Entry e : mData.getDataSets().get(i).getValues()) {
                    if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                        nearest = e;
                        index = i;
                    }
                }
            }
            mHighlight = new Highlight(nearest.getX(), nearest.getY(), index);
            if (mMarker != null) mMarker.refreshContent(nearest, mHighlight);
            if (mListener != null) mListener.onValueSelected(nearest, mHighlight);
            invalidate();
        }
        return true;
    }
}
