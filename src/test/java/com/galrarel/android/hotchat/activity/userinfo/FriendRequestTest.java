/*
 * Exercises friend requests between two backend accounts. The peer runs on its own SmackImpl
 * connection with its own ChatDataSets store; the app's user signs in through the bound service.
 * Each test makes fresh accounts whose phone numbers end in a suffix taken from System.nanoTime.
 * Where a peer is needed, it connects first and the app signs in last: both steps make their
 * account the current user, and the app's user must be current while the screens run. Screens
 * opened through open, the peer and the app's chat connection are all closed after each test.
 */
package com.galrarel.android.hotchat.activity.userinfo;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatDataSets;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.extra.Type121Message;
import com.galrarel.android.hotchat.core.message.extra.Type123Message;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.smack.SmackImpl;
import com.galrarel.android.hotchat.core.xmpp.SaveResult;
import com.galrarel.android.hotchat.core.xmpp.message.extra.Type122Message;
import com.galrarel.android.hotchat.core.xmpp.message.friend.FriendMessage;
import com.galrarel.android.hotchat.lib.util.AppConfig;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.jivesoftware.smack.SmackException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A friend request that another user of the backend stand-in sends over XMPP is
 * listed in the requests screen; its row opens the requester's profile (status 8), where a message
 * can be left and "agree" makes the two friends at the backend and answers the requester over XMPP.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    /**
     * Holds the connection from the latest attempt in connectPeer; it stays null in tests that
     * never connect a peer, which the teardown checks.
     */
    private SmackImpl peer;

    @Before
    public void soundsHaveALength() {
        // the chat alert sound (a raw resource) is played on arrival
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Every data source is reported as 150 ms long with no preparation delay, so the
                // shadow player has media info for whatever sound the app plays.
                return new ShadowMediaPlayer.MediaInfo(150, 0);
            }
        });
    }

    @After
    public void closeScreensAndPeer() {
        // screens subscribe to the app's EventBus until they are destroyed
        for (ActivityController<?> screen : screens) {
            // Each screen is moved through pause, stop and destroy in that order, ending its
            // lifecycle.
            screen.pause().stop().destroy();
        }
        // Only tests that called connectPeer have a peer to close.
        if (peer != null) {
            peer.close();
        }
        // the app's own chat connection ends with the test, as the peer's does
        BoundService.bind().disconnect();
    }

    /**
     * Collects every controller created by open, so the teardown can destroy them all.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /**
     * Builds the screen, runs it through setup and records its controller; the intent may be null,
     * as the request-list screens are opened without one.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Makes the account the app's current user and initializes the object cache for its jid, so
     * later cache reads and writes in the test use that user.
     */
    private static void becomeCurrent(Backend.Account account) {
        CurrentUserManager.setCurrentUser(new UserInfo(account.jid, account.pwd, account.token, account.nn,
                "", "1", "", account.phone, account.cc, "", account.aya, "", "", "", "", ""));
        CacheManager.initObjectSubCache(account.jid);
    }

    /** A registered user of the backend stand-in (password 123456). */
    private static Backend.Account account(Backend backend, String phone, String nickname) {
        // Every account gets country code "86" and the same hashed password.
        return backend.createAccount("86", phone, "e10adc3949ba59abbe56e057f20f883e", nickname);
    }

    /** The other user: signed in on a connection of its own, with a chat store of its own. */
    private ChatDataSets connectPeer(Backend.Account account) throws Exception {
        // ApiUrls is initialized only if it has not been already, since each test may run this
        // path.
        if (!ApiUrls.isInitialized()) {
            ApiUrls.init(AppConfig.isProfessionalService());
        }
        // The peer's account becomes current while its connection logs in; signInApp later
        // replaces it with the app's user.
        becomeCurrent(account);
        ChatDataSets store = new ChatDataSets();
        // the stand-in's XMPP server now and then leaves a log-in step unanswered: the other phone
        // tries again, as the app's own XmppManager does
        for (int attempt = 1; ; attempt++) {
            // A new connection is made for each attempt, but the same store is attached to all of
            // them, so the returned store always belongs to the connection that logged in.
            peer = new SmackImpl();
            peer.setMessageStorage(store);
            try {
                // A login that returns false fails the assertion at once and is not retried; only
                // a missing response leads to another attempt.
                assertTrue(peer.login(account.jid, account.token));
                return store;
            } catch (SmackException.NoResponseException e) {
                // The failed connection is closed before a new one replaces it in peer.
                peer.close();
                if (attempt == 3) {
                    throw e;
                }
            }
        }
    }

    /** The app's user, signed in through the BackgroundService as LoginHelper does. */
    private static void signInApp(Backend.Account account) throws Exception {
        becomeCurrent(account);
        // An empty friend list is put into the cache before login, so screens that read the friend
        // list find one even before the server's list arrives.
        CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, new FriendList());
        BoundService.bind().login(account.jid, account.token);
        // XmppManager retries a log-in that failed, 5 s later
        long end = System.currentTimeMillis() + 90000;
        while (!BoundService.bind().isServerReady()) {
            assertTrue(System.currentTimeMillis() < end);
            // Tasks posted to the main looper are run between checks, and the short sleep lets
            // real time pass for work done on other threads.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void requestIsListedOpensTheProfileAndIsAgreed() throws Exception {
        Backend backend = Backend.startOnce();
        // A suffix of up to eight digits, so repeated runs against the same backend create new
        // phone numbers; for example 12345678 gives alice "13512345678" and bob "13412345678".
        long n = System.nanoTime() % 100000000L;
        final Backend.Account alice = account(backend, "135" + n, "alice");
        final Backend.Account bob = account(backend, "134" + n, "bob");
        // Alice connects before bob signs in, which leaves bob as the current user for the screens
        // below.
        final ChatDataSets aliceStore = connectPeer(alice);
        signInApp(bob);

        // Alice's request, as her FriendAuthorizeActivity builds it
        assertEquals(SaveResult.OK, peer.sendDirectMessage(bob.jid,
                new Type121Message(alice.jid, "", "alice", alice.aya, "I am alice", null, "2"), null));

        // The request arrives over XMPP asynchronously; the test waits until bob's add-friend
        // store holds a session for alice's jid.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ChatData.getAddFriendInstance().getSession(alice.jid) != null;
            }
        });
        AddFriendRequestListActivity requests = open(AddFriendRequestListActivity.class, null);
        ListView list = (ListView) requests.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // A null convert view makes the adapter build a new row, which is then used for the click
        // and the reply below.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("alice", ((TextView) row.findViewById(R.id.request_nick)).getText().toString());

        list.performItemClick(row, 0, 0);
        final AddFriendRequestListActivity screen = requests;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        Intent open = shadowOf(requests).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), open.getComponent().getClassName());
        FriendInfoActivity profile = open(FriendInfoActivity.class, open);
        assertEquals("alice", ((TextView) profile.findViewById(R.id.user_name)).getText().toString());
        // Being listed as a request does not make them friends at the backend yet.
        assertTrue(bob.getFriends().isEmpty());
        // On a request card, "agree" is shown and "add friend" is hidden.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.agree).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.add_friend).getVisibility());

        // The card lists alice's request; a message left there reaches her in that thread
        final ListView thread = (ListView) profile.findViewById(R.id.chat_list);
        // Before anything is sent, the thread holds a single entry: alice's request.
        assertEquals(1, thread.getAdapter().getCount());
        ((EditText) profile.findViewById(R.id.ly_leave_message).findViewById(R.id.input_box)).setText("Hi alice");
        profile.findViewById(R.id.send).performClick();
        // The send is done only when bob's thread has a second entry and alice's store holds a
        // Type123Message whose text contains the message.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return thread.getAdapter().getCount() == 2
                        && holds(aliceStore.getAddFriendData().getMessages(bob.jid, null), Type123Message.class,
                                "Hi alice");
            }
        });

        profile.findViewById(R.id.agree).performClick();
        // The card finishes as soon as "agree" is clicked, before the backend has answered.
        assertTrue(profile.isFinishing());
        // Both accounts' backend friend lists must contain each other, not just bob's.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bob.getFriends().contains(alice.aya) && alice.getFriends().contains(bob.aya);
            }
        });
        // Alice must also receive an XMPP answer of type Type122Message from bob.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ChatMessage answer : aliceStore.getAddFriendData().getMessages(bob.jid, null)) {
                    if (answer.getMessage() instanceof Type122Message) {
                        return true;
                    }
                }
                return false;
            }
        });

        // the list's reply button sends alice a request signed with bob's number, greeting included
        row.findViewById(R.id.request_reply).performClick();
        // The reply dialog opened by the click is the latest dialog.
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.et_reply)).setText("Who is this?");
        reply.findViewById(R.id.btn_sure).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ChatMessage m : aliceStore.getAddFriendData().getMessages(bob.jid, null)) {
                    // Only messages with direction 0 are considered, and the first Type121Message
                    // among them decides the result; later ones are not checked.
                    if (m.getDirection() == 0 && m.getMessage() instanceof Type121Message) {
                        Type121Message request = (Type121Message) m.getMessage();
                        return bob.aya.equals(request.getSenderIya()) && "Who is this?".equals(request.getExtra());
                    }
                }
                return false;
            }
        });
        // the row, whose last message is now bob's, still names alice
        list = (ListView) open(AddFriendRequestListActivity.class, null).findViewById(R.id.list);
        row = list.getAdapter().getView(0, null, list);
        assertEquals("alice", ((TextView) row.findViewById(R.id.request_nick)).getText().toString());
    }

    /** The profile card as the nearby list opens it for a stranger (status 7). */
    private FriendInfoActivity profileOf(Backend.Account account, int status) {
        // The status, jid and aya are passed to the card, and the nickname is set separately.
        UserInfo2 user = new UserInfo2(status, account.jid, account.aya);
        user.setNickName(account.nn);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity.class)
                .putExtra("key_data", user);
        return open(FriendInfoActivity.class, intent);
    }

    /**
     * A message matches if it is of the given type and its toString contains the text; an empty
     * list yields false.
     */
    private static boolean holds(List<ChatMessage> messages, Class<?> type, String text) {
        for (ChatMessage message : messages) {
            if (type.isInstance(message.getMessage()) && message.getMessage().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void messageLeftForAStrangerReachesHimAndShowsOnTheCard() throws Exception {
        Backend backend = Backend.startOnce();
        long n = System.nanoTime() % 100000000L;
        Backend.Account carol = account(backend, "133" + n, "carol");
        Backend.Account bob = account(backend, "132" + n, "bob");
        final ChatDataSets carolStore = connectPeer(carol);
        signInApp(bob);

        // With status 7, the card shows both the leave-message bar and "add friend".
        FriendInfoActivity card = profileOf(carol, 7);
        assertEquals(View.VISIBLE, card.findViewById(R.id.ly_leave_message).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.add_friend).getVisibility());
        View bar = card.findViewById(R.id.ly_leave_message);
        ((EditText) bar.findViewById(R.id.input_box)).setText("Nice photos!");
        card.findViewById(R.id.send).performClick();

        final ListView list = (ListView) card.findViewById(R.id.chat_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        // The row's text is the app's "i" string, a colon, two spaces and the message; for example
        // "I:  Nice photos!" if that string is "I".
        assertEquals(card.getString(R.string.i) + ":  Nice photos!", row.getText().toString());
        final String bobJid = bob.jid;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // On carol's side, the message is stored among her unknown-user messages as a
                // FriendMessage, since bob is not her friend.
                return holds(carolStore.getUnknownUserData().getMessages(bobJid, null), FriendMessage.class,
                        "Nice photos!");
            }
        });
    }

    @Test
    public void cardOpensForAUserWithoutAnAya() throws Exception {
        Backend backend = Backend.startOnce();
        long n = System.nanoTime() % 100000000L;
        Backend.Account fay = account(backend, "127" + n, "fay");
        Backend.Account bob = account(backend, "126" + n, "bob");
        signInApp(bob);

        // a user found by number, as FriendProfileOpener's ContextFriendCallback hands her on when
        // the lookup of her brief fails: chat id and number, no aya
        UserInfo2 user = new UserInfo2(3, fay.jid, null);
        user.setSignature(fay.phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity.class)
                .putExtra("key_data", user);
        FriendInfoActivity card = open(FriendInfoActivity.class, intent);
        // With no aya, the aya line is hidden, but the card still offers "add friend".
        assertEquals(View.GONE, card.findViewById(R.id.detail_user_iya).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.add_friend).getVisibility());
    }

    @Test
    public void addingAUserWithoutVerificationMakesFriendsAtOnce() throws Exception {
        Backend backend = Backend.startOnce();
        long n = System.nanoTime() % 100000000L;
        final Backend.Account dan = account(backend, "131" + n, "dan");
        final Backend.Account bob = account(backend, "130" + n, "bob");
        signInApp(bob);

        // Dan's account has no needReq set, so the card adds him without going through the
        // authorize screen.
        FriendInfoActivity card = profileOf(dan, 7);
        card.findViewById(R.id.add_friend).performClick();
        // The card finishes right after the click; the friendship is then confirmed both at the
        // backend and in FriendManager.
        assertTrue(card.isFinishing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bob.getFriends().contains(dan.aya) && FriendManager.getFriendById(dan.aya) != null;
            }
        });
    }

    @Test
    public void requestToAVerifyingUserGoesThroughTheAuthorizeScreen() throws Exception {
        Backend backend = Backend.startOnce();
        long n = System.nanoTime() % 100000000L;
        final Backend.Account erin = account(backend, "129" + n, "erin");
        // The account is set to "1" before the card is built, and the same value is passed to the
        // card through setVerified below.
        erin.needReq = "1";
        final Backend.Account bob = account(backend, "128" + n, "bob");
        final ChatDataSets erinStore = connectPeer(erin);
        signInApp(bob);

        // as FriendProfileOpener builds the card from the user's brief
        UserInfo2 user = new UserInfo2(7, erin.jid, erin.aya);
        user.setNickName(erin.nn);
        user.setVerified(erin.needReq);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity.class)
                .putExtra("key_data", user);
        FriendInfoActivity card = open(FriendInfoActivity.class, intent);
        card.findViewById(R.id.add_friend).performClick();
        // The authorize screen is started directly by the click, so its intent is available
        // without waiting.
        Intent authorize = shadowOf(card).getNextStartedActivity();
        assertEquals(FriendAuthorizeActivity.class.getName(), authorize.getComponent().getClassName());

        FriendAuthorizeActivity screen = open(FriendAuthorizeActivity.class, authorize);
        ((EditText) screen.findViewById(R.id.input_box)).setText("Hi erin, bob here");
        screen.findViewById(R.id.title_send).performClick();
        // The authorize screen finishes on send, while the request travels to erin asynchronously.
        assertTrue(screen.isFinishing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // As in the reply check above, the first Type121Message in erin's store decides
                // the result.
                for (ChatMessage m : erinStore.getAddFriendData().getMessages(bob.jid, null)) {
                    if (m.getMessage() instanceof Type121Message) {
                        Type121Message request = (Type121Message) m.getMessage();
                        return "Hi erin, bob here".equals(request.getExtra())
                                && bob.aya.equals(request.getSenderIya());
                    }
                }
                return false;
            }
        });
        // A sent request alone does not make them friends at the backend.
        assertTrue(bob.getFriends().isEmpty());
        // Bob's own request, not answered yet, is listed under erin's name
        ListView list = (ListView) open(AddFriendRequestListActivity.class, null).findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("erin", ((TextView) row.findViewById(R.id.request_nick)).getText().toString());

        // erin agrees: her answer makes her bob's friend in his app
        peer.sendDirectMessage(bob.jid, new Type122Message(bob.jid, "", "erin", erin.aya, null, "1"), null);
        final String erinAya = erin.aya;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FriendManager.getFriendById(erinAya) != null && bob.getFriends().contains(erinAya);
            }
        });
    }
}
