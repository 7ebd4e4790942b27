/*
 * Shows a conversation with a user who is not a friend as one line of text per message, built from
 * the sender, a colon and the message text. Outgoing messages use the R.string.i resource as the
 * sender and are shown in blue. Incoming messages use the sender name carried by the message and
 * are shown in black. A FriendMessage shows its content, Type123Message and Type121Message show
 * their extra text, and Type122Message shows a fixed agree string.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.xmpp.message.extra.Type122Message;
import com.galrarel.android.hotchat.core.message.extra.Type121Message;
import com.galrarel.android.hotchat.core.message.extra.Type123Message;
import com.galrarel.android.hotchat.core.xmpp.message.friend.FriendMessage;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

public class UnknownUserChatAdapter extends ScrollAwareAdapter {
    private List<ChatMessage> messages;

    public UnknownUserChatAdapter(Context context) {
        super(context);
    }

    public void setMessages(List<ChatMessage> messages) {
        // This does not redraw, so the caller must notify the list after setting the messages.
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.unknown_user_chat_item, null);
        }
        // The root view of the layout is itself the TextView, so the row is used directly.
        TextView text = (TextView) convertView;

        ChatMessage message = messages.get(position);
        BaseMessage bm = message.getMessage();
        String messageBody = null;

        // Any direction other than 1 takes the incoming branch.
        if (message.getDirection() == 1) { //我发出的消息
            String i = context.getString(R.string.i);
            if (bm instanceof FriendMessage) {
                messageBody = i + ":  " + ((FriendMessage) bm).getContent();
            } else if (bm instanceof Type123Message) {
                messageBody = i + ":  " + ((Type123Message) bm).getExtra();
            } else if (bm instanceof Type121Message) {
                String extra = ((Type121Message) bm).getExtra();
                // An empty extra falls back to the request string, so the line never ends right
                // after the colon.
                if (TextUtils.isEmpty(extra)) {
                    messageBody = i + ":  " + context.getString(R.string.request_add_friend);
                } else {
                    messageBody = i + ":  " + extra;
                }
            } else if (bm instanceof Type122Message) {
                messageBody = i + ":  " + context.getString(R.string.agree_add_friend);
            } else {
                // Any other outgoing type shows only the sender prefix, without a colon.
                messageBody = i;
            }
            // The color is set in both branches because a recycled row keeps the color of its
            // earlier message.
            text.setTextColor(context.getResources().getColor(R.color.audio_blue_color));
        } else { //别人发来的消息
            if (bm instanceof FriendMessage) {
                messageBody = ((FriendMessage) bm).getNickname() + ":  " + ((FriendMessage) bm).getContent();
            } else if (bm instanceof Type123Message) {
                messageBody = ((Type123Message) bm).getSenderName() + ":  " + ((Type123Message) bm).getExtra();
            } else if (bm instanceof Type121Message) {
                String extra = ((Type121Message) bm).getExtra();
                if (TextUtils.isEmpty(extra)) {
                    messageBody = ((Type121Message) bm).getSenderName() + ":  " + context.getString(R.string.request_add_friend);
                } else {
                    messageBody = ((Type121Message) bm).getSenderName() + ":  " + extra;
                }
            } else if (bm instanceof Type122Message) {
                messageBody = ((Type122Message) bm).getSenderName() + ":  " + context.getString(R.string.agree_add_friend);
            }
            // An incoming type not matched above leaves messageBody null, which clears the text of
            // a recycled row.
            text.setTextColor(context.getResources().getColor(R.color.black));
        }
        text.setText(messageBody);

        return convertView;
    }
}
