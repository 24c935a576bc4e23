/*
 * Contract for the phone's own positioning: prepare the client, then start and stop updates.
 */
package cn.zalvotec.mapbase;

import cn.zalvotec.mapbase.listener.LocateListener;

/**
 * 手机自身的定位
 */
public interface IGeolocation {
    void initLocationClient();

    /** 开始定位，每个新位置回调一次 */
    void startPosition(LocateListener listener);

    void stopPosition();
}
