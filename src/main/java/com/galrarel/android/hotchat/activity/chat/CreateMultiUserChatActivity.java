/*
 * Lets the user pick friends and create a group chat room from them. onCreate builds the visible
 * friends list and feeds it to two inherited pickers: memberModel, an alphabetical list with a
 * letter sidebar, and selectionStore, a grouped expandable list. Pressing create runs
 * createChatRoom, which validates the selection and derives a room id. It then records a pending
 * entry in CreateRoomCache and asks the service to create the room on an AsyncTask. A true result
 * only records createdRoomJid. The ISSUE_CREATE_ROOM_SUCCESS event, heard while the screen is
 * resumed, opens the new room and clears the creating flag that blocks repeat attempts.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.ContactGroupAdapter;
import com.galrarel.android.hotchat.adapter.ContactsAdapter;
import com.galrarel.android.hotchat.adapter.PersonInfo;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.model.CreateRoomCache;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.RoomMember;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.ui.ActivityFinisher;
import com.galrarel.android.hotchat.ui.letterview.SideBar;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateMultiUserChatActivity extends ChatRoomMemberManagerActivity implements
        View.OnClickListener, Observer {
    private View hotUserTab;
    private View friendGroupTab;
    private ListView friendListView;
    /**
     * save comes from the "save" extra and is passed to both the cache entry and createRoom.
     * creating stays true from the start of an attempt until a check fails, the service reports
     * failure, or the success event is handled.
     */
    private boolean save, creating;
    /**
     * The id sent to the service. onEvent ignores success events for any other room.
     */
    private String createdRoomJid;

    private void createChatRoom() {
        // While an attempt is pending, another tap only shows a toast.
        if (creating) {
            ToastUtils.showToast(R.string.creating_room);
            return;
        }
        // Set before the checks. Every early return below resets it, so a rejected attempt does
        // not lock the create button.
        creating = true;
        FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        // The friends list is needed to turn each picked contact into full room member details.
        if (friendList == null || friendList.getFriends() == null || friendList.getFriends().size() == 0) {
            ToastUtils.showToast(R.string.not_has_friend);
            creating = false;
            return;
        }

        final List<PersonInfo> selectedMembers = memberModel.getPreselectedContacts();

        // The creator is added separately, so 2 picks make a room of three. 199 picks make 200
        // members; 200 or more picks are rejected.
        if (selectedMembers.size() < 2) {
            ToastUtils.showToast(R.string.create_mulchat_select_user_hint);
            creating = false;
            return;
        } else if (selectedMembers.size() > 199) {
            ToastUtils.showToast(R.string.chat_room_max_member);
            creating = false;
            return;
        }

        // check connection status
        if (!isConnected()) {
            creating = false;
            ToastUtils.showToast(R.string.creat_connected_the_service);
            return;
        }

        final UserInfo user = CurrentUserManager.getCurrentUser();
        final String shortJid = user.getShortJid();

        // The short jid is followed by the millisecond clock and then hashed to hex. This gives a
        // new id for each attempt made at a different millisecond.
        String tmpRoomId = shortJid + System.currentTimeMillis();
        String tmpRoomJid;
        try {
            tmpRoomJid = Md5Util.hexDigest(tmpRoomId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            creating = false;
            ToastUtils.showToast(R.string.generate_room_id_failure);
            return;
        }

        // A final copy so the AsyncTask below can capture it.
        final String roomId = tmpRoomJid;
        // members maps each picked contact's url, used as its jid, to its display name for
        // createRoom. infos holds full details, with the creator first, for the cache entry.
        final Map<String, String> members = new HashMap<>();
        final List<RoomMember> infos = new ArrayList<>();

        infos.add(new RoomMember(shortJid, user.getNickname(), user.getHeadPortrait(), user.getAya(), user.getGender(), null));
        for (PersonInfo personInfo : selectedMembers) {
            members.put(personInfo.getUrl(), personInfo.getName());
            // The picked contact's url is the key into the friends map.
            FriendList.Friend friend = friendList.getFriendsByJid().get(personInfo.getUrl());
            infos.add(new RoomMember(friend.getJid(), friend.getNickName(), friend.getPhoto(), friend.getAya(), friend.getGender(), null));
        }

        // The dialog stays up until the service reports failure or the success event arrives.
        ToastUtils.showProgressDialogRes(this, R.string.creating_room, true, true);

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return createRoomInBackground(params);
            }

            protected Boolean createRoomInBackground(Object... params) {
                // The pending entry, keyed by room id, is saved and stale entries are evicted on
                // the background thread, before createRoom is called.
                CreateRoomCache createRoomCache = CreateRoomCache.load();
                createRoomCache.getEntries().put(roomId, new CreateRoomCache.PrepareEntry(roomId, shortJid, infos, save));
                createRoomCache.evictStale();
                // The Boolean travels as Object, because the raw AsyncTask's doInBackground
                // returns Object; onPostExecute casts it back.
                return getService().createRoom(roomId, user.getNickname(), members, save);
            }

            @Override
            protected void onPostExecute(Object o) {
                onCreateResult((Boolean)o);
            }

            protected void onCreateResult(Boolean result) {
                // Success only records the id; navigation waits for the event. On failure the
                // attempt is undone: toast, reset flag, close dialog.
                if (result) {
                    createdRoomJid = roomId;
                } else {
                    ToastUtils.showToast(R.string.failed_create_room);
                    creating = false;
                    ToastUtils.dismissProgressDialog();
                }
            }
        }.execute();
    }

    @Override
    public void onEvent(EventType type, Object params) {
        if (EventType.ISSUE_CREATE_ROOM_SUCCESS.equals(type)) {
            // The event's params stringify to the jid of the room that was created.
            String roomJid = params.toString();
            // TextUtils.equals tolerates a null createdRoomJid, so events that arrive before this
            // screen's own room exists are ignored.
            if (TextUtils.equals(roomJid, createdRoomJid)) {
                finish();
                // The new room opens with its jid and is_create true. Every other listed extra is
                // copied unchanged from the intent that opened this picker, and absent ones are
                // copied as null.
                Intent intent = new Intent(this, MultiChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("jid", roomJid);
                intent.putExtra("is_create", true);
                intent.putExtra("nick", getIntent().getStringExtra("nick"));
                intent.putExtra("photo", getIntent().getStringExtra("photo"));
                intent.putExtra("sex", getIntent().getStringExtra("sex"));
                intent.putExtra("hotchat", getIntent().getStringExtra("hotchat"));
                intent.putExtra("txt", getIntent().getStringExtra("txt"));
                intent.putExtra("image", getIntent().getStringExtra("image"));
                intent.putExtra("address", getIntent().getStringExtra("address"));
                intent.putExtra("latitude", getIntent().getStringExtra("latitude"));
                intent.putExtra("longitude", getIntent().getStringExtra("longitude"));
                intent.putExtra("picAddress", getIntent().getStringExtra("picAddress"));
                intent.putExtra("video_url", getIntent().getStringExtra("video_url"));
                intent.putExtra("picture_url", getIntent().getStringExtra("picture_url"));
                intent.putExtra("picUrl", getIntent().getStringExtra("picUrl"));
                intent.putExtra("title", getIntent().getStringExtra("title"));
                intent.putExtra("linkUrl", getIntent().getStringExtra("linkUrl"));
                intent.putExtra("blogid", getIntent().getStringExtra("blogid"));
                intent.putExtra("siteid", getIntent().getStringExtra("siteid"));
                intent.putExtra("picnewstype", getIntent().getStringExtra("picnewstype"));
                intent.putExtra("width", getIntent().getStringExtra("width"));
                intent.putExtra("height", getIntent().getStringExtra("height"));
                intent.putExtra("duration", getIntent().getStringExtra("duration"));
                intent.putExtra("size", getIntent().getStringExtra("size"));
                intent.putExtra("audio_url", getIntent().getStringExtra("audio_url"));
                intent.putExtra("duration", getIntent().getStringExtra("duration"));
                // CLEAR_TOP is combined with the SINGLE_TOP added above, and then other chat
                // activities are finished as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                ActivityFinisher.finishChatActivities();
                ToastUtils.showToast(R.string.success_create_room);
                creating = false;
                ToastUtils.dismissProgressDialog();
            }
        }
    }

    @Override
    public void onSelectionChanged(String jid, boolean selected) {
        super.onSelectionChanged(jid, selected);
        // Create is visible as soon as one contact is picked; the two-contact minimum is enforced
        // only in createChatRoom.
        findViewById(R.id.create).setVisibility(memberModel.getPreselectedContacts().size() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Every clicked view is marked selected first, so the tab cases below set both tabs
        // explicitly.
        v.setSelected(true);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.hot_user:
                friendGroupTab.setSelected(false);
                hotUserTab.setSelected(true);
                findViewById(R.id.friend_list).setVisibility(View.VISIBLE);
                findViewById(R.id.friend_group_list).setVisibility(View.GONE);
                break;

            case R.id.friend_group:
                friendGroupTab.setSelected(true);
                hotUserTab.setSelected(false);
                findViewById(R.id.friend_list).setVisibility(View.GONE);
                findViewById(R.id.friend_group_list).setVisibility(View.VISIBLE);
                break;

            case R.id.create:
                // Network availability is checked here, and the service connection inside
                // createChatRoom.
                if (NetworkUtil.isNetworkAvailable()) {
                    createChatRoom();
                } else {
                    ToastUtils.showToast(R.string.no_network);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_multiuserchat);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.create).setOnClickListener(this);
        hotUserTab = findViewById(R.id.hot_user);
        friendGroupTab = findViewById(R.id.friend_group);
        hotUserTab.setOnClickListener(this);
        hotUserTab.setSelected(true);
        friendGroupTab.setOnClickListener(this);
        friendListView = (ListView) findViewById(R.id.select_friend_list);
        SideBar sideBar = (SideBar) findViewById(R.id.select_friend_sidebar);
        TextView dialog = (TextView) findViewById(R.id.select_friend_dialog);
        sideBar.setShowView(dialog);
        View groupView = View.inflate(this, R.layout.griview_head, null);
        // The header shifts list positions, which is why the sidebar jump adds
        // getHeaderViewsCount.
        friendListView.addHeaderView(groupView);
        groupView.findViewById(R.id.select_members);

        sideBar.setTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = memberModel.getPositionForSection(s.charAt(0));
                // -1 means no contact falls under that letter, so the list does not move.
                if (position != -1) {
                    friendListView.setSelection(position + friendListView.getHeaderViewsCount());
                }
            }
        });

        FriendList friendList = FriendManager.buildVisibleFriendList();

        memberModel = new ContactsAdapter(this, friendList, this);
        selectionStore = new ContactGroupAdapter(this, friendList, this);
        // A jid passed in, as ChatSettingActivity does, is disabled in both pickers so that person
        // cannot be selected again.
        String jid = getIntent().getStringExtra("jid");
        save = getIntent().getBooleanExtra("save", false);

        if (!TextUtils.isEmpty(jid)) {
            memberModel.disableContact(jid);
            selectionStore.disableMember(jid);
        }
        friendListView.setAdapter(memberModel);
        sideBar.setSectionIndexer(memberModel);
        initMemberGrid();
        ExpandableListView exListView = (ExpandableListView) findViewById(R.id.user_group_list);
        exListView.setGroupIndicator(null);
        exListView.setDividerHeight(0);
        exListView.setAdapter(selectionStore);
        exListView.setEmptyView(findViewById(R.id.empty_view));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Subscribed only between onResume and onPause, so the success event is handled only while
        // this screen is in the foreground.
        EventBus.getInstance().unsubscribe(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getInstance().subscribe(EventType.ISSUE_CREATE_ROOM_SUCCESS, this);
    }
}
