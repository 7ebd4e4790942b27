/*
 * Builds the one-line system text for chat-room notices and recalled messages, and shows it in a
 * single TextView. bind checks the message type: NoticeBase goes through notifyText,
 * MessageIdRequest through revocationText, and TextMessage shows its own text. notifyText picks a
 * branch by notice class and by direction, and resolves nicknames through MessageCache. joinNames
 * turns a map of member keys into one separator-joined list. Both text builders are static and
 * return an empty string for cases they don't cover.
 */
package com.galrarel.android.hotchat.ui.chat_items;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.TextMessage;
import com.galrarel.android.hotchat.core.notice.GroupDataEvent;
import com.galrarel.android.hotchat.core.notice.MemberMapNotice;
import com.galrarel.android.hotchat.core.notice.MemberMapsNotice;
import com.galrarel.android.hotchat.core.notice.MemberSyncNotice;
import com.galrarel.android.hotchat.core.notice.NoticeBase;
import com.galrarel.android.hotchat.core.notice.RoomDataEvent;
import com.galrarel.android.hotchat.core.notice.UserDataEvent;
import com.galrarel.android.hotchat.core.message2.MessageIdRequest;
import com.galrarel.android.hotchat.lib.LibApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatNotifyView extends BaseChatItemView {

    private TextView messageText;

    public ChatNotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every branch reads getDirection: 0 is handled as an action by another member, whose jid
     * comes from getJid, and any other value as the current user's own action. Unknown message
     * types, and directions a branch doesn't set, return the empty string set at the start.
     */
    public static String notifyText(ChatMessage chatMessage, String chatRoomKey) {
        String text = "";
        BaseMessage message = chatMessage.getMessage();
        if (message instanceof MemberMapNotice) {
            MemberMapNotice notice = (MemberMapNotice) message;
            if (chatMessage.getDirection() == 0) {
                // 创建者消息
                String creatorNick = MessageCache.getInstance().resolveNick(
                        chatRoomKey, chatMessage.getJid(), null);
                // The creator is excluded from the member list because the sentence already begins
                // with their nick; joinNames also drops the current user.
                String membersText = joinNames(chatRoomKey, notice.getMembers(),
                        chatMessage.getJid());
                text = creatorNick
                        + LibApplication
                        .getStringRes(R.string.create_room_info2)
                        + membersText;
            } else {
                // 用户创建聊天室的本地可见消息
                String membersText = joinNames(chatRoomKey, notice.getMembers(),
                        "");
                // An empty exclude key removes nobody but the current user, so every other member
                // goes into create_room_info1.
                text = LibApplication.getStringFormat(R.string.create_room_info1, membersText);
            }
        } else if (message instanceof MemberMapsNotice) {
            MemberMapsNotice notice = (MemberMapsNotice) message;
            // As the branches below use them, firstNames supplies the sender's own entry and
            // inviteNames the invited keys.
            Map<String, String> firstNames = notice.getMembers();
            Map<String, String> inviteNames = notice.getSecondMembers();
            if (chatMessage.getDirection() == 0) {
                // Exactly one invited key that equals the sender means the sender added
                // themselves. For example, inviteNames {jidA} with sender jidA gives A's nick plus
                // join_room. Two keys, or one key that isn't the sender, fall through.
                if (inviteNames.size() == 1 && inviteNames.containsKey(chatMessage.getJid())) {
                    // 加入聊天室
                    text = MessageCache.getInstance().resolveNick(chatRoomKey,
                            chatMessage.getJid(),
                            inviteNames.get(chatMessage.getJid()))
                            + LibApplication
                            .getStringRes(R.string.join_room);
                } else if (inviteNames.containsKey(
                        CurrentUserManager.getCurrentUser().getJid())) {
                    // 自己在被邀请加入聊天室的人中
                    String userName = MessageCache.getInstance().resolveNick(chatRoomKey,
                            chatMessage.getJid(),
                            firstNames.get(chatMessage.getJid()));
                    // Both maps are merged so the sentence lists everyone, not just the new
                    // invitees. When a key is in both maps, the value from inviteNames wins
                    // because it is added last. HashMap iteration order is unspecified, so names
                    // can appear in any order.
                    Map<String, String> newMembers = new HashMap<String, String>();
                    newMembers.putAll(firstNames);
                    newMembers.putAll(inviteNames);
                    String inviteNamesStr = joinNames(chatRoomKey, newMembers,
                            chatMessage.getJid());
                    text = userName
                            + LibApplication
                            .getStringRes(R.string.create_room_info2)
                            + inviteNamesStr;
                } else {
                    // 别人邀请某些人加入聊天室
                    String inviterName = MessageCache.getInstance().resolveNick(chatRoomKey,
                            chatMessage.getJid(),
                            firstNames.get(chatMessage.getJid()));
                    // Only the invited keys are listed here, without the inviter and the current
                    // user.
                    String inviteNamesStr = joinNames(chatRoomKey, inviteNames,
                            chatMessage.getJid());
                    text = inviterName
                            + LibApplication
                            .getStringFormat(R.string.invite_join_room, inviteNamesStr);
                }
            } else {
                // A single invited key equal to the current user's jid gives the fixed i_join_room
                // text. Anything else lists the invited members with the room-creation format.
                if (inviteNames.size() == 1 && inviteNames.containsKey(
                        CurrentUserManager.getCurrentUser().getJid())) {
                    // 主动加入聊天室
                    text = LibApplication
                            .getStringRes(R.string.i_join_room);
                } else {
                    String membersText = joinNames(chatRoomKey,
                            notice.getSecondMembers(), "");
                    text = LibApplication.getStringFormat(R.string.create_room_info1, membersText);
                }
            }
        } else if (message instanceof UserDataEvent) {
            UserDataEvent event = (UserDataEvent) message;
            if (chatMessage.getDirection() == 0) {
                // The third argument to resolveNick is the event's data, and the new room nick
                // from getExtraData is wrapped in double quotes.
                text = MessageCache.getInstance().resolveNick(chatRoomKey,
                        chatMessage.getJid(),
                        event.getData())
                        + LibApplication
                        .getStringRes(R.string.modify_room_nick)
                        + "\""
                        + event.getExtraData() + "\"";
            } else {
                text = LibApplication
                        .getStringRes(R.string.you_modify_room_nick) + "\"" + event.getExtraData()
                        + "\"";
            }
        } else if (message instanceof RoomDataEvent) {
            RoomDataEvent event = (RoomDataEvent) message;
            if (chatMessage.getDirection() == 0) {
                // A friend remark for the sender takes priority. When it is null or empty
                // (TextUtils.isEmpty covers both), the name in event.getData() is used.
                String nickname = FriendManager.getFriendRemarkByJid(chatMessage.getJid());
                if (TextUtils.isEmpty(nickname)) {
                    nickname = event.getData();
                }
                text = nickname
                        + LibApplication
                        .getStringRes(R.string.modify_self_nick_in_room)
                        + "\""
                        + event.getExtraData()
                        + "\"";
            } else {
                text = LibApplication.getStringRes(R.string.you_modify_self_nick_in_room)
                        + "\"" + event.getExtraData() + "\"";
            }
        } else if (message instanceof GroupDataEvent) {
            GroupDataEvent event = (GroupDataEvent) message;
            if (chatMessage.getDirection() == 0) {
                // Same remark-first rule, but here the fallback name is getExtraData.
                String nickname = FriendManager.getFriendRemarkByJid(chatMessage.getJid());
                if (TextUtils.isEmpty(nickname)) {
                    nickname = event.getExtraData();
                }
                text = nickname
                        + LibApplication
                        .getStringRes(R.string.quit_room);
            } else {
                text = "";
            }
        } else if (message instanceof MemberSyncNotice) {
            MemberSyncNotice notice = (MemberSyncNotice) message;
            // Only direction 1 yields the kick text; any other direction leaves text empty.
            if (chatMessage.getDirection() == 1) {
                text = LibApplication.getStringFormat(R.string.kick_member_from_room,
                        joinNames(chatRoomKey, notice.getMembers(), ""));
            }
        } else {
            text = "";
        }
        return text;
    }

    /**
     * Handles only MessageIdRequest; any other type returns an empty string. Direction 1 gives the
     * fixed own-recall text. Otherwise a non-null room key resolves the sender's room nick, and a
     * null key is treated as a one-to-one chat and uses the friend name.
     */
    public static String revocationText(ChatMessage chatMessage,
                                        String chatRoomKey) {
        String text = "";
        BaseMessage msg = chatMessage.getMessage();
        if (msg instanceof MessageIdRequest) {
            if (chatMessage.getDirection() == 1) {
                text = LibApplication.getStringRes(R.string.you_revocation_msg);
            } else {
                if (chatRoomKey != null) {
                    text = MessageCache.getInstance().resolveNick(chatRoomKey,
                            chatMessage.getJid(), null)
                            + LibApplication.getStringRes(R.string.revocation_msg);
                } else {
                    text = FriendManager.getFriendName(chatMessage.getJid())
                            + LibApplication.getStringRes(R.string.revocation_msg);
                }
            }
        }
        return text;
    }

    /**
     * Joins display names for the map's keys with the dot2 separator, skipping the current user's
     * jid and excludeName. Each map value is passed to resolveNick together with its key, in
     * keySet order.
     */
    private static String joinNames(String chatRoomKey, Map<String, String> names,
                                    String excludeName) {
        String userName = CurrentUserManager.getCurrentUser().getJid();
        StringBuilder inviteNamesStr = new StringBuilder();
        String dot = LibApplication.getStringRes(R.string.dot2);
        for (String key : names.keySet()) {
            if (TextUtils.equals(key, userName) || TextUtils.equals(key, excludeName)) {
                // the current user or the exclude key, don't append
                continue;
            }
            String nickname = MessageCache.getInstance().resolveNick(chatRoomKey, key,
                    names.get(key));
            inviteNamesStr.append(nickname).append(dot);
        }
        // Removes the separator after the last name. Example: keys B and C give "B<sep>C<sep>",
        // which is cut by dot.length() to "B<sep>C". If the map is empty or every key is skipped,
        // nothing is appended or trimmed and an empty string is returned.
        if (inviteNamesStr.length() > 0) {
            inviteNamesStr
                    .setLength(inviteNamesStr.length() - dot.length());
        }
        return inviteNamesStr.toString();
    }

    @Override
    public void bind(ChatMessage chatMessage, int position,
                         List<ChatMessage> source) {
        super.bind(chatMessage, position, source);
        BaseMessage message = chatMessage.getMessage();
        // roomShortJid is passed as the room key; revocationText treats a null key as a one-to-one
        // chat.
        if (message instanceof NoticeBase) {
            // 通道通知类消息
            messageText.setText(notifyText(chatMessage, roomShortJid));
        } else if (message instanceof MessageIdRequest) {
            // 撤销消息
            messageText.setText(
                    revocationText(chatMessage, roomShortJid));
        } else if (message instanceof TextMessage) {
            // A plain TextMessage is shown as it is, with no nickname lookup.
            messageText.setText(((TextMessage) message).getText());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // messageText is assigned only here, so bind must not run before inflation finishes.
        messageText = (TextView) findViewById(R.id.notify_msg);
    }

}
