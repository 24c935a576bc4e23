/*
 * Passed to createMapView; onMapLoaded signals that the map finished loading.
 */
package cn.zalvotec.mapbase.listener;

public interface OnMapLoadListener {
    void onMapLoaded();
}
