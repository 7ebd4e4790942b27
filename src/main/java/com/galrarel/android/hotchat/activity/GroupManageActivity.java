/*
 * Lets the user reorder, add and delete friend groups. The list is read from the cached FriendList
 * on every resume, and again when GroupManager reports a change through onGroupsChanged.
 * Drag-and-drop only reorders the adapter's list in memory; the new order is sent with
 * GroupManager.sortGroups when the complete button is pressed, just before the screen finishes.
 * Creating a group shows the loading dialog, and onGroupsChanged dismisses it.
 */
package com.galrarel.android.hotchat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.GroupManageAdapter;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.account.GroupManager;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.LoadingDialog;
import com.galrarel.android.hotchat.lib.widget.drag_sort_list_view.DragSortListView;
import com.galrarel.android.hotchat.widget.dialog.ReplyDialog;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;

import java.util.List;

/** 分组管理. */
public class GroupManageActivity extends BaseActivity implements View.OnClickListener, GroupManageAdapter.AdapterListener,
        GroupManager.GroupRefreshListener, DragSortListView.DropListener {
    /**
     * Owns the in-memory group list that drop and onGroupDelete edit directly.
     */
    private GroupManageAdapter groupAdapter;

    /**
     * Shown while a new group is being created; it can be cancelled with back but not by touching
     * outside.
     */
    private LoadingDialog loadingDialog;

    private DragSortListView groupListView;

    /** 刷新 分组列表. */
    private void refreshGroupList() {
        // With no cached friend list the adapter keeps its current groups.
        FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        if (friendList != null) {
            groupAdapter.setGroups(friendList.getGroups());
            groupAdapter.notifyDataSetChanged();
        }
    }

    /** 显示 添加分组对话框. */
    private void showAddGroupDialog() {
        final ReplyDialog dialog = new ReplyDialog(this);
        dialog.setTitle(getResources().getString(R.string.add_group));
        dialog.setInputHint(getResources().getString(R.string.fill_group_name));
        // Group names are capped at 8 characters.
        dialog.setMaxLength(8);
        dialog.setListener(new ReplyDialog.OnReplyListener() {
            @Override
            public void onConfirm(String reply) {
                // Whitespace-only names are rejected, but a non-empty name is sent as typed,
                // untrimmed.
                if (TextUtils.isEmpty(reply.trim())) {
                    ToastUtils.showToast(R.string.group_name_not_null);
                } else {
                    loadingDialog.show();
                    // The loading dialog stays up until GroupManager calls onGroupsChanged.
                    GroupManager.createGroup(GroupManageActivity.this, reply);
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onGroupsChanged() {
        // The dialog is only showing after a create request, so other refreshes skip the dismiss.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        refreshGroupList();
    }

    @Override
    public void drop(int from, int to) {
        // Moves one group in place. Example: [A, B, C] with drop(0, 2) removes A, leaving [B, C],
        // then inserts it at index 2, giving [B, C, A].
        FriendList.Group group = groupAdapter.getGroups().remove(from);
        groupAdapter.getGroups().add(to, group);
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGroupDelete(final int position) {
        // The group is read only to put its name into the confirmation title.
        FriendList.Group group = groupAdapter.getGroups().get(position);
        // 判断 删除好友分组的提示
        final YesNoDialog dialog = new YesNoDialog(this);
        String title = getString(R.string.remove_friend_groud, group.getGroupName());
        dialog.setTitle(title);
        dialog.setListener(new YesNoDialog.OnYesNoListener() {
            @Override
            public void onConfirm(YesNoDialog dialog) {
                groupListView.removeItem(position);
                GroupManager.deleteGroup(GroupManageActivity.this, groupAdapter.getGroups().remove(position).getGroupId());
            }

            @Override
            public void onCancel(YesNoDialog dialog) {
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manage_group_complete:
                // A null id list skips the sort request, but the screen still finishes.
                List<String> groupIds = groupAdapter.getGroupIds();
                if (groupIds != null) {
                    GroupManager.sortGroups(this, groupIds);
                }

                finish();

                break;
            case R.id.add_group:
                if (NetworkUtil.isNetworkAvailable()) {
                    showAddGroupDialog();
                } else {
                    ToastUtils.showToast(R.string.no_network);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.group_manager);

        findViewById(R.id.manage_group_complete).setOnClickListener(this);
        findViewById(R.id.add_group).setOnClickListener(this);

        loadingDialog = new LoadingDialog(this, LibApplication.getStringRes(R.string.saving));
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        // The adapter reports delete taps back through onGroupDelete.
        groupAdapter = new GroupManageAdapter(this);
        groupAdapter.setListener(this);

        groupListView = (DragSortListView) findViewById(R.id.group_list);
        // Drops reach drop(), which reorders the adapter's list.
        groupListView.setDropListener(this);
        groupListView.setAdapter(groupAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return so groups changed elsewhere are shown.
        refreshGroupList();
    }

}
