// Stand-in for the Google Places SDK (Place).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    /**
     * Only four fields exist in this stub; the SDK's Place.Field has many more, such as
     * PHONE_NUMBER and RATING.
     */
    public enum Field { ID, NAME, ADDRESS, LAT_LNG }

    private final String id, name, address;
    private final LatLng latLng;

    private Place(Builder b) {
        id = b.id;
        name = b.name;
        address = b.address;
        latLng = b.latLng;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getAddress() { return address; }
    public LatLng getLatLng() { return latLng; }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String id, name, address;
        private LatLng latLng;

        public Builder setId(String v) { id = v; return this; }
        public Builder setName(String v) { name = v; return this; }
        public Builder setAddress(String v) { address = v; return this; }
        public Builder setLatLng(LatLng v) { latLng = v; return this; }
        public Place build() { return new Place(this); }
    }
}
