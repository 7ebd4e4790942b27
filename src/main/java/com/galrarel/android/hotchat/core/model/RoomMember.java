package com.galrarel.android.hotchat.core.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A room member as the room API gives it (GroupInfo "members") and as a new room's member list
 * is prepared. The nick is the member's name in the room ("rnn"), else the user's nickname.
 */
public class RoomMember implements Serializable {
    @Expose @SerializedName("jid") private String shortJid;
    @Expose @SerializedName("nn") private String nickname;
    @Expose @SerializedName("rnn") private String roomNick;
    @Expose @SerializedName("photo") private String headPortrait;
    @Expose @SerializedName("aya") private String hotchat;
    @Expose @SerializedName("sex") private String sex;
    @Expose @SerializedName("be_need_req") private String needAuthorized;

    public RoomMember(String shortJid, String nick, String headPortrait, String hotchat, String sex, String needAuthorized) {
        this.shortJid = shortJid;
        this.nickname = nick;
        this.headPortrait = headPortrait;
        this.hotchat = hotchat;
        this.sex = sex;
        this.needAuthorized = needAuthorized;
    }

    public String getShortJid() {
        return shortJid;
    }

    public String getNick() {
        return TextUtils.isEmpty(roomNick) ? nickname : roomNick;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public String getHotchat() {
        return hotchat;
    }

    public String getSex() {
        return sex;
    }

    public String getNeedAuthorized() {
        return needAuthorized;
    }
}
