/*
 * Checks the post list of one followed user, opened with that user's id, nick and type as extras.
 * Two text posts are added for a first account, a second sign-in makes another account the viewer,
 * and the page is built fully and polled until both posts are listed. A second instance is then
 * only created, not started, and must already list both posts in the same order, which shows that
 * the first load was kept and read back on create.
 */
package com.galrarel.android.hotchat.activity.circleout;

import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.text;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.FollowFriendsAdapter;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * The list of one followed user's posts (a screen nothing in the app opens) shows the posts,
 * newest first, and shows them again from its cache before the server answers.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FollowFriendsTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    /**
     * Looks the list up on the given page each time and unwraps the HeaderViewListAdapter that
     * ListView adds when it has headers or footers.
     */
    private static FollowFriendsAdapter rows(Activity page) {
        ListView list = (ListView) page.findViewById(R.id.lv_follow_friends);
        return (FollowFriendsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void usersPostsAreListedAndKept() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account alice = signIn(backend);
        for (String text : new String[]{"First", "Second"}) {
            BlogApi.addBlog(new BlogPost(alice.aya, "", text, new ArrayList<BlogPost.BlogPhoto>(), "", "", "", "0"))
                    .executeSync();
        }
        // The last sign-in sets the current user, so the page is viewed by a new account rather
        // than by the author.
        signIn(backend);

        Intent start = new Intent().putExtra("usrid", alice.aya).putExtra("usernick", alice.nn).putExtra("usertype", "0");
        final Activity page = Robolectric.buildActivity(FollowFriendsActivity.class, start).setup().get();
        // The page title shows the nick passed in the usernick extra.
        assertEquals(alice.nn, text(page, R.id.tv_follow_friends));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(page).getCount() == 2;
            }
        });
        // "Second" was posted after "First" and sits at index 0, so the newest post is listed
        // first; getContext returns the post text.
        assertEquals("Second", rows(page).getFollow(0).getContext());

        // opened again: the cached page is listed before any reply
        Activity again = Robolectric.buildActivity(FollowFriendsActivity.class, start).create().get();
        assertEquals(2, rows(again).getCount());
        // Index 1 holds the older post, so the cached order matches the order the server gave.
        assertEquals("First", rows(again).getFollow(1).getContext());
    }
}
