/*
 * Keeps a map from avatar code to background image URL under one key of the object sub cache, and
 * creates the map on the first put. Each method fetches the whole map again on every call. The
 * writers change it and put it back, so callers never hold the map between calls.
 */
package com.galrarel.android.hotchat.core.cache2;

import java.util.HashMap;

import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;

/**
 *	聊天背景仓库
 */
public class ChatBackgroundStore {

	@SuppressWarnings("unchecked")
	public static void put(String avatarCode, String imgUrl) {

		// 获取全部的聊天背景, 没有才创建
		HashMap<String, String> store = (HashMap<String, String>) CacheManager.getObjectSubCache()
				.get(CacheKey.CHAT_BACKGROUND);
		// A missing map means no background was ever stored, so the code starts an empty map and
		// this put creates the entry.
		if (store == null) {
			store = new HashMap<String, String>();
		}

		// 添加全新数据
		store.put(avatarCode, imgUrl);

		// 更新子缓存
		CacheManager.getObjectSubCache().put(CacheKey.CHAT_BACKGROUND, store);
	}

	@SuppressWarnings("unchecked")
	public static void remove(String avatarCode) {

		// 获取全部的聊天背景
		HashMap<String, String> store = (HashMap<String, String>) CacheManager.getObjectSubCache()
				.get(CacheKey.CHAT_BACKGROUND);
		// With no stored map there is nothing to remove, so the method returns without writing
		// anything.
		if (store == null) {
			return;
		}

		// 移除指定数据
		if (store.remove(avatarCode) != null) {
			// 更新子缓存
			CacheManager.getObjectSubCache().put(CacheKey.CHAT_BACKGROUND, store);
		}
	}

	@SuppressWarnings("unchecked")
	public static boolean contains(String avatarCode) {

		// 获取全部的聊天背景
		HashMap<String, String> store = (HashMap<String, String>) CacheManager.getObjectSubCache()
				.get(CacheKey.CHAT_BACKGROUND);

		// An absent map counts as not containing any code.
		return (store != null && store.containsKey(avatarCode));
	}

	@SuppressWarnings("unchecked")
	public static String get(String avatarCode) {

		// 获取全部的聊天背景
		HashMap<String, String> store = (HashMap<String, String>) CacheManager.getObjectSubCache()
				.get(CacheKey.CHAT_BACKGROUND);

		// Returns null both when the map is absent and when the code has no entry. A null URL
		// stored through put also reads back as null, while contains reports true for it.
		return (store == null) ? null : store.get(avatarCode);
	}
}
