/*
 * Builds POST requests for multi-user chat rooms under the MUC prefix from ApiUrls: reading a
 * room, renaming it, setting a member nickname, listing rooms for a user, and joining or leaving.
 * A room is identified by "rid" and a user by "jid", except in setMucNickname, which names the
 * member by "mid".
 */
package com.galrarel.android.hotchat.core.api;

import com.galrarel.android.hotchat.core.callback.BaseRequest;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.PostRequest;
import com.galrarel.android.hotchat.core.model.GroupListResponse;
import com.galrarel.android.hotchat.core.model.RoomResponse;

public class MucApi {
    public static BaseRequest<RoomResponse> getMucInfo(String rid) {
        return new PostRequest<RoomResponse>(RoomResponse.class, ApiUrls.MUC_URL + "gmuc").addQuery("rid", rid);
    }

    /**
     * The new name goes out under "rn", and the reply is parsed only as a BaseResponse, with no
     * room data.
     */
    public static BaseRequest<BaseResponse> renameMuc(String rid, String newRoomName) {
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.MUC_URL + "sn4muc").addQuery("rid", rid).addQuery("rn", newRoomName);
    }

    public static BaseRequest<BaseResponse> setMucNickname(String rid, String mid, String nickname) {
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.MUC_URL + "snn4muc")
                .addQuery("rid", rid).addQuery("mid", mid).addQuery("nn", nickname);
    }

    public static BaseRequest<GroupListResponse> getMucList(String jid) {
        return new PostRequest<GroupListResponse>(GroupListResponse.class, ApiUrls.MUC_URL + "gsmucl")
                .addQuery("jid", jid);
    }

    /**
     * joinMuc and leaveMuc send identical fields and differ only in path, "smuc" versus "unsmuc".
     */
    public static BaseRequest<BaseResponse> joinMuc(String jid, String rid) {
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.MUC_URL + "smuc")
                .addQuery("jid", jid).addQuery("rid", rid);
    }

    public static BaseRequest<BaseResponse> leaveMuc(String jid, String rid) {
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.MUC_URL + "unsmuc")
                .addQuery("jid", jid).addQuery("rid", rid);
    }
}
