/*
 * Sets up a signed-in user with a cached friend list and a bound service, stores one greeting from
 * a non-friend, then drives NearByGreetListActivity. The row is read through the adapter, tapped,
 * and the main looper is polled until the profile intent appears. Then clear is clicked, and both
 * the adapter and the store must be empty. Order matters: the current user and that jid's object
 * sub-cache exist before anything reads them, and the greeting is stored before the activity is
 * built, because the row count is checked right after setup.
 */
package com.galrarel.android.hotchat.activity.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.userinfo.FriendInfoActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.FriendApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatDataSets;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.xmpp.message.friend.FriendMessage;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Backend;

/**
 * A stranger's greeting is listed with who sent it; a tap opens the stranger's profile as the
 * server knows it, and "clear" empties the list and the store.
 */
@RunWith(RobolectricTestRunner.class)
public class NearByGreetListTest {

    @Test
    public void greetingIsListedOpensTheSenderAndIsCleared() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account me = backend.createAccount("86", "13900003501", "hash", "Me");
        Backend.Account stranger = backend.createAccount("86", "13900003502", "hash", "Stranger");
        CurrentUserManager.setCurrentUser(new UserInfo(me.jid, "hash", me.token, "Me", "", "1", "", me.phone, "86",
                "", me.aya, "", "", "1", "", "0"));
        // The object sub-cache is per jid, so it is created after setCurrentUser and before the
        // friend list is put into it.
        CacheManager.initObjectSubCache(me.jid);
        FriendList friends = FriendApi.getFriend(me.aya, me.token).executeSync();
        friends.normalizeFriends();
        CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, friends);
        BoundService.bind();

        // The greeting as the connection stores and reports it.
        ChatDataSets store = new ChatDataSets();
        // The unknown-user ChatData instance is pointed at this store's unknown-user data, so
        // clearing through the activity empties the same store the last assertion inspects.
        ChatData.getUnknownUserInstance().init(store.getUnknownUserData());
        FriendMessage greeting = new FriendMessage(stranger.jid, "", "Stranger", stranger.aya, "Hi there", "1");
        long now = System.currentTimeMillis();
        // Both inserts share one timestamp and the id g1, so the store and the ChatData instance
        // hold the same greeting; the one-row assertion below relies on that.
        store.getUnknownUserData().insertMessage(stranger.jid, now, 0, greeting, 2, "g1");
        ChatData.getUnknownUserInstance().insertMessage(stranger.jid, now, 0, greeting, 2, "g1");

        // The start intent carries no extras, so the listed greeting can only come from the stores
        // filled above.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NearByGreetListActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NearByGreetListActivity activity = Robolectric.buildActivity(NearByGreetListActivity.class, start).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.near_greet_list);
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row, so its texts can be read without
        // the ListView laying out children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Stranger", ((TextView) row.findViewById(R.id.tv_receive_user_name)).getText().toString());
        assertEquals("Hi there", ((TextView) row.findViewById(R.id.tv_receive_user_message)).getText().toString());

        // The profile is looked up off the main thread, so the loop sleeps 20 ms and drains the
        // main looper up to 250 times, about 5 seconds, until an activity is started.
        list.performItemClick(row, 0, 0);
        Intent profile = null;
        for (int i = 0; i < 250 && profile == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            profile = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(profile);
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile travels as a serializable UserInfo2 under key_data; its phone field is
        // expected to hold the stranger's jid, not a phone number.
        UserInfo2 shown = (UserInfo2) profile.getSerializableExtra("key_data");
        assertEquals(stranger.jid, shown.getPhone());
        assertEquals("Stranger", shown.getNickName());

        // Clear takes effect within the click: adapter and store are checked at once, with no
        // looper idling.
        activity.findViewById(R.id.btn_greet_list_clear).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(store.getUnknownUserData().getSessions().isEmpty());
    }
}
