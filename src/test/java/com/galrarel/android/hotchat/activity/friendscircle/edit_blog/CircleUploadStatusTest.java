/*
 * Puts a one-photo post into BlogPublishQueue and waits until the queue keeps it with hasPicture()
 * at 4. It then opens UploadStatusActivity on that post. The single row must show the upload_fail
 * text and a visible resend button, and its delete button must empty both the queue and the list
 * at once.
 */
package com.galrarel.android.hotchat.activity.friendscircle.edit_blog;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.bindService;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.server.blog.BlogPublishQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A post whose photo cannot be uploaded stays in the queue as failed; the pending-uploads
 * screen shows it with resend and delete, and delete drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleUploadStatusTest {

    @Test
    public void failedUploadShowsAndIsDeleted() throws Exception {
        signIn(Backend.startOnce());
        PicEditInfo missing = new PicEditInfo();
        // No file is written at this path, so the photo cannot be read for upload. edited is set
        // to true on the photo.
        missing.sourcePath = "/nonexistent/photo.jpg";
        missing.edited = true;
        List<Object> media = new ArrayList<Object>();
        media.add(missing);
        final BlogPublishQueue queue = BlogPublishQueue.getInstance();
        // The arguments as passed are 0, the text "Lost photo", an empty string and the one-item
        // media list.
        queue.publish(0, "Lost photo", "", media);
        // Waits for the queue to hold exactly one post with hasPicture() at 4. The screen is built
        // only after that, so its first row is this post.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return queue.getBlogs().size() == 1 && queue.getBlogs().get(0).hasPicture() == 4;
            }
        });

        // The binding is set after the queue settles and before the screen is built.
        bindService();

        UploadStatusActivity activity = Robolectric.buildActivity(UploadStatusActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.upload_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.upload_fail), ((TextView) row.findViewById(R.id.upload_fail)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.pic_resend).getVisibility());

        // No wait follows the delete: the queue and the adapter are checked right after the click.
        row.findViewById(R.id.pic_delete).performClick();
        assertTrue(queue.getBlogs().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }
}
