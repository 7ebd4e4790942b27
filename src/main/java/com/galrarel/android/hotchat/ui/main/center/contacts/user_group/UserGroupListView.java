/*
 * Shows friend groups in an expandable list under a header that offers group management and
 * new-group creation. The constructor wires the header, the adapter and the click listeners. Data
 * is reloaded from FriendManager's visible friend list when the view is shown, and again on
 * subscribed events that arrive while it is visible. Tapping a child opens that friend's info
 * screen, and creating a group shows a saving dialog that is dismissed when the group-changed
 * event arrives. setEmptyView and setObserverGroup must be called first, because emptyView is
 * dereferenced in onStateChanged and onModeChanged and events come only after subscription.
 */
package com.galrarel.android.hotchat.ui.main.center.contacts.user_group;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.GroupManageActivity;
import com.galrarel.android.hotchat.activity.OnToggleListener;
import com.galrarel.android.hotchat.helper.FriendHelper;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.account.GroupManager;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.event.ObserverScope;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.LoadingDialog;
import com.galrarel.android.hotchat.widget.dialog.ReplyDialog;

/**
 * 好友和分组列表视图
 */
public class UserGroupListView extends ExpandableListView implements View.OnClickListener, ExpandableListView.OnChildClickListener, OnToggleListener, Observer {
    private UserGroupAdapter adapter;
    private View emptyView;
    private LoadingDialog loadingDialog;
    /**
     * Gates onEvent: onStateChanged sets it to true and onModeChanged sets it to false.
     */
    private boolean visible;

    public UserGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.group_list_header, null);
        headerView.findViewById(R.id.group_text).setOnClickListener(this);
        headerView.findViewById(R.id.add_group).setOnClickListener(this);

        // Removing the default indicator leaves the adapter's own arrow image as the only one.
        setGroupIndicator(null);
        // The header is added before setAdapter, which older platform versions require for header
        // views.
        addHeaderView(headerView);
        setDividerHeight(0);

        adapter = new UserGroupAdapter(context);
        setAdapter(adapter);
        setOnChildClickListener(this);

        loadingDialog = new LoadingDialog(getContext(), LibApplication.getStringRes(R.string.saving));
        // Back can dismiss the dialog, but a touch outside it cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void refreshList() {
        // The adapter copies this list and appends the ungrouped group before notifyDataSetChanged
        // redraws the rows.
        FriendList friendList = FriendManager.buildVisibleFriendList();
        adapter.setFriendList(friendList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示新建组对话框
     */
    private void showAddGroupDialog() {
        final ReplyDialog replyDialog = new ReplyDialog(getContext());
        replyDialog.setTitle(getResources().getString(R.string.add_group));
        replyDialog.setInputHint(getResources().getString(R.string.fill_group_name));
        replyDialog.setMaxLength(8);
        replyDialog.setListener(new ReplyDialog.OnReplyListener() {
            @Override
            public void onCancel() {
                replyDialog.dismiss();
            }

            @Override
            public void onConfirm(String text) {
                // Whitespace-only names are rejected with a toast, but the untrimmed text is what
                // goes to createGroup.
                if (TextUtils.isEmpty(text.trim()))
                    ToastUtils.showToast(R.string.group_name_not_null);
                else {
                    // This dialog stays up until ISSUE_GROUP_CHANGED_UPDATE is handled in onEvent.
                    loadingDialog.show();
                    GroupManager.createGroup(getContext(), text);
                }
            }
        });
        replyDialog.show();
    }

    @Override
    public void onEvent(EventType eventType, Object data) {
        // Events that arrive while hidden are dropped; the next onStateChanged reloads the list
        // anyway.
        if (!visible) return;
        if (EventType.ISSUE_CONTACTS_CHANGED.equals(eventType)) {
            refreshList();
        } else if (EventType.ISSUE_FRIENDS_LIST_CHANGED.equals(eventType)) {
            refreshList();
        } else if (EventType.ISSUE_GROUP_CHANGED_UPDATE.equals(eventType)) {
            loadingDialog.dismiss();
            refreshList();
        }
    }

    @Override
    public void onStateChanged(boolean state) {
        // The state argument is not read, so every call shows the list and reloads it.
        this.visible = true;
        setVisibility(View.VISIBLE);
        refreshList();
        // Because the adapter appends a group to any non-null list, the count is zero only when
        // FriendManager returns null.
        if (adapter.getGroupCount() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onModeChanged(boolean isSearchMode) {
        // Only search mode hides the list and the empty view, but visible is cleared in either
        // mode, so events stop refreshing until onStateChanged runs.
        if (isSearchMode) {
            setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
        this.visible = false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        FriendList.Friend friend = adapter.getFriend(groupPosition, childPosition);
        if (friend != null) {
            FriendHelper.openFriendInfo(getContext(), friend.getAya());
        }
        // Returning false leaves the click to the list's default handling.
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.group_text:
                //分组管理
                getContext().startActivity(new Intent(getContext(), GroupManageActivity.class));
                break;
            case R.id.add_group:
                //添加组
                if (NetworkUtil.isNetworkAvailable()) {
                    showAddGroupDialog();
                } else {
                    ToastUtils.showToast(R.string.no_network);
                }
                break;
        }
    }

    @Override
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * Registers this view, under the given scope, for the three event types that onEvent handles.
     */
    public void setObserverGroup(ObserverScope observerGroup) {
        EventBus.getInstance().subscribe(EventType.ISSUE_CONTACTS_CHANGED, this, observerGroup);
        EventBus.getInstance().subscribe(EventType.ISSUE_FRIENDS_LIST_CHANGED, this, observerGroup);
        EventBus.getInstance().subscribe(EventType.ISSUE_GROUP_CHANGED_UPDATE, this, observerGroup);
    }
}
