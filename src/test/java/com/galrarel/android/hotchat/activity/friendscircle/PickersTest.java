/*
 * Drives the two pickers of the friends circle. The friend picker gets a friend list that is
 * fetched from the backend and put in the object cache. It is told to leave one friend out and is
 * narrowed by typing into its search box; a row click then finishes it with the chosen friend as
 * its result. The album picker is built with no extras: a click on its first row must leave it
 * open, and its back button must finish it as canceled.
 */
package com.galrarel.android.hotchat.activity.friendscircle;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.api.FriendApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;

import stubserver.Backend;

/**
 * Picking a friend from the searchable list, and the album picker, whose head row
 * picks nothing and whose back button cancels.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Test
    public void friendIsFoundAndPicked() throws Exception {
        Backend backend = Backend.startOnce();
        // alice signs in last, so she is the current user. bob, carol and dave become her friends
        // below, on both sides.
        Backend.Account bob = signIn(backend);
        Backend.Account carol = signIn(backend);
        Backend.Account dave = signIn(backend);
        Backend.Account alice = signIn(backend);
        for (Backend.Account friend : new Backend.Account[] {bob, carol, dave}) {
            alice.getFriends().add(friend.aya);
            friend.getFriends().add(alice.aya);
        }
        // The list comes from the backend and goes through normalizeFriends. It is cached under
        // FRIENDS_LIST before the picker is built, so it is in place when the picker is created.
        FriendList friends = FriendApi.getFriend(alice.aya, alice.token).executeSync();
        friends.normalizeFriends();
        CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, friends);
        BoundService.bind();

        // filter_friend carries a set of aya ids to hide. With dave in it, three friends leave two
        // rows.
        HashSet<String> leftOut = new HashSet<String>();
        leftOut.add(dave.aya);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CirclePersonActivity.class);
        intent.putExtra("filter_friend", leftOut);
        CirclePersonActivity picker = Robolectric.buildActivity(CirclePersonActivity.class, intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list_circle_person);
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) picker.findViewById(R.id.et_search_person)).setText(carol.nn);
        // Once the search text is set, only carol's row stays. signIn builds each nickname from a
        // rising counter, so the names differ.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(carol.nn, ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_friend_name)).getText().toString());
        // Clicking position 0 picks carol, the only row left. The picker must then finish with
        // RESULT_OK and a select_friend extra holding her Friend.
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        FriendList.Friend picked = (FriendList.Friend) shadowOf(picker).getResultIntent()
                .getSerializableExtra("select_friend");
        assertEquals(carol.aya, picked.getAya());
    }

    @Test
    public void albumPickerHeadPicksNothingAndBackCancels() {
        // Only a current user and the binding are needed here; no friends or cache are set up.
        signIn(Backend.startOnce());
        BoundService.bind();
        PhotoAlbumActivity albums = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        ListView list = (ListView) albums.findViewById(R.id.lv_photo_album);
        // Position 0 is the head row, passed as a real view. The activity staying open shows that
        // the click picked nothing.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(albums.isFinishing());
        // The back icon must finish the picker with RESULT_CANCELED, not RESULT_OK.
        albums.findViewById(R.id.iv_photo_album_back).performClick();
        assertTrue(albums.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(albums).getResultCode());
    }
}
