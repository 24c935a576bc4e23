/*
 * Shows a map and draws a route from the phone's position to the device passed in the Intent. The
 * steps run in a fixed order: the map view loads, one location fix is taken, then the route is
 * requested from the server and handed to the map view. A failed reply shows its message, and a
 * network error is only logged. The map view's lifecycle calls follow the activity's, and
 * positioning is stopped on destroy in case no fix arrived.
 */
package cn.zalvotec.map.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.map.R;
import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.mapbase.IGeolocation;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.LocateListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.model.LocationData;

import io.reactivex.functions.Consumer;

/**
 * 从手机当前位置到选中设备的路线（地图加载后定位一次，再向服务器要路线）
 */
public class RouteActivity extends BaseActivity {
    private Device mDevice;
    private IMapView mIMapView;
    private IGeolocation mGeolocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(mDevice == null ? getString(R.string.map_trail_replay) : mDevice.TN);
        addListener(R.id.rl_return);
        // The map instance gets the application context, while its view is created with the
        // activity.
        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        ((FrameLayout) findViewById(R.id.rl_map_container)).addView(mIMapView.createMapView(this, null, new OnMapLoadListener() {
            @Override
            public void onMapLoaded() {
                // Location starts only after the map has loaded, so the route is drawn onto a
                // ready map.
                mGeolocation = MapFactory.getGeolocationModule(RouteActivity.this);
                mGeolocation.initLocationClient();
                mGeolocation.startPosition(new LocateListener() {
                    @Override
                    public void receiveLocationData(LocationData locationData) {
                        // Stopped on the first fix so the route is requested once.
                        mGeolocation.stopPosition();
                        showRoute(locationData, new LocationData(mDevice.LA, mDevice.LO));
                    }
                });
            }
        }));
    }

    private void showRoute(final LocationData start, final LocationData end) {
        new MapRepository().getRoute(start, end).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<String>>() {
                    @Override
                    public void accept(BaseModel<String> model) {
                        // Code 1 is treated as success; Data is the encoded polyline that
                        // serachPlan draws between the start and end icons.
                        if (model.Code == 1) {
                            mIMapView.serachPlan(R.mipmap.icon_start, R.mipmap.icon_end, start, end, model.Data);
                        } else {
                            ToastHelper.showToast(model.Message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtil.e("路线规划失败 " + throwable.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // mGeolocation is still null if the map never finished loading.
        if (mGeolocation != null) {
            mGeolocation.stopPosition();
        }
        mIMapView.onDestroy();
        super.onDestroy();
    }
}
