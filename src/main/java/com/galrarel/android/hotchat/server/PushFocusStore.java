package com.galrarel.android.hotchat.server;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.lib.util.StringUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class PushFocusStore {

    private static SoftReference<Map<String, Integer>> cachedCounts;

    private static String cachedUserId;

    public static int getTotalMessageCount() {
        Map<String, Integer> chatCounts = loadCounts();
        int result = 0;
        for(Integer val : chatCounts.values()) {
            result += val;
        }

        return result;
    }

    private static int updateMessageCount(String hotChat, int msgCount) {
        SQLiteDatabase db = PushMessageDbHelper.getInstance().getWritableDatabase();

        ContentValues updates = new ContentValues();
        updates.put("msg_count", msgCount);
        String where = "hot_chat = ? and user = ?";
        String[] whereArgs = {String.valueOf(hotChat),
                String.valueOf(CurrentUserManager.getCurrentUser().getUserId())};
        int ret = db.update("push_focus", updates, where, whereArgs);
        db.close();

        return ret;
    }

    public static void incrementCount(String hotChat) {
        Map<String, Integer> countMap = loadCounts();

        Integer count = countMap.get(hotChat);
        if(count == null) {
            countMap.put(hotChat, 1);
            insertFocus(hotChat);
        } else {
            countMap.put(hotChat, count + 1);
            updateMessageCount(hotChat, count + 1);
        }
    }

    private static void checkUserChanged() {
        if(cachedUserId == null) {
            cachedUserId = CurrentUserManager.getCurrentUser().getUserId();
            return;
        }

        if(!StringUtils.isEqual(cachedUserId, CurrentUserManager.getCurrentUser().getUserId())) {

            if(cachedCounts != null) {
                Map<String, Integer> counts = cachedCounts.get();

                if(counts != null) counts.clear();
            }

            cachedUserId = CurrentUserManager.getCurrentUser().getUserId();
        }
    }

    public static void resetCount(String hotChat) {
        Map<String, Integer> countMap = loadCounts();
        updateMessageCount(hotChat, 0);
        countMap.put(hotChat, 0);
    }

    /**
     * adds an item to the database.
     * @param hotChatId hot chat room ID.
     * @return item ID of insertion.
     */
    private static long insertFocus(String hotChatId) {
        SQLiteDatabase db = PushMessageDbHelper.getInstance().getWritableDatabase();
        ContentValues item = new ContentValues();
        item.put("hot_chat", hotChatId);
        item.put("time", System.currentTimeMillis());
        item.put("msg_count", 1);
        item.put("user", CurrentUserManager.getCurrentUser().getUserId());
        long ret = db.insert("push_focus", null, item);
        db.close();
        return ret;
    }

    private static Map<String, Integer> loadCounts() {
        checkUserChanged();

        if(cachedCounts != null) {
            final Map<String, Integer> cachedMap = cachedCounts.get();

            if(cachedMap != null) return cachedMap;
        }

        Map<String, Integer> chatCount = new HashMap<>();
        SQLiteDatabase db = PushMessageDbHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery("select hot_chat, msg_count from push_focus where user = ?",
                new String[]{String.valueOf(CurrentUserManager.getCurrentUser().getUserId())});

        if(cursor != null) {
            while(cursor.moveToNext()) {
                chatCount.put(cursor.getString(0), cursor.getInt(1));
            }

            cursor.close();
        }
        db.close();

        cachedCounts = new SoftReference<>(chatCount);
        return chatCount;
    }

}
