package com.galrarel.android.hotchat.activity.chat;

import static org.junit.Assert.assertTrue;

import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.FriendApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.smack.SmackInitializer;
import com.galrarel.android.hotchat.server.BackgroundService;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import android.content.Intent;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.Backend;

/**
 * Two friends at the backend stand-in: "me" signed in through the app's BackgroundService, as
 * LoginHelper leaves it, and the friend on a plain XMPP connection of his own.
 */
public class ChatTestSupport {

    public Backend.Account me;
    public Backend.Account friend;
    public BackgroundService service;
    public Peer peer;

    public static ChatTestSupport signedInWithFriend() throws Exception {
        ChatTestSupport s = new ChatTestSupport();
        Backend backend = Backend.startOnce();
        long n = System.nanoTime() % 100000000L;
        s.me = backend.createAccount("86", "139" + n, "e10adc3949ba59abbe56e057f20f883e", "alice");
        s.friend = backend.createAccount("86", "138" + n, "e10adc3949ba59abbe56e057f20f883e", "bob");
        s.me.getFriends().add(s.friend.aya);
        s.friend.getFriends().add(s.me.aya);
        CurrentUserManager.setCurrentUser(new UserInfo(s.me.jid, s.me.pwd, s.me.token, s.me.nn, "", "1", "",
                s.me.phone, s.me.cc, "", s.me.aya, "", "", "", "", ""));
        CacheManager.initObjectSubCache(s.me.jid);
        s.service = BoundService.bind();
        FriendList friends = FriendApi.getFriend(s.me.aya, s.me.token).executeSync();
        // as FriendManager.refreshFriendList prepares the list it caches
        friends.normalizeFriends();
        friends.updateSortKeys();
        friends.sortFriendsByName();
        friends.rebuildSectionIndex();
        friends.buildGroups();
        CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, friends);
        s.service.login(s.me.jid, s.me.token);
        waitUntilSignedIn(s.service);
        try {
            s.peer = new Peer(s.friend);
        } catch (SmackException.NoResponseException e) {
            // the stand-in's server now and then leaves a log-in step unanswered: one more try
            s.peer = new Peer(s.friend);
        }
        return s;
    }

    /** The chat with the friend, as the chat list opens it, with its history loaded. */
    public ActivityController<ChatActivity> openChat() throws Exception {
        // the chat closes at once without the friend's entry in the cached friend list
        for (int i = 0; i < 300 && FriendManager.findFriendByJid(friend.jid) == null; i++) {
            idle(50);
        }
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("jid", friend.jid)).setup();
        for (int i = 0; i < 10; i++) {
            idle(30);
        }
        return controller;
    }

    public void close() {
        peer.close();
    }

    /**
     * Waits for the XMPP log-in, with the main looper's clock running: a step the server leaves
     * unanswered fails after the connection's 30 s reply timeout, and the service tries again
     * 5 s later, as on a device.
     */
    public static void waitUntilSignedIn(BackgroundService service) throws InterruptedException {
        for (int i = 0; i < 450 && !service.isServerReady(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(service.isServerReady());
    }

    /** Runs the main looper's due tasks, then lets the other threads work for a while. */
    public static void idle(long millis) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper();
    }

    /** The friend's own XMPP client: it keeps the JSON bodies of the messages he gets. */
    public static class Peer {
        private final XMPPTCPConnection connection;
        private final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

        public Peer(Backend.Account account) throws Exception {
            SmackInitializer.initialize();
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setServiceName(Backend.DOMAIN).setHost("127.0.0.1").setPort(5222)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setUsernameAndPassword(account.jid, account.token).setResource("peer").build());
            connection.setPacketReplyTimeout(10000);
            connection.addAsyncStanzaListener(new StanzaListener() {
                @Override
                public void processPacket(Stanza stanza) {
                    Message message = (Message) stanza;
                    if (message.getBody() != null) {
                        received.add(message);
                    }
                }
            }, new StanzaTypeFilter(Message.class));
            try {
                connection.connect();
                connection.login();
            } catch (SmackException.NoResponseException e) {
                connection.disconnect();
                throw e;
            }
        }

        /** The JSON body of the next message of the given "type", skipping the others. */
        public JSONObject next(int type) throws Exception {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Message message = received.poll(100, TimeUnit.MILLISECONDS);
                if (message != null) {
                    JSONObject body = new JSONObject(message.getBody());
                    if (body.optInt("type") == type) {
                        return body;
                    }
                }
            }
            throw new AssertionError("no message of type " + type);
        }

        /** Sends a chat message with this JSON body to the user with the given jid. */
        public void send(String toJid, String json) throws Exception {
            Message message = new Message(toJid + "@" + Backend.DOMAIN, Message.Type.chat);
            message.setBody(json);
            connection.sendStanza(message);
        }

        /** Sends a notice with this JSON body, a "normal" message as the app's sendNotice sends it. */
        public void sendNotice(String toJid, String json) throws Exception {
            Message message = new Message(toJid + "@" + Backend.DOMAIN, Message.Type.normal);
            message.setBody(json);
            connection.sendStanza(message);
        }

        public void close() {
            connection.disconnect();
        }
    }
}
