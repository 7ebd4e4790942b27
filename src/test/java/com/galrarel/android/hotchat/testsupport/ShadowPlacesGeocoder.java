package com.galrarel.android.hotchat.testsupport;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The host's geocoding service for tests: every Geocoder answers from one list of known places
 * (Robolectric's own shadow keeps answers per instance, out of reach of code that makes its own).
 * A point is named by the known places, nearest first; a name finds the places whose first
 * address line contains it.
 */
@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {
    private static List<Address> places = new ArrayList<Address>();

    public static void setPlaces(List<Address> known) {
        places = known;
    }

    @Resetter
    public static void reset() {
        places = new ArrayList<Address>();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(final double latitude, final double longitude, int maxResults) {
        List<Address> nearest = new ArrayList<Address>(places);
        Collections.sort(nearest, new Comparator<Address>() {
            @Override
            public int compare(Address a, Address b) {
                return Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude));
            }
        });
        return nearest.subList(0, Math.min(maxResults, nearest.size()));
    }

    private static double distance(Address place, double latitude, double longitude) {
        double dLat = place.getLatitude() - latitude;
        double dLng = place.getLongitude() - longitude;
        return dLat * dLat + dLng * dLng;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Address place : places) {
            if (found.size() < maxResults && place.getAddressLine(0).contains(locationName.trim())) {
                found.add(place);
            }
        }
        return found;
    }
}
