package cn.zalvotec.shouhu.data.remote.request;

/**
 * 有轨迹的日期（服务器返回 Year/Month/Day），也是回放日历的一格
 */
public class DateModel {
    /** 0 空格，1 不可选，2 可选 */
    public int dateType = 2;
    /** yyyy-MM-dd，空格为 null */
    public String date;
    public int Year;
    public int Month;
    public int Day;
    public boolean hasRoute;
    /** 选中的那天 */
    public boolean isToday;
}
