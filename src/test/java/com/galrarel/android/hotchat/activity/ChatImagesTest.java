/*
 * Checks the picture viewer and the album screen against two picture messages. The viewer opens at
 * extra position 1. The test checks the pager's size and current page, clicks the album button,
 * and builds the album from the recorded intent. It then taps the first cell and checks that the
 * intent back to the viewer carries position 0. BoundService.bind runs first, as the activities
 * need the service.
 */
package com.galrarel.android.hotchat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.typed.Type102Message;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * A chat's pictures open in the pager at the tapped one; the album button shows them all,
 * and a tap there opens the pager at that picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatImagesTest {

    /**
     * Only the packet id, picture and timestamp are set; the thumbnail URL is the image URL plus
     * "?thumb".
     */
    private static ChatMessage picture(String id, String url, long time) {
        ChatMessage message = new ChatMessage();
        message.setPacketId(id);
        message.setMessage(new Type102Message(url, url + "?thumb", "200", "100"));
        message.setTimestamp(time);
        return message;
    }

    @Test
    public void picturesPageAndOpenFromTheAlbum() {
        BoundService.bind();
        ArrayList<ChatMessage> pictures = new ArrayList<ChatMessage>();
        pictures.add(picture("p1", "a.jpg", 1500000000000L));
        // Two days (2 * 24 * 3600 * 1000 ms) after the first picture.
        pictures.add(picture("p2", "b.jpg", 1500000000000L + 2 * 24 * 3600 * 1000L));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatImageShowActivity.class)
                .putExtra("chat_list", pictures).putExtra("position", 1);
        ChatImageShowActivity viewer = Robolectric.buildActivity(ChatImageShowActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.chat_image_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens at the index passed in the "position" extra.
        assertEquals(1, pager.getCurrentItem());

        viewer.findViewById(R.id.chat_img_show_photo_album).performClick();
        // Robolectric only records the start, so the album activity is built by hand from the
        // recorded intent.
        Intent albumIntent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ChatImagePhotoAlbumActivity.class.getName(), albumIntent.getComponent().getClassName());

        ChatImagePhotoAlbumActivity album = Robolectric.buildActivity(ChatImagePhotoAlbumActivity.class, albumIntent)
                .setup().get();
        GridView grid = (GridView) album.findViewById(R.id.grad_view_album);
        assertEquals(2, grid.getAdapter().getCount());
        // getView builds a fresh cell for row 0 outside any layout pass, and the click goes to its
        // grid_item child.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_item).performClick();
        Intent back = shadowOf(album).getNextStartedActivity();
        assertEquals(ChatImageShowActivity.class.getName(), back.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check.
        assertEquals(0, back.getIntExtra("position", -1));
    }
}
