package com.galrarel.android.hotchat.activity.chat;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.SelectChatRoomActivity;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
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
 * J36: a text bubble's "send to a friend" opens SelectedFriendActivity with the text; a friend's
 * row opens that chat with it, and the "chat room" entry leads through SelectChatRoomActivity to
 * the room, which sends it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ForwardTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    private static Intent forward() {
        // as ChatTxtView builds it
        return new Intent(RuntimeEnvironment.getApplication(), SelectedFriendActivity.class)
                .putExtra("forward", "cha_list_forward").putExtra("txt", "look at this")
                .putExtra("hotchat", CurrentUserManager.getCurrentUser().getHotchatId());
    }

    @Test
    public void textGoesToAFriendsChatOrIntoARoom() throws Exception {
        Backend.Account[] users = RoomTestSupport.signInWithFriends("Alice", "Bob", "Cara");
        final String roomId = RoomTestSupport.createRoom("Bob", "Cara").getStringExtra("jid");

        ActivityController<SelectedFriendActivity> first = Robolectric.buildActivity(SelectedFriendActivity.class, forward()).setup();
        Activity pick = first.get();
        ListView friends = (ListView) pick.findViewById(R.id.select_friend_list);
        friends.performItemClick(null, 0, 0);
        Intent chat = shadowOf(pick).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("look at this", chat.getStringExtra("txt"));
        assertEquals(users[1].jid, chat.getStringExtra("jid"));

        first.pause().stop().destroy();
        ActivityController<SelectedFriendActivity> second = Robolectric.buildActivity(SelectedFriendActivity.class, forward()).setup();
        pick = second.get();
        pick.findViewById(R.id.chat_room).performClick();
        Intent select = shadowOf(pick).getNextStartedActivity();
        assertEquals(SelectChatRoomActivity.class.getName(), select.getComponent().getClassName());
        ActivityController<SelectChatRoomActivity> third = Robolectric.buildActivity(SelectChatRoomActivity.class, select).setup();
        Activity rooms = third.get();
        ((ListView) rooms.findViewById(R.id.chat_room_list)).performItemClick(null, 0, 0);
        Intent room = shadowOf(rooms).getNextStartedActivity();
        assertEquals(roomId, room.getStringExtra("jid"));
        second.pause().stop().destroy();
        third.pause().stop().destroy();

        ActivityController<MultiChatActivity> controller = Robolectric.buildActivity(MultiChatActivity.class, room).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ChatMessage row : MessageCache.getInstance().getCurrentMessages()) {
                    if (row.getMessage() instanceof Type101Message
                            && "look at this".equals(((Type101Message) row.getMessage()).getBody())) {
                        return row.getStatus() > 0;
                    }
                }
                return false;
            }
        });
        controller.pause().stop().destroy();
    }
}
