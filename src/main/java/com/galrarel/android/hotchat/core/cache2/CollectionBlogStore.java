/*
 * Maps each blog ID to a user avatar code in a single HashMap held under one key of the object sub
 * cache. Each call fetches the map. put creates the map on first use, and put and remove write it
 * back after a change, so a blog ID keeps only the last avatar code given for it.
 */
package com.galrarel.android.hotchat.core.cache2;

import java.util.HashMap;

import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;

/**
 *	博客收藏仓库
 */
public class CollectionBlogStore {

	@SuppressWarnings("unchecked")
	public static void put(String blogId, String userAvatarCode) {

		// 获取全部的收藏Map, 没有才创建
		HashMap<String, String> store = (HashMap<String, String>) CacheManager.getObjectSubCache()
				.get(CacheKey.COLLECTION_BLOG);
		// No map is stored yet, so the code starts an empty one. A later put for the same blog ID
		// replaces its value.
		if (store == null) {
			store = new HashMap<String, String>();
		}

		// 添加全新数据
		store.put(blogId, userAvatarCode);

		// 更新子缓存
		CacheManager.getObjectSubCache().put(CacheKey.COLLECTION_BLOG, store);
	}

	@SuppressWarnings("unchecked")
	public static void remove(String blogId) {

		// 获取全部的收藏Map
		HashMap<String, String> store = (HashMap<String, String>) CacheManager.getObjectSubCache()
				.get(CacheKey.COLLECTION_BLOG);
		// Absent map: there is nothing to remove and nothing is written.
		if (store == null) {
			return;
		}

		// 移除指定数据
		if (store.remove(blogId) != null) {
			// 更新子缓存
			CacheManager.getObjectSubCache().put(CacheKey.COLLECTION_BLOG, store);
		}
	}

	@SuppressWarnings("unchecked")
	public static boolean contains(String blogId) {

		// 获取全部的收藏Map
		HashMap<String, String> store = (HashMap<String, String>) CacheManager.getObjectSubCache()
				.get(CacheKey.COLLECTION_BLOG);

		// Checks for the key only, so a blog ID stored with a null avatar code still counts as
		// present.
		return (store != null && store.containsKey(blogId));
	}

	@SuppressWarnings("unchecked")
	public static String get(String blogId) {

		// 获取全部的收藏Map
		HashMap<String, String> store = (HashMap<String, String>) CacheManager.getObjectSubCache()
				.get(CacheKey.COLLECTION_BLOG);

		// Null covers three cases: an absent map, an unknown blog ID, and a stored null value.
		return (store == null) ? null : store.get(blogId);
	}

}
