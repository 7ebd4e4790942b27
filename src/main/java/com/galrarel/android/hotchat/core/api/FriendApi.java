/*
 * Builds POST requests for friend suggestions, adding, fetching and deleting friends, and sending
 * a friend notice, all under the friend-group prefix from ApiUrls. Four methods send named query
 * fields, while the notice sends a JSON body.
 */
package com.galrarel.android.hotchat.core.api;

import com.galrarel.android.hotchat.core.callback.BaseRequest;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.PostRequest;
import com.galrarel.android.hotchat.core.model.AddFriendResponse;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.FriendSuggestionResponse;
import com.galrarel.android.hotchat.core.model.LoginRequest;

public class FriendApi {

    public static BaseRequest<FriendSuggestionResponse> getFriendSuggestions(String aya) {
        return new PostRequest<FriendSuggestionResponse>(FriendSuggestionResponse.class, ApiUrls.FRIEND_GROUP_URL + "f_sug")
                .addQuery("aya", aya);
    }

    /**
     * The aya argument is sent under key "id" and tag under key "aya". deleteFriend uses the same
     * mapping, so callers of both must pass arguments in this order.
     */
    public static BaseRequest<AddFriendResponse> addFriend(String aya, String tag) {
        return new PostRequest<AddFriendResponse>(AddFriendResponse.class, ApiUrls.FRIEND_GROUP_URL + "add")
                .addQuery("id", aya).addQuery("aya", tag);
    }

    /**
     * Here aya keeps the key "aya" and tag goes out as "jid".
     */
    public static BaseRequest<FriendList> getFriend(String aya, String tag) {
        return new PostRequest<FriendList>(FriendList.class, ApiUrls.FRIEND_GROUP_URL + "get")
                .addQuery("aya", aya).addQuery("jid", tag);
    }

    public static BaseRequest<BaseResponse> deleteFriend(String aya, String tag) {
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.FRIEND_GROUP_URL + "del")
                .addQuery("id", aya).addQuery("aya", tag);
    }

    // smn
    public static BaseRequest<BaseResponse> sendFriendNotice(String srcAya, String tagAya) {
        // Both ids travel inside a LoginRequest model sent as the JSON body, not as separate query
        // fields.
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.FRIEND_GROUP_URL + "smn")
                .setJsonBody(new LoginRequest(srcAya, tagAya));
    }
}
