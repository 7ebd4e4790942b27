/*
 * Drives FriendManager and GroupManager from a GroupManageActivity context against the Backend,
 * waiting after each step for the cached friend list to change and then checking the Backend
 * through FriendApi. The first test runs add, create group, move, delete group and delete friend
 * in that order, each step relying on the state the previous one left. The second checks that
 * creating a group while no friend list is cached still closes its progress dialog and shows the
 * success toast.
 */
package com.galrarel.android.hotchat.core.account;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.GroupManageActivity;
import com.galrarel.android.hotchat.core.api.FriendApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A friend is added, put into a new group, the group is deleted and the friend
 * removed, each at the backend and in the cached friend list the screens read.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FriendsAndGroupsTest {

    /**
     * Bound before each test, since both build an activity and call the managers.
     */
    @Before
    public void bindService() {
        BoundService.bind();
    }

    /**
     * The friend list as cached for the current user; null until one has been stored.
     */
    private static FriendList friends() {
        return (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
    }

    /**
     * Returns the id of the first cached group with that name, or null when there is no list, no
     * groups or no match.
     */
    private static String groupId(String name) {
        FriendList list = friends();
        if (list != null && list.getGroups() != null) {
            for (FriendList.Group group : list.getGroups()) {
                if (name.equals(group.getGroupName())) {
                    return group.getGroupId();
                }
            }
        }
        return null;
    }

    /** The friends the backend lists for the account, through the app's own friend-list call. */
    private static int serverFriends(Backend.Account account) {
        // Runs the request synchronously and counts the friends in the reply.
        return FriendApi.getFriend(account.aya, account.jid).executeSync().getFriends().size();
    }

    @Test
    public void groupsAndRemovesAFriend() throws Exception {
        final Backend.Account me = signIn("12800000001", "pass123", "Quinn");
        // pat exists only on the Backend and is never signed in.
        final Backend.Account pat = Backend.startOnce().createAccount("86", "12800000002",
                Md5Util.hexDigest("pass123"), "Pat");
        Activity activity = Robolectric.buildActivity(GroupManageActivity.class).setup().get();
        // As LoginHelper does after a log-in: the service logs in to XMPP and opens the chat store.
        BoundService.bind().login(me.jid, me.token);

        // The wait ends when pat appears in the cached list, after which the Backend must also
        // list exactly one friend.
        FriendManager.requestAddFriend(activity, pat.aya, FriendManager.FriendAddType.USER_AGREE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FriendManager.getFriendById(pat.aya) != null;
            }
        });
        assertEquals(1, serverFriends(me));

        GroupManager.createGroup(activity, "Work");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groupId("Work") != null;
            }
        });
        // Read once into a final local so the later callables can use it.
        final String work = groupId("Work");

        GroupManager.moveGroup(activity, work, pat.aya);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return work.equals(FriendManager.getFriendById(pat.aya).getGroupId());
            }
        });
        // The move shows both on the friend's own group id and in the group's member ids.
        assertTrue(friends().getGroupsById().get(work).getMemberIds().contains(pat.aya));

        GroupManager.deleteGroup(activity, work);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groupId("Work") == null;
            }
        });
        // Deleting the group leaves pat as a friend with no group id.
        assertNull(FriendManager.getFriendById(pat.aya).getGroupId());

        FriendManager.deleteFriend(activity, pat.aya, pat.jid, null, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FriendManager.getFriendById(pat.aya) == null;
            }
        });
        assertEquals(0, serverFriends(me));
        // The removal shows both at the Backend and in the cached list, which is now empty.
        assertEquals(0, friends().getFriends().size());
    }

    @Test
    public void groupCreatedBeforeTheFriendListIsCachedClosesItsProgress() throws Exception {
        signIn("12800000003", "pass123", "Rowan");
        Activity activity = Robolectric.buildActivity(GroupManageActivity.class).setup().get();
        // Confirms no friend list is cached before the group is created.
        assertNull(friends());

        GroupManager.createGroup(activity, "Trips");
        // The progress dialog is already showing when createGroup returns; the wait then requires
        // it to close.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals(activity.getString(R.string.create_group_sucess), ShadowToast.getTextOfLatestToast());
    }
}
