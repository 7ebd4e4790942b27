/*
 * Checks that clearing the current user drops the token and short jid but leaves the saved account
 * with its password hash, and that storing the same user id again keeps a single entry carrying
 * the new token.
 */
package com.galrarel.android.hotchat.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galrarel.android.hotchat.core.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logging out keeps the account in the list of accounts on this device.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    @Test
    public void logoutEndsTheSessionButKeepsTheAccount() {
        UserInfo user = new UserInfo("u1", "hash", "token", "Ann", "", "2", "", "13800002222", "86", "0101",
                "10000001", "", "", "1", "", "0");
        // Set as current and stored in the device's account list, as a log-in does.
        CurrentUserManager.setCurrentUser(user);
        CurrentUserManager.upsertUser(user);

        CurrentUserManager.clearCurrentUser();

        UserInfo last = AccountStore.getLastLoginUser();
        // Read from the stored account after clearCurrentUser: the session fields are gone while
        // the hash remains.
        assertNull(last.getToken());
        assertNull(last.getShortJid());
        assertEquals("hash", last.getPassword());
        // Logging back in as the same account replaces its entry in the account list.
        UserInfo again = new UserInfo("u1", "hash", "token2", "Ann", "", "2", "", "13800002222", "86", "0101",
                "10000001", "", "", "1", "", "0");
        CurrentUserManager.setCurrentUser(again);
        CurrentUserManager.upsertUser(again);
        assertEquals(1, CurrentUserManager.getUserList().size());
        assertEquals("token2", CurrentUserManager.getCurrentUser().getToken());
    }
}
