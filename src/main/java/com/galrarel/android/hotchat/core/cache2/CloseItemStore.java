/*
 * Holds a set of avatar codes under one key of the object cache and reads it fresh on every call.
 * add creates the set when needed. remove writes the set back only when a code was actually
 * dropped.
 */
package com.galrarel.android.hotchat.core.cache2;

import java.util.HashSet;
import java.util.Set;

import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;

/**
 *	关闭项仓库
 */
public class CloseItemStore {

	@SuppressWarnings("unchecked")
	public static void add(String avatarCode) {

		// 获取关闭项
		Set<String> store = (Set<String>) CacheManager.getObjectCache().get(CacheKey.CLOSE_ITEMS);
		// The first add creates the set. Adding a code that is already present leaves the set
		// unchanged, but the set is still put back.
		if (store == null) {
			store = new HashSet<String>();
		}

		// 添加全新数据
		store.add(avatarCode);

		// 更新缓存
		CacheManager.getObjectCache().put(CacheKey.CLOSE_ITEMS, store);
	}

	@SuppressWarnings("unchecked")
	public static void remove(String avatarCode) {

		// 获取关闭项
		Set<String> store = (Set<String>) CacheManager.getObjectCache().get(CacheKey.CLOSE_ITEMS);
		// Nothing is stored yet, so the method returns without creating an empty set.
		if (store == null) {
			return;
		}

		// 移除指定数据
		if (store.remove(avatarCode)) {
			// 更新缓存
			CacheManager.getObjectCache().put(CacheKey.CLOSE_ITEMS, store);
		}
	}

	@SuppressWarnings("unchecked")
	public static boolean contains(String avatarCode) {

		// 获取关闭项
		Set<String> store = (Set<String>) CacheManager.getObjectCache().get(CacheKey.CLOSE_ITEMS);

		// An absent set is treated the same as a set without the code.
		return (store != null && store.contains(avatarCode));
	}

}
