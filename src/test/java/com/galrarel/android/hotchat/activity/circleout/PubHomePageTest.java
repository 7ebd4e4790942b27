/*
 * Exercises the public-account page under Robolectric against the stub Backend: it waits for the
 * account header and the article list to load, follows and unfollows while checking the fan count
 * on screen and the follow list on the server, opens an article, and then reopens the page. The
 * second opening runs only create(), so what it shows must come from what the first opening kept,
 * before any server reply can arrive.
 */
package com.galrarel.android.hotchat.activity.circleout;

import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.nextStarted;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.text;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A public account's page shows the account and its articles, is followed and (after a
 * confirmation) unfollowed, and shows its last header at once when opened again.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PubHomePageTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    /**
     * Counts the accounts the user follows through a synchronous API call, so checks see the
     * server's state rather than the screen's.
     */
    private static int follows(Backend.Account user) {
        return PublicAccountApi.getFollowed(user.aya, user.aya, "-1", "1", "20").executeSync().getFollowList().size();
    }

    @Test
    public void accountIsShownFollowedUnfollowedAndKept() throws Exception {
        Backend backend = Backend.startOnce();
        final Backend.Account reader = signIn(backend);
        Backend.Account weekly = backend.content.createPublicAccount("Weekly", "week in review");
        // Published first, this article is the oldest and so becomes the last data row that is
        // clicked below.
        String first = backend.content.publishArticle(weekly, "000", "First", "Text", "");
        backend.content.publishArticle(weekly, "000", "Second", "Text", "");

        Intent start = new Intent().putExtra("usrid", weekly.aya).putExtra("usertype", "1");
        final Activity page = Robolectric.buildActivity(PubHomPageActivity.class, start).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Weekly".equals(text(page, R.id.public_nick));
            }
        });
        assertEquals("week in review", text(page, R.id.public_info));
        assertEquals("0", text(page, R.id.fans_num));
        final ListView list = (ListView) page.findViewById(R.id.pub_info_list);
        // Header and footer views are subtracted so only the two article rows are counted.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // follow: the count comes back from the server
        page.findViewById(R.id.follow).performClick();
        // The button label changes at once, while the fan count waits for the server's answer.
        assertEquals(page.getString(R.string.followed), text(page, R.id.follow));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(text(page, R.id.fans_num)) && follows(reader) == 1;
            }
        });
        // unfollow asks first
        page.findViewById(R.id.follow).performClick();
        // Unfollowing opens a confirmation dialog, and nothing changes until its confirm button is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "0".equals(text(page, R.id.fans_num)) && follows(reader) == 0;
            }
        });
        assertEquals(page.getString(R.string.add_follow), text(page, R.id.follow));

        // an article (the oldest, last row) opens in the article screen
        View row = list.getAdapter().getView(list.getAdapter().getCount() - list.getFooterViewsCount() - 1, null, list);
        long now = SystemClock.uptimeMillis();
        // A down event is dispatched before the click, as a real tap would deliver it.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.performClick();
        Intent article = nextStarted(page);
        assertEquals(WebViewCircleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(first, article.getStringExtra("blogid"));

        // opened again, the page shows the account before the server answers
        Activity again = Robolectric.buildActivity(PubHomPageActivity.class, start).create().get();
        assertEquals("Weekly", text(again, R.id.public_nick));
        assertTrue(again.findViewById(R.id.follow).isClickable());
    }
}
