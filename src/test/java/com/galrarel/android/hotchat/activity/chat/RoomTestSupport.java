package com.galrarel.android.hotchat.activity.chat;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.AccountTestSupport;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.smack.SmackImpl;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.server.BackgroundService;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.jivesoftware.smack.SmackException;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.Backend;

/**
 * Room jobs: the first account is signed in (HTTP log-in, XMPP through the bound service, friend
 * list cached as after log-in); the others are its friends at the backend.
 */
public class RoomTestSupport {

    public static Backend.Account[] signInWithFriends(String... nicks) throws Exception {
        long n = System.nanoTime() % 100000000L;
        Backend.Account[] accounts = new Backend.Account[nicks.length];
        accounts[0] = AccountTestSupport.signIn("131" + n, "pass123", nicks[0]);
        for (int i = 1; i < nicks.length; i++) {
            accounts[i] = Backend.startOnce().createAccount("86", "13" + (1 + i) + n,
                    Md5Util.hexDigest("pass123"), nicks[i]);
            accounts[0].getFriends().add(accounts[i].aya);
            accounts[i].getFriends().add(accounts[0].aya);
        }
        Backend.Account me = accounts[0];
        CacheManager.initObjectSubCache(me.jid);
        final BackgroundService service = BoundService.bind();
        // as LoginHelper does; the service's log-in also refreshes the friend list
        service.login(me.jid, me.token);
        waitSignedIn(service, accounts[nicks.length - 1].aya);
        return accounts;
    }

    /** Waits for the service's XMPP log-in and, when named, a friend in the cached list. */
    public static void waitSignedIn(BackgroundService service, String friendAya) throws Exception {
        // Under load the TLS start of a log-in can stall until its 30 s reply timeout; the
        // service then retries after 5 s of its main looper's clock, which runs on here.
        long end = System.currentTimeMillis() + 90000;
        while (!(service.isServerReady() && (friendAya == null || FriendManager.getFriendById(friendAya) != null))) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("not signed in");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Signs a user's own connection in (a friend's device), once more if the first try stalls. */
    public static void peerLogin(SmackImpl peer, Backend.Account account) throws Exception {
        try {
            Assert.assertTrue(peer.login(account.jid, account.token));
        } catch (SmackException.NoResponseException e) {
            Assert.assertTrue(peer.login(account.jid, account.token));
        }
    }

    /** Clicks the rows of a member list whose names are given (a header list or a plain one). */
    public static void pick(ListView list, String... names) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> wanted = Arrays.asList(names);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView nick = (TextView) row.findViewById(R.id.nick);
            if (nick != null && wanted.contains(nick.getText().toString())) {
                row.performClick();
            }
        }
    }

    /**
     * Creates a room with the given friends through CreateMultiUserChatActivity, as the "+" menu
     * opens it, and returns the intent with which the screen opens the room.
     */
    public static Intent createRoom(String... friendNicks) throws Exception {
        return createRoom(new Intent(RuntimeEnvironment.getApplication(), CreateMultiUserChatActivity.class), friendNicks);
    }

    /** The same, from the intent another screen opens CreateMultiUserChatActivity with. */
    public static Intent createRoom(Intent start, String... friendNicks) throws Exception {
        final ActivityController<CreateMultiUserChatActivity> controller = Robolectric.buildActivity(
                CreateMultiUserChatActivity.class, start).setup();
        final Activity screen = controller.get();
        pick((ListView) screen.findViewById(R.id.select_friend_list), friendNicks);
        screen.findViewById(R.id.create).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(screen).getNextStartedActivity();
        controller.pause().stop().destroy();
        return next;
    }
}
