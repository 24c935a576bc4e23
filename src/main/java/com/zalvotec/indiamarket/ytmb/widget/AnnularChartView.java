/*
 * setData and setColors only swap the array and call invalidate. onDraw works out the square ring
 * bounds and every sweep again on each pass, so nothing is kept between draws.
 */
package com.zalvotec.indiamarket.ytmb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形图：每个数值按占总数的比例画一段圆弧，第 i 段用第 i 个颜色；总数为 0 时画灰色圆环
 */
public class AnnularChartView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Holds one grey by default, so the color index taken modulo the length works before setColors
     * is called.
     */
    private int[] mColors = new int[]{0xFFCCCCCC};
    private float[] mData = new float[0];

    public AnnularChartView(Context context) {
        super(context);
    }

    public AnnularChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        mColors = colors;
        invalidate();
    }

    public void setData(float[] data) {
        mData = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The ring is a sixth of the shorter side thick, and the rect is inset by half the stroke
        // so the stroke stays inside the view. For a 300x200 view, size is 200 and stroke is 33.3,
        // giving a rect from 66.7,16.7 to 233.3,183.3.
        float stroke = size / 6;
        mRect.set((getWidth() - size) / 2 + stroke / 2, (getHeight() - size) / 2 + stroke / 2,
                (getWidth() + size) / 2 - stroke / 2, (getHeight() + size) / 2 - stroke / 2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        float total = 0;
        for (float d : mData) {
            total += d;
        }
        if (total <= 0) {
            mPaint.setColor(0xFFE0E0E0);
            canvas.drawArc(mRect, 0, 360, false, mPaint);
            return;
        }
        // -90 degrees is twelve o'clock; with data {1, 3} the arcs sweep 90 degrees and then 270.
        float start = -90;
        for (int i = 0; i < mData.length; i++) {
            float sweep = mData[i] / total * 360;
            mPaint.setColor(mColors[i % mColors.length]);
            canvas.drawArc(mRect, start, sweep, false, mPaint);
            start += sweep;
        }
    }
}
