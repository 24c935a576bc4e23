/*
 * Result of searchPlaceIdForLatlon: one Address on success, or fail with no reason.
 */
package cn.zalvotec.mapbase.listener;

import cn.zalvotec.base.bean.Address;

/**
 * 地点 id 转坐标：latitude、longitude
 */
public interface OnSearchPlaceIdForLanlonListener {
    void success(Address address);

    void fail();
}
