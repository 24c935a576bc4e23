/*
 * Draws a square car gauge with status icons, gear letters or a temperature label with a voltage
 * readout, an optional title, a small lower needle and the main needle. The public setters only
 * store state. setProgress and setBottomDegrees keep the previous target, and startAnim runs
 * animValue from 0 to 1 over two seconds, invalidating each frame so both needles sweep from the
 * old target to the new one. onDraw depends on the canvas state each step leaves behind:
 * drawBitMaps moves the origin to the dial center, and drawPointerLine plus drawTitleDial turn it
 * a full 360°. drawBottom restores its own rotation, while drawPointer does not and so runs last.
 */
package cn.zalvotec.obd.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import cn.zalvotec.base.utils.NumberUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.obd.R;

public class DashboardView extends View {
    /**
     * Stays 0, which is transparent, until setStateAndColor parses a color string.
     */
    private int titleDialColor;

    private Paint pointerPaint;
    private Paint specialPaint;
    private Paint titlePaint;

    private int pointerBig;
    /**
     * Both hold drawable resource IDs, chosen in initPaint by screen density, and are decoded on
     * every draw.
     */
    private int pointerLittle; //指针资源

    private float mScale;
    private float mFontScale;

    private boolean drawOil = false;
    /**
     * Index 0 picks the oil or temperature icon; indexes 1 to 3 pick the three warning icons. A
     * nonzero entry selects the alternate drawable.
     */
    private int[] lights = {0, 0, 0, 0};
    /**
     * Set by each measure pass of this view.
     */
    private int radiusDial;

    private float dashboardDegrees;
    /**
     * Each "last" field is where its needle starts and the matching field is where it ends. Both
     * are set together by setProgress or setBottomDegrees.
     */
    private float lastDashboardDegrees;
    private float bottomDegrees;
    private float lastBottomDegrees;

    private int colorArc = Color.WHITE;//刻度颜色
    private int pointerSize = 26;//刻度总数
    private float smallestUnit = 1.0f;//刻度最小的梯度
    private int bgColor = Color.parseColor("#333335");//背景色
    private boolean needDang = false;//是否绘制挡位相关知识
    private String dang = "";//当前挡位
    private int DColor = Color.parseColor("#FF50D96A");
    private int RColor = Color.parseColor("#FFfb9c15");
    private int NColor = Color.parseColor("#FFec81e6");
    private int safeColor = Color.parseColor("#FF50D96A");
    private float dianya = 0;//电压显示

    private int colorMax = Color.parseColor("#717172");//最大刻度文字颜色
    private int colorHightLight = Color.parseColor("#FFFF3B40");//P高亮颜色

    private float animValue;
    /**
     * Duration of one needle sweep, in milliseconds.
     */
    private int animPlayTime = 2 * 1000;

    private String titleDial;
    int mWidth;
    /**
     * Is 1 or 10, set by setMaxProgress; setProgress multiplies by it so values stay in the same
     * units as pointerSize.
     */
    private int bie = 1;

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // density scales shape offsets; scaledDensity scales text sizes, so text also follows the
        // user's font-size setting.
        mScale = getContext().getResources().getDisplayMetrics().density;
        mFontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        pointerPaint.setTextAlign(Paint.Align.CENTER);
        RadialGradient centerGradient = new RadialGradient(0, 0, mScale * 13.5f, new int[]{bgColor, Color.WHITE}, new float[]{0.7f, 1.0f}, Shader.TileMode.CLAMP);
        specialPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        specialPaint.setShader(centerGradient);
        specialPaint.setAntiAlias(true);
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setFakeBoldText(true);
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Screens with density below 3 get the "_b" pointer drawables.
        pointerBig = scale < 3 ? R.drawable.icon_dash_board_bottom_pointer_b : R.drawable.icon_dash_board_bottom_pointer;
        pointerLittle = scale < 3 ? R.drawable.icon_dash_pointer_b : R.drawable.icon_dash_pointer;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (modeWidth == MeasureSpec.EXACTLY) {
            mWidth = sizeWidth;
        } else {
            // Without an exact width, the size comes from the radius of the previous measure pass,
            // or from an 80dp radius before this view has been measured.
            mWidth = getPaddingLeft() + (radiusDial > 0 ? radiusDial : (int) (80 * mScale)) * 2 + getPaddingRight();
            if (modeWidth == MeasureSpec.AT_MOST) {
                mWidth = Math.min(mWidth, sizeWidth);
            }
        }
        // Height is ignored, so the view is always as tall as it is wide.
        setMeasuredDimension(mWidth, mWidth);
        // Example: 200px wide with 10px padding on each side gives a radius of 90.
        radiusDial = (Math.min(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), getMeasuredHeight() - getPaddingTop() - getPaddingBottom())) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order matters because each step inherits the previous step's translate and rotate.
        drawBitMaps(canvas);
        drawBottomText(canvas);
        drawPointerLine(canvas);
        drawTitleDial(canvas);
        drawBottom(canvas);
        drawPointer(canvas);
    }

    public void setDrawOil(boolean isOil) {
        drawOil = isOil;
    }

    public void setDrawLight(int[] lights) {
        // The array is stored as given, so later writes to it show on the next draw. With drawOil
        // false it needs at least four entries.
        this.lights = lights;
    }

    private void drawBitMaps(Canvas canvas) {
        // All later drawing in onDraw is relative to the dial center.
        canvas.translate(getPaddingLeft() + radiusDial, getPaddingTop() + radiusDial);
        Bitmap bm;
        if (drawOil) {//如果是绘制油量
            bm = BitmapFactory.decodeResource(getResources(), lights[0] == 0 ? R.drawable.icon_oil : R.drawable.icon_oil_low);
        } else {
            bm = BitmapFactory.decodeResource(getResources(), lights[0] == 0 ? R.drawable.icon_temp : R.drawable.icon_temp_high);
            pointerPaint.setTextSize(8 * mFontScale);
            Bitmap bmBrakingSystem = BitmapFactory.decodeResource(getResources(), lights[1] == 0 ? R.drawable.icon_brakingsystem : R.drawable.icon_brakingsystem_abnormal);//制动系统
            Bitmap bmSeatbelt = BitmapFactory.decodeResource(getResources(), lights[2] == 0 ? R.drawable.icon_seatbelt : R.drawable.icon_seatbelt_abnormal);//安全带
            Bitmap bmEngine = BitmapFactory.decodeResource(getResources(), lights[3] == 0 ? R.drawable.icon_engine : R.drawable.icon_engine_abnormal);//发动机
            canvas.drawBitmap(bmBrakingSystem, -30 * mScale, -46 * mScale, titlePaint);
            canvas.drawBitmap(bmSeatbelt, -8 * mScale, -54 * mScale, titlePaint);
            canvas.drawBitmap(bmEngine, 14 * mScale, -46 * mScale, titlePaint);
        }
        // The oil or temperature icon sits 26dp above the bottom edge of the dial.
        canvas.drawBitmap(bm, -44 * mScale, radiusDial - 26 * mScale, titlePaint);
    }

    /*按刻度旋转画布*/
    private void drawPointerLine(Canvas canvas) {
        // Nothing is drawn here; the loop only turns the canvas. Starting at 150°, each pass adds
        // one step of 240 * smallestUnit / pointerSize degrees. With the defaults that is 27
        // passes of 240/26 ≈ 9.23°, ending near 399.2°. When smallestUnit does not divide
        // pointerSize, the last pass turns only what is left up to pointerSize + smallestUnit, so
        // the loop always ends one step past 390°.
        canvas.rotate(150);
        for (float i = 0; i < pointerSize + smallestUnit; i += smallestUnit) {
            pointerPaint.setColor(Color.BLACK);
            canvas.rotate(1f / pointerSize * Math.min(smallestUnit, pointerSize + smallestUnit - i) * (240));
        }
    }

    /*绘制仪表盘文字*/
    private void drawTitleDial(Canvas canvas) {
        // This undoes drawPointerLine's extra 30° plus one step. Example with defaults: 399.23 −
        // 39.23 leaves a net 360°, so the title is drawn upright.
        canvas.rotate(-30 - 1f / pointerSize * smallestUnit * (240));
        if (!TextUtils.isEmpty(titleDial)) {//绘制标题
            titlePaint.setColor(titleDialColor);
            titlePaint.setTextSize(12 * mFontScale);
            canvas.drawText(titleDial, 0, -30 * mScale, titlePaint);
        }
    }

    /*绘制仪表盘指针*/
    private void drawPointer(Canvas canvas) {
        float angle = 1f / pointerSize * smallestUnit * 240;
        // This simplifies to value × 240 / pointerSize + 150, truncated to whole degrees. Example
        // with defaults: value 13 gives 120 + 150 = 270°. Value 0 gives 150° and 26 gives 390°.
        canvas.rotate((int) ((lastDashboardDegrees + (dashboardDegrees - lastDashboardDegrees) * animValue) * angle / smallestUnit + 150));
        Bitmap bm = BitmapFactory.decodeResource(getResources(), pointerLittle);
        canvas.drawBitmap(bm, -ScreenUtil.dip2px(getContext(), 14), -ScreenUtil.dip2px(getContext(), 15), titlePaint);
    }

    public void needDang(boolean needDang) {
        this.needDang = needDang;
    }

    public void selectedDang(String currentDang) {
        // A null or empty gear leaves the previous gear highlighted.
        if (!TextUtils.isEmpty(currentDang)) {
            dang = currentDang;
        }
    }

    public void setDianya(float dianya) {
        this.dianya = (float) NumberUtil.format(1, dianya);
    }

    /*绘制底部仪表盘文字*/
    private void drawBottomText(Canvas canvas) {
        if (needDang) {//如果是绘制挡位
            titlePaint.setColor(colorArc);
            titlePaint.setTextSize(9 * mFontScale);
            // Each letter is compared case-insensitively, so only the matching one gets its color
            // and the rest stay colorArc.
            if (dang.equalsIgnoreCase("R")) {
                titlePaint.setColor(RColor);
            }
            canvas.drawText("R", 0, 24 * mScale, titlePaint);
            titlePaint.setColor(colorArc);
            if (dang.equalsIgnoreCase("N")) {
                titlePaint.setColor(NColor);
            }
            canvas.drawText("N", 0, 35 * mScale, titlePaint);
            titlePaint.setColor(colorArc);
            if (dang.equalsIgnoreCase("D")) {
                titlePaint.setColor(DColor);
            }

            canvas.drawText("D", 0, 46 * mScale, titlePaint);
            titlePaint.setColor(colorArc);

            if (dang.equalsIgnoreCase("P")) {
                titlePaint.setColor(colorHightLight);
            }
            /*绘制矩形圆角P*/
            Rect targetRect = new Rect();
            titlePaint.getTextBounds("P", 0, 1, targetRect);
            int rectWidth = Math.abs(targetRect.right - targetRect.left);
            int rectheight = Math.abs(targetRect.top - targetRect.bottom);
            int leftRect = (int) (13.5f * mScale - rectWidth / 2 - 3.5f * mScale);
            int rightRect = (int) (13.5f * mScale + rectWidth / 2 + 4 * mScale);
            int topRect = (int) ((35 * mScale) - rectheight / 2 - 8 * mScale);
            int bottomRect = (int) ((35 * mScale) + rectheight / 2);
            // The outer rect is filled in the P color and the inner rect, inset 1dp, is filled
            // with bgColor. This leaves a 1dp rounded outline around the P.
            canvas.drawRoundRect(new RectF(leftRect, topRect, rightRect, bottomRect), 1 * mScale, 1 * mScale, titlePaint);
            titlePaint.setColor(bgColor);
            canvas.drawRoundRect(new RectF(leftRect + 1 * mScale, topRect + 1 * mScale, rightRect - 1 * mScale, bottomRect - 1 * mScale), 1 * mScale, 1 * mScale, titlePaint);
            if (dang.equalsIgnoreCase("P")) {
                titlePaint.setColor(colorHightLight);
            } else {
                titlePaint.setColor(colorArc);
            }
            canvas.drawText("P", 13.5f * mScale, 35 * mScale, titlePaint);
        } else {
            titlePaint.setColor(colorMax);
            titlePaint.setTextSize(12 * mFontScale);
            canvas.drawText("0℃", -18 * mScale, 35 * mScale, titlePaint);

            // Highlighted below 11.5 V or from 15 up to 23.5 V. Example: 14.2 and 24.1 use
            // safeColor, while 16 is highlighted.
            if (dianya < 11.5 || (dianya >= 15 && dianya < 23.5)) {
                titlePaint.setColor(colorHightLight);
            } else {
                titlePaint.setColor(safeColor);
            }
            canvas.drawText(dianya + " V", 16 * mScale, 35 * mScale, titlePaint);
        }
        pointerPaint.setTextSize(8 * mFontScale);
    }

    /*绘制显示的指针*/
    private void drawBottom(Canvas canvas) {
        // save and restore keep this rotation from reaching drawPointer.
        canvas.save();
        // Each unit turns the needle 45.5° back from 112°. Example: 0 gives 112°, 1 gives 66.5°
        // and 2 gives 21°.
        float resultDegrees = 112 - (lastBottomDegrees + (bottomDegrees - lastBottomDegrees) * animValue) * 45.5f;
        canvas.rotate(resultDegrees);
        Bitmap pointer = BitmapFactory.decodeResource(getResources(), pointerBig);
        canvas.drawBitmap(pointer, -ScreenUtil.dip2px(getContext(), 4), -ScreenUtil.dip2px(getContext(), 15), titlePaint);
        canvas.restore();
    }

    /*设置仪表盘刻度*/
    public void setProgress(float degrees) {
        // The sweep restarts from the previous target, not from where the needle is shown
        // mid-animation.
        lastDashboardDegrees = dashboardDegrees;
        // bie is applied at call time; a later setMaxProgress does not rescale a value already
        // stored.
        dashboardDegrees = degrees * bie;
    }

    public void setBottomDegrees(float bottomDegrees) {
        lastBottomDegrees = this.bottomDegrees;
        this.bottomDegrees = bottomDegrees;
    }

    /*开始动画*/
    public void startAnim() {
        // Each call builds a new animator. Once one ends, animValue stays at 1, so the needles
        // show their targets until the next call.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(animPlayTime);
        animator.start();
    }

    /*需要设置中间分的最小刻度单位*/
    public void setMaxProgress(int maxprogress, float scaleData) {
        // Reset first so a whole-number step after a fractional one drops the ×10.
        bie = 1;
        if (scaleData < 1) {
            // Until the next setMaxProgress, setProgress also scales by 10. Example: maxprogress 8
            // with scaleData 0.5 gives pointerSize 80 and smallestUnit 5.
            bie = 10;
        }
        pointerSize = maxprogress * bie;
        smallestUnit = scaleData * bie;
    }

    public void setStateAndColor(String title, String color) {
        // Color.parseColor throws IllegalArgumentException on an unknown string, and does so
        // before the title is replaced.
        titleDialColor = Color.parseColor(color);
        this.titleDial = title;
    }
}
