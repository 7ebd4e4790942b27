/*
 * Builds a reader's MainActivity against the stub backend and checks the follow page of the news
 * pager end to end. Accounts, a public account with one article, and a text post are created
 * first, and the reader follows both publishers. The user, guide state and cache are set before
 * the activity is built. The test then finds the pager page for channel "024", waits for its list
 * to hold two rows, and clicks parts of each row. Each started activity is read off the activity's
 * shadow in turn, and the popup, dialogs and clipboard are read from Robolectric shadows.
 */
package com.galrarel.android.hotchat.activity.circleout;

import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.circleout.followfriends.BaseFollowItemView;
import com.galrarel.android.hotchat.activity.circleout.followfriends.FollowNewsView;
import com.galrarel.android.hotchat.activity.circleout.news_interrelat.ChannelListStore;
import com.galrarel.android.hotchat.activity.friendscircle.FullTextActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.adapter.FollowFriendsAdapter;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.ChannelItem;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;
import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.helper.GuideStorage;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * The "following" page of the news tab lists the posts and articles of the followed; an
 * article row opens the article, a text row its full text, the avatar the publisher's page, the
 * "more" menu the report of the post, and a long press copies or stores the text.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FollowFeedTest {

    private ActivityController<MainActivity> controller;

    @After
    public void closeMain() {
        // Walks the activity back through pause, stop and destroy, in lifecycle order; this
        // assumes the test got far enough to assign the controller.
        controller.pause().stop().destroy();
    }

    /**
     * Inflates each adapter position afresh, with no view to reuse, and returns the first row
     * whose exact class is the one asked for, so a subclass does not match; with no such row it
     * fails the test.
     */
    private static View rowOf(ListView list, FollowFriendsAdapter adapter, Class<?> type) {
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.getClass() == type) {
                return row;
            }
        }
        throw new AssertionError("no row " + type);
    }

    private Intent next(MainActivity main) {
        // Robolectric removes the intent it returns, so each call yields the next activity started
        // after the previous call.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void followedPostsAndArticlesAreListedAndOpened() throws Exception {
        Backend backend = Backend.startOnce();
        // Keeps the last eight digits of the nano clock, so each run makes new phone numbers; for
        // example n = 12345678 gives "13512345678" and "13412345678".
        long n = System.nanoTime() % 100000000L;
        Backend.Account alice = backend.createAccount("86", "135" + n, "e10adc3949ba59abbe56e057f20f883e", "alice");
        Backend.Account reader = backend.createAccount("86", "134" + n, "e10adc3949ba59abbe56e057f20f883e", "reader");
        Backend.Account daily = backend.content.createPublicAccount("Daily", "news");
        // The id returned here is what the opened article intent must carry.
        String article = backend.content.publishArticle(daily, "000", "Headline", "Text", "");
        BlogApi.addBlog(new BlogPost(alice.aya, "", "Out for a walk", new ArrayList<BlogPost.BlogPhoto>(), "", "", "", "0"))
                .executeSync();
        // a friend's posts reach the followers who may see them
        alice.getFriends().add(reader.aya);
        reader.getFriends().add(alice.aya);
        // The reader follows both the friend and the public account, which is why the feed is
        // awaited below with exactly two rows.
        NewsApi.followUser(reader.aya, alice.aya).executeSync();
        NewsApi.followUser(reader.aya, daily.aya).executeSync();

        // the reader's main screen, as after a log-in
        GuideStorage.saveGuideState(RuntimeEnvironment.getApplication(), true, AppInfo.getVersionCode());
        UserInfo user = new UserInfo(reader.jid, reader.pwd, reader.token, reader.nn, "", "1", "", reader.phone,
                reader.cc, "", reader.aya, "", "", "", "", "");
        CurrentUserManager.setCurrentUser(user);
        CacheManager.initObjectSubCache(user.getUserId());
        BoundService.bind();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        final MainActivity main = controller.get();

        List<ChannelItem> channels = ChannelListStore.getUserChannels();
        int index = 0;
        // Finds the pager position of channel "024" in the user's channel list; if that channel is
        // absent, get() runs past the end and throws.
        while (!channels.get(index).getId().equals("024")) {
            index++;
        }
        final int follow = index;
        final ViewPager pager = (ViewPager) main.findViewById(R.id.view_paper_news_content);
        pager.setCurrentItem(follow);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // ViewPager creates its pages while measuring, so each poll measures and lays it
                // out at a fixed 480 by 800 until the follow list exists.
                pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                pager.layout(0, 0, 480, 800);
                ListView list = (ListView) main.findViewById(R.id.lv_global_follow);
                // The null checks cover polls made before the page and its adapter exist.
                return list != null && list.getAdapter() != null && feed(list).getCount() == 2;
            }
        });
        final ListView list = (ListView) main.findViewById(R.id.lv_global_follow);
        FollowFriendsAdapter adapter = feed(list);

        // the article row opens the article; its avatar the publisher's page
        View news = rowOf(list, adapter, FollowNewsView.class);
        news.findViewById(R.id.follow_reprint).performClick();
        Intent open = next(main);
        assertEquals(WebViewCircleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(article, open.getStringExtra("blogid"));
        news.findViewById(R.id.iv_friend_blog_photo).performClick();
        Intent pub = next(main);
        assertEquals(PubHomPageActivity.class.getName(), pub.getComponent().getClassName());
        assertEquals(daily.aya, pub.getStringExtra("usrid"));

        // its "more" menu reports the article
        news.findViewById(R.id.circle_more).performClick();
        // The "more" button shows a popup window, and the latest one in the application shadow
        // holds the complain entry.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.other_complain).performClick();
        Intent report = next(main);
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(article, report.getStringExtra("blog_id"));
        assertEquals(daily.aya, report.getStringExtra("owner"));

        // the text row: its text opens in full; a long press copies it, then stores it
        View text = rowOf(list, adapter, BaseFollowItemView.class);
        View content = text.findViewById(R.id.staticlayout);
        content.performClick();
        Intent full = next(main);
        assertEquals(FullTextActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("Out for a walk", full.getStringExtra("text_content"));
        // Menu entry 0 copies the text to the clipboard.
        choose(content, 0);
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Out for a walk", clip.getText().toString());
        // the finger lifts, and the menu opens again
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Keeps the menu from the first long press, so the assertion below can tell that choosing
        // again opened a fresh dialog.
        Dialog copyMenu = ShadowDialog.getLatestDialog();
        // Menu entry 1 stores the text for the reader.
        choose(content, 1);
        assertNotSame(copyMenu, ShadowDialog.getLatestDialog());
        final String aya = reader.aya;
        // Storing goes through the server without blocking, so the test polls the reader's store
        // until exactly one entry is there.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return PublicAccountApi.getMyStore(aya).executeSync().getStoreList().size() == 1;
            }
        });
        assertEquals("Out for a walk", PublicAccountApi.getMyStore(aya).executeSync().getStoreList().get(0).getContents());
    }

    private static FollowFriendsAdapter feed(ListView list) {
        // The list adds header or footer views, so ListView wraps the feed in a
        // HeaderViewListAdapter; unwrapping it reaches the FollowFriendsAdapter.
        return (FollowFriendsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void choose(View view, int action) {
        // Calls the long-click listener directly instead of simulating a press, then reads the
        // menu list from the latest dialog.
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_listview);
        // Clicks the menu row at the given position, using a freshly built view of that row.
        menu.performItemClick(menu.getAdapter().getView(action, null, menu), action, action);
    }
}
