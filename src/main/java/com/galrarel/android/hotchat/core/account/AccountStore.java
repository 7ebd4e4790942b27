package com.galrarel.android.hotchat.core.account;

import com.galrarel.android.hotchat.core.model.UserInfo;

/**
 * The account remembered on this device. Logging out keeps the user (see
 * CurrentUserManager.clearCurrentUser), so the last login user is the stored current user.
 */
public class AccountStore {

    /**
     * Returns null when nobody has logged in on this device.
     */
    public static UserInfo getLastLoginUser() {
        return CurrentUserManager.getCurrentUser();
    }
}
