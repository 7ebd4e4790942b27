/*
 * Gets one position fix from the device, reverse-geocodes it and maps its place names to a region
 * code through ProvinceHelper, then reports a status code to the caller. requestLocation registers
 * a one-shot listener on a single provider, and buildLocationInfo does the geocoding. The static
 * lastLocation is written both by the listener and by a fully geocoded fix, and getLastLocation
 * reads it. A shared one-element flag tells the listener and an optional timeout runnable which of
 * them finished first.
 */
package com.galrarel.android.hotchat.server;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.helper.ProvinceHelper;

import java.io.IOException;
import java.util.List;

public class LocationHelper {
	public interface LocationCallback {
		/**返回值
		 * <br>	0	成功
		 * <br> 1	在服务器无法找到该地区代码
		 * <br>	2	无法识别当前地区名称
		 * <br>	3	GPS未打开
		 * <br>	4	获取地址超时
		 */
		void onResult(int code, LocationInfo l);
	}


	public static class LocationInfo {
		public double latitude;
		public double longitude;
		public String countryCode;
		public String countryName;
		public String adminArea;
		public String locality;
		public String subLocality;
		public String featureName;
		public String areaCode;
		public String regionCode;
		public String districtCode;
		public String thoroughfare;
		public String subThoroughfare;
	}

	private static LocationInfo lastLocation;

	public static LocationInfo getLastLocation() {
		return lastLocation;
	}

	/**
	 * The calling thread must have a Looper, because new Handler() below binds to it; a
	 * timeoutMilis of zero or less disables the timeout.
	 */
	public static void requestLocation(final int timeoutMilis, final LocationCallback callback) {
		// Its return value is discarded; the call only matters because buildLocationInfo stores a
		// fully geocoded passive-provider fix in lastLocation.
		loadLastKnownLocation();
	    final LocationManager manager = (LocationManager) LibApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);

	    // Stays true while no result has been delivered; the listener sets it to false so the
	    // timeout runnable stays silent after a fix or a provider-disabled event.
	    final boolean[] hasResult = {true};
	    LocationListener locationListener = new LocationListener() {
	        public void onLocationChanged(Location location) {
	        	hasResult[0] = false;
	        	manager.removeUpdates(this);
	        	LocationInfo l = buildLocationInfo(location);
	        	if(callback != null) {
	        		// areaCode stays null when buildLocationInfo returned before geocoding filled
	        		// it in, which gives code 2; the literal "0000" gives code 1, and anything
	        		// else is success.
	        		if(l.areaCode == null) {
	        			callback.onResult(2, l);
	        		} else if(l.areaCode.equals("0000")) {
	        			callback.onResult(1, l);
	        		} else {
	        			callback.onResult(0, l);
	        		}
	        	}
	        	lastLocation = l;
	        	ToastUtils.playSound();
        		ToastUtils.showDebugToastText("test location");
	        }
	        public void onStatusChanged(String provider, int status, Bundle extras) {}
	        public void onProviderEnabled(String provider) {}
	        // Disabling the chosen provider ends the request with code 3 and no LocationInfo.
	        public void onProviderDisabled(String provider) {
	        	hasResult[0] = false;
	        	manager.removeUpdates(this);
	        	if(callback != null) callback.onResult(3, null);
	        }
	      };

	      List<String> providers = manager.getAllProviders();
	      // With no providers the method returns without calling the callback and without
	      // scheduling the timeout.
	      if (providers.size() == 0) {
	    	  return;
	      }

	      // Network is preferred over GPS, and the first listed provider is the last resort;
	      // minTime and minDistance of 0 ask for updates as soon as they are available.
	      if(providers.contains(LocationManager.NETWORK_PROVIDER)) {
	    	  manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
	      } else if(providers.contains(LocationManager.GPS_PROVIDER)) {
	    	  manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	      } else {
	        manager.requestLocationUpdates(providers.get(0), 0, 0, locationListener);
	      }
	      
	      // For example, with timeoutMilis 10000, if neither a fix nor a provider-disabled event
	      // arrives within 10 s, listening stops and the callback gets code 4 with null.
	      if(timeoutMilis > 0) {
	    	  new Handler().postDelayed(new Runnable() {
	    		  public void run() {
	    			  if(hasResult[0]) {
	    				  manager.removeUpdates(locationListener);
	    				  if(callback != null) callback.onResult(4, null);
	    			  }
	    		  }
	    	  }, timeoutMilis);
	      }
	}

	private static LocationInfo loadLastKnownLocation() {
	    LocationManager manager = (LocationManager) LibApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
	    Location last = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
	    return buildLocationInfo(last);
	}

	/**
	 * Returns null for a null fix, and only the coordinates when the geocoder throws or finds no
	 * address; getFromLocation is a synchronous call on the thread that delivered the fix.
	 */
	private static LocationInfo buildLocationInfo(Location last) {
		if(last == null) {
			return null;
		}
		LocationInfo info = new LocationInfo();
		info.latitude = last.getLatitude();
	    info.longitude = last.getLongitude();
	    Geocoder geocoder = new Geocoder(LibApplication.getInstance());
	    List<Address> list = null;
	    try {
			list = geocoder.getFromLocation(info.latitude, info.longitude, 1);
			if(list == null || list.size() == 0) {
				return info;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return info;
		}
		Address add = list.get(0);
		info.countryCode = add.getCountryCode();
		info.countryName = add.getCountryName();
		info.adminArea = add.getAdminArea();
		info.locality = add.getLocality();
		info.subLocality = add.getSubLocality();
		info.featureName = add.getFeatureName();
		info.thoroughfare = add.getThoroughfare();
		info.subThoroughfare = add.getSubThoroughfare();
		// When the admin area ends with the R.string.city text, locality and subLocality become
		// the lookup pair in place of admin area and locality.
		if(info.adminArea != null && info.adminArea.endsWith(LibApplication.getStringRes(R.string.city))) {
			info.areaCode = ProvinceHelper.findRegionCode(info.locality, info.subLocality);
		} else {
			info.areaCode = ProvinceHelper.findRegionCode(info.adminArea, info.locality);
		}
		// For example, an areaCode of "110105" splits into regionCode "11" and districtCode
		// "0105".
		info.regionCode = info.areaCode.substring(0, 2);
		info.districtCode = info.areaCode.substring(2);
		lastLocation = info;
	    return info;
	}
}
