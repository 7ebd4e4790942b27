package com.galrarel.android.hotchat.activity.qrcode;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.chat.MultiChatActivity;
import com.galrarel.android.hotchat.activity.chat.RoomTestSupport;
import com.galrarel.android.hotchat.core.account.AccountTestSupport;
import com.galrarel.android.hotchat.core.api.MucApi;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.server.BackgroundService;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A user who is not in a room reaches it by its code (ParseQRCodeActivity, as the scanner
 * hands on a decoded picture, opens the preview with the room's info) and taps "join": hc:room_add
 * at the backend stand-in, the muc_add notice back, and the room opens.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class JoinChatRoomTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    @Test
    public void joinAddsMeAndOpensTheRoom() throws Exception {
        RoomTestSupport.signInWithFriends("Alice", "Bob", "Cara");
        final String roomId = RoomTestSupport.createRoom("Bob", "Cara").getStringExtra("jid");

        // another user of the app signs in on this device
        Backend.Account dan = AccountTestSupport.signIn("135" + System.nanoTime() % 100000000L, "pass123", "Dan");
        CacheManager.initObjectSubCache(dan.jid);
        final BackgroundService service = BoundService.bind();
        service.login(dan.jid, dan.token);
        RoomTestSupport.waitSignedIn(service, null);

        // the room's code, decoded from a picture, as the scanner hands it on
        final Activity parse = Robolectric.buildActivity(ParseQRCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ParseQRCodeActivity.class)
                        .putExtra("scan_code_result", "hot_chat_room:" + roomId)).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(parse).peekNextStartedActivity() != null;
            }
        });
        Intent preview = shadowOf(parse).getNextStartedActivity();
        assertEquals(JoinChatRoomInfoActivity.class.getName(), preview.getComponent().getClassName());
        ActivityController<JoinChatRoomInfoActivity> controller = Robolectric.buildActivity(JoinChatRoomInfoActivity.class,
                preview).setup();
        final Activity join = controller.get();
        // the creator first, then the friends in the order of the member map the app sent
        String name = ((TextView) join.findViewById(R.id.chat_room_name)).getText().toString();
        assertTrue(name, name.equals("Alice,Bob,Cara") || name.equals("Alice,Cara,Bob"));
        join.findViewById(R.id.ensure_join_room).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(join).peekNextStartedActivity() != null;
            }
        });
        Intent room = shadowOf(join).getNextStartedActivity();
        assertEquals(MultiChatActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(roomId, room.getStringExtra("jid"));
        assertEquals(4, MucApi.getMucInfo(roomId).executeSync().getRoom().getMembers().size());
        assertNotNull(MessageCache.getInstance().getConversation(roomId));
        controller.pause().stop().destroy();
    }
}
