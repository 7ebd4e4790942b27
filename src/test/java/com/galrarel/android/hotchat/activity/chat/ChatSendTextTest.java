/*
 * Sends a text from a one-to-one chat in a full sign-in setup and follows it into the store and
 * the list. The test makes two fresh accounts that are friends both ways. It signs alice in, in
 * the same order the app does: current user, per-user cache, cached friend list, then login
 * through the bound background service. Only then does it open the chat with bob's jid, type, tap
 * send, and poll the chat store until the text is there.
 */
package com.galrarel.android.hotchat.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.FriendApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.server.BackgroundService;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubserver.Backend;

/**
 * A signed-in user opens the chat with a friend (extra "jid", as the chat list
 * builds it), types a text and taps send; the text goes out over XMPP to the backend stand-in,
 * lands in the chat store and shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatSendTextTest {

    @Test
    public void textTypedAndSentLandsInTheStoreAndTheList() throws Exception {
        Backend backend = Backend.startOnce();
        // Up to eight digits from the clock make the phone numbers differ between runs. For
        // example, n = 12345678 gives "13912345678" for alice and "13812345678" for bob.
        long n = System.nanoTime() % 100000000L;
        Backend.Account alice = backend.createAccount("86", "139" + n, "e10adc3949ba59abbe56e057f20f883e", "alice");
        Backend.Account bob = backend.createAccount("86", "138" + n, "e10adc3949ba59abbe56e057f20f883e", "bob");
        // Each account lists the other, so the friend list fetched for alice contains bob.
        alice.getFriends().add(bob.aya);
        bob.getFriends().add(alice.aya);
        CurrentUserManager.setCurrentUser(new UserInfo(alice.jid, alice.pwd, alice.token, alice.nn, "", "1", "",
                alice.phone, alice.cc, "", alice.aya, "", "", "", "", ""));
        // The per-user cache keyed by alice's jid is set up before the friend list is put into it
        // below.
        CacheManager.initObjectSubCache(alice.jid);

        // the background service every screen binds, signed in as the app's login does
        BackgroundService service = BoundService.bind();
        // The list is normalized before it is cached, so it is stored in that normalized form.
        FriendList friends = FriendApi.getFriend(alice.aya, alice.token).executeSync();
        friends.normalizeFriends();
        CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, friends);
        service.login(alice.jid, alice.token);
        // Each round lets the main looper run and then sleeps 100 ms, up to 100 rounds. The
        // assertion after the loop fails if the connection never came up.
        for (int i = 0; i < 100 && !service.isConnected(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(service.isConnected());

        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("jid", bob.jid)).setup();
        ChatActivity chat = controller.get();
        // Runs the main-looper work the chat posted during setup before the text is typed.
        ShadowLooper.idleMainLooper();
        ((EditText) chat.findViewById(R.id.input_box)).setText("hello bob");
        chat.findViewById(R.id.send_txt).performClick();

        // The store is re-read on each round, because the send completes asynchronously.
        List<ChatMessage> rows = ChatData.getFriendInstance().getMessages(bob.jid);
        for (int i = 0; i < 100 && rows.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            rows = ChatData.getFriendInstance().getMessages(bob.jid);
        }
        ChatMessage last = rows.get(rows.size() - 1);
        assertEquals("hello bob", ((Type101Message) last.getMessage()).getBody());
        // A successful send also empties the input box.
        assertEquals("", ((EditText) chat.findViewById(R.id.input_box)).getText().toString());
        ListView list = (ListView) chat.findViewById(R.id.list);
        assertTrue(list.getAdapter().getCount() > 0);
        controller.pause().stop().destroy();
    }
}
