package com.galrarel.android.hotchat.core.xmpp;

import com.galrarel.android.hotchat.core.chatroom.db.ChatRoomDao;
import com.galrarel.android.hotchat.core.message.BaseMessage;

import java.util.List;
import java.util.Map;

/**
 * The room side of the connection (multi-user chat and the app's room IQs).
 */
public interface MessageStore {
	void setRoomStorage(ChatRoomDao storage);

	/**
	 * Leaves the room; with unavailable true the leave presence is sent as a removal.
	 */
	boolean setRoomMute(String roomJid, boolean unavailable);

	/**
	 * Quits the room for good (hc:room_quit).
	 */
	boolean isJoined(String roomJid);

	/**
	 * Joins the room if not yet joined.
	 */
	boolean isOnline(String roomJid);

	SaveResult sendRoomRequest(String roomJid, BaseMessage message);

	/**
	 * Sends again under the id of a stored row.
	 */
	SaveResult sendRoomRequest(String roomJid, BaseMessage message, String packetId);

	/**
	 * Creates a room with these members (hc:room_new, or hc:sroom_new when private).
	 */
	boolean syncRoomSettings(String roomId, String roomName, Map<String, String> members, boolean isPrivate);

	/**
	 * Removes members (hc:room_remove).
	 */
	boolean updateMemberList(String roomJid, List<String> jids);

	/**
	 * Adds members (hc:room_add).
	 */
	boolean updateRoomInfo(String roomJid, Map<String, String> members);
}
