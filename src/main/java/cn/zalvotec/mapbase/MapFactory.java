/*
 * Single entry point that hands out the map, positioning and street-view modules. Every call
 * builds a new instance, so callers should keep the one they receive.
 */
package cn.zalvotec.mapbase;

import android.content.Context;

import cn.zalvotec.mapbase.google.GoogleMapView;

/**
 * 地图组件的入口。地图只有谷歌地图的实现，定位用系统定位。
 */
public class MapFactory {

    private MapFactory() {
    }

    public static IMapView getMapInstance(Context context) {
        return new GoogleMapView(context);
    }

    public static IGeolocation getGeolocationModule(Context context) {
        return new SystemGeolocation(context);
    }

    /**
     * 街景模块
     */
    public static IPanorama getPanoramaModule(Context context) {
        return new PlainPanorama();
    }
}
