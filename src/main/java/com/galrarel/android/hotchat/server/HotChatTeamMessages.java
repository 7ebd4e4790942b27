package com.galrarel.android.hotchat.server;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.message.notice.Type20000Message;
import com.galrarel.android.hotchat.core.model.TimeInfo;
import com.galrarel.android.hotchat.lib.util.StringUtils;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class HotChatTeamMessages implements Serializable {

    private int unreadCount;
    private boolean hasUnread;
    private Type20000Message lastMessage;
    private TimeInfo messageTimes = new TimeInfo();

    private static SoftReference<List<Type20000Message>> cachedMessages;
    private static String cachedUserId;

    public static long saveMessage(Type20000Message msg) {
        long ret = System.currentTimeMillis();

        HotChatTeamMessages msgs = getInstance();
        msgs.unreadCount++;
        msgs.lastMessage = msg;
        msgs.hasUnread = true;
        msgs.messageTimes.setTimestamp(ret);
        CacheManager.getObjectCache().put(CacheKey.HOT_CHAT_TEAM_MSG, msgs);

        loadMessages().add(0, msg);

        SQLiteDatabase db = PushMessageDbHelper.getInstance().getWritableDatabase();
        ContentValues item = new ContentValues();
        item.put("info", msg.getBody());
        item.put("time", ret);
        item.put("user", CurrentUserManager.getCurrentUser().getUserId());
        long itemId = db.insert("hot_chat_team", null, item);
        db.close();

        return itemId;
    }

    public static List<Type20000Message> getMessages() {
        return new ArrayList<>(loadMessages());
    }

    public static void setUnreadCount(int count) {

        HotChatTeamMessages msgs = getInstance();
        msgs.unreadCount = count;
        CacheManager.getObjectCache().put(CacheKey.HOT_CHAT_TEAM_MSG, msgs);
    }

    public static int getUnreadCount() {
        return getInstance().unreadCount;
    }

    public static Type20000Message getLastMessage() {
        return getInstance().lastMessage;
    }

    public static boolean hasUnread() {
        return getInstance().hasUnread;
    }

    public static void clearUnread() {
        HotChatTeamMessages msgs = getInstance();
        msgs.hasUnread = false;
        CacheManager.getObjectCache().put(CacheKey.HOT_CHAT_TEAM_MSG, msgs);
    }

    public static TimeInfo getMessageTimes() {
        return getInstance().messageTimes;
    }

    private static HotChatTeamMessages getInstance() {

        HotChatTeamMessages instance =
                (HotChatTeamMessages) CacheManager.getObjectCache().get(CacheKey.HOT_CHAT_TEAM_MSG);
        if (instance == null) {
            instance = new HotChatTeamMessages();
        }

        return instance;
    }

    private static List<Type20000Message> loadMessages() {

        if(cachedUserId == null) {
            cachedUserId = CurrentUserManager.getCurrentUser().getUserId();
        } else {

            if(!StringUtils.isEqual(cachedUserId, CurrentUserManager.getCurrentUser().getUserId())) {

                if(cachedMessages != null) {
                    final List<Type20000Message> list = cachedMessages.get();

                    if(list != null) list.clear();
                }

                cachedUserId = CurrentUserManager.getCurrentUser().getUserId();
            }
        }

        if(cachedMessages != null) {
            final List<Type20000Message> cachedList = cachedMessages.get();

            if(cachedList != null) return cachedList;
        }

        List<Type20000Message> msgList = new ArrayList<>();
        SQLiteDatabase db = PushMessageDbHelper.getInstance().getReadableDatabase();
        Cursor cursor =
                db.rawQuery("select info from hot_chat_team where user = ? order by id desc",
                        new String[]{String.valueOf(CurrentUserManager.getCurrentUser().getUserId())});

        if(cursor != null) {
            while(cursor.moveToNext()) {
                msgList.add(new Type20000Message(cursor.getString(0)));
            }
            cursor.close();
        }
        db.close();

        cachedMessages = new SoftReference<>(msgList);
        return msgList;
    }
}
