/*
 * Tests the media post screen against one shared stub backend. Each test signs in accounts,
 * prepares a post through the API, opens CommentMediaActivity with the post id, and waits until
 * the author's nick shows before acting. It covers comments, a photo reply, following and
 * unfollowing the author, the likers list, deleting or reporting the post, and dragging the
 * comment list while it reloads. Background replies are awaited by polling the server or the views
 * with waitUntil, sometimes while advancing the main looper clock.
 */
package com.galrarel.android.hotchat.activity.circleout;

import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.nextStarted;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.text;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friend_home_page.FriendHomePageActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.activity.friendscircle.local_photo.ReviewPhotoActivity;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.core.model.News.ReviewListResponse;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;
import com.galrarel.android.hotchat.core.model.blog.ChatMessage;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A media post is shown with its likers and takes a comment and a photo reply; from the post, its author is
 * followed; its likers are listed and open their home page; the owner deletes it, others
 * are offered the report. A comment list that reloads after a comment can be dragged meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MediaPostTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    /**
     * Static and reassigned by each test from Backend.startOnce().
     */
    private static Backend backend;

    /** A post of the author, liked by the liker. */
    private static String likedPost(Backend.Account author, Backend.Account liker) {
        // Posts synchronously, then reads the newest post back to learn its server id.
        BlogApi.addBlog(new BlogPost(author.aya, "", "Morning run", new ArrayList<BlogPost.BlogPhoto>(),
                "", "", "", "0")).executeSync();
        String blogId = NewsApi.getMyBlogs(author.aya, "0", "-1", "1", "1").executeSync().getNewsItems().get(0).getBlogId();
        // Sends the like to the pub_praise path under the base API address, as the liker.
        NewsApi.fetchBlogFromUrl(ApiUrls.BASE_API + "pub_praise", liker.aya, blogId).executeSync();
        return blogId;
    }

    private static Activity openPost(String blogId, final String authorName) throws Exception {
        // Builds the page fully, then waits for the author's nick, which shows only once the post
        // has loaded.
        final Activity page = Robolectric.buildActivity(CommentMediaActivity.class,
                new Intent().putExtra("blogid", blogId)).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return authorName.equals(text(page, R.id.tv_friend_blog_name));
            }
        });
        return page;
    }

    /** The post's comment list, once its first comments are in. */
    private static ListView commentList(Activity page) throws Exception {
        final ListView rows = (ListView) page.findViewById(R.id.media_review_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the list has more rows than its headers and footers, which means at
                // least one comment is in.
                return rows.getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
            }
        });
        return rows;
    }

    @Test
    public void postIsCommentedItsAuthorFollowedAndItsLikersListed() throws Exception {
        backend = Backend.startOnce();
        final Backend.Account alice = signIn(backend);
        // The liker signs in before the viewer does; the viewer, bob, signs in last and is the
        // current user on the page.
        Backend.Account carol = signIn(backend);
        final String blogId = likedPost(alice, carol);
        final Backend.Account bob = signIn(backend);

        final Activity page = openPost(blogId, alice.nn);
        assertEquals("Morning run", text(page, R.id.pic_add_txt_context));
        assertEquals(carol.nn, text(page, R.id.praise_nick_list));
        // The viewer does not follow the author yet, so the button offers to follow.
        assertEquals(page.getString(R.string.add_follow), text(page, R.id.media_follow));
        // a post without photo or video shows no picture area
        assertEquals(View.GONE, page.findViewById(R.id.video_frame).getVisibility());

        // a comment on the post
        ((EditText) page.findViewById(R.id.input_box)).setText("Well done");
        page.findViewById(R.id.send).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Advances the main looper clock by 100 ms on each poll, so delayed work on the
                // page can run while the server is checked.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                List<ReviewListResponse.ReviewItem> reviews = NewsApi.getReviews(bob.aya, blogId, "-1", "1", "10")
                        .executeSync().getReviews();
                // Done only when the server holds the one comment and the page has cleared the
                // input box.
                return reviews.size() == 1 && "".equals(((EditText) page.findViewById(R.id.input_box)).getText().toString());
            }
        });

        // a photo picked for a reply is uploaded and sent as a review with its size
        page.findViewById(R.id.send_photo).performClick();
        // Send photo starts the photo picker for a result; the returned record holds the intent it
        // was started with.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ReviewPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        File png = new File(page.getCacheDir(), "reply.png");
        // Writes the encoded bytes as a file in the page's cache folder, then hands its path back
        // as the picker's result.
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_photo_path", png.getPath()));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                List<ReviewListResponse.ReviewItem> reviews = NewsApi.getReviews(bob.aya, blogId, "-1", "1", "10")
                        .executeSync().getReviews();
                // The newest review, at index 0, must carry an uploaded photo and the stored width
                // "1".
                return reviews.size() == 2 && !reviews.get(0).getPhoto().isEmpty() && "1".equals(reviews.get(0).getWidth());
            }
        });

        // following the author from the post
        page.findViewById(R.id.media_follow).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The label turns to followed only after the server answers, so it is polled.
                return page.getString(R.string.followed).equals(text(page, R.id.media_follow));
            }
        });
        // Confirms on the server that the viewer's follow list starts with the author.
        assertEquals(alice.aya, PublicAccountApi.getFollowed(bob.aya, bob.aya, "-1", "1", "20").executeSync()
                .getFollowList().get(0).getAya());

        // the likers
        page.findViewById(R.id.praise_nick_list).performClick();
        Intent likers = nextStarted(page);
        assertEquals(PraiseMediaListActivity.class.getName(), likers.getComponent().getClassName());
        // The likers page is built from the very intent the post page started.
        final Activity list = Robolectric.buildActivity(PraiseMediaListActivity.class, likers).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_praise_media);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // One row beyond headers and footers: the single liker.
                return rows.getAdapter().getCount() == rows.getHeaderViewsCount() + rows.getFooterViewsCount() + 1;
            }
        });
        // Clicks position 1 with no view, the first row after what the count check implies is a
        // single header.
        rows.performItemClick(null, 1, 1);
        Intent home = nextStarted(list);
        assertEquals(FriendHomePageActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void anAnswerShowsWhomItAnswersAndTheUnfollowQuestionWhomItDrops() throws Exception {
        backend = Backend.startOnce();
        Backend.Account alice = signIn(backend);
        // The author likes the own post, so the comment list below is the only thing under test.
        String blogId = likedPost(alice, alice);
        Backend.Account carol = signIn(backend);
        Backend.Account bob = signIn(backend);
        // Bob's review answers carol; the last sign-in below makes a new account the viewer.
        BlogApi.addReview(new ChatMessage(bob.aya, carol.aya, blogId, "Agreed", "", "", "", "")).executeSync();
        signIn(backend);
        final Activity page = openPost(blogId, alice.nn);
        final ListView rows = commentList(page);
        // Takes the first comment row, placed just after the headers.
        TextView answer = (TextView) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)
                .findViewById(R.id.tv_wb_comments_content);
        // The coloured part of the answer names the one answered, with a colon after it.
        assertEquals(carol.nn + ":", marked(answer));

        page.findViewById(R.id.media_follow).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return page.getString(R.string.followed).equals(text(page, R.id.media_follow));
            }
        });
        // A second click, once followed, opens a dialog whose title marks the author being
        // dropped.
        page.findViewById(R.id.media_follow).performClick();
        assertEquals(alice.nn, marked((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)));
    }

    /** The coloured part of a text. */
    private static String marked(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Takes the first foreground-colour span only; the cast and the index fail if the text has
        // no such span.
        ForegroundColorSpan colour = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        return text.subSequence(text.getSpanStart(colour), text.getSpanEnd(colour)).toString();
    }

    @Test
    public void ownerDeletesThePostOthersReportIt() throws Exception {
        backend = Backend.startOnce();
        Backend.Account alice = signIn(backend);
        final String blogId = likedPost(alice, alice);

        Activity mine = openPost(blogId, alice.nn);
        // The owner's "more" popup offers delete.
        mine.findViewById(R.id.media_info_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.mine_blog_delete).performClick();
        final Activity page = mine;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Deleting finishes the page once the server has answered, so the test polls for
                // it.
                return page.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The result handed back tells the caller that the post was deleted.
        assertEquals("1", shadowOf(page).getResultIntent().getStringExtra("media_delete_flag"));

        // gone for everyone; a post of another is reported instead
        String other = likedPost(alice, alice);
        // Reads up to 20 of the author's posts; none may carry the deleted id.
        for (NewsFeedResponse.NewsItem item : NewsApi.getMyBlogs(alice.aya, "0", "-1", "1", "20").executeSync().getNewsItems()) {
            assertFalse(item.getBlogId().equals(blogId));
        }
        // A new viewer, so the "more" popup offers the report instead of delete.
        signIn(backend);
        Activity theirs = openPost(other, alice.nn);
        theirs.findViewById(R.id.media_info_more).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.other_complain).performClick();
        Intent report = nextStarted(theirs);
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(other, report.getStringExtra("blog_id"));
    }

    @Test
    public void commentListIsDraggedWhileItReloadsAfterAComment() throws Exception {
        backend = Backend.startOnce();
        final Backend.Account alice = signIn(backend);
        String blogId = likedPost(alice, alice);
        // Twelve notes plus the comment sent below make the 13 rows awaited at the end.
        for (int i = 0; i < 12; i++) {
            BlogApi.addReview(new ChatMessage(alice.aya, "", blogId, "Note " + i, "", "", "", "")).executeSync();
        }
        signIn(backend);
        final Activity page = openPost(blogId, alice.nn);
        final ListView rows = commentList(page);
        // Runs everything already queued so the screen settles before the comment is typed.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) page.findViewById(R.id.input_box)).setText("Well done");
        // The review count shown before sending; its change marks the moment the comment has gone
        // out.
        String count = text(page, R.id.new_review_number);
        page.findViewById(R.id.send).performClick();
        // the comment is sent: the list empties and its reload is asked for, not yet back
        long end = System.currentTimeMillis() + 20000;
        while (count.equals(text(page, R.id.new_review_number))) {
            assertTrue("the comment was not sent", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        int[] at = new int[2];
        rows.getLocationInWindow(at);
        // The drag starts at the horizontal middle of the list, 10 pixels above its bottom edge.
        float x = at[0] + rows.getWidth() / 2f;
        float y = at[1] + rows.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        View window = page.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 16 ms apart, each 15 pixels higher; i = 10 puts the finger 150 pixels
            // above the start, where it lifts at 200 ms.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y - i * 15, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 150, 0));

        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The reload must still fill the list after the drag: 12 notes plus the new
                // comment.
                return rows.getCount() == rows.getHeaderViewsCount() + rows.getFooterViewsCount() + 13;
            }
        });
    }
}
