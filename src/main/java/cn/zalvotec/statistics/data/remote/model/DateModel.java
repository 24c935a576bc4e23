/*
 * Plain holder for one calendar cell, with the date kept both as text and as separate year, month
 * and day numbers.
 */
package cn.zalvotec.statistics.data.remote.model;

/**
 * 日历的一格：空白格没有 date；dateType 1 为不可选的日期；isToday 为选中的日期
 */
public class DateModel {
    /** yyyy-MM-dd */
    public String date;
    public int dateType;
    public boolean isToday;
    public int Year;
    public int Month;
    public int Day;
}
