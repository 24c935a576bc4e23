// Stand-in for the Google Maps SDK (UiSettings): keeps the gesture switches.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean rotateGestures = true, tiltGestures = true;

    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
    public boolean isRotateGesturesEnabled() { return rotateGestures; }
    public boolean isTiltGesturesEnabled() { return tiltGestures; }
}
