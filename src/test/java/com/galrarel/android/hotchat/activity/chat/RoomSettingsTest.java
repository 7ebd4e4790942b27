/*
 * Drives the room settings screen and the screens it starts under Robolectric, against the stub
 * backend, from a room built in setup: Alice is signed in, with Bob, Cara and Dan as friends, and
 * the room holds Alice, Bob and Cara. Every screen is opened through open(), which records its
 * controller so that closeScreens can take each one down after the test. next() follows the intent
 * a screen just started and opens its target with that same intent, so the extras carry through.
 * Each outcome is checked at the backend through synchronous MucApi calls and in the MessageCache
 * the screens read, with waitFor polling until asynchronous replies have landed.
 */
package com.galrarel.android.hotchat.activity.chat;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.ChooseReplyActivity;
import com.galrarel.android.hotchat.activity.userinfo.FriendInfoActivity;
import com.galrarel.android.hotchat.core.api.MucApi;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.model.GroupInfo;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.Backend;

/**
 * The group settings screen of a room made on the screens (as
 * the room's "settings" button opens it), its member tiles and rows, the saved-groups list and the
 * '@' member picker, each checked at the backend stand-in and in the room cache the screens read.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RoomSettingsTest {

    /**
     * Accounts in sign-in order: index 0 is the signed-in Alice, 1 is Bob, 2 is Cara and 3 is Dan;
     * the tests rely on this order for users[1] and users[2].
     */
    private Backend.Account[] users;
    /**
     * The room's jid, taken from the intent the creation screen opens the room with; every screen
     * below is keyed by it.
     */
    private String roomId;

    @Before
    public void roomWithTwoFriends() throws Exception {
        BoundService.bind();
        users = RoomTestSupport.signInWithFriends("Alice", "Bob", "Cara", "Dan");
        // Creator plus Bob and Cara makes three members, the count that the tile positions and the
        // member assertions are built on.
        roomId = RoomTestSupport.createRoom("Bob", "Cara").getStringExtra("jid");
    }

    /** Screens opened by a test, closed after it (the app's EventBus caps live observers). */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /**
     * Kept in a field so that closeScreens can unsubscribe it even when the saved-list test fails
     * before its end.
     */
    private Observer listSyncs;

    @After
    public void closeScreens() {
        // Only the saved-list test sets this; in the other tests it stays null.
        if (listSyncs != null) {
            EventBus.getInstance().unsubscribe(listSyncs);
        }
        for (ActivityController<? extends Activity> controller : opened) {
            // Runs the rest of each lifecycle so that the screens' observers are released before
            // the next test subscribes its own.
            controller.pause().stop().destroy();
        }
    }

    /**
     * setup() takes the activity through create, start and resume; the controller is recorded for
     * teardown.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private Activity settings() {
        return open(ChatRoomSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatRoomSettingActivity.class).putExtra("jid", roomId));
    }

    /**
     * Takes the latest started intent off the screen's shadow; if the screen started nothing, the
     * intent is null and the test errors here rather than opening the wrong screen.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /**
     * Asks the backend directly, not the cache; a room the backend no longer returns counts as 0
     * members instead of failing.
     */
    private int backendMembers() {
        GroupInfo room = MucApi.getMucInfo(roomId).executeSync().getRoom();
        return room == null ? 0 : room.getMembers().size();
    }

    @Test
    public void addTileAddsAFriend() throws Exception {
        Activity screen = settings();
        GridView grid = (GridView) screen.findViewById(R.id.members);
        // three members, then the "add" tile
        grid.performItemClick(null, 3, 0);
        final Activity add = next(screen, AddFriendsToChatRoomActivity.class);
        RoomTestSupport.pick((ListView) add.findViewById(R.id.list), "Dan");
        add.findViewById(R.id.add_member).performClick();
        // The add screen finishes once its add request has completed, so the checks below see the
        // result.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // 4 is the three starting members plus Dan, in both the backend and the cache.
        assertEquals(4, backendMembers());
        assertEquals(4, MessageCache.getInstance().getMembers(roomId).size());
    }

    @Test
    public void deleteTileRemovesAMember() throws Exception {
        Activity screen = settings();
        GridView grid = (GridView) screen.findViewById(R.id.members);
        // the admin's "delete" tile follows the "add" tile
        grid.performItemClick(null, 4, 0);
        final Activity delete = next(screen, DeletePersonOfRoomActivity.class);
        ListView list = (ListView) delete.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        // The adapter can hold items other than RoomMember; only Bob's row is clicked, which marks
        // him for deletion.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof com.galrarel.android.hotchat.core.chatroom.db.RoomMember
                    && "Bob".equals(((com.galrarel.android.hotchat.core.chatroom.db.RoomMember) adapter.getItem(i)).getNick())) {
                list.performItemClick(adapter.getView(i, null, list), i, 0);
            }
        }
        delete.findViewById(R.id.delete).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return delete.isFinishing();
            }
        });
        // Three members minus Bob leaves 2, and Bob's jid (users[1]) is gone from the cached
        // member map.
        assertEquals(2, backendMembers());
        assertNull(MessageCache.getInstance().getMemberMap(roomId).get(users[1].jid));
    }

    @Test
    public void allMembersListsThemAndOpensAProfile() throws Exception {
        Activity screen = settings();
        screen.findViewById(R.id.layout_all_member).performClick();
        Activity members = next(screen, ChatRoomFriendListActivity.class);
        ListView list = (ListView) members.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        // -1 means that no row named Cara was found, which the assertion below rejects.
        int row = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof com.galrarel.android.hotchat.core.chatroom.db.RoomMember
                    && "Cara".equals(((com.galrarel.android.hotchat.core.chatroom.db.RoomMember) adapter.getItem(i)).getNick())) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        list.performItemClick(adapter.getView(row, null, list), row, 0);
        Intent profile = shadowOf(members).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
        // users[2] is Cara; the profile screen receives her UserInfo2 under "key_data".
        assertEquals(users[2].aya, ((UserInfo2) profile.getSerializableExtra("key_data")).getAya());
    }

    @Test
    public void renameGoesToTheBackendAndTheScreen() throws Exception {
        final Activity screen = settings();
        screen.findViewById(R.id.set_chat_room_name).performClick();
        // The rename dialog is the latest one shown after the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_reply)).setText("Hikers");
        dialog.findViewById(R.id.btn_sure).performClick();
        // Waits on the cached conversation name and only then checks the backend, so both places
        // carry the new name.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Hikers".equals(MessageCache.getInstance().getConversation(roomId).getNick());
            }
        });
        assertEquals("Hikers", MucApi.getMucInfo(roomId).executeSync().getRoom().getRoomName());
    }

    @Test
    public void deleteAndExitLeavesTheRoom() throws Exception {
        final Activity screen = settings();
        screen.findViewById(R.id.del_and_exit).performClick();
        // the confirm popup's "delete and exit"
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.del_and_exit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // The signed-in user has left, so 2 members remain (Bob and Cara), and the cache no longer
        // has the conversation.
        assertEquals(2, backendMembers());
        assertNull(MessageCache.getInstance().getConversation(roomId));
    }

    @Test
    public void savedToContactsTheRoomIsListedAndOpens() throws Exception {
        final Activity screen = settings();
        screen.findViewById(R.id.set_save_contacts).performClick();
        // The save toggle is shown as selected only once the save request has returned.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.set_save_contacts).isSelected();
            }
        });
        // The backend's saved-group list for Alice (users[0]) now holds the room.
        assertTrue(MucApi.getMucList(users[0].jid).executeSync().getGroups().containsKey(roomId));

        // ChatRoomListActivity (nothing in the app starts it) syncs the saved rooms with the backend
        final AtomicBoolean synced = new AtomicBoolean();
        listSyncs = new Observer() {
            public void onEvent(EventType type, Object room) {
                // Only an event with a null payload counts as the sync being done; events that
                // carry a room are ignored.
                if (room == null) {
                    synced.set(true);
                }
            }
        };
        // Subscribes before the list screen opens, so an event sent during its setup is not
        // missed.
        EventBus.getInstance().subscribe(EventType.ISSUE_ROOM_LIST_CHANGED, listSyncs);
        final Activity rooms = open(ChatRoomListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatRoomListActivity.class));
        final GridView grid = (GridView) rooms.findViewById(R.id.lv_save_room_data);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return synced.get();
            }
        });
        // Exactly one saved room, the one saved above; clicking its tile must open that room's
        // chat.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent room = shadowOf(rooms).getNextStartedActivity();
        assertEquals(MultiChatActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(roomId, room.getStringExtra("jid"));
    }

    @Test
    public void typedAtPicksMembersAndInsertsTheirNicks() throws Exception {
        MultiChatActivity chat = open(MultiChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MultiChatActivity.class).putExtra("jid", roomId));
        EditText input = (EditText) chat.findViewById(R.id.input_box);
        // typed at the cursor
        input.setText("hi ");
        input.setSelection(3);
        // Inserting "@" at cursor 3, after "hi ", is the keystroke that makes the chat start the
        // member picker for a result.
        input.getText().insert(3, "@");
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(1004, picker.requestCode);
        Activity choose = open(ChooseReplyActivity.class, picker.intent);
        GridView tiles = (GridView) choose.findViewById(R.id.choose_reply_gridview);
        // the other two members; the signed-in user is left out
        assertEquals(2, tiles.getAdapter().getCount());
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            View tile = tiles.getAdapter().getView(i, null, tiles);
            // Only Cara's tile is selected, so the result carries a single nick.
            if (((TextView) tile.findViewById(R.id.txt_name)).getText().toString().equals("Cara")) {
                tile.performClick();
            }
        }
        choose.findViewById(R.id.add).performClick();
        assertTrue(choose.isFinishing());
        // The chooser's result is handed to the chat by hand under the picker's intent, because
        // each screen here was built separately.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        // "hi @" plus "Cara " gives "hi @Cara "; the typed "@" is kept and the nick follows it
        // with a trailing space.
        assertEquals("hi @Cara ", input.getText().toString());
    }

    @Test
    public void roomCreatedFromTheSavedListIsSavedThere() throws Exception {
        Activity rooms = open(ChatRoomListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatRoomListActivity.class));
        rooms.findViewById(R.id.create_group_chat).performClick();
        Intent create = shadowOf(rooms).getNextStartedActivity();
        // Room creation started from the saved list carries save=true, and createRoom reuses that
        // intent, so the new room is marked saved in the cache and at the backend.
        assertTrue(create.getBooleanExtra("save", false));
        String saved = RoomTestSupport.createRoom(create, "Bob", "Dan").getStringExtra("jid");
        assertTrue(MessageCache.getInstance().getConversation(saved).isSave());
        assertTrue(MucApi.getMucList(users[0].jid).executeSync().getGroups().containsKey(saved));
    }
}
