/*
 * Keeps one notification-sound choice in the object cache under NOTIFICATION_VOICE and announces
 * each change with ISSUE_NOTIFICATION_VOICE_CHANGE on the EventBus: 0 after clear, 1 after
 * setFollowSystem and 2 after save. Each reader goes through load, so nothing is held in memory
 * that could drift from the cache.
 */
package com.galrarel.android.hotchat.server;

import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;

import java.io.Serializable;

public class NotificationVoiceState implements Serializable {
	private String value;
	private long time;
	private String extra;

	public static void save(String value, long time, String extra) {
		NotificationVoiceState cal = new NotificationVoiceState();
		cal.value = value;
		cal.time = time;
		cal.extra = extra;

		CacheManager.getObjectCache().put(CacheKey.NOTIFICATION_VOICE, cal);
		EventBus.getInstance().publish(EventType.ISSUE_NOTIFICATION_VOICE_CHANGE, 2);
	}

	/**
	 * Unset means nothing is cached under the key, which is also the state after clear.
	 */
	public static boolean isUnset() {
		return load() == null;
	}

	public static void clear() {
		CacheManager.getObjectCache().remove(CacheKey.NOTIFICATION_VOICE);
		EventBus.getInstance().publish(EventType.ISSUE_NOTIFICATION_VOICE_CHANGE, 0);
	}
	
	public static boolean isFollowSystem() {
		NotificationVoiceState value = load();
		return value != null && "follow_system".equals(value.getValue());
	}

	/**
	 * The follow-system marker leaves time at 0 and extra null; isFollowSystem checks only the
	 * value string.
	 */
	public static void setFollowSystem() {
		NotificationVoiceState cal = new NotificationVoiceState();
		cal.value = "follow_system";

		CacheManager.getObjectCache().put(CacheKey.NOTIFICATION_VOICE, cal);
		EventBus.getInstance().publish(EventType.ISSUE_NOTIFICATION_VOICE_CHANGE, 1);
	}

	public static NotificationVoiceState get() {
		return load();
	}

	private static NotificationVoiceState load() {
		return (NotificationVoiceState) CacheManager.getObjectCache().get(CacheKey.NOTIFICATION_VOICE);
	}

	public String getValue() {
		return value;
	}

	public long getTime() {
		return time;
	}

	public String getExtra() {
		return extra;
	}
}
