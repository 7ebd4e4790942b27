/*
 * Builds phone-binding and rubricate requests. genPhoneBindingAuthCode posts a new lid and cc and
 * reads a PbacResponse, and bindPhone posts the current aya, jid, lid and cc with that new pair
 * and a pbac value to the clid path. rubricate takes the user id from CurrentUserManager instead
 * of from its arguments.
 */
package com.galrarel.android.hotchat.core.api;

import com.galrarel.android.hotchat.core.callback.BaseRequest;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.PostRequest;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.model.News.IncomeSummary;
import com.galrarel.android.hotchat.core.model.PbacResponse;

public class PhoneBindApi {
    public static BaseRequest<PbacResponse> genPhoneBindingAuthCode(String newLid, String newCc) {
        PostRequest<PbacResponse> postRequest = new PostRequest<>(
                PbacResponse.class,
                ApiUrls.AUTH_BASE_URL + "gen_phone_binging_auth_code");

        // addQuery is not chained here; this relies on it adding to postRequest itself, since its
        // return value is dropped.
        postRequest.addQuery("new_lid", newLid);
        postRequest.addQuery("new_cc", newCc);

        return postRequest;
    }

    public static BaseRequest<BaseResponse> bindPhone(String aya, String jid, String lid, String cc, String newLid, String newCc, String pbac) {
        PostRequest<BaseResponse> postRequest = new PostRequest<>(
                BaseResponse.class,
                ApiUrls.SELECT_BASE_URL + "clid");
        postRequest.addQuery("aya", aya);
        postRequest.addQuery("jid", jid);
        postRequest.addQuery("lid", lid);
        postRequest.addQuery("cc", cc);
        postRequest.addQuery("new_lid", newLid);
        postRequest.addQuery("new_cc", newCc);
        postRequest.addQuery("pbac", pbac);
        return postRequest;
    }

    /**
     * The user id is fetched while building, so the request carries whoever is the current user at
     * that moment, not at send time.
     */
    public static BaseRequest<IncomeSummary> rubricate(String code, String apiKey) {
        return new PostRequest<>(IncomeSummary.class, ApiUrls.AD_BASE_URL + "rubricate")
                .addQuery("usrid", CurrentUserManager.getCurrentUser().getUserId())
                .addQuery("code", code)
                .addQuery("apikey", apiKey);
    }
}
