package com.galrarel.android.hotchat.core.chatroom.db;

import com.galrarel.android.hotchat.core.chat.db.ChatMessage;

/**
 * A room_table row. Beyond its own fields, the inherited ChatMessage fields hold the room's latest
 * message, which insertMessageWithShow writes into the same row.
 */
public class RoomInfo extends ChatMessage {
    private String shortRoomJid;
    private String shortAdminJid;
    private String nick;
    /**
     * Mirrors the save column. readRooms sets it true only when that column holds 1, so 0 or NULL
     * both read as false.
     */
    private boolean save; //no save contacts
    /**
     * Mirrors the show column, with the same rule: true only when the stored value is 1.
     */
    private boolean show;

    /**
     * 设置是否保存到通讯录
     *
     * @param save 没有保存=true；保存了=false
     */
    public void setSave(boolean save) {
        this.save = save;
    }

    /**
     * 设置是否显示
     * @param show 显示=true；不显示=false
     */
    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * 设置房间的 jid
     *
     * @param shortRoomJid 房间的 jid
     */
    public void setShortRoomJid(String shortRoomJid) {
        this.shortRoomJid = shortRoomJid;
    }

    /**
     * 设置管理员的 jid
     *
     * @param shortAdminJid 管理员的 jid
     */
    public void setShortAdminJid(String shortAdminJid) {
        this.shortAdminJid = shortAdminJid;
    }

    /**
     * 设置房间的昵称
     *
     * @param nick 房间的昵称
     */
    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * 获取房间的 jid
     *
     * @return 房间的 jid
     */
    public String getShortRoomJid() {
        return shortRoomJid;
    }

    /**
     * 获取管理员的 jid
     *
     * @return 管理员的 jid
     */
    public String getShortAdminJid() {
        return shortAdminJid;
    }

    /**
     * 获取房间的昵称
     *
     * @return 房间的昵称
     */
    public String getNick() {
        return nick;
    }

    /**
     * 没保存到通讯录=true；保存了=false
     *
     * @return true/false
     */
    public boolean isSave() {
        return save;
    }

    /**
     * 是否显示
     * @return true/false
     */
    public boolean isShow() {
        return show;
    }

    @Override
    public String toString() {
        return " shortRoomJid : " + shortRoomJid + "\n"
                + " shortAdminJid : " + shortAdminJid + "\n"
                + " nick : " + nick + "\n"
                + " no save contacts : " + save + "\n"
                + " " + super.toString();
    }
}
