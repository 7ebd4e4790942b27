/*
 * Static helpers for the room list table: createRoomTable defines room_table, readRooms turns each
 * of its rows into a RoomInfo, saveMemberProfile passes a member's fields on to
 * ChatRoomDao.saveRoomMember, and isSameMember compares two member objects field by field.
 * readRooms looks columns up by the names createRoomTable gives them, so the two must stay in
 * step. The caller owns the SQLiteDatabase passed in, and it is not closed here.
 */
package com.galrarel.android.hotchat.core.chatroom.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galrarel.android.hotchat.core.model.RoomMember;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomDbUtil {

    /**
     * 读取指定database 的 room 并返回一个链表
     *
     * @param database SQLiteDatabase
     * @return 返回一个链表
     */
    public static List<RoomInfo> readRooms(SQLiteDatabase database) {
        // Sorting by the autoincrement _id returns rooms in the order their rows were first
        // inserted. The result is empty rather than null when the table has no rows.
        List<RoomInfo> rooms = new ArrayList<>();
        Cursor cursor = database.query("room_table",
                null, null, null, null, null, "_id ASC");
        // A null cursor leaves the list empty.
        if (cursor != null) {
            int shortRoomJidIndex = cursor.getColumnIndex("room_jid");
            int shortAdminJidIndex = cursor.getColumnIndex("admin_jid");
            int nickIndex = cursor.getColumnIndex("nick");
            int saveIndex = cursor.getColumnIndex("save");
            int idIndex = cursor.getColumnIndex("_id");
            int directionIndex = cursor.getColumnIndex("direction");
            int jidIndex = cursor.getColumnIndex("jid");
            int messageIndex = cursor.getColumnIndex("message");
            int statusIndex = cursor.getColumnIndex("status");
            int packetIdIndex = cursor.getColumnIndex("packet_id");
            int timestampIndex = cursor.getColumnIndex("timestamp");
            int unreadCountIndex = cursor.getColumnIndex("unread_count");
            int showIndex = cursor.getColumnIndex("show");
            while (cursor.moveToNext()) {
                RoomInfo room = new RoomInfo();
                room.setShortRoomJid(cursor.getString(shortRoomJidIndex));
                room.setShortAdminJid(cursor.getString(shortAdminJidIndex));
                room.setNick(cursor.getString(nickIndex));
                // Only a stored 1 reads as true; 0 or any other value reads as false. show below
                // follows the same rule.
                room.setSave(cursor.getInt(saveIndex) == 1);
                room.setId(cursor.getInt(idIndex));
                room.setDirection(cursor.getInt(directionIndex));
                room.setJid(cursor.getString(jidIndex));
                room.setMessageFromString(cursor.getString(messageIndex));
                room.setStatus(cursor.getInt(statusIndex));
                room.setPacketId(cursor.getString(packetIdIndex));
                room.setTimestamp(cursor.getLong(timestampIndex));
                room.setUnreadCount(cursor.getInt(unreadCountIndex));
                room.setShow(cursor.getInt(showIndex) == 1);
                rooms.add(room);
            }
            cursor.close();
        }
        return rooms;
    }

    /**
     * shortRoomJid is passed as the first argument, so the member lands in that room's member
     * table.
     */
    public static void saveMemberProfile(ChatRoomDao chatRoomDao, RoomMember user, String shortRoomJid) {
        chatRoomDao.saveRoomMember(shortRoomJid, user.getShortJid(), user.getNick(),
                user.getHeadPortrait(), user.getHotchat(), user.getSex(), user.getNeedAuthorized());
    }

    /**
     * 判断两个成员是不是同一个人
     * 通过 昵称、头像、性别 和 是否需要认证 来区分
     *
     * @param roomMember 数据库读出来的成员
     * @param member 另一个成员
     * @return true or false
     */
    public static boolean isSameMember(com.galrarel.android.hotchat.core.chatroom.db.RoomMember roomMember, RoomMember member) {
        // hotchat is deliberately not compared, so two members that differ only in that field
        // count as the same.
        return TextUtils.equals(roomMember.getNick(), member.getNick())
                && TextUtils.equals(roomMember.getHeadPortrait(), member.getHeadPortrait())
                && TextUtils.equals(roomMember.getSex(), member.getSex())
                && TextUtils.equals(roomMember.getNeedAuthorize(), member.getNeedAuthorized());
        // ignore hotchat
    }

    //在本地新建 room 表
    public static void createRoomTable(SQLiteDatabase db) {
        // One row per room holds both the room profile (room_jid, admin_jid, nick, remark, save)
        // and a summary of its latest message (jid, timestamp, direction, message, status,
        // packet_id, unread_count, show). room_jid has no unique constraint, so SqliteChatRoomDao
        // keeps one row per room by querying before it inserts. IF NOT EXISTS makes repeated calls
        // harmless.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,jid TEXT,timestamp INTEGER,direction INTEGER,message TEXT,status INTEGER,packet_id TEXT,unread_count INTEGER,show INTEGER,room_jid TEXT,admin_jid TEXT,nick TEXT,remark TEXT,save INTEGER);");

    }

}
