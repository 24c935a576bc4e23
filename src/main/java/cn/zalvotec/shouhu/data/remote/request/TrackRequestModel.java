package cn.zalvotec.shouhu.data.remote.request;

/**
 * 轨迹查询参数（以 JSON 发送）
 */
public class TrackRequestModel {
    public long IMEI;
    /** UTC，yyyy-MM-dd HH:mm */
    public String StartTime;
    public String EndTime;
    public int MapType;
    /** 2 按时间段 */
    public int QueryType;
    /** 定位方式：1 卫星，2 基站，3 WiFi，0 不要 */
    public int[] LocateType;
}
