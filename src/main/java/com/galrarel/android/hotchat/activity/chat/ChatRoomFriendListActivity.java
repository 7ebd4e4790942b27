/*
 * Lists the chat-room members passed in the intent extra "room_user_list" as a fixed list with
 * pull-to-refresh and load-more turned off. initListView reads the list into roomUsers and
 * refreshes the adapter, and RoomUserAdapter renders rows straight from that field. Tapping a row
 * builds a UserInfo2 from the member and opens the friend profile.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseListViewActivity;
import com.galrarel.android.hotchat.adapter.GenderAvatarAdapter;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

public class ChatRoomFriendListActivity extends BaseListViewActivity implements AdapterView.OnItemClickListener {

    /**
     * Null until initListView runs, and getCount reports 0 while it is null.
     */
    private List<RoomMember> roomUsers;

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initListView() {
        super.initListView();
        // Paging is turned off, so the empty onRefresh and onLoadMore are never needed.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);
        // The extra must be present, because its size is read straight away for the title.
        roomUsers = (List<RoomMember>) getIntent().getSerializableExtra("room_user_list");
        setTitleText(getString(R.string.members, roomUsers.size()));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ScrollAwareAdapter createAdapter() {
        return new RoomUserAdapter();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
        // List positions include header rows; subtracting them gives the adapter index, and taps
        // on headers end here.
        position -= listView.getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        RoomMember u = (RoomMember) adapter.getItem(position);
        // Members without a short jid cannot open a profile, so the tap is ignored.
        if (u == null || TextUtils.isEmpty(u.getShortJid())) {
            return;
        }
        UserInfo2 uout = new UserInfo2(2, u.getShortJid(), u.getHotchat());

        uout.setNickName(u.getNick());
        uout.setGender(u.getHeadPortrait());
        uout.setPhoto(u.getSex());
        uout.setVerified(u.getNeedAuthorize());
        FriendProfileOpener.openFriendProfile(uout, new FriendProfileOpener.ContextFriendCallback(this));
    }

    private class RoomUserAdapter extends GenderAvatarAdapter {

        /**
         * Any failure in the lookup, such as an out-of-range index or a null list, is swallowed
         * and returns null.
         */
        public RoomMember getRoomUser(int position) {
            RoomMember u = null;
            try {
                u = roomUsers.get(position);
            }catch (Exception e){
            }
            return u;
        }

        @Override
        public int getCount() {
            return roomUsers == null ? 0 : roomUsers.size();
        }

        @Override
        public Object getItem(int i) {
            return getRoomUser(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(ChatRoomFriendListActivity.this, R.layout.activity_friend_tag_popup_item, null);
                holder.avatarView = (ImageView) view.findViewById(R.id.iv_friend_photo);
                holder.nameView = (TextView) view.findViewById(R.id.tv_friend_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            RoomMember u = getRoomUser(i);
            holder.nameView.setText(u.getNick());
            String avatar = UploadResponse.buildUrl(u.getHeadPortrait());
            loadAvatar(holder.avatarView, avatar , u.getSex());
            return view;
        }
    }

    private class ViewHolder {
        ImageView avatarView;
        TextView nameView;
    }
}
