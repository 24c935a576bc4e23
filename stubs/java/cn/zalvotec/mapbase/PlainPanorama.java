// Stand-in for the street panorama SDK behind IPanorama: no panorama imagery here. Every real fix (not 0,0)
// counts as covered; the view is a plain panel that shows the position the panorama stands at, kept across
// a saved instance state.
package cn.zalvotec.mapbase;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.mapbase.model.LocationData;

import java.util.Locale;

public class PlainPanorama implements IPanorama {
    private static final String KEY = "plain_panorama_position";
    private TextView mView;
    private LocationData mPosition;

    @Override
    public void initBmapManager(Context context) {
    }

    @Override
    public View creactPanoramaView(Context context, Bundle savedInstanceState) {
        mView = new TextView(context);
        mView.setGravity(Gravity.CENTER);
        mView.setBackgroundColor(Color.rgb(0x45, 0x5A, 0x64));
        mView.setTextColor(Color.WHITE);
        double[] saved = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY);
        if (saved != null) {
            setPanorama(new LocationData(saved[0], saved[1]));
        }
        return mView;
    }

    @Override
    public boolean hasStreetPano(LocationData locationData) {
        return locationData != null && (locationData.Latitude != 0 || locationData.Longitude != 0)
                && Math.abs(locationData.Latitude) <= 90 && Math.abs(locationData.Longitude) <= 180;
    }

    @Override
    public void setPanorama(LocationData locationData) {
        mPosition = locationData;
        if (mView != null) {
            mView.setText(String.format(Locale.ENGLISH, "%.5f, %.5f", locationData.Latitude, locationData.Longitude));
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        mView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mPosition != null) {
            outState.putDoubleArray(KEY, new double[]{mPosition.Latitude, mPosition.Longitude});
        }
    }
}
