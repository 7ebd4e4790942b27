/*
 * Exercises the comment screen for one post against the stub backend. A post is added, its server
 * id is read back from the author's post list, and the screen is opened with that id. A comment is
 * typed and sent; the test then advances the main looper clock in small steps until the list holds
 * one row besides its headers. The server's review list, the cleared input box and the intent
 * started by the likers row are then checked.
 */
package com.galrarel.android.hotchat.activity.circleout;

import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.nextStarted;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.PraiseListActivity;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * The friends-circle comment screen (which nothing in the app opens) lists a post's comments,
 * sends one and opens the likers.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FriendsCommentTest {

    @Before
    public void bindService() {
        // Runs before each test, so the binding is in place before the activity is set up.
        BoundService.bind();
    }

    @Test
    public void commentIsSentAndListed() throws Exception {
        Backend backend = Backend.startOnce();
        final Backend.Account alice = signIn(backend);
        BlogApi.addBlog(new BlogPost(alice.aya, "", "Picnic", new ArrayList<BlogPost.BlogPhoto>(), "", "", "", "0"))
                .executeSync();
        // The server assigns the post id, so it is read back as the first, newest item of the
        // author's post list.
        final String blogId = NewsApi.getMyBlogs(alice.aya, "0", "-1", "1", "1").executeSync().getNewsItems().get(0)
                .getBlogId();

        final Activity page = Robolectric.buildActivity(FriendsCommentActivity.class,
                new Intent().putExtra("blog_id", blogId).putExtra("ipraise", "0")).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.lv_blog_review_list);
        ((EditText) page.findViewById(R.id.input_box)).setText("Nice spot");
        page.findViewById(R.id.send).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // the list reloads 5 ms after the comment is sent
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
                // Header views are subtracted from the adapter count; footer views are not.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() == 1;
            }
        });
        // Reads the comment back from the server, so the check covers the sent text and not only
        // the local list.
        assertEquals("Nice spot", BlogApi.getReviews(alice.aya, blogId).executeSync().getReviews().get(0).getMsg());
        // An empty input box shows the text was cleared once the comment went out.
        assertEquals("", ((EditText) page.findViewById(R.id.input_box)).getText().toString());

        page.findViewById(R.id.ly_praise).performClick();
        Intent likers = nextStarted(page);
        assertEquals(PraiseListActivity.class.getName(), likers.getComponent().getClassName());
        // The likers screen receives the same post id under the blog_id extra.
        assertEquals(blogId, likers.getStringExtra("blog_id"));
    }
}
