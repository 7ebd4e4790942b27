/*
 * Tests the place picker for a post. The device is fixed at one point, and ShadowPlacesGeocoder,
 * registered through @Config, is loaded with two addresses. The test types "Summer Palace" and
 * searches, lets the main looper run for a fixed time, and expects that place first in the result
 * list. Send must finish the activity with RESULT_OK, with the name and both coordinates as
 * strings. Robolectric's native graphics mode is switched on for the activity.
 */
package com.galrarel.android.hotchat.activity.friendscircle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.widget.EditText;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.testsupport.ShadowPlacesGeocoder;

import com.galrarel.android.hotchat.testsupport.BoundService;
import com.galrarel.android.hotchat.testsupport.DeviceLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A typed address is found, the map moves there, and "send" returns that place for the post. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPlacesGeocoder.class)
public class CircleLocationTest {

    @Test
    public void searchedAddressIsReturnedForThePost() throws Exception {
        // The device is placed at the first address while the search targets the second, so the
        // returned coordinates can only come from the search result.
        DeviceLocation.fixAt(39.9087, 116.3975);
        List<Address> places = new ArrayList<Address>();
        places.add(place("1 Chang'an Avenue", 39.9087, 116.3975));
        places.add(place("Summer Palace", 39.9999, 116.2755));
        // Both places are offered, and the query text must pick "Summer Palace" over the address
        // at the device.
        ShadowPlacesGeocoder.setPlaces(places);

        BoundService.bind();
        CircleLocationActivity activity = Robolectric.buildActivity(CircleLocationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_location_edit)).setText("Summer Palace");
        activity.findViewById(R.id.btn_search).performClick();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The wait is fixed rather than polled: 200 rounds of 20 ms give about 4 s for the
        // background search, and each round idles the main looper to run the callbacks posted so
        // far.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The adapter's first item is expected to be a PoiItem titled with the searched place.
        assertEquals("Summer Palace", ((com.amap.api.services.core.PoiItem) list.getAdapter().getItem(0)).getTitle());

        activity.findViewById(R.id.send).performClick();
        // Idling after send runs any posted work before the result is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Summer Palace", result.getStringExtra("address"));
        // The coordinates come back as text matching the doubles given to place, for example
        // 39.9999 as "39.9999".
        assertEquals("39.9999", result.getStringExtra("latitude"));
        assertEquals("116.2755", result.getStringExtra("longitude"));
    }

    /**
     * The line and the feature name are set to the same text, so the place is found and titled by
     * either field.
     */
    private static Address place(String line, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setFeatureName(line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }
}
