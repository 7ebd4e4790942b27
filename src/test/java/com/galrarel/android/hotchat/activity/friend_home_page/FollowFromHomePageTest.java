/*
 * Follows and unfollows a stranger from his home page. Star and me sign in, an empty FriendList is
 * cached, and homePage builds star's page. The click_attention label changes only after
 * asynchronous calls, so it is always polled through waitForLabel. After the follow tap, the
 * server must report followed "1" for me about star and the page must show one fan. The page is
 * then torn down and rebuilt; its tap must raise a confirmation dialog whose sure button restores
 * the follow label and makes the server report "0".
 */
package com.galrarel.android.hotchat.activity.friend_home_page;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A stranger's home page follows him with one tap and unfollows after a confirmation;
 * opened again, a followed user's page offers the unfollow straight away.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowFromHomePageTest {

    /**
     * A fresh controller is built on each call, with the service bound first; it is returned so
     * the caller can pause, stop and destroy it before the next instance is opened.
     */
    private static ActivityController<FriendHomePageActivity> homePage(Backend.Account owner) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendHomePageActivity.class);
        intent.putExtra("key_data", new UserInfo2(owner.aya, owner.nn, "1", ""));
        BoundService.bind();
        return Robolectric.buildActivity(FriendHomePageActivity.class, intent).setup();
    }

    /**
     * The label is compared with the string resource resolved through the button's own context;
     * the test keeps polling until the text matches, because the label is set only when the
     * request comes back.
     */
    private static void waitForLabel(final TextView button, final int text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return button.getText().toString().equals(button.getContext().getString(text));
            }
        });
    }

    @Test
    public void followsAndUnfollowsAStranger() throws Exception {
        Backend backend = Backend.startOnce();
        final Backend.Account star = signIn(backend);
        // me is signed in after star, and every server check below asks about star on me's behalf.
        final Backend.Account me = signIn(backend);
        CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, new FriendList());

        ActivityController<FriendHomePageActivity> page = homePage(star);
        TextView follow = (TextView) page.get().findViewById(R.id.click_attention);
        waitForLabel(follow, R.string.add_follow);
        follow.performClick();
        waitForLabel(follow, R.string.followed);
        // The follow is confirmed on the server, not only by the label.
        assertEquals("1", PublicAccountApi.getUserInfo(me.aya, star.aya).executeSync().getFollowed());
        assertEquals("1", ((TextView) page.get().findViewById(R.id.fans_number)).getText().toString());
        // The first instance is torn down before the second is built, so the second must learn the
        // follow state afresh instead of taking it from earlier views.
        page.pause().stop().destroy();

        // opened again: the page knows the user is followed, and a tap asks to unfollow
        page = homePage(star);
        follow = (TextView) page.get().findViewById(R.id.click_attention);
        waitForLabel(follow, R.string.followed);
        follow.performClick();
        // Robolectric returns the most recently shown dialog; the unfollow must wait for its
        // confirm button rather than happen on the tap itself.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_sure).performClick();
        waitForLabel(follow, R.string.add_follow);
        assertEquals("0", PublicAccountApi.getUserInfo(me.aya, star.aya).executeSync().getFollowed());
        page.pause().stop().destroy();
    }
}
