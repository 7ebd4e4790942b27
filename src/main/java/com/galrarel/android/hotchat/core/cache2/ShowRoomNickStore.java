/*
 * Holds a set of avatar codes under one key of the object cache and reads it fresh on every call.
 * add creates the set if absent and always puts it back; remove writes only when a code was
 * actually dropped.
 */
package com.galrarel.android.hotchat.core.cache2;

import java.util.HashSet;
import java.util.Set;

import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;

/**
 *	展示聊天昵称仓库
 */
public class ShowRoomNickStore {

	@SuppressWarnings("unchecked")
	public static void add(String avatarCode) {

		// 获取展示聊天昵称
		Set<String> store = (Set<String>) CacheManager.getObjectCache().get(CacheKey.SHOW_ROOM_NICK);
		// No set is stored yet, so the code starts an empty one. A code that is already present
		// stays a single entry.
		if (store == null) {
			store = new HashSet<String>();
		}

		// 添加全新数据
		store.add(avatarCode);

		// 更新缓存
		CacheManager.getObjectCache().put(CacheKey.SHOW_ROOM_NICK, store);
	}

	@SuppressWarnings("unchecked")
	public static void remove(String avatarCode) {

		// 获取展示聊天昵称
		Set<String> store = (Set<String>) CacheManager.getObjectCache().get(CacheKey.SHOW_ROOM_NICK);
		// Nothing stored: the method returns without writing an empty set.
		if (store == null) {
			return;
		}

		// 移除指定数据
		if (store.remove(avatarCode)) {
			// 更新缓存
			CacheManager.getObjectCache().put(CacheKey.SHOW_ROOM_NICK, store);
		}
	}

	@SuppressWarnings("unchecked")
	public static boolean contains(String avatarCode) {

		// 获取展示聊天昵称
		Set<String> store = (Set<String>) CacheManager.getObjectCache().get(CacheKey.SHOW_ROOM_NICK);

		// An absent set counts as not containing the code.
		return (store != null && store.contains(avatarCode));
	}

}
