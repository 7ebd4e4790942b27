/*
 * Lets the user pick friends and add them to an existing group chat room whose identifier arrives
 * in the launch intent. The friends appear in two tabs, a lettered list and an expandable group
 * list. Both adapters share the same friend data and disable current room members. Tapping the add
 * button validates the selection and sends one add request to the service. The activity then waits
 * for a success event from the event bus before closing.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.ContactGroupAdapter;
import com.galrarel.android.hotchat.adapter.ContactsAdapter;
import com.galrarel.android.hotchat.adapter.PersonInfo;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.ui.letterview.SideBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加好友到群组聊天
 */
public class AddFriendsToChatRoomActivity extends ChatRoomMemberManagerActivity implements View.OnClickListener, Observer {
	/**
	 * Set while an add request is pending so that repeated taps on the add button do not send a
	 * second request.
	 */
	private boolean addInProgress;
	private View hotUserTab;
	private View friendGroupTab;
	/**
	 * Read from the "jid" intent extra in onCreate and used both to look up current members and as
	 * the target of the add request.
	 */
	private String roomJid;
	/**
	 * 已经是群聊的成员
	 */
	private List<RoomMember> friendList;

	/**
	 * Has one header view added in onCreate, so adapter positions must be shifted by the header
	 * count before scrolling.
	 */
	private ListView memberListView;

	/**
	 * 处理 名片的数据 将选择的名片添加群组
	 */
	private void sortMembers() {
		if(addInProgress){
			ToastUtils.showToast(R.string.adding_friend);
			return;
		}

		// addInProgress is cleared on every early return below so a later tap can try again.
		// Otherwise it is cleared when the request cannot be sent or when the success event arrives
		// in onEvent.
		addInProgress = true;
		// 本地的朋友数据
		FriendList friendDb = (FriendList) CacheManager.getObjectSubCache()
				.get(CacheKey.FRIENDS_LIST);

		// An empty cached friend list stops the add, since there is nobody to choose from.
		if (friendDb.getFriends() == null || friendDb.getFriends().size() == 0) {
			ToastUtils.showToast(R.string.not_has_friend);
			addInProgress = false;
			return;
		}

		List<PersonInfo> contacts = memberModel.getPreselectedContacts();

  		if (contacts.size() < 1) {
			ToastUtils.showToast(R.string.add_chat_room_member);
			addInProgress = false;
			return;
		}

		// Caps the room at 200 members counting both sides, so 195 members plus 5 picked passes
		// while 195 plus 6 is rejected.
		if (friendList.size() + contacts.size() > 200) {
			ToastUtils.showToast(R.string.chat_room_max_member);
			addInProgress = false;
			return;
		}

		if(!isConnected()){
			ToastUtils.showToast(R.string.add_member_fail2);
			addInProgress=false;
			return;
		}

		// Keyed by contact URL, so two picked contacts with the same URL collapse into one entry
		// holding the later name.
		Map<String, String> Ps = new HashMap<String, String>();
		for (PersonInfo contact : contacts) {
			Ps.put(contact.getUrl(), contact.getName());
		}
		ToastUtils.showProgressDialogRes(AddFriendsToChatRoomActivity.this,
				R.string.adding_friend, true, true);
		// A false return means the request was not sent, so the dialog is closed and the flag
		// cleared here; on true the dialog stays up until onEvent sees success.
		if (!getService().addMembersToRoom(roomJid, Ps)) {
			ToastUtils.dismissProgressDialog();
			ToastUtils.showToast(R.string.add_member_fail2);
			addInProgress = false;
		}

	}

	@Override
	public void onEvent(EventType eventType, Object data) {
		switch (eventType) {
		// Only the success event is handled; it ends the pending state, closes the progress dialog
		// and leaves the screen.
		case ISSUE_ADD_MEMBER_TO_ROOM_SUCCESS:
			addInProgress=false;
			ToastUtils.dismissProgressDialog();
			ToastUtils.showToast(R.string.add_members_success);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Every clicked view is marked selected, including the back and add buttons, before the id
		// is checked.
		v.setSelected(true);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// The two tabs toggle between the lettered friend list and the grouped list, keeping
		// exactly one visible.
		case R.id.hot_user:
			friendGroupTab.setSelected(false);
			hotUserTab.setSelected(true);
			findViewById(R.id.friend_list).setVisibility(View.VISIBLE);
			findViewById(R.id.friend_group_list).setVisibility(View.GONE);
			break;
		case R.id.friend_group:
			friendGroupTab.setSelected(true);
			hotUserTab.setSelected(false);
			findViewById(R.id.friend_list).setVisibility(View.GONE);
			findViewById(R.id.friend_group_list).setVisibility(View.VISIBLE);
			break;
		case R.id.add_member:
			sortMembers();
			break;
		default:
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_member_to_chat_room);
		findViewById(R.id.add_member).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		hotUserTab = findViewById(R.id.hot_user);
		friendGroupTab = findViewById(R.id.friend_group);
		hotUserTab.setOnClickListener(this);
		hotUserTab.setSelected(true);
		friendGroupTab.setOnClickListener(this);
		memberListView = (ListView) findViewById(R.id.list);
		SideBar selectFriendSideBar = (SideBar) findViewById(R.id.select_friend_sidebar);
		selectFriendSideBar.setShowView((TextView) findViewById(R.id.select_friend_dialog));

		// 群组头部 gridView
		View header = View.inflate(this, R.layout.griview_head, null);
		memberListView.addHeaderView(header);

		header.findViewById(R.id.select_members);

		selectFriendSideBar
				.setTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						int position = memberModel
								.getPositionForSection(s.charAt(0));
						// A result of -1 means no contact starts with that letter, so the list is
						// left where it is.
						if (position != -1) {
							// With one header, a section at adapter position 5 scrolls to list
							// position 6.
							memberListView.setSelection(position
									+ memberListView.getHeaderViewsCount());
						}
					}
				});


		FriendList friends= FriendManager.buildVisibleFriendList();

		memberModel = new ContactsAdapter(this, friends, this);
		selectionStore = new ContactGroupAdapter(this, friends, this);

		roomJid = getIntent().getStringExtra("jid");
		friendList = MessageCache.getInstance().getMembers(
				roomJid);

		// Existing members are disabled in both adapters so they cannot be picked again from
		// either tab.
		memberModel.disableContacts(friendList);
		selectionStore.disableMembers(friendList);

		memberListView.setAdapter(memberModel);
		selectFriendSideBar.setSectionIndexer(memberModel);

		initMemberGrid();

		ExpandableListView groupListView = (ExpandableListView) findViewById(R.id.user_group_list);
		groupListView.setGroupIndicator(null);
		groupListView.setDividerHeight(0);
		groupListView.setAdapter(selectionStore);
		groupListView.setEmptyView(findViewById(R.id.empty_view));

		// Paired with the unsubscribe in onDestroy, so a finished activity no longer receives
		// success events.
		EventBus
				.getInstance()
				.subscribe(
						EventType.ISSUE_ADD_MEMBER_TO_ROOM_SUCCESS,
						AddFriendsToChatRoomActivity.this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().unsubscribe(AddFriendsToChatRoomActivity.this);
	}

}
