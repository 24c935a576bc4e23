// Stand-in for the Google Maps SDK (RoundCap): a round line end.
package com.google.android.gms.maps.model;

public final class RoundCap {
}
