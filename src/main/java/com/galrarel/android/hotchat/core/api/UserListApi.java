/*
 * Builds one POST request that sends a user's ids plus an optional contact list to the user list
 * endpoint.
 */
package com.galrarel.android.hotchat.core.api;

import com.galrarel.android.hotchat.core.callback.PostRequest;
import com.galrarel.android.hotchat.core.model.FriendSuggestionResponse;
import com.galrarel.android.hotchat.lib.util.GsonUtils;

public class UserListApi {
    public static PostRequest<FriendSuggestionResponse> getUserList(String aya, String jid, String[] contacts) {
        PostRequest<FriendSuggestionResponse> request = new PostRequest<FriendSuggestionResponse>(FriendSuggestionResponse.class, ApiUrls.USER_LIST_URL + "cul")
                .addQuery("aya", aya).addQuery("jid", jid);
        // A null or empty array omits "contacts". Otherwise the array is sent as JSON array text,
        // for example ["x","y"].
        if (contacts != null && contacts.length > 0) {
            request.addQuery("contacts", GsonUtils.getGson().toJson(contacts));
        }
        return request;
    }
}
