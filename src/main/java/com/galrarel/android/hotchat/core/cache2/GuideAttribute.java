/*
 * Records which one-time guide hints have been shown, as five boolean flags in a single
 * GuideAttribute object kept under one key of the object sub cache. Each save reads that object,
 * or creates one with every flag false, sets its own flag and puts the object back, so flags saved
 * earlier are kept. Each load returns false when nothing is stored, which is also the default of a
 * fresh object, so an unsaved flag reads the same either way. The instance accessors are
 * package-private.
 */
package com.galrarel.android.hotchat.core.cache2;

import java.io.Serializable;

import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;

/**
 * Every flag starts false, so a new instance means no guide has been shown yet.
 */
public class GuideAttribute implements Serializable {

	// 首页提示
	private boolean homeGuideShown;
	
	// 聊天页提示
	private boolean chatGuideShown;

	// 个人页提示
	private boolean profileGuideShown;

	// 动态页提示
	private boolean feedGuideShown;

	// 搜索页提示
	private boolean searchGuideShown;

	/**
	 * Sets only the home flag; the other four flags keep whatever the stored object held.
	 */
	public static void saveHomeGuideShown(boolean homeGuideShown) {
		GuideAttribute guideAttribute = (GuideAttribute) CacheManager
				.getObjectSubCache().get(CacheKey.GUIDE_ATTRIBUTE);
		if (guideAttribute == null) {
			guideAttribute = new GuideAttribute();
		}
		guideAttribute.setHomeGuideShown(homeGuideShown);
		// The object is put back even when it was fetched, so the cache always receives the
		// updated flags.
		CacheManager.getObjectSubCache().put(CacheKey.GUIDE_ATTRIBUTE,
				guideAttribute);
	}

	public static boolean loadHomeGuideShown() {
		GuideAttribute guideAttribute = (GuideAttribute) CacheManager
				.getObjectSubCache().get(CacheKey.GUIDE_ATTRIBUTE);
		// Short-circuits to false when no object has been saved.
		return (guideAttribute != null && guideAttribute.isHomeGuideShown());
	}

	/**
	 * Same read, set and put-back steps as the home flag, applied to the chat flag only.
	 */
	public static void saveChatGuideShown(boolean chatGuideShown) {
		GuideAttribute guideAttribute = (GuideAttribute) CacheManager
				.getObjectSubCache().get(CacheKey.GUIDE_ATTRIBUTE);
		if (guideAttribute == null) {
			guideAttribute = new GuideAttribute();
		}
		guideAttribute.setChatGuideShown(chatGuideShown);
		CacheManager.getObjectSubCache().put(CacheKey.GUIDE_ATTRIBUTE,
				guideAttribute);
	}

	public static boolean loadChatGuideShown() {
		GuideAttribute guideAttribute = (GuideAttribute) CacheManager
				.getObjectSubCache().get(CacheKey.GUIDE_ATTRIBUTE);
		return (guideAttribute != null && guideAttribute.isChatGuideShown());
	}

	/**
	 * The argument, named chatGuideShown, is written to the profile flag only.
	 */
	public static void saveProfileGuideShown(boolean chatGuideShown) {
		GuideAttribute guideAttribute = (GuideAttribute) CacheManager
				.getObjectSubCache().get(CacheKey.GUIDE_ATTRIBUTE);
		if (guideAttribute == null) {
			guideAttribute = new GuideAttribute();
		}
		guideAttribute.setProfileGuideShown(chatGuideShown);
		CacheManager.getObjectSubCache().put(CacheKey.GUIDE_ATTRIBUTE,
				guideAttribute);
	}

	public static boolean loadProfileGuideShown() {
		GuideAttribute guideAttribute = (GuideAttribute) CacheManager
				.getObjectSubCache().get(CacheKey.GUIDE_ATTRIBUTE);
		// Reads false when no object is stored or the profile flag was never set.
		return (guideAttribute != null && guideAttribute.isProfileGuideShown());
	}
	
	/**
	 * The argument sets the feed flag; the other flags stay as stored.
	 */
	public static void saveFeedGuideShown(boolean chatGuideShown) {
		GuideAttribute guideAttribute = (GuideAttribute) CacheManager
				.getObjectSubCache().get(CacheKey.GUIDE_ATTRIBUTE);
		if (guideAttribute == null) {
			guideAttribute = new GuideAttribute();
		}
		guideAttribute.setFeedGuideShown(chatGuideShown);
		CacheManager.getObjectSubCache().put(CacheKey.GUIDE_ATTRIBUTE,
				guideAttribute);
	}

	public static boolean loadFeedGuideShown() {
		GuideAttribute guideAttribute = (GuideAttribute) CacheManager
				.getObjectSubCache().get(CacheKey.GUIDE_ATTRIBUTE);
		return (guideAttribute != null && guideAttribute.isFeedGuideShown());
	}
	
	/**
	 * The argument sets the search flag; the other flags stay as stored.
	 */
	public static void saveSearchGuideShown(boolean chatGuideShown) {
		GuideAttribute guideAttribute = (GuideAttribute) CacheManager
				.getObjectSubCache().get(CacheKey.GUIDE_ATTRIBUTE);
		if (guideAttribute == null) {
			guideAttribute = new GuideAttribute();
		}
		guideAttribute.setSearchGuideShown(chatGuideShown);
		CacheManager.getObjectSubCache().put(CacheKey.GUIDE_ATTRIBUTE,
				guideAttribute);
	}

	public static boolean loadSearchGuideShown() {
		GuideAttribute guideAttribute = (GuideAttribute) CacheManager
				.getObjectSubCache().get(CacheKey.GUIDE_ATTRIBUTE);
		// Reads false when no object is stored or the search flag was never set.
		return (guideAttribute != null && guideAttribute.isSearchGuideShown());
	}

	void setHomeGuideShown(boolean homeGuideShown) {
		this.homeGuideShown = homeGuideShown;
	}

	boolean isHomeGuideShown() {
		return homeGuideShown;
	}

	void setChatGuideShown(boolean chatGuideShown) {
		this.chatGuideShown = chatGuideShown;
	}

	boolean isChatGuideShown() {
		return chatGuideShown;
	}

	void setProfileGuideShown(boolean profileGuideShown) {
		this.profileGuideShown = profileGuideShown;
	}

	boolean isProfileGuideShown() {
		return profileGuideShown;
	}

	void setFeedGuideShown(boolean feedGuideShown) {
		this.feedGuideShown = feedGuideShown;
	}

	boolean isFeedGuideShown() {
		return feedGuideShown;
	}

	void setSearchGuideShown(boolean searchGuideShown) {
		this.searchGuideShown = searchGuideShown;
	}

	boolean isSearchGuideShown() {
		return searchGuideShown;
	}

}
