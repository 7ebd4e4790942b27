/*
 * Robolectric tests of per-friend privacy lists. Each test signs in and, after logging the service
 * in, makes a friend through FriendManager. It then drives a screen and checks the result on the
 * backend with listed, which asks UserSelectApi for the user's lists and searches the one for a
 * select id. Screens and requests finish asynchronously, so checks go through waitFor polls. The
 * grid screens are checked by tile count: one tile per listed friend, an add tile, and a remove
 * tile once the list has entries.
 */
package com.galrarel.android.hotchat.activity.setting;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.FriendSettingActivity;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.UserSelectApi;
import com.galrarel.android.hotchat.core.model.ContactListResponse;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * One friend's privacy switches; the blacklist screen, its add picker and its remove mode.
 * Each list is read back from the backend through the app's own select-list call.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PrivacyListsTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    /** The ayas on my list select_id (0 blacklist, 1 posts I don't watch, 2 who may not see mine). */
    private static boolean listed(Backend.Account me, String selectId, String aya) throws Exception {
        ContactListResponse lists = UserSelectApi.getSelectList(me.jid, selectId).executeSync();
        // "0" picks the blacklist and "1" the not-watched list; any other id, not only "2", falls
        // to the not-watch-mine list.
        List<ContactListResponse.ContactItem> items = "0".equals(selectId) ? lists.getBlacklist()
                : "1".equals(selectId) ? lists.getNotWatchFriendCircleList() : lists.getNotWatchMineCircleList();
        // A linear search by account that returns on the first match; an empty list gives false.
        for (ContactListResponse.ContactItem item : items) {
            if (aya.equals(item.getAccount())) {
                return true;
            }
        }
        return false;
    }

    private static void waitListed(final Backend.Account me, final String selectId, final String aya,
                                   final boolean expected) throws Exception {
        // Polls until membership equals expected, so the same helper waits for an add (true) or a
        // removal (false).
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return listed(me, selectId, aya) == expected;
            }
        });
    }

    /** Makes the two users friends, as accepting a request does; returns the friend. */
    private static Backend.Account friendOf(Backend.Account me, String phone, String name) throws Exception {
        // The friend's password is stored as the MD5 hex digest of the plain one.
        final Backend.Account friend = Backend.startOnce().createAccount("86", phone, Md5Util.hexDigest("pass123"), name);
        // The set-up activity serves as the context passed to requestAddFriend.
        ActivityController<PrivacyActivity> privacy = Robolectric.buildActivity(PrivacyActivity.class).setup();
        // As LoginHelper does after a log-in: the service logs in to XMPP and opens the chat store.
        BoundService.bind().login(me.jid, me.token);
        FriendManager.requestAddFriend(privacy.get(), friend.aya, FriendManager.FriendAddType.USER_AGREE);
        // The request completes asynchronously; returning only after FriendManager knows the
        // friend keeps later steps from racing it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FriendManager.getFriendById(friend.aya) != null;
            }
        });
        return friend;
    }

    @Test
    public void aFriendsPrivacySwitchesReachTheServer() throws Exception {
        Backend.Account me = signIn("12900000001", "pass123", "Uma");
        Backend.Account vic = friendOf(me, "12900000002", "Vic");
        // FriendInfoActivity's settings button hands on the friend it shows
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendSettingActivity.class)
                .putExtra("key_data", new UserInfo2(1, vic.jid, vic.aya));
        // The settings screen acts on the friend passed in key_data.
        FriendSettingActivity settings = Robolectric.buildActivity(FriendSettingActivity.class, intent).setup().get();

        // Each row maps to one select id: black_list to 0, not_look_friend_circle to 1,
        // not_look_mine_circle to 2.
        settings.findViewById(R.id.black_list).performClick();
        waitListed(me, "0", vic.aya, true);
        settings.findViewById(R.id.not_look_friend_circle).performClick();
        waitListed(me, "1", vic.aya, true);
        settings.findViewById(R.id.not_look_mine_circle).performClick();
        waitListed(me, "2", vic.aya, true);

        // opened again, the screen shows the three switches on; one tap takes the friend off again
        final FriendSettingActivity again = Robolectric.buildActivity(FriendSettingActivity.class, intent).setup().get();
        // The switch states load after setup, so the test polls until all three show selected.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return again.findViewById(R.id.img_add_my_black_list).isSelected()
                        && again.findViewById(R.id.img_not_watch_friend_circle).isSelected()
                        && again.findViewById(R.id.img_not_watch_mine_circle).isSelected();
            }
        });
        // Tapping the blacklist row again removes the friend.
        again.findViewById(R.id.black_list).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !again.findViewById(R.id.img_add_my_black_list).isSelected();
            }
        });
        // Once the indicator clears, the server's blacklist must also be without the friend.
        assertFalse(listed(me, "0", vic.aya));
    }

    @Test
    public void theBlacklistScreenAddsAndRemovesFriends() throws Exception {
        Backend.Account me = signIn("12900000003", "pass123", "Wes");
        Backend.Account xia = friendOf(me, "12900000004", "Xia");
        ActivityController<PrivacyMyBlackListActivity> controller = Robolectric.buildActivity(
                PrivacyMyBlackListActivity.class).setup();
        final PrivacyMyBlackListActivity blacklist = controller.get();
        final GridView grid = (GridView) blacklist.findViewById(R.id.my_black_list);
        // The list starts empty, so the grid holds only the add tile, hence a count of 1.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
            }
        });

        // the add tile opens the friend picker for this list
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent pick = shadowOf(blacklist).getNextStartedActivity();
        AddCircleBlackListActivity picker = Robolectric.buildActivity(AddCircleBlackListActivity.class, pick).setup().get();
        ListView friends = (ListView) picker.findViewById(R.id.friend_list);
        // The picker lists this user's one friend, who is not on the list yet.
        assertEquals(1, friends.getAdapter().getCount());
        friends.getAdapter().getView(0, null, friends).performClick();
        // Confirming sends the add and finishes the picker, which the last assertion checks.
        picker.findViewById(R.id.btn_ok).performClick();
        waitListed(me, "0", xia.aya, true);

        // back on the list: the friend, the add tile and the remove tile
        controller.pause().resume();
        // The grid's new content arrives after the pause and resume, so the test polls for the
        // count.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 3;
            }
        });
        // the remove tile starts the remove mode, then a tap takes the friend off
        ListAdapter tiles = grid.getAdapter();
        // Positions follow the tile order: 2 is the remove tile, 0 the friend.
        tiles.getView(2, null, grid).performClick();
        tiles.getView(0, null, grid).performClick();
        waitListed(me, "0", xia.aya, false);
        // With the friend gone, only the add tile is left.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        });
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aFriendAlreadyOnTheListCannotBePickedAgain() throws Exception {
        Backend.Account me = signIn("12900000005", "pass123", "Yan");
        Backend.Account zoe = friendOf(me, "12900000006", "Zoe");
        // The friend is put on list 1 through the API before the screen opens, so the grid starts
        // with three tiles: the friend at 0, the add tile at 1, the remove tile at 2.
        UserSelectApi.updateSelect(me.aya, zoe.aya, "1", "add").executeSync();
        // the "posts I don't watch" list, then its add tile
        NotWatchFriendCircleActivity list = Robolectric.buildActivity(NotWatchFriendCircleActivity.class).setup().get();
        final GridView grid = (GridView) list.findViewById(R.id.circle_black_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
            }
        });
        // Position 1 is the add tile.
        grid.getAdapter().getView(1, null, grid).performClick();
        AddCircleBlackListActivity picker = Robolectric.buildActivity(AddCircleBlackListActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ListView friends = (ListView) picker.findViewById(R.id.friend_list);
        // A friend already on the list must be shown with its select box disabled.
        assertFalse(friends.getAdapter().getView(0, null, friends).findViewById(R.id.select).isEnabled());
    }
}
