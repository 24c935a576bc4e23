// Stand-in for the China map view library (com.wxy.chinamapview, not served by any registry here):
// draws each province of its ChinaMapModel as a tile with its colour and name, in a grid, and
// reports the province under a tap.
package com.wxy.chinamapview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wxy.chinamapview.model.ChinaMapModel;
import com.wxy.chinamapview.model.ProvinceModel;

import java.util.List;

public class ChinaMapView extends View {
    private static final int COLUMNS = 6;

    public interface onProvinceClickLisener {
        void onSelectProvince(ProvinceModel provinceModel);
    }

    private final ChinaMapModel mChinaMapModel = new ChinaMapModel();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onProvinceClickLisener mListener;
    private int mScaleMax = 2;

    public ChinaMapView(Context context) { super(context); }
    public ChinaMapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public ChinaMapModel getChinaMapModel() { return mChinaMapModel; }
    public void setScaleMax(int scaleMax) { mScaleMax = scaleMax; }
    public void setOnProvinceClickLisener(onProvinceClickLisener listener) { mListener = listener; }
    public void notifyDataChanged() { invalidate(); }

    /** Every province back to the default colour and no count. */
    public void setDefault() {
        for (ProvinceModel p : mChinaMapModel.getProvinceslist()) {
            p.setColor(ChinaMapModel.DEFAULT_COLOR);
            p.setCount(0);
        }
    }

    private float cell() { return getWidth() / (float) COLUMNS; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rows = (mChinaMapModel.getProvinceslist().size() + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(width, width / COLUMNS * rows * 2 / 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<ProvinceModel> list = mChinaMapModel.getProvinceslist();
        float w = cell(), h = w * 2 / 3;
        mPaint.setTextSize(h / 3);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < list.size(); i++) {
            float left = i % COLUMNS * w, top = i / COLUMNS * h;
            mPaint.setColor(list.get(i).getColor());
            canvas.drawRect(left + 1, top + 1, left + w - 1, top + h - 1, mPaint);
            mPaint.setColor(0xFF333333);
            canvas.drawText(list.get(i).getName(), left + w / 2, top + h / 2 + h / 8, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int index = (int) (event.getY() / (cell() * 2 / 3)) * COLUMNS + (int) (event.getX() / cell());
            List<ProvinceModel> list = mChinaMapModel.getProvinceslist();
            if (index >= 0 && index < list.size() && mListener != null) {
                mListener.onSelectProvince(list.get(index));
            }
        }
        return true;
    }
}
