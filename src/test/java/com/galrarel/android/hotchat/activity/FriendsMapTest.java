/*
 * Drives the friends map end to end against the backend. It creates two accounts and makes one a
 * friend of the other, stores the friend's position, logs in as the first account and fixes the
 * device location. After the activity starts, it opens the find-friend popup and waits for the
 * list to load. It picks the friend, lets delayed work run, taps the map's centre and checks the
 * info panel names the friend.
 */
package com.galrarel.android.hotchat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.Backend;

/**
 * The device's fix goes to the server with "find", a friend picked from the list gets a
 * marker where the map now looks, and tapping it shows who it is.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsMapTest {

    @Test
    public void pickedFriendIsShownOnTheMapAndTappable() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account me = backend.createAccount("86", "13900003801", "hash", "Me");
        Backend.Account friend = backend.createAccount("86", "13900003802", "hash", "Pal");
        me.getFriends().add(friend.aya);
        // Stores the friend's coordinates synchronously, so they are on the backend before the
        // activity asks.
        ShakeApi.getFriendPosition(new NearPeopleRequest(friend.aya, 39.9200, 116.4000)).executeSync();
        // The session takes the jid, token, phone and aya of the "me" account, so the app's
        // requests match that backend account.
        CurrentUserManager.setCurrentUser(new UserInfo(me.jid, "hash", me.token, "Me", "", "1", "", me.phone, "86",
                "", me.aya, "", "", "1", "", "0"));

        // The fix is set before the activity is built, so it is the location the activity finds.
        DeviceLocation.fixAt(39.9087, 116.3975);

        BoundService.bind();
        FriendsMapActivity activity = Robolectric.buildActivity(FriendsMapActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.map_find_friend).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView friends = (ListView) popup.getContentView().findViewById(R.id.friend_map_list);
        // The list fills from the network off the main thread. The loop polls up to 250 times at
        // 20 ms, about 5 seconds, runs main-looper tasks each time, and stops once two rows are
        // present.
        for (int i = 0; i < 250 && friends.getAdapter().getCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, friends.getAdapter().getCount()); // the header and the one friend
        // Position 1 is the friend's row, just after the header.
        friends.performItemClick(null, 1, 1);
        // Moves the main looper clock 600 ms ahead, so work posted with a delay after the pick
        // runs.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        View map = activity.findViewById(R.id.map);
        long now = SystemClock.uptimeMillis();
        // The tap targets the centre of the map view, where the javadoc expects the marker once
        // the map looks at the friend.
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        // A DOWN and an UP at the same point and time make a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_info).getVisibility());
        assertEquals("Pal", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
    }
}
