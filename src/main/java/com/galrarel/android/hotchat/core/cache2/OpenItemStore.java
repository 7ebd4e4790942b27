/*
 * Keeps a set of avatar codes under one key of the object cache. Each method fetches the set. add
 * creates it when absent and always writes it back; remove writes only after an actual removal.
 */
package com.galrarel.android.hotchat.core.cache2;

import java.util.HashSet;
import java.util.Set;

import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;

/**
 *	开启项仓库
 */
public class OpenItemStore {

	@SuppressWarnings("unchecked")
	public static void add(String avatarCode) {

		// 获取开启项
		Set<String> store = (Set<String>) CacheManager.getObjectCache().get(CacheKey.OPEN_ITEMS);
		// The first add creates the set; adding a code twice keeps a single entry.
		if (store == null) {
			store = new HashSet<String>();
		}

		// 添加全新数据
		store.add(avatarCode);

		// 更新缓存
		CacheManager.getObjectCache().put(CacheKey.OPEN_ITEMS, store);
	}

	@SuppressWarnings("unchecked")
	public static void remove(String avatarCode) {

		// 获取开启项
		Set<String> store = (Set<String>) CacheManager.getObjectCache().get(CacheKey.OPEN_ITEMS);
		// With nothing stored, the method returns without creating an empty set.
		if (store == null) {
			return;
		}

		// 移除指定数据
		if (store.remove(avatarCode)) {
			// 更新缓存
			CacheManager.getObjectCache().put(CacheKey.OPEN_ITEMS, store);
		}
	}

	@SuppressWarnings("unchecked")
	public static boolean contains(String avatarCode) {

		// 获取开启项
		Set<String> store = (Set<String>) CacheManager.getObjectCache().get(CacheKey.OPEN_ITEMS);

		// A missing set is treated the same as a set without the code.
		return (store != null && store.contains(avatarCode));
	}

}
