/*
 * Shows and edits the settings of one group chat room, whose id arrives as the "jid" intent extra.
 * On creation the room info and a copy of its member list are read from MessageCache, and a member
 * grid is built whose tiles end with an add tile and, for the admin, a remove tile. Taps on
 * setting rows go through onClick. Server changes (rename, own nickname, save to contacts) are
 * sent through MucApi and, on success, are applied to the service, the cache and the views.
 * onResume and room-user-change events both call refreshRoom to reload from the cache, and the
 * delete-room event ends the exit flow; event subscriptions made in initData are removed in
 * onDestroy.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.SetChatFontSizeActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.activity.qrcode.ChatRoomCodeActivity;
import com.galrarel.android.hotchat.adapter.GenderAvatarAdapter;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.MucApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.RoomInfo;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.core.notice.RoomDataEvent;
import com.galrarel.android.hotchat.core.notice.UserDataEvent;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache2.MsgNotRemindStore;
import com.galrarel.android.hotchat.core.cache2.ShowRoomNickStore;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.MemberManagerGridView;
import com.galrarel.android.hotchat.ui.ActivityFinisher;
import com.galrarel.android.hotchat.widget.dialog.ReplyDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群聊天设置界面
 */
public class ChatRoomSettingActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, Observer

{
    private TextView myNickView;

    /**
     * Adapter for the member grid; it reads the members and isAdmin fields directly, so it sees
     * each reload done by refreshRoom.
     */
    private MemberAdapter memberAdapter;

    /**
     * Holds a copy taken from MessageCache.getMembersCopy, replaced on every refreshRoom; edits
     * here do not reach the cache.
     */
    private List<RoomMember> members;  // 成员列表

    private String roomJid; // 聊天室Id

    private RoomInfo roomInfo; // 聊天室信息

    private boolean isAdmin; // 是否是管理员

    private String myJid;

    /**
     * Holds whichever popup is open so the anonymous listeners can dismiss it; reassigned each
     * time the clear or delete popup opens.
     */
    private EmptyChatPopup dialog;

    /**
     * The same list object that is stored in the object sub cache under TOP_LIST; it is loaded in
     * onResume, so it is set before any click can reach the pin toggle.
     */
    private List<String> topRoomList;

    /**
     * Never null after initData, because an empty UserInfo2 replaces a missing extra.
     */
    private UserInfo2 keyData;

    /**
     * Dispatches every settings row registered in bindViews; ids with no case fall through to
     * default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: // 返回键
                finish();
                break;

            case R.id.layout_all_member: // 全部群成员
                if (null != members) {
                    Intent intent = new Intent(this, ChatRoomFriendListActivity.class);
                    // The list is cast to Serializable so it can travel as an Intent extra.
                    intent.putExtra("room_user_list", (Serializable)members);
                    startActivity(intent);
                }
                break;

            case R.id.set_chat_room_name: // 修改群聊天室名称
                showRoomNameDialog();
                break;

            case R.id.set_chat_room_code: // 群二维码
                Intent intent1 = new Intent(this, ChatRoomCodeActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent1.putExtra("room_rid", roomInfo.getShortRoomJid());
                intent1.putExtra("admin_jid", roomInfo.getShortAdminJid());
                intent1.putExtra("chat_room_name", roomInfo.getNick());
                startActivity(intent1);
                break;

            case R.id.set_chat_room_top: // 聊天室置顶
                // Toggles the room's short jid in the pinned list, then writes the list back to
                // the cache and sets the row's selected state from the new membership.
                if (topRoomList.contains(roomInfo.getShortRoomJid())) {
                    topRoomList.remove(roomInfo.getShortRoomJid());
                } else {
                    topRoomList.add(roomInfo.getShortRoomJid());
                }
                CacheManager.getObjectSubCache().put(CacheKey.TOP_LIST, topRoomList);
                v.setSelected(topRoomList.contains(roomInfo.getShortRoomJid()));
                break;

            case R.id.set_chat_room_remind: // 消息提醒
                // MsgNotRemindStore holds the muted rooms, so a selected row means reminders are
                // off for this room.
                if (MsgNotRemindStore.contains(roomInfo.getShortRoomJid())) {
                    MsgNotRemindStore.remove(roomInfo.getShortRoomJid());
                } else {
                    MsgNotRemindStore.add(roomInfo.getShortRoomJid());
                }
                v.setSelected(MsgNotRemindStore.contains(roomInfo.getShortRoomJid()));
                break;

            case R.id.set_save_contacts: // 保存到通讯录
                toggleSaveContacts();
                break;

            case R.id.set_group_chat_nick: // 群聊内是否显示昵称
                if (ShowRoomNickStore.contains(roomJid)) {
                    ShowRoomNickStore.remove(roomJid);
                    findViewById(R.id.set_group_chat_nick).setSelected(false);
                } else {
                    ShowRoomNickStore.add(roomJid);
                    findViewById(R.id.set_group_chat_nick).setSelected(true);
                }
                break;

            case R.id.set_my_nick: // 我的群昵称
                showMyNickDialog();
                break;

            case R.id.set_chat_bg: // 更换主题背景
                Intent intent = new Intent(ChatRoomSettingActivity.this, SetChatBackgroundActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("background_type", 1);
                intent.putExtra("chat_jid", roomInfo.getShortRoomJid());
                startActivity(intent);

                break;

            case R.id.search_chat_record: // 查找聊天纪录
                Intent intent2 = new Intent(ChatRoomSettingActivity.this, SearchChatDataActivity.class);
                intent2.putExtra("chat_type", "1");
                intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent2.putExtra("jid", roomInfo.getShortRoomJid());
                startActivity(intent2);
                break;

            case R.id.clear_chat_room_record: // 清空聊天记录
                // Builds the clear-record variant of the popup; only onCancel and onClearRecord
                // are overridden, and the stored dialog field lets both close it.
                dialog = new EmptyChatPopup(this, new EmptyChatPopup.EmptyChatListenerAdapter() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClearRecord() {
                        // Clears the cached conversation for this room, keyed by the short room
                        // jid, before the popup closes.
                        MessageCache.getInstance().clearConversation(roomInfo.getShortRoomJid());
                        dialog.dismiss();
                        ToastUtils.showToast(R.string.clear_record);
                    }
                }, "3");
                dialog.showFullWidthDropDown(getContentView());
                break;

            case R.id.set_chat_font: // 聊天字体大小
                startActivity(new Intent(ChatRoomSettingActivity.this, SetChatFontSizeActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;

            case R.id.set_group_chat_complain: // 群举报
                // The report screen receives the key from keyData, which may be an empty
                // UserInfo2 when the screen was opened without "key_data".
                Intent intent3 = new Intent(this, ReportActivity.class).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent3.putExtra("iya", keyData.getAya());
                startActivity(intent3);
                break;

            case R.id.del_and_exit:
                // The delete-and-exit variant of the popup; completion is not handled here but
                // arrives later as ISSUE_DEL_ROOM_SUCCESS in onEvent.
                dialog = new EmptyChatPopup(this, new EmptyChatPopup.EmptyChatListenerAdapter() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onDeleteAndExit() {
                        deleteRoom();
                    }
                }, "6");
                dialog.showFullWidthDropDown(getContentView());
                break;

            default:
                break;
        }
    }

    /**
     * Maps a grid position to a tile kind: 0 for a member, 1 for the add tile, 2 for the remove
     * tile. For an admin with 5 members, positions 0 to 4 are members, 5 is add and 6 is remove;
     * for a non-admin with 20 members, 14 is add and nothing follows.
     */
    private int getItemType(int position)
    {
        int itemType = 0;

        int type = 1;

        int addItemType = memberAdapter.getVisibleMemberCount();
        boolean canDelete = isAdmin;

        if (position == addItemType) {
            itemType = type;
        }
        else if (position == addItemType + 1 && (canDelete)) {
            itemType = type + 1;
        }

        return itemType;
    }

    /**
     * Uses TextUtils.equals, so the comparison does not throw when a member jid is null.
     */
    private boolean isMe(String jid)
    {
        return TextUtils.equals(jid, myJid);
    }

    /**
     * 修改群名称
     *
     * @param roomName
     */
    private void modifyRoomName(final String roomName)
    {
        // The anonymous callback is registered through addCallback and removes itself on both
        // outcomes, which is why removeCallback receives this.
        MucApi.renameMuc(roomInfo.getShortRoomJid(), roomName).execute(addCallback(new RequestCallback<BaseResponse>() {

            @Override
            public void onRequestFailure(BaseResponse error) {
                removeCallback(this);
                ToastUtils.showToast(R.string.modify_room_name_failure);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                removeCallback(this);

                ToastUtils.showToast(R.string.modify_room_name_success);
                // On success the service record is updated with a null detail name and the new
                // nick, the in-memory roomInfo and the title follow, the room is synced, and a
                // RoomDataEvent carrying the current user's nick and the new name is sent to the
                // room.
                String roomDetailName = null;
                getService().updateRoom(roomInfo.getShortRoomJid(), roomDetailName, roomName, false);
                roomInfo.setNick(roomName);
                updateRoomName();

                getService().syncRoom(roomInfo.getShortRoomJid());

                RoomDataEvent event = new RoomDataEvent(CurrentUserManager.getCurrentUser().getNick(), roomName);
                getService().sendRoomMessage(roomInfo.getShortRoomJid(), event);
            }
        }));
    }

    private void modifyMyNick(final String newNick)
    {
        // The request uses the short room jid, while the cache lookups, the sync and the broadcast
        // below use roomJid.
        MucApi.setMucNickname(roomInfo.getShortRoomJid(), myJid, newNick).execute(addCallback(new RequestCallback<BaseResponse>() {
            @Override
            public void onRequestFailure(BaseResponse error) {
                removeCallback(this);
                ToastUtils.showToast(R.string.modify_my_nick_failure);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                removeCallback(this);

                ToastUtils.showToast(R.string.modify_my_nick_success);

                // The old nick must be read before the cached member is overwritten, so that the
                // UserDataEvent sent afterwards can carry both the old and the new value.
                String oldNick = MessageCache.getInstance().getMemberMap(roomJid).get(myJid).getNick();

                // Only the nickname changes; the four trailing member fields are passed as null.
                getService().updateRoomMember(roomInfo.getShortRoomJid(),
                        myJid,
                        newNick,
                        null,
                        null,
                        null,
                        null);

                MessageCache.getInstance().getMemberMap(roomJid).get(myJid).setNick(newNick);
                updateMyNickView();

                getService().syncRoom(roomJid);

                UserDataEvent event = new UserDataEvent(oldNick, newNick);
                getService().sendRoomMessage(roomJid, event);
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // A RESULT_OK for request code 1 only redraws the grid; every other result goes to the
        // base class.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
            memberAdapter.notifyDataSetChanged();
        }
        else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Tiles are told apart by position through getItemType. The add tile passes the room id
        // under "jid", the remove tile passes the member list, and any other position opens that
        // member's profile.
        switch (getItemType(position)) {
            case 1:
                Intent intent1 = new Intent(this, AddFriendsToChatRoomActivity.class);
                intent1.putExtra("jid", roomJid);
                startActivity(intent1);
                break;
            case 2:
                Intent intent2 = new Intent(this, DeletePersonOfRoomActivity.class);
                intent2.putExtra("room_rid", roomJid);
                intent2.putExtra("room_user_list", (Serializable)members);
                startActivity(intent2);
                break;
            default:
                updateMemberInfo(memberAdapter.getMember(position));
                break;
        }
    }

    private void updateMemberInfo(RoomMember mdata)
    {
        // getMember yields null for an out-of-range position, so null members and members with
        // blank jids are ignored here.
        if (mdata != null && !TextUtils.isEmpty(mdata.getShortJid())) {

            // The profile model is built from the member's short jid and hotchat value, then the
            // nick, photo and sex are copied over before the profile opener is called.
            UserInfo2 ucd = new UserInfo2(2, mdata.getShortJid(), mdata.getHotchat());

            ucd.setNickName(mdata.getNick());
            ucd.setPhoto(mdata.getHeadPortrait());
            ucd.setGender(mdata.getSex());

            FriendProfileOpener.openFriendProfile(ucd,
                    new FriendProfileOpener.ContextFriendCallback(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_room_setting);

        // bindViews must run first because initData, through updateMyNickView, writes to
        // myNickView.
        bindViews();
        initData();
    }

    private void bindViews()
    {
        // Every row below is wired to this activity's onClick; only myNickView is kept as a field
        // for later text updates.
        myNickView = (TextView)findViewById(R.id.my_nick);

        findViewById(R.id.back).setOnClickListener(this);

        findViewById(R.id.del_and_exit).setOnClickListener(this);
        findViewById(R.id.set_chat_room_name).setOnClickListener(this);
        findViewById(R.id.set_my_nick).setOnClickListener(this);
        findViewById(R.id.set_save_contacts).setOnClickListener(this);
        findViewById(R.id.set_chat_room_code).setOnClickListener(this);
        findViewById(R.id.cancel_del_area).setOnClickListener(this);
        findViewById(R.id.set_chat_room_top).setOnClickListener(this);
        findViewById(R.id.set_chat_room_remind).setOnClickListener(this);
        findViewById(R.id.set_group_chat_nick).setOnClickListener(this);
        findViewById(R.id.clear_chat_room_record).setOnClickListener(this);
        findViewById(R.id.search_chat_record).setOnClickListener(this);
        findViewById(R.id.set_chat_bg).setOnClickListener(this);
        findViewById(R.id.set_group_chat_complain).setOnClickListener(this);
        findViewById(R.id.set_chat_font).setOnClickListener(this);
        findViewById(R.id.layout_all_member).setOnClickListener(this);
    }

    private void initData()
    {
        roomJid = getIntent().getStringExtra("jid");

        // Both the room info and the member copy come from MessageCache; isAdmin below reads
        // roomInfo, so the cache must already hold this conversation.
        roomInfo = MessageCache.getInstance().getConversation(roomJid);

        members = MessageCache.getInstance().getMembersCopy(roomJid);

        myJid = CurrentUserManager.getCurrentUser().getJid();
        // Admin status means the current user's jid equals the room's short admin jid; refreshRoom
        // recomputes it on every reload.
        isAdmin = myJid.equals(roomInfo.getShortAdminJid());

        findViewById(R.id.set_group_chat_nick).setSelected(ShowRoomNickStore.contains(roomJid));

        MemberManagerGridView gridView = (MemberManagerGridView)findViewById(R.id.members);
        gridView.setSelector(R.color.transparent);
        gridView.setOnItemClickListener(this);
        memberAdapter = new MemberAdapter();
        gridView.setAdapter(memberAdapter);

        // These run after the adapter is set, and read members, roomInfo and myJid, which are all
        // assigned above.
        updateMemberCount();
        updateRoomName();
        updateMyNickView();

        findViewById(R.id.set_chat_room_remind).setSelected(MsgNotRemindStore.contains(roomJid));

        findViewById(R.id.set_save_contacts).setSelected(roomInfo.isSave());

        // The report entry reads its key from keyData, so an empty UserInfo2 stands in when no
        // "key_data" extra was passed.
        keyData = (UserInfo2)getIntent().getSerializableExtra("key_data");
        if (keyData == null) {
            keyData = new UserInfo2();
        }

        // 全局事件订阅
        EventBus.getInstance().subscribe(EventType.ISSUE_DEL_ROOM_SUCCESS, this);
        // Both subscriptions are dropped by the unsubscribe call in onDestroy.
        EventBus.getInstance().subscribe(EventType.ISSUE_ROOM_USER_CHANGED, this);
    }

    /**
     * 更新群聊天室人数
     */
    private void updateMemberCount()
    {
        // Hides the "all members" row when the list is null or empty; otherwise it shows the count
        // formatted into the all_member string, for example 20 for a room of 20 members.
        if (null == members || members.size() < 1) {
            findViewById(R.id.layout_all_member).setVisibility(View.GONE);
        }
        else {

            findViewById(R.id.layout_all_member).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.text_view_all_member)).setText(
                    getString(R.string.all_member, members.size()));
        }
    }

    private void updateRoomName()
    {
        // An empty or null nick shows the not_has_name placeholder instead.
        String roomName = roomInfo.getNick();
        TextView nameView = (TextView)findViewById(R.id.chat_room_name);
        nameView.setText(TextUtils.isEmpty(roomName)
                ? getString(R.string.not_has_name)
                : roomName);
    }

    /**
     * Lays out the grid as visible members first, then the add tile, then the remove tile for an
     * admin, with at most 15 tiles in all.
     */
    private class MemberAdapter extends GenderAvatarAdapter
    {
        // 显示的成员数：最多14个，管理员超过13人时为13个
        private int getVisibleMemberCount()
        {
            // Traced: an admin with 13 members gets 13 tiles, and with 14 also gets 13; a
            // non-admin with 14 gets 14, and with 20 also gets 14. In every case one or two tiles
            // remain free for add and remove.
            int visibleCount = 14;
            int memberCount = getMemberCount();
            if (memberCount > (isAdmin ? 13 : 14)) {
                if (isAdmin) {
                    visibleCount = 13;
                }
            }
            else {
                visibleCount = memberCount;
            }
            return visibleCount;
        }

        private int getMemberCount()
        {
            return members == null ? 0 : members.size();
        }

        public RoomMember getMember(int position)
        {
            // Any failure, including a null list or an index past the end, is logged and returns
            // null instead of throwing.
            RoomMember data = null;
            try {
                data = members.get(position);
            } catch (Exception e) {
                Logger.error("Adapter getItem", e.toString());
            }
            return data;
        }

        @Override
        public int getCount()
        {
            // Counts the members, plus the add tile, plus the remove tile for an admin, then caps
            // the total. For example, an admin with 5 members gives 7, an admin with 20 gives 22,
            // capped to 15, and a non-admin with 20 gives 21, capped to 15.
            int mCount = getMemberCount();
            int addCount = 1; // 增加
            int deleteCount = 0;// 减少隐藏
            if (isAdmin) {
                deleteCount++;
            }
            return refreshVisibleItems(mCount + addCount + deleteCount);
        }

        private int refreshVisibleItems(int count)
        {
            // 15 equals the largest visible member count plus its action tiles (13+2 for an admin,
            // 14+1 otherwise), so the cap never cuts off the add or remove tile.
            int refreshCount = 15;
            return count > refreshCount
                    ? refreshCount
                    : count;
        }

        @Override
        public Object getItem(int position)
        {
            return getMember(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Recycled views reuse the ViewHolder stored in their tag, so each child view is
            // looked up only once per inflated view.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(ChatRoomSettingActivity.this, R.layout.chat_room_member_item, null);

                holder.headView = (ImageView)convertView.findViewById(R.id.head_portrait);
                holder.nameView = (TextView)convertView.findViewById(R.id.name);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Uses the same position mapping as onItemClick, so a tile's label always matches the
            // action it triggers.
            switch (getItemType(position)) {
                case 1:
                    holder.nameView.setText(R.string.add_friends);
                    holder.headView.setImageResource(R.drawable.xml_chat_room_add_member_icon);
                    break;
                case 2:
                    holder.nameView.setText(R.string.delete);
                    holder.headView.setImageResource(R.drawable.xml_chat_room_remove_member_icon);
                    break;
                default:
                    RoomMember data = this.getMember(position);

                    // A friend remark for the member's hotchat value takes priority over the room
                    // nick.
                    String userRemarks = FriendManager.getFriendRemark(data.getHotchat());
                    String name = TextUtils.isEmpty(userRemarks) ? data.getNick() : userRemarks;

                    holder.nameView.setText(name);
                    // The stored head portrait value is turned into a URL with
                    // UploadResponse.buildUrl, and the member's sex is passed along to loadAvatar.
                    loadAvatar(holder.headView, UploadResponse.buildUrl(data.getHeadPortrait()), data.getSex());
                    break;
            }

            return convertView;
        }
    }

    /**
     * Caches the avatar and name views of one grid tile.
     */
    private static class ViewHolder
    {
        ImageView headView;

        TextView nameView;
    }

    private void toggleSaveContacts()
    {
        // The direction follows the current saved flag: a saved room is left through leaveMuc, and
        // an unsaved one is joined through joinMuc. The progress dialog is closed on every
        // outcome, and a failure leaves the flag unchanged.
        final String myUid = CurrentUserManager.getCurrentUser().getJid();

        ToastUtils.showProgressDialogRes(this, R.string.request2, true, true);
        if (roomInfo.isSave()) { // 已经保存到通讯录，需要移除
            MucApi.leaveMuc(myUid, roomInfo.getShortRoomJid()).execute(addCallback(new RequestCallback<BaseResponse>() {
                @Override
                public void onRequestFailure(BaseResponse error) {
                    removeCallback(this);
                    ToastUtils.dismissProgressDialog();
                    ToastUtils.showToast(R.string.modify_fail);
                }

                @Override
                public void onRequestSuccess(BaseResponse response) {
                    removeCallback(this);
                    onSaveContactsToggled();
                }
            }));
        }
        else { // 没有保存到通讯录，需要添加
            MucApi.joinMuc(myUid, roomInfo.getShortRoomJid()).execute(addCallback(new RequestCallback<BaseResponse>() {
                @Override
                public void onRequestFailure(BaseResponse error) {
                    removeCallback(this);
                    ToastUtils.dismissProgressDialog();
                    ToastUtils.showToast(R.string.modify_fail);
                }

                @Override
                public void onRequestSuccess(BaseResponse response) {
                    removeCallback(this);
                    onSaveContactsToggled();
                }
            }));
        }
    }

    private void onSaveContactsToggled()
    {
        ToastUtils.dismissProgressDialog();
        ToastUtils.showToast(R.string.modify_success);

        // The service receives the negated flag before roomInfo is flipped, so both end up holding
        // the same new value; the row's selected state is then read from roomInfo.
        getService().setRoomSaved(roomInfo.getShortRoomJid(), !roomInfo.isSave());

        roomInfo.setSave(!roomInfo.isSave());
        findViewById(R.id.set_save_contacts).setSelected(roomInfo.isSave());
    }

    private void updateMyNickView()
    {
        // Sets the label from the first member whose jid is the current user's; if the user is not
        // in the list, the label keeps its previous text.
        for (RoomMember member : members) {
            if (isMe(member.getShortJid())) {
                myNickView.setText(member.getNick());
                break;
            }
        }
    }

    private void showRoomNameDialog()
    {
        // The old name is captured so that confirming with no change is rejected. Input is limited
        // to 10 characters and trimmed, so "  Team " against an old name "Team" shows the
        // please_valid_characters toast.
        final String oldName = roomInfo.getNick();
        ReplyDialog dlg = new ReplyDialog(ChatRoomSettingActivity.this);
        dlg.setTitle(getString(R.string.modify_chat_room_name));
        dlg.setInputText(oldName);
        dlg.setMaxLength(10);
        dlg.setListener(new ReplyDialog.OnReplyListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(String groupName) {
                groupName = groupName.trim();
                if (StringUtils.isEmpty(groupName) || StringUtils.isEqual(groupName, oldName)) {
                    ToastUtils.showToast(R.string.please_valid_characters);
                }
                else {
                    modifyRoomName(groupName);
                }
            }
        });
        dlg.show();
    }

    /**
     * 弹出修改群内昵称对话框
     */
    private void showMyNickDialog()
    {
        ReplyDialog dlg = new ReplyDialog(ChatRoomSettingActivity.this);
        dlg.setTitle(getString(R.string.modify_my_nick));
        dlg.setInputHint(getString(R.string.nick_in_room));
        // oldNick stays null when the current user is not in the list, in which case the input is
        // not prefilled; its final copy exists so the anonymous listener can capture it.
        String oldNick = null;
        for (RoomMember member : members) {
            if (member.getShortJid().equals(myJid)) {
                oldNick = member.getNick();
                dlg.setInputText(oldNick);
                break;
            }
        }

        dlg.setMaxLength(10);
        final String finalOldNick = oldNick;
        dlg.setListener(new ReplyDialog.OnReplyListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(String nickName) {
                nickName = nickName.trim();
                // Empty input, or input equal to the current nick after trimming, only shows a
                // toast; anything else is sent to the server.
                if (StringUtils.isEmpty(nickName) || StringUtils.isEqual(nickName, finalOldNick)) {
                    ToastUtils.showToast(R.string.please_valid_characters);
                }
                else {
                    modifyMyNick(nickName);
                }
            }
        });
        dlg.show();
    }

    private void deleteRoom()
    {
        // Exiting is asynchronous: the progress dialog stays up until onEvent receives
        // ISSUE_DEL_ROOM_SUCCESS for this room.
        ToastUtils.showProgressDialogRes(this, R.string.del_group_room, true, true);
        getService().exitRoom(roomInfo.getShortRoomJid());
    }

    @Override
    public void onEvent(EventType type, Object aData)
    {
        // Event data is matched against this room by its string form, so events for other rooms
        // are ignored.
        switch (type) {
            case ISSUE_DEL_ROOM_SUCCESS:
                if (TextUtils.equals(aData.toString(), roomJid)) {
                    ToastUtils.showToast(R.string.delete_room_successfully);
                    ToastUtils.dismissProgressDialog();
                    // Closes the other multi-chat activities as well as this one, since the room
                    // no longer exists.
                    ActivityFinisher.finishMultiChatActivities();
                    finish();
                }
                break;

            case ISSUE_ROOM_USER_CHANGED:
                if (aData != null && TextUtils.equals(aData.toString(), roomJid)) {
                    // Passes false so a refresh after a member change that finds the room gone
                    // finishes quietly, without the deleted-room toast.
                    refreshRoom(false);
                }
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes this observer for both event types subscribed in initData.
        EventBus.getInstance().unsubscribe(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Passes true so that, if the room vanished while this screen was in the background, the
        // user sees the deleted-room toast.
        refreshRoom(true);

        topRoomList = (ArrayList<String>)CacheManager.getObjectSubCache().get(CacheKey.TOP_LIST);
        // A missing list is created and stored at once, so the in-place edits made in onClick act
        // on the cached object itself.
        if (topRoomList == null) {
            topRoomList = new ArrayList<String>();
            CacheManager.getObjectSubCache().put(CacheKey.TOP_LIST, topRoomList);
        }
        findViewById(R.id.set_chat_room_top).setSelected(topRoomList.contains(roomJid));
    }

    private void refreshRoom(boolean isSyn)
    {
        // The lookup key comes from the previous roomInfo; a null result means the room left the
        // cache, so every multi-chat screen is closed.
        roomInfo = MessageCache.getInstance().getConversation(roomInfo.getShortRoomJid());

        if (roomInfo == null) {
            ActivityFinisher.finishMultiChatActivities();
            finish();
            if (isSyn) {
                ToastUtils.showToast(R.string.delete_room_note);
            }
        }
        else {
            isAdmin = myJid.equals(roomInfo.getShortAdminJid());

            // Reloads a fresh member copy, then refreshes the count row, the grid, the title and
            // the user's own nick from it.
            members = MessageCache.getInstance().getMembersCopy(roomInfo.getShortRoomJid());

            updateMemberCount();

            memberAdapter.notifyDataSetChanged();

            updateRoomName();
            updateMyNickView();
        }
    }
}
