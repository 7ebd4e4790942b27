/*
 * Tests the comment screen of alice's post, opened on bob's side. setUp stores the post, links the
 * two accounts as friends, reads the post back through bob's friends feed and binds the service.
 * open builds BlogCommentActivity with that post and keeps its controller in screen, which close
 * pauses after each test. The first test picks an album photo through the screen started for
 * result and feeds the result back by hand, then polls the server until the comment exists. The
 * second expects a long press to offer removal only on bob's own comment, and the back button to
 * hand the reduced count and list to its caller.
 */
package com.galrarel.android.hotchat.activity.friendscircle;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.gallery;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.local_photo.ReviewPhotoActivity;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;
import com.galrarel.android.hotchat.core.model.blog.BlogStatsModel;
import com.galrarel.android.hotchat.core.model.blog.ChatMessage;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Backend;

/** On a friend's post: a comment with a picture from the album, and removing one's own comment. */
@RunWith(RobolectricTestRunner.class)
public class CircleCommentPhotoTest {

    /**
     * Set afresh in setUp before each test.
     */
    private Backend.Account alice;
    private Backend.Account bob;
    private GetBlogResultsModel.BlogItem post;

    @Before
    public void setUp() throws Exception {
        Backend backend = Backend.startOnce();
        alice = signIn(backend);
        BlogApi.addBlog(new BlogPost(alice.aya, "", "Our garden", new ArrayList<BlogPost.BlogPhoto>(), "", "", "",
                "0")).executeSync();
        bob = signIn(backend);
        alice.getFriends().add(bob.aya);
        bob.getFriends().add(alice.aya);
        // The first blog in bob's friends feed is alice's post, the only one stored.
        post = BlogApi.getFriendsBlogs(bob.aya, "-1", "1", "10").executeSync().getBlogs().get(0);
        BoundService.bind();
    }

    /** The comment screen; its resumed instance holds a place on the EventBus until paused. */
    private ActivityController<BlogCommentActivity> screen;

    @After
    public void close() {
        // screen stays null when a test fails before open(), so it is checked; only pause is run
        // here.
        if (screen != null) {
            screen.pause();
        }
    }

    /**
     * Each call replaces screen, so only the last controller built is paused by close; each test
     * calls this once.
     */
    private BlogCommentActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogCommentActivity.class);
        intent.putExtra("friend_blog", post);
        screen = Robolectric.buildActivity(BlogCommentActivity.class, intent).setup();
        return screen.get();
    }

    /**
     * Queried on alice's behalf each time; inside waitUntil every poll is a fresh backend call.
     */
    private BlogStatsModel stats() throws Exception {
        return BlogApi.getReviews(alice.aya, post.getBlogId()).executeSync();
    }

    @Test
    public void commentWithPictureFromAlbum() throws Exception {
        // Three files are placed in the album, but the picker is expected to show two rows, with
        // the right frame of the first row holding photos[1].
        final File[] photos = gallery("Rose.png", "Tulip.png", "Daisy.png");
        BlogCommentActivity comments = open();
        comments.findViewById(R.id.send_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(comments).getNextStartedActivityForResult();
        // receiveResult later finds this request code by the same pick.intent.
        assertEquals(2, pick.requestCode);
        final ReviewPhotoActivity picker = Robolectric.buildActivity(ReviewPhotoActivity.class, pick.intent).setup()
                .get();
        final ListView grid = (ListView) picker.findViewById(R.id.local_photo_grid);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.frame_right).performClick();
        // Robolectric records the picker's result and does not pass it to the comment screen; that
        // is done by hand below.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(photos[1].getPath(), picked.getStringExtra("selected_photo_path"));

        // Without this manual hand-off the comment screen never learns which photo was picked, and
        // no comment would be sent.
        shadowOf(comments).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return stats().getReviews().size() == 1;
            }
        });
        // After the wait, the single review must be bob's and carry a non-empty photo along with
        // the stored size fields.
        BlogStatsModel.CommentItem comment = stats().getReviews().get(0);
        assertEquals(bob.aya, comment.getFromIya());
        assertEquals("31", comment.getWidth());
        assertEquals("20", comment.getHigh());
        assertEquals(false, comment.getPhoto().isEmpty());
    }

    /** A comment row in a parent, as the list holds it (a long press falls through to it). */
    private static View row(ListView list, String message) {
        // Each row is inflated anew with no convertView and matched by its message text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.tv_review_message_item);
            if (message.equals(text.getText().toString())) {
                // The FrameLayout is a throwaway parent that is never attached to the window.
                new FrameLayout(list.getContext()).addView(row);
                return row;
            }
        }
        // The missing message becomes the failure text.
        throw new AssertionError(message);
    }

    @Test
    public void removeOwnCommentOnly() throws Exception {
        // Alice's "Thanks" and bob's "Lovely" exist before the screen opens, so the first load
        // holds both.
        BlogApi.addReview(new ChatMessage(alice.aya, "", post.getBlogId(), "Thanks", "", "", "", "")).executeSync();
        BlogApi.addReview(new ChatMessage(bob.aya, "", post.getBlogId(), "Lovely", "", "", "", "")).executeSync();
        BlogCommentActivity comments = open();
        final ListView list = (ListView) comments.findViewById(R.id.lv_blog_review_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // Reset so that a dialog from earlier cannot mask the null check that follows.
        ShadowDialog.reset();
        row(list, "Thanks").performLongClick();
        // No dialog for alice's comment: it offers no removal here.
        assertNull(ShadowDialog.getLatestDialog());

        row(list, "Lovely").performLongClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_listview);
        // The first menu item is expected to remove the comment.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // The server must keep only alice's comment.
        assertEquals(1, stats().getReviews().size());
        assertEquals("Thanks", stats().getReviews().get(0).getMsg());
        // the feed gets the new count and comments back
        comments.findViewById(R.id.ly_blog_review_back).performClick();
        assertEquals("1", shadowOf(comments).getResultIntent().getStringExtra("comment_num"));
        assertEquals(1, ((List) shadowOf(comments).getResultIntent().getSerializableExtra("review_list")).size());
    }
}
