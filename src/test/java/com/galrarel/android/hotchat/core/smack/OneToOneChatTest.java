package com.galrarel.android.hotchat.core.smack;

import static org.junit.Assert.assertEquals;

import com.galrarel.android.hotchat.activity.chat.RoomTestSupport;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.api.FriendApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.chat.db.ChatDataSets;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.xmpp.SaveResult;
import com.galrarel.android.hotchat.lib.util.AppConfig;

import org.jivesoftware.smack.SmackConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

import stubserver.Backend;

/**
 * Two signed-in users of the backend stand-in: a text sent by one over XMPP lands in the other's
 * chat store, and the delivery receipt marks the sender's row delivered. TLS runs on the JVM's own
 * provider (Conscrypt off), as the backend stand-in's server side does. The process holds one
 * current user: the receiver signs in last, so the app state is his when the message arrives.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OneToOneChatTest {

    private static void signIn(Backend.Account account) {
        CurrentUserManager.setCurrentUser(new UserInfo(account.jid, account.pwd, account.token, account.nn,
                "", "1", "", account.phone, account.cc, "", account.aya, "", "", "", "", ""));
        CacheManager.initObjectSubCache(account.jid);
    }

    private static List<ChatMessage> waitForRow(ChatDataSets store, String jid, int status) throws Exception {
        List<ChatMessage> rows = store.getChatData().getMessages(jid, null);
        for (int i = 0; i < 100 && (rows.isEmpty() || rows.get(0).getStatus() != status); i++) {
            Thread.sleep(100);
            rows = store.getChatData().getMessages(jid, null);
        }
        return rows;
    }

    @Test
    public void textFromAliceLandsInBobsStoreAndIsMarkedDelivered() throws Exception {
        Backend backend = Backend.startOnce();
        long n = System.nanoTime() % 100000000L;
        Backend.Account alice = backend.createAccount("86", "139" + n, "e10adc3949ba59abbe56e057f20f883e", "alice");
        Backend.Account bob = backend.createAccount("86", "138" + n, "e10adc3949ba59abbe56e057f20f883e", "bob");
        alice.getFriends().add(bob.aya);
        bob.getFriends().add(alice.aya);
        if (!ApiUrls.isInitialized()) {
            ApiUrls.init(AppConfig.isProfessionalService());
        }
        // The connection takes its reply timeout when built; login sets the app's 30 s only later.
        SmackConfiguration.setDefaultPacketReplyTimeout(30 * 1000);
        SmackImpl aliceConnection = null;
        SmackImpl bobConnection = null;
        try {
            signIn(alice);
            ChatDataSets aliceStore = new ChatDataSets();
            aliceConnection = new SmackImpl();
            aliceConnection.setMessageStorage(aliceStore);
            RoomTestSupport.peerLogin(aliceConnection, alice);

            // Bob signs in with his friend list, as the app keeps it after login.
            signIn(bob);
            FriendList friends = FriendApi.getFriend(bob.aya, bob.token).executeSync();
            friends.normalizeFriends();
            CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, friends);
            ChatDataSets bobStore = new ChatDataSets();
            bobConnection = new SmackImpl();
            bobConnection.setMessageStorage(bobStore);
            RoomTestSupport.peerLogin(bobConnection, bob);

            assertEquals(SaveResult.OK, aliceConnection.sendDirectMessage(bob.jid, new Type101Message("hello bob"), null));

            List<ChatMessage> received = waitForRow(bobStore, alice.jid, 2);
            assertEquals(1, received.size());
            assertEquals(0, received.get(0).getDirection());
            assertEquals("hello bob", ((Type101Message) received.get(0).getMessage()).getBody());

            List<ChatMessage> sent = waitForRow(aliceStore, bob.jid, 2);
            assertEquals(1, sent.size());
            assertEquals(1, sent.get(0).getDirection());
            assertEquals(2, sent.get(0).getStatus());
        } finally {
            if (aliceConnection != null) aliceConnection.close();
            if (bobConnection != null) bobConnection.close();
        }
    }
}
