/*
 * Opens a per-user SQLite database for chat rooms and provides static helpers that build per-room
 * table and index names and create them. The file name is fixed when the helper is constructed,
 * from the current user's JID plus a test prefix outside the professional service, so each
 * logged-in user gets separate storage. Each room gets its own member table and message table,
 * named from the room JID with its resource stripped. The create helpers use IF NOT EXISTS, so
 * callers can run them before each use of a room.
 */
package com.galrarel.android.hotchat.core.chatroom.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrarel.android.hotchat.core.CoreApplication;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.xmpp.JidUtils;
import com.galrarel.android.hotchat.lib.util.AppConfig;
import com.galrarel.android.hotchat.lib.util.Logger;

public class RoomDatabaseHelper extends SQLiteOpenHelper {

    public RoomDatabaseHelper() {
        // Schema version 2; the file name is computed here, so the current user must be set before
        // construction.
        super(CoreApplication.getInstance(), buildDatabaseName(), null, 2);
    }

    private static String buildDatabaseName() {
        String serverTag = "";
        if (!AppConfig.isProfessionalService()) {
            serverTag = "test_";
        }
        String name = "room_" + serverTag + CurrentUserManager.getCurrentUser().getJid() + ".db";
        Logger.info("RoomDatabaseHelper", "room database : " + name);
        return name;
    }

    /**
     * The resource is stripped first, so full and bare forms of one room JID map to the same
     * member table.
     */
    static String getRoomUserTableName(String shortRoomJid) {
        return "room_user_at_" + JidUtils.stripResource(shortRoomJid);
    }

    static void createRoomUserTable(SQLiteDatabase db,String userTable) {
        Logger.info("RoomDatabaseHelper", "check room user table : " + userTable);
        // The table name is joined into the SQL unquoted, so it must already be a valid SQLite
        // identifier.
        String sql = "CREATE TABLE IF NOT EXISTS " + userTable + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "jid TEXT," +
                "hotchat TEXT," +
                "nick TEXT," +
                "head_portrait TEXT," +
                "sex TEXT," +
                "need_authorized TEXT," +
                "remark TEXT" +
                ");";
        db.execSQL(sql);
    }

    /**
     * Only valid on message tables, because the member table has no timestamp column.
     */
    static void createTimeIndex(SQLiteDatabase db, String tableName, String indexName) {
        Logger.info("RoomDatabaseHelper", "check chat room table : " + tableName + ", time index : " + indexName);
        String sql = "create index if not exists " + indexName + " on " + tableName + "(" + "timestamp" + ")";
        db.execSQL(sql);
    }

    /**
     * For example, chat_room_message_at_r gives chat_room_message_at_r_index_time, unique per
     * table.
     */
    static String getTimeIndexName(String tableName) {
        return tableName + "_index_time";
    }

    static void createMessageTable(SQLiteDatabase db, String tableName) {
        Logger.info("RoomDatabaseHelper", "check chat room message table : " + tableName);
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "jid TEXT," +
                "timestamp INTEGER," +
                "direction INTEGER," +
                "message TEXT," +
                "status INTEGER," +
                "packet_id TEXT" +
                ");";
        db.execSQL(sql);
    }

    /**
     * Like the time index, this needs a message table, since only that schema has packet_id.
     */
    static void createPacketIdIndex(SQLiteDatabase db, String tableName, String indexName) {
        Logger.info("RoomDatabaseHelper", "check chat room table : " + tableName + ", packet id index : " + indexName);
        String sql = "create index if not exists " + indexName + " on " + tableName + "(" + "packet_id" + ")";
        db.execSQL(sql);
    }

    static String getPacketIdIndexName(String tableName) {
        return tableName + "_index_packet_id";
    }

    /**
     * Uses the same stripped JID as getRoomUserTableName, so a room's two tables always share one
     * suffix.
     */
    static String getMessageTableName(String shortRoomJid) {
        return "chat_room_message_at_" + JidUtils.stripResource(shortRoomJid);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info("RoomDatabaseHelper", "creating new chat table : message_table");
        // Runs only when the database file is first created; per-room tables are added later
        // through the static helpers.
        ChatRoomDbUtil.createRoomTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
