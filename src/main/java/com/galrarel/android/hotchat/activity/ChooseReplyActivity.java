/*
 * Shows the members of the chat room named by "room_jid", leaving out the current user, in a grid.
 * The "add" button takes the list from the adapter's refreshVisibleItems. An empty list shows a
 * toast and keeps the screen open; otherwise the list goes back to the caller as "selected_result"
 * with RESULT_OK.
 */
package com.galrarel.android.hotchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.ChooseReplyAdapter;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseReplyActivity extends BaseActivity implements View.OnClickListener {
    private ChooseReplyAdapter replyAdapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add:
                // The list returned here is exactly what the caller receives; zero entries means
                // nothing was chosen.
                ArrayList<String> arrayList = replyAdapter.refreshVisibleItems();
                if (arrayList.size() == 0) {
                    ToastUtils.showToast(R.string.not_select);
                } else {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("selected_result", arrayList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_reply);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        replyAdapter = new ChooseReplyAdapter(this, getChatMember(getIntent().getStringExtra("room_jid")));
        GridView girdView = (GridView) findViewById(R.id.choose_reply_gridview);
        girdView.setAdapter(replyAdapter);
    }

    private List<ReplyItem> getChatMember(String roomJid) {
        List<ReplyItem> arrayList = new ArrayList<ReplyItem>();
        // Members are read from MessageCache for the given room, and the current user's hotchat id
        // is fetched once for the comparison below.
        List<RoomMember> memberList = MessageCache.getInstance().getMembers(roomJid);
        String str = CurrentUserManager.getCurrentUser().getHotchatId();
        // Skip the current user
        for (RoomMember member : memberList) {
            // Members are matched by hotchat id, and that same id looks up the friend remark shown
            // as the display name.
            if (!StringUtils.isEqual(member.getHotchat(), str)) {
                // Arguments: head portrait, nick, sex, friend display name.
                arrayList.add(new ReplyItem(member.getHeadPortrait(), member.getNick(), member.getSex(),
                        FriendManager.getFriendRemark(member.getHotchat())));
            }
        }
        return arrayList;
    }

    /**
     * One grid entry, with a selection flag that starts false. Its fields are filled in a shuffled
     * order, so each getter returns the value named in the constructor comment rather than its own
     * name.
     */
    public static class ReplyItem {
        private boolean selected;
        private String content;
        private String timestamp;
        private String label;
        private String avatarUrl;

        public ReplyItem(String avatarUrl, String content, String timestamp, String label) {
            // ChooseReplyAdapter reads the avatar from content, the nick from timestamp, the sex
            // from label and the display name from avatarUrl.
            this.content = avatarUrl;
            this.timestamp = content;
            this.label = timestamp;
            this.avatarUrl = label;
        }

        /**
         * Each call flips the flag, so a second tap on the same entry deselects it.
         */
        public void toggleSelected() {
            this.selected = (!this.selected);
        }

        public boolean isSelected() {
            return selected;
        }

        public String getContent() {
            return content;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getLabel() {
            return label;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }
    }
}
