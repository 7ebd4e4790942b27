/*
 * Drives a safe-chat handshake between two accounts inside one test process. Alice uses the app's
 * ChatActivity and SafeChatActivity, while Bob is a second SmackImpl connection whose listener
 * records every message he receives into a shared list. The test waits on that list for each step:
 * a Type1000Payload after the invite, a DataType1005Payload after his message is shown, and a
 * Type1002Payload after the safe chat is closed. CurrentUserManager holds one current user, so it
 * is switched to Bob while his connection is set up and back to Alice before any screen is built;
 * the finally block restores Alice whatever happens.
 */
package com.galrarel.android.hotchat.activity.safe_chat;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.chat.ChatActivity;
import com.galrarel.android.hotchat.activity.chat.RoomTestSupport;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.chat.db.ChatDataSets;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.smack.SmackImpl;
import com.galrarel.android.hotchat.core.typecode.DataType1005Payload;
import com.galrarel.android.hotchat.core.typecode.Type1000Payload;
import com.galrarel.android.hotchat.core.typecode.Type1001Payload;
import com.galrarel.android.hotchat.core.typecode.Type1002Payload;
import com.galrarel.android.hotchat.core.xmpp.ChatListener;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Backend;

/**
 * From a one-to-one chat a user invites a friend (on the friend's own
 * connection) to a safe chat; the friend agrees, the safe chat opens, shows the friend's message
 * (kept in memory only) and acknowledges it, and closing it ends the session at the friend's.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SafeChatTest {

    @Before
    public void bindService() {
        // Runs before each test, so every test starts with the service bound.
        BoundService.bind();
    }

    /**
     * Builds a waitFor predicate that becomes true once any recorded message is an instance of
     * type, subclasses included, because isInstance is used. Order and count don't matter, so
     * earlier unrelated messages never block a match. An empty list gives false, so waitFor keeps
     * polling.
     */
    private static Callable<Boolean> got(final List<BaseMessage> received, final Class<?> type) {
        return new Callable<Boolean>() {
            public Boolean call() {
                for (BaseMessage message : received) {
                    if (type.isInstance(message)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    @Test
    public void inviteAgreedOpensTheSafeChatWhichShowsAndAcknowledges() throws Exception {
        Backend.Account[] users = RoomTestSupport.signInWithFriends("Alice", "Bob");
        UserInfo alice = CurrentUserManager.getCurrentUser();
        Backend.Account b = users[1];
        // Bob's listener adds from the connection's thread while the got predicates iterate on the
        // test thread. CopyOnWriteArrayList iterates over a snapshot, so a concurrent add never
        // throws ConcurrentModificationException.
        final List<BaseMessage> atBob = new CopyOnWriteArrayList<>();
        // Bob becomes the current user only while his own connection is created and logged in.
        // Alice's UserInfo was saved just above so she can be put back.
        CurrentUserManager.setCurrentUser(new UserInfo(b.jid, b.pwd, b.token, b.nn, "", "1", "", b.phone, b.cc, "",
                b.aya, "", "", "", "", ""));
        SmackImpl bob = new SmackImpl();
        // Declared outside the try so the finally block can still destroy the safe chat if a wait
        // fails while it is open.
        ActivityController<SafeChatActivity> safeController = null;
        try {
            bob.setMessageStorage(new ChatDataSets());
            bob.addListener(new ChatListener() {
                public void onChatMessage(String from, BaseMessage message, String id) {
                    // Sender and message id are ignored; only the message object is kept for the
                    // type checks.
                    atBob.add(message);
                }
            });
            RoomTestSupport.peerLogin(bob, b);
            // Alice is current again before ChatActivity is built, so the app's screens act as
            // her.
            CurrentUserManager.setCurrentUser(alice);

            ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("jid", b.jid)).setup();
            ChatActivity chat = controller.get();
            // Tapping the safe-chat button shows the pending-request view at once and sends Bob a
            // Type1000Payload. The test waits for that payload to arrive before Bob answers.
            chat.findViewById(R.id.safe_chat).performClick();
            assertEquals(View.VISIBLE, chat.findViewById(R.id.request_safe_chat).getVisibility());
            waitFor(got(atBob, Type1000Payload.class));

            // Bob agrees by sending a Type1001Payload to Alice. ChatActivity reacts later by
            // starting SafeChatActivity, so the test polls with peek, which leaves the intent
            // queued.
            bob.sendNotifyMessage(users[0].jid, new Type1001Payload(), null);
            // Final copy for capture by the anonymous Callable below.
            final ChatActivity from = chat;
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(from).peekNextStartedActivity() != null;
                }
            });
            // getNextStartedActivity removes the intent that the peek above left in place.
            Intent open = shadowOf(chat).getNextStartedActivity();
            assertEquals(SafeChatActivity.class.getName(), open.getComponent().getClassName());
            // The one-to-one screen is torn down before the safe chat is built from the captured
            // intent.
            controller.pause().stop().destroy();

            safeController = Robolectric.buildActivity(SafeChatActivity.class, open).setup();
            final ListView list = (ListView) safeController.get().findViewById(R.id.list);
            // The row count is read before Bob sends, so the wait checks for exactly one added row
            // rather than an absolute number; for example, 0 rows before means 1 row after.
            final int shown = list.getAdapter().getCount();
            ChatMessage burn = new ChatMessage();
            // The recipient is Alice's jid, so the message reaches the open safe chat.
            burn.setJid(users[0].jid);
            burn.setMessage(new Type101Message("read me once"));
            bob.sendMessage(burn);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter().getCount() == shown + 1;
                }
            });
            // Once the message is shown, the safe chat answers Bob with a DataType1005Payload.
            waitFor(got(atBob, DataType1005Payload.class));

            // Destroying the safe chat is what sends Bob the Type1002Payload. The controller is
            // cleared before that wait, so a failing wait doesn't make the finally block destroy
            // it a second time.
            safeController.pause().stop().destroy();
            safeController = null;
            waitFor(got(atBob, Type1002Payload.class));
        } finally {
            // Cleanup runs after any failed step: Alice is restored, a still-open safe chat is
            // destroyed and Bob's connection is closed.
            CurrentUserManager.setCurrentUser(alice);
            if (safeController != null) {
                safeController.pause().stop().destroy();
            }
            bob.close();
        }
    }
}
