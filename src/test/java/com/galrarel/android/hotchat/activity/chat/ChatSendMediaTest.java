/*
 * Drives each way of sending media from a one-to-one chat opened before every test. Each test then
 * reads the next message of one type that the friend's client got and checks its fields. Addresses
 * of uploaded files are checked against "/file/" plus the md5 hex of the bytes written, and
 * pictures are fetched back and hashed. Pickers (album, friend list, collection) are built as
 * their own activities from the intent the chat started. Their result goes back to the chat
 * through `receiveResult`, as Android would deliver it. The helpers at the end write files, render
 * PNGs, fetch URLs and hash bytes.
 */
package com.galrarel.android.hotchat.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.activity.camera.CameraActivity;
import com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport;
import com.galrarel.android.hotchat.activity.home_page.StoreActivity;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache3.AudioRecorder;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.model.News.AyaRecord;
import com.galrarel.android.hotchat.core.network.transfer.UploadManager;
import com.galrarel.android.hotchat.ui.send_message_layout.SendMessageGridView;
import com.galrarel.android.hotchat.ui.send_message_layout.SendMessageMenuItem;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * From a one-to-one chat, a voice clip, a recent or album photo, a recorded
 * video, a friend's card and a collected place go out; files are uploaded to the backend stand-in
 * first, and the friend's client gets the message with the uploaded file's address. A clip whose
 * upload failed goes out from its bubble's retry button.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatSendMediaTest {

    /**
     * The support, controller and activity are shared by each test: built anew in `openChat` and
     * released in `closeChat`.
     */
    private ChatTestSupport s;
    private ActivityController<ChatActivity> controller;
    private ChatActivity chat;

    @Before
    public void openChat() throws Exception {
        s = ChatTestSupport.signedInWithFriend();
        controller = s.openChat();
        chat = controller.get();
    }

    @After
    public void closeChat() {
        // The chat is destroyed before the support is closed, because the support holds the
        // session the chat was opened on.
        controller.pause().stop().destroy();
        s.close();
    }

    @Test
    public void voiceClipIsUploadedThenSent() throws Exception {
        // Only the hash of these bytes matters: the sent address must be "/file/" plus their md5.
        byte[] clip = "#!AMR\n fake voice frames".getBytes("UTF-8");
        File file = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.amr"), clip);
        // what the recorder panel hands over when the user releases "send"
        chat.onSendAudio(new AudioRecorder.AudioFile(file.getPath()));

        // `next(103)` gives the next message of type 103 that the friend's client received.
        JSONObject voice = s.peer.next(103);
        // The address comes from the content, so the same bytes always map to the same
        // "/file/<md5>".
        assertEquals("/file/" + md5(clip), voice.getString("data"));
        assertEquals("1", voice.getString("data2"));
    }

    @Test
    public void voiceClipWhoseUploadFailedIsSentFromTheRetryButton() throws Exception {
        // an empty clip: the backend stand-in refuses the upload
        File file = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.amr"), new byte[0]);
        // The message row is stored before the upload ends, which is why the last row below is
        // this clip.
        chat.onSendAudio(new AudioRecorder.AudioFile(file.getPath()));
        List<ChatMessage> rows = ChatData.getFriendInstance().getMessages(s.friend.jid);
        ChatMessage row = rows.get(rows.size() - 1);
        // Wait while `UploadManager` still counts this message as uploading, up to 100 idle
        // rounds, so the status read next is the final one.
        for (int i = 0; i < 100 && UploadManager.getInstance().isUploading(row.getMessage()); i++) {
            ChatTestSupport.idle(50);
        }
        // The row must end in status 4, the state in which the retry button below is checked.
        assertEquals(4, row.getStatus());
        ListView list = (ListView) chat.findViewById(R.id.list);
        // The failed clip is the last message, so its adapter position is the header count plus
        // the message count minus one.
        View again = list.getAdapter().getView(list.getHeaderViewsCount() + rows.size() - 1, null, list)
                .findViewById(R.id.again_send);
        assertEquals(View.VISIBLE, again.getVisibility());

        byte[] clip = "#!AMR\n second take".getBytes("UTF-8");
        // The same path is rewritten with new bytes before the retry. The sent address matches the
        // second take's md5, so the retry reads the file again and does not reuse the failed
        // upload.
        write(file, clip);
        again.performClick();
        assertEquals("/file/" + md5(clip), s.peer.next(103).getString("data"));
    }

    @Test
    public void recentPhotoIsUploadedThenSent() throws Exception {
        // A 1200 by 900 source, so the width check on the sent picture below shows whether it was
        // scaled.
        File picture = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "recent.png"), 1200, 900);
        // A one-row gallery cursor: path, name, size, and date added in seconds (milliseconds
        // divided by 1000), matching the unit of `DATE_ADDED`.
        CircleTestSupport.Gallery.images = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.Images.ImageColumns.DATE_ADDED});
        CircleTestSupport.Gallery.images.addRow(new Object[] {picture.getPath(), "recent.png", picture.length(),
                System.currentTimeMillis() / 1000});
        // Registering the provider under `MediaStore.AUTHORITY` sends the app's gallery queries to
        // the cursor above.
        Robolectric.buildContentProvider(CircleTestSupport.Gallery.class).create(MediaStore.AUTHORITY);

        // the album button offers the photo just taken; a tap on it sends it
        chat.findViewById(R.id.open_album).performClick();
        // The album button shows a popup that offers the recent photo; tapping it sends the photo.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.iv_recent_picture).performClick();

        JSONObject image = s.peer.next(102);
        // The picture is fetched back from the backend and hashed, so its id must be the md5 of
        // the bytes actually served, not of the local file.
        byte[] served = fetch(ApiUrls.PIC_URL_PREFIX + image.getString("data"));
        assertEquals(image.getString("data"), md5(served));
        // For a 1200 by 900 source, `data3` must be 800 or less.
        assertTrue(Integer.parseInt(image.getString("data3")) <= 800);
    }

    @Test
    public void albumPhotoIsPickedThenSent() throws Exception {
        // An empty gallery cursor means there is no recent photo, so the album button starts the
        // picker instead of a popup.
        CircleTestSupport.Gallery.images = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.Images.ImageColumns.DATE_ADDED});
        Robolectric.buildContentProvider(CircleTestSupport.Gallery.class).create(MediaStore.AUTHORITY);
        // with no photo just taken, the album button opens the picker, here on an album of one photo
        chat.findViewById(R.id.open_album).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        // The gallery holds one photo only after the pick intent is taken, and that is what the
        // picker then lists.
        CircleTestSupport.gallery("only.png");
        ChatLocalPhotoActivity picker = Robolectric.buildActivity(ChatLocalPhotoActivity.class, pick).setup().get();
        final ListView grid = (ListView) picker.findViewById(R.id.local_photo_list);
        // The picker loads its grid asynchronously; wait until the one photo is listed.
        CircleTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        });
        // Tapping `frame_left` of row 0 selects the photo, and `photo_send` then finishes the
        // picker with the selection as its result.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.frame_left).performClick();
        picker.findViewById(R.id.photo_send).performClick();
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        JSONObject image = s.peer.next(102);
        assertEquals(image.getString("data"), md5(fetch(ApiUrls.PIC_URL_PREFIX + image.getString("data"))));
    }

    @Test
    public void panelGridItemOpensTheCamera() throws Exception {
        // one page of the send panel, built as a layout inflates it, with a "take a photo" item
        SendMessageGridView page = new SendMessageGridView(chat, null);
        page.setData(Arrays.asList(new Gson().fromJson("{'type':'CAPTURE_PICTURE'}", SendMessageMenuItem.class)));
        // Item 0 is the only item; the parent view and the id are not needed here.
        page.performItemClick(null, 0, 0);
        Intent camera = shadowOf(chat).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
    }

    @Test
    public void recordedVideoIsUploadedThenSent() throws Exception {
        byte[] video = "fake mp4 frames".getBytes("UTF-8");
        File file = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4"), video);
        File cover = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png"), 320, 240);

        chat.findViewById(R.id.open_video).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The video button starts the same camera activity as photos, told apart only by the
        // `is_video` extra.
        assertTrue(camera.getBooleanExtra("is_video", false));
        // These extras are what a finished recording returns: video and cover paths, a duration of
        // 7000, the byte size, and the frame size.
        Intent recorded = new Intent().putExtra("save_path", file.getPath()).putExtra("save_frame_path", cover.getPath())
                .putExtra("video_duration", 7000).putExtra("save_file_size", (long) video.length)
                .putExtra("width", 320).putExtra("height", 240);
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, recorded);

        JSONObject sent = s.peer.next(104);
        assertEquals("/file/" + md5(video), sent.getString("data"));
        // seconds, rounded up, and the size as the bubble shows it
        assertEquals("8", sent.getString("data2"));
        // The size is the byte count followed by "B": the 15 bytes of "fake mp4 frames" become
        // "15B".
        assertEquals(video.length + "B", sent.getString("data3"));
        assertEquals("320", sent.getString("data5"));
        assertEquals("240", sent.getString("data6"));
    }

    @Test
    public void friendsCardIsSent() throws Exception {
        chat.findViewById(R.id.open_business_card).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        SelectedFriendActivity friends = Robolectric.buildActivity(SelectedFriendActivity.class, pick).setup().get();
        ListView list = (ListView) friends.findViewById(R.id.select_friend_list);
        // The first row after the headers is the only friend, bob.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Picking a friend asks for confirmation first, and the dialog title names the friend;
        // `btn_sure` confirms it.
        assertEquals("Send bob's card?", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        shadowOf(chat).receiveResult(pick, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());

        JSONObject card = s.peer.next(105);
        assertEquals("bob", card.getString("data2"));
        assertEquals(s.friend.aya, card.getString("data3"));
    }

    @Test
    public void collectedPlaceIsSent() throws Exception {
        // The place is collected on the backend and `executeSync` waits for it, so the collection
        // screen finds it when it loads. The record takes longitude "114.17" before latitude
        // "22.28".
        NewsApi.uploadStore(new AyaRecord(s.me.aya, "6", new AyaRecord.MediaData(s.me.aya, "1 Harbour Road",
                "114.17", "22.28", "mapshot", "", "", "", ""))).executeSync();

        chat.findViewById(R.id.open_collection).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, pick).setup().get();
        ListView list = (ListView) store.findViewById(R.id.storelist);
        // The list's count includes header and footer views, so it waits for at least two before
        // row 0 of the wrapped adapter is tapped.
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
            ChatTestSupport.idle(50);
        }
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).performClick();
        shadowOf(chat).receiveResult(pick, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());

        JSONObject place = s.peer.next(106);
        assertEquals("1 Harbour Road", place.getString("data"));
        // The message puts latitude before longitude, the reverse of the order the record was
        // built with above.
        assertEquals("22.28", place.getString("data2"));
        assertEquals("114.17", place.getString("data3"));
        assertEquals("mapshot", place.getString("data4"));
    }

    private static File write(File file, byte[] bytes) throws Exception {
        // `FileOutputStream` truncates an existing file, which is what lets the retry test replace
        // a clip in place.
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    private static File png(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap is one solid color. PNG is lossless, so the quality value 100 has no effect.
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reading stops when `read` returns -1 at end of stream; a full 8192-byte buffer is copied
        // before the next read.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            // `b & 0xff` turns a signed byte into 0 to 255, so byte -1 prints as "ff". Every byte
            // gives two lower-case digits, 32 in all.
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return hex.toString();
    }
}
