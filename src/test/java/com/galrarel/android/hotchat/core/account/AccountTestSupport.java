package com.galrarel.android.hotchat.core.account;

import static org.junit.Assert.fail;

import com.galrarel.android.hotchat.core.api.AccountApi;
import com.galrarel.android.hotchat.core.model.LoginResponse;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * Waits for the app's requests, which run on AsyncTask threads and deliver on the main looper.
 */
public class AccountTestSupport {

    /**
     * Makes an account at the backend stand-in and stores it as the signed-in user, the way
     * LoginHelper does after a log-in; returns the backend's account.
     */
    public static Backend.Account signIn(String phone, String password, String nickname) throws Exception {
        String hash = Md5Util.hexDigest(password);
        Backend.Account account = Backend.startOnce().createAccount("86", phone, hash, nickname);
        LoginResponse.LoginData d = AccountApi.login("86", phone, hash).executeSync().getData();
        UserInfo user = new UserInfo(d.getUserId(), hash, d.getToken(), d.getNickName(), d.getPhoto(),
                d.getGender(), d.getSignature(), d.getPhone(), d.getCountryCode(), d.getRegion(), d.getAya(),
                d.getBirthday(), d.getEmail(), d.getLevel(), d.getQrCode(), d.getCreateTime());
        CurrentUserManager.setCurrentUser(user);
        CurrentUserManager.upsertUser(user);
        return account;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
