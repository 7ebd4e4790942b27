// Stand-in for the AMap maps SDK's MapsInitializer: holds the application context that marker
// pictures are loaded with. A MapView sets it when it is made.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    private static Context context;

    private MapsInitializer() {
    }

    public static void initialize(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context getContext() {
        return context;
    }
}
