/*
 * Checks the news tab of MainActivity against content the stub Backend publishes: a public
 * account's articles, and an ad whose red bag shows as the wallet balance. The channel pages live
 * in a ViewPager and fill in asynchronously. pageList therefore measures and lays out the pager on
 * each poll, and waitUntil repeats until the wanted page's list has rows. Each test opens the
 * screen through MainTabsTest.openSignedIn and stores the controller, so closeMain can tear it
 * down.
 */
package com.galrarel.android.hotchat.ui.main.center.circle;

import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.circleout.WebViewCircleActivity;
import com.galrarel.android.hotchat.activity.circleout.find_interrelat.FindGridAdapter;
import com.galrarel.android.hotchat.activity.circleout.find_interrelat.MediaViewPageAdapter;
import com.galrarel.android.hotchat.activity.my_wallet.WalletActivity;
import com.galrarel.android.hotchat.adapter.NewsTxtPicAdapter;
import com.galrarel.android.hotchat.core.api.RedBagApi;
import com.galrarel.android.hotchat.activity.circleout.red_packets.EncryptedConstants;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.MListView;
import com.galrarel.android.hotchat.ui.main.MainTabsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * The news tab's channels (discover grid, news lists) list their articles, which open on a
 * tap, and a public post brings "discover" back; the title bar shows the wallet balance and opens the wallet.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CircleFeedTest {

    /**
     * Set by signedInMain; closeMain tears it down after each test.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void closeMain() {
        controller.pause().stop().destroy();
    }

    private MainActivity signedInMain(Backend.Account account) {
        controller = MainTabsTest.openSignedIn(account);
        return controller.get();
    }

    /** The list of the pager's page at the index, once its adapter holds rows. */
    private static MListView pageList(final ViewPager pager, final int index, final int listId) throws Exception {
        // A one-element array lets the Callable hand back the list it found.
        final MListView[] list = new MListView[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll measures and lays out the pager at 480 by 800 before asking for the
                // page view, which may still be null.
                pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                pager.layout(0, 0, 480, 800);
                View page = ((MediaViewPageAdapter) pager.getAdapter()).getItemView(index);
                list[0] = page == null ? null : (MListView) page.findViewById(listId);
                // The wait ends only when the page's list exists and its adapter holds at least
                // one row.
                return list[0] != null && list[0].getMyAdapter().getCount() > 0;
            }
        });
        return list[0];
    }

    @Test
    public void channelsListTheirArticles() throws Exception {
        Backend backend = Backend.startOnce();
        long n = System.nanoTime() % 100000000L;
        Backend.Account daily = backend.content.createPublicAccount("Daily", "news");
        // The codes "023" and "002" place the articles where the discover grid and the sixth title
        // tab list them. Each returned id is what the opening intent carries as "blogid".
        String found = backend.content.publishArticle(daily, "023", "Found", "Text", "pics/found.jpg");
        String finance = backend.content.publishArticle(daily, "002", "Rates rise", "Text", "");
        MainActivity main = signedInMain(backend.createAccount("86", "131" + n, "e10adc3949ba59abbe56e057f20f883e",
                "reader"));
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_paper_news_content);

        // the default page is "discover": a grid of three a row; a cell opens its article
        MListView find = pageList(pager, 0, R.id.find_list);
        FindGridAdapter grid = (FindGridAdapter) find.getMyAdapter();
        // A count of 1: the one article fills the grid's first row of three.
        assertEquals(1, grid.getCount());
        grid.getView(0, null, find).findViewById(R.id.find_left_img).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewCircleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(found, open.getStringExtra("blogid"));

        // the "finance" title tab (sixth) shows its channel's news; a row opens the article
        ViewGroup titles = (ViewGroup) ((ViewGroup) main.findViewById(R.id.lv_global_title)).getChildAt(0);
        titles.getChildAt(5).performClick();
        assertEquals(5, pager.getCurrentItem());
        MListView news = pageList(pager, 5, R.id.media_list);
        NewsTxtPicAdapter rows = (NewsTxtPicAdapter) news.getMyAdapter();
        assertEquals(1, rows.getCount());
        View row = rows.getView(0, null, news);
        assertEquals("Rates rise", ((TextView) row.findViewById(R.id.txt_news_title)).getText().toString());
        // The row gets a touch-down at (0, 0) before performClick, as a real tap would deliver.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.performClick();
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewCircleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(finance, open.getStringExtra("blogid"));

        // back from a public post (select_tab 4) the news tab shows "discover" again
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("select_tab", 4));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, pageList(pager, 0, R.id.find_list).getMyAdapter().getCount());
    }

    @Test
    public void walletBalanceShowsInTheTitle() throws Exception {
        Backend backend = Backend.startOnce();
        long n = System.nanoTime() % 100000000L;
        Backend.Account user = backend.createAccount("86", "132" + n, "e10adc3949ba59abbe56e057f20f883e", "saver");
        // nanoTime makes the ad id distinct; the ad carries 3.25.
        String adId = "ad" + System.nanoTime();
        backend.content.addAd(adId, "", 3.25);
        // The red bag for the ad is created for the user's aya before the screen opens, so the
        // balance in the title should read 3.25.
        RedBagApi.createRedBag(EncryptedConstants.encryptedKey, user.aya, adId).executeSync();

        final MainActivity main = signedInMain(user);
        // The expected text is the small_maoney prefix, then 3.25, then the yuan suffix.
        final String shown = main.getString(R.string.small_maoney) + "3.25" + main.getString(R.string.yuan);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the main looper by one second so delayed posts run, then
                // compares the wallet text.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                return shown.equals(((TextView) main.findViewById(R.id.wallet_money)).getText().toString());
            }
        });
        main.findViewById(R.id.wallet_money).performClick();
        assertEquals(WalletActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the channel pages belong to the news tab: away from it they hide, back on it they show
        main.findViewById(R.id.tab_chat).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.view_paper_news_content).getVisibility());
        main.findViewById(R.id.tab_news).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_paper_news_content).getVisibility());
    }
}
