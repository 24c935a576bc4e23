package cn.zalvotec.base.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字格式化工具。
 */
public class NumberUtil {

    private NumberUtil() {
    }

    /**
     * 四舍五入保留 digits 位小数，返回数值（调用方会强转 float、拼接单位或 String.valueOf）。
     * 例如 format(1, 12.345) → 12.3，format(1, 0.05) → 0.1。NaN / 无穷原样返回。
     */
    public static double format(int digits, double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        return new BigDecimal(Double.toString(value)).setScale(Math.max(digits, 0), RoundingMode.HALF_UP).doubleValue();
    }
}
