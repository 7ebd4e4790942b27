/*
 * Lets the user pick a place on an AMap map and returns its address, latitude, longitude and a
 * saved map screenshot as the activity result. When the map activates this class as its
 * LocationSource, a one-shot, high-accuracy fix centers the camera and both markers. Every
 * finished camera move, whether from locating, a map tap, a list tap or an address search, moves
 * the arrow marker to the new center and starts a reverse geocode. currentLatLng holds the last
 * point sent to reverseGeocode, and onRegeocodeSearched drops replies for any other point, so only
 * the newest lookup fills the arrow title and the nearby-place list.
 */
package com.galrarel.android.hotchat.activity.friendscircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.LocationAdapter;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: <发表朋友圈位置定位Activity>.
 */
public class CircleLocationActivity extends BaseActivity implements View.OnClickListener,
        View.OnKeyListener, AdapterView.OnItemClickListener, AMapLocationListener,
        AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener,
        LocationSource, GeocodeSearch.OnGeocodeSearchListener {
    private MapView mapView;
    private EditText searchEdit;
    private LocationAdapter poiAdapter;
    private GeocodeSearch geocodeSearch;
    /**
     * Callback handed in by the map in activate; forwarding each fix to it lets the map draw its
     * own location layer. It is null after deactivate.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * Created lazily in activate and destroyed in deactivate, which onPause also calls, so at most
     * one client exists at a time.
     */
    private AMapLocationClient locationClient;
    /**
     * Follows the camera center; its title and position are what sendLocation returns.
     */
    private Marker arrowMarker;
    /**
     * Stays on the device fix, because only onLocationChanged moves it.
     */
    private Marker centerMarker;
    /**
     * Set by a list tap so that the reverse geocode caused by that camera move updates the title
     * but keeps the current list and its selection; it is cleared when that reply arrives.
     */
    private boolean skipNextRegeocode;
    private LatLng currentLatLng;
    /**
     * Becomes true on the first tap on the arrow and is never reset here; after that,
     * updateArrowTitle no longer opens a closed info window by itself.
     */
    private boolean markerClicked;

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_location_edit);
        searchEdit.setOnKeyListener(this);

        ListView lv = (ListView) findViewById(R.id.list);
        lv.setOnItemClickListener(this);
        poiAdapter = new LocationAdapter(this);
        lv.setAdapter(poiAdapter);
    }

    // execute reverse geocoding
    private void reverseGeocode(LatLng point) {
        // Recording the point before the query lets onRegeocodeSearched discard replies for older
        // points.
        currentLatLng = point;
        LatLonPoint lp = new LatLonPoint(point.latitude, point.longitude);
        // Asks for addresses within 200 metres of the point in AMap coordinates; the reply arrives
        // later in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(lp, 200,
                GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    private boolean isSamePoint(LatLonPoint lp, LatLng ll) {
        if (lp == null || ll == null) {
            return false;
        }
        // Exact double comparison holds because the query point is built from the same values kept
        // in currentLatLng: a reply for (39.9, 116.4) matches only while currentLatLng is still
        // (39.9, 116.4).
        boolean sameLatitude = lp.getLatitude() == ll.latitude;
        boolean sameLongtitude = lp.getLongitude() == ll.longitude;

        return sameLatitude && sameLongtitude;
    }

    private void geocodeAddress(String address) {
        // Passes an empty city argument; the list of matches arrives in onGeocodeSearched.
        GeocodeQuery geoQuery = new GeocodeQuery(address, "");
        geocodeSearch.getFromLocationNameAsyn(geoQuery);// non-blocked
    }

    private void updateArrowTitle(String title) {
        arrowMarker.setTitle(title);

        // Hiding and reshowing makes an open info window redraw with the new title. A closed
        // window is opened only until the user has tapped the arrow, so a window the user closed
        // stays closed.
        if (arrowMarker.isInfoWindowShown()) {
            arrowMarker.hideInfoWindow();
            arrowMarker.showInfoWindow();
        } else if (!markerClicked) {
            arrowMarker.showInfoWindow();
        }
    }

    private void onSearch() {
        String query = searchEdit.getText().toString();
        // Empty text starts no query.
        if (!TextUtils.isEmpty(query)) {
            geocodeAddress(query);
        }
    }

    private void sendLocation() {
        final Intent intent = new Intent();
        LatLng location = arrowMarker.getPosition();
        // The result is set only after the asynchronous screenshot is saved. If saveBitmap returns
        // null, the user sees a toast and the screen stays open.
        if (location == null) {
            return;
        }

        intent.putExtra("address", arrowMarker.getTitle());
        // Coordinates travel as strings; for example, 39.9 becomes "39.9".
        intent.putExtra("latitude", "" + location.latitude);
        intent.putExtra("longitude", "" + location.longitude);

        mapView.getMap().getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                String path = ImageLoader.saveBitmap(bitmap);
                if (path != null) {
                    intent.putExtra("pic_path", path);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.showToast(R.string.screen_shot_fail);
                }

            }
        });
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationChangedListener = listener;
        // The null check stops a repeated activate from creating a second client. setOnceLocation
        // means a single fix reaches onLocationChanged.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(
                    getApplicationContext());
            locationClient.setLocationListener(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setOnceLocation(true);
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(option);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Nulling the client after destroying it lets the next activate build a fresh one.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // Runs repeatedly while the camera moves, so the arrow tracks the center; the geocode
        // waits for onCameraChangeFinish.
        arrowMarker.setPosition(position.target);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        arrowMarker.setPosition(position.target);
        reverseGeocode(position.target);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.send:
                sendLocation();
                break;
            case R.id.btn_search:
                onSearch();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_location_activity);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView needs each lifecycle call forwarded, as done here and in onResume, onPause,
        // onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);

        AMap map = mapView.getMap();
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setScaleControlsEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_transparent));
        // A colour of 0 is fully transparent, so the accuracy circle is not drawn.
        myLocationStyle.radiusFillColor(0);
        myLocationStyle.strokeColor(0);
        myLocationStyle.strokeWidth(0.1f);
        map.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style

        // With setMyLocationEnabled(true), the map calls activate on this source, which starts
        // locating.
        map.setLocationSource(this);
        map.setMyLocationEnabled(true);
        map.setMyLocationType(1);

        map.setOnMarkerClickListener(this);
        map.setOnCameraChangeListener(this);
        map.setOnMapClickListener(this);

        // Anchored at its middle so the dot sits on the point; the arrow below is anchored at
        // bottom-center so its tip marks the point.
        centerMarker = map.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(
                        R.drawable.round_selector_checked)));
        arrowMarker = map.addMarker(new MarkerOptions()
                .anchor(0.5f, 1.0f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_arrows)));
        // onMarkerClick uses this tag to tell the arrow apart from the center marker.
        arrowMarker.setObject("MARKER_ARROW");
        
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Uses only the first match. It sends its own reverse geocode and moves the camera there
        // at zoom 17. That query does not set currentLatLng, so its reply is used only if its
        // point equals the last point given to reverseGeocode.
        if (result != null) {
            List<GeocodeAddress> list = result.getGeocodeAddressList();
            // An empty match list means the text was not a recognised place.
            if (list.size() == 0) {
                ToastUtils.showToast(R.string.please_input_lawful_location);
                return;
            }
            GeocodeAddress addr = list.get(0);
            RegeocodeQuery query = new RegeocodeQuery(addr.getLatLonPoint(),
                    200, GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query);

            final LatLng point = new LatLng(addr.getLatLonPoint().getLatitude(),
                    addr.getLatLonPoint().getLongitude());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(
                            point, 17));
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The selection shows at once; the camera then pans to the place. skipNextRegeocode keeps
        // the reply for the new center from rebuilding the list and resetting the selection to 0,
        // but that reply still replaces the title set here with the formatted address.
        poiAdapter.setSelectedIndex(position);
        poiAdapter.notifyDataSetChanged();

        skipNextRegeocode = true;

        PoiItem item = poiAdapter.getPoi(position);
        updateArrowTitle(item.getTitle());

        LatLonPoint lp = item.getLatLonPoint();
        LatLng point = new LatLng(lp.getLatitude(), lp.getLongitude());
        mapView.getMap().animateCamera(CameraUpdateFactory.changeLatLng(point));
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up of Enter searches and is consumed, so one press runs one search; the
        // key-down returns false.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (KeyEvent.ACTION_UP == event.getAction())) {
            onSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Error code 0 is the success case; failed fixes are ignored and leave the camera where it
        // was.
        if (location != null && location.getErrorCode() == 0) {
            if (locationChangedListener != null) {
                locationChangedListener.onLocationChanged(location);
            }
            final LatLng point = new LatLng(location.getLatitude(),
                    location.getLongitude());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(
                            point, 17));
                }
            });

            // The locator's own address shows until the reverse geocode below replaces it with the
            // formatted address and fills the list.
            updateArrowTitle(location.getAddress());
            arrowMarker.setPosition(point);
            centerMarker.setPosition(point);
            reverseGeocode(point);
        }
    }

    @Override
    public void onMapClick(LatLng point) {
        // A map tap only pans the camera; the arrow and the list update through the camera
        // callbacks.
        mapView.getMap().animateCamera(CameraUpdateFactory.changeLatLng(point));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Object tag = marker.getObject();
        // Every marker tap is consumed by returning true. Only the tagged arrow toggles its info
        // window, and any tap on it stops updateArrowTitle from opening the window.
        if (tag != null && TextUtils.equals("MARKER_ARROW", (String) tag)) {
            markerClicked = true;
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            } else {
                marker.showInfoWindow();
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // The location client is stopped and destroyed each time the screen pauses.
        deactivate();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Nothing is shown until some point has been sent to reverseGeocode.
        if (result == null || currentLatLng == null) {
            return;
        }

        RegeocodeQuery reQuery = result.getRegeocodeQuery();
        RegeocodeAddress reAddr = result.getRegeocodeAddress();
        // A reply for any point other than the latest requested one is stale and is dropped.
        if (reAddr == null || reQuery == null || !isSamePoint(reQuery.getPoint(), currentLatLng)) {
            return;
        }

        updateArrowTitle(reAddr.getFormatAddress());

        if (skipNextRegeocode) {
            skipNextRegeocode = false;
        } else {
            // The list is rebuilt with the exact reverse-geocoded address as entry 0, selected,
            // followed by the nearby POIs.
            List<PoiItem> pois = new ArrayList<PoiItem>();
            pois.add(new PoiItemAdapter(result));
            pois.addAll(reAddr.getPois());
            poiAdapter.setSelectedIndex(0);
            poiAdapter.setItems(pois);
            poiAdapter.notifyDataSetChanged();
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
     * Lets the reverse-geocoded address sit in a PoiItem list. It passes nulls to the PoiItem
     * constructor and answers getLatLonPoint and getTitle from the wrapped result, so tapping it
     * pans back to the queried point.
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
