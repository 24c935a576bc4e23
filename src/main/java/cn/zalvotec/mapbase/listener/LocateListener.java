/*
 * Receives position fixes as LocationData after startPosition is called.
 */
package cn.zalvotec.mapbase.listener;

import cn.zalvotec.mapbase.model.LocationData;

/**
 * 定位结果
 */
public interface LocateListener {
    void receiveLocationData(LocationData locationData);
}
