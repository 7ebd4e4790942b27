/*
 * Opens the logged-in user's chat database and hands out one ChatDao for each table. The file name
 * combines the environment and the user's jid, so each user in each environment gets a separate
 * file. All three DAOs share one SQLiteOpenHelper, which creates the three table sets when the
 * file is first created.
 */
package com.galrarel.android.hotchat.core.chat.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrarel.android.hotchat.core.CoreApplication;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.message.SourceType;
import com.galrarel.android.hotchat.lib.util.AppConfig;

/**
 * The current user's chat database ("chat_[test_]<jid>.db", beside the room database) with its
 * three tables: friend chats, chats with unknown users, and friend requests.
 */
public class ChatDataSets {

    private final ChatDao chatData;
    private final ChatDao unknownUserData;
    private final ChatDao addFriendData;

    public ChatDataSets() {
        // Needs a current user at construction. Example: jid "u1" in the test environment gives
        // "chat_test_u1.db".
        String name = "chat_" + (AppConfig.isProfessionalService() ? "" : "test_")
                + CurrentUserManager.getCurrentUser().getJid() + ".db";
        // Version 1 with an empty onUpgrade, so onCreate runs only for a new file and an existing
        // file keeps the tables it was created with.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(CoreApplication.getInstance(), name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                ChatDao.createTables(db, "friend_message");
                ChatDao.createTables(db, "unknown_user_message");
                ChatDao.createTables(db, "add_friend_message");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        chatData = new ChatDao(helper, "friend_message");
        unknownUserData = new ChatDao(helper, "unknown_user_message");
        addFriendData = new ChatDao(helper, "add_friend_message");
    }

    public ChatDao getChatData() {
        return chatData;
    }

    public ChatDao getUnknownUserData() {
        return unknownUserData;
    }

    public ChatDao getAddFriendData() {
        return addFriendData;
    }

    /**
     * Notifications (and messages without a source) are kept with the friend chats.
     */
    public ChatDao getDataBySourceType(SourceType type) {
        // Any other type, null included, falls through to the friend chats.
        if (type == SourceType.SOURCE_TYPE_UNKNOWN_USER) return unknownUserData;
        if (type == SourceType.SOURCE_TYPE_ADD_FRIEND) return addFriendData;
        return chatData;
    }
}
