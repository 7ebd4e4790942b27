/*
 * Checks the chat side of BackgroundService against the local Backend's XMPP server.
 * ChatTestSupport provides a signed-in user, a friend and a peer connection that sends as that
 * friend. The tests cover sign-in started from the chat tab, with the title showing the state, and
 * a refused password sending the user to LoginActivity. Incoming messages must be stored in
 * ChatData and notified only while the process list reports background and the sender is not
 * muted. Black list filtering must go by exact jid. Helpers fake the background process state,
 * read the cached black list and poll the chat store for rows.
 */
package com.galrarel.android.hotchat.server.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.chat.ChatTestSupport;
import com.galrarel.android.hotchat.activity.login.LoginActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.UserSelectApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache2.MsgNotRemindStore;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ContactListLoader;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.model.ContactListResponse;
import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.helper.GuideStorage;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.server.BackgroundService;
import com.galrarel.android.hotchat.ui.main.MainTabsTest;

import org.jivesoftware.smack.SmackException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.Backend;

/**
 * The service started by the main screen signs in over XMPP while the chat title
 * tells the state; a friend's message lands in the chat store and, with the app in the
 * background, in a notification that opens his chat, unless he is muted; a blacklisted
 * sender's message is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatConnectionTest {

    @Test
    public void serviceStartedByTheMainScreenSignsInAndTheTitleTellsIt() throws Exception {
        ChatTestSupport s = ChatTestSupport.signedInWithFriend();
        // Closes the support's session and disconnects the service, so the sign-in checked below
        // comes only from the start command.
        s.close();
        s.service.disconnect();
        // Saves the guide state for the current version code before the main screen is built.
        GuideStorage.saveGuideState(RuntimeEnvironment.getApplication(), true, AppInfo.getVersionCode());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_chat).performClick();
        // Robolectric records startService without running it, so the intent is read back here.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());

        // the system hands the start to the service: it signs in with the stored user
        s.service.onStartCommand(started, 0, 1);
        TextView title = (TextView) main.findViewById(R.id.main_hot_chat_title);
        // Right after the start the title shows the logging-in text; idle(0) lets the posted
        // update run.
        ChatTestSupport.idle(0);
        assertEquals(main.getString(R.string.hot_chat_login), title.getText().toString());
        ChatTestSupport.waitUntilSignedIn(s.service);
        ChatTestSupport.idle(100);
        assertEquals(main.getString(R.string.hot_chat), title.getText().toString());
        assertEquals(CurrentUserManager.getCurrentUser().getShortJid(), s.me.jid);
        // back on the screen, the title asks the service for the state
        controller.pause().resume();
        assertEquals(main.getString(R.string.hot_chat), title.getText().toString());
        controller.pause().stop().destroy();
    }

    /** The password was changed elsewhere: the server refuses the stored one, and the app asks for it again. */
    @Test
    public void refusedPasswordClearsTheUserAndOpensTheLogin() throws Exception {
        // nanoTime modulo 100000000 gives up to eight digits, so each run gets a fresh phone
        // number made of 135 followed by those digits.
        long n = System.nanoTime() % 100000000L;
        Backend.Account me = Backend.startOnce().createAccount("86", "135" + n, "e10adc3949ba59abbe56e057f20f883e", "carol");
        ActivityController<MainActivity> controller = MainTabsTest.openSignedIn(me);
        // The server's password for the account now differs from the one the app stored, so the
        // next sign-in is refused.
        me.pwd = "96e79218965eb72c92a549dd5a330112";
        controller.get().findViewById(R.id.tab_chat).performClick();
        // a service of its own, as the system starts it in a new process
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // the user is cleared before the login screen is started, on the service's login thread
        for (int i = 0; i < 300 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            ChatTestSupport.idle(50);
        }
        assertNull(CurrentUserManager.getCurrentUser().getShortJid());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        service.destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void friendsMessageIsStoredAndNotifiedInTheBackgroundUnlessMuted() throws Exception {
        ChatTestSupport s = ChatTestSupport.signedInWithFriend();
        // The process is reported as background before the message arrives, so a notification is
        // expected.
        NotificationManager nm = inTheBackground(s);
        try {
            s.peer.send(s.me.jid, new Type101Message("hi alice").toString());
            List<ChatMessage> rows = waitForRows(s.friend.jid, 1);
            assertEquals("hi alice", ((Type101Message) rows.get(0).getMessage()).getBody());
            // Direction 0 is what the store records for this received message.
            assertEquals(0, rows.get(0).getDirection());

            for (int i = 0; i < 200 && shadowOf(nm).size() == 0; i++) {
                ChatTestSupport.idle(50);
            }
            // One message gives an unread count of one for the friend's chat.
            assertEquals(1, ChatData.getFriendInstance().getUnreadCount(s.friend.jid));
            assertEquals(1, shadowOf(nm).size());
            Notification notification = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("bob", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // The notification's pending intent keeps the intent it opens, which names the chat
            // type and the sender's jid.
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals("chat", open.getStringExtra("chat_type"));
            assertEquals(s.friend.jid, open.getStringExtra("jid"));

            // a muted friend's message is stored, and notifies nothing
            nm.cancelAll();
            // Muting is a local store keyed by jid; the finally block removes the entry so later
            // tests see the friend unmuted.
            MsgNotRemindStore.add(s.friend.jid);
            s.peer.send(s.me.jid, new Type101Message("still there?").toString());
            waitForRows(s.friend.jid, 2);
            ChatTestSupport.idle(50);
            // idle(50) gives the service time to post, and no notification may appear.
            assertEquals(0, shadowOf(nm).size());
        } finally {
            MsgNotRemindStore.remove(s.friend.jid);
            s.close();
        }
    }

    @Test
    public void blacklistedFriendsMessageIsDropped() throws Exception {
        ChatTestSupport s = ChatTestSupport.signedInWithFriend();
        try {
            // Puts the friend on the user's server-side black list through the select API.
            UserSelectApi.updateSelect(s.me.aya, s.friend.aya, "0", "add").executeSync();
            // the black list as the service fetches it after each log-in
            ContactListLoader.fetchContactList("0", null);
            // The fetch runs asynchronously, so the test polls up to 100 times at 50 ms until the
            // cached list fills.
            for (int i = 0; i < 100 && blacklist().isEmpty(); i++) {
                ChatTestSupport.idle(50);
            }
            assertEquals(s.friend.jid, blacklist().get(0).getJid());
            s.peer.send(s.me.jid, new Type101Message("let me in").toString());
            // A dropped message leaves no row to wait for, so the test idles for 1.5 seconds and
            // then checks that the store is empty.
            ChatTestSupport.idle(1500);
            assertEquals(0, ChatData.getFriendInstance().getMessages(s.friend.jid).size());
        } finally {
            s.close();
        }
    }

    /** Someone else whose jid begins with the friend's jid is on the black list: the friend still gets through. */
    @Test
    public void friendIsNotDroppedForABlacklistedJidBeginningWithHis() throws Exception {
        ChatTestSupport s = ChatTestSupport.signedInWithFriend();
        try {
            Backend.Account other = Backend.startOnce().createAccount("86", "137" + System.nanoTime() % 100000000L,
                    "e10adc3949ba59abbe56e057f20f883e", "dave");
            // The other account's jid is the friend's jid with 0 appended. A prefix check against
            // the black list would match the friend, while an exact jid check does not.
            other.jid = s.friend.jid + "0";
            UserSelectApi.updateSelect(s.me.aya, other.aya, "0", "add").executeSync();
            ContactListLoader.fetchContactList("0", null);
            for (int i = 0; i < 100 && blacklist().isEmpty(); i++) {
                ChatTestSupport.idle(50);
            }
            assertEquals(other.jid, blacklist().get(0).getJid());
            s.peer.send(s.me.jid, new Type101Message("hi alice").toString());
            List<ChatMessage> rows = waitForRows(s.friend.jid, 1);
            assertEquals("hi alice", ((Type101Message) rows.get(0).getMessage()).getBody());
        } finally {
            s.close();
        }
    }

    /** Two friends' notifications in the background: each opens its own sender's chat. */
    @Test
    public void eachSendersNotificationOpensHisOwnChat() throws Exception {
        ChatTestSupport s = ChatTestSupport.signedInWithFriend();
        Backend.Account carol = Backend.startOnce().createAccount("86", "137" + System.nanoTime() % 100000000L,
                "e10adc3949ba59abbe56e057f20f883e", "carol");
        carol.getFriends().add(s.me.aya);
        s.me.getFriends().add(carol.aya);
        // Carol's friendship is made on the server. The local friend list is then refreshed and
        // polled so that her message is handled as a friend's.
        FriendManager.refreshFriendList();
        for (int i = 0; i < 100 && FriendManager.findFriendByJid(carol.jid) == null; i++) {
            ChatTestSupport.idle(50);
        }
        ChatTestSupport.Peer second;
        try {
            // A second XMPP connection signed in as Carol, with one retry on NoResponseException
            // when a log-in step goes unanswered.
            second = new ChatTestSupport.Peer(carol);
        } catch (SmackException.NoResponseException e) {
            // as in ChatTestSupport: the stand-in now and then leaves a log-in step unanswered
            second = new ChatTestSupport.Peer(carol);
        }
        NotificationManager nm = inTheBackground(s);
        try {
            s.peer.send(s.me.jid, new Type101Message("hi alice").toString());
            waitForRows(s.friend.jid, 1);
            second.send(s.me.jid, new Type101Message("hello alice").toString());
            waitForRows(carol.jid, 1);
            // Waits for two notifications, one from each sender's message.
            for (int i = 0; i < 200 && shadowOf(nm).size() < 2; i++) {
                ChatTestSupport.idle(50);
            }
            Set<String> opened = new HashSet<String>();
            for (Notification notification : shadowOf(nm).getAllNotifications()) {
                opened.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("jid"));
            }
            // Each sender's jid appears among the notification intents, so neither notification
            // opens the other's chat.
            assertEquals(new HashSet<String>(java.util.Arrays.asList(s.friend.jid, carol.jid)), opened);
        } finally {
            second.close();
            s.close();
        }
    }

    /** Puts the app in the background; returns where the service posts its notifications. */
    private static NotificationManager inTheBackground(ChatTestSupport s) {
        // A single running process for the app's package, with pid 1 and marked as background, is
        // what the ActivityManager shadow then reports.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        ActivityManager am = (ActivityManager) LibApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
        // where the service posts: it may have been made for an earlier test's application
        return (NotificationManager) s.service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reads the black list the contact loader cached; before the first fetch there is none, and
     * that case is treated as an empty list.
     */
    private static List<ContactListResponse.ContactItem> blacklist() {
        ContactListResponse cached = (ContactListResponse) CacheManager.getObjectSubCache().get(CacheKey.BLACK_LIST);
        return cached == null ? new java.util.ArrayList<ContactListResponse.ContactItem>() : cached.getBlacklist();
    }

    /** The system may destroy the sticky service and create it again, any number of times. */
    @Test
    public void serviceCreatedAgainAfterItsDestroyStartsAgain() {
        // Four create and destroy rounds, each on a fresh instance; the test passes if none of
        // them throws.
        for (int i = 0; i < 4; i++) {
            ServiceController<BackgroundService> controller = Robolectric.buildService(BackgroundService.class).create();
            controller.destroy();
        }
    }

    /**
     * Polls the friend chat store up to 150 times at 100 ms, about 15 seconds, then asserts the
     * exact count, so more rows than expected also fails.
     */
    private static List<ChatMessage> waitForRows(String jid, int count) throws Exception {
        List<ChatMessage> rows = ChatData.getFriendInstance().getMessages(jid);
        for (int i = 0; i < 150 && rows.size() < count; i++) {
            ChatTestSupport.idle(100);
            rows = ChatData.getFriendInstance().getMessages(jid);
        }
        assertEquals(count, rows.size());
        return rows;
    }
}
