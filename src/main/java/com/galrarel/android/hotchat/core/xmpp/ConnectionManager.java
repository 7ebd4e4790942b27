package com.galrarel.android.hotchat.core.xmpp;

import com.galrarel.android.hotchat.core.chat.db.ChatDataSets;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;

/**
 * The XMPP connection as XmppManager uses it: listeners, login, one-to-one sends, the app's own
 * IQs, and the room side through getStore().
 */
public interface ConnectionManager {
	public void setMessageStorage(ChatDataSets sets);

	public MessageStore getStore();

	public void addListener(LifecycleListener listener);

	public void addListener(MessageListener listener);

	public void addListener(TickListener listener);

	public void addListener(IQListener listener);

	public void addListener(ChatListener listener);

	public void addListener(GroupListener listener);

	public void addListener(ResultListener listener);

	/**
	 * Connected and authenticated.
	 */
	public boolean isReady();

	/**
	 * Reports failure by throwing as well as through its return value.
	 */
	public boolean login(String name, String password) throws Exception;

	public void close();

	public SaveResult sendMessage(ChatMessage message);

	/**
	 * A chat message with a receipt request, stored in the chat table.
	 */
	public SaveResult sendDirectMessage(String to, BaseMessage message, String packetId);

	/**
	 * A notice: neither stored nor confirmed.
	 */
	public void sendNotifyMessage(String to, BaseMessage message, String packetId);

	/**
	 * Sends an invite into the room to a user, or to a room when the flag is set.
	 */
	public boolean joinRoom(String roomId, String password, boolean newRoom);

	/**
	 * Asks the room to kick the member with this nick.
	 */
	public boolean requestAccess(String roomId, String nick);

	public void sendHeartbeat();
}
