/*
 * Drives ChatRoomCodeActivity for a room kept only in the local room store. It checks the header
 * name and the member count, and that the QR bitmap decodes with ZXing to hot_chat_room plus the
 * room id. The more menu is then opened twice through the latest popup window. The first time
 * saves the card into the app's image directory, named by the MD5 of the room id. The second time
 * uploads the card and starts SelectedFriendActivity with the uploaded image id and width. Native
 * graphics mode gives real pixels that ZXing can decode and that survive compression.
 */
package com.galrarel.android.hotchat.activity.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.SqliteChatRoomDao;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.zxing.decoding.BitmapLuminanceSource;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.testsupport.BoundService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import stubserver.Backend;

/** A room's card shows its name, members and code; it is saved to the gallery and sent to a friend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatRoomCodeTest {

    @Before
    public void setUp() {
        // The 10000001 in this user is what the send step must pass on as the hotchat extra.
        CurrentUserManager.setCurrentUser(new UserInfo("u1", "hash", "token", "Ann", "", "2", "", "13800002222", "86",
                "0101", "10000001", "", "", "1", "", "0"));
        // Binding in setUp starts every test with the app's background service bound.
        BoundService.bind();
    }

    @Test
    public void roomCardIsShownSavedAndSent() throws Exception {
        // The returned backend is not used; the server only has to be running for the upload that
        // sending performs.
        Backend.startOnce();
        // The room as this device's room store keeps it after joining.
        SqliteChatRoomDao rooms = new SqliteChatRoomDao();
        // u1 owns the room, matching the admin_jid extra, and two members are saved, so the count
        // must read 2 followed by the person string.
        rooms.saveRoom("r42", "u1", "Hikers", true);
        rooms.saveRoomMember("r42", "u1", "Ann", "", "10000001", "2", "0");
        rooms.saveRoomMember("r42", "u2", "Bob", "", "10000002", "1", "0");
        // MessageCache is given this DAO so the activity reads the room and members just saved.
        MessageCache.getInstance().setDao(rooms);

        Intent start = new Intent(RuntimeEnvironment.getApplication(), ChatRoomCodeActivity.class)
                .putExtra("room_rid", "r42").putExtra("admin_jid", "u1").putExtra("chat_room_name", "Hikers");
        ChatRoomCodeActivity activity = Robolectric.buildActivity(ChatRoomCodeActivity.class, start).setup().get();
        assertEquals("Hikers", ((TextView) activity.findViewById(R.id.room_user_name)).getText().toString());
        assertEquals("2" + activity.getString(R.string.person),
                ((TextView) activity.findViewById(R.id.person_num)).getText().toString());
        // The drawable's bitmap is decoded with MultiFormatReader over a HybridBinarizer, which
        // checks the encoded text and not only that an image is present.
        Bitmap code = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
        assertEquals("hot_chat_room:r42", new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(code)))).getText());

        activity.findViewById(R.id.btn_more).performClick();
        // The popup is fetched after each click, so each menu item is taken from the popup that
        // click showed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.save_pic).performClick();
        // Idling the main looper lets work posted by the save run before the file and toast are
        // checked.
        ShadowLooper.idleMainLooper();
        // Expected path: image directory, plus the MD5 of r42, plus .jpg; the toast must read that
        // full path followed by save_successful.
        String saved = LibApplication.getInstance().getImageDir() + FileUtils.getMd5("r42") + ".jpg";
        assertTrue(new File(saved).length() > 0);
        assertEquals(saved + activity.getString(R.string.save_successful), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_more).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.text_send_friend).performClick();
        Intent pick = null;
        // The upload runs before the friend picker starts, so the picker intent is polled for up
        // to about 5 seconds.
        for (int i = 0; i < 250 && pick == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            pick = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(pick);
        assertEquals(SelectedFriendActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("10000001", pick.getStringExtra("hotchat"));
        // The card went up to the server: its id is what the friend is sent.
        InputStream in = new URL(UploadResponse.buildUrl(pick.getStringExtra("image"))).openStream();
        Bitmap sent = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(pick.getStringExtra("width"), String.valueOf(sent.getWidth()));
    }
}
