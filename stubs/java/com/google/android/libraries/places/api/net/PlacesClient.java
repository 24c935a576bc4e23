// Stand-in for the Google Places SDK (PlacesClient): searches the in-memory list given by Places.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PlacesClient {
    private static final int INVALID_REQUEST = 8;
    private static final int NOT_FOUND = 9013;
    private final List<Place> places;

    public PlacesClient(List<Place> places) {
        this.places = places;
    }

    /** Places whose name or address contains the query, ignoring case. */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(final FindAutocompletePredictionsRequest request) {
        return Task.call(() -> {
            String q = request.getQuery() == null ? "" : request.getQuery().trim().toLowerCase(Locale.ROOT);
            if (q.isEmpty()) throw new ApiException(INVALID_REQUEST, "INVALID_REQUEST");
            List<AutocompletePrediction> found = new ArrayList<>();
            // Matching is a case-insensitive substring test on name or address, in list order, and
            // the session token is never read; the SDK instead asks Google's Places service, which
            // ranks its predictions.
            for (Place p : places) {
                if (contains(p.getName(), q) || contains(p.getAddress(), q)) found.add(new AutocompletePrediction(p));
            }
            return new FindAutocompletePredictionsResponse(found);
        });
    }

    /** The place with the id, holding only the fields asked for. */
    public Task<FetchPlaceResponse> fetchPlace(final FetchPlaceRequest request) {
        return Task.call(() -> {
            for (Place p : places) {
                if (p.getId() != null && p.getId().equals(request.getPlaceId())) {
                    List<Place.Field> f = request.getPlaceFields();
                    return new FetchPlaceResponse(Place.builder()
                            .setId(f.contains(Place.Field.ID) ? p.getId() : null)
                            .setName(f.contains(Place.Field.NAME) ? p.getName() : null)
                            .setAddress(f.contains(Place.Field.ADDRESS) ? p.getAddress() : null)
                            .setLatLng(f.contains(Place.Field.LAT_LNG) ? p.getLatLng() : null).build());
                }
            }
            throw new ApiException(NOT_FOUND, "NOT_FOUND: " + request.getPlaceId());
        });
    }

    private static boolean contains(String s, String q) {
        return s != null && s.toLowerCase(Locale.ROOT).contains(q);
    }
}
