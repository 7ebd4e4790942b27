package com.galrarel.android.hotchat.activity.circleout;

import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.text;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.Callable;

import stubserver.Backend;

/** An article opens with its publisher and web page, and a finished page counts as read. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebViewCircleTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    private static WebView articleView(Activity page) {
        ListView list = (ListView) page.findViewById(R.id.lv_global_comment);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (v instanceof WebView) {
                return (WebView) v;
            }
        }
        throw new AssertionError("no article view");
    }

    /** Opens the article as the feed does and waits for its publisher to show. */
    private static Activity openArticle(String blogId) throws Exception {
        Intent start = new Intent().putExtra("blogid", blogId).putExtra("blog_siteid", "000");
        final Activity page = Robolectric.buildActivity(WebViewCircleActivity.class, start).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Daily".equals(text(page, R.id.comment_news_info_nick));
            }
        });
        return page;
    }

    @Test
    public void articleIsShownWithItsPublisherAndCountedWhenRead() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account reader = signIn(backend);
        Backend.Account daily = backend.content.createPublicAccount("Daily", "news");
        String blogId = backend.content.publishArticle(daily, "000", "Title", "Text", "");

        final Activity page = openArticle(blogId);
        WebView web = articleView(page);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/www/blog/" + blogId));

        // the page finishes loading: the app reports the read (pub_look)
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.lv_global_comment).getVisibility() == View.VISIBLE;
            }
        });
        // opened once (pub_shownews) and read once (pub_look): the feed counts two looks
        final String id = blogId;
        final String aya = reader.aya;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (NewsFeedResponse.NewsItem item : NewsApi.getSiteBlogs(aya, "000", "-1", "0", "50").executeSync().getNewsItems()) {
                    if (item.getBlogId().equals(id)) {
                        return item.getLookCount() == 2;
                    }
                }
                return false;
            }
        });
    }
}
