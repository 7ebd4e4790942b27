/*
 * Opens alice's post on bob's side, as the friends feed returns it. Alice has left one comment, so
 * the list is polled until it holds that row. Tapping the row makes the next send a reply to her.
 * After send, the list must reach two rows, and the server's second review must come from bob to
 * alice with the typed text. The reply row must be labelled with both nicknames.
 */
package com.galrarel.android.hotchat.activity.friendscircle;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.bindService;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;
import com.galrarel.android.hotchat.core.model.blog.ChatMessage;
import com.galrarel.android.hotchat.core.model.blog.BlogStatsModel;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A friend's post opened from the feed shows its text, and a reply to a comment typed
 * there reaches the server and the comment list, which names both people.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleCommentTest {

    @Test
    public void commentOnFriendsPost() throws Exception {
        Backend backend = Backend.startOnce();
        final Backend.Account alice = signIn(backend);
        BlogApi.addBlog(new BlogPost(alice.aya, "", "Fresh bread", new ArrayList<BlogPost.BlogPhoto>(), "", "", "",
                "0")).executeSync();
        final Backend.Account bob = signIn(backend);
        alice.getFriends().add(bob.aya);
        bob.getFriends().add(alice.aya);
        // The post comes from bob's friends feed, in the form the feed hands to the comment
        // screen.
        final GetBlogResultsModel.BlogItem post = BlogApi.getFriendsBlogs(bob.aya, "-1", "0", "10").executeSync()
                .getBlogs().get(0);
        // Alice's comment is added before the screen opens, so the first load has exactly one row
        // to reply to.
        BlogApi.addReview(new ChatMessage(alice.aya, "", post.getBlogId(), "Come over", "", "", "", "")).executeSync();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogCommentActivity.class);
        intent.putExtra("friend_blog", post);
        // The service is bound before buildActivity, so setup() finds it.
        bindService();
        final BlogCommentActivity activity = Robolectric.buildActivity(BlogCommentActivity.class, intent).setup().get();
        // Read right after setup() with no wait; only the comment list is loaded asynchronously.
        assertEquals("Fresh bread", ((TextView) activity.findViewById(R.id.content)).getText().toString());
        final ListView list = (ListView) activity.findViewById(R.id.lv_blog_review_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // This counts through ListView.getCount, which includes any header or footer rows,
                // unlike the adapter counts used in the other tests.
                return list.getCount() == 1;
            }
        });

        list.getAdapter().getView(0, null, list).performClick(); // alice's comment: reply to her
        ((EditText) activity.findViewById(R.id.input_box)).setText("Looks good");
        // The send uses the reply target set by the row click above; without that click, toIya
        // would not be alice.
        activity.findViewById(R.id.send).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 2;
            }
        });
        // The reply is expected at index 1 on the server, after alice's comment.
        BlogStatsModel stats = BlogApi.getReviews(alice.aya, post.getBlogId()).executeSync();
        assertEquals("Looks good", stats.getReviews().get(1).getMsg());
        assertEquals(bob.aya, stats.getReviews().get(1).getFromIya());
        assertEquals(alice.aya, stats.getReviews().get(1).getToIya());
        // The reply is expected at row 0 of the list although it is index 1 on the server, so the
        // list is expected to show the newest comment first.
        View reply = list.getAdapter().getView(0, null, list);
        assertEquals(bob.nn + " replies to " + alice.nn,
                ((TextView) reply.findViewById(R.id.tv_review_from_item)).getText().toString());
    }
}
