package com.galrarel.android.hotchat.core.message.extra;

import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A friend request exchange (types 121 request, 122 agree, 123 reply), kept in the friend request
 * table: data = the sender's jid, data2 its avatar, data3 its nickname, data4 its aya, setting
 * the group or server field, sex the sender's gender.
 */
public class ExtraTypedMessage extends BaseMessage {
    @Expose @SerializedName("data") private String sortKey;
    @Expose @SerializedName("data2") private String headPic;
    @Expose @SerializedName("data3") private String senderName;
    @Expose @SerializedName("data4") private String senderIya;
    @Expose @SerializedName("setting") private String groupId;
    @Expose @SerializedName("sex") private String sex;

    public ExtraTypedMessage(String body, String detail, String bodyPos, String detailPos, String next, String age) {
        sourceType = SourceType.SOURCE_TYPE_ADD_FRIEND;
        this.sortKey = body;
        this.headPic = detail;
        this.senderName = bodyPos;
        this.senderIya = detailPos;
        this.groupId = next;
        this.sex = age;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getHeadPic() {
        return headPic;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderIya() {
        return senderIya;
    }

    public String getFromAya() {
        return senderIya;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSex() {
        return sex;
    }
}
