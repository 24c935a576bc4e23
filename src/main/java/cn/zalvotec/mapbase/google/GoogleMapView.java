/*
 * Adapts a Google Maps MapView to the app's IMapView interface. It creates the view, forwards its
 * lifecycle, connects map gestures and camera events to the app's listeners, and keeps the
 * markers, circles and polylines it adds in id-keyed maps so later calls can move or remove them.
 * Most drawing methods use the GoogleMap that arrives in onMapReady, so callers should wait for
 * OnMapLoadListener.onMapLoaded before drawing; only setMapType, setTrafficEnabled and zoomIn
 * check readiness through checkReady. Bulk markers are either matched up by tag id in two lookup
 * tables or handed to a ClusterManager, and switching to one mode tears down the other. Two
 * animation paths exist: a single-segment ValueAnimator (initAnimation, then startAnimation) and a
 * multi-point path driven by MovingPointOverlay (initNewAnim, then startNewAnim).
 */
package cn.zalvotec.mapbase.google;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.zalvotec.base.bean.Address;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.R;
import cn.zalvotec.mapbase.google.clusterutil.clustering.ClusterManager;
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
import cn.zalvotec.mapbase.model.cluster.Cluster;
import cn.zalvotec.mapbase.model.cluster.ClusterItem;
import cn.zalvotec.mapbase.model.cluster.OnClusterClickListener;
import cn.zalvotec.mapbase.model.cluster.OnClusterItemClickListener;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance wraps one MapView. The constructor only stores the context; nothing can be drawn
 * until createMapView has run and the asynchronous ready callback has set the GoogleMap.
 */
public class GoogleMapView implements IMapView {

    /**
     * Used for resources, toasts, inflating marker icons and Places setup. onDestroy sets it to
     * null, so the methods that read it are meant to be called before destroy.
     */
    private Context mContext;

    /**
     * Key under which createMapView looks for the MapView's own saved state inside the host's
     * Bundle.
     */
    private String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";

    /**
     * Null until onMapReady runs, and null again after onDestroy; checkReady and the few explicit
     * null checks test this field.
     */
    private GoogleMap mGoogleMap;
    private MapView mMapView;

    private OnMapClickListener mOnMapClickListener;
    private OnMapStatusChangeListener mOnMapStatusChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapTouchListener onMapTouchListener;

    /**
     * 添加标注
     */
    HashMap<String, Marker> mMarkers = new HashMap<>();

    /**
     * 绘制圆形
     */
    HashMap<String, Circle> mCircles = new HashMap<>();

    /**
     * 绘制线条
     */
    HashMap<String, Polyline> mPolylines = new HashMap<>();

    /**
     * Created by the first setMyLocation call and only moved by later calls; cleanNewAnim drops
     * the reference after clearing the map.
     */
    private Marker mMyLocationMarker;

    /**
     * Assigned in onMapReady.
     */
    private UiSettings uiSettings;
    /**
     * Last zoom passed to onMapStatusChange; onCameraIdle compares the current camera zoom against
     * it.
     */
    float zoomLevel = 0;

    /**
     * 多个点
     */
    private LongSparseArray<Marker> mMarkerList = new LongSparseArray<Marker>();
    /**
     * Reverse index of mMarkerList (marker to tag id); both always hold the same bulk markers from
     * addMoreMarker and must change together. The concurrent map lets addMoreMarker remove entries
     * while iterating its entrySet without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<Marker, Long> mManyMarkers = new ConcurrentHashMap<Marker, Long>();

    /**
     * Single marker shared by initAnimation and jumpToPoint. It is created once and reused, and
     * jumpToPoint does nothing until initAnimation has created it.
     */
    private Marker mAnimaMarker;
    /**
     * Trail drawn frame by frame during the ValueAnimator; removed when the animation ends or when
     * jumpToPoint or cleanAnimation runs.
     */
    Polyline animLine;
    /**
     * Polyline through the points up to the index last passed to jumpToPoint.
     */
    private Polyline mJumpLine;
    /**
     * Animator built by the last initAnimation call; startAnimation and stopAnimation act on
     * whichever one is stored here.
     */
    private ValueAnimator mAnimator;

    /**
     * Non-null means cluster mode: onMarkerClick hands every marker click to it, and onCameraIdle
     * asks it to recompute.
     */
    private ClusterManager mClusterManager;

    public GoogleMapView(Context context) {
        mContext = context;

    }

    /**
     * Builds the MapView, restores its saved state and requests the GoogleMap asynchronously. The
     * view is returned at once, before the map is ready, and all listener wiring happens later
     * inside onMapReady, so map events before that point are not reported.
     */
    @Override
    public ViewGroup createMapView(Context context, Bundle savedInstanceState, final OnMapLoadListener mapLoadListener) {
        mMapView = new MapView(context);

        // On first creation there is no saved state, and MapView.onCreate accepts the null bundle.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }

        mMapView.onCreate(mapViewBundle);
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;

                uiSettings = mGoogleMap.getUiSettings();
                // Rotation and tilt gestures are turned off, so the user cannot change the camera
                // bearing or tilt.
                uiSettings.setRotateGesturesEnabled(false);
                uiSettings.setTiltGesturesEnabled(false);
                // Initial zoom of 15, applied before the load listener runs.
                mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo((float) 15));

                mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    // Checks run in order: hidden marker, then cluster mode, then bulk or single
                    // marker. Returning false lets the library run its default marker behaviour
                    // (centring the camera and opening the info window); returning true consumes
                    // the click.
                    @Override
                    public boolean onMarkerClick(final Marker marker) {
                        // A marker that is not visible counts as a map tap, but only when a
                        // map-click listener is set; otherwise the click falls through to the next
                        // checks.
                        if (!marker.isVisible() && null != mOnMapClickListener) {
                            mOnMapClickListener.OnMapClick();
                            return false;
                        }

                        // In cluster mode the manager receives every click and the click is
                        // consumed, so the tag lookup and marker-click listener below are skipped.
                        if (null != mClusterManager) {
                            mClusterManager.onMarkerClick(marker);
                            return true;
                        }

                        // Null for markers not added by addMoreMarker, for example those from
                        // addMarker; those markers are reported with tag id 0.
                        final Long tagId = mManyMarkers.get(marker);

                        if (null != mOnMarkerClickListener) {
                            mOnMarkerClickListener.onMarkerClick(null != tagId ? tagId : 0);
                            // Remembered so showInfoWindow can later open the window on this
                            // marker. This only happens when a marker-click listener is set, so
                            // without one showInfoWindow has no marker to open.
                            lastSelectedMarker = marker;
                            lastSelectedMarker.hideInfoWindow();
                            isInfoWindowShowing = false;
                        }

                        return false;
                    }
                });
                // Taps on empty map area are reported without their coordinates.
                mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        if (null != mOnMapClickListener) {
                            mOnMapClickListener.OnMapClick();
                        }
                    }
                });
                mGoogleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int reason) {

                        // Only moves started by a user gesture count as a touch; moves from
                        // animateCamera or moveCamera in this class start for other reasons and
                        // are not reported.
                        if (null != onMapTouchListener && reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                            onMapTouchListener.onTouch();
                        }
                    }
                });
                mGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // In clustered mode the clusters are recomputed here as well.
                        if (null != mClusterManager) {
                            mClusterManager.onCameraIdle();
                        }

                        CameraPosition mCameraPosition = mGoogleMap.getCameraPosition();
                        // The position is read when a move has finished. The zoom is reported only
                        // when it differs from the last reported value; zoomLevel starts at 0, so
                        // the first move reports.
                        if (null != mCameraPosition && zoomLevel != mCameraPosition.zoom) {
                            zoomLevel = mCameraPosition.zoom;
                            if (mOnMapStatusChangeListener != null) {
                                mOnMapStatusChangeListener.onMapStatusChange(mCameraPosition.zoom);
                            }
                        }
                        // The finish callbacks follow every move, and are skipped when the target
                        // is exactly latitude 0 and longitude 0.
                        if (null != mCameraPosition && mOnMapStatusChangeListener != null
                                && (mCameraPosition.target.latitude != 0f || mCameraPosition.target.longitude != 0f)) {
                            LocationData locationData = new LocationData(
                                    mCameraPosition.target.latitude, mCameraPosition.target.longitude);
                            // Both finish callbacks fire on every qualifying idle, location first
                            // and then zoom, even when the zoom did not change.
                            mOnMapStatusChangeListener.onMapStatusChangeFinish(locationData);
                            mOnMapStatusChangeListener.onMapStatusChangeFinish(mCameraPosition.zoom);
                        }
                    }
                });

                // Runs after every listener above has been installed, so the host may draw on the
                // map right away in onMapLoaded.
                if (null != mapLoadListener) {
                    mapLoadListener.onMapLoaded();
                }
            }
        });

        // Returned before the map is ready, so the caller can attach it to its layout immediately.
        return mMapView;
    }

    /**
     * MapView requires its lifecycle calls to be forwarded; these are no-ops if createMapView has
     * not run yet.
     */
    @Override
    public void onResume() {
        if (null != mMapView) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (null != mMapView) {
            mMapView.onPause();
        }
    }

    /**
     * Forwards destroy to the view, then drops the context, view and map references.
     */
    @Override
    public void onDestroy() {
        if (null != mMapView) {
            mMapView.onDestroy();
        }

        mContext = null;
        mMapView = null;
        mGoogleMap = null;
    }

    /**
     * Returns false and shows a not-ready toast while the map is null. Only three public methods
     * call it; the rest use the map directly.
     */
    private boolean checkReady() {
        if (mGoogleMap == null) {
            ToastHelper.showToast(mContext.getResources().getString(R.string.map_not_ready));
            return false;
        }
        return true;
    }

    @Override
    public void setMapType(boolean normalMap) {
        if (!checkReady()) {
            return;
        }

        // true selects the normal road map; false selects hybrid, which is satellite imagery with
        // labels.
        mGoogleMap.setMapType(normalMap ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_HYBRID);
    }

    @Override
    public void setTrafficEnabled(boolean flag) {
        if (!checkReady()) {
            return;
        }

        mGoogleMap.setTrafficEnabled(flag);
    }

    /**
     * Animates to an absolute zoom level.
     */
    @Override
    public void setZoom(float zoom) {
        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    @Override
    public void setCenter(LocationData locationData) {
        // The animateCamera duration is in milliseconds, so 2 ms makes the move appear as a jump.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(locationData.Latitude, locationData.Longitude)), 2, null);
    }

    @Override
    public void setCenter(LocationData locationData, boolean anim) {
        // anim=true uses the same 2 ms animation as the one-argument overload; false moves the
        // camera with no animation.
        if (anim) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(locationData.Latitude, locationData.Longitude)), 2, null);
        } else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(locationData.Latitude, locationData.Longitude)));
        }
    }

    @Override
    public void setCenter(LocationData locationData, boolean anim, float zoom) {
        // Same as above, but also sets the zoom level.
        if (anim) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationData.Latitude, locationData.Longitude), zoom), 2, null);
        } else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationData.Latitude, locationData.Longitude), zoom));
        }
    }

    /**
     * Always goes through the animated path.
     */
    @Override
    public void setCenter(LocationData locationData, float zoom) {
        setCenter(locationData, true, zoom);
    }

    @Override
    public void setMaxAndMinZoomLevel(float min, float max) {

    }

    /**
     * Changes the zoom by one level: in when isMapPlus is true, out otherwise.
     */
    @Override
    public void zoomIn(boolean isMapPlus) {
        if (!checkReady()) {
            return;
        }

        mGoogleMap.animateCamera(isMapPlus ? CameraUpdateFactory.zoomIn() : CameraUpdateFactory.zoomOut());
    }

    @Override
    public void gpsToMap(LocationData locationData) {

    }

    /**
     * Fits the camera to a box around centerPoi. distance is in metres and is turned into degrees
     * on a sphere. For example, 1000 m gives 1000 / 6371000 × 57.2958 ≈ 0.00899°, and four points
     * are placed that far north, south, east ('left') and west ('right') of the centre. The same
     * degree offset is used for longitude, so the east–west half-width in metres shrinks with
     * cos(latitude), to about half at 60°.
     */
    @Override
    public void setMapBoundsAndCenter(LocationData centerPoi, int distance, boolean anim) {
        // metres to degrees on a sphere of earth radius
        double coefficient = (double) distance / 6371000.0 * 57.29577951308232;

        // newLatLngBounds with only a padding throws if the map view has not been laid out yet.
        // The catch logs the error and leaves the camera where it was.
        try {
            LatLng northeast = new LatLng(centerPoi.Latitude + coefficient, centerPoi.Longitude);
            LatLng southwest = new LatLng(centerPoi.Latitude - coefficient, centerPoi.Longitude);
            LatLng left = new LatLng(centerPoi.Latitude, centerPoi.Longitude + coefficient);
            LatLng right = new LatLng(centerPoi.Latitude, centerPoi.Longitude - coefficient);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(northeast);
            builder.include(southwest);
            builder.include(left);
            builder.include(right);
            // 根据前面所需点建立边界，然后移动镜头至该范围之内
            // 第二个参数为内边界到View边缘距离，单位像素
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 10);
            if (anim) {
                mGoogleMap.animateCamera(cameraUpdate);
            } else {
                mGoogleMap.moveCamera(cameraUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMapBoundsAndCenter(List<LocationData> data, LocationData center, int distance, boolean anim) {
        double mDistance = 0;
        try {
            for (LocationData locationData : data) {
                double pointDistance = getDistance(center, locationData);
                if (pointDistance > mDistance) {
                    mDistance = pointDistance;
                }
            }
            double coefficient = (distance + mDistance) / 6371000.0 * 57.29577951308232;

            LatLng northeast = new LatLng(center.Latitude + coefficient, center.Longitude);
            LatLng southwest = new LatLng(center.Latitude - coefficient, center.Longitude);
            LatLng left = new LatLng(center.Latitude, center.Longitude + coefficient);
            LatLng right = new LatLng(center.Latitude, center.Longitude - coefficient);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(northeast);
            builder.include(southwest);
            builder.include(left);
            builder.include(right);
            // 根据前面所需点建立边界，然后移动镜头至该范围之内
            // 第二个参数为内边界到View边缘距离，单位像素
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 10);
            if (anim) {
                mGoogleMap.animateCamera(cameraUpdate);
            } else {
                mGoogleMap.moveCamera(cameraUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMapBounds(List<LocationData> data, int left, int right, boolean anim) {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LocationData locationData : data) {
                builder.include(new LatLng(locationData.Latitude, locationData.Longitude));
            }
            // 根据前面所需点建立边界，然后移动镜头至该范围之内
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), left, right, 100);
            if (anim) {
                mGoogleMap.animateCamera(cameraUpdate);
            } else {
                mGoogleMap.moveCamera(cameraUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMyLocation(LocationData locationData) {
        if (null == locationData) {
            return;
        }

        LatLng latLng = null;
        if (null == mMyLocationMarker) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(viewToBitmap(View.inflate(mContext.getApplicationContext(), R.layout.baidu_mine_location, null)));
            latLng = new LatLng(locationData.Latitude, locationData.Longitude);
            MarkerOptions markerOptions = new MarkerOptions().zIndex(0).icon(bitmap).position(latLng);
            mMyLocationMarker = mGoogleMap.addMarker(markerOptions);
        } else {
            latLng = new LatLng(locationData.Latitude, locationData.Longitude);
            mMyLocationMarker.setPosition(latLng);
        }
    }

    /**
     * Measures the view with no size constraints so it takes its wrapped size, lays it out at that
     * size and returns the bitmap from its drawing cache.
     */
    private Bitmap viewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    @Override
    public double getDistance(LocationData start, LocationData end) {
        double EARTH_RADIUS = 6371;

        // Degrees to radians (π/180).
        double radLat1 = start.Latitude * 0.017453292519943295;
        double radLat2 = end.Latitude * 0.017453292519943295;
        double radLng1 = start.Longitude * 0.017453292519943295;
        double radLng2 = end.Longitude * 0.017453292519943295;
        double s = Math.acos(Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLng2 - radLng1)) * EARTH_RADIUS;
        s = s * 1000;

        return s;
    }

    @Override
    public String addMarker(MarkerItem markerOptions, int zIndex, boolean isBigMapicon) {
        return addOverlay(markerOptions.locationData, markerOptions.getBitmapDescriptorGmap(), 0, zIndex, isBigMapicon);
    }

    @Override
    public String addMarker(MarkerItem markerOptions, int zIndex, OnMarkerClickListener onMarkerClickListener) {
        this.mOnMarkerClickListener = onMarkerClickListener;
        return addOverlay(markerOptions.locationData, markerOptions.getBitmapDescriptorGmap(), 0, zIndex, true);
    }

    @Override
    public String addMarker(LocationData locationData, int iconId, int zIndex) {
        return addOverlay(locationData, BitmapDescriptorFactory.fromResource(iconId), 0, zIndex, false);
    }

    @Override
    public String addMarker(LocationData locationData, int iconId, float rotate, int zIndex) {
        // Marker rotation in Google Maps is clockwise, so negating it turns the caller's positive
        // angle counter-clockwise; for example, 30 becomes −30.
        float rotation = -rotate;
        return addOverlay(locationData, BitmapDescriptorFactory.fromResource(iconId), rotation, zIndex, false);
    }

    /**
     * Anchor x 0.5 centres the icon horizontally. Anchor y 1.0 puts the icon's bottom edge on the
     * location, while 0.7 for big icons puts the point 70% of the way down the image.
     */
    private String addOverlay(LocationData locationData, BitmapDescriptor bd, float rotate, int zIndex, boolean isBigMapicon) {
        LatLng latLng = new LatLng(locationData.Latitude, locationData.Longitude);

        // 在地图上添加Marker，并显示
        MarkerOptions markerOptions = new MarkerOptions().zIndex(zIndex).icon(bd).anchor(0.5f, isBigMapicon ? 0.7f : 1.0f).rotation(rotate).position(latLng);
        Marker mMarker = mGoogleMap.addMarker(markerOptions);
        // 将这个Marker对象存入Hashmap中
        mMarkers.put(mMarker.getId(), mMarker);

        // The id is assigned by the map and also serves as the key used to store the marker.
        return mMarker.getId();
    }

    @Override
    public void addMoreMarker(List<MarkerItem> options, int zIndex, OnMarkerClickListener onMarkerClickListener) {
        addMoreMarker(options, zIndex, onMarkerClickListener, false);
    }
    @Override
    public void addMoreMarker(List<MarkerItem> options, int zIndex, OnMarkerClickListener onMarkerClickListener, boolean isBigMapicon) {

        // Leaving cluster mode: clearing the items and re-clustering takes the cluster markers off
        // the map before the manager is dropped, after which onMarkerClick uses the tag path
        // again.
        if (null != mClusterManager) {
            mClusterManager.clearItems();
            mClusterManager.cluster();
            mClusterManager = null;
        }

        // An empty list only hides the current bulk markers and keeps them indexed, so a later
        // call with the same tags shows them again without adding new markers. The listener is not
        // replaced in this case.
        if (options.isEmpty()) {
            for (Marker marker : mManyMarkers.keySet()) {
                marker.setVisible(false);
            }

            return;
        }

        this.mOnMarkerClickListener = onMarkerClickListener;

        // addOptions and addTagIds are parallel lists, so index i of one belongs to index i of the
        // other; tagIds collects every tag in this call for the removal pass.
        List<MarkerOptions> addOptions = new ArrayList<MarkerOptions>();
        List<Long> tagIds = new ArrayList<>();
        List<Long> addTagIds = new ArrayList<>();

        for (MarkerItem markerOption : options) {
            if (markerOption == null) {
                continue;
            }

            // Looked up by tag id. A tag that appears twice in one call and is new gets two
            // markers; mMarkerList keeps the second, while mManyMarkers maps both.
            Marker marker = mMarkerList.get(markerOption.tagId);

            if (null == marker) {
                addOptions.add(new MarkerOptions().zIndex(zIndex).icon(markerOption.getBitmapDescriptorGmap())
                        .rotation(markerOption.rotate).anchor(0.5f, isBigMapicon ? 0.7f : 1.0f).position(markerOption.getPositionGmap()));
                addTagIds.add(markerOption.tagId);
            } else {
                // needChange updates position and icon. Otherwise the marker is only made visible
                // again with its previous position and icon.
                if (markerOption.needChange) {
                    marker.setVisible(true);
                    marker.setPosition(markerOption.getPositionGmap());
                    marker.setIcon(markerOption.getBitmapDescriptorGmap());
                } else {
                    marker.setVisible(true);
                }
            }

            tagIds.add(markerOption.tagId);
        }

        // Removal runs before the new markers are added. Each entry is dropped from both indexes
        // and taken off the map.
        for (Map.Entry<Marker, Long> entry : mManyMarkers.entrySet()) {
            if (!tagIds.contains(entry.getValue())) {
                mManyMarkers.remove(entry.getKey());
                mMarkerList.remove(entry.getValue());
                entry.getKey().remove();
            }
        }

        // New markers are added last and recorded in both directions so later calls and clicks can
        // find them.
        for (int i = 0; i < addOptions.size(); i++) {
            Marker marker = mGoogleMap.addMarker(addOptions.get(i));
            mManyMarkers.put(marker, addTagIds.get(i));
            mMarkerList.put(addTagIds.get(i), marker);
        }
    }

    @Override
    public boolean removeMarker(String idTag) {
        Marker marker = mMarkers.get(idTag);

        if (marker != null) {
            marker.remove();
            mMarkers.remove(idTag);
            return true;
        }

        return false;
    }

    @Override
    public boolean cleanMarker(String tag) {
        Marker marker = mMarkers.get(tag);
        if (marker != null) {
            marker.remove();
            mMarkers.remove(tag);
            if (marker == mAnimaMarker) {
                mAnimaMarker = null;
            }
            return true;
        }

        return false;
    }

    @Override
    public void moveMarker(String tag, LocationData locationData) {
        Marker marker = mMarkers.get(tag);

        if (marker != null) {
            LatLng latLng = new LatLng(locationData.Latitude, locationData.Longitude);
            marker.setPosition(latLng);
        }
    }

    @Override
    public void moveMarker(String tag, MarkerItem markerOption) {
        Marker marker = mMarkers.get(tag);

        if (marker != null) {
            marker.setIcon(markerOption.getBitmapDescriptorGmap());
            marker.setPosition(markerOption.getPositionGmap());
        }
    }

    @Override
    public void addMoreMarkerGather(List<MarkerItem> markerInfos, final OnMarkerClickListener onMarkerClickListener) {
        initCluster(onMarkerClickListener);
        mClusterManager.addItems(markerInfos);
        mClusterManager.cluster();
    }

    /**
     * With an existing manager it only clears the items; the click listeners set on the first call
     * stay, so the item-click listener keeps the OnMarkerClickListener captured at that time and
     * later arguments are not used.
     */
    private void initCluster(final OnMarkerClickListener onMarkerClickListener) {
        if (null != mClusterManager) {
            mClusterManager.clearItems();
            mClusterManager.cluster();
            return;
        }

        // 清除所有的标注
        for (Marker marker : mManyMarkers.keySet()) {
            marker.remove();
        }
        // Both tag indexes are emptied along with the removed markers, so a later addMoreMarker
        // starts from nothing.
        mMarkerList.clear();
        mManyMarkers.clear();

        // The manager hears camera idle through the map's idle listener and listens to camera move,
        // so clusters are recomputed as the camera changes. This replaces any other move listener
        // on the map.
        mClusterManager = new ClusterManager<MarkerItem>(mContext, mGoogleMap);
        mGoogleMap.setOnCameraMoveListener(mClusterManager);

        // 点击聚合簇的逻辑
        mClusterManager.setOnClusterClickListener(new OnClusterClickListener<MarkerItem>() {
            @Override
            public boolean onClusterClick(Cluster<MarkerItem> cluster) {
                try {
                    List<MarkerItem> items = cluster.getItems();
                    LatLngBounds latLngBounds;
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (ClusterItem next : items) {
                        builder = builder.include(next.getPositionGmap());
                    }
                    latLngBounds = builder.build();

                    if (Math.abs(latLngBounds.northeast.longitude - latLngBounds.southwest.longitude) < 0.0002 &&
                            Math.abs(latLngBounds.northeast.latitude - latLngBounds.southwest.latitude) < 0.0002) {
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngBounds.northeast, mGoogleMap.getCameraPosition().zoom + 1));
                    } else {
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 200));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        });

        // 点击聚合Item的逻辑
        mClusterManager.setOnClusterItemClickListener(new OnClusterItemClickListener<MarkerItem>() {
            @Override
            public boolean onClusterItemClick(MarkerItem markerInfo) {
                // Reports the clicked item's tag id to the listener captured when the manager was
                // created.
                onMarkerClickListener.onMarkerClick(markerInfo.tagId);
                return false;
            }
        });
    }

    @Override
    public void showInfoWindow(final View contentView, LocationData locationData, final List<Long> idTags) {
        GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                if (!idTags.contains(mManyMarkers.get(marker))) {
                    return null;
                } else {
                    return contentView;
                }
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        };

        mGoogleMap.setInfoWindowAdapter(infoWindowAdapter);
        // 显示信息窗口
        if (lastSelectedMarker != null) {
            lastSelectedMarker.showInfoWindow();
            isInfoWindowShowing = true;
        }

    }

    @Override
    public void hideInfoWindow() {
        if (lastSelectedMarker != null) {
            lastSelectedMarker.hideInfoWindow();
            isInfoWindowShowing = false;
        }
    }
    /**
     * Set only by onMarkerClick, and only when a marker-click listener exists.
     */
    private Marker lastSelectedMarker;
    /**
     * Tracks only the show and hide calls made in this class; a window the library closes by
     * itself is not reflected here.
     */
    private boolean isInfoWindowShowing = false;

    @Override
    public boolean isInfoWindowShow() {
        // Returns the flag above, not the map's real window state.
        return isInfoWindowShowing;
    }

    @Override
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener onMapStatusChangeListener) {
        this.mOnMapStatusChangeListener = onMapStatusChangeListener;
    }

    @Override
    public void setOnMapTouchListener(OnMapTouchListener onMapTouchListener) {
        this.onMapTouchListener = onMapTouchListener;
    }

    /**
     * Radius is in metres and the circle has no stroke. The returned id is the key for moveCircle
     * and removeCircle.
     */
    @Override
    public String drawCircle(LocationData center, int radius, int fillColor) {
        // 绘制一个圆形
        CircleOptions circleOptions = new CircleOptions().fillColor(fillColor)
                .center(new LatLng(center.Latitude, center.Longitude)).radius(radius).strokeWidth(0f);
        // 在地图上添加圆
        Circle mCircle = mGoogleMap.addCircle(circleOptions);

        String mCircleId = mCircle.getId();
        mCircles.put(mCircleId, mCircle);

        return mCircleId;
    }

    @Override
    public void moveCircle(String circleId, LocationData center, int fillColor) {
        Circle circle = mCircles.get(circleId);
        if (null == circle) {
            return;
        }

        circle.setCenter(new LatLng(center.Latitude, center.Longitude));

        // The -1 from the shorter overload keeps the current fill colour; any other value is applied.
        if (fillColor != -1) {
            circle.setFillColor(fillColor);
        }
    }

    @Override
    public void moveCircle(String circleId, int radius, LocationData center) {
        Circle circle = mCircles.get(circleId);
        if (null == circle) {
            return;
        }

        circle.setCenter(new LatLng(center.Latitude, center.Longitude));
        circle.setRadius(radius);
    }

    @Override
    public void moveCircle(String circleId, LocationData center) {
        moveCircle(circleId, center, -1);
    }

    @Override
    public void removeCircle(String idTag) {
        Circle mCircle = mCircles.get(idTag);
        if (mCircle != null) {
            mCircle.remove();
            mCircles.remove(idTag);
        }
    }

    @Override
    public String drawLine(List<LocationData> points, int color) {
        return drawLine(points, color, 8);
    }

    @Override
    public String drawLine(List<LocationData> points, int color, int width) {
        if (points == null || points.size() <= 1) {
            return "";
        }

        List<LatLng> latLngs = new ArrayList<>();
        for (LocationData locationData : points) {
            LatLng latLng = new LatLng(locationData.Latitude, locationData.Longitude);
            latLngs.add(latLng);
        }

        PolylineOptions mOverlayOptions = new PolylineOptions().width(width)
                .color(color).addAll(latLngs);
        Polyline mPolyline = mGoogleMap.addPolyline(mOverlayOptions);

        String mPolyineId = mPolyline.getId();
        mPolylines.put(mPolyineId, mPolyline);

        return mPolyineId;
    }

    @Override
    public String drawLine(List<LocationData> points, List<Integer> colors, int width) {

        if (points == null || points.size() <= 1) {
            return "";
        }
        Polyline mPolyline;
        // One cap object is shared by every segment.
        RoundCap roundCap = new RoundCap();
        for (int i = 0; i < points.size() - 1; i++) {

            PolylineOptions mOverlayOptions = new PolylineOptions().width(width)
                    .color(colors.get(i))
                    .add(new LatLng(points.get(i).Latitude, points.get(i).Longitude),
                            new LatLng(points.get(i + 1).Latitude, points.get(i + 1).Longitude));
            mPolyline = mGoogleMap.addPolyline(mOverlayOptions);
            // Rounded joints and caps on each segment.
            mPolyline.setJointType(JointType.ROUND);//设置连接类型
            mPolyline.setStartCap(roundCap);//设置线条两端属性,圆型
            mPolyline.setEndCap(roundCap);
            String mPolyineId = mPolyline.getId();
            mPolylines.put(mPolyineId, mPolyline);
        }

        return "";
    }

    /**
     * Maps a speed to one of four colours, in bands below 30, below 60, below 90, and 90 or above;
     * for example, 45 falls in the second band.
     */
    public int getStrokeColor(double speed) {
        if (speed < 30) {
            return Color.parseColor("#02be02");
        } else if (speed < 60) {
            return Color.parseColor("#409fff");
        } else if (speed < 90) {
            return Color.parseColor("#ff8000");
        } else {
            return Color.parseColor("#ea0101");
        }
    }

    @Override
    public void moveLine(String lineId, List<LocationData> newPoints) {
        moveLine(lineId, newPoints, -1);
    }

    @Override
    public void moveLine(String lineId, List<LocationData> newPoints, int color) {
        if (null == newPoints || newPoints.size() <= 1) {
            return;
        }

        Polyline polyline = mPolylines.get(lineId);
        if (null == polyline) {
            return;
        }

        List<LatLng> latLngs = new ArrayList<>();
        for (LocationData locationData : newPoints) {
            LatLng latLng = new LatLng(locationData.Latitude, locationData.Longitude);
            latLngs.add(latLng);
        }

        polyline.setPoints(latLngs);

        // -1 from the shorter overload keeps the current colour; any other value is applied.
        if (color != -1) {
            polyline.setColor(color);
        }
    }

    @Override
    public void removeLine(String lineId) {
        Polyline mPolyline = mPolylines.get(lineId);
        if (mPolyline != null) {
            if (mPolylines.get(lineId) != null) {
                mPolylines.get(lineId).remove();
            }
            mPolylines.remove(lineId);
        } else if ("".equals(lineId)) {
            // The multi-colour drawLine returns "", as its segments have no single id; removing ""
            // removes every tracked line.
            removeAllLine();
        }
    }

    /**
     * Removes only lines stored in mPolylines. The animation trails, the jump line, the
     * moving-point line and the route line are kept in their own fields and stay on the map.
     */
    public void removeAllLine() {
        if (mPolylines != null) {
            for (String key : mPolylines.keySet()) {
                mPolylines.get(key).remove();
            }
            mPolylines.clear();
        }
    }

    @Override
    public void initAnimation(LocationData start, LocationData end, int iconResId, AnimationListener animationListener, int duration, int color, boolean rotate) {
        initAnimation(start, end, iconResId, 0, animationListener, duration, color, 7, rotate);
    }

    @Override
    public void initAnimation(final LocationData start, final LocationData end, final int iconResId, float rotate, final AnimationListener animationListener, int duration, final int color, final int lineWidth, boolean rotateByHeading) {
        if (mGoogleMap == null) {
            return;
        }
        if (null == mAnimaMarker) {
            mAnimaMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(start.Latitude, start.Longitude))
                    .anchor(0.5f, 0.5f) //设置Marker覆盖物位置的锚点，相对于图标的位置，默认（0.5f,1.0f）水平居中，垂直下对齐
                    .zIndex(2) //设置marker的zIndex
                    .rotation(-rotate)
                    .icon(BitmapDescriptorFactory.fromResource(iconResId)));
        }

        final List<LatLng> points = new ArrayList<>();
        points.add(new LatLng(start.Latitude, start.Longitude));

        // Heading in degrees from atan2(Δlongitude, Δlatitude): 0 is north and positive is
        // clockwise, which matches marker rotation; for example, due east gives 90. A result of 0,
        // for due north or identical points, keeps the previous rotation.
        if (rotateByHeading) {
            float mRotate = (float) (Math.atan2(end.Longitude - start.Longitude, end.Latitude - start.Latitude) * 57.29577951308232);
            if (mRotate != 0) {
                mAnimaMarker.setRotation(mRotate);
            }
        }

        double distance = getDistance(start, end);
        // Zoom 15 is the fallback when the camera position cannot be read.
        float mapLevel = 15f;
        try {
            mapLevel = mGoogleMap.getCameraPosition().zoom;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // The speed scales with 14 / zoom, and the time is distance × 1000 / speed, capped at 1500
        // ms. For example, 30 m with duration 50 at zoom 14 gives speed 50 and 600 ms, while at
        // zoom 7 the speed is 100 and the time 300 ms. 300 m at zoom 14 would give 6000, capped to
        // 1500. A duration of exactly 100 always yields 9000 ms.
        double mSpeed = duration * ((float) 14 / mapLevel);

        long timeDuration = (long) (distance * 1000 / mSpeed);
        timeDuration = duration == 100 ? 9000 : (timeDuration > 1500 ? 1500 : timeDuration);

        // Linear interpolation of latitude and longitude with a linear interpolator, so the marker
        // moves at a constant rate in degrees.
        mAnimator = ValueAnimator.ofObject(new TypeEvaluator<LocationData>() {

            @Override
            public LocationData evaluate(float fraction, LocationData startValue, LocationData endValue) {
                LocationData locationData = new LocationData();
                locationData.Latitude = startValue.Latitude + (endValue.Latitude - startValue.Latitude) * fraction;
                locationData.Longitude = startValue.Longitude + (endValue.Longitude - startValue.Longitude) * fraction;
                return locationData;
            }
        }, start, end);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(timeDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LocationData mData = (LocationData) animation.getAnimatedValue();
                LatLng latLng = new LatLng(mData.Latitude, mData.Longitude);
                // Every frame appends the interpolated point, so the trail grows from start to the
                // current position.
                points.add(latLng);

                if (points.size() < 2) {
                    return;
                }

                try {
                    // If the new point is off screen, with the bottom 100 px counted as off
                    // screen, the camera recentres on it. Errors from the projection are ignored.
                    Point point = mGoogleMap.getProjection().toScreenLocation(latLng);
                    int screenHei = mMapView.getHeight() - 100;
                    int screenWid = mMapView.getWidth();
                    if (point.x < 0 || point.x > screenWid || point.y < 0 || point.y > screenHei) {
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                    }
                } catch (Exception e) {
                }

                // The trail polyline is created on the first frame and updated on later frames.
                if (null == animLine) {
                    PolylineOptions mOverlayOptions = new PolylineOptions().width(lineWidth)
                            .color(color).addAll(points).zIndex(1);
                    if (mGoogleMap==null) return;
                    animLine = mGoogleMap.addPolyline(mOverlayOptions);
                } else {
                    animLine.setPoints(points);
                }

                if (null != mAnimaMarker) {
                    mAnimaMarker.setPosition(latLng);
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Removes the trail and notifies the listener. stopAnimation calls end(), which jumps
            // the animator to its final value before this runs.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != animLine) {
                    animLine.remove();
                    animLine = null;
                }
                if (null != animationListener) {
                    animationListener.animationEnd();
                }
            }
        });
    }

    @Override
    public void jumpToPoint(List<LocationData> data, int i, int color, boolean rotate) {
        jumpToPoint(data, i, color, 7, rotate);
    }

    @Override
    public String jumpToPoint(List<LocationData> data, int i, int color, int width, boolean rotate) {
        if (mAnimaMarker == null || data.size() < 2) {
            return null;
        }

        LocationData end = data.get(i);
        mAnimaMarker.setPosition(new LatLng(end.Latitude, end.Longitude));

        LocationData start;
        // At index 0 there is no previous point, so the heading is taken from data[0] toward
        // data[1].
        if (i < 1) {
            start = end;
            end = data.get(i + 1);
        } else {
            start = data.get(i - 1);
        }

        if (rotate) {
            float mRotate = (float) (Math.atan2(end.Longitude - start.Longitude, end.Latitude - start.Latitude) * 57.29577951308232);
            if (mRotate != 0) {
                mAnimaMarker.setRotation(mRotate);
            }
        }

        // Any trail left by the ValueAnimator is removed so only the jump line shows.
        if (animLine != null) {
            animLine.remove();
            animLine = null;
        }

        // At index 0 there is no path yet, so the jump line is removed and null returned.
        if (i < 1) {
            if (mJumpLine != null) {
                mJumpLine.remove();
                mJumpLine = null;
            }
            return null;
        }

        // A view of data from 0 through i inclusive.
        List<LocationData> lineAll = data.subList(0, i + 1);

        List<LatLng> points = new ArrayList<>();
        for (LocationData locationData : lineAll) {
            LatLng latLng = new LatLng(locationData.Latitude, locationData.Longitude);
            points.add(latLng);
        }

        if (mJumpLine == null) {
            PolylineOptions mOverlayOptions = new PolylineOptions().width(width)
                    .color(color).addAll(points).zIndex(1);
            if (mGoogleMap!=null)
            mJumpLine = mGoogleMap.addPolyline(mOverlayOptions);
        } else {
            mJumpLine.setPoints(points);
        }

        // Registering the marker in mMarkers makes removeMarker and cleanMarker able to reach it;
        // cleanMarker then also clears mAnimaMarker.
        mMarkers.put((mAnimaMarker.getId()), mAnimaMarker);

        return mAnimaMarker.getId();
    }

    @Override
    public void startAnimation() {
        if (null != mAnimator) {
            mAnimator.start();
        }
    }

    @Override
    public void stopAnimation() {
        if (null != mAnimator) {
            mAnimator.end();
        }
    }

    @Override
    public void cleanAnimation() {
        if (mJumpLine != null) {
            mJumpLine.remove();
            mJumpLine = null;
        }
        if (animLine != null) {
            animLine.remove();
            animLine = null;
        }
    }

    private MovingPointOverlay movingPointOverlay;
    /**
     * Points from the last initNewAnim, used by setProgress for positions and headings.
     */
    private List<LocationData> mPoints;
    private Marker movingMarker;
    private Polyline movingLine;
    /**
     * Whether setProgress applies the heading rotation; copied from initNewAnim.
     */
    private boolean hasRadian;
    /**
     * The route line and its two markers are created together by serachPlan and removed together
     * by serachPlanDestory.
     */
    private Polyline googleRouteLine;

    private Marker googleRouteStartMarker;
    private Marker googleRouteEndMarker;


    @Override
    public void initNewAnim(List<LocationData> data, int iconResId, float defaultRotate, int mSpeed, final NewAnimListener newAnimListener, int startIndex, boolean hasRadian) {
        initNewAnim(data, iconResId, defaultRotate, mSpeed, newAnimListener, startIndex, 7, 0, hasRadian);
    }

    @Override
    public void initNewAnim(List<LocationData> data, int iconResId, float defaultRotate, int mSpeed, final NewAnimListener newAnimListener, int startIndex, int lineWith, int durtion, boolean hasRadian) {
        initNewAnim(data, iconResId, defaultRotate, mSpeed, newAnimListener, startIndex, lineWith, durtion, hasRadian, 0);
    }

    @Override
    public void initNewAnim(List<LocationData> data, int iconResId, float defaultRotate, int mSpeed, final NewAnimListener newAnimListener, int startIndex, int lineWith, int durtion, boolean hasRadian, int lineColor) {

        if (iconResId == 0) {
            return;
        }
        View view = View.inflate(mContext, R.layout.view_amap_image, null);
        ImageView imageView = (ImageView) view;
        imageView.setImageResource(iconResId);
        initNewAnim(data, view, defaultRotate, mSpeed, newAnimListener, startIndex, lineWith, durtion, hasRadian, lineColor, true);
    }

    @Override
    public void initNewAnim(final List<LocationData> data, View view, float defaultRotate, int mSpeed, final NewAnimListener newAnimListener, final int startIndex, final int lineWith, final int durtion, final boolean hasRadian, final int lineColor, boolean bottom) {

        if (data.size() < 2) {
            return;
        }

        this.hasRadian = hasRadian;
        mPoints = data;

        LatLng start = new LatLng(data.get(0).Latitude, data.get(0).Longitude);
        // The marker is built only once; later calls reuse it and ignore the new view, rotation
        // and anchor.
        if (movingMarker == null) {

            BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(viewToBitmap(view));
            MarkerOptions mOverlayOptions = new MarkerOptions().position(start)
                    .anchor(0.5f, bottom ? 0.5f : 1) //设置Marker覆盖物位置的锚点，相对于图标的位置，默认（0.5f,1.0f）水平居中，垂直下对齐
                    .zIndex(2) //设置marker的zIndex
                    .rotation(defaultRotate)
                    .icon(bd);
            movingMarker = mGoogleMap.addMarker(mOverlayOptions);
        }

        final List<LatLng> points = new ArrayList<>();
        long mDuration = 0;
        LocationData lastLocationData = data.get(0);

        float mapLevel = 15;
        try {
            mapLevel = mGoogleMap.getCameraPosition().zoom;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        for (int i = 0; i < data.size(); i++) {
            LocationData locationData = data.get(i);
            LatLng latLng = new LatLng(locationData.Latitude, locationData.Longitude);
            points.add(latLng);

            // Unless durtion is given, the total time is the sum, from startIndex on, of
            // min(distance × 1000 / speed, 1500) ms, with speed = mSpeed × 14 / zoom. For example,
            // segments of 100 m and 50 m with mSpeed 100 at zoom 14 give 1000 + 500 = 1500 ms. At
            // i = 0 the distance is from data[0] to itself, so it is 0.
            if (i >= startIndex && durtion == 0) {
                double distance = getDistance(lastLocationData, locationData);
                double speed = mSpeed * ((float) 14 / mapLevel);

                long timeDuration = (long) (distance * 1000 / speed);
                timeDuration = timeDuration > 1500 ? 1500 : timeDuration;

                mDuration += timeDuration;
            }
            lastLocationData = locationData;
        }

        // A non-zero durtion replaces the computed total.
        if (durtion != 0) {
            mDuration = durtion;
        }



        // A new overlay is built on every call around the shared marker.
        movingPointOverlay = new MovingPointOverlay(mMapView, movingMarker,mContext);
        movingPointOverlay.enableRotate(hasRadian);
        // The overlay gets only the points from startIndex onward, so its indexes are relative to
        // that sublist.
        movingPointOverlay.setPoints(points.subList(startIndex, points.size()));
        movingPointOverlay.setTotalDuration(mDuration);
        movingPointOverlay.setMoveListener(new MovingPointOverlay.MoveListener() {
            int lastIndex = 0;

            @Override
            public void move(int index, LatLng latLng) {
                // Converts the overlay's index to an index into data; for example, startIndex 2
                // and index 0 give 3.
                index = startIndex + (index + 1);

                if (mPoints.size() > index) {
                    // Progress is reported only while the index is inside data.
                    newAnimListener.progress(index);
                }

                // lastIndex makes animationEnd fire only once, when the approached index first reaches
                // the last point of data. Repeated moves along the same segment report the same
                // index and are ignored.
                if (index != lastIndex) {
                    lastIndex = index;
                    if (lastIndex == data.size() - 1) {
                        newAnimListener.animationEnd();
                    }
                }

                try {
                    // Recentres when the point goes off screen, with the bottom 100 px counted as
                    // off screen, using a 10 ms camera move.
                    Point point = mGoogleMap.getProjection().toScreenLocation(latLng);
                    int screenHei = mMapView.getHeight() - 100;
                    int screenWid = mMapView.getWidth();
                    if (point.x < 0 || point.x > screenWid || point.y < 0 || point.y > screenHei) {
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), 10, null);
                    }
                } catch (Exception e) {
                }

                // Trail made of every data point before index plus the current position; for
                // example, index 3 gives points 0..2 followed by the marker position.
                List<LatLng> latLngList = new ArrayList<>();

                latLngList.addAll(points.subList(0, index));
                latLngList.add(latLng);

                if (null == movingLine) {
                    // With lineColor 0 no trail is ever created, so the setPoints branch is never
                    // reached either.
                    if (null != mGoogleMap && lineColor != 0) {
                        PolylineOptions mOverlayOptions = new PolylineOptions().width(lineWith)
                                .color(lineColor).addAll(latLngList).zIndex(1);

                        movingLine = mGoogleMap.addPolyline(mOverlayOptions);
                    }
                } else {
                    movingLine.setPoints(latLngList);
                }
            }
        });
    }

    @Override
    public void startNewAnim() {
        if (null != movingPointOverlay) {
            movingPointOverlay.startSmoothMove();
        }
    }

    @Override
    public void stopNewAnim(boolean doDestroy) {

        if (null != movingPointOverlay) {
            if (doDestroy) {
                movingPointOverlay.destroy();
                movingPointOverlay = null;
            } else {
                movingPointOverlay.stopMove();
            }
        }
    }

    @Override
    public void setProgress(int index) {
        if (null == mPoints || mPoints.isEmpty()) {
            return;
        }

        LocationData end = mPoints.get(index);
        LatLng latLng = new LatLng(end.Latitude, end.Longitude);
        movingMarker.setPosition(latLng);

        LocationData start;
        if (index < 1) {
            start = end;
            end = mPoints.get(index + 1);
        } else {
            start = mPoints.get(index - 1);
        }

        float mRotate = (float) (Math.atan2(end.Longitude - start.Longitude, end.Latitude - start.Latitude) * 57.29577951308232);
        if (mRotate != 0 && hasRadian) {
            movingMarker.setRotation(mRotate);
        }

        List<LatLng> latLngs = new ArrayList<>();
        for (int i = 0; i <= index; i++) {
            LocationData locationData = mPoints.get(i);
            LatLng trailPoint = new LatLng(locationData.Latitude, locationData.Longitude);
            latLngs.add(trailPoint);
        }

        if (index < 1) {
            // At index 0 the single point is repeated so the trail holds two points.
            latLngs.add(latLngs.get(0));
        }

        if (null != movingLine) {
            movingLine.setPoints(latLngs);
        }
    }

    @Override
    public void cleanNewAnim() {
        if (null != movingPointOverlay) {
            movingPointOverlay.destroy();
        }
        mMarkerList.clear();
        mManyMarkers.clear();
        // clear() removes every overlay, so no handle to one is kept.
        mMarkers.clear();
        mCircles.clear();
        mPolylines.clear();
        mMyLocationMarker = null;
        mAnimaMarker = null;
        animLine = null;
        mJumpLine = null;
        googleRouteLine = null;

        movingPointOverlay = null;
        movingMarker = null;
        movingLine = null;
        mGoogleMap.clear();
    }

    @Override
    public void serachPlan(int start, int end, LocationData locationData1, LocationData locationData2, String points) {

        try {
            List<LatLng> latLngList = PolyUtil.decode(points);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latlng : latLngList) {
                builder.include(latlng);
            }
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
            // 将路线显示到地图上
            if (googleRouteLine == null) {
                PolylineOptions polylineOptions = new PolylineOptions()
                        .width(8)
                        .color(0xFF0000FF)
                        .addAll(latLngList)
                        .zIndex(1);
                googleRouteLine = mGoogleMap.addPolyline(polylineOptions);
                MarkerOptions startOptions = new MarkerOptions()
                        .position(new LatLng(locationData1.Latitude, locationData1.Longitude))
                        .anchor(0.5f, 1.0f) //设置Marker覆盖物位置的锚点，相对于图标的位置，默认（0.5f,1.0f）水平居中，垂直下对齐
                        .zIndex(2) //设置marker的zIndex
                        .icon(BitmapDescriptorFactory
                                .fromResource(start)); //设置Marker覆盖物的图标，相同图案的图标的Marker覆盖物可以使用同一个BitmapDescriptor对象以节省内存空间
                googleRouteStartMarker = mGoogleMap.addMarker(startOptions);

                MarkerOptions endOptions = new MarkerOptions()
                        .position(new LatLng(locationData2.Latitude, locationData2.Longitude))
                        .anchor(0.5f, 1.0f) //设置Marker覆盖物位置的锚点，相对于图标的位置，默认（0.5f,1.0f）水平居中，垂直下对齐
                        .zIndex(2) //设置marker的zIndex
                        .icon(BitmapDescriptorFactory
                                .fromResource(end)); //设置Marker覆盖物的图标，相同图案的图标的Marker覆盖物可以使用同一个BitmapDescriptor对象以节省内存空间
                googleRouteEndMarker = mGoogleMap.addMarker(endOptions);
            } else {
                googleRouteLine.setPoints(latLngList);
                googleRouteStartMarker.setPosition(new LatLng(locationData1.Latitude, locationData1.Longitude));
                googleRouteEndMarker.setPosition(new LatLng(locationData2.Latitude, locationData2.Longitude));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void serachPlanDestory() {
        if (googleRouteLine != null) {
            googleRouteLine.remove();
            googleRouteStartMarker.remove();
            googleRouteEndMarker.remove();
            googleRouteLine = null;
        }
    }

    @Override
    public void searchAddress(String query, String area, final OnSearchAddressListener listener) {
        final List<Address> addressList = new ArrayList<Address>();
        String apiKey = mContext.getResources().getString(R.string.googlemap_key);
        Places.initialize(mContext.getApplicationContext(), apiKey);
        placesClient = Places.createClient(mContext);

        List<Place.Field> placeFields = new ArrayList<Place.Field>();
        placeFields.add(Place.Field.ADDRESS);
        placeFields.add(Place.Field.LAT_LNG);
        placeFields.add(Place.Field.NAME);
        FindAutocompletePredictionsRequest.Builder builder = FindAutocompletePredictionsRequest.builder()
                .setSessionToken(AutocompleteSessionToken.newInstance())
                .setQuery(query);
        Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(builder.build());
        task.addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
            @Override
            public void onSuccess(FindAutocompletePredictionsResponse response) {
                List<AutocompletePrediction> autocompletePredictions = response.getAutocompletePredictions();
                for (AutocompletePrediction autocompletePrediction : autocompletePredictions) {
                    Address address = new Address();
                    // Passing null returns the text without styling, and String.valueOf turns it
                    // into a plain string.
                    address.keyword = String.valueOf(autocompletePrediction.getPrimaryText(null));
                    address.address = String.valueOf(autocompletePrediction.getSecondaryText(null));
                    address.placeId = autocompletePrediction.getPlaceId();
                    LogUtil.e("response--- " + autocompletePrediction.toString());
                    addressList.add(address);
                }
                listener.success(addressList);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                listener.fail();
            }
        });
    }

    @Override
    public void searchPlaceIdForLatlon(String placeId, final OnSearchPlaceIdForLanlonListener listener) {
        List<Place.Field> placeFields = new ArrayList<Place.Field>();
        placeFields.add(Place.Field.ID);
        placeFields.add(Place.Field.LAT_LNG);
        FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).build();
        // Initialize the SDK
        String apiKey = mContext.getResources().getString(R.string.googlemap_key);
        Places.initialize(mContext.getApplicationContext(), apiKey);

        // Initialize the PlacesClient.
        placesClient = Places.createClient(mContext);
        Task<FetchPlaceResponse> task = placesClient.fetchPlace(request);
        task.addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                Place place = fetchPlaceResponse.getPlace();
                LatLng latLng = place.getLatLng();
                Address address = new Address();
                address.latitude = latLng.latitude;
                address.longitude = latLng.longitude;
                listener.success(address);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                listener.fail();
            }
        });
    }

    /**
     * Replaced by each search call.
     */
    private PlacesClient placesClient;

    @Override
    public void setOnMapClickListener(OnMapClickListener onMapClickListener) {
        this.mOnMapClickListener = onMapClickListener;
    }

    @Override
    public String addMarkerAnim(LocationData locationData, int[] iconResId, int duration) {
        return "";
    }

    @Override
    public void clear() {

    }

    @Override
    public void initRoutePlanSerach(int start, int end, int searchType, RoutePlanListener planListener) {

    }
}
