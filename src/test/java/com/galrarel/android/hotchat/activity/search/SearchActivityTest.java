/*
 * Tests the search screen against the stub backend. Each test first seeds data: a friend plus a
 * stored collection entry sent to the store endpoint, or chat messages sent from a peer
 * connection. It then opens SearchActivity once its loading view is gone, types a keyword, waits
 * until the result list has exactly one row and clicks a view inside that row. The started intent
 * is checked for its target screen and extras. The keywords are partial and differ in case from
 * the stored text ("quen" for "Quenby", "PLUM" for "Plum cake recipe"), so the tests expect
 * partial, case-insensitive matching.
 */
package com.galrarel.android.hotchat.activity.search;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.chat.ChatActivity;
import com.galrarel.android.hotchat.activity.chat.ChatTestSupport;
import com.galrarel.android.hotchat.activity.home_page.StoreImageDetailsActivity;
import com.galrarel.android.hotchat.activity.setting.SettingActivity;
import com.galrarel.android.hotchat.activity.userinfo.FriendInfoActivity;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * The search screen finds a friend by name, a collection entry by its text and a chat
 * message by its words, and opens each.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SearchActivityTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    /** Keeps a text in my collection, as the app's "collect" action sends it. */
    private static void collect(Backend.Account me, String origin, String text) throws Exception {
        // setDoOutput turns the request into a POST with a body.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.STORE_BASE_URL + "up_mystore").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        // The JSON is built by concatenation without escaping, so origin and text must not contain
        // quotes or backslashes.
        out.write(("{\"aya\":\"" + me.aya + "\",\"Type\":\"0\",\"storedata\":{\"origin\":\"" + origin
                + "\",\"contents\":\"" + text + "\"}}").getBytes("UTF-8"));
        out.close();
        // Opening and closing the response stream waits for the server's reply. HttpURLConnection
        // throws an IOException here on an error status, which fails the test early.
        c.getInputStream().close();
    }

    /** Opens the search screen once it has loaded what it searches. */
    private static SearchActivity openSearch() throws Exception {
        // While the loading view is visible, the screen is still fetching what it searches.
        // Waiting until it is hidden makes the keyword filter run over the full data.
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return search.findViewById(R.id.loading).getVisibility() != View.VISIBLE;
            }
        });
        return search;
    }

    /**
     * Sets the keyword and relies on the screen filtering as the text changes. The adapter is
     * re-read on every poll, and a keyword that matches more or fewer than one row never satisfies
     * the wait.
     */
    private static void search(SearchActivity activity, final ListView list, String keyword) throws Exception {
        ((EditText) activity.findViewById(R.id.input_box)).setText(keyword);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
    }

    @Test
    public void findsAFriendAndACollectedText() throws Exception {
        Backend.Account me = signIn("12000000001", "pass123", "Sue");
        // The friend's account is created straight on the backend, with the password already
        // hashed by Md5Util.
        final Backend.Account tia = Backend.startOnce().createAccount("86", "12000000002", Md5Util.hexDigest("pass123"), "Quenby");
        // The entry's origin is the friend's aya, so the collection entry is tied to that friend.
        collect(me, tia.aya, "Plum cake recipe");
        // As LoginHelper does after a log-in: the service logs in, then the friend is added.
        BoundService.bind().login(me.jid, me.token);
        // requestAddFriend needs an Activity, so a SettingActivity is built only to serve as one.
        // The add completes later, hence the wait for FriendManager to know the friend.
        FriendManager.requestAddFriend(Robolectric.buildActivity(SettingActivity.class).setup().get(), tia.aya, FriendManager.FriendAddType.USER_AGREE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FriendManager.getFriendById(tia.aya) != null;
            }
        });

        SearchActivity search = openSearch();
        ListView list = (ListView) search.findViewById(R.id.list);

        search(search, list, "quen");
        // getView with no recycled view builds row 0 afresh, and clicking its inner user view runs
        // the click handling attached to that row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.user).performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the friend as a serialized UserInfo2 under "key_data".
        assertEquals(tia.aya, ((UserInfo2) profile.getSerializableExtra("key_data")).getAya());

        search(search, list, "PLUM");
        list.getAdapter().getView(0, null, list).findViewById(R.id.collection).performClick();
        Intent stored = shadowOf(search).getNextStartedActivity();
        assertEquals(StoreImageDetailsActivity.class.getName(), stored.getComponent().getClassName());
        // The details screen receives the whole stored text, not just the matched word.
        assertEquals("Plum cake recipe", stored.getStringExtra("text_content"));
    }

    @Test
    public void findsAChatMessageAndOpensTheChatAtIt() throws Exception {
        // Provides a signed-in user, a friend and the friend's peer connection, which is closed in
        // the finally block.
        ChatTestSupport s = ChatTestSupport.signedInWithFriend();
        try {
            s.peer.send(s.me.jid, new Type101Message("lunch at noon").toString());
            // Polls up to 150 × 100 ms = 15 s for the message to reach the local store. The loop
            // itself never fails; if the message never arrives, the search wait below is what
            // fails.
            for (int i = 0; i < 150 && ChatData.getFriendInstance().getMessages(s.friend.jid).isEmpty(); i++) {
                ChatTestSupport.idle(100);
            }
            SearchActivity search = openSearch();
            ListView list = (ListView) search.findViewById(R.id.list);
            search(search, list, "noon");
            list.getAdapter().getView(0, null, list).findViewById(R.id.click_chat_msg).performClick();

            Intent chat = shadowOf(search).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(s.friend.jid, chat.getStringExtra("jid"));
            List<ChatMessage> messages = ChatData.getFriendInstance().getMessages(s.friend.jid);
            // The "position" extra indexes the same list that getMessages returns for the friend.
            // The -1 default would throw if the extra were missing, failing the test.
            ChatMessage hit = messages.get(chat.getIntExtra("position", -1));
            assertEquals("lunch at noon", ((Type101Message) hit.getMessage()).getBody());
        } finally {
            s.close();
        }
    }

    @Test
    public void severalHitsInAChatAreListedAlsoAfterARotation() throws Exception {
        ChatTestSupport s = ChatTestSupport.signedInWithFriend();
        try {
            s.peer.send(s.me.jid, new Type101Message("lunch at noon").toString());
            s.peer.send(s.me.jid, new Type101Message("noon is fine").toString());
            // Waits until both messages are stored, with the same 15 s bound as above.
            for (int i = 0; i < 150 && ChatData.getFriendInstance().getMessages(s.friend.jid).size() < 2; i++) {
                ChatTestSupport.idle(100);
            }
            SearchActivity search = openSearch();
            ListView list = (ListView) search.findViewById(R.id.list);
            search(search, list, "noon");
            // With two hits in the same chat, the single result row leads to SearchChatMsgActivity
            // instead of straight to the chat.
            list.getAdapter().getView(0, null, list).findViewById(R.id.click_chat_msg).performClick();
            Intent hits = shadowOf(search).getNextStartedActivity();
            assertEquals(SearchChatMsgActivity.class.getName(), hits.getComponent().getClassName());

            ActivityController<SearchChatMsgActivity> screen = Robolectric.buildActivity(SearchChatMsgActivity.class, hits).setup();
            // recreate destroys and rebuilds the screen as a configuration change does, so the hit
            // list must be rebuilt from the intent or saved state.
            screen.recreate();
            ListView rows = (ListView) screen.get().findViewById(R.id.list);
            // Two hits give three rows, so the list holds one row beyond the hits. Position 2, the
            // last row, is clicked and must open the friend's chat.
            assertEquals(3, rows.getAdapter().getCount());
            rows.performItemClick(null, 2, 2);
            Intent chat = shadowOf(screen.get()).getNextStartedActivity();
            assertEquals(s.friend.jid, chat.getStringExtra("jid"));
        } finally {
            s.close();
        }
    }
}
