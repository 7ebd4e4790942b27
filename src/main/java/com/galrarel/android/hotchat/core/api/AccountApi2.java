/*
 * Builds POST requests for account, password and reset-auth endpoints and hands them back to the
 * caller. Every method creates a fresh PostRequest typed with the class its reply is parsed into,
 * aims it at a path under one of the ApiUrls bases, and chains addQuery to attach its string
 * arguments under fixed keys. Nothing changes after class setup, so the methods share no state and
 * building one request never affects another.
 */
package com.galrarel.android.hotchat.core.api;

import com.galrarel.android.hotchat.core.callback.BaseRequest;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.PostRequest;
import com.galrarel.android.hotchat.core.model.UserDetailResult;
import com.galrarel.android.hotchat.core.model.UserBriefResponse;
import com.galrarel.android.hotchat.core.model.TokenResponse;
import com.galrarel.android.hotchat.core.model.UserDetailResponse;

public class AccountApi2 {

    /**
     * Same get_brief URL as getBriefByLidOrAya, but always keyed by aya alone, with no null check
     * on it.
     */
    public static BaseRequest<UserBriefResponse> getBrief(String aya) {
        return new PostRequest<>(
                    UserBriefResponse.class,
                    ApiUrls.ACCOUNT_BASE_URL + "get_brief")
                .addQuery("aya", aya);
    }

    /**
     * Paths joined once from the ApiUrls bases; UPDATE_PATH, GET_PATH and CPWD_PATH back
     * updateItem, getUserInfo and changePassword, while the other methods join their URL on each
     * call.
     */
    private static final String UPDATE_PATH = ApiUrls.ACCOUNT_BASE_URL + "update";
    private static final String GET_PATH = ApiUrls.ACCOUNT_BASE_URL + "get";
    private static final String CPWD_PATH = ApiUrls.PASSWORD_BASE_URL + "cpwd";
    private static final String GET_PWD_CODE_PATH = ApiUrls.PASSWORD_BASE_URL + "get_pwd_code";

    /**
     * Keyed by the lid and cc pair, both attached as given with no null check.
     */
    public static BaseRequest<UserDetailResult> getUserInfo(String lid, String cc) {
        return new PostRequest<>(
                UserDetailResult.class,
                GET_PATH)
                .addQuery("lid", lid)
                .addQuery("cc", cc);
    }

    // Prefers aya; falls back to lid and cc, and gives null when neither is available
    public static BaseRequest<UserBriefResponse> getBriefByLidOrAya(String lid, String cc, String aya) {
        // The request object is built even on the path that ends in null, and is then dropped.
        PostRequest<UserBriefResponse> request = new PostRequest<>(
                UserBriefResponse.class,
                ApiUrls.ACCOUNT_BASE_URL + "get_brief");

        // Example: aya null, lid "x", cc null gives null, so callers must check the result; when
        // aya is set, lid and cc are ignored even if both are present.
        return aya != null ? request.addQuery("aya", aya)
                : (lid != null && cc != null ? request.addQuery("lid", lid).addQuery("cc", cc) : null);
    }

    /**
     * One change per request: the field name goes as item_key and its new value as item_val,
     * scoped by lid and cc.
     */
    public static BaseRequest<BaseResponse> updateItem(String lid, String itemKey, String itemVal, String cc) {
        return new PostRequest<>(
                BaseResponse.class,
                UPDATE_PATH)
                .addQuery("lid", lid)
                .addQuery("item_key", itemKey)
                .addQuery("item_val", itemVal)
                .addQuery("cc", cc);
    }

    /**
     * Sends jid, aya, lid and cc all at once, beside the old and new passwords.
     */
    public static BaseRequest<BaseResponse> changePassword(String jid, String lid, String aya, String oldPwd, String newPwd, String cc) {
        return new PostRequest<>(
                BaseResponse.class,
                CPWD_PATH)
                .addQuery("jid", jid)
                .addQuery("aya", aya)
                .addQuery("lid", lid)
                .addQuery("cc", cc)
                .addQuery("oldpwd", oldPwd)
                .addQuery("newpwd", newPwd);
    }

    /**
     * This hits the same endpoint as GET_PATH but is keyed by aya rather than lid and cc, and the
     * reply is parsed as UserDetailResponse.
     */
    public static BaseRequest<UserDetailResponse> getUser(String aya) {
        return new PostRequest<UserDetailResponse>(UserDetailResponse.class, ApiUrls.ACCOUNT_BASE_URL + "get")
                .addQuery("aya", aya);
    }

    /**
     * The reset-auth calls use AUTH_BASE_URL and parse into TokenResponse; verifyResetAuthCode
     * sends the same lid and cc plus rac.
     */
    public static BaseRequest<TokenResponse> genResetAuthCode(String lid, String cc) {
        return new PostRequest<TokenResponse>(TokenResponse.class, ApiUrls.AUTH_BASE_URL + "gen_reset_auth_code")
                .addQuery("lid", lid)
                .addQuery("cc", cc);
    }

    public static BaseRequest<TokenResponse> verifyResetAuthCode(String lid, String cc, String rac) {
        return new PostRequest<TokenResponse>(TokenResponse.class, ApiUrls.AUTH_BASE_URL + "verify_reset_auth_code")
                .addQuery("lid", lid)
                .addQuery("cc", cc)
                .addQuery("rac", rac);
    }

    /**
     * Keyed by lid and cc plus tc, with no old password; it shares PASSWORD_BASE_URL with
     * changePassword but uses the resetpwd path.
     */
    public static BaseRequest<BaseResponse> resetPassword(String lid, String cc, String newPwd, String tc) {
        return new PostRequest<>(
                BaseResponse.class,
                ApiUrls.PASSWORD_BASE_URL + "resetpwd")
                .addQuery("lid", lid)
                .addQuery("cc", cc)
                .addQuery("newpwd", newPwd)
                .addQuery("tc", tc);
    }
}
