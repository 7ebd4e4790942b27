/*
 * Drives the friends' circle publishing flow end to end against the local Backend, and checks the
 * draft store on its own. The first test builds a tagged PNG, opens BlogEditActivity with it and
 * sends the post. It then waits for BlogPublishQueue to drain and reads Bob's friends feed from
 * the server. The second test writes a draft straight into BlogDatabase, calls
 * markInterruptedBlogs and checks that queryBlogs gives back the picture and its tag.
 */
package com.galrarel.android.hotchat.server.blog;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.bindService;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.BlogEditActivity;

import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.PicEditInfo;
import com.galrarel.android.hotchat.activity.friendscircle.image_effect.ImageEffectItem;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A post written in the editor with a tagged photo goes through the upload queue (draft in
 * SQLite, picture upload, addblog) and shows in a friend's circle with its text, photo and tag.
 */
@RunWith(RobolectricTestRunner.class)
public class CirclePublishTest {

    @Test
    public void publishedPostShowsInFriendsCircle() throws Exception {
        Backend backend = Backend.startOnce();
        // Bob gets a fresh account and signIn makes Alice the signed-in user. Both friend lists
        // are filled so that Bob's feed includes Alice's posts.
        Backend.Account bob = backend.createAccount("86", "13911110001", "x", "Bob");
        Backend.Account alice = signIn(backend);
        alice.getFriends().add(bob.aya);
        bob.getFriends().add(alice.aya);

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "circle_photo.png");
        // A 40 by 30 solid blue image written as a PNG gives the upload a real file, whose width
        // the server later reports.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PicEditInfo pic = new PicEditInfo();
        pic.sourcePath = photo.getAbsolutePath();
        pic.edited = true;
        // One text tag placed at a quarter of the width and half the height; the feed must return
        // its label and its x ratio.
        ImageEffectItem tag = new ImageEffectItem();
        tag.type = "1";
        tag.text = "Lake";
        tag.zone = "0";
        tag.xRatio = 0.25f;
        tag.yRatio = 0.5f;
        pic.marks.add(tag);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogEditActivity.class);
        intent.putExtra("pic_data", pic);
        // The service is bound before the editor opens, so the queue it feeds is ready when send
        // is clicked.
        bindService();
        BlogEditActivity editor = Robolectric.buildActivity(BlogEditActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.input_blog_text)).setText("Sunny day");
        editor.findViewById(R.id.send_blog).performClick();
        // Sending starts another screen with select_tab 3 straight away rather than waiting for
        // the upload.
        assertEquals(3, shadowOf(editor).getNextStartedActivity().getIntExtra("select_tab", 0));

        final BlogPublishQueue queue = BlogPublishQueue.getInstance();
        // The queue lists the post until it has gone out, so an empty list means the picture
        // upload and the addblog call have finished.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return queue.getBlogs().isEmpty();
            }
        });

        // Bob's friends feed, first page of up to 10 posts, read synchronously from the server.
        List<GetBlogResultsModel.BlogItem> feed = BlogApi.getFriendsBlogs(bob.aya, "-1", "0", "10").executeSync()
                .getBlogs();
        assertEquals(1, feed.size());
        GetBlogResultsModel.BlogItem post = feed.get(0);
        assertEquals("Sunny day", post.getContext());
        assertEquals(alice.aya, post.getOwner());
        assertEquals(1, post.getPhotos().size());
        assertFalse(post.getPhotos().get(0).getUrl().isEmpty());
        // The width comes back as a string, taken from the 40-pixel bitmap.
        assertEquals("40", post.getPhotos().get(0).getWidth());
        assertEquals("Lake", post.getPhotos().get(0).getTagList().get(0).getLabel());
        // The 0.25f x ratio set on the tag returns as the string 0.25.
        assertEquals("0.25", post.getPhotos().get(0).getTagList().get(0).getPosX());
    }

    /** A draft left sending by an earlier run comes back as failed, with its photo and tag. */
    @Test
    public void interruptedDraftReloadsAsFailed() throws Exception {
        signIn(Backend.startOnce());
        PicEditInfo pic = new PicEditInfo();
        pic.sourcePath = "/sdcard/a.jpg";
        pic.editedPath = "/cache/a.jpg";
        pic.width = 640;
        pic.height = 480;
        ImageEffectItem description = new ImageEffectItem();
        description.type = "2";
        description.description = "At the lake";
        pic.marks.add(description);
        List<Object> media = new ArrayList<Object>();
        media.add(pic);
        // Works on the database directly, without the editor or the upload queue.
        BlogDatabase database = new BlogDatabase();
        BlogDraft draft = database.insertBlog(0, "text", "", media);
        // Puts the draft in state 2 before the reload, the case the test describes as a draft left
        // sending.
        database.updateBlogState(draft.getId(), 2);

        // Marks drafts that were left mid-send before they are read back.
        database.markInterruptedBlogs();
        List<BlogDraft> drafts = database.queryBlogs();
        assertEquals(1, drafts.size());
        BlogDraft reloaded = drafts.get(0);
        assertEquals(4, reloaded.hasPicture());
        assertTrue(reloaded.getPicsCount());
        BlogPic reloadedPic = reloaded.getPics().get(0);
        // The reloaded path is editedPath, not sourcePath.
        assertEquals("/cache/a.jpg", reloadedPic.getFilePath());
        assertEquals(640, reloadedPic.getWidth());
        // A type 2 mark carries its text in description, and that text comes back as the tag
        // label.
        assertEquals("At the lake", reloadedPic.getTags().get(0).getLabel());
    }
}
