/*
 * Keeps unsent draft text per conversation jid in one map, stored in the object cache under
 * CacheKey.CHAT_DRAFT. Each call reads that map, or an empty one when nothing is cached. Saving
 * and removing write the whole map back.
 */
package com.galrarel.android.hotchat.server;

import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;

import java.util.HashMap;
import java.util.Map;

public class ChatDraftStore {

    private static Map<String, String> getDrafts() {
        // The unchecked cast relies on only this class putting a String-to-String map under this
        // key.
        Map<String, String> result =
                (Map<String, String>) CacheManager.getObjectCache().get(CacheKey.CHAT_DRAFT);
        if (result == null) {
            // This empty map is not cached until saveDraft or removeDraft puts it back.
            result = new HashMap<String, String>();
        }

        return result;
    }

    public static void saveDraft(String jid, String draftMsg) {
        Map<String, String> draftMap = getDrafts();
        // A later save for the same jid replaces the earlier draft.
        draftMap.put(jid, draftMsg);
        CacheManager.getObjectCache().put(CacheKey.CHAT_DRAFT, draftMap);
    }

    public static boolean hasDraft(String jid) {
        Map<String, String> drafts = getDrafts();
        // True even for a jid saved with a null draft, while getDraft returns null both then and
        // for an unknown jid.
        return drafts.containsKey(jid);
    }

    public static String getDraft(String jid) {
        Map<String, String> drafts = getDrafts();
        return drafts.get(jid);
    }

    public static void removeDraft(String jid) {
        Map<String, String> drafts = getDrafts();
        // Removing an unknown jid still writes the unchanged map back to the cache.
        drafts.remove(jid);
        CacheManager.getObjectCache().put(CacheKey.CHAT_DRAFT, drafts);
    }
}
