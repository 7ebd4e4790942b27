/*
 * Covers the settings screen of a one-to-one chat. Before each test the friend sends three texts,
 * the test waits until all are stored, opens the chat, and builds the settings screen from the
 * intent the title bar's button started. Tests pin, mute and clear; search for a message; set a
 * background from a picked and cropped photo and reset it; and reopen the settings after the
 * friend has removed the user. After each test the mute entry is removed and the support is
 * closed.
 */
package com.galrarel.android.hotchat.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.crop_photo.CropPhotoActivity;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache2.ChatBackgroundStore;
import com.galrarel.android.hotchat.core.cache2.MsgNotRemindStore;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.message.notice.Type620Message;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The settings of a one-to-one chat, opened from the chat's title bar, pin
 * and mute it, search its messages (a hit reopens the chat at that message), set and reset its
 * background from a picked and cropped photo, and clear its history.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatSettingTest {

    private ChatTestSupport s;
    private ActivityController<ChatActivity> chat;
    private ChatSettingActivity settings;

    @Before
    public void openSettings() throws Exception {
        s = ChatTestSupport.signedInWithFriend();
        // Only the second text contains "tea", so the search below expects exactly one hit, on
        // that message.
        s.peer.send(s.me.jid, new Type101Message("coffee at nine").toString());
        s.peer.send(s.me.jid, new Type101Message("or tea at ten").toString());
        s.peer.send(s.me.jid, new Type101Message("see you").toString());
        // Up to 150 idle rounds for all three texts to be stored before the chat opens; a slower
        // arrival would leave rows missing from the list.
        for (int i = 0; i < 150 && ChatData.getFriendInstance().getMessages(s.friend.jid).size() < 3; i++) {
            ChatTestSupport.idle(100);
        }
        chat = s.openChat();
        chat.get().findViewById(R.id.chat_set).performClick();
        // The settings screen is built from the intent the chat started, so it gets the same
        // extras the app passes.
        settings = Robolectric.buildActivity(ChatSettingActivity.class, shadowOf(chat.get()).getNextStartedActivity())
                .setup().get();
    }

    @After
    public void close() {
        chat.pause().stop().destroy();
        // This removes the mute entry that the mute test adds for this friend.
        MsgNotRemindStore.remove(s.friend.jid);
        s.close();
    }

    @Test
    public void chatIsPinnedMutedAndCleared() {
        settings.findViewById(R.id.set_chat_top).performClick();
        // Pinning both selects the view and adds the friend's jid to the cached `TOP_LIST`.
        assertTrue(settings.findViewById(R.id.set_chat_top).isSelected());
        assertTrue(((List<?>) CacheManager.getObjectSubCache().get(CacheKey.TOP_LIST)).contains(s.friend.jid));
        settings.findViewById(R.id.set_chat_remind).performClick();
        assertTrue(MsgNotRemindStore.contains(s.friend.jid));

        // Clearing asks first in a popup, and `empty_chat_record` confirms; after that the
        // friend's stored messages are gone.
        settings.findViewById(R.id.clear_chat_record).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.empty_chat_record).performClick();
        assertTrue(ChatData.getFriendInstance().getMessages(s.friend.jid).isEmpty());
    }

    @Test
    public void searchFindsAMessageAndOpensTheChatThere() throws Exception {
        settings.findViewById(R.id.search_chat_record).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        // The search screen is started with a `chat_type` extra of "0".
        assertEquals("0", open.getStringExtra("chat_type"));
        SearchChatDataActivity search = Robolectric.buildActivity(SearchChatDataActivity.class, open).setup().get();
        ChatTestSupport.idle(100);
        ((EditText) search.findViewById(R.id.et_search_chat_data)).setText("tea");
        ListView results = (ListView) search.findViewById(R.id.search_result_list);
        // Results appear asynchronously after the text changes, so poll until the list is
        // non-empty. The check that follows requires exactly one hit.
        for (int i = 0; i < 100 && results.getAdapter().getCount() == 0; i++) {
            ChatTestSupport.idle(20);
        }
        assertEquals(1, results.getAdapter().getCount());

        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(s.friend.jid, chat.getStringExtra("jid"));
        // The `position` extra indexes the friend's stored message list, and here it must point at
        // "or tea at ten".
        int position = chat.getIntExtra("position", -1);
        assertEquals("or tea at ten", ((Type101Message) ChatData.getFriendInstance().getMessages(s.friend.jid)
                .get(position).getMessage()).getBody());
    }

    @Test
    public void backgroundIsSetFromACroppedPhotoAndReset() throws Exception {
        settings.findViewById(R.id.set_find_chat_background).performClick();
        SetChatBackgroundActivity background = Robolectric.buildActivity(SetChatBackgroundActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        // A 600 by 800 JPEG in the cache stands for the photo picked in the gallery.
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2288aa);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        background.findViewById(R.id.select_photo_chat_background).performClick();
        Intent gallery = shadowOf(background).getNextStartedActivity();
        // The picked photo's file `Uri` is returned as the gallery result, and the background
        // screen responds by starting the crop screen.
        shadowOf(background).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent cut = shadowOf(background).getNextStartedActivity();
        assertEquals(CropPhotoActivity.class.getName(), cut.getComponent().getClassName());
        CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class, cut).setup().get();
        // Confirming the crop finishes it with a result, which is passed back to the background
        // screen.
        crop.findViewById(R.id.ok).performClick();
        shadowOf(background).receiveResult(cut, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The stored background path must be the crop's `output_path`, and that file must hold
        // data.
        String saved = ChatBackgroundStore.get(s.friend.jid);
        assertEquals(cut.getStringExtra("output_path"), saved);
        assertTrue(new File(saved).length() > 0);
        // After saving, the background screen starts the chat again.
        assertEquals(ChatActivity.class.getName(),
                shadowOf(background).getNextStartedActivity().getComponent().getClassName());

        // Choosing the default removes the stored entry and deletes the cropped file.
        background.findViewById(R.id.default_chat_background).performClick();
        assertFalse(ChatBackgroundStore.contains(s.friend.jid));
        assertFalse(new File(saved).exists());
    }

    @Test
    public void settingsReopenedAfterTheFriendLeftOfferNothingOnHisBehalf() throws Exception {
        // bob deletes alice: her app drops him from the cached friend list
        s.peer.sendNotice(s.me.jid, new Type620Message(s.friend.jid).toString());
        for (int i = 0; i < 150 && FriendManager.findFriendByJid(s.friend.jid) != null; i++) {
            ChatTestSupport.idle(100);
        }
        assertNull(FriendManager.findFriendByJid(s.friend.jid));
        // the settings screen, recreated as Android does after a rotation, now has no friend
        ChatSettingActivity again = Robolectric.buildActivity(ChatSettingActivity.class, settings.getIntent())
                .setup().get();
        // Neither complain nor the friend's photo may start anything once the friend is gone.
        again.findViewById(R.id.set_group_chat_complain).performClick();
        again.findViewById(R.id.chat_user_photo).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
