/*
 * Notice of type 503 carrying two maps from short JID to nick, written as member and member2 and
 * built from two lists of room members. Each getter returns a new empty map when its field is
 * null, which is the case after deserializing a notice that lacks that key.
 */
package com.galrarel.android.hotchat.core.notice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberMapsNotice extends NoticeBase {

    @SerializedName("member")
    @Expose
    private Map<String, String> members;

    @SerializedName("member2")
    @Expose
    private Map<String, String> secondMembers;

    public MemberMapsNotice() {
    }

    public MemberMapsNotice(List<RoomMember> members, List<RoomMember> secondMembers) {
        this.type = "503";
        this.members = new HashMap<>();
        // Within one list a duplicate short JID keeps the last nick. The two maps are built
        // independently, so the same JID can appear in both.
        for (RoomMember roomMember : members) {
            this.members.put(roomMember.getShortJid(), roomMember.getNick());
        }

        this.secondMembers = new HashMap<>();
        for (RoomMember roomMember : secondMembers) {
            this.secondMembers.put(roomMember.getShortJid(), roomMember.getNick());
        }
    }

    public Map<String, String> getMembers() {
        // Writing into the fresh map returned for a null field has no effect on the notice.
        return members == null ? new HashMap<>() : members;
    }

    public Map<String, String> getSecondMembers() {
        return secondMembers == null ? new HashMap<>() : secondMembers;
    }
}
