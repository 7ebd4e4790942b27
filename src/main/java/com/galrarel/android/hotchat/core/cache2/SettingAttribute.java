/*
 * Keeps user settings in one SettingAttribute object. The language code, font size level,
 * wallpaper path and page size go through a settings key of the object cache, while the ringtone
 * URI goes through the same key in the object sub cache. Each save fetches the object, creates one
 * with default fields if absent, changes one field and puts it back. Loads give null for missing
 * strings and replace a zero font level or page size with 15 and 100.
 */
package com.galrarel.android.hotchat.core.cache2;

import java.io.Serializable;

import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;

/**
 * 应用属性对象，存到缓存用
 */
public class SettingAttribute implements Serializable {

	// 字体大小等级
	private int fontSizeLevel;

	/**
	 * Null until saveLanguageCode stores a value; loadLanguageCode returns that null as is.
	 */
	private String languageCode;

	//聊天默认铃声
	private String ringtoneUri;

	//聊天背景图
	private String wallpaperPath;

	// 每次分页的信息条数
	private int pageSize;

	/**
	 * 存储语言标识
	 */
	public static void saveLanguageCode(String languageCode) {

		// 尝试获取保存的SettingAttribute
		SettingAttribute settingAttribute = (SettingAttribute) CacheManager
				.getObjectCache().get(CacheKey.SETTING_ATTRIBUTE);

		// 为空则新建，属性值为初始化值
		if (settingAttribute == null) {
			// A new instance has zero font level and page size, which the load methods read as
			// their fallbacks of 15 and 100.
			settingAttribute = new SettingAttribute();
		}

		// 覆盖原有属性
		settingAttribute.setLanguageCode(languageCode);

		// 存入新的SettingAttribute
		CacheManager.getObjectCache().put(CacheKey.SETTING_ATTRIBUTE,
				settingAttribute);
	}

	/**
	 * 存储字体大小等级
	 */
	public static void saveFontSizeLevel(int fontSizeLevel) {

		// 尝试获取保存的SettingAttribute
		SettingAttribute settingAttribute = (SettingAttribute) CacheManager
				.getObjectCache().get(CacheKey.SETTING_ATTRIBUTE);

		// 为空则新建，属性值为初始化值
		if (settingAttribute == null) {
			// The level is stored as given, but a stored 0 later loads as 15.
			settingAttribute = new SettingAttribute();
		}

		// 覆盖原有属性
		settingAttribute.setFontSizeLevel(fontSizeLevel);

		// 存入新的SettingAttribute
		CacheManager.getObjectCache().put(CacheKey.SETTING_ATTRIBUTE,
				settingAttribute);
	}

	/**
	 * 加载语言标识
	 *
	 * @return languageCode
	 */
	public static String loadLanguageCode() {

		// 尝试获取保存的SettingAttribute
		SettingAttribute settingAttribute = (SettingAttribute) CacheManager
				.getObjectCache().get(CacheKey.SETTING_ATTRIBUTE);

		// 存在则返回属性值，不存在返回null
		return (null != settingAttribute) ? settingAttribute.getLanguageCode()
				: null;
	}

	/**
	 * 加载字体大小等级
	 *
	 * @return fontSizeLevel
	 */
	public static int loadFontSizeLevel() {

		// 尝试获取保存的SettingAttribute
		SettingAttribute settingAttribute = (SettingAttribute) CacheManager
				.getObjectCache().get(CacheKey.SETTING_ATTRIBUTE);

		// 存在则返回属性值，不存在或为0返回15
		int level = (null != settingAttribute) ? settingAttribute
				.getFontSizeLevel() : 0;
		// Zero stands for unset. An absent object or a stored 0 gives 15, while a stored 18 is
		// returned as 18 and a negative level passes through unchanged.
		return (level == 0 ? 15 : level);
	}

	/**
	 * 加载每次分页的信息条数
	 *
	 * @return pageSize
	 */
	public static int loadPageSize() {

		// 尝试获取保存的SettingAttribute
		SettingAttribute settingAttribute = (SettingAttribute) CacheManager
				.getObjectCache().get(CacheKey.SETTING_ATTRIBUTE);

		// 存在则返回属性值，不存在返回100
		int pageSize = (null != settingAttribute) ? settingAttribute
				.getPageSize() : 0;
		// As with the font level, 0 means unset. An absent object or a stored 0 yields 100, and
		// any other value, such as 50, is returned as is.
		return (pageSize == 0 ? 100 : pageSize);
	}

	/**
	 * 存储聊天铃声
	 * @param uri 外部传来的URI
	 */
	@SuppressWarnings("unchecked")
	public static void saveRingtoneUri(String uri){
		// 尝试获取保存的SettingAttribute
		SettingAttribute settingAttribute = (SettingAttribute) CacheManager
				.getObjectSubCache().get(CacheKey.SETTING_ATTRIBUTE);
		// 为空则新建，属性值为初始化值
		if (settingAttribute == null) {
			// This object comes from the sub cache. The ringtone is read back only by
			// loadRingtoneUri, which uses the same sub cache, and the object-cache loads never see
			// it.
			settingAttribute = new SettingAttribute();
		}

		// 覆盖原有属性
		settingAttribute.setRingtoneUri(uri);

		// 存入新的SettingAttribute
		CacheManager.getObjectSubCache().put(CacheKey.SETTING_ATTRIBUTE,
				settingAttribute);
	}

	/**
	 * 存储聊天背景图
	 * @param path 外部传来的Path
	 */
	public static void saveWallpaperPath(String path){
		// 尝试获取保存的SettingAttribute
		SettingAttribute settingAttribute = (SettingAttribute) CacheManager
				.getObjectCache().get(CacheKey.SETTING_ATTRIBUTE);
		// 为空则新建，属性值为初始化值
		if (settingAttribute == null) {
			// Stored in the object-cache SettingAttribute, together with the language code and
			// font level.
			settingAttribute = new SettingAttribute();
		}

		// 覆盖原有属性
		settingAttribute.setWallpaperPath(path);

		// 存入新的SettingAttribute
		CacheManager.getObjectCache().put(CacheKey.SETTING_ATTRIBUTE,
				settingAttribute);
	}

	/**
	 * 获得聊天铃声
	 * @return 返回铃声Uri
	 */
	@SuppressWarnings("unchecked")
	public static String loadRingtoneUri(){
		SettingAttribute settingAttribute = (SettingAttribute) CacheManager.getObjectSubCache()
				.get(CacheKey.SETTING_ATTRIBUTE);

		// Null when the sub cache holds no settings object or no ringtone was saved.
		return (null != settingAttribute) ? settingAttribute
				.getRingtoneUri() : null;
	}

	/**
	 * 获得聊天背景图
	 * @return 返回背景图地址
	 */
	public static String loadWallpaperPath(){
		SettingAttribute settingAttribute = (SettingAttribute) CacheManager.getObjectCache()
				.get(CacheKey.SETTING_ATTRIBUTE);

		// Null when no settings object is stored or no wallpaper path was set.
		return (null != settingAttribute) ? settingAttribute
				.getWallpaperPath() : null;
	}

	public String getRingtoneUri(){
		return this.ringtoneUri;
	}

	public void setFontSizeLevel(int fontSizeLevel) {
		this.fontSizeLevel = fontSizeLevel;
	}

	public void setRingtoneUri(String ringtoneUri){
		this.ringtoneUri = ringtoneUri;
	}

	public String getWallpaperPath() {
		return wallpaperPath;
	}

	public void setWallpaperPath(String wallpaperPath) {
		this.wallpaperPath = wallpaperPath;
	}

	/**
	 * The raw stored value; 0 here is what loadFontSizeLevel maps to 15.
	 */
	public int getFontSizeLevel() {
		return fontSizeLevel;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	/**
	 * The raw stored value; 0 here is what loadPageSize maps to 100.
	 */
	public int getPageSize() {
		return pageSize;
	}

}
