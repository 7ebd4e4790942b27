// Stand-in for the AMap maps SDK's LocationSource: the app's location provider that the map
// switches on and off for its own-location layer.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
