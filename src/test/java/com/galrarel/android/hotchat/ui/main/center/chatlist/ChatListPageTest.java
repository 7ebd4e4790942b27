/*
 * Runs one long scenario on the chats tab. ChatTestSupport supplies a signed-in user and a friend,
 * and the friend sends a typed text message. The test polls until the conversation row appears,
 * then changes cached friends, unread counts and the top list, and checks the row each time. Every
 * check asks the adapter for a fresh row view, so a change shows without laying the list out
 * again. choose drives the long-press menu. The finally block closes the activity and the chat
 * setup even when an assert fails.
 */
package com.galrarel.android.hotchat.ui.main.center.chatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.chat.ChatActivity;
import com.galrarel.android.hotchat.activity.chat.ChatTestSupport;
import com.galrarel.android.hotchat.activity.search.SearchActivity;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.helper.GuideStorage;
import com.galrarel.android.hotchat.lib.util.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The chats tab lists the conversation a friend's message started, with its text and
 * unread count; a tap opens the chat (only a toast once he is no longer a friend), the header
 * opens the search, and the long-press menu pins the row to the top and deletes the conversation.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatListPageTest {

    @Test
    public void conversationIsListedOpenedPinnedAndDeleted() throws Exception {
        // Guide state is saved after the friend setup and before the activity is built, so
        // MainActivity opens directly on its tabs.
        ChatTestSupport s = ChatTestSupport.signedInWithFriend();
        GuideStorage.saveGuideState(RuntimeEnvironment.getApplication(), true, AppInfo.getVersionCode());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity main = controller.get();
            main.findViewById(R.id.tab_chat).performClick();
            // The friend's side sends a Type101Message to the user's jid; it arrives
            // asynchronously, hence the polling below.
            s.peer.send(s.me.jid, new Type101Message("lunch?").toString());
            ListView list = (ListView) main.findViewById(R.id.chat_user_list);
            // Polls up to 150 times, idling 100 between checks, until a second row appears. Row 0
            // is the search header and row 1 the conversation.
            for (int i = 0; i < 150 && list.getAdapter().getCount() < 2; i++) {
                ChatTestSupport.idle(100);
            }
            assertEquals(2, list.getAdapter().getCount());
            View row = list.getAdapter().getView(1, null, list);
            assertEquals("bob", text(row, R.id.tv_receive_user_name));
            assertEquals("lunch?", text(row, R.id.tv_receive_user_message));
            // One received message gives an unread count of "1".
            assertEquals("1", text(row, R.id.unread_count));

            // the row's picture is the friend's photo
            FriendList cached = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
            // Setting the photo and putting the list back makes the next getView read it. The
            // icon's tag holds the URL that UploadResponse builds from the file name.
            cached.getFriendsByJid().get(s.friend.jid).setPhoto("bob.jpg");
            CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, cached);
            assertEquals(UploadResponse.buildUrl("bob.jpg"),
                    list.getAdapter().getView(1, null, list).findViewById(R.id.icon_chat).getTag());

            // many unread messages show as 99+
            ChatData.getFriendInstance().setUnreadCount(s.friend.jid, 120);
            // An unread count of 120 is shown as "99+".
            assertEquals("99+", text(list.getAdapter().getView(1, null, list), R.id.unread_count));

            row.performClick();
            Intent chat = shadowOf(main).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            // The chat intent names the friend through its "jid" extra.
            assertEquals(s.friend.jid, chat.getStringExtra("jid"));
            // Row 0's all_search view opens SearchActivity.
            list.getAdapter().getView(0, null, list).findViewById(R.id.all_search).performClick();
            assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

            // Menu entry 0 pins the row: the friend's jid is then in the TOP_LIST cache entry.
            choose(list.getAdapter().getView(1, null, list), 0);
            List<?> top = (List<?>) CacheManager.getObjectSubCache().get(CacheKey.TOP_LIST);
            assertTrue(top.contains(s.friend.jid));

            // someone no longer a friend: the row only tells so
            FriendList friends = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
            // Removing him from the cached friends makes the next tap show not_friend_not_chat and
            // start nothing.
            friends.getFriendsByJid().remove(s.friend.jid);
            CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, friends);
            list.getAdapter().getView(1, null, list).performClick();
            // Lets posted work run before the latest toast is read.
            ChatTestSupport.idle(0);
            assertEquals(main.getString(R.string.not_friend_not_chat), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());

            // Menu entry 1 deletes: only the header row is left, and ChatData no longer holds a
            // session for the friend.
            choose(list.getAdapter().getView(1, null, list), 1);
            assertEquals(1, list.getAdapter().getCount());
            assertNull(ChatData.getFriendInstance().getSession(s.friend.jid));
        } finally {
            // Teardown runs on failure too: the activity first, then the chat setup.
            controller.pause().stop().destroy();
            s.close();
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-presses a row and picks an entry of its menu. */
    private static void choose(View row, int entry) {
        // the menu opens for a press at least half a second after the one before it
        SystemClock.sleep(600);
        // The long press opens a dialog whose id_listview holds the menu. The entry's row view is
        // built and passed as the clicked item.
        row.performLongClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_listview);
        menu.performItemClick(menu.getAdapter().getView(entry, null, menu), entry, entry);
    }
}
