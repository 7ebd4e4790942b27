/*
 * Keeps room-creation drafts, keyed by string, in one object held in the app's object cache. load
 * returns the stored copy or a fresh empty one. Callers work on the live map from getEntries, and
 * evictStale prunes drafts older than seven days and writes the whole object back.
 */
package com.galrarel.android.hotchat.core.model;

import android.text.format.DateUtils;

import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache.CacheKey;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CreateRoomCache implements Serializable {

    public static CreateRoomCache load() {
        // A missing cache entry yields a new empty cache, which is not stored until evictStale
        // runs.
        Object obj = CacheManager.getObjectSubCache().get(CacheKey.CREATE_ROOM_PREPARE_DATA);
        return obj == null ? new CreateRoomCache() : (CreateRoomCache) obj;
    }

    private Map<String, PrepareEntry> entries;

    public CreateRoomCache() {
        entries = new HashMap<>();
    }

    public synchronized void evictStale() {
        long now = System.currentTimeMillis();
        Iterator<String> keys = entries.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            PrepareEntry entry = entries.get(key);
            // Seven days is 604,800,000 ms, so a draft stamped eight days ago is dropped and one
            // from six days ago is kept. Removal goes through the iterator so the loop does not
            // hit a ConcurrentModificationException.
            if (entry == null || (now - entry.getTimestamp() > 7 * DateUtils.DAY_IN_MILLIS)) {
                keys.remove();
            }
        }
        CacheManager.getObjectSubCache().put(CacheKey.CREATE_ROOM_PREPARE_DATA, this);
    }

    public Map<String, PrepareEntry> getEntries() {
        return entries;
    }

    public static class PrepareEntry implements Serializable {

        private long timestamp;

        private String name;

        private List<RoomMember> members;

        private boolean flag;

        private String key;

        public PrepareEntry(String key, String name, List<RoomMember> members, boolean flag) {
            this.key = key;
            this.name = name;
            this.members = members;
            // The age that evictStale checks counts from construction, not from any later change
            // to the entry.
            this.timestamp = System.currentTimeMillis();
            this.flag = flag;
        }

        public String getName() {
            return name;
        }

        public List<RoomMember> getMembers() {
            return members;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public boolean isFlag() {
            return flag;
        }
    }

}
