/*
 * Builds the account-related HTTP POST requests: auth code generation, registration, login, id
 * generation and email binding. Each public method builds a PostRequest from a response class, an
 * endpoint URL and named query fields, and returns it to the caller. Endpoint paths are fixed
 * strings appended to base prefixes from ApiUrls, and the login URL alone uses the login server
 * prefix.
 */
package com.galrarel.android.hotchat.core.api;

import android.os.Build;
import android.telephony.TelephonyManager;

import com.galrarel.android.hotchat.core.callback.BaseRequest;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.PostRequest;
import com.galrarel.android.hotchat.core.model.EmailCheckResponse;
import com.galrarel.android.hotchat.core.model.JidResponse;
import com.galrarel.android.hotchat.core.model.LoginResponse;
import com.galrarel.android.hotchat.core.model.TokenResponse;
import com.galrarel.android.hotchat.lib.util.AppConfig;
import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.lib.util.PhoneUtils;

public class AccountApi {
    /**
     * The URL constants are concatenated once, when the class is initialized, so they hold the
     * ApiUrls prefixes as they were at that moment.
     */
    private static final String GEN_AUTH_CODE_URL = ApiUrls.ACCOUNT_URL + "gen_auth_code";
    private static final String VERIFY_AUTH_CODE_URL = ApiUrls.ACCOUNT_URL + "verify_auth_code";
    private static final String REGISTER_URL = ApiUrls.ACCOUNT_URL + "reg";
    /**
     * Unlike the other constants, the login endpoint hangs off the login server prefix rather than
     * the account prefix.
     */
    private static final String LOGIN_URL = ApiUrls.LOGIN_SERVER_URL + "login";
    private static final String GEN_JID_URL = ApiUrls.ACCOUNT_URL + "gen_jid";

    /**
     * getBindEmail, unbindEmail and sendEmail build their URLs inline from the user prefix instead
     * of the account prefix, and all three identify the user by "aya".
     */
    public static BaseRequest<EmailCheckResponse> getBindEmail(String aya) {
        return new PostRequest<EmailCheckResponse>(EmailCheckResponse.class, ApiUrls.USER_URL + "getbindemail")
                .addQuery("aya", aya);
    }

    public static BaseRequest<TokenResponse> genAuthCode(String countryCode, String loginName) {
        return new PostRequest<TokenResponse>(TokenResponse.class, GEN_AUTH_CODE_URL)
                .addQuery("cc", countryCode).addQuery("lid", loginName);
    }


    /**
     * Besides the credentials, login attaches device and build facts read at call time:
     * manufacturer, device name, and SDK level as text (30 becomes "30"). It also sends SIM
     * readiness as "1" when the state equals SIM_STATE_READY and "0" for any other state, plus the
     * channel and the app version code.
     */
    public static BaseRequest<LoginResponse> login(String countryCode, String loginName, String password) {
        return new PostRequest<LoginResponse>(LoginResponse.class, LOGIN_URL)
                .addQuery("cc", countryCode).addQuery("lid", loginName).addQuery("pwd", password)
                .addQuery("mf", Build.MANUFACTURER).addQuery("dn", PhoneUtils.getDeviceName())
                .addQuery("sdk", Build.VERSION.SDK_INT + "")
                .addQuery("ss", (PhoneUtils.getSimState() == TelephonyManager.SIM_STATE_READY) ? "1" : "0")
                .addQuery("c", AppConfig.getChannel())
                .addQuery("vsn", AppInfo.getVersionCode() + "");
    }

    /**
     * Registration sends the same trailing device fields as login, but several fields are renamed.
     * loginName goes out as "phone" (login and genAuthCode use "lid"), birth as "dob", location as
     * "region", profileImage as "photo", nickname as "nn" and authCode as "ac".
     */
    public static BaseRequest<LoginResponse> register(String countryCode, String loginName, String jid,
                                                      String password, String birth, String sex,
                                                      String location, String nickname,
                                                      String profileImage, String authCode) {
        return new PostRequest<LoginResponse>(LoginResponse.class, REGISTER_URL)
                .addQuery("cc", countryCode).addQuery("phone", loginName).addQuery("jid", jid).addQuery("pwd", password)
                .addQuery("sex", sex).addQuery("region", location).addQuery("dob", birth)
                .addQuery("photo", profileImage).addQuery("nn", nickname).addQuery("ac", authCode)
                .addQuery("mf", Build.MANUFACTURER).addQuery("dn", PhoneUtils.getDeviceName())
                .addQuery("sdk", Build.VERSION.SDK_INT + "")
                .addQuery("ss", (PhoneUtils.getSimState() == TelephonyManager.SIM_STATE_READY) ? "1" : "0")
                .addQuery("c", AppConfig.getChannel())
                .addQuery("vsn", AppInfo.getVersionCode() + "");
    }

    public static BaseRequest<BaseResponse> unbindEmail(String aya) {
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.USER_URL + "unbindemail")
                .addQuery("aya", aya);
    }

    /**
     * Takes the same country code and login name pair as genAuthCode, so both requests key the
     * account by "cc" and "lid".
     */
    public static BaseRequest<JidResponse> genJid(String countryCode, String loginName) {
        return new PostRequest<JidResponse>(JidResponse.class, GEN_JID_URL)
                .addQuery("cc", countryCode).addQuery("lid", loginName);
    }

    /**
     * The address is passed through unchanged under "email"; no format check happens here.
     */
    public static BaseRequest<BaseResponse> sendEmail(String aya, String email) {
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.USER_URL + "sendemail")
                .addQuery("aya", aya).addQuery("email", email);
    }
}
