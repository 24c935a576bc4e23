/*
 * Camera-change callbacks: the zoom while the camera changes, then the final centre and the final
 * zoom through separate overloads.
 */
package cn.zalvotec.mapbase.listener;

import cn.zalvotec.mapbase.model.LocationData;

public interface OnMapStatusChangeListener {
    void onMapStatusChange(float zoom);

    void onMapStatusChangeFinish(LocationData center);

    void onMapStatusChangeFinish(float zoom);
}
