/*
 * Formats and parses local and UTC time strings for display and queries. Parsing is delegated to
 * TimeZoneUtil.parse, and this class shares its default format. The week helpers build on
 * weekStart, which zeroes the time of day and steps back to Sunday. The display helpers parse a
 * string, then choose between a localized relative phrase from DateUtils and a fixed pattern.
 */
package cn.zalvotec.base.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具。机器可读的字符串一律用 Locale.ENGLISH（阿拉伯语等语言下也是 ASCII 数字），
 * 因为调用方会再用 "yyyy-MM-dd HH:mm" / "yyyy-MM-dd HH:mm:ss" 解析。
 * 一周从周日开始，与统计模块（周日到周六）一致。
 */
public class TimeUtil {
    private static final String FORMAT_MINUTE = "yyyy-MM-dd HH:mm";

    private TimeUtil() {
    }

    /** 当前本地时间 "yyyy-MM-dd HH:mm" */
    public static String getNowTime() {
        return getStringFromDate(new Date(), FORMAT_MINUTE);
    }

    /** days 天前的此刻 "yyyy-MM-dd HH:mm"，1 = 过去 24 小时的起点，2 = 过去 48 小时 */
    public static String getSevralDaysAgoTime(int days) {
        Calendar c = Calendar.getInstance();
        // Subtracting calendar days keeps the wall-clock time across daylight-saving changes, so
        // one day back can span 23 or 25 hours.
        c.add(Calendar.DATE, -days);
        return getStringFromDate(c.getTime(), FORMAT_MINUTE);
    }

    /** 90 天前的此刻 "yyyy-MM-dd HH:mm"，轨迹查询允许的最早开始时间 */
    public static String get90DaysAgoTime() {
        return getSevralDaysAgoTime(90);
    }

    /** 按 pattern 格式化本地时间 */
    public static String getStringFromDate(Date date, String pattern) {
        // A new SimpleDateFormat is built on each call because instances are not thread-safe. The
        // device's default time zone applies.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /** 毫秒时间戳 → 本地 "yyyy-MM-dd HH:mm:ss" */
    public static String getStringFromLong(long millis) {
        // The millis value is rendered in the device's default time zone.
        return getStringFromDate(new Date(millis), TimeZoneUtil.DEFAULT_FORMAT);
    }

    /** 本周第一天（周日）00:00:00 */
    public static Date getBeginDayOfWeek() {
        return weekStart(0).getTime();
    }

    /** 上周第一天（周日）00:00:00 */
    public static Date getBeginDayOfLastWeek() {
        return weekStart(1).getTime();
    }

    /** 上周最后一天（周六）23:59:59.999 */
    public static Date getEndDayOfLastWeek() {
        Calendar c = weekStart(0);
        // Deriving the end from this week's start leaves no gap or overlap with getBeginDayOfWeek.
        c.add(Calendar.MILLISECOND, -1);
        return c.getTime();
    }

    /** weeksBack 周前那一周的周日 00:00 */
    private static Calendar weekStart(int weeksBack) {
        Calendar c = Calendar.getInstance();
        // The time fields are zeroed before the date moves, so the result lands at midnight of the
        // target day.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK 周日为 1
        c.add(Calendar.DATE, 1 - c.get(Calendar.DAY_OF_WEEK) - 7 * weeksBack);
        return c;
    }

    /** 某年某月（month 1~12）的天数 */
    public static int getMonthDays(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear removes the current time and all other fields, so only the year, the month and day
        // 1 define the date.
        c.clear();
        // Calendar months are 0-based, hence month - 1. February of a leap year then gives an
        // actual maximum of 29.
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 设备定位/通信时间的显示（刷新时间）。utcTime 为服务器的 UTC "yyyy-MM-dd HH:mm:ss"（可带 'T'）。
     * 一小时内显示相对时间（"5 分钟前"，随当前语言），否则显示本地 "yyyy-MM-dd HH:mm:ss"。
     * 无法解析时原样返回。
     */
    public static String getShowTime(Context context, String utcTime) {
        // The server string is read as UTC. A null input returns an empty string.
        Date date = TimeZoneUtil.parse(utcTime, TimeZone.getTimeZone("UTC"));
        if (date == null) return utcTime == null ? "" : utcTime;
        long now = System.currentTimeMillis();
        long diff = now - date.getTime();
        // Only past times within the last hour get a relative phrase. A future time, for example
        // from clock skew, falls through to the absolute format.
        if (diff >= 0 && diff < DateUtils.HOUR_IN_MILLIS) {
            // SECOND_IN_MILLIS as the minimum resolution lets DateUtils report seconds or minutes
            // rather than rounding to hours.
            return DateUtils.getRelativeTimeSpanString(date.getTime(), now, DateUtils.SECOND_IN_MILLIS).toString();
        }
        return getStringFromLong(date.getTime());
    }

    /** 录音/指令记录气泡上的时间：本地时间字符串 → "HH:mm"；无法解析时原样返回 */
    public static String getShowTimeRecord(String localTime, Context context) {
        // The string is parsed in the default zone and formatted in the same zone, so no shift
        // happens; only the clock part is kept.
        Date date = TimeZoneUtil.parse(localTime, TimeZone.getDefault());
        if (date == null) return localTime == null ? "" : localTime;
        return getStringFromDate(date, "HH:mm");
    }

    /** 记录列表的日期头：UTC 时间字符串 → 本地日期标签（今天 / 昨天 / "yyyy-MM-dd"） */
    public static String getTransferTime(String utcTime) {
        Date date = TimeZoneUtil.parse(utcTime, TimeZone.getTimeZone("UTC"));
        if (date == null) return utcTime == null ? "" : utcTime;
        // The UTC instant is labelled by local date, so a late-evening UTC time can fall on the
        // next local day.
        return dayLabel(date.getTime());
    }

    /** 消息列表的日期分组：本地 "yyyy-MM-dd HH:mm:ss" → 今天 / 昨天 / "yyyy-MM-dd"；无法解析时原样返回 */
    public static String getShowTimeInMsg(Context context, String localTime) {
        Date date = TimeZoneUtil.parse(localTime, TimeZone.getDefault());
        if (date == null) return localTime == null ? "" : localTime;
        return dayLabel(date.getTime());
    }

    /** 本地日期标签：今天、昨天用系统的本地化文字，其余为 "yyyy-MM-dd" */
    private static String dayLabel(long millis) {
        // Today and yesterday are taken from the current clock, so the same input can change its
        // label after midnight.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Calendar arithmetic handles year boundaries: on the first day of a year, yesterday is
        // the last day of the previous year.
        yesterday.add(Calendar.DATE, -1);
        if (sameDay(day, today) || sameDay(day, yesterday)) {
            // With DAY_IN_MILLIS resolution, DateUtils yields the localized word for today or
            // yesterday.
            return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
        }
        return getStringFromDate(day.getTime(), "yyyy-MM-dd");
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Comparing year and day-of-year matches calendar days. A millisecond difference would
        // treat 23:59 and 00:01 on different days as the same day.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
