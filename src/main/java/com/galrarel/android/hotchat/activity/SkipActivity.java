/*
 * Shows a map centred on the user's location with their avatar as a marker, and lets them find
 * nearby users, place a chosen user on the map and open a chat with them. The activity acts as the
 * map's location source: activate starts location updates, and onLocationChanged stores latitude
 * and longitude, forwards the fix to the map, moves the camera and moves the user's marker.
 * showNearbyPopup uses the stored coordinates. Choosing a user adds a marker that carries that
 * user as its object. Clicking such a marker sets selectedUser and fills the info panel, and the
 * chat button then reads selectedUser. onPause calls deactivate, which stops location updates.
 */
package com.galrarel.android.hotchat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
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
import com.galrarel.android.hotchat.core.cache.ImageLoader;
import com.galrarel.android.hotchat.core.http.api.url.ImageUrlBuilder;
import com.galrarel.android.hotchat.core.manager.AccountManager;
import com.galrarel.android.hotchat.core.model.NearbyUsers;
import com.galrarel.android.hotchat.lib.util.DensityUtil;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtil;
import com.galrarel.android.hotchat.lib.widget.CircleImageView;

public class SkipActivity extends BaseActivity implements View.OnClickListener,  AMapLocationListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener, LocationSource
{
	private MapView mapView;
	private AMap aMap;
	private LocationManagerProxy locationManager;
	private LocationSource.OnLocationChangedListener locationChangedListener;
	private NearbyUsers.UserMarkerInfo selectedUser;
	/**
	 * These hold the last reported position and stay 0 until the first successful fix; they are
	 * passed to the nearby popup.
	 */
	double latitude;
	double longitude;
	/**
	 * Stays null until the delayed creation in onCreate, so location fixes that arrive before then
	 * do not move it.
	 */
	private Marker userMarker;
	private NearbyPopupWindow nearbyPopup;

	/**
	 * Builds a 40 dp round avatar view that serves as a marker icon. The image loads at 20 dp. A
	 * sex of "1" picks the female default icon; any other value, including null, picks the male
	 * one.
	 */
	private View createHeadView(String headUrl, String sex)
	{
		CircleImageView headView = new CircleImageView(this);
		headView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dip2px(40), DensityUtil.dip2px(40)));
		headView.setBackgroundResource(R.drawable.nead_bg_friend_head);
		headView.setPadding(2, 2, 2, 2);
		int size = DensityUtil.dip2px(20);
		ImageLoader.loadImage(headView, ImageUrlBuilder.build(headUrl), size, size, "1".equals(sex) ? R.drawable.icon_women_default : R.drawable.icon_man_default);
		return headView;
	}

	private void bindClickListeners()
	{
		findViewById(R.id.map_find_friend).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_chat).setOnClickListener(this);
	}

	private void showNearbyPopup()
	{
		nearbyPopup = new NearbyPopupWindow(this, new NearbyPopupWindow.NearbyListener()
		{
			@Override
			public void onClose()
			{
				nearbyPopup.dismiss();
			}

			@Override
			public void onUserSelected(final NearbyUsers.UserMarkerInfo userMarkerInfo)
			{
				// getLocation() is read as an array with latitude at index 0 and longitude at
				// index 1.
				final LatLng target = new LatLng(userMarkerInfo.getLocation()[0], userMarkerInfo.getLocation()[1]);
				mapView.getMap().animateCamera(CameraUpdateFactory.changeLatLng(target));
				final View view = createHeadView(userMarkerInfo.getHeadUrl(), userMarkerInfo.getSex());
				// The marker is added 500 ms after the camera animation starts, and the popup
				// closes only then. The marker's object holds the user, so onMarkerClick can
				// recover it.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromView(view)));
						marker.setPosition(target);
						marker.setObject(userMarkerInfo);
						nearbyPopup.dismiss();
					}
				}, 500);
			}
		}, latitude, longitude);

		View decor = getWindow().getDecorView();
		nearbyPopup.showAtLocation(decor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener)
	{
		locationChangedListener = listener;
		// Updates are requested only when no manager exists, so activating again does not register
		// twice. deactivate clears the field, so the next activate creates a new manager.
		if (locationManager == null)
		{
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationData("lbs", -1, 10, this);
		}
	}

	@Override
	public void deactivate()
	{
		locationChangedListener = null;
		if (locationManager != null)
		{
			locationManager.destroy();
		}
		locationManager = null;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back:
				finish();
				break;
				
			case R.id.map_find_friend:
				if (NetworkUtil.isConnected())
				{
					showNearbyPopup();
				}
				else
				{
					ToastUtil.show(R.string.no_network);
				}
				break;
			// Reads selectedUser, which only onMarkerClick sets, and closes this screen after
			// starting the chat.
			case R.id.btn_chat:
				Intent data = new Intent(this, ChatActivity.class);
				data.putExtra("jid", selectedUser.getJid());
				data.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(data);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_tiao);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();

		aMap.getUiSettings().setAllGesturesEnabled(true);
		aMap.getUiSettings().setCompassEnabled(true);
		aMap.getUiSettings().setZoomControlsEnabled(true);
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);

		MyLocationStyle style = new MyLocationStyle();
		style.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_transparent));
		style.radiusFillColor(Color.TRANSPARENT);
		style.strokeColor(Color.TRANSPARENT);
		style.strokeWidth(0.1f);
		aMap.setMyLocationStyle(style);
		// Registering this activity as the location source makes the map call activate and
		// deactivate. The default location icon and accuracy circle are made transparent, so the
		// avatar marker stands in for them.
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(this);

		final View view = createHeadView(AccountManager.getInstance().getHeadUrl(), AccountManager.getInstance().getSex());
		// The user's own marker is created 500 ms later, and the button listeners are bound at the
		// same moment, so the buttons do nothing before then.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				userMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromView(view)));

				bindClickListeners();
			}
		}, 500);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location)
	{

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation)
	{
		// A fix is used only when it is non-null and its error code is 0; any other fix is
		// ignored.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0)
		{
			latitude = amapLocation.getLatitude();
			longitude = amapLocation.getLongitude();
			if (locationChangedListener != null)
			{
				locationChangedListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			}

			final LatLng userPos = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Every fix recentres the map at zoom 17, so the camera returns to the user on
					// each update.
					mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(userPos, 17));
				}
			});

			if (userMarker != null)
			{
				userMarker.setPosition(userPos);
			}
		}
	}

	@Override
	public void onMapClick(LatLng point)
	{
		findViewById(R.id.user_info).setVisibility(View.GONE);
		mapView.getMap().animateCamera(CameraUpdateFactory.changeLatLng(point));
	}

	@Override
	public boolean onMarkerClick(Marker marker)
	{
		// Markers with no attached object, such as the user's own marker, are passed over here.
		if (marker.getObject() == null)
		{
			return false;
		}
		selectedUser = (NearbyUsers.UserMarkerInfo) marker.getObject();
		// The info panel is shown only for other users. A marker with the current uid still sets
		// selectedUser but leaves the panel as it is.
		if (!selectedUser.getUid().equals(AccountManager.getInstance().getUid()))
		{
			findViewById(R.id.user_info).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.user_name)).setText(selectedUser.getName());
			((TextView) findViewById(R.id.user_signature)).setText(selectedUser.getSignature());
			ImageLoader.loadImage(findViewById(R.id.user_photo), ImageUrlBuilder.build(selectedUser.getHeadUrl()), DensityUtil.dip2px(40), DensityUtil.dip2px(40),
				"1".equals(selectedUser.getSex()) ? R.drawable.icon_women_default : R.drawable.icon_man_default);
		}
		// Returning false does not consume the click, so the map's default marker handling still
		// runs.
		return false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mapView.onPause();
		// Location updates stop whenever the screen pauses.
		deactivate();
	}

	@Override
	public void onProviderDisabled(String provider)
	{

	}

	@Override
	public void onProviderEnabled(String provider)
	{

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{

	}
}
