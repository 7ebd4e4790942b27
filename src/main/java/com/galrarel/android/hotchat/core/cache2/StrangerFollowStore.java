/*
 * Keeps a HashSet of avatar codes under one key of the object sub cache. add fetches the set,
 * creates it when absent, inserts the code and puts the set back. remove writes the set back only
 * after it actually dropped a code.
 */
package com.galrarel.android.hotchat.core.cache2;

import java.util.HashSet;

import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;

/**
 *	陌生人关注仓库
 */
public class StrangerFollowStore {

	@SuppressWarnings("unchecked")
	public static void add(String avatarCode) {

		// 获取全部的关注Set, 没有再创建
		HashSet<String> store = (HashSet<String>) CacheManager.getObjectSubCache()
				.get(CacheKey.STRANGER_HOMEPAGE_FOLLOW);
		// The cast requires a HashSet under this key, and any other stored type throws
		// ClassCastException before this check. On the first add the code creates the set.
		if (store == null) {
			store = new HashSet<String>();
		}

		// 添加到存储中
		store.add(avatarCode);

		// 更新子缓存
		CacheManager.getObjectSubCache().put(CacheKey.STRANGER_HOMEPAGE_FOLLOW, store);
	}

	@SuppressWarnings("unchecked")
	public static void remove(String avatarCode) {

		// 获取全部的关注Set
		HashSet<String> store = (HashSet<String>) CacheManager.getObjectSubCache()
				.get(CacheKey.STRANGER_HOMEPAGE_FOLLOW);
		// Absent set: there is nothing to remove and nothing is written.
		if (store == null) {
			return;
		}

		// 移除数据
		if (store.remove(avatarCode)) {
			// 更新子缓存
			CacheManager.getObjectSubCache().put(CacheKey.STRANGER_HOMEPAGE_FOLLOW,
					store);
		}
	}

}
