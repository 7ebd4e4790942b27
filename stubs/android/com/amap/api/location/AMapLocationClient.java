// Stand-in for the AMap location SDK's AMapLocationClient (a device's positioning service): fixes
// come from Android's own LocationManager and are reverse-geocoded through android.location.Geocoder
// for AMapLocation.getAddress. Listeners are called on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets fixes from Android's own location providers rather than the AMap positioning service, so
 * latitude and longitude are the providers' WGS-84 values. The real client gives GCJ-02
 * coordinates inside China.
 */
public class AMapLocationClient {
    private static final long MIN_TIME_MS = 2000;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (started) {
                if (option.isOnceLocation()) {
                    stopLocation();
                }
                deliver(toAMapLocation(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * A single-shot request is answered from the freshest last known fix when there is one; else
     * the client waits for the next fix of the providers the mode allows. With none usable the
     * listener gets a location that carries an error code.
     */
    public void startLocation() {
        stopLocation();
        started = true;
        List<String> providers = providers();
        try {
            if (option.isOnceLocation()) {
                Location last = null;
                for (String provider : providers) {
                    Location l = locationManager.getLastKnownLocation(provider);
                    if (l != null && (last == null || l.getTime() > last.getTime())) {
                        last = l;
                    }
                }
                if (last != null) {
                    final AMapLocation fix = toAMapLocation(last);
                    started = false;
                    post(fix);
                    return;
                }
            }
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, systemListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            providers.clear();
        }
        if (providers.isEmpty()) {
            started = false;
            AMapLocation failure = new AMapLocation("lbs");
            failure.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            post(failure);
        }
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(systemListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private List<String> providers() {
        List<String> wanted = new ArrayList<String>();
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        List<String> enabled = new ArrayList<String>();
        for (String provider : wanted) {
            if (locationManager.isProviderEnabled(provider)) {
                enabled.add(provider);
            }
        }
        return enabled;
    }

    private AMapLocation toAMapLocation(Location location) {
        AMapLocation fix = new AMapLocation(location);
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    fix.setAddress(formatAddress(addresses.get(0)));
                }
            } catch (Exception e) {
                // No address: the fix is still good.
            }
        }
        return fix;
    }

    /** The address lines of a geocoder result joined by spaces. */
    public static String formatAddress(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(address.getAddressLine(i));
        }
        if (text.length() == 0 && address.getFeatureName() != null) {
            text.append(address.getFeatureName());
        }
        return text.toString();
    }

    private void post(final AMapLocation fix) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(fix);
            }
        });
    }

    private void deliver(AMapLocation fix) {
        if (listener != null) {
            listener.onLocationChanged(fix);
        }
    }
}
