/*
 * Shows an address passed in the intent on an AMap map, together with the device's current
 * position. onCreate configures the map controls, hides the map's built-in location icon and
 * registers this activity as the location source. It adds two markers: an arrow at the passed
 * coordinates titled with the address, and a round marker for the device. When the map calls
 * activate, a one-shot high-accuracy location client starts; its fix is forwarded to the map,
 * moves the camera to the device at zoom 17 and places the round marker. onPause stops and
 * destroys the client, and lifecycle calls are forwarded to the MapView.
 */
package com.galrarel.android.hotchat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.galrarel.android.hotchat.R;

public class WatchAddressActivity extends BaseActivity implements View.OnClickListener,
        AMapLocationListener, AMap.OnMarkerClickListener, LocationSource {
    private MapView mapView;
    /**
     * Null whenever location is inactive; activate creates a client only when this is null, and
     * deactivate clears it.
     */
    private AMapLocationClient locationClient;
    /**
     * Map-side listener handed over in activate and cleared in deactivate; each accepted fix is
     * forwarded to it.
     */
    private OnLocationChangedListener locationListener;
    /**
     * Round marker that follows the device fix; its title is the fix address, shown through
     * onMarkerClick.
     */
    private Marker locationMarker;

    private void bindClickListeners() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.menu).setOnClickListener(this);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationListener(this);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // One fix per client; a new fix needs deactivate then activate, which builds a fresh
            // client.
            mLocationOption.setOnceLocation(true);
            locationClient.setLocationOption(mLocationOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            // The client is stopped and destroyed before the field is cleared, so a later activate
            // never reuses a destroyed client.
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * Only the back view finishes the screen; other ids, including menu, fall through with no
     * effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_address);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        AMap aMap = mapView.getMap();

        // 地图手势
        aMap.getUiSettings().setAllGesturesEnabled(true);

        // 指南针
        aMap.getUiSettings().setCompassEnabled(true);

        // 缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(true);

        // 比例尺
        aMap.getUiSettings().setScaleControlsEnabled(true);

        // 定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(true);

        // 当前位置的图标 隐藏
        MyLocationStyle style = new MyLocationStyle();
        // Transparent icon, fill and stroke make the map's own location drawing invisible;
        // locationMarker shows the position instead.
        style.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_transparent));
        style.radiusFillColor(Color.TRANSPARENT);
        style.strokeColor(Color.TRANSPARENT);
        style.strokeWidth(0.1f);
        aMap.setMyLocationStyle(style);

        // 显示定位位置
        aMap.setLocationSource(this);

        // 显示定位蓝点
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

        // 点击定位对应的marker
        aMap.setOnMarkerClickListener(this);

        // 定位图标
        locationMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.round_selector_checked)));

        // 定位箭头指向
        final Marker arrows = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 1.0f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_arrows)));

        String latStr = getIntent().getStringExtra("latitude");
        String longStr = getIntent().getStringExtra("longitude");

        // A non-numeric coordinate throws NumberFormatException, which is only logged; the camera
        // and the arrow marker are then not moved.
        try {
            double latitude = Double.parseDouble(latStr);
            double longitude = Double.parseDouble(longStr);

            LatLng latLng = new LatLng(latitude, longitude);
            // Zoom 17 is the same level used when a fix arrives, so the later jump to the device
            // keeps the zoom.
            mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));

            arrows.setTitle(getIntent().getStringExtra("address"));
            arrows.setPosition(latLng);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only a fix with error code 0 is used; other fixes, and null, are ignored.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {

            if (locationListener != null) {
                // Forwarding lets the map update its own location layer, drawn invisibly by the
                // style set in onCreate.
                locationListener.onLocationChanged(amapLocation);
            }

            final LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());

            // The camera move is posted to the UI thread; after a fix the view centres on the
            // device rather than the address.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                }
            });

            locationMarker.setPosition(latLng);
            locationMarker.setTitle(amapLocation.getAddress());
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Location is stopped on every pause; onResume does not restart it itself.
        deactivate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with mapView.onCreate(savedInstanceState) so the map can restore its state.
        mapView.onSaveInstanceState(outState);
    }
}
