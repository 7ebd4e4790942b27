/*
 * Walks one sent text through every entry of its long-press menu in a single test, because each
 * step builds on the chat state the previous one left. ChatTestSupport provides a signed-in
 * account with one friend, and a peer whose next(type) returns the next packet of that type the
 * friend receives. Type 101 carries text and 702 a recall. The finally block tears down every
 * activity controller and closes the support object, so a failed assertion does not leave the chat
 * open for later tests.
 */
package com.galrarel.android.hotchat.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message2.MessageToRequest;
import com.galrarel.android.hotchat.core.model.News.StoreListModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The long-press menu of a sent text copies it, collects it at the backend stand-in,
 * forwards it through the friend picker into a chat, sends it again, and recalls it: the friend
 * is told to drop it and the bubble turns into a recall notice.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatBubbleTest {

    /**
     * Positions of the entries in the bubble's menu list, in the order the menu shows them.
     */
    private static final int COPY = 0, COLLECT = 1, FORWARD = 2, RESEND = 3, RECALL = 4;

    @Test
    public void sentTextIsCopiedCollectedForwardedResentAndRecalled() throws Exception {
        ChatTestSupport s = ChatTestSupport.signedInWithFriend();
        ActivityController<ChatActivity> controller = s.openChat();
        ActivityController<ChatActivity> forwarded = null;
        try {
            ChatActivity chat = controller.get();
            ((EditText) chat.findViewById(R.id.input_box)).setText("see you at six");
            chat.findViewById(R.id.send_txt).performClick();
            // The friend must receive the text before the menu is tried.
            assertEquals("see you at six", s.peer.next(101).getString("data"));
            ListView list = (ListView) chat.findViewById(R.id.list);

            choose(list, COPY);
            ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("see you at six", clipboard.getText().toString());

            choose(list, COLLECT);
            List<StoreListModel.StoreItem> stored = null;
            // The collected text reaches the store asynchronously. The store list is fetched again
            // every 50 ms, up to 100 times, until it has an item.
            for (int i = 0; i < 100 && (stored == null || stored.isEmpty()); i++) {
                ChatTestSupport.idle(50);
                stored = PublicAccountApi.getMyStore(s.me.aya).executeSync().getStoreList();
            }
            assertEquals("see you at six", stored.get(0).getContents());

            choose(list, FORWARD);
            Intent pick = shadowOf(chat).getNextStartedActivity();
            assertEquals(SelectedFriendActivity.class.getName(), pick.getComponent().getClassName());
            SelectedFriendActivity friends = Robolectric.buildActivity(SelectedFriendActivity.class, pick).setup().get();
            ListView friendList = (ListView) friends.findViewById(R.id.select_friend_list);
            // Header rows come first in the adapter, so the first friend sits at index
            // getHeaderViewsCount().
            int row = friendList.getHeaderViewsCount();
            friendList.performItemClick(friendList.getAdapter().getView(row, null, friendList), row, row);
            Intent open = shadowOf(friends).getNextStartedActivity();
            // Picking a friend opens a chat with them, and the forwarded text reaches the peer as
            // another type 101 packet.
            forwarded = Robolectric.buildActivity(ChatActivity.class, open).setup();
            assertEquals("see you at six", s.peer.next(101).getString("data"));
            // The forwarded chat is closed and the field cleared at once, so the finally block
            // does not destroy it a second time.
            forwarded.pause().stop().destroy();
            forwarded = null;

            choose(list, RESEND);
            assertEquals("see you at six", s.peer.next(101).getString("data"));

            // the first message is recalled: its row becomes the recall notice
            ChatMessage first = ChatData.getFriendInstance().getMessages(s.friend.jid).get(0);
            // The first stored message is read before the recall, so its packet id can be matched
            // against the recall's msgId.
            choose(list, RECALL);
            JSONObject recall = s.peer.next(702);
            assertEquals(first.getPacketId(), recall.getString("msgId"));
            // The recall reaches the local store off the main thread. The loop waits until the
            // first message becomes a MessageToRequest, the form its recall notice takes.
            for (int i = 0; i < 100 && !(ChatData.getFriendInstance().getMessages(s.friend.jid).get(0).getMessage()
                    instanceof MessageToRequest); i++) {
                ChatTestSupport.idle(50);
            }
            assertTrue(ChatData.getFriendInstance().getMessages(s.friend.jid).get(0).getMessage() instanceof MessageToRequest);
        } finally {
            if (forwarded != null) {
                forwarded.pause().stop().destroy();
            }
            // The main chat is torn down last, then s.close() releases what signedInWithFriend set
            // up.
            controller.pause().stop().destroy();
            s.close();
        }
    }

    /** Long-presses the first bubble and picks an entry of its menu. */
    private static void choose(ListView list, int entry) {
        // The first bubble is the first row after the headers. Its menu is the latest dialog,
        // whose list items are clicked by position.
        View bubble = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.txt_message);
        bubble.performLongClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_listview);
        menu.performItemClick(menu.getAdapter().getView(entry, null, menu), entry, entry);
    }
}
