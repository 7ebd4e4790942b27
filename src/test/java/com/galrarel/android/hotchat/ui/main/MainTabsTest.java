/*
 * Drives MainActivity under Robolectric against the stub Backend. Each test creates a new account,
 * signs it in through openSignedIn, clicks tabs and rows, then reads views and started intents.
 * The phone number is made distinct with System.nanoTime. Friend and phone book data are built by
 * the test itself and put into the object sub-cache under CacheKey entries, and the contacts tab
 * lists what it finds there. openSignedIn is public and static so other test classes open the same
 * signed-in screen.
 */
package com.galrarel.android.hotchat.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.userinfo.AddFriendRequestListActivity;
import com.galrarel.android.hotchat.activity.userinfo.FriendInfoActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.FriendApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.ContactIndex;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.helper.GuideStorage;
import com.galrarel.android.hotchat.testsupport.BoundService;
import com.galrarel.android.hotchat.lib.util.AppInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stubserver.Backend;

/**
 * A signed-in user's main screen opens on the news page; the bottom tabs switch
 * the pages, and the contacts tab lists the cached friends, whose rows open the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * Assigned by signedInMain. closeMain uses it after every test, so each test must open the
     * screen through signedInMain.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void closeMain() {
        // Runs the rest of the lifecycle so the activity is torn down and does not linger into the
        // next test.
        controller.pause().stop().destroy();
    }

    /** The main screen of the account signed in, past the guide pages. */
    public static ActivityController<MainActivity> openSignedIn(Backend.Account account) {
        // Records the guide pages as seen for the current version code, so MainActivity opens
        // rather than the guide.
        GuideStorage.saveGuideState(RuntimeEnvironment.getApplication(), true, AppInfo.getVersionCode());
        // Builds the user from the backend account's jid, password, token, nickname, phone,
        // country code and aya. The other slots get empty strings and a literal "1".
        UserInfo user = new UserInfo(account.jid, account.pwd, account.token, account.nn, "", "1", "",
                account.phone, account.cc, "", account.aya, "", "", "", "", "");
        CurrentUserManager.setCurrentUser(user);
        // The object sub-cache is opened for this user's id, so the cache reads and writes in the
        // tests go to this user's store.
        CacheManager.initObjectSubCache(user.getUserId());
        // Bound before the activity is built, so that when MainActivity binds BackgroundService it
        // receives the shared service's binder.
        BoundService.bind();
        // setup() takes the activity through create, start, post-create, resume and visible.
        // Idling the main looper afterwards runs whatever it posted while starting.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private MainActivity signedInMain(Backend.Account account) {
        controller = openSignedIn(account);
        return controller.get();
    }

    @Test
    public void tabsSwitchThePages() {
        // The last eight digits of nanoTime make this test's phone number differ from those of
        // other tests and runs.
        long n = System.nanoTime() % 100000000L;
        MainActivity main = signedInMain(Backend.startOnce().createAccount("86", "137" + n,
                "e10adc3949ba59abbe56e057f20f883e", "tester"));
        assertTrue(main.findViewById(R.id.tab_news).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_news_title).getVisibility());

        main.findViewById(R.id.tab_chat).performClick();
        assertTrue(main.findViewById(R.id.tab_chat).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.chat_user_list).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_hot_chat_title).getVisibility());
        // Switching tabs swaps the titles by visibility: the hidden ones are INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_news_title).getVisibility());

        main.findViewById(R.id.tab_mine).performClick();
        assertTrue(main.findViewById(R.id.tab_mine).isSelected());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.chat_user_list).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_mine_title).getVisibility());
    }

    @Test
    public void contactsTabListsFriendsAndOpensTheirProfile() throws Exception {
        Backend backend = Backend.startOnce();
        long n = System.nanoTime() % 100000000L;
        Backend.Account alice = backend.createAccount("86", "139" + n, "e10adc3949ba59abbe56e057f20f883e", "alice");
        Backend.Account bob = backend.createAccount("86", "138" + n, "e10adc3949ba59abbe56e057f20f883e", "bob");
        // The friendship is recorded on both sides in the backend before sign-in, so FriendApi
        // returns bob in alice's list.
        alice.getFriends().add(bob.aya);
        bob.getFriends().add(alice.aya);
        MainActivity main = signedInMain(alice);
        // The list is fetched synchronously from the backend, outside the screen, then prepared
        // step by step before it is cached.
        FriendList friends = FriendApi.getFriend(alice.aya, alice.token).executeSync();
        // as FriendManager.refreshFriendList prepares the list it caches
        friends.normalizeFriends();
        friends.updateSortKeys();
        friends.sortFriendsByName();
        friends.rebuildSectionIndex();
        friends.buildGroups();
        // Stored in the sub-cache opened for alice in openSignedIn; clicking the contacts tab
        // afterwards makes it show this list.
        CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, friends);

        main.findViewById(R.id.tab_contacts).performClick();
        ListView list = (ListView) main.findViewById(R.id.lv_iya_user);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_contacts_title).getVisibility());

        // Two rows: position 0 is the "new friends" row and position 1 is bob, the only friend.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("bob", ((TextView) row.findViewById(R.id.nick)).getText().toString());
        // Clicks with position 1 and id 1. getNextStartedActivity then takes the one intent this
        // click started.
        list.performItemClick(row, 1, 1);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());

        // the "new friends" row opens the friend requests
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The "new friends" row at position 0 leads to the friend requests instead of a profile.
        assertEquals(AddFriendRequestListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneBookContactOffersAnSmsInvitation() {
        long n = System.nanoTime() % 100000000L;
        MainActivity main = signedInMain(Backend.startOnce().createAccount("86", "136" + n,
                "e10adc3949ba59abbe56e057f20f883e", "tester"));
        // a phone contact as ContactSync caches it: one mobile number, no friend behind it
        ContactIndex contacts = new ContactIndex();
        // Builds one phone book entry by hand: a name, one id set under key 1 holding a single
        // number, then its index letter.
        ContactIndex.ContactEntry carol = new ContactIndex.ContactEntry();
        carol.setName("Carol");
        ContactIndex.IndexSets phones = new ContactIndex.IndexSets();
        Map<Integer, Set<String>> ids = new HashMap<Integer, Set<String>>();
        ids.put(1, new HashSet<String>(Arrays.asList("13912345678")));
        phones.setIdSets(ids);
        carol.setFriendSets(phones);
        carol.computeIndexLetter();
        contacts.getEntries().add(carol);
        // Entries are sorted and their positions built only after Carol is added, in the same
        // order of steps the cached index needs.
        contacts.sortEntries();
        contacts.buildPositions();
        // Put into the signed-in user's sub-cache, where the phone book list of the contacts tab
        // finds it.
        CacheManager.getObjectSubCache().put(CacheKey.CONTACTS, contacts);

        main.findViewById(R.id.tab_contacts).performClick();
        // The phone book list is reached through the telephone_book switch inside the contacts
        // tab.
        main.findViewById(R.id.telephone_book).performClick();
        ListView list = (ListView) main.findViewById(R.id.telephone_book_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Carol is the row at position 1 of the phone book adapter.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Carol", ((TextView) row.findViewById(R.id.nick)).getText().toString());

        list.performItemClick(row, 1, 1);
        // The row click shows a dialog rather than starting an activity, and the dialog is named
        // after the contact.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Carol", ((TextView) dialog.findViewById(R.id.contact_name)).getText().toString());
        dialog.findViewById(R.id.contact_action).performClick();
        // The SMS intent is read from the application's shadow, not the activity's.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The one number in Carol's id set becomes the smsto: URI of the send intent.
        assertEquals("smsto:13912345678", sms.getDataString());
    }
}
