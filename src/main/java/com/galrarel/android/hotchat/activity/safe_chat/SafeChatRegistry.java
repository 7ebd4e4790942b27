/*
 * Keeps a process-wide static map from jid to SafeChatSession, with at most one session per jid.
 * Each session records the friend's name and photo URL from FriendManager and its start time when
 * it is created.
 */
package com.galrarel.android.hotchat.activity.safe_chat;

import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.model.TimeInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SafeChatRegistry {

	private static Map<String, SafeChatSession> sessions = new HashMap<>();

	public static Collection<SafeChatSession> getSessions() {
		// Returns the map's live values view, so later adds and removes show through it.
		return sessions.values();
	}

	public static void addSession(String jid) {
		// Adding a jid that already has a session replaces it with a new one, which resets its
		// start time.
		sessions.put(jid, new SafeChatSession(jid));
	}

	public static void clearSessions() {
		sessions.clear();
	}

	public static void removeSession(String jid) {
		sessions.remove(jid);
	}

	public static boolean hasSession(String jid) {
		return sessions.containsKey(jid);
	}

	public static class SafeChatSession {

		private String jid;
		private String nickname;
		private String photoUrl;
		private long startTime;
		private TimeInfo record;

		public SafeChatSession(String jid) {
			this.jid = jid;
			// The name and photo URL are read once here, so later changes in FriendManager do not
			// reach this session.
			nickname = FriendManager.getFriendName(jid);
			photoUrl = FriendManager.getFriendPhotoUrl(jid);
			startTime = System.currentTimeMillis();
			// The record's timestamp is set to the same value as startTime.
			record = new TimeInfo();
			record.setTimestamp(startTime);
		}

		public String getJid() {
			return jid;
		}

		public String getNickname() {
			return nickname;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public long getStartTime() {
			return startTime;
		}

		public TimeInfo getRecord() {
			return record;
		}
	}
}
