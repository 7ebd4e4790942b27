/*
 * Reads and writes one message table and its companion "_unread" table through a shared SQLite
 * helper. Rows are inserted one per message and later updated by jid and packet id. Readers turn
 * cursors into ChatMessage objects through read, which also picks up an unread_count column when
 * the query joins one. Every public method is synchronized on the instance, so calls on one
 * ChatDao run one at a time.
 */
package com.galrarel.android.hotchat.core.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrarel.android.hotchat.core.message.BaseMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat table of the user's chat database (friends, unknown users or friend requests): its
 * messages, with a side table of unread counts per conversation. A conversation (session) is the
 * latest row of a jid. All values are bound as parameters.
 */
public class ChatDao {

    private final SQLiteOpenHelper helper;
    private final String table;
    private final String unreadTable;

    /**
     * Package-private: ChatDataSets creates the instances and gives one helper to all three
     * tables.
     */
    ChatDao(SQLiteOpenHelper helper, String table) {
        this.helper = helper;
        this.table = table;
        // This must match the name createTables builds, table + "_unread", or every unread query
        // would hit a missing table.
        this.unreadTable = table + "_unread";
    }

    /**
     * Called from the helper's onCreate. IF NOT EXISTS makes a repeated call harmless, and the jid
     * index serves the per-conversation queries.
     */
    static void createTables(SQLiteDatabase db, String table) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "jid TEXT,timestamp INTEGER,direction INTEGER,message TEXT,status INTEGER,packet_id TEXT);");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + table + "_index_jid ON " + table + "(jid)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "_unread (jid TEXT PRIMARY KEY,unread_count INTEGER);");
    }

    /**
     * Looks columns up by name so the same code reads plain queries and the session join.
     * getColumnIndex returns -1 for an absent column, so unread_count is read only when present
     * and stays 0 otherwise. The cursor is closed here.
     */
    private static List<ChatMessage> read(Cursor cursor) {
        List<ChatMessage> messages = new ArrayList<>();
        int idIndex = cursor.getColumnIndex("_id");
        int jidIndex = cursor.getColumnIndex("jid");
        int directionIndex = cursor.getColumnIndex("direction");
        int messageIndex = cursor.getColumnIndex("message");
        int statusIndex = cursor.getColumnIndex("status");
        int timestampIndex = cursor.getColumnIndex("timestamp");
        int packetIdIndex = cursor.getColumnIndex("packet_id");
        int unreadIndex = cursor.getColumnIndex("unread_count");
        while (cursor.moveToNext()) {
            ChatMessage message = new ChatMessage();
            message.setId(cursor.getInt(idIndex));
            message.setJid(cursor.getString(jidIndex));
            message.setDirection(cursor.getInt(directionIndex));
            // A body the parser cannot read leaves the message null, so readers of these rows can
            // meet a null message.
            message.setMessageFromString(cursor.getString(messageIndex));
            message.setStatus(cursor.getInt(statusIndex));
            message.setTimestamp(cursor.getLong(timestampIndex));
            message.setPacketId(cursor.getString(packetIdIndex));
            if (unreadIndex >= 0) message.setUnreadCount(cursor.getInt(unreadIndex));
            messages.add(message);
        }
        cursor.close();
        return messages;
    }

    /**
     * Stores the message as its toString text and returns the new row id, or -1 when SQLite
     * rejects the insert.
     */
    public synchronized long insertMessage(String jid, long timestamp, int direction, BaseMessage message,
                                           int status, String packetId) {
        ContentValues values = new ContentValues();
        values.put("jid", jid);
        values.put("timestamp", timestamp);
        values.put("direction", direction);
        values.put("message", message.toString());
        values.put("status", status);
        values.put("packet_id", packetId);
        return helper.getWritableDatabase().insert(table, "_id", values);
    }

    /**
     * Updates the row of this jid with this packet id; returns the number of rows changed.
     */
    public synchronized int updateMessage(String jid, String packetId, ContentValues values) {
        // String.valueOf turns a null jid or packet id into the text "null" instead of a null bind
        // argument, which Android's bind would reject.
        return helper.getWritableDatabase().update(table, values, "jid = ? AND packet_id = ?",
                new String[]{String.valueOf(jid), String.valueOf(packetId)});
    }

    /**
     * Outgoing rows that were never handed to the server (status 0), oldest first.
     */
    public synchronized List<ChatMessage> getPendingMessages() {
        return read(helper.getReadableDatabase().query(table, null, "direction = 1 AND status = 0",
                null, null, null, "timestamp ASC"));
    }

    /**
     * The rows of one conversation in time order; limit is "count" or "offset,count", null for all.
     */
    public synchronized List<ChatMessage> getMessages(String jid, String limit) {
        // Ties on timestamp fall back to insertion order by _id, so messages stamped in the same
        // millisecond keep a fixed order. Example: limit "20,10" skips 20 rows and returns the
        // next 10.
        return read(helper.getReadableDatabase().query(table, null, "jid = ?", new String[]{jid},
                null, null, "timestamp ASC, _id ASC", limit));
    }

    public synchronized int getMessageCount(String jid) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM " + table + " WHERE jid = ?", new String[]{jid});
        // COUNT(*) always returns one row, giving 0 for a jid with no messages.
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    /**
     * The latest row of every conversation with its unread count, newest first.
     */
    public synchronized List<ChatMessage> getSessions() {
        // MAX(_id) picks the last inserted row of each jid, not the one with the latest timestamp.
        // The LEFT JOIN keeps sessions that have no unread entry, and IFNULL turns their count
        // into 0 so read can set it.
        return read(helper.getReadableDatabase().rawQuery("SELECT m.*, IFNULL(u.unread_count, 0) AS unread_count FROM "
                + table + " m LEFT JOIN " + unreadTable + " u ON m.jid = u.jid WHERE m._id IN (SELECT MAX(_id) FROM "
                + table + " GROUP BY jid) ORDER BY m.timestamp DESC", null));
    }

    public synchronized void setUnreadCount(String jid, int count) {
        ContentValues values = new ContentValues();
        values.put("jid", jid);
        values.put("unread_count", count);
        // CONFLICT_REPLACE on the jid primary key makes this an upsert that sets the count and
        // does not add to it. Example: calling with 3 and then 0 leaves 0.
        helper.getWritableDatabase().insertWithOnConflict(unreadTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes the conversation: its messages and its unread count.
     */
    public synchronized void deleteMessages(String jid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(table, "jid = ?", new String[]{jid});
        // Removing the unread entry as well means a later conversation with this jid starts at
        // zero.
        db.delete(unreadTable, "jid = ?", new String[]{jid});
    }

    /**
     * Empties only this table pair; the other tables in the same database file are kept.
     */
    public synchronized void deleteAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(table, null, null);
        db.delete(unreadTable, null, null);
    }
}
