/*
 * Builds requests for the gsl and usl paths under SELECT_BASE_URL: getSelectList reads a
 * ContactListResponse for aya and select_id, and updateSelect sends aya, bya, select_id and an
 * action string, reading a BaseResponse. Both add queries to the local request without chaining
 * and return that same object.
 */
package com.galrarel.android.hotchat.core.api;

import com.galrarel.android.hotchat.core.callback.BaseRequest;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.PostRequest;
import com.galrarel.android.hotchat.core.model.ContactListResponse;

public class UserSelectApi {

    public static BaseRequest<ContactListResponse> getSelectList(String aya, String selectId) {
        PostRequest<ContactListResponse> postRequest = new PostRequest<>(ContactListResponse.class, ApiUrls.SELECT_BASE_URL + "gsl");
        postRequest.addQuery("aya", aya);
        postRequest.addQuery("select_id", selectId);
        return postRequest;
    }

    public static BaseRequest<BaseResponse> updateSelect(String aya, String bya, String selectId, String action) {
        PostRequest<BaseResponse> postRequest = new PostRequest<>(BaseResponse.class, ApiUrls.SELECT_BASE_URL + "usl");
        postRequest.addQuery("aya", aya);
        postRequest.addQuery("bya", bya);
        postRequest.addQuery("select_id", selectId);
        // action is sent as given; this code checks no set of allowed values.
        postRequest.addQuery("action", action);
        return postRequest;
    }
}
