/*
 * Builds the contacts tab's friend list: a header row carrying the pending friend-request count,
 * followed by the friend rows. It subscribes to four list and message events. The toggle callbacks
 * set visible, and refreshes run only while it is true. refresh rebuilds the whole adapter model
 * from FriendManager and reads the request count from the add-friend chat data. Taps are split
 * between the header and the friend rows by header count.
 */
package com.galrarel.android.hotchat.ui.main.center.contacts.iyauser;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.OnToggleListener;
import com.galrarel.android.hotchat.activity.userinfo.AddFriendRequestListActivity;
import com.galrarel.android.hotchat.adapter.FriendListAdapter;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.event.ObserverScope;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.helper.FriendHelper;

/**
 * Default sub-page of the contacts tab: the friends who use the app, in letter sections, under a
 * "new friends" row that opens the incoming friend requests. A tap on a friend opens the profile.
 * Events only refresh it while it is shown; showing it always reloads.
 */
public class IyaUserPage implements OnToggleListener, Observer, AdapterView.OnItemClickListener {

    private BaseActivity activity;
    private ListView friendList;
    private FriendListAdapter adapter;
    private TextView requestCount;
    /**
     * True from onStateChanged until the next onModeChanged; events that arrive while it is false
     * are dropped, and the next onStateChanged reloads to catch up.
     */
    private boolean visible;

    public IyaUserPage(BaseActivity activity, ObserverScope observerGroup) {
        this.activity = activity;
        friendList = (ListView) activity.findViewById(R.id.lv_iya_user);
        View header = View.inflate(activity, R.layout.iya_user_list_header, null);
        requestCount = (TextView) header.findViewById(R.id.unread_count);
        // The header is added before setAdapter, so list positions start with it, and onItemClick
        // subtracts getHeaderViewsCount to reach adapter rows.
        friendList.addHeaderView(header);
        // Rows appear only with the first refresh.
        adapter = new FriendListAdapter(activity, null);
        friendList.setAdapter(adapter);
        friendList.setOnItemClickListener(this);
        EventBus.getInstance().subscribe(EventType.ISSUE_FRIENDS_LIST_CHANGED, this, observerGroup);
        EventBus.getInstance().subscribe(EventType.ISSUE_CONTACTS_CHANGED, this, observerGroup);
        EventBus.getInstance().subscribe(EventType.ISSUE_REMOVED_FRIEND, this, observerGroup);
        // A received message also triggers a refresh, which recomputes the request count along
        // with the list.
        EventBus.getInstance().subscribe(EventType.ISSUE_RECEIPT_MESSAGE, this, observerGroup);
    }

    private void refresh() {
        // The model is rebuilt whole on every refresh, not patched.
        FriendList friends = FriendManager.buildVisibleFriendList();
        adapter.setModel(friends);
        adapter.notifyDataSetChanged();
        int requests = ChatData.getAddFriendInstance().getTotalUnreadCount();
        requestCount.setVisibility(requests > 0 ? View.VISIBLE : View.GONE);
        // For example, 3 requests show "3", 150 show "99+", and 0 hides the count.
        requestCount.setText(requests > 99 ? "99+" : String.valueOf(requests));
    }

    @Override
    public void onEvent(EventType event, Object data) {
        if (visible) {
            refresh();
        }
    }

    @Override
    public void onStateChanged(boolean isOpen) {
        // Marks the page visible whatever isOpen is, then reloads at once.
        visible = true;
        friendList.setVisibility(View.VISIBLE);
        refresh();
    }

    @Override
    public void onModeChanged(boolean isOpen) {
        // Always stops refreshes, but hides the list only when isOpen is true; otherwise its
        // visibility is left as it was.
        visible = false;
        if (isOpen) {
            friendList.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the "new friends" header, which opens the incoming friend requests.
        if (position < friendList.getHeaderViewsCount()) {
            activity.startActivity(new Intent(activity, AddFriendRequestListActivity.class));
            return;
        }
        // With one header, list position 1 is adapter row 0. A null friend is ignored.
        FriendList.Friend friend = adapter.getItemAt(position - friendList.getHeaderViewsCount());
        if (friend != null) {
            FriendHelper.openFriendInfo(activity, friend.getAya());
        }
    }
}
