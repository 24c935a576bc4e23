/*
 * Wraps one LocationData as a cluster item that gives its position and marker icon to each of
 * three map SDKs (AMap, Baidu and Google), all built from the same latitude and longitude. The
 * icon comes from a drawable resource id or from a View, depending on the constructor used. When
 * view is set it takes precedence over resId in every icon getter. Only the AMap icon getter keeps
 * a cache.
 */
package cn.zalvotec.mapbase.model;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;

import cn.zalvotec.mapbase.model.cluster.ClusterItem;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;

/**
 * 聚合需要的
 */

public class MarkerItem implements ClusterItem {

    public LocationData locationData;
    public long tagId;
    public int resId;
    public View view;
    public int rotate;
    public boolean needChange;

    /**
     * Per-instance cache of AMap icons keyed by tagId as a string, holding up to 100 entries; only
     * getBitmapDescriptorAmap fills and reads it.
     */
    LruCache<String, BitmapDescriptor> descriptorCache = new LruCache<>(100);

    public MarkerItem(LocationData locationData, int resId, long tagId) {
        this.locationData = locationData;
        this.resId = resId;
        this.tagId = tagId;
    }

    public MarkerItem(LocationData locationData, int resId, long tagId, int rotate) {
        this.locationData = locationData;
        this.resId = resId;
        this.tagId = tagId;
        this.rotate = rotate;
    }

    public MarkerItem(LocationData locationData, View resView, long tagId) {
        this.locationData = locationData;
        this.view = resView;
        this.tagId = tagId;
    }


    @Override
    public LatLng getPositionAmap() {
        return new LatLng(locationData.Latitude, locationData.Longitude);
    }

    @Override
    public BitmapDescriptor getBitmapDescriptorAmap() {
        BitmapDescriptor descriptor;
        if (view != null) {
            // A fresh descriptor is built from the view on each call. If the factory yields null,
            // the last stored descriptor for this tagId is returned instead, and that is null if
            // none was ever stored.
            descriptor = BitmapDescriptorFactory.fromView(view);
            if (descriptor != null) {
                descriptorCache.put(tagId + "", descriptor);
            } else {
                descriptor = descriptorCache.get(tagId + "");
            }
        } else {
            descriptor = BitmapDescriptorFactory.fromResource(resId);
        }
        return descriptor;
    }

    @Override
    public com.baidu.mapapi.model.LatLng getPositionBmap() {
        return new com.baidu.mapapi.model.LatLng(locationData.Latitude, locationData.Longitude);
    }

    @Override
    public com.baidu.mapapi.map.BitmapDescriptor getBitmapDescriptorBmap() {
        if (view != null)
            return com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(view);
        else
            return com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(resId);
    }

    @Override
    public com.google.android.gms.maps.model.LatLng getPositionGmap() {
        return new com.google.android.gms.maps.model.LatLng(locationData.Latitude, locationData.Longitude);
    }

    @Override
    public com.google.android.gms.maps.model.BitmapDescriptor getBitmapDescriptorGmap() {
        if (view != null) {
            Bitmap bitmap = viewToBitmap(view);
            return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
        } else {
            return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(resId);
        }
    }

    private Bitmap viewToBitmap(View view) {
        // Measuring with UNSPECIFIED specs lets the view take its natural size, and layout must
        // follow so the drawing cache has non-zero bounds to draw into.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

}
