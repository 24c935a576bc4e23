/*
 * Converts dp to pixels using the display density and reports the screen width in pixels.
 */
package cn.zalvotec.base.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具。
 */
public class ScreenUtil {

    private ScreenUtil() {
    }

    /** dp 转 px，四舍五入（负数同样按绝对值舍入，例如 -12dp） */
    public static int dip2px(Context context, float dpValue) {
        float px = dpValue * context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero. At density 2, -12.3dp is -24.6px; minus 0.5 gives -25.1,
        // which the cast truncates to -25.
        return (int) (px >= 0 ? px + 0.5f : px - 0.5f);
    }

    /** 屏幕宽度，像素 */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
