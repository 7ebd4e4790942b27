// Stand-in for the AMap search SDK's GeocodeSearch (a remote geocoding service): both directions
// go through android.location.Geocoder on a worker thread, and the listener is called on the main
// thread. A reverse query's first address names the point and the others are its nearby places.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeocodeSearch {
    /** Coordinates of the map's own system. */
    public static final String AMAP = "autonavi";

    /** The service's code for an answered query. */
    public static final int CODE_SUCCESS = 1000;
    /** The service's code for a query that could not be answered. */
    public static final int CODE_FAILURE = 1802;

    private static final int MAX_RESULTS = 10;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The query's radius and coordinate type are ignored here, unlike the AMap SDK, which searches
     * for places within that radius of the point.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code = CODE_FAILURE;
                try {
                    List<Address> found = geocoder().getFromLocation(query.getPoint().getLatitude(),
                            query.getPoint().getLongitude(), MAX_RESULTS);
                    if (found != null && !found.isEmpty()) {
                        List<PoiItem> pois = new ArrayList<PoiItem>();
                        for (int i = 1; i < found.size(); i++) {
                            Address a = found.get(i);
                            String title = a.getFeatureName() != null ? a.getFeatureName() : AMapLocationClient.formatAddress(a);
                            pois.add(new PoiItem(String.valueOf(i), new LatLonPoint(a.getLatitude(), a.getLongitude()),
                                    title, AMapLocationClient.formatAddress(a)));
                        }
                        result = new RegeocodeResult(query, new RegeocodeAddress(AMapLocationClient.formatAddress(found.get(0)), pois));
                        code = CODE_SUCCESS;
                    }
                } catch (Exception e) {
                    result = null;
                }
                final RegeocodeResult answer = result;
                final int rCode = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(answer, rCode);
                        }
                    }
                });
            }
        }).start();
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
                int code = CODE_SUCCESS;
                try {
                    // The city is only put in front of the searched text, whereas the AMap SDK
                    // uses it to limit the search to that city.
                    String name = query.getCity() == null || query.getCity().isEmpty()
                            ? query.getLocationName() : query.getCity() + " " + query.getLocationName();
                    List<Address> found = geocoder().getFromLocationName(name, MAX_RESULTS);
                    for (Address a : found != null ? found : Collections.<Address>emptyList()) {
                        addresses.add(new GeocodeAddress(AMapLocationClient.formatAddress(a),
                                new LatLonPoint(a.getLatitude(), a.getLongitude())));
                    }
                } catch (Exception e) {
                    code = CODE_FAILURE;
                }
                final GeocodeResult answer = new GeocodeResult(query, addresses);
                final int rCode = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGeocodeSearched(answer, rCode);
                        }
                    }
                });
            }
        }).start();
    }

    private Geocoder geocoder() {
        return new Geocoder(context);
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
