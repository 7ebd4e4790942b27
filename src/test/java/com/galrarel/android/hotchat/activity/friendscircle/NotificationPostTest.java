/*
 * Checks that NotificationsCommentActivity, opened with only a blog_id extra, loads that post and
 * shows its text, its author's nickname, its comment count and no picture area. The post and its
 * one comment are made through the API before the screen exists, so the screen reads data that is
 * already there. Replies then come back after setup, so the test idles the main looper until the
 * comment list fills and only then checks the views.
 */
package com.galrarel.android.hotchat.activity.friendscircle;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.bindService;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;
import com.galrarel.android.hotchat.core.model.blog.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A comment notification opens the post it is about (the row's intent is checked in
 * PushMsgListTest), with its text, author and comments.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPostTest {

    @Test
    public void commentNotificationOpensThePost() throws Exception {
        Backend backend = Backend.startOnce();
        // Each signIn makes a fresh account and makes it the app's current user, so ann, who signs
        // in last, is the current user from here on.
        Backend.Account ben = signIn(backend);
        Backend.Account ann = signIn(backend);
        // Friendship is recorded on both accounts before any post is made.
        ann.getFriends().add(ben.aya);
        ben.getFriends().add(ann.aya);
        BlogApi.addBlog(new BlogPost(ann.aya, "", "Our new garden", new ArrayList<BlogPost.BlogPhoto>(), "", "", "",
                "0")).executeSync();
        // The post is read back from ann's friends feed to learn the id the backend gave it. Entry
        // 0 is that post, since neither account has posted anything else.
        String blogId = BlogApi.getFriendsBlogs(ann.aya, "-1", "0", "10").executeSync().getBlogs().get(0).getBlogId();
        // ben's single comment is why the list count below is 1 and the counter reads "1".
        BlogApi.addReview(new ChatMessage(ben.aya, "", blogId, "So green!", "", "", "", "")).executeSync();

        // as the notification row (PushMsgAdapter) opens the post
        Intent post = new Intent(RuntimeEnvironment.getApplication(), NotificationsCommentActivity.class)
                .putExtra("blog_id", blogId);
        // The binder is registered before the screen is built, so the screen's bind during setup
        // finds it.
        bindService();
        final NotificationsCommentActivity screen = Robolectric.buildActivity(NotificationsCommentActivity.class, post)
                .setup().get();
        // Polls up to 500 times, 10 ms apart (about five seconds), and fails with "timed out" if
        // the comment never shows.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // the list gets its adapter once the post is in
                ListAdapter comments = ((ListView) screen.findViewById(R.id.lv_blog_review_list)).getAdapter();
                // The adapter is null until the post is in, so the null check guards the early
                // passes.
                return comments != null && comments.getCount() == 1;
            }
        });
        assertEquals("Our new garden", ((TextView) screen.findViewById(R.id.tv_friend_blog_context)).getText()
                .toString());
        // review_name shows the post's author, ann, not the commenter ben.
        assertEquals(ann.nn, ((TextView) screen.findViewById(R.id.review_name)).getText().toString());
        // The expected text is the all_review string formatted with "1", so a change to that
        // resource's wording does not break the check.
        assertEquals(screen.getString(R.string.all_review, "1"),
                ((TextView) screen.findViewById(R.id.comment_num)).getText().toString());
        // a post without photos or video keeps no picture area between its text and its like
        assertEquals(View.GONE, screen.findViewById(R.id.video_frame).getVisibility());
    }
}
