package com.galrarel.android.hotchat.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrarel.android.hotchat.core.api.AccountApi;
import com.galrarel.android.hotchat.core.api.AccountApi2;
import com.galrarel.android.hotchat.core.model.JidResponse;
import com.galrarel.android.hotchat.core.model.LoginResponse;
import com.galrarel.android.hotchat.core.model.TokenResponse;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Backend;

/**
 * The account calls that registration and log-in rest on, against the backend stand-in: the reply
 * fields land in the user the app stores, and the error codes reach the screens' branches.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    @BeforeClass
    public static void startBackend() {
        Backend.startOnce();
    }

    private static UserInfo toUser(LoginResponse.LoginData d, String passwordHash) {
        // The same constructor call as LoginHelper's and AuthCodeActivity's.
        return new UserInfo(d.getUserId(), passwordHash, d.getToken(), d.getNickName(), d.getPhoto(),
                d.getGender(), d.getSignature(), d.getPhone(), d.getCountryCode(), d.getRegion(), d.getAya(),
                d.getBirthday(), d.getEmail(), d.getLevel(), d.getQrCode(), d.getCreateTime());
    }

    @Test
    public void registersThenLogsInWithTheHashedPassword() throws Exception {
        String phone = "13800001111";
        String hash = Md5Util.hexDigest("secret1");
        TokenResponse sms = AccountApi.genAuthCode("86", phone).executeSync();
        assertEquals(1, sms.getCode());
        JidResponse jid = AccountApi.genJid("86", phone).executeSync();
        assertEquals(1, jid.getCode());

        LoginResponse reg = AccountApi.register("86", phone, jid.getJid(), hash, "2000-01-02", "2", "0101",
                "Ann", "", sms.getAuthCode()).executeSync();
        assertEquals(1, reg.getCode());
        UserInfo registered = toUser(reg.getData(), hash);
        assertEquals(jid.getJid(), registered.getShortJid());
        assertEquals("Ann", registered.getNickName());
        assertEquals("2000-01-02", registered.getBirthday());
        assertEquals("0101", registered.getRegion());

        // A second registration of the phone is refused with 10001 (InputPhoneNumActivity's branch).
        assertEquals("10001", AccountApi.genJid("86", phone).executeSync().getInfo());

        UserInfo user = toUser(AccountApi.login("86", phone, hash).executeSync().getData(), hash);
        assertEquals(registered.getAya(), user.getUserId());
        assertEquals(phone, user.getPhone());
        assertEquals(registered.getAya(), AccountApi.login("", user.getAya(), hash).executeSync().getData().getAya());

        LoginResponse wrong = AccountApi.login("86", phone, Md5Util.hexDigest("other")).executeSync();
        assertTrue(wrong.getCode() != 1);
        // 10002 is the wrong-password code LoginHelper turns into its toast.
        assertEquals("10002", wrong.getInfo());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        Backend backend = Backend.startOnce();
        backend.createAccount("86", "13800003333", Md5Util.hexDigest("old123"), "Bea");
        assertEquals(1, AccountApi2.genResetAuthCode("13800003333", "86").executeSync().getCode());

        // A wrong code is refused and gives no transaction code.
        assertTrue(AccountApi2.verifyResetAuthCode("13800003333", "86", "000000").executeSync().getCode() != 1);
        TokenResponse verified = AccountApi2.verifyResetAuthCode("13800003333", "86",
                backend.lastSmsCode("13800003333")).executeSync();
        assertEquals(1, verified.getCode());

        String hash = Md5Util.hexDigest("new456");
        assertEquals(1, AccountApi2.resetPassword("13800003333", "86", hash, verified.getTc()).executeSync().getCode());
        assertEquals(1, AccountApi.login("86", "13800003333", hash).executeSync().getCode());
    }

    @Test
    public void logoutEndsTheSessionButKeepsTheAccount() {
        UserInfo user = new UserInfo("u1", "hash", "token", "Ann", "", "2", "", "13800002222", "86", "0101",
                "10000001", "", "", "1", "", "0");
        CurrentUserManager.setCurrentUser(user);
        CurrentUserManager.upsertUser(user);

        CurrentUserManager.clearCurrentUser();

        UserInfo last = AccountStore.getLastLoginUser();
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
