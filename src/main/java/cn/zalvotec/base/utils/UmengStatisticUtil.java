package cn.zalvotec.base.utils;

import android.content.Context;

/**
 * 统计事件。没有接入统计服务，只写日志。
 */
public class UmengStatisticUtil {

    private UmengStatisticUtil() {
    }

    /**
     * @param eventId 事件 id
     * @param label   事件说明
     */
    public static void setUmengOnEvent(Context context, String eventId, String label) {
        LogUtil.d("event " + eventId + ": " + label);
    }
}
