/*
 * Stores chat rooms in SQLite. A single room_table row per room holds its profile and
 * latest-message summary, and each room also has its own member table and message table, named by
 * RoomDatabaseHelper and set up there before they are used. Every public method is synchronized.
 * Between beginTransaction and endTransaction, the database field holds one open writable handle
 * that every method reuses and leaves open. Outside that window, each call opens its own handle
 * and closes it before returning. endTransaction must follow each beginTransaction, because a
 * second beginTransaction is refused until then.
 */
package com.galrarel.android.hotchat.core.chatroom.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室的 SqliteDao 实现类
 */
public class SqliteChatRoomDao implements ChatRoomDao {
    /**
     * Supplies the readable and writable handles used whenever no transaction is open.
     */
    private RoomDatabaseHelper dbHelper;
    /**
     * Non-null only between beginTransaction and endTransaction, and every method tests it to
     * decide whether to close the handle it used.
     */
    private SQLiteDatabase database;

    public SqliteChatRoomDao() {
        dbHelper = new RoomDatabaseHelper();
    }

    /**
     * 在 cursor 中读取数据并放到指定的链表中去
     * @param cursor 游标
     * @param messages 链表
     */
    private void readMessages(Cursor cursor, List<ChatMessage> messages) {
        // Column positions are resolved once before the loop instead of once per row.
        int idIndex = cursor.getColumnIndex("_id");
        int directionIndex = cursor.getColumnIndex("direction");
        int jidIndex = cursor.getColumnIndex("jid");
        int messageIndex = cursor.getColumnIndex("message");
        int statusIndex = cursor.getColumnIndex("status");
        int timestampIndex = cursor.getColumnIndex("timestamp");
        int packetIdIndex = cursor.getColumnIndex("packet_id");
        // The rows are appended in cursor order. The caller stays responsible for closing the
        // cursor.
        while (cursor.moveToNext()) {
            ChatMessage message = new ChatMessage();
            message.setId(cursor.getInt(idIndex));
            message.setDirection(cursor.getInt(directionIndex));
            message.setJid(cursor.getString(jidIndex));
            message.setMessageFromString(cursor.getString(messageIndex));
            message.setStatus(cursor.getInt(statusIndex));
            message.setTimestamp(cursor.getLong(timestampIndex));
            message.setPacketId(cursor.getString(packetIdIndex));
            messages.add(message);
        }
    }

    /**
     * Checks for a row with this room_jid, then updates the matching rows or inserts a new one.
     * For example, the first saveRoom for a room inserts a row, and a later one overwrites only
     * the columns present in values.
     */
    private synchronized void upsertRoom(String roomJid, ContentValues values) {
        SQLiteDatabase db = database == null ? dbHelper.getWritableDatabase() : database;
        String roomSelection = roomSelection(roomJid);
        Cursor cursor = db.query("room_table",
                null, roomSelection, null, null, null, "_id ASC");
        if (cursor.getCount() > 0) {
            db.update("room_table", values, roomSelection, null);
        } else {
            db.insert("room_table", "_id", values);
        }
        cursor.close();
        // Only a handle opened by this call is closed; a transaction handle stays open.
        if (database == null) db.close();
    }

    /**
     * Update only: if the room has no row yet, nothing is written. So setUnreadCount, setRoomSave,
     * setRoomShow and insertMessageWithShow have no effect on a room that saveRoom has never
     * stored.
     */
    private synchronized void updateRoom(String roomJid, ContentValues values) {
        SQLiteDatabase db = database == null ? dbHelper.getWritableDatabase() : database;
        db.update("room_table", values, roomSelection(roomJid), null);
        if (database == null) db.close();
    }

    /**
     * The packet id is bound as a selection argument, not written into the SQL text.
     */
    private String packetIdSelection() {
        return "packet_id = ? ";
    }

    /**
     * sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so "a'b"
     * becomes room_jid='a''b'. String.valueOf turns a null jid into the text "null".
     */
    private String roomSelection(String shortRoomJid) {
        return "room_jid=" + DatabaseUtils.sqlEscapeString(String.valueOf(shortRoomJid));
    }

    /**
     * Quoted the same way as roomSelection, but matched on the jid column.
     */
    private String jidSelection(String jid) {
        return "jid=" + DatabaseUtils.sqlEscapeString(String.valueOf(jid));
    }

    /**
     * 获取群列表
     * @return
     */
    @Override
    public synchronized List<RoomInfo> getRooms() {
        // When no transaction is open, a read-only handle is enough.
        SQLiteDatabase db = database == null ? dbHelper.getReadableDatabase() : database;
        List<RoomInfo> rooms = ChatRoomDbUtil.readRooms(db);
        if (database == null) db.close();
        return rooms;
    }

    /**
     * 获取群成员
     * @param shortRoomJid
     * @return
     */
    @Override
    public synchronized List<RoomMember> getRoomMembers(String shortRoomJid) {
        List<RoomMember> members = new ArrayList<>();
        SQLiteDatabase db = database == null ? dbHelper.getReadableDatabase() : database;
        // The member table is set up for this room before the query, so a room with no stored
        // members gives an empty list.
        String tableName = RoomDatabaseHelper.getRoomUserTableName(shortRoomJid);
        RoomDatabaseHelper.createRoomUserTable(db, tableName);
        Cursor cursor = db.query(tableName, null,
                null, null, null, null, "_id ASC");
        if (cursor != null) {
            int jidIndex = cursor.getColumnIndex("jid");
            int nickIndex = cursor.getColumnIndex("nick");
            int headPortraitIndex = cursor.getColumnIndex("head_portrait");
            int hotChatIndex = cursor.getColumnIndex("hotchat");
            int sexIndex = cursor.getColumnIndex("sex");
            int authorizationIndex = cursor.getColumnIndex("need_authorized");
            while (cursor.moveToNext()) {
                RoomMember member = new RoomMember();
                member.setShortJid(cursor.getString(jidIndex));
                member.setNick(cursor.getString(nickIndex));
                member.setHeadPortrait(cursor.getString(headPortraitIndex));
                member.setHotchat(cursor.getString(hotChatIndex));
                member.setSex(cursor.getString(sexIndex));
                member.setNeedAuthorize(cursor.getString(authorizationIndex));
                // The room id comes from the argument, not from a column, because each member
                // table holds only one room's members.
                member.setShortRoomJid(shortRoomJid);
                members.add(member);
            }
            cursor.close();
        }
        if (database == null) db.close();
        return members;
    }

    /**
     * 获取消息内容
     * @param roomJid
     * @param selection
     * @param limit
     * @return
     */
    @Override
    public synchronized List<ChatMessage> getMessages(String roomJid, String selection, String limit) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        SQLiteDatabase db = database == null ? dbHelper.getReadableDatabase() : database;
        // Besides the per-room message table, a timestamp index is set up to support the ordering
        // by time below.
        String tableName = RoomDatabaseHelper.getMessageTableName(roomJid);
        RoomDatabaseHelper.createMessageTable(db, tableName);
        String indexName = RoomDatabaseHelper.getTimeIndexName(tableName);
        RoomDatabaseHelper.createTimeIndex(db, tableName, indexName);
        // selection and limit go to SQLite as given, so limit takes either "20" or the
        // "offset,count" form. Results are always oldest first.
        Cursor cursor = db.query(tableName, null, selection, null, null, null,
                "timestamp ASC", limit);
        if (cursor != null) {
            readMessages(cursor, messages);
            cursor.close();
        }
        if (database == null) db.close();
        return messages;
    }

    /**
     * 设置未读数量 更新 房间
     * @param roomJid
     * @param unreadCount
     */
    @Override
    public synchronized void setUnreadCount(String roomJid, int unreadCount) {
        ContentValues values = new ContentValues();
        // Goes through updateRoom, so a room without a row is left unchanged.
        values.put("unread_count", unreadCount);
        updateRoom(roomJid, values);
    }

    /**
     * 插入消息到聊天室
     * @param roomJid
     * @param direction
     * @param jid
     * @param message
     * @param timestamp
     * @param packetId
     * @param status
     */
    @Override
    public synchronized void insertMessage(String roomJid, int direction, String jid, BaseMessage message,
                                           long timestamp, String packetId, int status) {
        // Writes only to the room's own message table. The room_table summary is changed
        // separately, through insertMessageWithShow.
        SQLiteDatabase db = database == null ? dbHelper.getWritableDatabase() : database;
        String tableName = RoomDatabaseHelper.getMessageTableName(roomJid);
        RoomDatabaseHelper.createMessageTable(db, tableName);
        ContentValues values = new ContentValues();
        values.put("direction", direction);
        values.put("jid", jid);
        values.put("message", message.toString());
        values.put("timestamp", timestamp);
        values.put("packet_id", packetId);
        values.put("status", status);
        db.insert(tableName, "_id", values);
        if (database == null) db.close();
    }

    @Override
    public synchronized void insertMessageWithShow(String roomJid, int direction, String jid, BaseMessage message, long timestamp, String packetId, int status, Boolean show) {
        ContentValues values = new ContentValues();
        values.put("direction", direction);
        values.put("jid", jid);
        values.put("message", message.toString());
        values.put("timestamp", timestamp);
        values.put("packet_id", packetId);
        values.put("status", status);
        // A null show leaves the stored flag as it is. true stores 1 and false stores 0.
        if (show != null) {
            values.put("show", show ? 1 : 0);
        }
        updateRoom(roomJid, values);
    }

    /**
     * 更新消息的 值
     * @param roomJid
     * @param packetId
     * @param status
     */
    @Override
    public synchronized void updateMessageStatus(String roomJid, String packetId, int status) {
        ContentValues values = new ContentValues();
        // Delegates to updateMessage, so the matching room_table row also gets this status and
        // show set to 1.
        values.put("status", status);
        updateMessage(roomJid, packetId, values);
    }

    /**
     * 更新消息 的 内容
     * @param roomJid
     * @param packetId
     * @param values
     */
    @Override
    public synchronized void updateMessage(String roomJid, String packetId, ContentValues values) {
        SQLiteDatabase db = database == null ? dbHelper.getWritableDatabase() : database;
        String tableName = RoomDatabaseHelper.getMessageTableName(roomJid);
        RoomDatabaseHelper.createMessageTable(db, tableName);
        // A packet_id index is set up because updates here look rows up by packet id.
        RoomDatabaseHelper.createPacketIdIndex(db, tableName,
                RoomDatabaseHelper.getPacketIdIndexName(tableName));
        String selection = packetIdSelection();
        // Every message row with this packet id is updated.
        db.update(tableName, values, selection, new String[]{ packetId });
        // also update the room entry
        values.put("show", 1);
        db.update("room_table", values, selection, new String[]{ packetId });
        if (database == null) db.close();
    }

    /**
     * 保存聊天室成员
     * @param roomJid
     * @param memberJid
     * @param memberNick
     * @param memberHeadPortrait
     * @param hotchat
     * @param sex
     * @param needAuthorization
     */
    @Override
    public synchronized void saveRoomMember(String roomJid, String memberJid,
                                            String memberNick, String memberHeadPortrait, String hotchat,
                                            String sex, String needAuthorization) {

        SQLiteDatabase db = database == null ? dbHelper.getWritableDatabase() : database;
        String tableName = RoomDatabaseHelper.getRoomUserTableName(roomJid);
        RoomDatabaseHelper.createRoomUserTable(db, tableName);
        ContentValues values = new ContentValues();
        values.put("jid", memberJid);
        // The jid is always written. Null fields are skipped, so an update keeps their old values
        // and an insert leaves them NULL.
        if (memberNick != null)
            values.put("nick", memberNick);
        if (memberHeadPortrait != null)
            values.put("head_portrait", memberHeadPortrait);
        if (hotchat != null)
            values.put("hotchat", hotchat);
        if (sex != null)
            values.put("sex", sex);
        if (needAuthorization != null)
            values.put("need_authorized", needAuthorization);

        // Matching on the member's jid turns the write below into an insert-or-update within this
        // room's table.
        String selection = jidSelection(memberJid);
        Cursor cursor = db.query(tableName, null, selection, null, null, null,
                "_id ASC");
        if (cursor.getCount() > 0) {
            db.update(tableName, values, selection, null);
        } else {
            db.insert(tableName, "_id", values);
        }
        cursor.close();
        if (database == null) db.close();
    }

    /**
     * 保存房间
     * @param roomJid
     * @param adminJid
     * @param nick
     * @param withTimestamp
     */
    @Override
    public synchronized void saveRoom(String roomJid,
                                      String adminJid, String nick, boolean withTimestamp) {
        ContentValues values = new ContentValues();
        // room_jid is always set, so an inserted row can be found by roomSelection later.
        values.put("room_jid", roomJid);
        if (adminJid != null)
            values.put("admin_jid", adminJid);
        if (nick != null)
            values.put("nick", nick);
        // Without withTimestamp, an existing row keeps its old timestamp, and a new row gets none.
        if (withTimestamp)
            values.put("timestamp", System.currentTimeMillis());
        upsertRoom(roomJid, values);
    }

    @Override
    public synchronized void setRoomSave(String roomJid, boolean saveContacts) {
        ContentValues values = new ContentValues();
        // Stored as 1 or 0, which readRooms reads back as true only for 1.
        values.put("save", saveContacts ? 1 : 0);
        updateRoom(roomJid, values);
    }

    /**
     * 删除聊天室成员
     * @param memberJids
     * @param roomJid
     */
    @Override
    public synchronized void removeRoomMembers(List<String> memberJids, String roomJid) {
        // A null or empty list returns before any database handle is opened.
        if (memberJids == null || memberJids.size() == 0) return;
        SQLiteDatabase db = database == null ? dbHelper.getWritableDatabase() : database;
        String tableName = RoomDatabaseHelper.getRoomUserTableName(roomJid);
        RoomDatabaseHelper.createRoomUserTable(db, tableName);
        String whereclause = null;
        // Joins one clause per jid with OR. For example, ["a","b"] gives jid='a' or jid='b'.
        for (int i = 0; i < memberJids.size(); i++) {
            if (i == 0)
                whereclause = jidSelection(memberJids.get(i));
            else
                whereclause = whereclause + " or " + jidSelection(memberJids.get(i));
        }
        Cursor cursor = db.query(tableName, null, whereclause, null, null, null,
                "_id ASC");
        // The delete runs only when at least one listed member is present.
        if (cursor.getCount() > 0)
            db.delete(tableName, whereclause, null);
        cursor.close();
        if (database == null) db.close();
    }

    /**
     * 结束事务
     * @param successful
     */
    @Override
    public synchronized void endTransaction(boolean successful) {
        // If successful is false, endTransaction rolls back every write since beginTransaction.
        // Clearing the field afterwards makes later calls open their own handles again.
        if (database != null) {
            if (successful) database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
            database = null;
        } else {
            // Without a matching beginTransaction, only a debug toast is shown and nothing is
            // committed.
            ToastUtils.showDebugToastText("Chat Room End Transaction Fail");
        }
    }

    /**
     * 获取消息数量
     * @param roomJid
     * @return
     */
    @Override
    public synchronized int getMessageCount(String roomJid) {
        SQLiteDatabase db = database == null ? dbHelper.getReadableDatabase() : database;
        String tableName = RoomDatabaseHelper.getMessageTableName(roomJid);
        RoomDatabaseHelper.createMessageTable(db, tableName);
        // count(*) always returns exactly one row, so moveToFirst and column 0 are safe to read.
        // An empty table gives 0.
        Cursor cursor = db.rawQuery("select count(*) from " + tableName, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        if (database == null) db.close();
        return count;
    }

    /**
     * 开始事务
     */
    @Override
    public synchronized void beginTransaction() {
        // Opens the one shared writable handle and starts the transaction on it. Transactions do
        // not nest: a second call before endTransaction only shows a debug toast.
        if (database == null) {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
        } else {
            ToastUtils.showDebugToastText("Chat Room Begin Transaction Fail");
        }
    }

    @Override
    public synchronized void setRoomShow(String roomJid, boolean show) {
        ContentValues values = new ContentValues();
        values.put("show", show ? 1 : 0);
        updateRoom(roomJid, values);
    }

    /**
     * 删除聊天室
     * @param roomJid
     */
    @Override
    public synchronized void deleteRoom(String roomJid) {
        SQLiteDatabase db = database == null ? dbHelper.getWritableDatabase() : database;
        // The room's row is deleted first, then its member and message tables are dropped. A later
        // read for the same jid sets up empty tables again.
        db.delete("room_table", roomSelection(roomJid), null);
        String userTableName = RoomDatabaseHelper.getRoomUserTableName(roomJid);
        String msgTableName = RoomDatabaseHelper.getMessageTableName(roomJid);
        db.execSQL("drop table if exists " + userTableName);
        db.execSQL("drop table if exists " + msgTableName);
        if (database == null) db.close();
    }

    /**
     * 清除消息
     * @param roomJid
     */
    @Override
    public synchronized void clearMessages(String roomJid) {
        SQLiteDatabase db = database == null ? dbHelper.getWritableDatabase() : database;

        // The room row keeps its other columns; only the latest-message text is set to empty, and
        // only if the row exists.
        String selection = roomSelection(roomJid);
        // clear message content
        Cursor cursor = db.query("room_table",
                null, selection, null, null, null, "_id ASC");
        if (cursor.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put("message", "");
            db.update("room_table", values, selection, null);
        }
        cursor.close();
        // drop message table
        String tableName = RoomDatabaseHelper.getMessageTableName(roomJid);
        // Dropping the table removes all messages at once. The next read or insert for this room
        // sets it up empty again.
        db.execSQL("drop table if exists " + tableName);
        if (database == null) db.close();
    }
}
