/*
 * Drives the contacts tab of MainActivity under Robolectric against a stub backend. Two accounts
 * are made mutual friends. The first is set as the current user, and its friend list is fetched,
 * prepared and put in the object cache before the screen starts. The test taps the friend's row on
 * the default sub-tab, switches to the groups sub-tab and opens the same friend from the ungrouped
 * bucket. It then adds a group through the dialog, polls the adapter until the group shows, and
 * confirms the group at the backend. The after hook tears down the activity controller the test
 * stored.
 */
package com.galrarel.android.hotchat.ui.main.center.contacts;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.userinfo.FriendInfoActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.FriendApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.helper.GuideStorage;
import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * The friends and friend-groups sub-tabs of the contacts tab: they list the friends (by
 * group), a friend's row opens the profile card, and "add group" makes a group at the backend that
 * the list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendGroupsTabTest {

    /**
     * Kept in a field so the after hook can pause, stop and destroy the main screen the test
     * started.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void closeMain() {
        controller.pause().stop().destroy();
    }

    /**
     * Walks every group position of the adapter and compares names, casting each group item to
     * FriendList.Group, so an item of another type throws a ClassCastException; it is the polling
     * condition after the add-group dialog.
     */
    private static boolean listsGroup(ExpandableListAdapter groups, String name) {
        for (int i = 0; i < groups.getGroupCount(); i++) {
            if (name.equals(((FriendList.Group) groups.getGroup(i)).getGroupName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void groupsListFriendsAndANewGroupIsAdded() throws Exception {
        Backend backend = Backend.startOnce();
        // A clock-based suffix below 100000000 (at most eight digits) makes the phone numbers
        // differ between runs on the backend; for example n = 12345678 gives 12612345678 and
        // 12512345678.
        long n = System.nanoTime() % 100000000L;
        String password = "e14fcd72fc01736928c70c08a0328de5";
        final Backend.Account alice = backend.createAccount("86", "126" + n, password, "alice");
        Backend.Account bob = backend.createAccount("86", "125" + n, password, "bob");
        // Friendship is recorded on both sides, so each account lists the other.
        alice.getFriends().add(bob.aya);
        bob.getFriends().add(alice.aya);
        GuideStorage.saveGuideState(RuntimeEnvironment.getApplication(), true, AppInfo.getVersionCode());
        UserInfo user = new UserInfo(alice.jid, alice.pwd, alice.token, alice.nn, "", "1", "", alice.phone, alice.cc,
                "", alice.aya, "", "", "", "", "");
        // The current user is set and the object sub-cache is opened for its user id before the
        // friend list is put into that sub-cache.
        CurrentUserManager.setCurrentUser(user);
        CacheManager.initObjectSubCache(user.getUserId());
        // Fetched synchronously before the screen starts, so the tab finds the prepared list
        // already in the cache.
        FriendList friends = FriendApi.getFriend(alice.aya, alice.token).executeSync();
        // as FriendManager.refreshFriendList prepares the list it caches
        friends.normalizeFriends();
        friends.updateSortKeys();
        friends.sortFriendsByName();
        friends.rebuildSectionIndex();
        friends.buildGroups();
        CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, friends);
        BoundService.bind();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted during setup so the tabs are ready before any click.
        ShadowLooper.idleMainLooper();
        MainActivity main = controller.get();

        main.findViewById(R.id.tab_contacts).performClick();
        // bob's row on the default friends sub-tab opens his card
        ((ListView) main.findViewById(R.id.lv_iya_user)).performItemClick(null, 1, 1);
        // The started screen gets the friend as a UserInfo2 under key_data, and its aya must be
        // bob's.
        assertEquals(bob.aya, ((UserInfo2) shadowOf(main).getNextStartedActivity().getSerializableExtra("key_data"))
                .getAya());
        main.findViewById(R.id.user_group).performClick();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.user_group_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        final ExpandableListAdapter groups = list.getExpandableListAdapter();
        // One group holding one child: bob alone in the only bucket the prepared list has.
        assertEquals(1, groups.getGroupCount());
        assertEquals(1, groups.getChildrenCount(0));

        // bob, in the "no group" bucket, opens his card
        list.expandGroup(0);
        // A child has a flat position only while its group is expanded, so the group is expanded
        // before the packed position is converted.
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(groups.getChildView(0, 0, true, null, list), row, groups.getChildId(0, 0));
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(bob.aya, ((UserInfo2) card.getSerializableExtra("key_data")).getAya());

        // The add-group control is found through the list's own views, not through the activity.
        list.findViewById(R.id.add_group).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_reply)).setText("Work");
        dialog.findViewById(R.id.btn_sure).performClick();
        // Polls because the group is made at the backend asynchronously; the check reads the
        // adapter captured above, so it passes only when that adapter's data gains the group.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listsGroup(groups, "Work");
            }
        });
        // Fetched anew and grouped here, so this check does not depend on the app's cache.
        FriendList atBackend = FriendApi.getFriend(alice.aya, alice.token).executeSync();
        atBackend.buildGroups();
        boolean made = false;
        for (FriendList.Group group : atBackend.getGroups()) {
            // OR-accumulates over every group, so one group named Work is enough to make it true.
            made |= "Work".equals(group.getGroupName());
        }
        assertTrue(made);
    }
}
