/*
 * Lets the user pick a location on a map and returns it to the caller. A single high-accuracy fix
 * centres the camera. Each time the camera stops moving, the centre is reverse-geocoded, and the
 * reply fills the list with the address itself followed by nearby points of interest. Tapping a
 * list entry pans the camera there, and poiSelected makes the next matching reply leave the list
 * and pin title alone. The send button saves a map screenshot and returns the address, coordinates
 * and image path. centerLatitude and centerLongitude hold the newest request so that stale replies
 * are dropped.
 */
package com.galrarel.android.hotchat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.LocationListAdapter;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectedLocationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AMapLocationListener, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Created lazily in activate and released in deactivate, so it is null whenever the location
     * layer is inactive.
     */
    private AMapLocationClient locationClient;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private MapView mapView;
    /**
     * Pin that follows the camera centre; its title and position are what returnResult sends back.
     */
    private Marker locationMarker;
    /**
     * Marks the device fix from onLocationChanged and does not follow the camera.
     */
    private Marker centerMarker;
    private GeocodeSearch geocodeSearch;
    private LocationListAdapter poiAdapter;
    /**
     * Coordinates of the most recent reverse-geocode request; onRegeocodeSearched ignores any
     * reply whose query point differs, so only the latest camera position updates the list.
     */
    private double centerLatitude;
    private double centerLongitude;
    /**
     * True between a list tap and the reverse-geocode reply for the point it pans to; that one
     * reply is consumed without rebuilding the list, so the tapped item's title stays on the pin.
     */
    private boolean poiSelected;

    /**
     * The result is set and the activity finished only inside the screenshot callback, and only
     * when the bitmap was saved; otherwise a toast is shown and the screen stays open.
     */
    private void returnResult() {
        final Intent intent = new Intent();
        LatLng latLng = locationMarker.getPosition();
        if (latLng != null) {
            intent.putExtra("address", locationMarker.getTitle());
            // Coordinates travel as strings built by concatenation, so callers must parse them
            // back to numbers.
            intent.putExtra("latitude", latLng.latitude + "");
            intent.putExtra("longitude", latLng.longitude + "");
            mapView.getMap().getMapScreenShot(new AMap.OnMapScreenShotListener() {
                @Override
                public void onMapScreenShot(Bitmap bitmap) {
                    String filePath = ImageLoader.saveBitmap(bitmap);
                    if (filePath != null) {
                        intent.putExtra("pic_path", filePath);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.showToast(R.string.screen_shot_fail);
                    }
                }
            });
        }
    }

    /**
     * Records the point before querying so the asynchronous reply can be matched against it; the
     * query uses radius 200 in the AMAP coordinate system.
     */
    private void reverseGeocode(LatLng latLng) {
        this.centerLatitude = latLng.latitude;
        this.centerLongitude = latLng.longitude;
        LatLonPoint point = new LatLonPoint(latLng.latitude, latLng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Called by the map once setMyLocationEnabled(true) is on; the client is built only if none
     * exists, and setOnceLocation(true) makes it deliver a single fix.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationChangedListener = listener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationListener(this);
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setOnceLocation(true);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    /**
     * Also called from onPause; the client is destroyed and nulled so a later activate builds a
     * fresh one.
     */
    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * Keeps the pin on the camera centre while dragging and hides its info window, whose title
     * belongs to the previous position.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        locationMarker.setPosition(cameraPosition.target);
        locationMarker.hideInfoWindow();
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        locationMarker.setPosition(cameraPosition.target);
        locationMarker.hideInfoWindow();
        reverseGeocode(cameraPosition.target);
    }

    @Override
    public void onClick(View view) {
        // Only the back and send views are registered with this listener in onCreate.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.send:
                returnResult();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selected_location);

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        AMap map = mapView.getMap();
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setScaleControlsEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        // A transparent icon and accuracy circle hide the built-in location display, so only the
        // two custom markers show the position.
        MyLocationStyle northStyle = new MyLocationStyle();
        northStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_transparent));
        northStyle.radiusFillColor(Color.TRANSPARENT);
        northStyle.strokeColor(Color.TRANSPARENT);
        northStyle.strokeWidth(0.1f);
        map.setMyLocationStyle(northStyle);
        map.setLocationSource(this);
        map.setMyLocationEnabled(true);
        map.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        map.setOnMarkerClickListener(this);
        map.setOnCameraChangeListener(this);
        map.setOnMapClickListener(this);
        // Centre-anchored dot placed on the device fix.
        centerMarker = map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.round_selector_checked)));
        // Anchored at (0.5, 1) so the bottom tip of the arrow image sits exactly on the point.
        locationMarker = map.addMarker(new MarkerOptions().anchor(0.5f, 1f).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_arrows)));
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        ListView list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(this);
        poiAdapter = new LocationListAdapter(this);
        list.setAdapter(poiAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        poiAdapter.setHighlightIndex(index);
        poiAdapter.notifyDataSetChanged();
        poiAdapter.setSelectedIndex(index);
        poiSelected = true;
        PoiItem poiItem = poiAdapter.getItemAt(index);
        locationMarker.setTitle(poiItem.getTitle());
        LatLonPoint latLonPoint = poiItem.getLatLonPoint();
        LatLng center = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
        mapView.getMap().animateCamera(CameraUpdateFactory.changeLatLng(center));
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 is the SDK's success value; null or failed fixes are ignored entirely.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            // The map's own listener is null after deactivate.
            if (locationChangedListener != null) {
                locationChangedListener.onLocationChanged(amapLocation);
            }
            final LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
            // The camera move is posted to the UI thread and zooms to level 17 on the fix.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                }
            });
            // The pin shows the address reported with the fix until a reverse-geocode reply
            // replaces it.
            locationMarker.setTitle(amapLocation.getAddress());
            locationMarker.setPosition(latLng);
            locationMarker.hideInfoWindow();
            centerMarker.setPosition(latLng);
            reverseGeocode(latLng);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        mapView.getMap().animateCamera(CameraUpdateFactory.changeLatLng(latLng));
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
        // Location updates stop whenever the screen leaves the foreground.
        super.onPause();
        mapView.onPause();
        deactivate();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // The reply is kept only if its query point equals the stored centre exactly, which drops
        // replies for earlier camera positions.
        if (regeocodeResult != null &&
                regeocodeResult.getRegeocodeQuery().getPoint().getLatitude() == centerLatitude &&
                regeocodeResult.getRegeocodeQuery().getPoint().getLongitude() == centerLongitude) {
            RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
            if (address != null) {
                // The reply for a tapped item's point is consumed once: the flag is reset and the
                // list and title keep the tapped entry.
                if (poiSelected) {
                    poiSelected = false;
                } else {
                    locationMarker.setTitle(address.getFormatAddress());
                    // Entry 0 is the centre's own address, highlighted by default, followed by the
                    // POIs the service returned; for example, three POIs give a four-row list.
                    List<PoiItem> poiItems = new ArrayList<PoiItem>();
                    poiItems.add(new PoiItemAdapter(regeocodeResult));
                    poiItems.addAll(address.getPois());
                    poiAdapter.setHighlightIndex(0);
                    poiAdapter.setItems(poiItems);
                    poiAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Lets the reverse-geocoded centre appear as a list row. The base fields are null, and only
     * the point and title are overridden, read live from the wrapped result; onItemClick reads
     * just these two.
     */
    public class PoiItemAdapter extends PoiItem {
        private RegeocodeResult regeocodeResult;

        public PoiItemAdapter(RegeocodeResult regeocodeResult) {
            super(null, null, null, null);
            this.regeocodeResult = regeocodeResult;
        }

        @Override
        public LatLonPoint getLatLonPoint() {
            return regeocodeResult.getRegeocodeQuery().getPoint();
        }

        @Override
        public String getTitle() {
            return regeocodeResult.getRegeocodeAddress().getFormatAddress();
        }
    }
}
