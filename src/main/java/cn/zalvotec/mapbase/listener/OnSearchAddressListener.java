/*
 * Result of searchAddress: a list of Address entries on success, or a bare fail call.
 */
package cn.zalvotec.mapbase.listener;

import cn.zalvotec.base.bean.Address;

import java.util.List;

/**
 * 地点搜索：keyword、address、placeId
 */
public interface OnSearchAddressListener {
    void success(List<Address> addressList);

    void fail();
}
