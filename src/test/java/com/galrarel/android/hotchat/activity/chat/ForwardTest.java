package com.galrarel.android.hotchat.activity.chat;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.FriendSettingActivity;
import com.galrarel.android.hotchat.activity.SelectChatRoomActivity;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.activity.userinfo.FriendInfoActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.helper.FriendHelper;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A text bubble's "send to a friend" opens SelectedFriendActivity with the text; a friend's
 * row opens that chat with it, and the "chat room" entry leads through SelectChatRoomActivity to
 * the room, which sends it. A friend's card recommended from his settings goes out with his photo and
 * sex.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ForwardTest {

    /**
     * Binds the app's service before each test, ahead of the sign-in that each test starts with.
     */
    @Before
    public void bindService() {
        BoundService.bind();
    }

    /**
     * Reads the current user's hotchat id, so it must be called only after the sign-in has set
     * that user.
     */
    private static Intent forward() {
        // as ChatTxtView builds it
        return new Intent(RuntimeEnvironment.getApplication(), SelectedFriendActivity.class)
                .putExtra("forward", "cha_list_forward").putExtra("txt", "look at this")
                .putExtra("hotchat", CurrentUserManager.getCurrentUser().getHotchatId());
    }

    @Test
    public void textGoesToAFriendsChatOrIntoARoom() throws Exception {
        // Users are indexed in the order named: users[0] is Alice, signed in on this device,
        // users[1] is Bob and users[2] is Cara.
        Backend.Account[] users = RoomTestSupport.signInWithFriends("Alice", "Bob", "Cara");
        // Only the room's jid is kept, to match it against the room picked later in
        // SelectChatRoomActivity.
        final String roomId = RoomTestSupport.createRoom("Bob", "Cara").getStringExtra("jid");

        ActivityController<SelectedFriendActivity> first = Robolectric.buildActivity(SelectedFriendActivity.class, forward()).setup();
        Activity pick = first.get();
        ListView friends = (ListView) pick.findViewById(R.id.select_friend_list);
        // Row 0 is Bob, as the jid check below shows; the click starts ChatActivity with the text,
        // and getNextStartedActivity reads that intent without running the chat.
        friends.performItemClick(null, 0, 0);
        Intent chat = shadowOf(pick).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("look at this", chat.getStringExtra("txt"));
        assertEquals(users[1].jid, chat.getStringExtra("jid"));

        // The first picker is torn down and a fresh one is built from the same intent, so the room
        // path starts on a new screen.
        first.pause().stop().destroy();
        ActivityController<SelectedFriendActivity> second = Robolectric.buildActivity(SelectedFriendActivity.class, forward()).setup();
        pick = second.get();
        pick.findViewById(R.id.chat_room).performClick();
        Intent select = shadowOf(pick).getNextStartedActivity();
        assertEquals(SelectChatRoomActivity.class.getName(), select.getComponent().getClassName());
        ActivityController<SelectChatRoomActivity> third = Robolectric.buildActivity(SelectChatRoomActivity.class, select).setup();
        Activity rooms = third.get();
        ((ListView) rooms.findViewById(R.id.chat_room_list)).performItemClick(null, 0, 0);
        // Row 0 has to be the room created above, as the jid check confirms.
        Intent room = shadowOf(rooms).getNextStartedActivity();
        assertEquals(roomId, room.getStringExtra("jid"));
        second.pause().stop().destroy();
        third.pause().stop().destroy();

        // Opening the room with the intent the picker started is what sends the forwarded text; no
        // view is clicked here.
        ActivityController<MultiChatActivity> controller = Robolectric.buildActivity(MultiChatActivity.class, room).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ChatMessage row : MessageCache.getInstance().getCurrentMessages()) {
                    if (row.getMessage() instanceof Type101Message
                            && "look at this".equals(((Type101Message) row.getMessage()).getBody())) {
                        // A matching row whose status is 0 or below returns false, so waitFor
                        // keeps polling until the status rises above 0.
                        return row.getStatus() > 0;
                    }
                }
                return false;
            }
        });
        controller.pause().stop().destroy();
    }

    @Test
    public void aFriendsCardIsRecommendedWithHisPhotoAndSex() throws Exception {
        // As above, users[1] is Bob, whose card is recommended, and users[2] is Cara, who receives
        // it.
        Backend.Account[] users = RoomTestSupport.signInWithFriends("Alice", "Bob", "Cara");
        // Bob's card as the contacts tab opens it, then its settings' "recommend to a friend"
        Intent card = new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity.class)
                .putExtra("key_data", FriendHelper.getFriend(users[1].aya));
        ActivityController<FriendInfoActivity> info = Robolectric.buildActivity(FriendInfoActivity.class, card).setup();
        // title_set starts the friend settings screen, and that screen is built from the intent
        // read here.
        info.get().findViewById(R.id.title_set).performClick();
        ActivityController<FriendSettingActivity> settings = Robolectric.buildActivity(FriendSettingActivity.class,
                shadowOf(info.get()).getNextStartedActivity()).setup();
        settings.get().findViewById(R.id.recommend_to_friend).performClick();
        Activity pick = Robolectric.buildActivity(SelectedFriendActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        ((ListView) pick.findViewById(R.id.select_friend_list)).performItemClick(null, 1, 1);
        assertEquals("Send Bob's card to Cara?", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_title)).getText().toString());
        // Confirming starts Cara's chat, and the intent carries Bob's aya, photo and sex as the
        // card.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        Intent chat = shadowOf(pick).getNextStartedActivity();
        assertEquals(users[2].jid, chat.getStringExtra("jid"));
        assertEquals(users[1].aya, chat.getStringExtra("hotchat"));
        assertEquals(users[1].photo, chat.getStringExtra("photo"));
        assertEquals(users[1].sex, chat.getStringExtra("sex"));
        info.pause().stop().destroy();
        settings.pause().stop().destroy();
    }
}
