// Stand-in for the Google Places SDK (AutocompletePrediction): a place found for a typed text.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final Place place;

    public AutocompletePrediction(Place place) {
        this.place = place;
    }

    public String getPlaceId() { return place.getId(); }

    /** The place's name; the style (null here) would mark the matched text. */
    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return new SpannableString(place.getName() == null ? "" : place.getName());
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return new SpannableString(place.getAddress() == null ? "" : place.getAddress());
    }

    @Override
    public String toString() {
        return "AutocompletePrediction{" + place.getId() + ", " + place.getName() + "}";
    }
}
