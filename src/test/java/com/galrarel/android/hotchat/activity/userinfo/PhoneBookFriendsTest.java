/*
 * Feeds a one-contact address book into the app and follows its mobile number to a backend user.
 * The contact helper creates the backend account, stores the person's name and a spaced version of
 * the number in PhoneBook's static fields, and registers PhoneBook under the contacts authority.
 * The first test reads the book from the add-phone-friend screen and opens the found user's
 * profile. The second goes through the main screen's contacts tab, adds the found user as a
 * friend, and then opens her card from the phone-book list.
 */
package com.galrarel.android.hotchat.activity.userinfo;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.helper.GuideStorage;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * The phone book's mobile numbers find the users behind them, who are then
 * opened or added as friends.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PhoneBookFriendsTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    /** The device's address book: one contact with one mobile number. */
    public static class PhoneBook extends ContentProvider {
        static String name;
        static String mobile;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection : new String[] {"_id", "contact_id", "display_name",
                    "lookup", "data1", "data2", "data3", "mimetype"};
            MatrixCursor cursor = new MatrixCursor(columns);
            // Only the Contacts and Phone content URIs get a row; every other URI returns an empty
            // cursor.
            boolean contacts = uri.equals(ContactsContract.Contacts.CONTENT_URI);
            if (contacts || uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    String c = columns[i];
                    // _id and contact_id are "1", display_name is the name, and lookup is
                    // "lookup-1". On the Contacts URI every other column is null. On the Phone
                    // URI, data1 holds the mobile number and data2 is "2", which is
                    // Phone.TYPE_MOBILE; any other column is null.
                    row[i] = c.equals("_id") || c.equals("contact_id") ? "1" : c.equals("display_name") ? name
                            : c.equals("lookup") ? "lookup-1" : contacts ? null : c.equals("data1") ? mobile
                            : c.equals("data2") ? "2" : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, while delete and update return 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Backend.Account contact(String phone, String name) throws Exception {
        Backend.Account account = Backend.startOnce().createAccount("86", phone, Md5Util.hexDigest("pass123"), name);
        PhoneBook.name = name;
        // The number is split 3-4-rest with spaces, as a phone book might store it; for example
        // "12400000002" becomes "124 0000 0002".
        PhoneBook.mobile = phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
        // Registering the provider under ContactsContract.AUTHORITY makes the app's contact
        // queries reach this provider.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        return account;
    }

    @Test
    public void importedContactsListTheUsersBehindThem() throws Exception {
        Backend.Account me = signIn("12400000001", "pass123", "Ada");
        final Backend.Account kim = contact("12400000002", "Kim");
        // As LoginHelper does after a log-in: the service logs in and loads the friend list.
        BoundService.bind().login(me.jid, me.token);
        // The login loads the friend list asynchronously; the screen is built only once that list
        // is cached.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST) != null;
            }
        });
        // as FindFriendActivity's "add phone friend" opens it
        AddPhoneFriendActivity activity = Robolectric.buildActivity(AddPhoneFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddPhoneFriendActivity.class)).setup().get();
        // The click makes the screen read the phone book and look up its numbers at the backend.
        activity.findViewById(R.id.add_phone_friend).performClick();

        final ListView list = (ListView) activity.findViewById(R.id.telephoneList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("Kim", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.nick))
                .getText().toString());
        // The click is made with a null view; only the position and id are given.
        list.performItemClick(null, 0, 0);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The started profile is expected to carry the aya of the contact's backend account.
        assertEquals(kim.aya, ((UserInfo2) profile.getSerializableExtra("key_data")).getAya());
    }

    @Test
    public void thePhoneBookTabAddsAContactAsFriend() throws Exception {
        Backend.Account me = signIn("12400000003", "pass123", "Ben");
        final Backend.Account lea = contact("12400000004", "Lea");
        // The guide state is saved as true for the current version code before MainActivity is
        // built.
        GuideStorage.saveGuideState(RuntimeEnvironment.getApplication(), true, AppInfo.getVersionCode());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Login happens after the main screen is set up, and the test then moves to the contacts
        // tab and its phone-book page.
        BoundService.bind().login(me.jid, me.token);
        main.findViewById(R.id.tab_contacts).performClick();
        main.findViewById(R.id.telephone_book).performClick();

        // the header's sync button reads the phone book and asks who uses the app
        ListView book = (ListView) main.findViewById(R.id.telephone_book_list);
        // Position 0 of the phone-book list is the header that holds the sync button.
        book.getAdapter().getView(0, null, book).findViewById(R.id.sync_add_friend_refresh).performClick();
        final ListView strangers = (ListView) main.findViewById(R.id.lv_no_book);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // One row is expected: Lea, whose number belongs to a user who is not yet a
                // friend.
                return strangers.getAdapter().getCount() == 1;
            }
        });
        android.view.View row = strangers.getAdapter().getView(0, null, strangers);
        assertEquals("Lea", ((TextView) row.findViewById(R.id.contacts_user_nick)).getText().toString());
        row.findViewById(R.id.add_friend).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The friendship is awaited in the app, then checked at the backend from Lea's
                // side.
                return FriendManager.getFriendById(lea.aya) != null;
            }
        });
        assertTrue(lea.getFriends().contains(me.aya));
        // Lea's phone-book entry now offers her card
        book.performItemClick(book.getAdapter().getView(1, null, book), 1, 1);
        // Clicking the entry opens a dialog, and its contact action starts her profile card.
        ShadowDialog.getLatestDialog().findViewById(R.id.contact_action).performClick();
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(lea.aya, ((UserInfo2) card.getSerializableExtra("key_data")).getAya());
        // The main screen is torn down at the end of the test.
        controller.pause().stop().destroy();
    }
}
