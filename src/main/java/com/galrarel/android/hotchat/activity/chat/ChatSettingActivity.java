/*
 * Shows the settings screen for a one-to-one chat. onCreate reads the peer's jid from the
 * launching intent and looks it up in the cached friends list to fill the avatar and name. It then
 * restores the pinned and muted toggles from their stores. Every row click goes through the single
 * onClick switch, which either flips a per-jid preference or opens another screen with the jid
 * passed along. topList is loaded in onCreate and written back on each pin toggle, so onCreate
 * must run before any click.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.SetChatFontSizeActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache2.MsgNotRemindStore;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The peer's jid from the "jid" extra. It is the key for the pin list, the mute store and
     * session deletion, and it is forwarded to each screen launched from here.
     */
    private String jid;
    /**
     * Null when the jid has no entry in the cached friends map. In that case the header stays
     * unfilled and the report and profile taps do nothing.
     */
    private FriendList.Friend friendInfo;
    /**
     * Pinned chat jids, stored in the object cache under TOP_LIST. This list is changed in place
     * and then put back whole.
     */
    private List<String> topList;
    private EmptyChatPopup clearDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.set_chat_top:
                // Checking contains before adding means this toggle never adds the same jid twice.
                if (topList.contains(jid)) {
                    topList.remove(jid);
                } else {
                    topList.add(jid);
                }
                CacheManager.getObjectSubCache().put(CacheKey.TOP_LIST, topList);
                // The selected state is read back from the list rather than just flipped, so the
                // view always matches what was stored.
                v.setSelected(topList.contains(jid));
                break;

            case R.id.set_chat_remind:
                if (MsgNotRemindStore.contains(jid)) {
                    MsgNotRemindStore.remove(jid);
                } else {
                    MsgNotRemindStore.add(jid);
                }
                // The mute state lives only in MsgNotRemindStore, so the toggle's look is re-read
                // from it after the change.
                v.setSelected(MsgNotRemindStore.contains(jid));
                break;

            case R.id.clear_chat_record:
                // The listener dismisses through the clearDialog field. The field is assigned
                // before the popup is shown, so it is set by the time either callback runs.
                clearDialog = new EmptyChatPopup(this, new EmptyChatPopup.EmptyChatListenerAdapter() {
                    @Override
                    public void onCancel() {
                        clearDialog.dismiss();
                    }

                    @Override
                    public void onClearRecord() {
                        // Deletes the stored session for this jid before closing the popup.
                        ChatData.getFriendInstance().deleteSession(jid);
                        clearDialog.dismiss();
                    }
                }, "3");
                clearDialog.showFullWidthDropDown(getContentView());
                break;

            case R.id.search_chat_record:
                Intent intent = new Intent(this, SearchChatDataActivity.class);
                intent.putExtra("chat_type", "0");
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("jid", jid);
                startActivity(intent);
                break;

            case R.id.set_find_chat_background:
                intent = new Intent(this, SetChatBackgroundActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("background_type", 0);
                intent.putExtra("chat_jid", jid);
                startActivity(intent);
                break;

            case R.id.set_group_chat_complain:
                if (friendInfo == null) {
                    break;
                }
                // setFlags replaces any existing flags, so the read-URI grant is the only flag on
                // this intent.
                intent = new Intent(this, ReportActivity.class).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("iya", friendInfo.getAya());
                startActivity(intent);
                break;

            case R.id.set_chat_font:
                startActivity(new Intent(this, SetChatFontSizeActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;

            case R.id.add_member:
                intent = new Intent(this, CreateMultiUserChatActivity.class);
                intent.putExtra("jid", jid);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // This settings screen closes once group-chat creation opens.
                // CreateMultiUserChatActivity disables the passed jid in its pickers, so the
                // current peer cannot be picked twice.
                finish();
                break;

            case R.id.chat_user_photo:
                if (friendInfo == null) {
                    break;
                }
                // The profile is built from the cached friend fields, with 3 passed as it stands.
                UserInfo2 userInfo2 = new UserInfo2(3, jid, friendInfo.getAya());
                userInfo2.setNickName(friendInfo.getNickName());
                userInfo2.setPhoto(friendInfo.getPhoto());
                FriendProfileOpener.openFriendProfile(userInfo2, new FriendProfileOpener.ActivityFriendCallback(this));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_setting);
        jid = getIntent().getStringExtra("jid");

        FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        // Returns null when the jid is not a friend, and that null gates the header fill below.
        friendInfo = friendList.getFriendsByJid().get(jid);

        if (friendInfo != null) {
            ImageView userPhoto = (ImageView) findViewById(R.id.chat_user_photo);
            String photoUrl = UploadResponse.buildUrl(friendInfo.getPhoto());
            int defaultImg = 0;
            // The same size is used for width and height, so the avatar is requested square.
            int photosize = ViewSizeUtils.getViewWidth(userPhoto, 48);
            // A gender of "1" selects the women placeholder. Any other value, including null, gets
            // the men placeholder, because "1".equals tolerates null.
            if ("1".equals(friendInfo.getGender())) {
                defaultImg = R.drawable.icon_women_default;
            } else {
                defaultImg = R.drawable.icon_man_default;
            }
            ImageLoader.showImage(userPhoto, photoUrl, photosize, photosize, defaultImg);
            ((TextView) findViewById(R.id.chat_user_name)).setText(friendInfo.getDisplayName());
        }

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add_member).setOnClickListener(this);
        findViewById(R.id.set_chat_top).setOnClickListener(this);
        findViewById(R.id.set_chat_remind).setOnClickListener(this);
        findViewById(R.id.clear_chat_record).setOnClickListener(this);
        findViewById(R.id.search_chat_record).setOnClickListener(this);
        findViewById(R.id.set_find_chat_background).setOnClickListener(this);
        findViewById(R.id.set_group_chat_complain).setOnClickListener(this);
        findViewById(R.id.chat_user_photo).setOnClickListener(this);
        findViewById(R.id.set_chat_font).setOnClickListener(this);

        topList = (ArrayList<String>) CacheManager.getObjectSubCache().get(CacheKey.TOP_LIST);
        // When no pin list has been cached yet, an empty one is used. It only reaches the cache on
        // the first pin toggle.
        if (topList == null) {
            topList = new ArrayList<>();
        }
        // Both toggles start out reflecting their stores, so their first click flips from the true
        // state.
        findViewById(R.id.set_chat_top).setSelected(topList.contains(jid));
        findViewById(R.id.set_chat_remind).setSelected(MsgNotRemindStore.contains(jid));
    }
}
