/*
 * Keeps the logged-in user and a list of known users in the object cache under fixed keys, and
 * reads them back with getCurrentUser and getUserList. setCurrentUser also sets the debug tag.
 * When the short jid changes, it starts a new per-user sub cache, which GroupManager and
 * UnknownUserCache later read.
 */
package com.galrarel.android.hotchat.core.account;

import android.widget.ImageView;

import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.DebugUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CurrentUserManager
{

	/**
	 * The stored user is kept, but its short jid and token are cleared: MainActivity then opens
	 * LoginActivity. Any later setCurrentUser counts as a new user, because equals against null is
	 * false.
	 */
	static public void clearCurrentUser()
	{
		UserInfo user = getCurrentUser();
		if (user != null) {
			user.setShortJid(null);
			user.setToken(null);
			CacheManager.getObjectCache().put(CacheKey.CURRENT_USER, user);
		}
	}
	
	/**
	 * Needs a current user. When its head portrait is null nothing is loaded, so the view keeps
	 * whatever it already shows.
	 */
	static public void loadCurrentUserAvatar(final ImageView imageView, final int size, final int default_resource) {
		UserInfo user = getCurrentUser();
		String url = user.getHeadPortrait();
		if (url != null) {
			ImageLoader.showImage(imageView, UploadResponse.buildUrl(url), size, size, default_resource);
		}
	}

	// 当前用户登录数据
	static public void setCurrentUser(UserInfo user)
	{
		// 判断是否是新用户登录
		UserInfo preUser = getCurrentUser();
		// user and its short jid must be non-null, since equals is called on that jid. A previous
		// user whose jid was cleared compares unequal, so it counts as new.
		boolean isNewUser = (preUser == null || !user.getShortJid().equals(preUser.getShortJid()));
		CacheManager.getObjectCache().put(CacheKey.CURRENT_USER, user);
		DebugUtils.setAppTag(user.getUserTag());

		// 如果是新用户，需要重新规划好友缓存表
		if (isNewUser) {
			// Runs after the new user is stored, so the sub cache is set up for the new short jid.
			// Logging in again as the same user does not rebuild it.
			CacheManager.initObjectSubCache(user.getShortJid());
		}
	}

	public static void setUserList(List<UserInfo> userList) {
		CacheManager.getObjectCache().put(CacheKey.USER_LIST, userList);
	}

	static public UserInfo getCurrentUser()
	{
		return (UserInfo) CacheManager.getObjectCache().get(CacheKey.CURRENT_USER);
	}

	public static void upsertUser(UserInfo user) {
		if (user != null) {
			List<UserInfo> list = getUserList();
			if (list == null) {
				list = new ArrayList<UserInfo>();
			}
			// Finds the first entry with the same user id, and idx ends equal to size when none
			// matches. With ids [a,b,c], b gives idx 1 and is replaced, while d gives idx 3 and is
			// appended.
			int idx = 0;
			Iterator<UserInfo> iter = list.iterator();
			while (iter.hasNext()) {
				if (iter.next().getUserId().equals(user.getUserId())) {
					break;
				}
				idx++;
			}
			if (idx < list.size()) {
				list.set(idx, user);
			} else {
				list.add(user);
			}
			// Written back in every case, so a list created on first use gets stored.
			setUserList(list);
		}
	}
	
	public static List<UserInfo> getUserList() {
		return (List<UserInfo>) CacheManager.getObjectCache().get(CacheKey.USER_LIST);
	}
}
