/*
 * Checks the public-account article page and its ad page against the stub backend: reading a
 * priced article, watching, clicking and registering on its ad, and collecting the article. Each
 * test creates a "Daily" public account and publishes an article, then opens it through
 * openArticle, which waits until the publisher's nick has loaded. Money is checked by polling the
 * reader's bank balance at the backend against a snapshot taken first, with a 0.001 tolerance. The
 * main looper's clock is advanced by hand with idleFor so that the page's timed steps, such as the
 * ad's delay and countdowns, run.
 */
package com.galrarel.android.hotchat.activity.circleout;

import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.text;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.api.RequestFactory;
import com.galrarel.android.hotchat.core.model.News.StoreListModel;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Backend;

/**
 * The ad in an article earns money when watched, clicked and registered on; reading a priced
 * article earns its price. The article is collected and uncollected from its collect icon.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ArticleAdCollectTest {

    @Before
    public void bindService() {
        // Binds the background service before each test.
        BoundService.bind();
    }

    /** Uploads a tiny PNG as the app's uploads do and returns its picture id. */
    static String uploadPicture() throws Exception {
        // These bytes are the whole request body; the picture id comes back from the reply, not
        // from the bytes.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.PIC_UPLOAD_URL).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(png);
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads the reply in 4096-byte chunks until read stops returning data.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // Captures the md5 value from the JSON reply; the assertion fails the test if the reply
        // has none.
        Matcher m = Pattern.compile("\"md5\"\\s*:\\s*\"(\\w+)\"").matcher(out.toString("UTF-8"));
        assertTrue(m.find());
        return m.group(1);
    }

    static double balance(Backend.Account user) {
        // The backend reports the balance as a string, which is parsed to a double for delta
        // comparisons.
        return Double.parseDouble(RequestFactory.fetchBankInfo(user.aya).executeSync().getBalance());
    }

    /** Opens the article as the feed does and waits for its publisher to show. */
    static WebViewCircleActivity openArticle(String blogId) throws Exception {
        // Extras as the feed passes them; "000" matches the site id the tests publish under.
        Intent start = new Intent().putExtra("blogid", blogId).putExtra("blog_siteid", "000")
                .putExtra("update_news_statues_flag", "1");
        final WebViewCircleActivity page = Robolectric.buildActivity(WebViewCircleActivity.class, start).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both tests name the publisher "Daily", so its nick showing means the article's
                // details have loaded.
                return "Daily".equals(text(page, R.id.comment_news_info_nick));
            }
        });
        return page;
    }

    /**
     * Reads a view inside the latest custom toast; that toast's layout must contain the given id.
     */
    private static String latestToastText(int id) {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void articleAdEarnsWhenWatchedClickedAndRegistered() throws Exception {
        Backend backend = Backend.startOnce();
        final Backend.Account reader = signIn(backend);
        Backend.Account daily = backend.content.createPublicAccount("Daily", "news");
        String blogId = backend.content.publishArticle(daily, "000", "Title", "Text", "");
        backend.content.priceArticle(blogId, 0.05);
        // The nanoTime suffix gives each run its own ad id, which the ad page URL is later checked
        // against.
        backend.content.addAd("inad" + System.nanoTime(), uploadPicture(), 1);
        // All later balance checks are deltas from this snapshot.
        final double before = balance(reader);

        final WebViewCircleActivity page = openArticle(blogId);
        assertEquals(page.getString(R.string.hotrank_info, "0.05"), text(page, R.id.iv_news_iprice));
        final ListView list = (ListView) page.findViewById(R.id.lv_global_comment);
        // Row 1 of the comment list holds the article WebView; the Robolectric WebView loads
        // nothing, so the page-finished callback is called directly.
        WebView web = (WebView) list.getAdapter().getView(1, null, list);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // reading the article (pub_look) earns its price
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Math.abs(balance(reader) - before - 0.05) < 0.001;
            }
        });

        // a second later the ad shows; once its picture is in and it is scrolled into view, it counts down
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.news_advertise_three).getVisibility());
        final View open = page.findViewById(R.id.text_news_info_advertise);
        // The open link stays disabled until the ad's countdown has ended.
        assertFalse(open.isEnabled());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // once the countdown has ended (its time hidden) the reward is on its way: no more scrolls
                if (page.findViewById(R.id.advertise_time).getVisibility() == View.VISIBLE) {
                    // Gives the list a size large enough for the ad row to be laid out inside it
                    // before the idle scroll state is reported.
                    list.layout(0, 0, 480, 4000);
                    shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                }
                // Each poll moves the clock 4 s so that the countdown advances.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                return open.isEnabled();
            }
        });
        // The watch reward toast shows 0.010, on top of the 0.05 reading price.
        assertEquals(page.getString(R.string.news_read_advertise, "0.010"), latestToastText(R.id.tv_read_money));

        // the ad page: the countdown ends in a click reward, the page's sign-up in a registration reward
        open.performClick();
        Intent adIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(ShowAdvertiseActivity.class.getName(), adIntent.getComponent().getClassName());
        ShowAdvertiseActivity ad = Robolectric.buildActivity(ShowAdvertiseActivity.class, adIntent).setup().get();
        WebView adWeb = (WebView) ad.findViewById(R.id.web_advertise);
        assertTrue(shadowOf(adWeb).getLastLoadedUrl().contains("/adpage/inad"));
        shadowOf(adWeb).getWebViewClient().onPageFinished(adWeb, shadowOf(adWeb).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // the countdown starts when the ad's reply is in, which may come after the idle above
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // 0.07 is the 0.05 price plus 0.010 for watching plus 0.010 for the click.
                return Math.abs(balance(reader) - before - 0.07) < 0.001;
            }
        });
        // the page calls its bridge on the WebView's own thread, not the main one
        final Object bridge = shadowOf(adWeb).getJavascriptInterface("hotchat");
        FutureTask<Object> alert = new FutureTask<Object>(new Callable<Object>() {
            public Object call() throws Exception {
                // Called by reflection because the bridge's class is not visible here; FutureTask
                // lets get() wait for the call and rethrow anything it throws.
                return bridge.getClass().getMethod("show_alert").invoke(bridge);
            }
        });
        new Thread(alert).start();
        alert.get();
        // Runs what the bridge posted to the main thread, so the confirm dialog exists before it
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // 0.08 adds the registration reward of 0.010 to the previous 0.07.
                return Math.abs(balance(reader) - before - 0.08) < 0.001;
            }
        });
        assertEquals(page.getString(R.string.news_click_advertise, "0.010"), latestToastText(R.id.tv_read_money));
    }

    private static int stored(Backend.Account user) {
        StoreListModel store = PublicAccountApi.getMyStore(user.aya).executeSync();
        // The number of collected articles the backend lists for the user.
        return store.getStoreList().size();
    }

    @Test
    public void articleIsCollectedAndUncollected() throws Exception {
        Backend backend = Backend.startOnce();
        final Backend.Account reader = signIn(backend);
        Backend.Account daily = backend.content.createPublicAccount("Daily", "news");
        String blogId = backend.content.publishArticle(daily, "000", "Title", "Text", "");

        WebViewCircleActivity page = openArticle(blogId);
        final View icon = page.findViewById(R.id.icon_collect);
        assertFalse(icon.isSelected());
        icon.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Requires both the icon state and the backend count, so the test does not pass on
                // the UI alone.
                return icon.isSelected() && stored(reader) == 1;
            }
        });
        assertEquals(page.getString(R.string.collect_succeed), ShadowToast.getTextOfLatestToast());
        // the article opens again as collected
        page.finish();
        // A fresh page reads the collected state back from the backend.
        assertTrue(openArticle(blogId).findViewById(R.id.icon_collect).isSelected());

        icon.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !icon.isSelected() && stored(reader) == 0;
            }
        });
        // Reopening after uncollecting shows the icon unselected again.
        assertFalse(openArticle(blogId).findViewById(R.id.icon_collect).isSelected());
    }
}
