/*
 * Checks what happens when each kind of received content in a one-to-one chat is tapped. The
 * friend's client sends five typed messages in a fixed order. The chat is opened and each row is
 * tapped, and each tap must start one particular activity with particular extras. `receive` holds
 * each send until the store has grown, so adapter positions 0 to 4 follow the send order: picture,
 * place, video, card, voice. `row`, `next` and `heard` rebuild a row view, take the next started
 * intent, and read the voice note's read flag. A second test presses a picture with real touch
 * events and expects only its menu.
 */
package com.galrarel.android.hotchat.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.ChatImageShowActivity;
import com.galrarel.android.hotchat.activity.VideoActivity;
import com.galrarel.android.hotchat.activity.WatchAddressActivity;
import com.galrarel.android.hotchat.activity.userinfo.FriendInfoActivity;
import com.galrarel.android.hotchat.core.cache3.AudioRecorder;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.typed.Type102Message;
import com.galrarel.android.hotchat.core.message.typed.Type103Message;
import com.galrarel.android.hotchat.core.message.typed.Type104Message;
import com.galrarel.android.hotchat.core.message.typed.Type105Message;
import com.galrarel.android.hotchat.core.message.typed.Type106Message;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.network.upload.FileUploader;
import com.galrarel.android.hotchat.core.network.upload.UploadUrls;
import com.galrarel.android.hotchat.core.upload.PicUploader;
import com.galrarel.android.hotchat.lib.net.http.ProgressListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What a friend sent opens on a tap: a picture in the picture
 * viewer (and its menu saves it to the phone), a place on the map screen, a video in the player,
 * a card in the profile, and a voice note plays (it is fetched from the backend stand-in first,
 * marked heard, and the music app is paused).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatReceivedContentTest {

    @Test
    public void tappedBubblesOpenTheirViewersAndVoicePlays() throws Exception {
        ChatTestSupport s = ChatTestSupport.signedInWithFriend();
        // The clip goes into the app cache and is uploaded, so the backend holds a file at
        // `voiceUrl` before any voice message names it.
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hello.amr");
        FileOutputStream out = new FileOutputStream(clip);
        out.write("#!AMR\n hello".getBytes("UTF-8"));
        out.close();
        // Upload progress is not checked in this test, so the listener ignores every report.
        ProgressListener ignored = new ProgressListener() {
            @Override
            public void onProgress(long num) {
            }
        };
        // `upload()` returns its result directly, and the test takes the file's address from it
        // for the voice message.
        String voiceUrl = new FileUploader(clip.getPath(), ignored).upload().getFileUrl();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sent.jpg");
        out = new FileOutputStream(picture);
        out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, 4});
        out.close();
        // The picture's md5 from the upload result is passed as both of the first two fields of
        // the picture message.
        String pictureId = new PicUploader(picture.getPath(), ignored).upload().getInfo().getMd5();

        // The counts 1 to 5 make each message wait until the previous one is stored, which pins
        // the row order the taps below rely on.
        receive(s, new Type102Message(pictureId, pictureId, "400", "300").toString(), 1);
        receive(s, new Type106Message("1 Harbour Road", "22.28", "114.17", "mapshot").toString(), 2);
        receive(s, new Type104Message("/file/v1", "8", "15B", "cover1", "320", "240").toString(), 3);
        // The card carries the friend's aya, which is what the opened profile is checked against.
        receive(s, new Type105Message("", "bob", s.friend.aya, "1").toString(), 4);
        receive(s, new Type103Message(voiceUrl, "3").toString(), 5);
        ActivityController<ChatActivity> controller = s.openChat();
        try {
            ChatActivity chat = controller.get();
            ListView list = (ListView) chat.findViewById(R.id.list);
            // `receive` gives up silently when its loop runs out, so a message that never arrived
            // shows up here as a count below five.
            assertEquals(5, chat.chatAdapter.getCount());

            row(list, 0).findViewById(R.id.img_message).performClick();
            Intent images = next(chat, ChatImageShowActivity.class);
            // Position 0 in a list of one: the picture is the only one in the chat, so the viewer
            // is handed just that message.
            assertEquals(0, images.getIntExtra("position", -1));
            assertEquals(1, ((List<?>) images.getSerializableExtra("chat_list")).size());

            // a received picture's menu: collect, forward, save to phone, resend
            ShadowToast.reset();
            row(list, 0).findViewById(R.id.img_message).performLongClick();
            ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_listview);
            // Index 2 picks the third menu item, which is "save to phone" in the order given
            // above; `performItemClick` takes the row view, its position and its id.
            menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
            // Up to 100 idle rounds are allowed for the save to finish and show its toast; the
            // assertion after the loop fails if none came.
            for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
                ChatTestSupport.idle(50);
            }
            assertEquals(chat.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());

            row(list, 1).findViewById(R.id.address_pic).performClick();
            Intent place = next(chat, WatchAddressActivity.class);
            assertEquals("22.28", place.getStringExtra("latitude"));
            assertEquals("114.17", place.getStringExtra("longitude"));

            row(list, 2).findViewById(R.id.pic).performClick();
            Intent video = next(chat, VideoActivity.class);
            assertEquals("/file/v1", video.getStringExtra("video_url"));
            assertEquals("cover1", video.getStringExtra("pic_url"));

            // The card row has no inner target checked here, so the click goes to the row view
            // itself.
            row(list, 3).performClick();
            Intent card = next(chat, FriendInfoActivity.class);
            assertEquals(s.friend.aya, ((UserInfo2) card.getSerializableExtra("key_data")).getAya());

            // the voice note is fetched to where the player looks for it, then played
            String path = AudioRecorder.getPath(UploadUrls.resolveUrl(voiceUrl));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
            row(list, 4).findViewById(R.id.click_play_area).performClick();
            // Poll until the last stored message, the voice note, is marked read, which follows
            // the fetch and the start of playback.
            for (int i = 0; i < 100 && !heard(s.friend.jid); i++) {
                ChatTestSupport.idle(50);
            }
            assertTrue(heard(s.friend.jid));
            boolean musicPaused = false;
            // Robolectric records every broadcast the app sent. With `|=`, any one pause command
            // to the music service sets the flag, whatever came before or after it.
            for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                musicPaused |= "com.android.music.musicservicecommand".equals(broadcast.getAction())
                        && "pause".equals(broadcast.getStringExtra("command"));
            }
            assertTrue(musicPaused);
        } finally {
            // This runs even when an assertion fails, so the activity is torn down and the support
            // is closed in every case.
            controller.pause().stop().destroy();
            s.close();
        }
    }

    @Test
    public void aLongPressOnAPictureOpensOnlyItsMenu() throws Exception {
        ChatTestSupport s = ChatTestSupport.signedInWithFriend();
        receive(s, new Type102Message("pic1", "pic1", "400", "300").toString(), 1);
        ActivityController<ChatActivity> controller = s.openChat();
        try {
            ChatActivity chat = controller.get();
            ListView list = (ListView) chat.findViewById(R.id.list);
            // `getChildAt` counts from the first visible row. With one header and nothing
            // scrolled, this is child 1, the first message row on screen.
            View picture = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition())
                    .findViewById(R.id.img_message);
            long down = SystemClock.uptimeMillis();
            // Press at (1,1) and let the main looper run 100 ms past the long-press timeout, so
            // the long-press callback fires before the finger is lifted.
            picture.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
            ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
            // The lift comes after the long press, so it must not also count as a tap; the null
            // check on the next started activity proves no viewer opened.
            picture.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
            ShadowLooper.idleMainLooper();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(chat).getNextStartedActivity());
        } finally {
            controller.pause().stop().destroy();
            s.close();
        }
    }

    /** The friend sends a message; it is in order the count-th of the chat once it has come. */
    private static void receive(ChatTestSupport s, String json, int count) throws Exception {
        // The loop stops at the count or after 150 idle rounds, whichever comes first; callers
        // check the result themselves.
        s.peer.send(s.me.jid, json);
        for (int i = 0; i < 150 && ChatData.getFriendInstance().getMessages(s.friend.jid).size() < count; i++) {
            ChatTestSupport.idle(20);
        }
    }

    private static View row(ListView list, int index) {
        // A fresh row is built from the adapter with no view to reuse. The index is shifted by the
        // header count because the list's adapter also counts header views.
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }

    private static Intent next(ChatActivity chat, Class<?> expected) {
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static boolean heard(String jid) {
        // Takes the last stored message to be the voice note. An empty list or a message of
        // another type makes this throw instead of returning false.
        List<ChatMessage> rows = ChatData.getFriendInstance().getMessages(jid);
        ChatMessage voice = rows.get(rows.size() - 1);
        return ((Type103Message) voice.getMessage()).isRead();
    }
}
