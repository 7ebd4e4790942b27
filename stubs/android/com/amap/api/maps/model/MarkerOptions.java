// Stand-in for the AMap maps SDK's MarkerOptions: how a new marker looks.
package com.amap.api.maps.model;

public final class MarkerOptions {
    float anchorU = 0.5f;
    float anchorV = 1.0f;
    BitmapDescriptor icon;

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
