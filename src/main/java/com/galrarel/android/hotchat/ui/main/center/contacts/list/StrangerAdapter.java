/*
 * Renders suggested users as rows. Each row shows one button whose look and action depend on
 * state: already a friend in the cached friend list, no pending add-friend session, a session
 * started by the current user, or a session started by the suggested user. The add button either
 * opens the authorize flow or sends a notice and requests the add. The accept button calls back
 * through FriendRequestListener and requests the add as an agreement. The list comes from the
 * constructor and is swapped by setStrangers, which redraws every row. Tapping a row opens that
 * user's profile.
 */
package com.galrarel.android.hotchat.ui.main.center.contacts.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.helper.FriendHelper;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.extra.ExtraTypedMessage;
import com.galrarel.android.hotchat.core.message.notice.Type621Message;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.FriendSuggestionResponse;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;

public class StrangerAdapter extends ScrollAwareAdapter {
    /**
     * Replaced by the constructor argument; the field holds that caller's list reference, so a
     * null argument would make getCount throw.
     */
    private List<FriendSuggestionResponse.FriendSuggestion> strangers = new ArrayList<FriendSuggestionResponse.FriendSuggestion>();
    private FriendRequestListener listener;

    public StrangerAdapter(Context context, FriendRequestListener listener, List<FriendSuggestionResponse.FriendSuggestion> strangers) {
        super(context);
        this.strangers = strangers;
        this.listener = listener;
    }

    /**
     * Valid positions are 0 to getCount() - 1; others throw from List.get.
     */
    public FriendSuggestionResponse.FriendSuggestion getStranger(int position) {
        return strangers.get(position);
    }

    public void setStrangers(List<FriendSuggestionResponse.FriendSuggestion> strangers) {
        this.strangers = strangers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return strangers.size();
    }

    @Override
    public Object getItem(int position) {
        return getStranger(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final FriendSuggestionResponse.FriendSuggestion suggestion = strangers.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.contacts_stranger_item, null);
        }
        // Read from the cache on every bind; when it is missing, an empty FriendList stands in so
        // containsKey returns false.
        FriendList friendsModel = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        ChatMessage session = ChatData.getAddFriendInstance().getSession(suggestion.getJid());
        FriendList friendList = friendsModel != null ? friendsModel : new FriendList();
        // The friend check comes first, so an existing friend shows the friended state even if an
        // add-friend session is still stored.
        if (friendList.getFriendsByAya().containsKey(suggestion.getAya())) {
            convertView.findViewById(R.id.add_friend).setVisibility(View.GONE);
            convertView.findViewById(R.id.accept_friend).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.accept_friend).setBackgroundResource(R.drawable.xml_friended_btn_background);
            convertView.findViewById(R.id.accept_friend).setOnClickListener(null);
        } else if (session == null) {
            convertView.findViewById(R.id.add_friend).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.add_friend).setBackgroundResource(R.drawable.add_friended_green);
            convertView.findViewById(R.id.accept_friend).setVisibility(View.GONE);
            bindAddButton(convertView.findViewById(R.id.add_friend), suggestion);
        } else {
            String getJidFromMsg = session.getJid();
            // The add-friend session's message is cast to ExtraTypedMessage, so it must be of
            // that type.
            ExtraTypedMessage friendRequestMessage = (ExtraTypedMessage) session.getMessage();
            // A session whose sender is the current user means a request is pending. It shows a
            // requesting state with its listener cleared, so tapping does nothing.
            if (TextUtils.equals(friendRequestMessage.getSenderIya(), CurrentUserManager.getCurrentUser().getAya())) {
                convertView.findViewById(R.id.add_friend).setVisibility(View.GONE);
                convertView.findViewById(R.id.accept_friend).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.accept_friend).setBackgroundResource(R.drawable.requesting_up);
                convertView.findViewById(R.id.accept_friend).setOnClickListener(null);
            } else if (TextUtils.equals(friendRequestMessage.getSenderIya(), suggestion.getAya())) {
                convertView.findViewById(R.id.add_friend).setVisibility(View.GONE);
                convertView.findViewById(R.id.accept_friend).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.accept_friend).setBackgroundResource(R.drawable.add_friended_green);
                String d = friendRequestMessage.getSex();
                bindAgreeButton(convertView.findViewById(R.id.accept_friend), getJidFromMsg, suggestion.getAya(), friendRequestMessage.getSenderIya(), d);
            }

        }

        if ("1".equals(suggestion.getGender())) {
            // The photo is loaded at 35dp square, converted to pixels, with
            // R.drawable.icon_man_default as the fallback drawable.
            ImageLoader.showImage(convertView.findViewById(R.id.contacts_user_pic), UploadResponse.buildUrl(suggestion.getPhoto()), ScreenUtils.dpToPx(35.0F), ScreenUtils.dpToPx(35.0F), R.drawable.icon_man_default);
        } else {
            ImageLoader.showImage(convertView.findViewById(R.id.contacts_user_pic), UploadResponse.buildUrl(suggestion.getPhoto()), ScreenUtils.dpToPx(35.0F), ScreenUtils.dpToPx(35.0F), R.drawable.icon_man_default);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.contacts_user_nick);
        textView.setText(suggestion.getNickName());

        // Rebound on every bind so a recycled row opens the profile of the suggestion it shows
        // now, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo2 info2 = new UserInfo2(3, suggestion.getJid(), suggestion.getAya());
                info2.setNickName(suggestion.getNickName());
                info2.setGender(suggestion.getPhoto());
                FriendProfileOpener.openFriendProfile(info2, new FriendProfileOpener.ContextFriendCallback(context));
            }
        });

        return convertView;

    }

    /**
     * "1" from getNeedRequest routes to the authorize screen. Otherwise a Type621Message notice
     * goes to the user's jid before the add request, and notifyDataSetChanged rebinds the rows so
     * the buttons reflect the new state.
     */
    private void bindAddButton(View v, final FriendSuggestionResponse.FriendSuggestion suggestion) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals(suggestion.getNeedRequest())) {
                    FriendHelper.openFriendAuthorize(context, suggestion);
                } else {
                    //先向对方发送一条添加好友消息
                    ((BaseActivity) context).getService().sendNotice(suggestion.getJid(), new Type621Message(CurrentUserManager.getCurrentUser().getAya()));
                    FriendManager.requestAddFriend(context, suggestion.getAya(), FriendManager.FriendAddType.USER_AUTO_ADD);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The listener is called before requestAddFriend, so the reply message is sent before the
     * agree request.
     */
    private void bindAgreeButton(View v, final String jidFromMsg, final String aya, final String title, final String toDeviceId) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.sendFriendRequest(jidFromMsg, title, toDeviceId);
                FriendManager.requestAddFriend(context, aya, FriendManager.FriendAddType.USER_AGREE);
            }
        });
    }

    /**
     * Implemented by ContactsPanel, which builds and sends the FriendRequestMessage for an
     * accepted request.
     */
    public interface FriendRequestListener {
        void sendFriendRequest(String jid, String aya, String toDeviceId);
    }
}
