/*
 * Provides a per-install identifier that is persisted through SPUtil and also cached in a static
 * field.
 */
package cn.zalvotec.base.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 杂项工具。
 */
public class Tools {
    private static final String KEY_MY_UUID = "my_uuid";
    private static String sUUID;

    private Tools() {
    }

    /**
     * 本机标识（登录的 ClientMac、上传的 Mac）：第一次调用时生成随机 UUID 并存入 SPUtil "my_uuid"，
     * 之后一直返回同一个值。进程内还缓存一份，SPUtil 未初始化时在本次运行内也保持不变。
     */
    public static synchronized String getMyUUID(Context context) {
        // The method is synchronized so that concurrent first calls cannot create two different
        // UUIDs in one process.
        if (!TextUtils.isEmpty(sUUID)) return sUUID;
        String id = SPUtil.getString(KEY_MY_UUID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            // If SPUtil is not initialised the write is dropped, and the next process start
            // generates a new id.
            SPUtil.putString(KEY_MY_UUID, id);
        }
        sUUID = id;
        return id;
    }
}
