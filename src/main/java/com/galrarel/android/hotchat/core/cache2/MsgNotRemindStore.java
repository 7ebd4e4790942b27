/*
 * Holds a set of avatar codes under one key of the object cache. Each method re-reads the set. add
 * creates it on first use and always puts it back, while remove writes only when a code was
 * actually removed.
 */
package com.galrarel.android.hotchat.core.cache2;

import java.util.HashSet;
import java.util.Set;

import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;

/**
 *	消息不提醒仓库
 */
public class MsgNotRemindStore {

	@SuppressWarnings("unchecked")
	public static void add(String avatarCode) {

		// 获取全部的不提醒Set, 没有再创建
		Set<String> store = (Set<String>) CacheManager.getObjectCache().get(CacheKey.MSG_NOT_REMIND);
		// No set is stored yet, so the code starts an empty one. A duplicate add leaves the
		// contents unchanged.
		if (store == null) {
			store = new HashSet<String>();
		}

		// 添加到存储中
		store.add(avatarCode);

		// 更新缓存
		CacheManager.getObjectCache().put(CacheKey.MSG_NOT_REMIND, store);
	}

	@SuppressWarnings("unchecked")
	public static void remove(String avatarCode) {

		// 获取全部的不提醒Set
		Set<String> store = (Set<String>) CacheManager.getObjectCache().get(CacheKey.MSG_NOT_REMIND);
		// Absent set: the code is already not in it, so nothing is written.
		if (store == null) {
			return;
		}

		// 移除数据
		if (store.remove(avatarCode)) {
			// 更新缓存
			CacheManager.getObjectCache().put(CacheKey.MSG_NOT_REMIND, store);
		}
	}

	@SuppressWarnings("unchecked")
	public static boolean contains(String avatarCode) {

		// 获取全部的不提醒Set
		Set<String> store = (Set<String>) CacheManager.getObjectCache().get(CacheKey.MSG_NOT_REMIND);

		// An absent set counts as containing no codes.
		return (store != null && store.contains(avatarCode));
	}

}
