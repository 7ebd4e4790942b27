/*
 * Builds POST requests for the nearby-people features, sending the caller's NearPeopleRequest
 * model whole as the JSON body each time. The three requests differ only in endpoint and reply
 * type.
 */
package com.galrarel.android.hotchat.core.api;

import com.galrarel.android.hotchat.core.callback.BaseRequest;
import com.galrarel.android.hotchat.core.callback.PostRequest;
import com.galrarel.android.hotchat.core.model.NearPeopleRequest;
import com.galrarel.android.hotchat.core.model.NearbyResponse;
import com.galrarel.android.hotchat.core.model.UserListResponse;

public class ShakeApi {
    private static final String SHOW_URL = ApiUrls.SHAKE_URL + "show";
    /**
     * The shake endpoint sits under its own base, YAO_BASE_URL, not the SHAKE_URL base used by the
     * other two requests.
     */
    private static final String YAO_URL = ApiUrls.YAO_BASE_URL + "yao";

    public static BaseRequest<UserListResponse> getShowList(NearPeopleRequest request) {
        return new PostRequest<UserListResponse>(UserListResponse.class, SHOW_URL).setJsonBody(request);
    }

    public static BaseRequest<UserListResponse> shake(NearPeopleRequest request) {
        return new PostRequest<UserListResponse>(UserListResponse.class, YAO_URL).setJsonBody(request);
    }

    /**
     * Same body as the other two, but the reply is parsed as a NearbyResponse instead of a user
     * list.
     */
    public static BaseRequest<NearbyResponse> getFriendPosition(NearPeopleRequest request) {
        return new PostRequest<NearbyResponse>(NearbyResponse.class, ApiUrls.SHAKE_URL + "getfriendpos")
                .setJsonBody(request);
    }
}
