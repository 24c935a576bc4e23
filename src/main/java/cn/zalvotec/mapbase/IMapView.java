/*
 * Provider-independent map contract covering the map view and its lifecycle, camera moves,
 * overlays, marker animations, and address and route searches. Overlay-creating methods return a
 * String id. Later move, remove and clean calls take that id, so callers must keep it. Search
 * results and animation progress come back through the listener interfaces in the listener
 * package, not as return values.
 */
package cn.zalvotec.mapbase;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.zalvotec.mapbase.listener.AnimationListener;
import cn.zalvotec.mapbase.listener.NewAnimListener;
import cn.zalvotec.mapbase.listener.OnMapClickListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;
import cn.zalvotec.mapbase.listener.OnMapTouchListener;
import cn.zalvotec.mapbase.listener.OnMarkerClickListener;
import cn.zalvotec.mapbase.listener.OnSearchAddressListener;
import cn.zalvotec.mapbase.listener.OnSearchPlaceIdForLanlonListener;
import cn.zalvotec.mapbase.listener.RoutePlanListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;

import java.util.List;

/**
 * 地图接口，由 MapFactory 按地图类型创建。覆盖物方法返回的 id 用于之后移动或删除该覆盖物。
 */
public interface IMapView {
    /**
     * Returns the ViewGroup the caller places in its layout. savedInstanceState is the host's
     * saved state, and mapLoadListener's onMapLoaded is the hook for loading completion.
     */
    ViewGroup createMapView(Context context, Bundle savedInstanceState, OnMapLoadListener mapLoadListener);

    /**
     * onResume, onPause and onDestroy mirror the host callbacks of the same names.
     */
    void onResume();

    void onPause();

    void onDestroy();

    void setMapType(boolean normalMap);

    void setTrafficEnabled(boolean flag);

    void setZoom(float zoom);

    /**
     * The setCenter overloads differ only in whether the move is animated and whether a zoom level
     * is applied with it.
     */
    void setCenter(LocationData locationData);

    void setCenter(LocationData locationData, boolean anim);

    void setCenter(LocationData locationData, boolean anim, float zoom);

    void setCenter(LocationData locationData, float zoom);

    /**
     * The name says max then min, but the first argument is the minimum zoom and the second is the
     * maximum.
     */
    void setMaxAndMinZoomLevel(float min, float max);

    void zoomIn(boolean isMapPlus);

    void gpsToMap(LocationData locationData);

    /**
     * The overload below also takes a list of points alongside the centre. Both take an int
     * distance and an anim flag.
     */
    void setMapBoundsAndCenter(LocationData centerPoi, int distance, boolean anim);

    void setMapBoundsAndCenter(List<LocationData> data, LocationData center, int distance, boolean anim);

    void setMapBounds(List<LocationData> data, int left, int right, boolean anim);

    void setMyLocation(LocationData locationData);

    double getDistance(LocationData start, LocationData end);

    /**
     * Each addMarker overload returns the String id that removeMarker and moveMarker take later.
     */
    String addMarker(MarkerItem markerOptions, int zIndex, boolean isBigMapicon);

    String addMarker(MarkerItem markerOptions, int zIndex, OnMarkerClickListener onMarkerClickListener);

    String addMarker(LocationData locationData, int iconId, int zIndex);

    String addMarker(LocationData locationData, int iconId, float rotate, int zIndex);

    /**
     * Unlike addMarker, the batch adders return no ids.
     */
    void addMoreMarker(List<MarkerItem> options, int zIndex, OnMarkerClickListener onMarkerClickListener);

    void addMoreMarker(List<MarkerItem> options, int zIndex, OnMarkerClickListener onMarkerClickListener, boolean isBigMapicon);

    /**
     * removeMarker takes an id from addMarker, while cleanMarker takes a tag. Both report the
     * outcome as a boolean.
     */
    boolean removeMarker(String idTag);

    boolean cleanMarker(String tag);

    void moveMarker(String tag, LocationData locationData);

    void moveMarker(String tag, MarkerItem markerOption);

    void addMoreMarkerGather(List<MarkerItem> markerInfos, OnMarkerClickListener onMarkerClickListener);

    /**
     * idTags are long values, the same type as the tagId that OnMarkerClickListener delivers.
     */
    void showInfoWindow(View contentView, LocationData locationData, List<Long> idTags);

    void hideInfoWindow();

    boolean isInfoWindowShow();

    void setOnMapStatusChangeListener(OnMapStatusChangeListener onMapStatusChangeListener);

    void setOnMapTouchListener(OnMapTouchListener onMapTouchListener);

    /**
     * drawCircle returns the id that moveCircle and removeCircle take.
     */
    String drawCircle(LocationData center, int radius, int fillColor);

    void moveCircle(String circleId, LocationData center, int fillColor);

    void moveCircle(String circleId, int radius, LocationData center);

    void moveCircle(String circleId, LocationData center);

    void removeCircle(String idTag);

    /**
     * Each drawLine overload returns the id that moveLine and removeLine take.
     */
    String drawLine(List<LocationData> points, int color);

    String drawLine(List<LocationData> points, int color, int width);

    /**
     * This overload takes a list of colours instead of a single colour.
     */
    String drawLine(List<LocationData> points, List<Integer> colors, int width);

    void moveLine(String lineId, List<LocationData> newPoints);

    void moveLine(String lineId, List<LocationData> newPoints, int color);

    void removeLine(String lineId);

    /**
     * Sets up the two-point move that startAnimation and stopAnimation act on. The end is reported
     * through AnimationListener.
     */
    void initAnimation(LocationData start, LocationData end, int iconResId, AnimationListener animationListener, int duration, int color, boolean rotate);

    void initAnimation(LocationData start, LocationData end, int iconResId, float rotate, AnimationListener animationListener, int duration, int color, int lineWidth, boolean rotateByHeading);

    void jumpToPoint(List<LocationData> data, int i, int color, boolean rotate);

    String jumpToPoint(List<LocationData> data, int i, int color, int width, boolean rotate);

    void startAnimation();

    void stopAnimation();

    void cleanAnimation();

    /**
     * Track playback over the whole point list from startIndex. NewAnimListener reports the index
     * being approached and arrival at the last point, and setProgress takes a point index.
     */
    void initNewAnim(List<LocationData> data, int iconResId, float defaultRotate, int mSpeed, NewAnimListener newAnimListener, int startIndex, boolean hasRadian);

    void initNewAnim(List<LocationData> data, int iconResId, float defaultRotate, int mSpeed, NewAnimListener newAnimListener, int startIndex, int lineWith, int durtion, boolean hasRadian);

    void initNewAnim(List<LocationData> data, int iconResId, float defaultRotate, int mSpeed, NewAnimListener newAnimListener, int startIndex, int lineWith, int durtion, boolean hasRadian, int lineColor);

    void initNewAnim(List<LocationData> data, View view, float defaultRotate, int mSpeed, NewAnimListener newAnimListener, int startIndex, int lineWith, int durtion, boolean hasRadian, int lineColor, boolean bottom);

    void startNewAnim();

    void stopNewAnim(boolean doDestroy);

    void setProgress(int index);

    void cleanNewAnim();

    void serachPlan(int start, int end, LocationData locationData1, LocationData locationData2, String points);

    void serachPlanDestory();

    void searchAddress(String query, String area, OnSearchAddressListener listener);

    void searchPlaceIdForLatlon(String placeId, OnSearchPlaceIdForLanlonListener listener);

    void setOnMapClickListener(OnMapClickListener onMapClickListener);

    /**
     * Takes several icon resources and a duration, and returns an id like addMarker does.
     */
    String addMarkerAnim(LocationData locationData, int[] iconResId, int duration);

    void clear();

    void initRoutePlanSerach(int start, int end, int searchType, RoutePlanListener planListener);
}
