/*
 * Tracks blog IDs in one set kept under a single key of the object sub cache. Each call fetches
 * the set. add creates it on first use and always puts it back; remove writes back only when an ID
 * was present.
 */
package com.galrarel.android.hotchat.core.cache2;

import java.util.HashSet;
import java.util.Set;

import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;

/**
 *	赞过藏过仓库
 */
public class PraiseCollectionStore {

	@SuppressWarnings("unchecked")
	public static void add(String blogId) {

		// 获取赞过藏过仓库
		Set<String> store = (Set<String>) CacheManager.getObjectSubCache().get(
				CacheKey.PRAISE_COLLECTION_BY_ME);
		// No set is stored yet, so the code starts one. A blog ID already present is not
		// duplicated.
		if (store == null) {
			store = new HashSet<String>();
		}

		// 添加全新数据
		store.add(blogId);

		// 更新子缓存
		CacheManager.getObjectSubCache().put(CacheKey.PRAISE_COLLECTION_BY_ME,
				store);
	}

	@SuppressWarnings("unchecked")
	public static void remove(String blogId) {

		// 获取赞过藏过仓库
		Set<String> store = (Set<String>) CacheManager.getObjectSubCache().get(
				CacheKey.PRAISE_COLLECTION_BY_ME);
		// Absent set: there is nothing to remove and nothing is written.
		if (store == null) {
			return;
		}

		// 移除指定数据
		if (store.remove(blogId)) {
			// 更新子缓存
			CacheManager.getObjectSubCache().put(
					CacheKey.PRAISE_COLLECTION_BY_ME, store);
		}
	}

	@SuppressWarnings("unchecked")
	public static boolean contains(String blogId) {

		// 获取赞过藏过仓库
		Set<String> store = (Set<String>) CacheManager.getObjectSubCache().get(
				CacheKey.PRAISE_COLLECTION_BY_ME);

		// Reads false both for an absent set and for an ID that was never added.
		return (store != null && store.contains(blogId));
	}

}
