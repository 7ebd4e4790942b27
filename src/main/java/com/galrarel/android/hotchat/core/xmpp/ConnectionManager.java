package com.galrarel.android.hotchat.core.xmpp;

import com.galrarel.android.hotchat.core.chat.db.ChatDataSets;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;

/**
 * Connection, listener registration and message persistence behind one interface.
 */
public interface ConnectionManager {
	public void setChatDataSets(ChatDataSets sets);

	public void addLifecycleListener(LifecycleListener listener);

	public void addMessageListener(MessageListener listener);

	public void addTickListener(TickListener listener);

	public void addIQListener(IQListener listener);

	public void addChatListener(ChatListener listener);

	public void addGroupListener(GroupListener listener);

	public void addResultListener(ResultListener listener);

	public boolean isConnected();

	/**
	 * Unlike connect, login reports failure by throwing and not only through its return value.
	 */
	public boolean login(String name, String password) throws Exception;

	/**
	 * @param userNameOrPhone
	 *            用戶名或者电话號碼
	 * @param password
	 *            密碼
	 * @param forName
	 *            是否用用戶名登录
	 * @return 登陆是否成功
	 */
	public boolean connect(String userNameOrPhone, String password, boolean forName);

	public void disconnect();

	/**
	 * Both save overloads report a SaveResult instead of throwing.
	 */
	public SaveResult save(ChatMessage c);

	public SaveResult save(String view, BaseMessage packet, String seq);

	public void updateMessage(String packetId, BaseMessage message, String path);

	public boolean unsubscribe(String channel, String to);

	public void clear();

	/**
	 * Gives callers access to the MessageStore behind this connection.
	 */
	public MessageStore getMessageStore();
}
