/*
 * Notice of type 504 carrying a map of strings to strings that is supplied ready-made, written by
 * Gson as member.
 */
package com.galrarel.android.hotchat.core.notice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class MemberSyncNotice extends NoticeBase {

    @SerializedName("member")
    @Expose
    private Map<String, String> members;

    public MemberSyncNotice() {
    }

    public MemberSyncNotice(Map<String, String> members) {
        this.type = "504";
        // The caller's map is stored by reference, so later changes to it show up in this notice.
        this.members = members;
    }

    public Map<String, String> getMembers() {
        return members == null ? new HashMap<>() : members;
    }
}
