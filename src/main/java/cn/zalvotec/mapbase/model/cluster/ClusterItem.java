/*
 * A point the clustering code can place on any of three map SDKs, so each SDK's own LatLng and
 * BitmapDescriptor types are required. ClusterManager reads only the Google pair.
 */
package cn.zalvotec.mapbase.model.cluster;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;

/**
 * 可聚合的点：位置和图标，分别给高德、百度、谷歌地图
 */
public interface ClusterItem {
    LatLng getPositionAmap();

    BitmapDescriptor getBitmapDescriptorAmap();

    com.baidu.mapapi.model.LatLng getPositionBmap();

    com.baidu.mapapi.map.BitmapDescriptor getBitmapDescriptorBmap();

    com.google.android.gms.maps.model.LatLng getPositionGmap();

    com.google.android.gms.maps.model.BitmapDescriptor getBitmapDescriptorGmap();
}
