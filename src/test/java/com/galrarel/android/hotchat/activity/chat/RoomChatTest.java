package com.galrarel.android.hotchat.activity.chat;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.FriendApi;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.api.MucApi;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.chat.db.ChatDataSets;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.chatroom.db.ChatRoomDao;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.SqliteChatRoomDao;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.model.GroupInfo;
import com.galrarel.android.hotchat.core.notice.RoomDataEvent;
import com.galrarel.android.hotchat.core.notice.UserDataEvent;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.smack.SmackImpl;
import com.galrarel.android.hotchat.core.xmpp.JidUtils;
import com.galrarel.android.hotchat.core.xmpp.PacketParser;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Backend;

/**
 * A signed-in user creates a room with two friends through
 * CreateMultiUserChatActivity (hc:room_new at the backend stand-in, muc_new back), the room opens
 * in MultiChatActivity, and a text typed there reaches another member's device over the
 * backend's MUC, while a member's reply, sent by the app's own connection on that member's
 * device, shows in the open room. The process holds one current user and one room cache, which
 * the group chat reads to tell its own echo apart: it is the receiver's while a message travels.
 * A member's rename of the room, and of the member's own nick (found here by the old nick, as
 * the room names senders by nick), arrive as the settings screen sends them; an invited member's
 * device gets the room, and loses it (the open room closes) when the admin removes the member.
 * A member's bubble (he writes under his room nick) opens his profile, is collected as his and is
 * found by the room's search under his name; a new room has no name of its own.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RoomChatTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    private static boolean hasText(List<ChatMessage> rows, String text, int direction) {
        for (ChatMessage row : rows) {
            if (row.getDirection() == direction && row.getMessage() instanceof Type101Message
                    && text.equals(((Type101Message) row.getMessage()).getBody())) {
                return true;
            }
        }
        return false;
    }

    /**
     * What a member's own device sends to the room, sent again every 2 s until it has arrived here,
     * each time once that device is in the room (as the room screen checks): a second join that the
     * device makes while signing in can end with it out of the room.
     */
    private static void sendUntil(final SmackImpl member, final String roomId, final BaseMessage message,
            final Callable<Boolean> arrived) throws Exception {
        final int[] polls = {0};
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (polls[0]++ % 100 == 0 && member.getStore().isOnline(roomId)) {
                    member.getStore().sendRoomRequest(roomId, message);
                }
                return arrived.call();
            }
        });
    }

    /** A plain XMPP client signed in as the account (once more if the TLS start or log-in stalls). */
    private static XMPPTCPConnection plainClient(Backend.Account a) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost(ApiUrls.XMPP_HOST).setPort(5222).setServiceName(Backend.DOMAIN)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        try {
            c.connect();
        } catch (SmackException.NoResponseException e) {
            c.disconnect();
            c.connect();
        }
        try {
            c.login(a.jid, a.token, "test");
        } catch (SmackException.NoResponseException e) {
            c.disconnect();
            c.connect();
            c.login(a.jid, a.token, "test");
        }
        return c;
    }

    /**
     * A member's own device: signed in as that member (who becomes the current user), with a
     * room store of its own, in the room when one is named.
     */
    /** This device's service is in the room (a member's notice sent before then does not reach it). */
    private static void waitUntilInRoom(final String roomId) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BoundService.bind().loadRoomMessages(roomId);
            }
        });
    }

    private static SmackImpl joinOnOwnConnection(Backend.Account b, String roomId, ChatRoomDao[] store) throws Exception {
        CurrentUserManager.setCurrentUser(new UserInfo(b.jid, b.pwd, b.token, b.nn, "", "1", "", b.phone, b.cc, "",
                b.aya, "", "", "", "", ""));
        store[0] = new SqliteChatRoomDao();
        SmackImpl peer = new SmackImpl();
        peer.setMessageStorage(new ChatDataSets());
        peer.getStore().setRoomStorage(store[0]);
        RoomTestSupport.peerLogin(peer, b);
        if (roomId != null) {
            assertTrue(peer.getStore().isOnline(roomId));
        }
        return peer;
    }

    @Test
    public void roomMadeOnTheScreensCarriesTextBothWays() throws Exception {
        final Backend.Account[] users = RoomTestSupport.signInWithFriends("Alice", "Bob", "Cara");
        // Alice calls Bob "Uncle Bob"; in the room he writes under his own nickname
        FriendApi.sendFriendNotice(users[1].aya, "Uncle Bob").executeSync();
        FriendManager.refreshFriendList();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Uncle Bob".equals(FriendManager.getFriendRemark(users[1].aya));
            }
        });
        Intent open = RoomTestSupport.createRoom("Uncle Bob", "Cara");
        final String roomId = open.getStringExtra("jid");
        assertTrue(open.getBooleanExtra("is_create", false));
        // before the room is synced from the backend
        assertEquals("Uncle Bob", MessageCache.getInstance().resolveNick(roomId, "Bob", null));
        GroupInfo room = MucApi.getMucInfo(roomId).executeSync().getRoom();
        assertEquals(users[0].jid, room.getAdmin());
        assertEquals(3, room.getMembers().size());

        ActivityController<MultiChatActivity> controller = Robolectric.buildActivity(MultiChatActivity.class, open).setup();
        MultiChatActivity chat = controller.get();
        final ListView list = (ListView) chat.findViewById(R.id.list);

        // Cara's device: a plain XMPP client in the room
        final List<String> atCara = new CopyOnWriteArrayList<>();
        XMPPTCPConnection cara = plainClient(users[2]);
        MultiUserChat caraRoom = MultiUserChatManager.getInstanceFor(cara).getMultiUserChat(JidUtils.toRoomJid(roomId));
        caraRoom.addMessageListener(new MessageListener() {
            public void processMessage(Message message) {
                BaseMessage body = PacketParser.parse(message.getBody());
                if (body instanceof Type101Message) {
                    atCara.add(((Type101Message) body).getBody());
                }
            }
        });
        caraRoom.join("Cara");
        // Bob's device: the app's own connection
        UserInfo alice = CurrentUserManager.getCurrentUser();
        SmackImpl bob = joinOnOwnConnection(users[1], roomId, new ChatRoomDao[1]);
        CurrentUserManager.setCurrentUser(alice);
        try {
            ((EditText) chat.findViewById(R.id.input_box)).setText("hello room");
            chat.findViewById(R.id.send_txt).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return atCara.contains("hello room");
                }
            });
            assertEquals("", ((EditText) chat.findViewById(R.id.input_box)).getText().toString());

            final int shown = list.getAdapter().getCount();
            sendUntil(bob, roomId, new Type101Message("hi alice"), new Callable<Boolean>() {
                public Boolean call() {
                    return hasText(MessageCache.getInstance().getCurrentMessages(), "hi alice", 0)
                            && list.getAdapter().getCount() > shown;
                }
            });
            // the chat list's row and the notification name the member who wrote; the title lists the members
            String sender = MessageCache.getInstance().getConversation(roomId).getJid();
            assertEquals("Uncle Bob", MessageCache.getInstance().resolveNick(roomId, sender, null));
            assertEquals("Alice, Cara, Uncle Bob", MessageCache.getInstance().getMemberNames(roomId));

            // Bob's bubble: his avatar opens his profile, and a favourite of his text names him
            int row = list.getAdapter().getCount() - 1;
            while (!(list.getAdapter().getItem(row) instanceof ChatMessage)
                    || ((ChatMessage) list.getAdapter().getItem(row)).getDirection() != 0) {
                row--;
            }
            View bubble = list.getAdapter().getView(row, null, list);
            bubble.findViewById(R.id.icon_head_portrait).performClick();
            Intent profile = shadowOf(chat).getNextStartedActivity();
            assertEquals(users[1].aya, ((UserInfo2) profile.getSerializableExtra("key_data")).getAya());
            bubble.findViewById(R.id.txt_message).performLongClick();
            ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_listview);
            menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !PublicAccountApi.getMyStore(users[0].aya).executeSync().getStoreList().isEmpty();
                }
            });
            assertEquals(users[1].jid, PublicAccountApi.getMyStore(users[0].aya).executeSync().getStoreList()
                    .get(0).getUserInfo().getJid());

            // the room's history search lists his message under his name
            SearchChatDataActivity search = Robolectric.buildActivity(SearchChatDataActivity.class, new Intent(chat,
                    SearchChatDataActivity.class).putExtra("chat_type", "1").putExtra("jid", roomId)).setup().get();
            ChatTestSupport.idle(100);
            ((EditText) search.findViewById(R.id.et_search_chat_data)).setText("alice");
            final ListView results = (ListView) search.findViewById(R.id.search_result_list);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return results.getAdapter().getCount() == 1;
                }
            });
            assertEquals("Uncle Bob", ((TextView) results.getAdapter().getView(0, null, results)
                    .findViewById(R.id.tv_search_chat_info_name)).getText().toString());
        } finally {
            CurrentUserManager.setCurrentUser(alice);
            bob.close();
            cara.disconnect();
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void roomRenamedByAMemberIsRetitledHere() throws Exception {
        Backend.Account[] users = RoomTestSupport.signInWithFriends("Alice", "Bob", "Cara");
        final String roomId = RoomTestSupport.createRoom("Bob", "Cara").getStringExtra("jid");
        UserInfo alice = CurrentUserManager.getCurrentUser();
        SmackImpl bob = joinOnOwnConnection(users[1], roomId, new ChatRoomDao[1]);
        CurrentUserManager.setCurrentUser(alice);
        waitUntilInRoom(roomId);
        try {
            // as ChatRoomSettingActivity does on the member's device: the backend, then the room
            MucApi.renameMuc(roomId, "Hikers").executeSync();
            sendUntil(bob, roomId, new RoomDataEvent("Bob", "Hikers"), new Callable<Boolean>() {
                public Boolean call() {
                    return "Hikers".equals(MessageCache.getInstance().getConversation(roomId).getNick());
                }
            });
            assertEquals(users[0].jid, MessageCache.getInstance().getConversation(roomId).getShortAdminJid());
            assertEquals(3, MessageCache.getInstance().getMembers(roomId).size());
        } finally {
            CurrentUserManager.setCurrentUser(alice);
            bob.close();
        }
    }

    @Test
    public void memberNickChangedByAMemberIsRenamedHere() throws Exception {
        final Backend.Account[] users = RoomTestSupport.signInWithFriends("Alice", "Bob", "Cara");
        final String roomId = RoomTestSupport.createRoom("Bob", "Cara").getStringExtra("jid");
        UserInfo alice = CurrentUserManager.getCurrentUser();
        SmackImpl bob = joinOnOwnConnection(users[1], roomId, new ChatRoomDao[1]);
        CurrentUserManager.setCurrentUser(alice);
        waitUntilInRoom(roomId);
        try {
            // as ChatRoomSettingActivity does on the member's device; the room knows him by his
            // display nickname, this device's members by jid
            MucApi.setMucNickname(roomId, users[1].jid, "Bobby").executeSync();
            sendUntil(bob, roomId, new UserDataEvent("Bob", "Bobby"), new Callable<Boolean>() {
                public Boolean call() {
                    return "Bobby".equals(MessageCache.getInstance().getMemberMap(roomId).get(users[1].jid).getNick());
                }
            });
        } finally {
            CurrentUserManager.setCurrentUser(alice);
            bob.close();
        }
    }

    @Test
    public void invitedMemberGetsTheRoomAndLosesItWhenRemoved() throws Exception {
        // this device is Bob's; Alice makes the room and removes him on hers
        Backend.Account[] users = RoomTestSupport.signInWithFriends("Bob", "Alice", "Cara");
        UserInfo bob = CurrentUserManager.getCurrentUser();
        final String roomId = "r" + System.nanoTime();
        SmackImpl alice = joinOnOwnConnection(users[1], null, new ChatRoomDao[1]);
        CurrentUserManager.setCurrentUser(bob);
        ActivityController<MultiChatActivity> controller = null;
        // the room's members are synced when the invite arrives and again when the room opens
        final AtomicInteger synced = new AtomicInteger();
        Observer syncs = new Observer() {
            public void onEvent(EventType type, Object room) {
                if (roomId.equals(room)) {
                    synced.incrementAndGet();
                }
            }
        };
        EventBus.getInstance().subscribe(EventType.ISSUE_ROOM_USER_CHANGED, syncs);
        try {
            Map<String, String> members = new HashMap<>();
            members.put(users[0].jid, "Bob");
            members.put(users[2].jid, "Cara");
            assertTrue(alice.getStore().syncRoomSettings(roomId, "Alice", members, false));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return MessageCache.getInstance().getConversation(roomId) != null;
                }
            });
            controller = Robolectric.buildActivity(MultiChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    MultiChatActivity.class).putExtra("jid", roomId)).setup();
            final MultiChatActivity chat = controller.get();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return synced.get() >= 2;
                }
            });
            // the creator's name is not the room's: the title lists the members
            assertNull(MessageCache.getInstance().getConversation(roomId).getNick());

            assertTrue(alice.getStore().updateMemberList(roomId, Arrays.asList(users[0].jid)));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return chat.isFinishing();
                }
            });
            assertNull(MessageCache.getInstance().getConversation(roomId));
            assertEquals(2, MucApi.getMucInfo(roomId).executeSync().getRoom().getMembers().size());
        } finally {
            EventBus.getInstance().unsubscribe(syncs);
            CurrentUserManager.setCurrentUser(bob);
            alice.close();
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        }
    }
}
