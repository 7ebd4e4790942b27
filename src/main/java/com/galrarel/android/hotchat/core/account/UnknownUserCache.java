/*
 * Maps user ids to ConversationKey for contacts who are not friends, stored in the per-user object
 * sub cache under UNKNOWN_USER_MAP. cacheUnknownUser adds or replaces entries.
 * removeFriendsFromCache drops them once those users appear in a friend list. getUnknownUser and
 * getUserName read them.
 */
package com.galrarel.android.hotchat.core.account;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.ConversationKey;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.FriendList.Friend;
import com.galrarel.android.hotchat.lib.LibApplication;

import java.util.HashMap;

// 未知用户(非好友)信息缓存
public class UnknownUserCache {

	public static ConversationKey getUnknownUser(String userId) {
		HashMap<String, ConversationKey> map = (HashMap<String, ConversationKey>) CacheManager.getObjectSubCache().get(CacheKey.UNKNOWN_USER_MAP);
		if (map != null) {
			return map.get(userId);
		}
		return null;
	}

	public static void removeFriendsFromCache(FriendList fl) {
		boolean needFlush = false;

		HashMap<String, ConversationKey> map = (HashMap<String, ConversationKey>) CacheManager.getObjectSubCache().get(CacheKey.UNKNOWN_USER_MAP);
		if (map != null) {

			// Removes each friend's jid from the map. The map is written back only if at least one
			// entry was actually removed.
			for (Friend friend : fl.getFriends()) {
				ConversationKey item = map.remove(friend.getJid());
				if (item != null) {
					needFlush = true;
				}
			}
			if (needFlush) {
				CacheManager.getObjectSubCache().put(CacheKey.UNKNOWN_USER_MAP, map);
			}
		}
	}

	// 未知联系人
	public static void cacheUnknownUser(String userId, String aya, String name, String f4, String f5) {
		ConversationKey user = new ConversationKey(userId, aya, name, f4, f5);
		HashMap<String, ConversationKey> map = (HashMap<String, ConversationKey>) CacheManager.getObjectSubCache().get(CacheKey.UNKNOWN_USER_MAP);
		if (map == null) {
			map = new HashMap<String, ConversationKey>();
		}

		ConversationKey old = map.get(userId);
		// Writes the cache only when the user is new or sameAs reports a difference, so repeated
		// identical data causes no put.
		if (old == null || !old.sameAs(user)) {
			// 有新的信息，保存到本地
			map.put(userId, user);
			CacheManager.getObjectSubCache().put(CacheKey.UNKNOWN_USER_MAP, map);
		}
	}

	public static String getUserName(String aya) {
		ConversationKey unknownUser = UnknownUserCache.getUnknownUser(aya);
		if (unknownUser != null) {
			return unknownUser.getName();
		} else {
			// Falls back to the unknown_user string when there is no entry or no map is cached
			// yet.
			return LibApplication.getStringRes(R.string.unknown_user);
		}
	}
}
