package cn.zalvotec.map.data.remote.request;

/**
 * 轨迹查询参数（以 JSON 发送）
 */
public class TrackRequestModel {
    public long IMEI;
    /** QueryType 2 时的时间段（UTC，yyyy-MM-dd HH:mm） */
    public String StartTime;
    public String EndTime;
    /** 地图类型，见 MultilingualUtil.getMapType() */
    public int MapType;
    /** 1 最近 TravelTimes 个行程，2 按时间段 */
    public int QueryType;
    public int TravelTimes;
    /** 定位方式：1 卫星，2 基站，3 WiFi，0 不要 */
    public int[] LocateType;
}
