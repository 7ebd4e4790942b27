/*
 * Binds friend-request conversations to list rows. setItems takes the session rows (one per jid)
 * and picks the message each row displays, keeping it in shown at the same index; getView then
 * reads both lists by position to fill the name, avatar and unread badge. The reply button opens a
 * ReplyDialog and passes the trimmed, non-empty text, the session's jid and the request's group id
 * to the Callback.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.UnknownUserCache;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.extra.ExtraTypedMessage;
import com.galrarel.android.hotchat.core.model.ConversationKey;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.widget.dialog.ReplyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the add-friend sessions: the requester's avatar and name, and a reply button whose text
 * is handed to the Callback, which sends it as a friend request message.
 */
public class AddFriendRequestAdapter extends ScrollAwareAdapter {

    /**
     * The session rows, one per conversation; setItems never leaves this null.
     */
    private List<ChatMessage> items = new ArrayList<ChatMessage>();
    /** The message each row shows, looked up once per list rather than on every bind. */
    private List<BaseMessage> shown = new ArrayList<BaseMessage>();
    private Callback callback;

    public AddFriendRequestAdapter(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * Rebuilds shown together with items, so shown.get(i) always belongs to items.get(i), and a
     * null list becomes empty; it does not notify the list view. For a session whose latest row is
     * outgoing (direction 1), it walks every stored row of that jid in the order returned and
     * keeps the last incoming one (direction 0). If there is none, the outgoing message stays.
     * Example: rows in, out, in, out show the second in.
     */
    public void setItems(List<ChatMessage> items) {
        this.items = items != null ? items : new ArrayList<ChatMessage>();
        shown = new ArrayList<BaseMessage>();
        for (ChatMessage session : this.items) {
            BaseMessage message = session.getMessage();
            // a row whose last message is mine shows the other person's latest message
            if (session.getDirection() == 1) {
                for (ChatMessage received : ChatData.getAddFriendInstance().getMessages(session.getJid())) {
                    if (received.getDirection() == 0) message = received.getMessage();
                }
            }
            shown.add(message);
        }
    }

    public ChatMessage getChatMessage(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getChatMessage(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.add_friend_request_item, null);
        }
        // Both lists are read at the same position, which setItems keeps in step.
        final ChatMessage session = items.get(position);
        BaseMessage message = shown.get(position);
        // The jid is the fallback name when the message is not an ExtraTypedMessage or carries no
        // sender name.
        String name = session.getJid();
        String photo = null;
        String group = null;
        boolean girl = false;
        if (message instanceof ExtraTypedMessage) {
            ExtraTypedMessage request = (ExtraTypedMessage) message;
            if (TextUtils.equals(request.getSenderIya(), CurrentUserManager.getCurrentUser().getIya())) {
                // my own request, not answered yet: the row shows the person it went to
                ConversationKey other = UnknownUserCache.getUnknownUser(session.getJid());
                // With no cached entry for the other user, the row keeps the jid as name, no photo
                // and the male placeholder.
                if (other != null) {
                    name = other.getName();
                    photo = other.getF5();
                    // Sex "1" selects the female placeholder; any other value, null included,
                    // selects the male one.
                    girl = "1".equals(other.getF4());
                }
            } else {
                if (!TextUtils.isEmpty(request.getSenderName())) {
                    name = request.getSenderName();
                }
                photo = request.getHeadPic();
                girl = "1".equals(request.getSex());
            }
            // The group id is taken in both cases and later passed on as the source of the reply.
            group = request.getGroupId();
        }
        ((TextView) convertView.findViewById(R.id.request_nick)).setText(name);
        // Loads the avatar at 40dp square, with the placeholder chosen by sex.
        ImageLoader.showImage(convertView.findViewById(R.id.request_avatar), UploadResponse.buildUrl(photo),
                ScreenUtils.dpToPx(40.0F), ScreenUtils.dpToPx(40.0F),
                girl ? R.drawable.icon_women_default : R.drawable.icon_man_default);
        TextView unread = (TextView) convertView.findViewById(R.id.unread_count);
        // The text is set on every bind, even when the badge is hidden, so a recycled row carries
        // no old count.
        unread.setVisibility(session.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        unread.setText(String.valueOf(session.getUnreadCount()));

        // Copied into a final local so the click listener can capture it.
        final String source = group;
        // A new listener is set on every bind, so a recycled row replies to the session it shows
        // now, not the one it first showed.
        convertView.findViewById(R.id.request_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ReplyDialog dialog = new ReplyDialog(context);
                dialog.setTitle(context.getString(R.string.reply_request));
                dialog.setListener(new ReplyDialog.OnReplyListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(String text) {
                        dialog.dismiss();
                        // Whitespace-only replies are dropped without sending; otherwise the text
                        // goes out trimmed.
                        if (!TextUtils.isEmpty(text.trim())) {
                            callback.onSendRequest(session.getJid(), text.trim(), source);
                        }
                    }
                });
                dialog.show();
            }
        });
        return convertView;
    }

    /**
     * Implemented by AddFriendRequestListActivity.
     */
    public interface Callback {
        void onSendRequest(String jid, String requestMessage, String source);
    }
}
