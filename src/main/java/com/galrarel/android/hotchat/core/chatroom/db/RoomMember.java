/*
 * Serializable value object holding one chat-room member's profile fields, filled through plain
 * setters. The nickname is trimmed on both set and get, so stray whitespace never survives. The
 * authorized flag is a boolean kept apart from the needAuthorize string and is not derived from
 * it.
 */
package com.galrarel.android.hotchat.core.chatroom.db;

import java.io.Serializable;

public class RoomMember implements Serializable {
    /**
     * Member JID without resource, matching the bare-JID form used for room table names.
     */
    private String shortJid;
    private String nick;
    private String shortRoomJid;
    private String headPortrait;
    private String hotchat;
    private String sex;
    /**
     * Raw string value; nothing here converts it into the authorized flag.
     */
    private String needAuthorize;
    private boolean authorized;

    public String getShortJid() {
        return shortJid;
    }

    public void setShortJid(String shortJid) {
        this.shortJid = shortJid;
    }

    public void setAuthorized(boolean authorized){
        this.authorized = authorized;
    }

    /**
     * Throws NullPointerException if setNick was never called, because nick starts out null.
     */
    public String getNick() {
        return nick.trim();
    }

    /**
     * Passing null throws NullPointerException, since trim is called before storing.
     */
    public void setNick(String nick) {
        this.nick = nick.trim();
    }

    public String getShortRoomJid() {
        return shortRoomJid;
    }

    public void setShortRoomJid(String shortRoomJid) {
        this.shortRoomJid = shortRoomJid;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getHotchat() {
        return hotchat;
    }

    public void setHotchat(String hotchat) {
        this.hotchat = hotchat;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNeedAuthorize() {
        return needAuthorize;
    }

    public void setNeedAuthorize(String needAuthorize) {
        this.needAuthorize = needAuthorize;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * Reads fields directly and leaves out authorized, so it is for logging rather than
     * round-tripping.
     */
    @Override
    public String toString() {
        return "shortJid : " + shortJid + "\n nick : " + nick + "\n shortRoomJid : " + shortRoomJid + "\n head portrait : " + headPortrait + "\n hotchat : " + hotchat + "\n sex : " + sex + "\n need authorize : " + needAuthorize;
    }
}
