/*
 * Shows the main screen's chat list, with a search header that opens SearchActivity. It subscribes
 * to message, room, friend, login and safe-chat events. Only while active, it reloads the adapter
 * on these events and shows the empty prompt when there are no rows. CenterPageController drives
 * the state: onStateChanged activates the page and reloads, and onModeChanged deactivates it.
 * Events that arrive while the page is inactive are dropped, and the next activation catches up.
 */
package com.galrarel.android.hotchat.ui.main.center.chatlist;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.OnToggleListener;
import com.galrarel.android.hotchat.activity.search.SearchActivity;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.ObserverScope;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;

public class ChatListPage implements OnToggleListener, Observer {

    private ListView chatListView;
    private ChatListAdapter adapter;
    private View emptyPrompt;
    /**
     * True from onStateChanged until onModeChanged. It gates the reloads done on events.
     */
    private boolean active;

    private BaseActivity activity;

    public ChatListPage(BaseActivity activity, ObserverScope scope) {
        this.activity = activity;
        chatListView = (ListView) activity.findViewById(R.id.chat_user_list);
        emptyPrompt = activity.findViewById(R.id.tv_prompt);

        View searchHeader = View.inflate(activity, R.layout.all_search_item, null);
        searchHeader.findViewById(R.id.all_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatListPage.this.activity.startActivity(new Intent(ChatListPage.this.activity, SearchActivity.class));
            }
        });
        // The header is added before setAdapter, which older Android releases require. The header
        // lives in the ListView's wrapper, not in the adapter, so adapter.getCount() below does
        // not count it.
        chatListView.addHeaderView(searchHeader);
        adapter = new ChatListAdapter(activity);
        chatListView.setAdapter(adapter);
        EventBus.getInstance().subscribe(EventType.ISSUE_RECEIPT_MESSAGE, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_RECEIPT_ROOM_MESSAGE, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_ROOM_LIST_CHANGED, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_READ_DATABASE_COMPLETED , this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_MESSAGE_LIST_CHANGED, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_REMOVED_FRIEND, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_HOT_CHAT_TEAM_MSG_PUSH, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_ROOM_USER_CHANGED, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_SENT_OFFLINE_MESSAGE, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_SEND_MESSAGE, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_PRAISE_COMMENT, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_LOGIN_SUCCESS, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_REVOCATION_MSG_SUCCESS_NOTIFY, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_CREATE_SAFE_CHAT_REQUEST, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_CANCEL_SAFE_CHAT_REQUEST, this, scope);
    }

    @Override
    public void onEvent(EventType event, Object data) {
        // && binds tighter than ||, so the source-type check applies only to
        // ISSUE_RECEIPT_MESSAGE. A received message reloads the list only when its source is a
        // friend, and its data must be a BaseMessage. Every other subscribed event reloads
        // unconditionally while the page is active.
        if (active
                && (EventType.ISSUE_READ_DATABASE_COMPLETED.equals(event)
                || EventType.ISSUE_RECEIPT_MESSAGE.equals(event) && ((BaseMessage) data).getSourceType() == SourceType.SOURCE_TYPE_FRIEND
                || EventType.ISSUE_RECEIPT_ROOM_MESSAGE.equals(event)
                || EventType.ISSUE_ROOM_LIST_CHANGED.equals(event)
                || EventType.ISSUE_REMOVED_FRIEND.equals(event)
                || EventType.ISSUE_SENT_OFFLINE_MESSAGE.equals(event)
                || EventType.ISSUE_SEND_MESSAGE.equals(event)
                || EventType.ISSUE_PRAISE_COMMENT.equals(event)
                || EventType.ISSUE_LOGIN_SUCCESS.equals(event)
                || EventType.ISSUE_ROOM_USER_CHANGED.equals(event)
                || EventType.ISSUE_HOT_CHAT_TEAM_MSG_PUSH.equals(event)
                || EventType.ISSUE_REVOCATION_MSG_SUCCESS_NOTIFY.equals(event)
                || EventType.ISSUE_CREATE_SAFE_CHAT_REQUEST.equals(event)
                || EventType.ISSUE_CANCEL_SAFE_CHAT_REQUEST.equals(event)
                || EventType.ISSUE_MESSAGE_LIST_CHANGED.equals(event))) {
            adapter.reloadData();
            // The prompt shows only when the adapter itself has no rows. For example, an empty
            // list with just the search header still shows the prompt.
            emptyPrompt.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

	@Override
	public void onStateChanged(boolean clearNotification) {
		active = true;
		chatListView.setVisibility(View.VISIBLE);
		// updateDayBoundaries runs before reloadData on each activation; events received while
		// active only reload.
		adapter.updateDayBoundaries();
		adapter.reloadData();
		emptyPrompt.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

	@Override
	public void onModeChanged(boolean prepareOnly) {
		active = false;
		// Views are hidden only when prepareOnly is true, which CenterPageController passes on
		// every page switch. With false, the list stays visible but stops reloading on events.
		if (prepareOnly) {
			chatListView.setVisibility(View.INVISIBLE);
			emptyPrompt.setVisibility(View.INVISIBLE);
		}
	}
}
