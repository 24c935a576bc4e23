/*
 * Draws a horizontal 24-hour time bar with hour labels and highlighted spans, and lets the user
 * pinch to zoom it between 1x and 5x and drag it sideways. The two gesture detectors, fed by
 * onTouchEvent, update the shared scaleFactor and mDistanceX and call invalidate. onDraw then maps
 * each hour h to x = mPadding + mDistanceX + h * perWidth * scaleFactor. perWidth is set in
 * onMeasure, so drawing and the pan limits depend on a measure pass having run first.
 */
package cn.zalvotec.statistics.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import cn.zalvotec.base.utils.LogUtil;

/**
 * @备注 可缩放、拖动的24小时时间条
 */
public class LoafView extends View {

    /**
     * One paint serves labels and bar shapes; each draw step sets its own color, while the 12dp
     * text size and centre alignment from the constructor apply to every label.
     */
    private Paint mPaint;
    private Context mContext;
    /**
     * Horizontal inset on each side, in pixels, set once from 18dp.
     */
    private int mPadding;
    /**
     * Usable width after removing both paddings, which is the unscaled length of the 24-hour bar.
     */
    private int mWidth;
    /**
     * Unscaled pixel width of one hour, mWidth / 24.
     */
    private float perWidth;

    private ScaleGestureDetector mScaleGestureDetector;  //缩放的监听器
    private GestureDetector mGestureDetector;

    /**
     * Kept between -mWidth * (scaleFactor - 1) and 0, so the bar's left end never moves right of
     * the padding and its right end never moves left of mPadding + mWidth.
     */
    private float mDistanceX = 0; //需要画布偏移的距离
    private float focusX = 0;
    private float scaleFactor = 1f;//放大的倍数


    public LoafView(Context context) {
        this(context, null);
    }

    public LoafView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoafView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        initGestureDetector();

        mPaint = new Paint();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(dp2px(12));
        mPaint.setTextAlign(Paint.Align.CENTER);

        mPadding = dp2px(18);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Both dimensions take the spec size whatever the measure mode. mWidth holds the full
        // width for setMeasuredDimension and is then reduced. Example: 1080 px at density 3 gives
        // mPadding 54, mWidth 972 and perWidth 40.5.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);

        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, height);
        mWidth = mWidth - mPadding * 2;
        perWidth = mWidth / 24f;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        drawTime(canvas);

        drawLoaf(canvas);


        super.onDraw(canvas);
    }

    /**
     * Draws the full-day background bar and two fixed spans, hour 12 to 13 and hour 18 to 20, in
     * the same 20dp to 28dp band, using the same offset-plus-scale mapping as the labels so they
     * stay aligned while zooming and dragging.
     */
    private void drawLoaf(Canvas canvas) {

        LogUtil.e("focusX " + focusX);

        float startx = mPadding + mDistanceX;
        // Bar length grows with the scale: at 2x with mWidth 972 it spans 1944 px, and the pan
        // offset chooses which part is visible.
        float endx = mPadding + mDistanceX + (mWidth * scaleFactor);
        float starty = dp2px(20);
        float endy = dp2px(28);
        mPaint.setColor(Color.parseColor("#E0EFFD"));
        canvas.drawRoundRect(new RectF(startx, starty, endx, endy), dp2px(4), dp2px(4), mPaint);

        float startx2 = mPadding + mDistanceX + perWidth * 12 * scaleFactor;
        float endx2 = mPadding + mDistanceX + perWidth * 13 * scaleFactor;
        float starty2 = dp2px(20);
        float endy2 = dp2px(28);
        mPaint.setColor(Color.parseColor("#FD9E23"));
        canvas.drawRect(new RectF(startx2, starty2, endx2, endy2), mPaint);

        startx2 = mPadding + mDistanceX + perWidth * 18 * scaleFactor;
        endx2 = mPadding + mDistanceX + perWidth * 20 * scaleFactor;
        starty2 = dp2px(20);
        endy2 = dp2px(28);
        mPaint.setColor(Color.parseColor("#1E90FF"));
        canvas.drawRect(new RectF(startx2, starty2, endx2, endy2), mPaint);
    }


    /**
     * Draws labels 0:00 to 24:00, centred on each hour mark at baseline 44dp. Hours 0, 12 and 18
     * always show; other labels show only when narrower than one scaled hour slot. Example: with
     * perWidth 40.5, a 50 px label is hidden at 1x and shown at 1.5x, where the slot is 60.75 px.
     */
    private void drawTime(Canvas canvas) {

        // 画时间点
        mPaint.setColor(Color.parseColor("#999999"));
        for (int i = 0; i < 25; i++) {
            String text = i + ":00";

            float x = mPadding + mDistanceX + i * perWidth * scaleFactor;
            float y = dp2px(44);
            float width = mPaint.measureText(text);

            if (i == 0 ||i==12||i==18|| width < perWidth * scaleFactor) {
                canvas.drawText(text, x, y, mPaint);
            }
        }
    }

    private void initGestureDetector() {

        mScaleGestureDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {

                    // 捏合行为开始
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // Returning true makes the detector keep delivering onScale events for
                        // this pinch.
                        return true;
                    }

                    // 捏合中
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // 更新缩放倍数，限制在1到5之间
                        scaleFactor = scaleFactor * detector.getScaleFactor();
                        // The factor compounds on each event; for example 4 * 1.5 gives 6, which
                        // is clamped to 5.
                        if (scaleFactor < 1) {
                            scaleFactor = 1f;
                        } else if (scaleFactor > 5) {
                            scaleFactor = 5f;
                        }
                        // The pan offset keeps within the new scale's limit, so zooming out never
                        // leaves the bar short of the padded width.
                        if (mDistanceX < -mWidth * (scaleFactor - 1)) {
                            mDistanceX = -mWidth * (scaleFactor - 1);
                        }

                        focusX = detector.getFocusX();

                        invalidate();

                        disableScroll();

                        return true;
                    }
                });


        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only one-finger drags pan; during a pinch the pointer count is 2 and the scale
                // listener handles the gesture.
                if (e2.getPointerCount() == 1) {

                    // distanceX is the old position minus the new one, so subtracting it moves the
                    // bar with the finger.
                    mDistanceX = mDistanceX - distanceX;

                    // Example: mWidth 972 at 2x allows offsets from -972 to 0, so -1000 is pulled
                    // back to -972.
                    if (mDistanceX > 0) {
                        mDistanceX = 0;
                    } else if (mDistanceX < -mWidth * (scaleFactor - 1)) {
                        mDistanceX = -mWidth * (scaleFactor - 1);
                    }

                    LogUtil.e("mDistanceX " + mDistanceX+" scaleFactor "+scaleFactor+" mWidth "+(-mWidth * (scaleFactor - 1)-50));
                    invalidate();

                    disableScroll();
                }
                return false ;
            }
        });
    }


    /**
     * Asks the parent not to intercept the rest of the current gesture, so a scrolling container
     * cannot take drags or pinches from this view; it is called on every scale and pan event
     * because the request ends with the gesture.
     */
    public void disableScroll() {
        ViewParent parent = getParent();
        if (parent!=null){
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event goes to both detectors, scale first. Returning true claims the gesture from
        // its first down event; otherwise later move events would not arrive.
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        return true;
    }

    /**
     * Converts dp to whole pixels, rounding to nearest; for example 18dp at density 2.75 gives
     * 49.5 + 0.5 = 50.
     */
    public int dp2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
