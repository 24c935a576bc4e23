// Stand-in for the Google Places SDK (Places): no Google service behind it. Its clients answer from
// an in-memory list of places that a run fills with addPlace.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Places {
    private static final List<Place> PLACES = new CopyOnWriteArrayList<>();
    private static volatile String sApiKey;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        if (TextUtils.isEmpty(apiKey)) throw new IllegalArgumentException("API Key must not be null or empty.");
        sApiKey = apiKey;
    }

    public static boolean isInitialized() {
        return sApiKey != null;
    }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) throw new IllegalStateException("Places must be initialized first.");
        return new PlacesClient(PLACES);
    }

    /** Adds a place that later searches can find. */
    public static void addPlace(Place place) {
        PLACES.add(place);
    }

    public static void clearPlaces() {
        PLACES.clear();
    }
}
