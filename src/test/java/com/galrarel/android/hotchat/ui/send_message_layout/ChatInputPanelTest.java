/*
 * Drives ChatActivity under Robolectric against the backend from Backend.startOnce. Before each
 * test, alice and bob become mutual friends, alice is logged in with her friend list cached, and
 * the chat with bob opens once the bound service reports connected. The FileWritingMediaRecorder
 * shadow makes recording create its output file, so the voice test works with a real file. The
 * tests send a voice clip (a 0 ms clip first, which is refused), put the first emoticon into the
 * input box, and set the font level from the title's popup.
 */
package com.galrarel.android.hotchat.ui.send_message_layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.Editable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.chat.ChatActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.FriendApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache2.SettingAttribute;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.typed.Type103Message;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonInputMethod;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.EmoticonInputPage;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.model.EmoticonItem;
import com.galrarel.android.hotchat.lib.emoticon.span.EmoticonSpanHelper;
import com.galrarel.android.hotchat.server.BackgroundService;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;

import stubserver.Backend;

/**
 * In a chat: a voice clip recorded on the tap-to-record page is sent (one of a
 * second or less is refused), an emoticon picked in the panel goes into the input box, and the
 * title's font icon sets the chat font size.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = ChatInputPanelTest.FileWritingMediaRecorder.class)
public class ChatInputPanelTest {

    /** The device's recorder writes its output file once recording starts. */
    @Implements(MediaRecorder.class)
    public static class FileWritingMediaRecorder extends ShadowMediaRecorder {
        /**
         * Runs the shadow's own start, then creates an empty file at the output path. An
         * IOException fails the test as an IllegalStateException.
         */
        @Implementation
        @Override
        protected void start() {
            super.start();
            try {
                new File(getOutputPath()).createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private ActivityController<ChatActivity> controller;
    private ChatActivity chat;
    /**
     * The chat partner; sentClip reads the stored messages by his jid.
     */
    private Backend.Account bob;

    @Before
    public void openChat() throws Exception {
        // a device with its storage card mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Backend backend = Backend.startOnce();
        // Same clock digits with prefixes 139 and 138, so alice and bob get different phone
        // numbers within one run.
        long n = System.nanoTime() % 100000000L;
        Backend.Account alice = backend.createAccount("86", "139" + n, "e10adc3949ba59abbe56e057f20f883e", "alice");
        bob = backend.createAccount("86", "138" + n, "e10adc3949ba59abbe56e057f20f883e", "bob");
        // Friendship is added on both sides before alice's friend list is fetched below.
        alice.getFriends().add(bob.aya);
        bob.getFriends().add(alice.aya);
        CurrentUserManager.setCurrentUser(new UserInfo(alice.jid, alice.pwd, alice.token, alice.nn, "", "1", "",
                alice.phone, alice.cc, "", alice.aya, "", "", "", "", ""));
        CacheManager.initObjectSubCache(alice.jid);
        BackgroundService service = BoundService.bind();
        // The friend list is fetched synchronously, normalized and cached under FRIENDS_LIST, all
        // before login and before the chat opens.
        FriendList friends = FriendApi.getFriend(alice.aya, alice.token).executeSync();
        friends.normalizeFriends();
        CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, friends);
        service.login(alice.jid, alice.token);
        // Polls up to 100 times, idling the main looper and sleeping 100 ms each time, so about 10
        // s at most; the assert below fails if the service never connects.
        for (int i = 0; i < 100 && !service.isConnected(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(service.isConnected());
        // The "jid" extra set to bob.jid picks the chat partner.
        controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("jid", bob.jid)).setup();
        chat = controller.get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void closeChat() {
        controller.pause().stop().destroy();
    }

    /** Taps "tap to record", lets the recorder start, records for the given time, then taps send. */
    private void recordAndSend(long millis) throws Exception {
        // a person's taps are never within the same millisecond as the last stop
        Thread.sleep(20);
        chat.findViewById(R.id.click_talk).performClick();
        // Moves the main looper's clock ahead 300 ms and runs the tasks due within that time.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Recording length passes in real time here, not looper time.
        Thread.sleep(millis);
        chat.findViewById(R.id.click_audio_record).findViewById(R.id.send).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first Type103Message among bob's stored rows, or null when none is stored.
     */
    private Type103Message sentClip() {
        List<ChatMessage> rows = ChatData.getFriendInstance().getMessages(bob.jid);
        for (ChatMessage row : rows) {
            if (row.getMessage() instanceof Type103Message) {
                return (Type103Message) row.getMessage();
            }
        }
        return null;
    }

    @Test
    public void voiceClipIsRecordedAndSent() throws Exception {
        chat.findViewById(R.id.open_audio_record).performClick();
        ShadowLooper.idleMainLooper();

        // A 0 ms clip must raise the record_time_hint toast and store no message.
        recordAndSend(0);
        assertEquals(LibApplication.getStringRes(R.string.record_time_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(null, sentClip());

        // 2100 ms is over the one-second minimum; the loop below then polls up to 300 times at 100
        // ms, about 30 s.
        recordAndSend(2100);
        for (int i = 0; i < 300 && sentClip() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(sentClip() != null);
    }

    @Test
    public void emoticonGoesIntoTheInputBox() {
        EditText input = (EditText) chat.findViewById(R.id.input_box);
        chat.findViewById(R.id.open_emoticon).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup bar = (ViewGroup) chat.findViewById(R.id.send_message_layout);
        EmoticonInputMethod keyboard = null;
        // Finds the emoticon keyboard by type among the bar's children; if several matched, the
        // last one would be kept.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof EmoticonInputMethod) {
                keyboard = (EmoticonInputMethod) bar.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        ViewPager pager = (ViewPager) keyboard.getChildAt(0);
        // The pager's first child holds the first EmoticonInputPage as its own first child.
        EmoticonInputPage page = (EmoticonInputPage) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        EmoticonItem first = (EmoticonItem) page.getAdapter().getItem(0);
        // Clicks position 0 with a null view; the assert below compares against the item read at
        // that same position.
        page.performItemClick(null, 0, 0);

        Editable text = input.getText();
        assertEquals(first.getText(), text.toString());
        // The inserted text must carry exactly one EmoticonSpan.
        assertEquals(1, text.getSpans(0, text.length(), EmoticonSpanHelper.EmoticonSpan.class).length);
    }

    @Test
    public void fontIconSetsTheChatFontSize() {
        chat.findViewById(R.id.chat_font_set).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((SeekBar) popup.getContentView().findViewById(R.id.adjust_size)).setProgress(4);
        // Seek bar progress 4 must be saved as font size level 15.
        assertEquals(15, SettingAttribute.loadFontSizeLevel());
        // closes by itself after 5 s
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        // After the looper's clock moves 5 s ahead, the popup must have closed without any tap.
        assertFalse(popup.isShowing());
    }
}
