package com.galrarel.android.hotchat.core.model;

import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the friend "add" call: the new friend under "user", with the same keys as a friend of
 * the friend list.
 */
public class AddFriendResponse extends BaseResponse {

    @Expose
    @SerializedName("user")
    private FriendList.Friend user;

    /**
     * Returns null when the reply has no "user" key.
     */
    public FriendList.Friend getUser() {
        return user;
    }
}
