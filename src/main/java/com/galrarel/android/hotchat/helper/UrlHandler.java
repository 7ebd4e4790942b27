/*
 * Sends a tapped URL to the right handler; a null URL is ignored. A "hot_chat_user:" prefix opens
 * a profile through FriendProfileOpener. A "hot_chat_room:" prefix syncs the room through the
 * activity's service, then opens the chat or the join-info screen. Any other URL goes to an
 * ACTION_VIEW intent, with an error toast when no app can handle it.
 */
package com.galrarel.android.hotchat.helper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.chat.MultiChatActivity;
import com.galrarel.android.hotchat.activity.qrcode.JoinChatRoomInfoActivity;
import com.galrarel.android.hotchat.core.xmpp.PresenceListener;
import com.galrarel.android.hotchat.core.model.GroupInfo;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class UrlHandler {
    public static void handleUrl(String url, final BaseActivity activity) {
        if (url == null)
            return;
        if (url.startsWith("hot_chat_user:")) {
            // Example: "hot_chat_user:abc" gives "abc", passed as the third UserInfo2 argument
            // with type 4 and a null second argument.
            String jid = url.substring("hot_chat_user:".length(), url.length());
            FriendProfileOpener.openFriendProfile(new UserInfo2(4, null, jid),
                    new FriendProfileOpener.ContextFriendCallback(activity));
        } else if (url.startsWith("hot_chat_room:")) {
            String jid = url.substring("hot_chat_room:".length(), url.length());
            joinChatRoom(jid, activity);
        } else {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToast(R.string.occur_error);
            }
        }
    }

    private static void joinChatRoom(final String jid, final BaseActivity activity) {
        ToastUtils.showProgressDialog(activity, LibApplication.getStringRes(R.string.wait_join_room), true, false);
        activity.getService().syncRoom(jid, new PresenceListener() {
            @Override
            public void onRoomUpdated(final String roomJid, boolean useful, boolean create, final GroupInfo groupInfo) {
                // The progress dialog shown above is dismissed first, whatever the outcome.
                ToastUtils.dismissProgressDialog();
                if (!useful) {
                    ToastUtils.showToast(R.string.occur_error);
                    return;
                }
                // A created room opens MultiChatActivity directly. For an existing room, an empty
                // member list gives the "room not exist" toast; otherwise the join-info screen
                // receives the group info and room jid.
                if (create) {
                    final Intent intent = new Intent(activity, MultiChatActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("jid", roomJid);
                    activity.startActivity(intent);
                } else {
                    if (groupInfo.getMembers().size() == 0) {
                        ToastUtils.showToast(R.string.room_not_exist);
                    } else {
                        Intent intent = new Intent(activity, JoinChatRoomInfoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("room_chat_info", groupInfo);
                        intent.putExtra("chat_room_jid", roomJid);
                        activity.startActivity(intent);
                    }
                }
            }
        }, true);
    }
}
