/*
 * Shows the cached friend list as groups and lets the user file the contact passed in "key_data"
 * under one of them, or create a new group. Tapping a row stores the chosen group id in the
 * contact's email field, marks that row as selected and asks GroupManager to move the contact.
 * When the group-change callback fires, a tapped row leads to FriendInfoActivity with the updated
 * contact; otherwise the list is reloaded from the cache. onResume also reloads, so the list
 * follows changes made in GroupManageActivity.
 */
package com.galrarel.android.hotchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.userinfo.FriendInfoActivity;
import com.galrarel.android.hotchat.adapter.GroupListAdapter;
import com.galrarel.android.hotchat.core.account.GroupManager;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.widget.dialog.ReplyDialog;

public class AddContactsToGroupActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, GroupManager.GroupRefreshListener {

	/**
	 * Set on the first row tap and never reset; onGroupsChanged uses it to choose between leaving
	 * for FriendInfoActivity and reloading the list.
	 */
	private boolean contactSelected = false;
	private FriendList friendsList;
	private UserInfo2 group;
	private GroupListAdapter adapter;

	private void refreshFriends() {
		// If the cache has no friend list, the adapter keeps its current data and is not notified.
		friendsList = ((FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST));

		if (friendsList != null) {
			adapter.setGroupModel(friendsList);
			adapter.notifyDataSetChanged();
		}
	}

	private void showAddGroupDialog() {
		final ReplyDialog dialog = new ReplyDialog(this);
		dialog.setTitle(getResources().getString(R.string.add_group));
		dialog.setInputHint(getResources().getString(R.string.fill_group_name));
		// Group names are capped at 8 characters in the input.
		dialog.setMaxLength(8);
		dialog.setListener(new ReplyDialog.OnReplyListener() {

			@Override
			public void onCancel() {
				dialog.dismiss();
			}

			@Override
			public void onConfirm(String groupName) {
				// Trimming means a name made only of spaces is rejected just like an empty one.
				if (TextUtils.isEmpty(groupName.trim())) {
					ToastUtils.showToast(R.string.group_name_not_null);
				} else {
					GroupManager.createGroup(AddContactsToGroupActivity.this, groupName);
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onGroupsChanged() {
		// Once a row has been tapped, the group change is taken to be the move, so the updated
		// contact is handed back instead of the list being redrawn.
		if (contactSelected) {
			Intent intent = new Intent(this, FriendInfoActivity.class);
			intent.putExtra("key_data", group);
			// CLEAR_TOP closes any activities above an existing FriendInfoActivity in the task, so
			// the user returns to it rather than stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else
			refreshFriends();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.back:
			finish();
			break;

			case R.id.add_group:
			// Creating a group needs the server, so the dialog is only shown while a network is
			// available.
			if (NetworkUtil.isNetworkAvailable()) {
				showAddGroupDialog();
			} else {
				ToastUtils.showToast(R.string.no_network);
			}
			break;

			case R.id.group_text:
			startActivity(new Intent(this, GroupManageActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_member_to_group);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.group_text).setOnClickListener(this);
		findViewById(R.id.add_group).setOnClickListener(this);

		// A missing extra is replaced by an empty UserInfo2, so the later getEmail and setEmail
		// calls have an object to work on.
		group = ((UserInfo2) getIntent().getSerializableExtra("key_data"));
		if (group == null)
			group = new UserInfo2();

		adapter = new GroupListAdapter(this);
		adapter.setSelectedGroupId(group.getEmail());

		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		((ListView) findViewById(R.id.list)).setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long groupId) {
		contactSelected = true;

		// The adapter maps the row position to a group id; that id becomes both the contact's
		// email field and the adapter's highlighted row.
		String newGroup = adapter.getGroupIdAt(pos);
		group.setEmail(newGroup);

		adapter.setSelectedGroupId(newGroup);
		adapter.notifyDataSetChanged();

		GroupManager.moveGroup(this, newGroup, group.getAya());
	}

	@Override
	protected void onResume() {
		super.onResume();

		refreshFriends();
	}
}
