/*
 * Street-view contract: initialize with a Context, create the panorama view, check coverage with
 * hasStreetPano, show a location with setPanorama, and pass on the host's lifecycle and
 * saved-state callbacks.
 */
package cn.zalvotec.mapbase;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.zalvotec.mapbase.model.LocationData;

/**
 * 街景（全景）
 */
public interface IPanorama {
    void initBmapManager(Context context);

    View creactPanoramaView(Context context, Bundle savedInstanceState);

    /** 该位置是否有街景 */
    boolean hasStreetPano(LocationData locationData);

    void setPanorama(LocationData locationData);

    void onResume();

    void onPause();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);
}
