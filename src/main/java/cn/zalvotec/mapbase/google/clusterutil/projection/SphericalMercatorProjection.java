/*
 * Converts between latitude/longitude and points on a square world of side mWorldWidth using
 * spherical Mercator; toPoint and toLatLng undo each other.
 */
package cn.zalvotec.mapbase.google.clusterutil.projection;

import com.google.android.gms.maps.model.LatLng;

public class SphericalMercatorProjection {
    final double mWorldWidth;

    public SphericalMercatorProjection(double worldWidth) {
        mWorldWidth = worldWidth;
    }

    /**
     * x runs from 0 at longitude -180 to the full width at 180, and y grows southward, so (0, 0)
     * maps to (w/2, w/2).
     */
    public Point toPoint(LatLng latLng) {
        // 归一化
        double x = latLng.longitude / 360 + .5;
        // 弧度换算
        double radians = Math.toRadians(latLng.latitude);
        // y 正向南
        double sinLat = Math.sin(radians);
        // 中心区域比较平滑，两侧会急剧增大。
        double y = 0.5 * Math.log((1 + sinLat) / (1 - sinLat)) / -(2 * Math.PI) + .5;
        return new Point(mWorldWidth * x, mWorldWidth * y);

    }

    public LatLng toLatLng(Point point) {
        double x = point.x / mWorldWidth - 0.5;
        double lng = x * 360;

        double y = .5 - (point.y / mWorldWidth);
        double lat = 90 - Math.toDegrees(Math.atan(Math.exp(-y * 2 * Math.PI)) * 2);
        return new LatLng(lat, lng);
    }
}
