/*
 * Shows status-bar notifications for friend chat messages and for messages from unknown users,
 * each opening MainActivity with extras that describe the chat. Each JID gets a fixed notification
 * ID from notificationIdOf. A new message for the same JID therefore replaces the earlier
 * notification, and cancelNotification can remove it. notifyUnknownUser first asks AccountApi2 for
 * a fresh profile and shows the notification from the request callback, falling back to the
 * message's own data on failure. Both paths share the same ticker, badge count, auto-cancel and
 * LED settings.
 */
package com.galrarel.android.hotchat.server.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.text.TextUtils;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.core.api.AccountApi2;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;
import com.galrarel.android.hotchat.core.xmpp.message.friend.FriendMessage;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.message.typed.Type102Message;
import com.galrarel.android.hotchat.core.message.typed.Type103Message;
import com.galrarel.android.hotchat.core.message.typed.Type104Message;
import com.galrarel.android.hotchat.core.message.typed.Type105Message;
import com.galrarel.android.hotchat.core.message.typed.Type106Message;
import com.galrarel.android.hotchat.core.model.UserBriefResponse;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.callback.RequestCallback;

import java.util.HashMap;
import java.util.Map;

public class NotificationHelper {

  private Service service;
  /**
   * Reassigned on every show, so only the newest notification is kept here.
   */
  private Notification notification;
  private NotificationManager notificationManager;
  /**
   * Maps each JID to its notification ID. Entries are never removed, so IDs stay stable for the
   * helper's lifetime.
   */
  private Map<String, Integer> notificationIds = new HashMap<>();
  /**
   * Pre-incremented before use, so the first JID gets ID 3.
   */
  private int lastNotificationId = 2;

  NotificationHelper(Service service) {
    this.service = service;
    this.notificationManager = (NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE);
  }

  /**
   * Shows exactly one notification whatever the request outcome. On success it builds a fresh
   * UserInfo2 that keeps status, note and sort key from the placeholder and takes the other fields
   * from the brief. On failure it uses the placeholder.
   */
  private void fetchAndNotify(final UserInfo2 user, final String jid,
                              final FriendMessage msg, final int msgCount) {
    AccountApi2.getBrief(user.getAya()).execute(new RequestCallback<UserBriefResponse>() {
      @Override
      public void onRequestSuccess(UserBriefResponse result) {
        UserInfo2 newUserInfo = new UserInfo2(user.getStatus(), result.getUserBrief().getJid(),
          result.getUserBrief().getAccount());
        newUserInfo.setNickName(result.getUserBrief().getNickname());
        newUserInfo.setGender(result.getUserBrief().getSex());
        newUserInfo.setNote(user.getNote());
        newUserInfo.setPhoto(result.getUserBrief().getPhoto());
        newUserInfo.setRegion(result.getUserBrief().getRegion());
        newUserInfo.setVerified(result.getUserBrief().getNeedRequest());
        newUserInfo.setSortKey(user.getSortKey());
        showNotification(newUserInfo, jid, msg, msgCount);
      }

      @Override
      public void onRequestFailure(UserBriefResponse result) {
        showNotification(user, jid, msg, msgCount);
      }
    }, false);
  }

  private void showNotification(UserInfo2 user, String jid, FriendMessage msg, int msgCount) {
    CharSequence from = msg.getNickName();
    CharSequence message = msg.getContent();
    String greet = service.getString(R.string.from_greet, from);
    String tickerText = greet + ":" + message;
    notification = new Notification(R.drawable.icon_logo, tickerText, System.currentTimeMillis());
    Intent intent = new Intent(service, MainActivity.class)
      .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("chat_type", "unknown_user_chat");
    // putExtra accepts a UserInfo2 here only because it is Parcelable or Serializable.
    intent.putExtra("key_data", user);
    int id = notificationIdOf(jid);
    // The notification id is the request code, so each jid keeps its own PendingIntent and extras.
    PendingIntent pendingIntent = PendingIntent.getActivity(service, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    notification.setLatestEventInfo(service, greet, message, pendingIntent);
    // A count of 1 or less leaves number unset, so no count is shown on the notification.
    if (msgCount > 1) {
      notification.number = msgCount;
    }
    // The plain assignment resets any earlier flags before the lights flag is OR-ed in.
    notification.flags = Notification.FLAG_AUTO_CANCEL;
    // The LED is ARGB magenta, blinking 300 ms on and 1000 ms off.
    notification.ledARGB = 0xffff00ff;
    notification.ledOnMS = 300;
    notification.ledOffMS = 1000;
    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    notificationManager.notify(id, notification);
  }

  /**
   * Does nothing for a JID that was never notified. The mapping stays in place, so a later
   * notification for the same JID reuses its ID.
   */
  void cancelNotification(String jid) {
    if (notificationIds.containsKey(jid)) {
      notificationManager.cancel(notificationIds.get(jid));
    }
  }

  void notifyUnknownUser(String jid, FriendMessage msg, int msgCount) {
    // A null JID or message is ignored and nothing is shown.
    if (jid == null || msg == null) {
      return;
    }
    // The placeholder takes its nickname, gender and sort key from the message; the status value 7
    // is passed as it stands.
    UserInfo2 user = new UserInfo2(7, jid, msg.getJid());
    user.setNickName(msg.getNickName());
    user.setGender(msg.getGender());
    user.setSortKey(msg.getSortKey());
    fetchAndNotify(user, jid, msg, msgCount);
  }

  void notifyChatMessage(String jid, String nick, BaseMessage message, int count, boolean isRobot) {
    // Only messages from a friend source produce a notification; other sources return here.
    if (message.getSourceType() != SourceType.SOURCE_TYPE_FRIEND) {
      return;
    }

    if (nick == null || nick.length() == 0) {
      nick = jid;
    }

    // The text is the body for Type101 messages and a fixed string resource for the other listed
    // types. Any other type, or an empty body, leaves the text empty and nothing is shown.
    String msg = "";
    if (message instanceof Type101Message) {
      msg = ((Type101Message) message).getBody();
    } else if (message instanceof Type102Message) {
      msg = service.getString(R.string.send_pic);
    } else if (message instanceof Type103Message) {
      msg = service.getString(R.string.send_audio);
    } else if (message instanceof Type104Message) {
      msg = service.getString(R.string.send_video);
    } else if (message instanceof Type106Message) {
      msg = service.getString(R.string.send_address);
    } else if (message instanceof Type105Message) {
      msg = service.getString(R.string.send_business_card);
    }

    if (TextUtils.isEmpty(msg)) {
      return;
    }

    // Determine the ticker text
    int cutOffMessage = msg.indexOf('\n');
    // The cut point is the first newline, capped at 50 characters. Without a newline, indexOf
    // gives -1 and the full text is used however long it is. For example, hello then a newline
    // then world cuts at 5, giving the nick, a colon, a newline and hello [...]; a newline at
    // position 80 cuts at 50.
    if (cutOffMessage > 50) {
      cutOffMessage = 50;
    }

    CharSequence from = nick;
    CharSequence message2 = msg;
    String tickerText = from + ":\n"
      + (cutOffMessage > 0 ? msg.substring(0, cutOffMessage) + " [...]" : msg);
    notification = new Notification(R.drawable.icon_logo, tickerText, System.currentTimeMillis());
    Intent intent = new Intent(service, MainActivity.class)
      .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Robot chats open as chat and all others as multi_chat; both pass the JID.
    if (isRobot) {
      intent.putExtra("chat_type", "chat");
      intent.putExtra("jid", jid);
    } else {
      intent.putExtra("chat_type", "multi_chat");
      intent.putExtra("jid", jid);
    }
    int id = notificationIdOf(jid);
    PendingIntent pendingIntent = PendingIntent.getActivity(service, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    notification.setLatestEventInfo(service, from, message2, pendingIntent);
    if (count > 1) {
      notification.number = count;
    }
    notification.flags = Notification.FLAG_AUTO_CANCEL;
    notification.ledARGB = 0xffff00ff;
    notification.ledOnMS = 300;
    notification.ledOffMS = 1000;
    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    notificationManager.notify(id, notification);
  }

  /** Each jid keeps one notification id, also used as its PendingIntent's request code. */
  private int notificationIdOf(String jid) {
    if (!notificationIds.containsKey(jid)) {
      notificationIds.put(jid, ++lastNotificationId);
    }
    return notificationIds.get(jid);
  }
}
