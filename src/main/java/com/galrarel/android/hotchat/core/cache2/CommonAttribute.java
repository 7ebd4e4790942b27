/*
 * Keeps one CommonAttribute object under a single object-cache key and offers a static save and
 * load method for each field. Every save fetches the stored object, or a fresh one with defaults
 * if none exists. It then sets one field and puts the whole object back, so fields saved earlier
 * are kept. Loads fall back when nothing is stored: true for enabled, an empty string for the user
 * ID, zero for the update time, and null for the other fields.
 */
package com.galrarel.android.hotchat.core.cache2;

import java.io.Serializable;
import java.util.List;

import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;

/**
 * 应用属性对象，存到缓存用
 */
public class CommonAttribute implements Serializable {

	// 是否启用
	private boolean enabled = true;

	// 用户ID
	private String userId;

	// 标签
	private List<Integer> tags;

	// 头像URL地址
	private String avatarUrl;

	/**
	 * Null until saveSignature stores a value; loadSignature passes that null through.
	 */
	private String signature;

	// 最后一次更新时间
	private long lastUpdateTime;

	public String getUserId() {
		return userId;
	}

	/**
	 * 存储最后一次更新时间
	 */
	public static void saveLastUpdateTime(long lastUpdateTime) {

		// 尝试获取保存的CommonAttribute
		CommonAttribute commonAttribute = (CommonAttribute) CacheManager
				.getObjectCache().get(CacheKey.COMMON_ATTRIBUTE);

		// 为空则新建，属性值为初始化值
		if (commonAttribute == null) {
			// A new instance starts with enabled true and every other field at its Java default.
			// So after this first write only lastUpdateTime holds a real value.
			commonAttribute = new CommonAttribute();
		}

		// 覆盖原有属性
		commonAttribute.setLastUpdateTime(lastUpdateTime);

		// 存入新的CommonAttribute
		CacheManager.getObjectCache().put(CacheKey.COMMON_ATTRIBUTE,
				commonAttribute);
	}

	/**
	 * 存储标签
	 */
	public static void saveTags(List<Integer> tags) {

		// 尝试获取保存的CommonAttribute
		CommonAttribute commonAttribute = (CommonAttribute) CacheManager
				.getObjectCache().get(CacheKey.COMMON_ATTRIBUTE);

		// 为空则新建，属性值为初始化值
		if (commonAttribute == null) {
			// The list is stored by reference, and passing null clears any saved tags.
			commonAttribute = new CommonAttribute();
		}

		// 覆盖原有属性
		commonAttribute.setTags(tags);

		// 存入新的CommonAttribute
		CacheManager.getObjectCache().put(CacheKey.COMMON_ATTRIBUTE,
				commonAttribute);
	}

	/**
	 * 存储是否启用
	 */
	public static void saveEnabled(boolean enabled) {

		// 尝试获取保存的CommonAttribute
		CommonAttribute commonAttribute = (CommonAttribute) CacheManager
				.getObjectCache().get(CacheKey.COMMON_ATTRIBUTE);

		// 为空则新建，属性值为初始化值
		if (commonAttribute == null) {
			// Writing false here is what turns the loadEnabled result off, since an absent object
			// reads as true.
			commonAttribute = new CommonAttribute();
		}

		// 覆盖原有属性
		commonAttribute.setEnabled(enabled);

		// 存入新的CommonAttribute
		CacheManager.getObjectCache().put(CacheKey.COMMON_ATTRIBUTE,
				commonAttribute);
	}

	/**
	 * 存储用户ID
	 */
	public static void saveUserId(String userId) {

		// 尝试获取保存的CommonAttribute
		CommonAttribute commonAttribute = (CommonAttribute) CacheManager
				.getObjectCache().get(CacheKey.COMMON_ATTRIBUTE);

		// 为空则新建，属性值为初始化值
		if (commonAttribute == null) {
			// A null ID is stored as null, and loadUserId later turns it into an empty string.
			commonAttribute = new CommonAttribute();
		}

		// 覆盖原有属性
		commonAttribute.setUserId(userId);

		// 存入新的CommonAttribute
		CacheManager.getObjectCache().put(CacheKey.COMMON_ATTRIBUTE,
				commonAttribute);
	}

	/**
	 * 存储用户头像地址
	 */
	public static void saveAvatarUrl(String avatarUrl) {

		// 尝试获取保存的CommonAttribute
		CommonAttribute commonAttribute = (CommonAttribute) CacheManager
				.getObjectCache().get(CacheKey.COMMON_ATTRIBUTE);

		// 为空则新建，属性值为初始化值
		if (commonAttribute == null) {
			// Only the avatar URL changes; userId, tags and the other fields keep their stored
			// values.
			commonAttribute = new CommonAttribute();
		}

		// 覆盖原有属性
		commonAttribute.setAvatarUrl(avatarUrl);

		// 存入新的CommonAttribute
		CacheManager.getObjectCache().put(CacheKey.COMMON_ATTRIBUTE,
				commonAttribute);
	}

	/**
	 * 存储用户签名
	 */
	public static void saveSignature(String signature) {

		// 尝试获取保存的CommonAttribute
		CommonAttribute commonAttribute = (CommonAttribute) CacheManager
				.getObjectCache().get(CacheKey.COMMON_ATTRIBUTE);

		// 为空则新建，属性值为初始化值
		if (commonAttribute == null) {
			// Like the other saves, the method re-reads the object first, so two saves in a row
			// each keep the other's field.
			commonAttribute = new CommonAttribute();
		}

		// 覆盖原有属性
		commonAttribute.setSignature(signature);

		// 存入新的CommonAttribute
		CacheManager.getObjectCache().put(CacheKey.COMMON_ATTRIBUTE,
				commonAttribute);
	}

	/**
	 * 加载用户ID
	 *
	 * @return userId
	 */
	public static String loadUserId() {

		// 尝试获取保存的CommonAttribute
		CommonAttribute commonAttribute = (CommonAttribute) CacheManager
				.getObjectCache().get(CacheKey.COMMON_ATTRIBUTE);

		// 存在取属性值，为空时返回空字符串
		String userId = (null != commonAttribute) ? commonAttribute.getUserId()
				: null;

		// Both a missing object and a null field come out as an empty string, so callers get a
		// non-null ID that cannot be told apart from a stored empty ID.
		return (userId == null ? "" : userId);
	}

	/**
	 * 加载是否启用
	 */
	public static boolean loadEnabled() {

		// 尝试获取保存的CommonAttribute
		CommonAttribute commonAttribute = (CommonAttribute) CacheManager
				.getObjectCache().get(CacheKey.COMMON_ATTRIBUTE);

		// 存在返回属性值，不存在返回true
		return (null == commonAttribute) ? true : commonAttribute.isEnabled();
	}

	/**
	 * 加载标签
	 *
	 * @return tags
	 */
	public static List<Integer> loadTags() {

		// 尝试获取保存的CommonAttribute
		CommonAttribute commonAttribute = (CommonAttribute) CacheManager
				.getObjectCache().get(CacheKey.COMMON_ATTRIBUTE);

		// 存在则返回属性值，不存在返回null
		return (null != commonAttribute) ? commonAttribute.getTags() : null;
	}

	/**
	 * 加载用户头像地址
	 */
	public static String loadAvatarUrl() {

		// 尝试获取保存的CommonAttribute
		CommonAttribute commonAttribute = (CommonAttribute) CacheManager
				.getObjectCache().get(CacheKey.COMMON_ATTRIBUTE);

		// 存在则返回属性值，不存在返回null
		return (null != commonAttribute) ? commonAttribute.getAvatarUrl()
				: null;
	}

	/**
	 * 加载用户签名
	 */
	public static String loadSignature() {

		// 尝试获取保存的CommonAttribute
		CommonAttribute commonAttribute = (CommonAttribute) CacheManager
				.getObjectCache().get(CacheKey.COMMON_ATTRIBUTE);

		// 存在则返回属性值，不存在返回null
		return (null != commonAttribute) ? commonAttribute.getSignature()
				: null;
	}

	/**
	 * 加载最后一次更新时间
	 *
	 * @return lastUpdateTime
	 */
	public static long loadLastUpdateTime() {

		// 尝试获取保存的CommonAttribute
		CommonAttribute commonAttribute = (CommonAttribute) CacheManager
				.getObjectCache().get(CacheKey.COMMON_ATTRIBUTE);

		// 存在则返回属性值，不存在返回0
		return (null != commonAttribute) ? commonAttribute.getLastUpdateTime()
				: 0;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list also change this object's
	 * tags.
	 */
	public void setTags(List<Integer> tags) {
		this.tags = tags;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	/**
	 * The field defaults to true, which matches the fallback loadEnabled uses when nothing is
	 * stored.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public List<Integer> getTags() {
		return tags;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * Zero both before any save and when nothing is stored, since loadLastUpdateTime falls back to
	 * 0.
	 */
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}
}
