/*
 * Lists pending add-friend requests from ChatData's add-friend store and lets the user open a
 * sender's profile. refreshList refills the adapter from that store on every onResume and on
 * ISSUE_REMOVED_FRIEND events. It also refills it on friend-list changes and received messages,
 * but only while this activity is on top of the ActivityStack. Pausing zeroes the unread count of
 * every unread session. The adapter calls back into onSendRequest to send a request message
 * through the service, and the bus subscription made in onCreate is dropped in onDestroy.
 */
package com.galrarel.android.hotchat.activity.userinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.adapter.AddFriendRequestAdapter;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;
import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.account.UnknownUserCache;
import com.galrarel.android.hotchat.core.xmpp.MessageListener;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;
import com.galrarel.android.hotchat.core.message.extra.ExtraTypedMessage;
import com.galrarel.android.hotchat.core.message.extra.Type121Message;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.model.ConversationKey;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.model.UserInfo2;

public class AddFriendRequestListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AddFriendRequestAdapter.Callback, FriendManager.FriendsChangeListener, Observer, MessageListener {
	
	/**
	 * Created in onCreate, so refreshList and every callback that uses it need onCreate to have
	 * run first.
	 */
	private AddFriendRequestAdapter adapter;

	/**
	 * Re-reads the whole session list from the store on each call rather than keeping a copy, then
	 * notifies so the ListView redraws with the new rows.
	 */
	private void refreshList() {
		adapter.setItems(ChatData.getAddFriendInstance().getSessions());
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onFriendsChanged() {
		// Skipped when another activity is in front; nothing is lost, because onResume refreshes
		// again when this screen returns.
		if (ActivityStack.getInstance().isCurrentActivity(this)) {
			refreshList();
		}
	}
	@Override
	public void onEvent(EventType event, Object params) {
		// Unlike the friend and message callbacks, this refresh runs even when the activity is not
		// on top.
		if (EventType.ISSUE_REMOVED_FRIEND.equals(event)) {
			refreshList();
		}
	}
	/**
	 * Only received messages can add a request row, so the queue, send, read, status and receipt
	 * callbacks are left empty.
	 */
	@Override
	public void onMessageQueued(String jid, long entityId, int count, BaseMessage message, int position, String type) {}
	
	@Override
	public void onMessageSent(String jid, long entityId, int count, BaseMessage message, int position, String type) {}
	
	@Override
	public void onMessageReceived(String jid, long entityId, int count, BaseMessage message, int position, String type) {
		if (ActivityStack.getInstance().isCurrentActivity(this)) {
			refreshList();
		}
	}
	
	@Override
	public void onTargetRead(String jid, String messageId) {}
	
	@Override
	public void onMessageStatus(String jid, String messageId, Integer status, BaseMessage message, Long entityId) {}
	
	@Override
	public void onOfflineMessageSent(String jid, String messageId, Integer sourceTypeB, SourceType sourceType) {}
	
	@Override
	public void onTargetReceipt(String jid, String messageId, Integer sourceTypeB, SourceType sourceType) {}
	
	/**
	 * Called by the adapter through its Callback. Builds a Type121Message from the current user's
	 * jid, avatar, nickname, iya and sex plus the given text and source, and sends it to the
	 * target jid.
	 */
	@Override
	public void onSendRequest(String jid, String requestMessage, String source) {
		UserInfo user = CurrentUserManager.getCurrentUser();
		BaseMessage msg = new Type121Message(user.getJid(), user.getAvatar(), user.getNickName(), user.getIya(), requestMessage, source, user.getSex());
		getService().sendMessage(jid, msg, null);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: {
			this.finish();
			break;
		}
		default: {
			break;
		}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_request_list);
		// The activity is passed twice: once as the context and once as the adapter's Callback,
		// which routes to onSendRequest.
		adapter = new AddFriendRequestAdapter(this, this);
		// The ListView shows this view instead of rows whenever the adapter is empty.
		LinearLayout relationEmpty = (LinearLayout) this.findViewById(R.id.friends_enpty_view);
		((ListView) findViewById(R.id.list)).setEmptyView(relationEmpty);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		((ListView) findViewById(R.id.list)).setOnItemClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		// Paired with the unsubscribe in onDestroy, so the bus stops delivering events to a
		// destroyed activity.
		EventBus.getInstance().subscribe(EventType.ISSUE_REMOVED_FRIEND, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().unsubscribe(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header view, so the click position is used directly as the adapter
		// index.
		ChatMessage chat = adapter.getChatMessage(position);
		String from = chat.getJid();
		ConversationKey user = UnknownUserCache.getUnknownUser(from);
		BaseMessage baseMessage = chat.getMessage();
		// A profile opens only for ExtraTypedMessage requests whose sender is in UnknownUserCache;
		// any other click does nothing.
		if (baseMessage instanceof ExtraTypedMessage) {
			if (user != null) {
				// Identity fields come from the cached entry, while the sort key and group id come
				// from the request message itself.
				UserInfo2 userInfo = new UserInfo2(8, from, user.getAya());
				userInfo.setNickName(user.getName());
				userInfo.setGender(user.getF4());
				userInfo.setVerified("1");
				userInfo.setSortKey(((ExtraTypedMessage) baseMessage).getSortKey());
				userInfo.setGroupId(((ExtraTypedMessage) baseMessage).getGroupId());
				FriendProfileOpener.openFriendProfile(userInfo, new FriendProfileOpener.ContextFriendCallback(this));
			}
		}
	}

	@Override
	protected void onPause() {
		// Runs whenever the screen leaves the foreground, including when a profile is opened from
		// it, so all listed requests count as seen.
		super.onPause();
		// mark every pending request as read
		for (ChatMessage session : ChatData.getAddFriendInstance().getUnreadSessions()) {
			ChatData.getAddFriendInstance().updateUnreadCount(session.getJid(), 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up any changes that arrived while paused, since the other callbacks skip
		// refreshing when this activity is not current.
		refreshList();
	}
}
