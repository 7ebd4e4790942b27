/*
 * Builds a small friends circle on the Backend, then follows the links in a feed row of
 * MainActivity as bob sees it. alice posts, alice and bob become friends, carol comments and alice
 * replies to carol; bob's friend list is then fetched and cached before MainActivity is built. The
 * author's card is built from its captured intent and its links are checked one by one, while the
 * other started screens are only read from the queue of started intents. MainActivity is kept in a
 * field so closeMain can tear it down whatever the test's outcome.
 */
package com.galrarel.android.hotchat.activity.userinfo;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.ImageShowActivity;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.chat.ChatActivity;
import com.galrarel.android.hotchat.activity.friend_home_page.FriendHomePageActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.FriendCircleAdapter;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.api.FriendApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;
import com.galrarel.android.hotchat.core.model.blog.ChatMessage;
import com.galrarel.android.hotchat.helper.GuideStorage;
import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * In the friends circle, a post's avatar opens its author's profile
 * card (a friend's), whose links open the photo, a report and a chat, and a commenter's name opens
 * his home page; in a reply line each name opens its own page.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFromFeedTest {

    /**
     * Set once MainActivity is built; stays null if the test fails earlier.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void closeMain() {
        if (controller != null) {
            // Pause, stop and destroy run in the system's order, so the activity's teardown
            // callbacks finish before the next test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void avatarOpensTheAuthorsCardAndACommenterOpensHisHomePage() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account alice = signIn(backend);
        // alice's only post, with no photos; the feed later shows exactly this one row.
        BlogApi.addBlog(new BlogPost(alice.aya, "", "Spring at last", new ArrayList<BlogPost.BlogPhoto>(), "", "",
                "", "0")).executeSync();
        Backend.Account carol = signIn(backend);
        Backend.Account bob = signIn(backend);
        // Friendship is set on both Backend accounts directly, so alice's post reaches bob's
        // friends feed and her card treats her as a friend.
        alice.getFriends().add(bob.aya);
        bob.getFriends().add(alice.aya);
        // The post's id is read back through bob's feed, since addBlog's reply is not kept.
        String blogId = BlogApi.getFriendsBlogs(bob.aya, "-1", "0", "10").executeSync().getBlogs().get(0).getBlogId();
        // carol's comment, then alice's reply naming carol as the one answered; these are read
        // later from review_one and review_two.
        BlogApi.addReview(new ChatMessage(carol.aya, "", blogId, "Lovely", "", "", "", "")).executeSync();
        BlogApi.addReview(new ChatMessage(alice.aya, carol.aya, blogId, "Thanks", "", "", "", "")).executeSync();

        GuideStorage.saveGuideState(RuntimeEnvironment.getApplication(), true, AppInfo.getVersionCode());
        // The per-user object cache is opened for the current user before the friend list is put
        // into it.
        CacheManager.initObjectSubCache(CurrentUserManager.getCurrentUser().getUserId());
        // bob's friends, as FriendManager.refreshFriendList caches them
        FriendList friends = FriendApi.getFriend(bob.aya, bob.token).executeSync();
        friends.normalizeFriends();
        CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, friends);
        BoundService.bind();
        // setup() creates MainActivity at once, so the guide state and cached friends must be
        // stored before this line; idling afterwards runs the work it posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        final MainActivity main = controller.get();
        main.findViewById(R.id.tab_friends_circle).performClick();
        final XListView list = (XListView) main.findViewById(R.id.lv_friends_circle);
        // The feed loads asynchronously; a count of 1 means alice's post has arrived.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((FriendCircleAdapter) list.getMyAdapter()).getCount() == 1;
            }
        });
        // A fresh row from getView with no recycled view; it is not attached to the list, yet its
        // click listeners and spans still fire.
        View row = ((FriendCircleAdapter) list.getMyAdapter()).getView(0, null, list);

        row.findViewById(R.id.iv_friend_blog_photo).performClick();
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), card.getComponent().getClassName());
        ActivityController<FriendInfoActivity> cardScreen = Robolectric.buildActivity(FriendInfoActivity.class, card)
                .setup();
        FriendInfoActivity profile = cardScreen.get();
        assertEquals(alice.nn, ((TextView) profile.findViewById(R.id.user_name)).getText().toString());
        assertEquals(alice.aya, ((TextView) profile.findViewById(R.id.detail_user_iya)).getText().toString());
        // As a friend, alice's card shows the send-message area and hides add-friend.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.send_message_bg).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.add_friend).getVisibility());
        profile.findViewById(R.id.user_pic).performClick();
        assertEquals(ImageShowActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.complain).performClick();
        Intent report = shadowOf(profile).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen is told whom to report through the iya extra.
        assertEquals(alice.aya, report.getStringExtra("iya"));
        profile.findViewById(R.id.send_message).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is addressed by alice's jid, not by her aya.
        assertEquals(alice.jid, chat.getStringExtra("jid"));
        // the card subscribes to the app's EventBus until it is destroyed
        cardScreen.pause().stop().destroy();

        TextView comment = (TextView) row.findViewById(R.id.review_one);
        assertTrue(comment.getText().toString().startsWith(carol.nn));
        // The span at the first character is carol's name; indexing [0] throws if none is there.
        ClickableSpan name = ((Spanned) comment.getText()).getSpans(0, 1, ClickableSpan.class)[0];
        name.onClick(comment);
        // The span starts the home page from MainActivity, so the intent comes from main's queue
        // and carries a UserInfo2 under key_data.
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendHomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(carol.aya, ((UserInfo2) home.getSerializableExtra("key_data")).getAya());

        // alice's answer to carol: each name opens its own page
        TextView reply = (TextView) row.findViewById(R.id.review_two);
        // Each name is located by its first occurrence in the rendered line and passed to nameAt.
        String line = reply.getText().toString();
        assertEquals(alice.aya, nameAt(main, reply, line.indexOf(alice.nn)));
        assertEquals(carol.aya, nameAt(main, reply, line.indexOf(carol.nn)));
    }

    /**
     * Fires the ClickableSpan covering the character at index and returns the aya of the user
     * whose home page it started.
     */
    private static String nameAt(MainActivity main, TextView text, int index) {
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(index, index + 1, ClickableSpan.class);
        // Exactly one span must cover that character; the failure message shows the text and the
        // index.
        assertEquals(text.getText() + " @" + index, 1, spans.length);
        spans[0].onClick(text);
        return ((UserInfo2) shadowOf(main).getNextStartedActivity().getSerializableExtra("key_data")).getAya();
    }
}
