/*
 * Notice of type 501 that maps each room member's short JID to that member's nick, written by Gson
 * under member.
 */
package com.galrarel.android.hotchat.core.notice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberMapNotice extends NoticeBase {

    @SerializedName("member")
    @Expose
    private Map<String, String> members;

    public MemberMapNotice() {
    }

    public MemberMapNotice(List<RoomMember> members) {
        this.type = "501";
        this.members = new HashMap<>();
        for (RoomMember roomMember : members) {
            // Members that share a short JID collapse into one entry, and the nick of the later
            // member wins.
            this.members.put(roomMember.getShortJid(), roomMember.getNick());
        }
    }

    public Map<String, String> getMembers() {
        // If member was missing when the notice was deserialized, a fresh empty map is returned,
        // and writing to that map does not change the notice.
        return members == null ? new HashMap<>() : members;
    }
}
