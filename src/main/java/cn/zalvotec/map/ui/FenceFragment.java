/*
 * Shows a device fence as a circle on an embedded map inside a fragment. The fence arrives through
 * setData before the view is built, or later through a dynamic CC component that is registered
 * only while the fragment is resumed. Either way, drawFence draws or moves the circle and, for
 * OperateType 1011, a marker. For other operate types a fixed centre pin is shown, and each
 * finished map move writes the map centre back into the fence, so the user places the fence by
 * dragging the map. The map view follows the fragment lifecycle through onResume, onPause and
 * onDestroyView.
 */
package cn.zalvotec.map.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.bean.FenceBean;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.map.R;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;
import cn.zalvotec.mapbase.model.LocationData;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;

public class FenceFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Handles calls routed to this fragment by name. The refresh action replaces the whole fence
     * and redraws it with a recentre. Every action, known or not, gets a success result sent
     * before onCall returns.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public boolean onCall(CC cc) {
            String actionName = cc.getActionName();
            switch (actionName) {
                case "dynamic_fence_map_refresh_progress":
                    mFenceBean = (FenceBean) cc.getParamItem("fence_key_device_fence_digital");
                    drawFence(true);
                    break;
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_fence_map";
        }
    };
    private IMapView mIMapView;
    private View mRootView;
    private FenceBean mFenceBean;
    private String mCircleId;
    private String mMarkerId;
    private FrameLayout mMapContainer;
    private Runnable mMoveToCenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_simple_map, container, false);
        mMapContainer = (FrameLayout) mRootView.findViewById(R.id.rl_map_container);
        // The centre pin marks where a dragged fence centre will land. It appears only when a
        // fence was set before this point and its OperateType is not 1011.
        if (mFenceBean != null && mFenceBean.OperateType != 1011) {
            mRootView.findViewById(R.id.iv_center_point).setVisibility(View.VISIBLE);
        }
        initMapView();
        addListener(R.id.rl_zoomin, R.id.rl_zoomout);
        return mRootView;
    }

    protected void addListener(@IdRes int... viewIds) {
        for (int id : viewIds) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
    }

    private void initMapView() {
        // The map instance is built from the application context, while its view is created with
        // the fragment context. Load events go to mMapLoadListener, which does the first draw.
        mIMapView = MapFactory.getMapInstance(getContext().getApplicationContext());
        ViewGroup mapView = mIMapView.createMapView(getContext(), null, mMapLoadListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, layoutParams);
        if (mFenceBean != null && mFenceBean.OperateType != 1011) {
            // Only the point variant of the finish callback acts. It stores the new map centre as
            // longitude then latitude, the order drawFence reads back, and redraws without a
            // recentre, since a recentre would move the map again.
            mIMapView.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChange(float newZoom) {

                }

                @Override
                public void onMapStatusChangeFinish(float newZoom) {

                }

                @Override
                public void onMapStatusChangeFinish(LocationData point) {
                    double[] center = new double[2];
                    center[0] = point.Longitude;
                    center[1] = point.Latitude;
                    mFenceBean.MRegion.Center = center;
                    drawFence(false);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (id == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);
        }
    }

    /**
     * 绘制围栏
     *
     * @param forceMoveToCenter 是否自动移动到围栏中心
     */
    private void drawFence(boolean forceMoveToCenter) {
        // Center holds longitude at index 0 and latitude at index 1, while LocationData takes
        // latitude first. The stored circle and marker ids make later calls move the existing
        // shapes instead of adding duplicates.
        double[] center = mFenceBean.MRegion.Center;
        if (center != null && center.length > 0) {
            double lng = center[0];
            double lat = center[1];
            int radius = mFenceBean.MRegion.SR;
            final LocationData locationData = new LocationData(lat, lng);
            if (mCircleId == null) {
                mCircleId = mIMapView.drawCircle(locationData, radius, Color.argb(128, 210, 222, 240));
            } else {
                mIMapView.moveCircle(mCircleId, radius, locationData);
            }
            // The marker is added once and moved with the centre afterwards.
            if (mMarkerId == null && mFenceBean.OperateType == 1011) {
                mMarkerId = mIMapView.addMarker(locationData, R.mipmap.icon_location, 0);
            } else if (mMarkerId != null) {
                mIMapView.moveMarker(mMarkerId, locationData);
            }
            if (forceMoveToCenter) {
                int currentMapId = MultilingualUtil.getMapType();
                // Map types 1 and 2 fit the bounds at once; the others wait 300 ms. The bounds
                // radius pads the fence by 100, so a fence of radius 500 is framed with 600 around
                // its centre.
                if (currentMapId == 1 || currentMapId == 2) {
                    mIMapView.setMapBoundsAndCenter(locationData, radius + 100, true);
                } else {
                    // Only the latest recentre is kept pending, so onDestroyView can drop it.
                    mMapContainer.removeCallbacks(mMoveToCenter);
                    mMoveToCenter = new Runnable() {
                        @Override
                        public void run() {
                            mIMapView.setMapBoundsAndCenter(locationData, radius + 100, true);
                        }
                    };
                    mMapContainer.postDelayed(mMoveToCenter, 300);
                }
            }
        }
    }

    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            // Clearing the container background lets the loaded map show, and the first draw
            // recentres on the fence.
            mMapContainer.setBackground(null);
            drawFence(true);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The component is registered only between onResume and onPause, so refresh calls made
        // while the fragment is paused are not handled by this fragment.
        CC.registerComponent(mDynamicComponent);
        mIMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        CC.unregisterComponent(mDynamicComponent);
        mIMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        // A pending recentre is dropped and the map view is removed before the map is destroyed.
        // mIMapView is kept for onDestroy.
        mMapContainer.removeCallbacks(mMoveToCenter);
        mMapContainer.removeAllViews();
        mMapContainer = null;
        mRootView = null;
        mIMapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Must run before onCreateView for the centre pin and the drag listener to apply. It must also
     * run before the map loads, since drawFence reads the fence without a null check.
     */
    public void setData(FenceBean fenceBean) {
        mFenceBean = fenceBean;
    }
}
