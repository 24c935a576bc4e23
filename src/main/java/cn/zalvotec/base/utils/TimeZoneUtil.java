/*
 * Converts time strings between UTC and the device zone by parsing in one zone and formatting in
 * another. parse is also used by TimeUtil for all of its input. On success, convert always formats
 * with an English locale, so digits stay ASCII.
 */
package cn.zalvotec.base.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * UTC 与本机时区之间的时间字符串转换（方法名保留原拼写 GMT / GTM）。
 * 输入宽松解析："yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm" 或 "yyyy-MM-dd"，
 * 允许 'T' 分隔、月日不补零、末尾多余内容（毫秒、时区）。
 * 第二个参数是输出格式，为空时用 "yyyy-MM-dd HH:mm:ss"。无法解析时原样返回输入（null 返回 ""）。
 */
public class TimeZoneUtil {
    /**
     * Package-private so TimeUtil formats with the same default pattern.
     */
    static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * The order matters. Parsing ignores trailing text, so trying "yyyy-MM-dd" first would accept
     * a full timestamp and silently drop its time.
     */
    private static final String[] PARSE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private TimeZoneUtil() {
    }

    /** UTC 时间字符串 → 本机时区字符串，例如 UTC+8 下 ("2024-05-03 20:30:00", "") → "2024-05-04 04:30:00" */
    public static String GetGMTStrFromUTCStr(String utcTime, String format) {
        return convert(utcTime, TimeZone.getTimeZone("UTC"), TimeZone.getDefault(), format);
    }

    /** 本机时区时间字符串 → UTC 字符串，例如 UTC+8 下 ("2024-05-04 04:30", "yyyy-MM-dd HH:mm") → "2024-05-03 20:30" */
    public static String GetUTCStrFromGTMStr(String localTime, String format) {
        return convert(localTime, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"), format);
    }

    private static String convert(String time, TimeZone from, TimeZone to, String format) {
        // Only null becomes an empty string here; empty or unparseable input is returned unchanged
        // and logged.
        if (time == null) return "";
        Date date = parse(time, from);
        if (date == null) {
            LogUtil.e("TimeZoneUtil cannot parse: " + time);
            return time;
        }
        SimpleDateFormat out = new SimpleDateFormat(TextUtils.isEmpty(format) ? DEFAULT_FORMAT : format, Locale.ENGLISH);
        // The formatter's zone is switched to the target zone while the parsed instant stays the
        // same; that switch alone performs the conversion.
        out.setTimeZone(to);
        return out.format(date);
    }

    /** 按 zone 解析时间字符串，失败返回 null */
    static Date parse(String time, TimeZone zone) {
        // Both null and empty strings fail here, before any pattern is tried.
        if (TextUtils.isEmpty(time)) return null;
        // Replacing 'T' and '/' lets ISO-style or slash-separated dates match the dash-and-space
        // patterns.
        String s = time.trim().replace('T', ' ').replace('/', '-');
        for (String f : PARSE_FORMATS) {
            // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
            // rolls over into the next year instead of failing.
            SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.ENGLISH);
            sdf.setTimeZone(zone);
            try {
                // parse reads from the start and stops at the end of the pattern, so milliseconds
                // or a zone suffix after the seconds are ignored.
                return sdf.parse(s);
            } catch (ParseException ignored) {
                // 试下一种格式
            }
        }
        return null;
    }
}
