/*
 * Groups ClusterItems by on-screen distance at the current zoom and keeps one Google Maps marker
 * per group. cluster() removes the old markers, projects every item, and assigns each one to the
 * first group whose anchor is within range, or else starts a new group. The marker-to-group map
 * built there is what onMarkerClick uses to route a tap. Nothing here registers onCameraIdle or
 * onMarkerClick with the map, so the owner must forward both.
 */
package cn.zalvotec.mapbase.google.clusterutil.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.zalvotec.mapbase.google.clusterutil.projection.Point;
import cn.zalvotec.mapbase.google.clusterutil.projection.SphericalMercatorProjection;
import cn.zalvotec.mapbase.model.cluster.Cluster;
import cn.zalvotec.mapbase.model.cluster.ClusterItem;
import cn.zalvotec.mapbase.model.cluster.OnClusterClickListener;
import cn.zalvotec.mapbase.model.cluster.OnClusterItemClickListener;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点聚合：屏幕上相距不到 60dp 的点合成一组，一组只有一个点时画它自己的图标，
 * 否则画一个写着个数的圆；相机停止且缩放级别变化后重新聚合。
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveListener {
    /**
     * Grouping radius in dp. It is multiplied by density before comparing projected distances.
     */
    private static final int CLUSTER_RANGE_DP = 60;

    private final GoogleMap mMap;
    private final float mDensity;
    private final List<T> mItems = new ArrayList<>();
    /**
     * Markers drawn by the last cluster() run, each mapped to its group. The map is rebuilt on
     * every run.
     */
    private final Map<Marker, StaticCluster<T>> mMarkers = new HashMap<>();
    /**
     * -1 matches no real zoom, so the first camera idle always clusters.
     */
    private float mZoom = -1;
    private OnClusterClickListener<T> mClusterClickListener;
    private OnClusterItemClickListener<T> mItemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        mMap = map;
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    /**
     * Adding or clearing items does not redraw anything; call cluster() afterwards.
     */
    public void addItems(Collection<T> items) {
        mItems.addAll(items);
    }

    public void clearItems() {
        mItems.clear();
    }

    /**
     * 按当前缩放级别重新分组并重画覆盖物
     */
    public void cluster() {
        for (Marker marker : mMarkers.keySet()) {
            marker.remove();
        }
        mMarkers.clear();
        mZoom = mMap.getCameraPosition().zoom;
        // The projection size is 256 × density × 2^zoom, doubling with each level. At zoom 10 and
        // density 2 it is 524288, and the 60 dp range becomes 120.
        SphericalMercatorProjection projection = new SphericalMercatorProjection(256 * mDensity * Math.pow(2, mZoom));
        double range = CLUSTER_RANGE_DP * mDensity;
        List<StaticCluster<T>> clusters = new ArrayList<>();
        for (T item : mItems) {
            Point point = projection.toPoint(item.getPositionGmap());
            StaticCluster<T> near = null;
            // Greedy first match: the anchor is the point of the item that founded the group and
            // never moves. Results therefore depend on item order, and a group can stretch wider
            // than the range.
            for (StaticCluster<T> cluster : clusters) {
                // The comparison is strict, so at density 2 two points exactly 120 apart stay in
                // separate groups.
                if (Math.hypot(cluster.point.x - point.x, cluster.point.y - point.y) < range) {
                    near = cluster;
                    break;
                }
            }
            if (near == null) {
                near = new StaticCluster<>(point);
                clusters.add(near);
            }
            near.items.add(item);
        }
        for (StaticCluster<T> cluster : clusters) {
            MarkerOptions options = new MarkerOptions();
            if (cluster.items.size() == 1) {
                T item = cluster.items.get(0);
                // A lone item keeps its own position and icon, anchored 70% down the image.
                options.position(item.getPositionGmap()).icon(item.getBitmapDescriptorGmap()).anchor(0.5f, 0.7f);
            } else {
                // Groups are drawn at their founding item's projected point, not at the group's
                // mean. zIndex 1 puts them above single items.
                options.position(projection.toLatLng(cluster.point)).anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(countIcon(cluster.items.size()))).zIndex(1);
            }
            mMarkers.put(mMap.addMarker(options), cluster);
        }
    }

    /**
     * 个数图标：10 个以下蓝色，100 个以下橙色，其余红色
     */
    private Bitmap countIcon(int count) {
        // A 40 dp circle. For example, a count of 9 is blue, 10 is orange and 100 is red.
        int size = (int) (40 * mDensity);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(count < 10 ? 0xFF3385FF : count < 100 ? 0xFFFF8000 : 0xFFEA0101);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * mDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of ascent plus descent centres the digits vertically.
        canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    /**
     * 地图的覆盖物点击交给这里；不是聚合覆盖物时返回 false
     */
    public boolean onMarkerClick(Marker marker) {
        // Markers not made by cluster() give null here, so the caller can handle them itself.
        StaticCluster<T> cluster = mMarkers.get(marker);
        if (cluster == null) {
            return false;
        }
        if (cluster.items.size() == 1) {
            // Returns false when no listener is set or the listener declines the tap.
            return mItemClickListener != null && mItemClickListener.onClusterItemClick(cluster.items.get(0));
        }
        return mClusterClickListener != null && mClusterClickListener.onClusterClick(cluster);
    }

    @Override
    public void onCameraIdle() {
        // Panning alone keeps the zoom and so keeps the current markers. Only a change of zoom
        // regroups.
        if (mMap.getCameraPosition().zoom != mZoom) {
            cluster();
        }
    }

    @Override
    public void onCameraMove() {
        // 移动过程中保持原有分组，相机停止后再重新聚合
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        final Point point;
        final List<T> items = new ArrayList<>();

        StaticCluster(Point point) {
            this.point = point;
        }

        @Override
        public List<T> getItems() {
            return items;
        }
    }
}
