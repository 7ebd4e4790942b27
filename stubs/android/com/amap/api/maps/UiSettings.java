// Stand-in for the AMap maps SDK's UiSettings: switches for the map's controls and gestures.
// Only taps are handled by the stand-in map, and only while gestures are enabled.
package com.amap.api.maps;

public final class UiSettings {
    private boolean gesturesEnabled = true;
    private boolean compassEnabled;
    private boolean zoomControlsEnabled = true;
    private boolean scaleControlsEnabled;
    private boolean myLocationButtonEnabled;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    boolean isGesturesEnabled() {
        return gesturesEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
