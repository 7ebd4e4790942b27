/*
 * Shows the user on an AMap map and lets them place nearby users on it and open a chat with one.
 * The activity is its own LocationSource. When the map enables its location layer it calls
 * activate, which starts a single high-accuracy fix and adds the user's avatar marker.
 * onLocationChanged stores the coordinates, forwards the fix to the map, and moves the camera and
 * the self marker there. The stored coordinates seed FriendMapPopupWindow; a picked user becomes a
 * marker carrying its NearbyUser, and tapping that marker fills the info panel and sets
 * selectedUser for the chat button.
 */
package com.galrarel.android.hotchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.galrarel.android.hotchat.activity.chat.ChatActivity;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.model.NearbyResponse;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.RoundImageView;

public class FriendsMapActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener, LocationSource {
    /**
     * Receives the activity's lifecycle calls, forwarded in onCreate, onResume, onPause, onDestroy
     * and onSaveInstanceState.
     */
    private MapView mapView;

    /**
     * Carries no object, which is how onMarkerClick tells it apart from nearby-user markers.
     */
    private Marker selfMarker;

    /**
     * Set by activate and cleared by deactivate; onLocationChanged forwards fixes only while it is
     * non-null.
     */
    private OnLocationChangedListener locationChangedListener;

    private AMapLocationClient locationClient;

    /**
     * Both stay 0 until the first successful fix, and that is what the nearby popup receives.
     */
    private double latitude, longitude;

    /**
     * Null until a nearby-user marker is tapped.
     */
    private NearbyResponse.NearbyUser selectedUser;

    private AMap aMap;

    private FriendMapPopupWindow nearbyPopup;

    /**
     * Main-thread handler for the delayed marker placement; onDestroy clears its queue so no
     * marker is added to a destroyed map.
     */
    private final Handler delayHandler = new Handler();

    /**
     * Builds a 40dp round avatar used as a marker icon. The photo loads at 20dp, and sex "1" picks
     * the women default image, anything else the man default.
     */
    private View createAvatarView(String photo, String sex) {
        RoundImageView avatar = new RoundImageView(this);
        avatar.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtils.dpToPx(40.0f), ScreenUtils.dpToPx(40.0f)));
        avatar.setBackgroundResource(R.drawable.nead_bg_friend_head);
        avatar.setPadding(2, 2, 2, 2);
        int imageSize = ScreenUtils.dpToPx(20.0f);
        ImageLoader.showImage(avatar, UploadResponse.buildUrl(photo), imageSize, imageSize, "1".equals(sex) ? R.drawable.icon_women_default : R.drawable.icon_man_default);

        return avatar;
    }

    /** 初始化 点击监听. */
    private void initClickListeners() {
        findViewById(R.id.map_find_friend).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_chat).setOnClickListener(this);
    }

    /** 显示附近的人. */
    private void showNearbyPopup() {
        nearbyPopup = new FriendMapPopupWindow(this, new FriendMapPopupWindow.OnFriendSelectedListener() {
            @Override
            public void onFriendSelected(final NearbyResponse.NearbyUser nearbyUser) {
                // gps[0] is used as latitude and gps[1] as longitude.
                final LatLng position = new LatLng(nearbyUser.getGps()[0], nearbyUser.getGps()[1]);
                // A zero in either coordinate counts as no location. Example: gps [0, 116] shows
                // the failure toast and adds no marker.
                if (0 != position.latitude && 0 != position.longitude) {
                    mapView.getMap().animateCamera(CameraUpdateFactory.changeLatLng(position));

                    final View avatar = createAvatarView(nearbyUser.getPhoto(), nearbyUser.getSex());

                    // The marker is added 500 ms after the camera starts moving; the popup is
                    // dismissed only then.
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Marker marker = aMap.addMarker(
                                new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromView(avatar)));
                            marker.setPosition(position);
                            // The attached user is what onMarkerClick reads back.
                            marker.setObject(nearbyUser);

                            nearbyPopup.dismiss();
                        }
                    }, 500);
                } else {
                    ToastUtils.showToast(R.string.location_failure);
                }
            }

            @Override
            public void onDismiss() {
                nearbyPopup.dismiss();
            }
        }, latitude, longitude);
        nearbyPopup.showFullWidthDropDown(getContentView());
    }

    @Override
    public void activate(OnLocationChangedListener changeListener) {
        locationChangedListener = changeListener;

        // A client is created only when none exists; deactivate nulls it, so the next activate
        // starts a fresh one-shot fix.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationListener(this);

            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            // 设置是否只定位一次, 默认为false
            mLocationOption.setOnceLocation(true);

            locationClient.setLocationOption(mLocationOption);
            locationClient.startLocation();
        }

        // Adds the self marker and wires the buttons on the UI thread, so the buttons respond only
        // after the map has called activate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View avatar = createAvatarView(CurrentUserManager.getCurrentUser().getPhoto(), CurrentUserManager.getCurrentUser().getSex());
                selfMarker = aMap.addMarker(
                    new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromView(avatar)));

                initClickListeners();
            }
        });
    }

    @Override
    public void deactivate() {
        locationChangedListener = null;

        // Stops and releases the client so no fixes arrive after pause.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }

        locationClient = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();

                break;
            case R.id.map_find_friend:
                // Returning here has the same effect as the break below; the popup needs the
                // network.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.no_network);

                    return;
                }

                showNearbyPopup();

                break;
            case R.id.btn_chat:
                // Opens a chat with the selected user's jid and closes the map.
                Intent intent = new Intent(FriendsMapActivity.this, ChatActivity.class);
                intent.putExtra("jid", selectedUser.getJid());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map view needs the saved state in onCreate before getMap is used.
        setContentView(R.layout.mail_tiao);

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setAllGesturesEnabled(true);
        aMap.getUiSettings().setCompassEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(true);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);

        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_transparent)); // 设置小蓝点的图标
        locationStyle.radiusFillColor(0); // 设置圆形的填充颜色
        locationStyle.strokeColor(0); // 设置圆形的边框颜色
        locationStyle.strokeWidth(0.1f);
        // The custom style hides the default location dot and accuracy circle through the
        // transparent icon and zero colours.
        aMap.setMyLocationStyle(locationStyle);

        aMap.setLocationSource(this); // 设置定位监听

        aMap.setMyLocationEnabled(true); // 是否可触发定位并显示定位层, 缺省的 时候false
        aMap.setMyLocationType(1);

        aMap.setOnMarkerClickListener(this); // 设置点击marker事件监听器
        aMap.setOnMapClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending marker post before the map view is destroyed.
        delayHandler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only error code 0 is treated as a valid fix; other results are ignored.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            latitude = amapLocation.getLatitude();
            longitude = amapLocation.getLongitude();

            if (locationChangedListener != null) {
                locationChangedListener.onLocationChanged(amapLocation);
            }

            final LatLng currentPosition = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each valid fix recentres the camera at zoom level 17.
                    mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 17));
                }
            });

            selfMarker.setPosition(currentPosition);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map hides the user panel and pans to the tapped point.
        findViewById(R.id.user_info).setVisibility(View.GONE);

        mapView.getMap().animateCamera(CameraUpdateFactory.changeLatLng(latLng));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Object markerObject = marker.getObject();
        if (markerObject == null) { // 自己的标记没有绑定用户
            return false;
        }

        // Every marker with an object was added by onFriendSelected, so the object is a
        // NearbyUser.
        NearbyResponse.NearbyUser markerUser = (NearbyResponse.NearbyUser) markerObject;

        // Tapping the current user's own entry leaves both the selection and the info panel as they were.
        if (!markerUser.getAccount().equals(CurrentUserManager.getCurrentUser().getAccount())) {
            selectedUser = markerUser;
            findViewById(R.id.user_info).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.user_name)).setText(selectedUser.getNickname());
            ((TextView) findViewById(R.id.user_signature)).setText(selectedUser.getSignature());
            ImageLoader.showImage(findViewById(R.id.user_photo), UploadResponse.buildUrl(selectedUser.getPhoto()), ScreenUtils.dpToPx(40.0f),
                    ScreenUtils.dpToPx(40.0f), "1".equals(selectedUser.getSex()) ? R.drawable.icon_women_default : R.drawable.icon_man_default);
        }

        // Returning false leaves the tap unconsumed, so the map's default marker handling also
        // runs.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location updates while the screen is paused.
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
        mapView.onSaveInstanceState(outState);
    }

}
