/*
 * Reports two accounts at known points through the show-list call, fixes the device location, and
 * opens NearByActivity, whose list fills from the server's reply. The test polls the main looper
 * until two rows arrive. It then checks that the nearer account comes first, with its distance
 * formatted through near_by_distance, and the farther one second.
 */
package com.galrarel.android.hotchat.activity.near;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.ShakeApi;
import com.galrarel.android.hotchat.core.model.NearPeopleRequest;
import com.galrarel.android.hotchat.core.model.UserInfo;

import com.galrarel.android.hotchat.testsupport.BoundService;
import com.galrarel.android.hotchat.testsupport.DeviceLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Backend;

/** The device's fix goes to the server, and the people near it are listed nearest first. */
@RunWith(RobolectricTestRunner.class)
public class NearByTest {

    @Test
    public void peopleNearTheFixAreListedWithTheirDistance() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account me = backend.createAccount("86", "13900003401", "hash", "Me");
        Backend.Account near = backend.createAccount("86", "13900003402", "hash", "Near");
        Backend.Account far = backend.createAccount("86", "13900003403", "hash", "Far");
        // The others were nearby earlier: 1.1 km and 5.6 km north of the fix below.
        ShakeApi.getShowList(new NearPeopleRequest(far.aya, 39.9587, 116.3975)).executeSync();
        // Only the positions these calls record matter; the lists they return are ignored.
        ShakeApi.getShowList(new NearPeopleRequest(near.aya, 39.9187, 116.3975)).executeSync();
        CurrentUserManager.setCurrentUser(new UserInfo(me.jid, "hash", me.token, "Me", "", "1", "", me.phone, "86",
                "", me.aya, "", "", "1", "", "0"));

        // All three share one longitude, so the distances are pure latitude differences: 0.01
        // degree to the near account is about 1110 m, and 0.05 degree to the far one is about 5.6
        // km.
        DeviceLocation.fixAt(39.9087, 116.3975);

        BoundService.bind();
        NearByActivity activity = Robolectric.buildActivity(NearByActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_near_by);
        // Rows appear only after the reply comes back on a worker thread, so the main looper is
        // idled every 20 ms, for up to about 5 seconds, until two rows exist.
        for (int i = 0; i < 250 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Near", ((TextView) first.findViewById(R.id.tv_near_by_name)).getText().toString());
        // The expected text is built from the same resource with 1110, so the check is on the
        // meter value, not on the resource's wording.
        assertEquals(activity.getString(R.string.near_by_distance, 1110),
                ((TextView) first.findViewById(R.id.tv_near_by_distance)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Far", ((TextView) second.findViewById(R.id.tv_near_by_name)).getText().toString());
    }
}
