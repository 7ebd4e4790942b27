/*
 * Drives the find-friend screen end to end against the in-process Backend. It signs one user in,
 * creates a second account with a photo and sex, and waits for the friend list to be cached before
 * it builds the screen. It then waits for the suggestion list to hold rows beyond its headers. For
 * each of the second user's two numbers, it types the number into the search popup, waits for a
 * profile screen to start and checks who it shows. Finally it clicks that profile's picture and
 * checks the picture intent's URL and sex.
 */
package com.galrarel.android.hotchat.activity.userinfo;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * Suggested friends fill the list; a phone or hot-chat number opens that user's profile.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FindFriendActivityTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    @Test
    public void suggestsUsersAndFindsOneByNumber() throws Exception {
        Backend.Account me = signIn("13000000001", "pass123", "Max");
        // as LoginHelper does: the service opens the chat store that the profile screen reads
        BoundService.bind().login(me.jid, me.token);
        Backend.Account other = Backend.startOnce().createAccount("86", "13000000002", Md5Util.hexDigest("pass123"), "Ned");
        // Photo and sex are set on the account after it is created; the picture intent's "pic_url"
        // and "sex" extras are later expected to carry exactly these values.
        other.photo = "ned.jpg";
        other.sex = "2";
        // The friend list that the log-in fetches (XmppManager.updateAndLogin), read by the list's badges.
        FriendManager.refreshFriendList();
        // The refresh completes asynchronously, so the test waits until the friend list is in the
        // object cache before building the screen that reads it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST) != null;
            }
        });
        final FindFriendActivity activity = Robolectric.buildActivity(FindFriendActivity.class).setup().get();

        final ListView list = (ListView) activity.findViewById(R.id.recommendList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Header views count toward the adapter's count, so with one header the count must
                // reach 2 before at least one suggested user is shown.
                return list.getAdapter().getCount() > list.getHeaderViewsCount();
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recommend_friend_tv).getVisibility());

        // The loop runs twice, once with the phone number and once with the aya, and expects both
        // searches to open the same user's profile.
        for (String number : new String[] {other.phone, other.aya}) {
            activity.findViewById(R.id.layout_find_friend).performClick();
            // Each click opens a new popup, so the latest popup on every pass is the one just
            // opened.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ((EditText) popup.getContentView().findViewById(R.id.input_box)).setText(number);
            popup.getContentView().findViewById(R.id.search).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(activity).peekNextStartedActivity() != null;
                }
            });
            // getNextStartedActivity consumes the started intent, so on the next pass the peek
            // waits for a fresh start instead of seeing this one.
            Intent profile = shadowOf(activity).getNextStartedActivity();
            assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals("Ned", ((UserInfo2) profile.getSerializableExtra("key_data")).getNickName());
            // the card shows his picture, and opens it with his sex
            ActivityController<FriendInfoActivity> card = Robolectric.buildActivity(FriendInfoActivity.class, profile).setup();
            card.get().findViewById(R.id.user_pic).performClick();
            Intent picture = shadowOf(card.get()).getNextStartedActivity();
            assertTrue(picture.getStringExtra("pic_url").endsWith("ned.jpg"));
            assertEquals("2", picture.getStringExtra("sex"));
            // The profile card is torn down before the next pass builds another.
            card.pause().stop().destroy();
        }
    }
}
