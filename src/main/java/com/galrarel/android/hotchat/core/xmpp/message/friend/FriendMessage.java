package com.galrarel.android.hotchat.core.xmpp.message.friend;

import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Type 111: a greeting between users who are not friends (nearby people, profile cards), kept in
 * the unknown-user table. data = the sender's jid, data2 its avatar, data3 its nickname, data4
 * its aya, data5 the text, sex its gender.
 */
public class FriendMessage extends BaseMessage {
    @Expose @SerializedName("data") private String sortKey;
    @Expose @SerializedName("data2") private String avatar;
    @Expose @SerializedName("data3") private String nickname;
    @Expose @SerializedName("data4") private String jid;
    @Expose @SerializedName("data5") private String content;
    @Expose @SerializedName("sex") private String gender;

    public FriendMessage(String sortKey, String avatar, String nickname, String jid, String content, String gender) {
        this.type = "111";
        this.sourceType = SourceType.SOURCE_TYPE_UNKNOWN_USER;
        this.sortKey = sortKey;
        this.avatar = avatar;
        this.nickname = nickname;
        this.jid = jid;
        this.content = content;
        this.gender = gender;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getReceiverId() {
        return sortKey;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhoto() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNickName() {
        return nickname;
    }

    public String getJid() {
        return jid;
    }

    public String getContent() {
        return content;
    }

    /** The sender's aya (data4): the greeting list looks the sender's profile up by it. */
    public String getSignature() {
        return jid;
    }

    public String getGender() {
        return gender;
    }
}
