/*
 * Feeds the caller's LocateListener with fixes from Android's LocationManager. startPosition
 * registers this object for each enabled provider, then at once reports the newest cached fix so
 * the caller need not wait for a live update. Cached and live fixes both pass through
 * onLocationChanged, which turns them into LocationData.
 */
package cn.zalvotec.mapbase;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.mapbase.listener.LocateListener;
import cn.zalvotec.mapbase.model.LocationData;

/**
 * 用系统 LocationManager 定位：GPS 和网络定位中已开启的都监听，先回调最后已知位置，
 * 之后每 5 秒或移动 10 米回调一次（主线程）。
 */
public class SystemGeolocation implements IGeolocation, LocationListener {
    private static final long MIN_TIME = 5000;
    private static final float MIN_DISTANCE = 10;

    private final Context mContext;
    private LocationManager mLocationManager;
    private LocateListener mLocateListener;

    public SystemGeolocation(Context context) {
        // Keeping the application context means this object never holds on to an Activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void initLocationClient() {
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void startPosition(LocateListener listener) {
        mLocateListener = listener;
        if (mLocationManager == null) {
            initLocationClient();
        }
        // Drops any earlier registration first, so a repeated call starts from a clean state.
        stopPosition();
        try {
            Location last = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!mLocationManager.isProviderEnabled(provider)) {
                    continue;
                }
                mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
                Location location = mLocationManager.getLastKnownLocation(provider);
                // Keeps the fix with the later timestamp. For example, a GPS fix at time 1000 and
                // a network fix at 4000 yield the network fix.
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                // Delivered synchronously on the calling thread, before any live update.
                onLocationChanged(last);
            }
        } catch (SecurityException e) {
            LogUtil.e("没有定位权限 " + e.getMessage());
        }
    }

    @Override
    public void stopPosition() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive while no listener is set are dropped. Only latitude and longitude are
        // passed on.
        if (mLocateListener != null) {
            mLocateListener.receiveLocationData(new LocationData(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
