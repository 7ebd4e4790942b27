/*
 * Turns one JSON payload string into a BaseMessage subclass chosen by its "type" field. Most types
 * are built from the generic data fields read up front. A few read extra top-level keys such as
 * sex, setting, rid, msgId or from, and the rest hand the whole raw string to Gson so that the
 * class's own fields pick up the values. Gson-built feed, article and room-member types are then
 * marked as notifications. Unknown types and malformed JSON both yield null.
 */
package com.galrarel.android.hotchat.core.xmpp;

import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.extra.Type121Message;
import com.galrarel.android.hotchat.core.xmpp.message.extra.Type122Message;
import com.galrarel.android.hotchat.core.message.extra.Type123Message;
import com.galrarel.android.hotchat.core.xmpp.message.friend.FriendMessage;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.message.typed.Type102Message;
import com.galrarel.android.hotchat.core.message.typed.Type103Message;
import com.galrarel.android.hotchat.core.message.typed.Type104Message;
import com.galrarel.android.hotchat.core.message.typed.Type105Message;
import com.galrarel.android.hotchat.core.message.typed.Type106Message;
import com.galrarel.android.hotchat.core.message.typed.Type108Message;
import com.galrarel.android.hotchat.core.message.notice.ArticleMessage;
import com.galrarel.android.hotchat.core.message.notice.ArticleNoticeMessage;
import com.galrarel.android.hotchat.core.message.notice.DefaultFeedMessage;
import com.galrarel.android.hotchat.core.message.notice.FeedMessage;
import com.galrarel.android.hotchat.core.message.notice.MucNewMessage;
import com.galrarel.android.hotchat.core.message.notice.MucQuitMessage;
import com.galrarel.android.hotchat.core.message.notice.RoomMembersMessage;
import com.galrarel.android.hotchat.core.message.notice.RoomMembersUpdateMessage;
import com.galrarel.android.hotchat.core.message.notice.SenderMessage;
import com.galrarel.android.hotchat.core.message.notice.ShortFeedMessage;
import com.galrarel.android.hotchat.core.message.notice.ShortFeedNoticeMessage;
import com.galrarel.android.hotchat.core.message.notice.Type10000Message;
import com.galrarel.android.hotchat.core.message.notice.Type20000Message;
import com.galrarel.android.hotchat.core.message.notice.Type610Message;
import com.galrarel.android.hotchat.core.message.notice.Type620Message;
import com.galrarel.android.hotchat.core.message.notice.Type621Message;
import com.galrarel.android.hotchat.core.message.notice.Type630Message;
import com.galrarel.android.hotchat.core.message2.MessageAckRequest;
import com.galrarel.android.hotchat.core.message2.MessageToRequest;
import com.galrarel.android.hotchat.core.notice.GroupDataEvent;
import com.galrarel.android.hotchat.core.notice.MemberMapNotice;
import com.galrarel.android.hotchat.core.notice.MemberMapsNotice;
import com.galrarel.android.hotchat.core.notice.MemberSyncNotice;
import com.galrarel.android.hotchat.core.notice.RoomDataEvent;
import com.galrarel.android.hotchat.core.notice.UserDataEvent;
import com.galrarel.android.hotchat.core.typecode.DataType1005Payload;
import com.galrarel.android.hotchat.core.typecode.Type1000Payload;
import com.galrarel.android.hotchat.core.typecode.Type1001Payload;
import com.galrarel.android.hotchat.core.typecode.Type1002Payload;
import com.galrarel.android.hotchat.core.typecode.Type1003Payload;
import com.galrarel.android.hotchat.core.typecode.Type1004Payload;
import com.galrarel.android.hotchat.lib.util.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketParser {
	/**
	 * Returns null for unparsable input or any unmatched type, so callers must check for null.
	 * Only JSONException is caught; an exception thrown by Gson or by a message constructor
	 * reaches the caller.
	 */
	public static BaseMessage parse(String raw) {
		BaseMessage parsed = null;

		try {
			JSONObject o = new JSONObject(raw);

			// optString returns an empty string for a missing key and turns other values into
			// strings, so {"type":101} matches the "101" branch just as {"type":"101"} does, and a
			// payload without a type matches nothing.
			String type = o.optString("type");
			// All six data fields are read for every type, whether or not the chosen class uses
			// them; absent fields arrive as empty strings, not null.
			String data = o.optString("data");
			String data2 = o.optString("data2");
			String data3 = o.optString("data3");
			String data4 = o.optString("data4");
			String data5 = o.optString("data5");
			String data6 = o.optString("data6");
			// data7 is read only in the branch that needs it, as are sex, setting, rid, msgId,
			// msgTo and from below.
			String data7;

			String sex;
			String setting;
			String rid;
			String msgId;
			String msgTo;

			String from;

			// Branches are tested in order, but each type string appears only once, so the order
			// doesn't change the result.
			if ("101".equals(type)) {
				parsed = new Type101Message(data);
			} else if ("103".equals(type)) {
				parsed = new Type103Message(data, data2, data3);
			} else if ("108".equals(type)) {
				parsed = new Type108Message(data, data2, data3, data4, data5, data6);
			} else if ("106".equals(type)) {
				parsed = new Type106Message(data, data2, data3, data4);
			} else if ("104".equals(type)) {
				data7 = o.optString("data7");

				parsed = new Type104Message(data, data2, data3, data4, data5, data6, data7);
			}  else if ("102".equals(type)) {
				parsed = new Type102Message(data, data2, data3, data4);
			} else if ("105".equals(type)) {
				sex = o.optString("sex");

				parsed = new Type105Message(data, data2, data3, sex);
			} else if ("111".equals(type)) {
				sex = o.optString("sex");

				parsed = new FriendMessage(data, data2, data3, data4, data5, sex);
			} else if ("121".equals(type)) {
				setting = o.optString("setting");
				sex = o.optString("sex");

				parsed = new Type121Message(data, data2, data3, data4, data5, setting, sex);
			} else if ("122".equals(type)) {
				setting = o.optString("setting");
				sex = o.optString("sex");

				parsed = new Type122Message(data, data2, data3, data4, setting, sex);
			} else if ("123".equals(type)) {
				setting = o.optString("setting");
				sex = o.optString("sex");

				parsed = new Type123Message(data, data2, data3, data4, data5, setting, sex);
			}

			else if ("501".equals(type)) {
				// Gson re-parses the full raw string into the notice class, so the class's field
				// names, not the local variables, decide what is read.
				parsed = GsonUtils.getGson().fromJson(raw, MemberMapNotice.class);
			} else if ("502".equals(type)) {
				parsed = new GroupDataEvent(data, data2);
			} else if ("503".equals(type)) {
				parsed = GsonUtils.getGson().fromJson(raw, MemberMapsNotice.class);
			} else if ("504".equals(type)) {
				parsed = GsonUtils.getGson().fromJson(raw, MemberSyncNotice.class);
			} else if ("505".equals(type)) {
				parsed = GsonUtils.getGson().fromJson(raw, UserDataEvent.class);
			} else if ("506".equals(type)) {
				parsed = GsonUtils.getGson().fromJson(raw, RoomDataEvent.class);
			}

			else if ("610".equals(type)) {
				parsed = new Type610Message(data);
			} else if ("620".equals(type)) {
				parsed = new Type620Message(data);
			} else if ("621".equals(type)) {
				parsed = new Type621Message(data);
			} else if ("630".equals(type)) {
				parsed = new Type630Message();
			}

			else if ("10000".equals(type)) {
				parsed = new Type10000Message();
			}

			else if ("10003".equals(type)) {
				parsed = GsonUtils.getGson().fromJson(raw, FeedMessage.class);
				// markAsNotification runs right after Gson builds the object; a type moved into a
				// constructor branch would need the flag set there as well.
				parsed.markAsNotification();
			} else if ("10004".equals(type)) {				
				parsed = GsonUtils.getGson().fromJson(raw, DefaultFeedMessage.class);
				parsed.markAsNotification();
			} else if ("10005".equals(type)) {
				parsed = GsonUtils.getGson().fromJson(raw, ShortFeedMessage.class);
				parsed.markAsNotification();
			} else if ("10006".equals(type)) {
				parsed = GsonUtils.getGson().fromJson(raw, ShortFeedNoticeMessage.class);
				parsed.markAsNotification();
			} else if ("10007".equals(type)) {
				parsed = GsonUtils.getGson().fromJson(raw, ArticleMessage.class);
				parsed.markAsNotification();
			} else if ("10008".equals(type)) {
				parsed = GsonUtils.getGson().fromJson(raw, ArticleNoticeMessage.class);
				parsed.markAsNotification();
			}

			// 獲取發送者
			else if ("10001".equals(type)) {
				// This type takes its sender from the top-level from key.
				from = o.optString("from");

				parsed = new SenderMessage(from);
			} else if ("20000".equals(type)) {
				parsed = new Type20000Message(data);
			}

			// MUC 會話
			else if ("muc_new".equals(type)) {
				// The room types read rid from the top level rather than from data.
				rid = o.optString("rid");

				parsed = new MucNewMessage(rid);
			} else if ("muc_quit".equals(type)) {
				rid = o.optString("rid");

				parsed = new MucQuitMessage(rid);
			} else if ("muc_add".equals(type)) {
				// Room member changes are deserialized whole by Gson and marked as notifications,
				// like the feed types.
				parsed = GsonUtils.getGson().fromJson(raw, RoomMembersMessage.class);
				parsed.markAsNotification();
			} else if ("muc_remove".equals(type)) {
				parsed = GsonUtils.getGson().fromJson(raw, RoomMembersUpdateMessage.class);
				parsed.markAsNotification();
			}

			else if ("701".equals(type)) {
				// A missing msgId or msgTo key gives empty strings, which the request objects
				// receive unchanged.
				msgId = o.optString("msgId");
				msgTo = o.optString("msgTo");

				parsed = new MessageToRequest(msgId, msgTo);
			} else if ("702".equals(type)) {
				msgId = o.optString("msgId");
				parsed = new MessageAckRequest(msgId);
			}

			else if ("1000".equals(type)) {
				// These payload types take no fields from the JSON; of this group only 1005 passes
				// data on.
				parsed = new Type1000Payload();
			} else if ("1001".equals(type)) {
				parsed = new Type1001Payload();
			} else if ("1003".equals(type)) {
				parsed = new Type1003Payload();
			} else if ("1004".equals(type)) {
				parsed = new Type1004Payload();
			} else if ("1005".equals(type)) {
				parsed = new DataType1005Payload(data);
			} else if ("1002".equals(type)) {
				parsed = new Type1002Payload();
			}
		} catch (JSONException e) {
			// A malformed payload only prints the stack trace; parsed is still null and is
			// returned as null below.
			e.printStackTrace();
		}

		return parsed;
	}
}
