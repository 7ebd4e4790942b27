/*
 * Checks the send-location screen with a fixed device position and a geocoder shadow that returns
 * two prepared addresses. openAtTheDeviceFix sets both before the activity is built, then polls
 * until the place list fills. Each test then presses send and reads the result the activity set.
 * The second place's feature name differs from its address line, so the tests can tell which field
 * the result uses.
 */
package com.galrarel.android.hotchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Send my location: the device's fix reaches the map and its reverse-geocoded address the
 * place list; "send" returns the place with a map snapshot, as BaseChatActivity reads it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPlacesGeocoder.class)
public class SelectedLocationTest {

    @Test
    public void deviceFixIsNamedAndSentWithASnapshot() throws Exception {
        SelectedLocationActivity activity = openAtTheDeviceFix();
        ListView places = (ListView) activity.findViewById(R.id.list);
        // Both prepared addresses are listed.
        assertEquals(2, places.getAdapter().getCount());

        activity.findViewById(R.id.send).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Address, latitude and longitude come back as strings; the coordinates keep the fix's
        // four decimals.
        assertEquals("1 Chang'an Avenue", result.getStringExtra("address"));
        assertEquals("39.9087", result.getStringExtra("latitude"));
        assertEquals("116.3975", result.getStringExtra("longitude"));
        // A non-empty file at pic_path shows the map snapshot was written; native graphics mode
        // lets it be drawn.
        assertTrue(new File(result.getStringExtra("pic_path")).length() > 0);
    }

    @Test
    public void tappedPlaceIsSentUnderItsOwnName() throws Exception {
        SelectedLocationActivity activity = openAtTheDeviceFix();
        ListView places = (ListView) activity.findViewById(R.id.list);
        // performItemClick with a null view selects position 1, the museum. The loop then runs
        // about one second of looper rounds for any work the selection starts.
        places.performItemClick(null, 1, 1);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        activity.findViewById(R.id.send).performClick();
        ShadowLooper.idleMainLooper();
        Intent result = shadowOf(activity).getResultIntent();
        // The result uses the feature name Museum, not the street line, and the museum's own
        // latitude; 39.9050 comes back as 39.905.
        assertEquals("Museum", result.getStringExtra("address"));
        assertEquals("39.905", result.getStringExtra("latitude"));
    }

    private static SelectedLocationActivity openAtTheDeviceFix() throws Exception {
        // The fix and the places are set before the activity is built, so its first lookup sees
        // them.
        DeviceLocation.fixAt(39.9087, 116.3975);
        List<Address> addresses = new ArrayList<Address>();
        addresses.add(address("1 Chang'an Avenue", 39.9087, 116.3975));
        // a place whose name is not its street address
        Address museum = address("16 East Chang'an Avenue", 39.9050, 116.4010);
        museum.setFeatureName("Museum");
        addresses.add(museum);
        ShadowPlacesGeocoder.setPlaces(addresses);

        BoundService.bind();
        SelectedLocationActivity activity = Robolectric.buildActivity(SelectedLocationActivity.class).setup().get();
        ListView places = (ListView) activity.findViewById(R.id.list);
        // Waits up to about two seconds (100 rounds of 20 ms) for the geocoded places to reach the
        // adapter.
        for (int i = 0; i < 100 && places.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    private static Address address(String line, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        // The feature name defaults to the address line, so a place that is not renamed shows its
        // street.
        address.setFeatureName(line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }
}
