/*
 * Drives the picture-news gallery and its comment screen under Robolectric against the stub
 * Backend. Each test signs a reader in, seeds a public account and a gallery through
 * backend.content, opens the screen with the gallery's id in the "blogid" extra, and polls with
 * waitUntil until the asynchronous load shows on screen. The gallery test lays its ViewPager out
 * by hand so page views exist to read, then advances the main looper's fake clock to run the ad
 * countdown before checking the reader's balance and the screens each button starts. The comment
 * test posts a comment and checks it both in the list and straight from NewsApi.
 */
package com.galrarel.android.hotchat.activity.circleout;

import static com.galrarel.android.hotchat.activity.circleout.ArticleAdCollectTest.balance;
import static com.galrarel.android.hotchat.activity.circleout.ArticleAdCollectTest.uploadPicture;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.nextStarted;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.text;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.model.News.ReviewListResponse;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A picture-news gallery pages through its photos to its ad page, whose countdown earns the
 * reader money and opens the ad; it opens its publisher's page and the report. Its comment screen posts a comment and lists it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PictureNewsTest {

    /**
     * Binds the background service before each test so the screens that use it find it bound.
     */
    @Before
    public void bindService() {
        BoundService.bind();
    }

    @Test
    public void galleryPagesToItsAdAndOpensTheCommentScreen() throws Exception {
        Backend backend = Backend.startOnce();
        final Backend.Account reader = signIn(backend);
        Backend.Account daily = backend.content.createPublicAccount("Daily", "news");
        String pic = UploadResponse.buildUrl(uploadPicture());
        // Two picture arguments give two photo pages, and the site id "000" matches the
        // "blog_siteid" extra passed below.
        final String blogId = backend.content.publishGallery(daily, "000", "Sea", pic, pic);
        // The nanoTime suffix makes the ad id differ on each run.
        backend.content.addAd("picad" + System.nanoTime(), uploadPicture(), 1);
        // Taken first so the later check measures only the gain from this test's ad look, not the
        // account's absolute balance.
        final double before = balance(reader);

        Intent start = new Intent().putExtra("blogid", blogId).putExtra("blog_siteid", "000");
        final PictureNewsActivity page = Robolectric.buildActivity(PictureNewsActivity.class, start).setup().get();
        final ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager_news_pic);
        // The pager has no adapter until the gallery has loaded, so reading pages before this
        // would fail.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        assertEquals("Daily", text(page, R.id.comment_news_info_nick));
        // two photos and the ad page
        assertEquals(3, pager.getAdapter().getCount());
        // Measured and laid out at an exact 480x800 so the pager creates and positions its page
        // views; without this getChildAt(0) would have no page to read.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        // The counter shows the page number over the total, which includes the ad page: page 1 of
        // 3.
        assertEquals("1/3", ((TextView) pager.getChildAt(0).findViewById(R.id.pic_news_number)).getText().toString());
        assertEquals("Sea 1", ((TextView) pager.getChildAt(0).findViewById(R.id.pic_news_content)).getText().toString());

        // the ad page hides the bar and counts down; then the look is paid and the ad opens
        pager.setCurrentItem(2);
        // Laid out again so the pager builds the ad page it has just moved to.
        pager.layout(0, 0, 480, 800);
        assertEquals(View.GONE, page.findViewById(R.id.pic_news_bar).getVisibility());
        // Advances the main looper's clock by four seconds, running the countdown's posted steps
        // at once instead of waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The payment reaches the server asynchronously, so this polls. A 0.001 tolerance
                // absorbs double rounding, as a rise from 10.00 to 10.01 can subtract to
                // 0.0099999.
                return Math.abs(balance(reader) - before - 0.01) < 0.001
                        && page.findViewById(R.id.news_info_advertise).isEnabled();
            }
        });
        page.findViewById(R.id.news_info_advertise).performClick();
        // The ad screen is started for a result, so it is read from the for-result queue.
        assertEquals(ShowAdvertiseActivity.class.getName(),
                shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // the publisher's page and the report
        page.findViewById(R.id.public_ower_info).performClick();
        Intent publisher = nextStarted(page);
        assertEquals(PubHomPageActivity.class.getName(), publisher.getComponent().getClassName());
        // The publisher page receives the account's aya under "usrid".
        assertEquals(daily.aya, publisher.getStringExtra("usrid"));
        page.findViewById(R.id.icon_report).performClick();
        Intent report = nextStarted(page);
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen takes the id under "blog_id", a different key from the "blogid" the
        // gallery itself was opened with.
        assertEquals(blogId, report.getStringExtra("blog_id"));

        // the comment box opens the comment screen of this gallery
        pager.setCurrentItem(0);
        // Leaving the ad page brings the bar back.
        assertEquals(View.VISIBLE, page.findViewById(R.id.pic_news_bar).getVisibility());
        // On this screen the send button opens the comment screen rather than posting anything.
        page.findViewById(R.id.input_box_send).performClick();
        Intent comments = nextStarted(page);
        assertEquals(PicNewsCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(blogId, comments.getStringExtra("blogid"));
    }

    @Test
    public void commentIsPostedAndListed() throws Exception {
        Backend backend = Backend.startOnce();
        final Backend.Account reader = signIn(backend);
        Backend.Account daily = backend.content.createPublicAccount("Daily", "news");
        final String blogId = backend.content.publishGallery(daily, "000", "Sea", "");

        final PicNewsCommentActivity page = Robolectric.buildActivity(PicNewsCommentActivity.class,
                new Intent().putExtra("blogid", blogId)).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.pic_news_comment);
        ((EditText) page.findViewById(R.id.input_box)).setText("Lovely pictures");
        page.findViewById(R.id.send).performClick();
        // Each poll advances the main looper by 50 ms, because the list reload is posted that long
        // after the comment is sent and would otherwise never run.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // the list reloads 50 ms after the comment is sent
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // Any row beyond the header and footer views means at least one comment is listed.
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // Read from the server directly so the test proves the comment was stored under the
        // reader, not just drawn on screen.
        List<ReviewListResponse.ReviewItem> reviews = NewsApi.getReviews(reader.aya, blogId, "-1", "1", "10")
                .executeSync().getReviews();
        assertEquals(1, reviews.size());
        assertEquals(reader.aya, reviews.get(0).getFromIya());
        // A successful send clears the input box, and the screen stays open afterwards.
        assertEquals("", ((EditText) page.findViewById(R.id.input_box)).getText().toString());
        assertTrue(page.findViewById(R.id.news_review_comments).getVisibility() == View.VISIBLE);
        assertFalse(page.isFinishing());
    }
}
