/*
 * Starts MainActivity as a signed-in user with one mutual friend, opens the friends-circle tab and
 * taps the title's camera. It then does the camera's part itself: it writes a JPEG to the save
 * path the camera was given and returns that path. The result must launch BlogEditActivity with
 * the photo as its source. The test runs that editor, sends a post with text, waits for the
 * publish queue to empty, and reads the friend's feed at the backend. There it expects a single
 * post with the text and an uploaded photo.
 */
package com.galrarel.android.hotchat.ui.main.center.friendscircle;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.camera.CameraActivity;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.BlogEditActivity;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.PicEditInfo;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;
import com.galrarel.android.hotchat.helper.GuideStorage;
import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.server.blog.BlogPublishQueue;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Backend;

/** The friends-circle title's camera takes a photo that goes straight into a post. */
@RunWith(RobolectricTestRunner.class)
public class CirclePhotoPostTest {

    @Test
    public void photoTakenFromTheTitleIsPosted() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account bob = signIn(backend);
        Backend.Account alice = signIn(backend);
        alice.getFriends().add(bob.aya);
        bob.getFriends().add(alice.aya);
        GuideStorage.saveGuideState(RuntimeEnvironment.getApplication(), true, AppInfo.getVersionCode());
        // The sub-cache is opened for alice, the account signed in second.
        CacheManager.initObjectSubCache(alice.aya);
        BoundService.bind();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        MainActivity main = controller.get();

        main.findViewById(R.id.tab_friends_circle).performClick();
        main.findViewById(R.id.circle_photo_title).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // the camera writes its shot to the path it was given
        String shot = camera.getStringExtra("save_path");
        // A 64 by 48 JPEG at quality 90 is written to the requested path, so the editor and the
        // upload have a real image file to read.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        FileOutputStream out = new FileOutputStream(shot);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // RESULT_OK with the same path goes back to MainActivity, which must then open the editor.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("save_path", shot));

        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(BlogEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor's source path must equal the shot path, showing the camera result was passed
        // on unchanged.
        assertEquals(shot, ((PicEditInfo) edit.getSerializableExtra("pic_data")).sourcePath);
        BlogEditActivity editor = Robolectric.buildActivity(BlogEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.input_blog_text)).setText("Just now");
        editor.findViewById(R.id.send_blog).performClick();
        final BlogPublishQueue queue = BlogPublishQueue.getInstance();
        // Sending is queued, and an empty BlogPublishQueue is taken to mean the publish has
        // finished.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return queue.getBlogs().isEmpty();
            }
        });

        // bob's friend feed, read with the arguments -1, 0 and 10, must hold exactly alice's post.
        List<GetBlogResultsModel.BlogItem> feed = BlogApi.getFriendsBlogs(bob.aya, "-1", "0", "10").executeSync()
                .getBlogs();
        assertEquals(1, feed.size());
        assertEquals("Just now", feed.get(0).getContext());
        assertEquals(1, feed.get(0).getPhotos().size());
        // A non-empty photo URL shows the image reached the backend rather than only being named
        // in the post.
        assertFalse(feed.get(0).getPhotos().get(0).getUrl().isEmpty());
        // Teardown is inline, so it runs only when every assertion above has passed.
        controller.pause().stop().destroy();
    }
}
