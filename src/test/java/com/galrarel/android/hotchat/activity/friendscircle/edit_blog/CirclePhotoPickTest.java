/*
 * Covers the post editor's local photo picker. gallery writes PNG files to the cache dir and
 * serves their paths from a media-store provider. The editor's photo icon starts
 * BlogPhotoMoreActivity, and that same intent is used to build the picker. The test waits for the
 * picker's list to show two rows, taps cells, checks the count on the send button and sends. The
 * intent the picker then starts goes to the editor through newIntent, and the editor's grid must
 * hold the picked photos in tap order. A second test starts the picker with now_count 8 and checks
 * that only one more photo can be picked.
 */
package com.galrarel.android.hotchat.activity.friendscircle.edit_blog;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.gallery;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.local_photo.BlogPhotoMoreActivity;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Backend;

/** Photos picked from the device's album in the post editor's photo picker join the post. */
@RunWith(RobolectricTestRunner.class)
public class CirclePhotoPickTest {

    @Before
    public void setUp() {
        // Each test gets a new current user and the binding before any screen is built.
        signIn(Backend.startOnce());
        BoundService.bind();
    }

    @Test
    public void pickedPhotosJoinThePost() throws Exception {
        // Three photos go into the "Camera" album in the order Beach, Hill, Lake, and the returned
        // array indexes them the same way.
        File[] files = gallery("Beach.PNG", "Hill.png", "Lake.jpg");
        ActivityController<BlogEditActivity> editor = Robolectric.buildActivity(BlogEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlogEditActivity.class).putExtra("send_to", 0))
                .setup();
        editor.get().findViewById(R.id.icon_blog_photo).performClick();
        // The picker is built from the intent the editor started, so it gets whatever extras the
        // editor set.
        Intent pick = shadowOf(editor.get()).getNextStartedActivity();
        final BlogPhotoMoreActivity picker = Robolectric.buildActivity(BlogPhotoMoreActivity.class, pick).setup()
                .get();
        final ListView grid = (ListView) picker.findViewById(R.id.local_photo_grid);
        // The list may not be filled right after setup, so the test polls until two rows show.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        // the header row holds the newest two photos, the grid the rest
        View header = grid.getAdapter().getView(0, null, grid);
        // Taps the header's center cell and then the left cell of row 1. The asserts below show
        // that these are files[0] and files[2].
        header.findViewById(R.id.frame_center).performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.frame_left).performClick();
        // The send label ends in the number of photos picked, here "(2)".
        assertEquals(picker.getString(R.string.send) + "(2)",
                ((android.widget.TextView) picker.findViewById(R.id.photo_send)).getText().toString());
        picker.findViewById(R.id.photo_send).performClick();

        Intent back = shadowOf(picker).getNextStartedActivity();
        // Delivers the picker's intent to the editor, which is still running, as a new intent;
        // this is how the picks reach its grid.
        editor.newIntent(back);
        @SuppressWarnings("unchecked")
        List<PicEditInfo> pics = (List<PicEditInfo>) back.getSerializableExtra("pic_data_list");
        // The order follows the taps: Beach first, then Lake. Hill was not picked.
        assertEquals(files[0].getPath(), pics.get(0).sourcePath);
        assertEquals(files[2].getPath(), pics.get(1).sourcePath);
        assertEquals(2, ((EditPhotoView) editor.get().findViewById(R.id.pic_grid)).getListSize());
    }

    /** A post holds nine photos at most: with eight in the editor, only one more can be picked. */
    @Test
    public void pickingStopsAtNinePhotos() throws Exception {
        // Three photos give two rows, so two cells could be tapped.
        gallery("One.png", "Two.png", "Three.png");
        final BlogPhotoMoreActivity picker = Robolectric.buildActivity(BlogPhotoMoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlogPhotoMoreActivity.class).putExtra("now_count", 8))
                .setup().get();
        final ListView grid = (ListView) picker.findViewById(R.id.local_photo_grid);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Two rows again: the header holds two photos and the second row holds the third.
                return grid.getAdapter().getCount() == 2;
            }
        });
        View header = grid.getAdapter().getView(0, null, grid);
        // With now_count 8 and a limit of nine, the first tap is taken and the second refused. So
        // center_select is set, right_select is not, and the label reads "(1)".
        header.findViewById(R.id.frame_center).performClick();
        header.findViewById(R.id.frame_right).performClick();
        assertEquals(true, header.findViewById(R.id.center_select).isSelected());
        assertEquals(false, header.findViewById(R.id.right_select).isSelected());
        assertEquals(picker.getString(R.string.send) + "(1)",
                ((android.widget.TextView) picker.findViewById(R.id.photo_send)).getText().toString());
    }
}
