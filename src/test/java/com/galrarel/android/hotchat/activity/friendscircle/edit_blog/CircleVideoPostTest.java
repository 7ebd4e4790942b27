/*
 * Records a video through the post editor without running the camera. The editor's video icon must
 * start CameraActivity for a result with is_video set. The test writes the clip and a first-frame
 * PNG itself and hands them back, with the clip's facts, through receiveResult. The editor must
 * then show its video area and disable the icon. send goes through BlogPublishQueue, and once the
 * queue is empty the post is read from bob's friends feed to check its video, its size and the
 * size of its cover.
 */
package com.galrarel.android.hotchat.activity.friendscircle.edit_blog;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.camera.CameraActivity;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;
import com.galrarel.android.hotchat.server.blog.BlogPublishQueue;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.Backend;

/** A video recorded from the post editor is previewed there and published with its cover. */
@RunWith(RobolectricTestRunner.class)
public class CircleVideoPostTest {

    @Before
    public void bind() {
        // The binding is set before each test so the editor finds it at setup.
        BoundService.bind();
    }

    @Test
    public void recordedVideoIsPosted() throws Exception {
        Backend backend = Backend.startOnce();
        // bob is created on the backend but never signed in. alice signs in after him, so she is
        // the current user and the post's author.
        Backend.Account bob = backend.createAccount("86", "13911110077", "x", "Bob");
        Backend.Account alice = signIn(backend);
        // Friends on both sides; the check at the end reads the post through bob's friends feed.
        alice.getFriends().add(bob.aya);
        bob.getFriends().add(alice.aya);
        BlogEditActivity editor = Robolectric.buildActivity(BlogEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlogEditActivity.class).putExtra("send_to", 0))
                .setup().get();

        editor.findViewById(R.id.icon_blog_video).performClick();
        // The camera activity is never built; the test plays its part, working from the intent the
        // editor started.
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertTrue(camera.intent.getBooleanExtra("is_video", false));
        // the camera records into save_path and hands back the first frame and the clip's facts
        File clip = new File(camera.intent.getStringExtra("save_path"));
        clip.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(clip);
        // Writes 2048 zero bytes, so clip.length() is 2048, and the post's video size is expected
        // to read "2048".
        out.write(new byte[2048]);
        out.close();
        File frame = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame.png");
        out = new FileOutputStream(frame);
        // The frame is 64 by 48, matching the width and height extras, so the cover checks expect
        // "64" and "48".
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent recorded = new Intent().putExtra("save_path", clip.getPath())
                .putExtra("save_frame_path", frame.getPath()).putExtra("video_duration", 6)
                .putExtra("save_file_size", clip.length()).putExtra("width", 64).putExtra("height", 48);
        // receiveResult gives the editor RESULT_OK and the recorded extras as the answer to the
        // camera request. The next line checks that this request used VIDEO_CAPTURE.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, recorded);
        assertEquals(BaseActivity.VIDEO_CAPTURE, camera.requestCode);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.video_layout).getVisibility());
        assertFalse(editor.findViewById(R.id.icon_blog_video).isEnabled());

        // Sending queues the post, and the test waits until the queue is empty before reading the
        // feed.
        editor.findViewById(R.id.send_blog).performClick();
        final BlogPublishQueue queue = BlogPublishQueue.getInstance();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return queue.getBlogs().isEmpty();
            }
        });
        GetBlogResultsModel.BlogItem post = BlogApi.getFriendsBlogs(bob.aya, "-1", "1", "10").executeSync()
                .getBlogs().get(0);
        assertFalse(post.getVideo().isEmpty());
        // The video size matches save_file_size, and the width and height of photo 0 match the
        // width and height extras.
        assertEquals("2048", post.getVideoSize());
        assertEquals("64", post.getPhotos().get(0).getWidth());
        assertEquals("48", post.getPhotos().get(0).getHeight());
    }
}
