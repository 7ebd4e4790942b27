/*
 * Builds POST requests that manage a user's friend groups: fetching, renaming, adding members,
 * removing members and reordering, all under the friend-group prefix. removeFromGroup and
 * orderGroups turn Java lists into text before sending, the first as JSON and the second as a
 * pipe-joined string. These methods return the concrete PostRequest type rather than BaseRequest.
 */
package com.galrarel.android.hotchat.core.api;

import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.PostRequest;
import com.galrarel.android.hotchat.core.model.GroupResponse;
import com.galrarel.android.hotchat.lib.util.GsonUtils;

import java.util.List;

public class GroupApi {
    // 获取组信息
    public static PostRequest<GroupResponse> getGroupInfo(String gn, String jid) {
        return new PostRequest<GroupResponse>(GroupResponse.class, ApiUrls.FRIEND_GROUP_URL + "cg")
                .addQuery("gn", gn).addQuery("jid", jid);
    }

    // 修改组名
    public static PostRequest<BaseResponse> renameGroup(String gid, String jid, String gn) {
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.FRIEND_GROUP_URL+ "rng")
                .addQuery("gid", gid).addQuery("jid", jid).addQuery("gn", gn);
    }

    // 添加人到组
    public static PostRequest<BaseResponse> addToGroup(String aya, String jid, String cid, String gid) {
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.FRIEND_GROUP_URL + "a2g")
                .addQuery("aya", aya).addQuery("jid", jid).addQuery("cid", cid).addQuery("gid", gid);
    }

    // 从组中移除
    public static PostRequest<BaseResponse> removeFromGroup(String gid, String jid,
                                                            String aya, List<String> gcids) {
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.FRIEND_GROUP_URL + "rmg")
                .addQuery("gid", gid).addQuery("aya", aya).addQuery("jid", jid);
        // A null or empty list leaves "gcids" out of the request entirely. Otherwise the ids are
        // serialized with the Gson from GsonUtils into JSON array text, for example ["a","b"].
        if (gcids != null && gcids.size() > 0) {
            request.addQuery("gcids", GsonUtils.getGson().toJson(gcids));
        }
        return request;
    }

    /*
     * 请求参数解析：
     * jid	TEXT	is	作为登录用户的jid
     * order	TEXT	is	群组序号  i0|i1|i2示例：i3|i1|i2|i4|i5|i6
     */
    public static PostRequest<BaseResponse> orderGroups(String jid, List<String> order) {
        // Joins the ids with "|": for ["i3","i1","i2"] the loop yields "i3|i1|i2|", and the
        // trailing pipe is then cut, giving "i3|i1|i2".
        StringBuilder sBuilder = new StringBuilder();
        for(String gid: order) {
            sBuilder.append(gid).append("|");
        }
        // The guard keeps an empty list from calling setLength(-1), which would throw, so an empty
        // list sends an empty "order". A null list throws NullPointerException in the loop.
        if (sBuilder.length() > 0) {
            sBuilder.setLength(sBuilder.length() - 1);
        }
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.FRIEND_GROUP_URL + "og")
                .addQuery("jid", jid).addQuery("order", sBuilder.toString());
    }
}
