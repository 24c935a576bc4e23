package cn.zalvotec.mapbase.listener;

/**
 * tagId 为覆盖物的标识（设备 IMEI 等），没有标识的覆盖物为 0
 */
public interface OnMarkerClickListener {
    void onMarkerClick(long tagId);
}
