/*
 * Runs group operations for the current user against the server and mirrors each result into the
 * FriendList held in the object sub cache. Each operation reads the user and the cached list,
 * shows a progress dialog and sends a GroupApi request. Both callbacks dismiss the dialog and show
 * a toast. Only on success is the cached list changed in place, put back under FRIENDS_LIST, and
 * refreshGroups called. refreshGroups tells the foreground activity to redraw, so the local list
 * changes only after the server accepts the change.
 */
package com.galrarel.android.hotchat.core.account;

import android.app.Activity;
import android.content.Context;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.api.GroupApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.FriendList.Friend;
import com.galrarel.android.hotchat.core.model.FriendList.Group;
import com.galrarel.android.hotchat.core.model.GroupResponse;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.HashMap;
import java.util.List;

public class GroupManager {
	public interface GroupRefreshListener {
		public void onGroupsChanged();
	}

	/**
	 * Notifies the foreground activity, if it implements GroupRefreshListener, between two
	 * EventBus subscribe calls for the group event types. Callers run it only after writing the
	 * changed list back to the sub cache, so the listener reads the updated data.
	 */
	public static void refreshGroups() {
		EventBus.getInstance().subscribe(EventType.ISSUE_GROUP_INFO_CHANGED);
		Activity activity = ActivityStack.getInstance().getCurrentActivity();
		if (activity != null && activity instanceof GroupRefreshListener) {
			((GroupRefreshListener) activity).onGroupsChanged();
		}
		EventBus.getInstance().subscribe(EventType.ISSUE_GROUP_CHANGED_UPDATE);
	}

	/**
	 * Does nothing when no user is logged in. The progress dialog is shown before the request, and
	 * either callback dismisses it.
	 */
	static public void createGroup(Context activity, String groupName) {
		UserInfo user = CurrentUserManager.getCurrentUser();
		if (user != null) {
			ToastUtils.showProgressDialogRes(activity, R.string.creating_group, true, false);
			// Sends the group name with the user's short jid. Both callbacks cast the response to
			// GroupResponse.
			GroupApi.getGroupInfo(groupName, user.getShortJid()).execute(new RequestCallback() {

				@Override
				public void onRequestFailure(BaseResponse response) {
					onCreateFailed((GroupResponse) response);
				}

				@Override
				public void onRequestSuccess(BaseResponse response) {
					onCreated((GroupResponse) response);
				}

				public void onCreated(GroupResponse response) {
					ToastUtils.dismissProgressDialog();
					ToastUtils.showToast(R.string.create_group_sucess);
					FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
					// With no cached friend list, or no group in the response, the cache is left
					// as it is, though the success toast still shows.
					if (null != friendList && response.getGroup() != null) {
						Group group = new Group();
						// The numeric gid is turned into a string so it matches the keys of
						// getGroupsById.
						group.setGroupId("" + response.getGroup().getGid());
						group.setGroupName(response.getGroup().getGroupName());
						// 添加新的群信息
						friendList.getGroups().add(group);
						friendList.getGroupsById().put(group.getGroupId(), group);

						// idxmap starts empty and is passed to parseOrder with the server's order,
						// then to sortGroups. This places the new group by that order rather than
						// leaving it where it was appended.
						HashMap<String, Integer> idxmap = new HashMap<String, Integer>();
						friendList.parseOrder(response.getGroup().getOrder(), idxmap);
						friendList.sortGroups(idxmap);

						CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, friendList);
						refreshGroups();
					}
				}

				public void onCreateFailed(GroupResponse response) {
					ToastUtils.dismissProgressDialog();
					ToastUtils.showToast(R.string.create_group_fail);
				}
			}, false);
		}
	}

	// 修改分组名称
	static public void renameGroup(Context activity, String groupId, final String newgroupName) {
		final UserInfo user = CurrentUserManager.getCurrentUser();
		final FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
		if (user != null && friendList != null) {
			// Looked up before the request. The success callback renames this same object held by
			// the cached list, so putting the list back stores the new name.
			final Group group = friendList.getGroupsById().get(groupId);
			ToastUtils.showProgressDialogRes(activity, R.string.rename_group, true, false);
			GroupApi.renameGroup(groupId, user.getShortJid(), newgroupName).execute(new RequestCallback<BaseResponse>() {

				@Override
				public void onRequestSuccess(BaseResponse response) {
					// 修改本地群信息
					group.setGroupName(newgroupName);
					CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, friendList);
					refreshGroups();

					ToastUtils.dismissProgressDialog();
					ToastUtils.showToast(R.string.rename_group_success);
				}

				@Override
				public void onRequestFailure(BaseResponse response) {
					ToastUtils.dismissProgressDialog();
					ToastUtils.showToast(R.string.rename_group_fail);
				}
			}, false);
		}
	}

	// 移动分组顺序
	static public void sortGroups(Context activity, final List<String> groupIds) {
		// A null or empty order sends no request and changes nothing.
		if (groupIds == null || groupIds.size() == 0) {
			return;
		}
		final UserInfo user = CurrentUserManager.getCurrentUser();
		final FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
		if (user != null && friendList != null) {
			ToastUtils.showProgressDialogRes(activity, R.string.sort_group, true, false);
			GroupApi.orderGroups(user.getShortJid(), groupIds).execute(new RequestCallback<BaseResponse>() {
				@Override
				public void onRequestSuccess(BaseResponse response) {
					// 调整本地数据
					HashMap<String, Integer> idxmap = new HashMap<String, Integer>();
					// The id list sent to the server is reused to build the local order, so the
					// cached list matches what the server was told.
					friendList.fillIndexMap(groupIds, idxmap);
					friendList.sortGroups(idxmap);

					CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, friendList);
					refreshGroups();

					ToastUtils.dismissProgressDialog();
					ToastUtils.showToast(R.string.sort_group_success);
				}

				@Override
				public void onRequestFailure(BaseResponse response) {
					ToastUtils.dismissProgressDialog();
					ToastUtils.showToast(R.string.sort_group_fail);
				}
			}, false);
		}
	}

	// 删除分组
	static public void deleteGroup(Context context, String groupId) {
		final UserInfo user = CurrentUserManager.getCurrentUser();
		final FriendList fl = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
		if (user != null && fl != null) {
			// The group's member ids go with the request, so the group must be in the cached list.
			final Group group = fl.getGroupsById().get(groupId);
			ToastUtils.showProgressDialogRes(context, R.string.delete_group, true, false);
			GroupApi.removeFromGroup(groupId, user.getShortJid(), user.getSessionId(), group.getMemberIds()).execute(new RequestCallback<BaseResponse>() {
				@Override
				public void onRequestFailure(BaseResponse response) {
					ToastUtils.dismissProgressDialog();
					ToastUtils.showToast(R.string.delete_group_fail);
				}

				@Override
				public void onRequestSuccess(BaseResponse response) {
					fl.getGroups().remove(group);
					fl.getGroupsById().remove(group.getGroupId());
					// Each former member, found by jid in getFriendsByAya, is left with a null
					// group id. Jids without a cached friend are skipped.
					if (null != group.getMemberIds() && 0 < group.getMemberIds().size()) {
						for (String jid : group.getMemberIds()) {
							Friend user = fl.getFriendsByAya().get(jid);
							if (null != user)
								user.setGroupId(null);
						}
					}

					ToastUtils.dismissProgressDialog();
					ToastUtils.showToast(R.string.delete_group_success);

					CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, fl);
					refreshGroups();
				}
			}, false);
		}
	}

	// 移动好友到分组
	static public void moveGroup(Context context, final String groupId, final String userId) {
		final UserInfo user = CurrentUserManager.getCurrentUser();
		final FriendList fl = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
		if (user != null && fl != null) {
			ToastUtils.showProgressDialogRes(context, R.string.move_group, true, false);
			GroupApi.addToGroup(user.getSessionId(), user.getShortJid(), userId, groupId).execute(new RequestCallback<BaseResponse>() {
				@Override
				public void onRequestFailure(BaseResponse response) {
					ToastUtils.dismissProgressDialog();
					ToastUtils.showToast(R.string.move_group_fail);
				}

				@Override
				public void onRequestSuccess(BaseResponse response) {
					Friend friend = fl.getFriendsByAya().get(userId);
					// The friend must be in the cached list. Its old group, if any, loses the user
					// id before the new group gains it, so the id is not left in both member
					// lists.
					String oldGroup = friend.getGroupId();
					// 从旧分组中删除
					if (null != oldGroup) {
						Group group = fl.getGroupsById().get(oldGroup);
						if (null != group && null != group.getMemberIds()) {
							group.getMemberIds().remove(userId);
						}
					}

					// 放入新分组
					friend.setGroupId(groupId);
					// The target group and its member list must exist in the cached list.
					fl.getGroupsById().get(groupId).getMemberIds().add(userId);

					CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, fl);
					refreshGroups();

					ToastUtils.dismissProgressDialog();
					ToastUtils.showToast(R.string.move_group_success);
				}
			}, false);
		}
	}
}
