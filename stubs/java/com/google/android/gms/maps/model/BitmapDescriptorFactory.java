// Stand-in for the Google Maps SDK (BitmapDescriptorFactory).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** Copies the bitmap, since callers may hand over a drawing cache that is later reused. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) throw new IllegalArgumentException("image must not be null");
        return new BitmapDescriptor(image.copy(Bitmap.Config.ARGB_8888, false), 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
