/*
 * Lets the user pick a friend from a flat alphabetical list or from a grouped expandable list,
 * switched by two tabs, or move on to chat-room selection. What happens with the chosen friend
 * depends on the starting intent. If it has a "hotchat" extra, the content in its string extras is
 * forwarded to ChatActivity. If it has none, the friend's own details are returned to the caller
 * with setResult. onCreate builds the visible friend list through FriendManager, and each onResume
 * replaces it with the cached FRIENDS_LIST when one exists. The friends field must stay
 * index-aligned with the adapter rows.
 */
package com.galrarel.android.hotchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.chat.ChatActivity;
import com.galrarel.android.hotchat.adapter.FriendListAdapter;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.ui.letterview.SideBar;
import com.galrarel.android.hotchat.ui.main.center.contacts.user_group.UserGroupAdapter;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.SendNewsLinkDialog;

import java.util.List;

public class SelectedFriendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
    ExpandableListView.OnChildClickListener{

    /**
     * Alphabet strip; touching a letter scrolls friendList to the first friend under that letter.
     */
    private SideBar sideBar;
    /**
     * Shows the touched letter while the side bar is being dragged.
     */
    private TextView dialogView;
    private ListView friendList;
    private FriendListAdapter adapter;
    /**
     * Rows behind the flat list, indexed by onItemClick; stays null until a non-null FriendList
     * has been found.
     */
    private List<FriendList.Friend> friends;

    /**
     * Tab header for the flat list; the selected state of the two tabs is toggled together in
     * onClick.
     */
    private View hotUserTab;
    private View friendGroupTab;

    /**
     * Supplies the grouped view; onChildClick asks it for the friend at a group and child
     * position.
     */
    private UserGroupAdapter groupAdapter;

    /**
     * True from onResume until the next onPause.
     */
    private boolean resumed;

    /**
     * Replaces the adapter model and friends with the cached list; when the cache holds nothing,
     * the list built in onCreate stays in use.
     */
    private void loadFriends() {
        FriendList friendModel = (FriendList) CacheManager
                .getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        if (friendModel != null) {
            adapter.setModel(friendModel);
            friends = friendModel.getFriends();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes one of three paths. With "hotchat" and "nick", a yes/no dialog asks before opening
     * ChatActivity with a short set of extras. With "hotchat" but no "nick", the full payload is
     * forwarded. Without "hotchat", the friend's details are returned as the activity result.
     */
    private void openFriendChat(final FriendList.Friend friend) {
        if(getIntent().getStringExtra("hotchat") != null){
            if(getIntent().getStringExtra("nick") != null) {
                YesNoDialog dialog = new YesNoDialog(this);
                // Title is the concatenation of the send string, the nick extra, the give_card
                // string, the friend's display name and a question mark.
                dialog.setTitle(getString(R.string.send) + getIntent().getStringExtra("nick") + LibApplication.getStringRes(R.string.give_card) + friend.getDisplayName() + "?");
                dialog.setListener(new YesNoDialog.OnYesNoListener() {
                    @Override
                    public void onConfirm(YesNoDialog yesNoDialog) {
                        // Only jid, nick, photo, hotchat and sex go to the chat on this path, and
                        // this screen is finished after the chat starts.
                        final Intent intent = new Intent(SelectedFriendActivity.this, ChatActivity.class);
                        intent.putExtra("jid", friend.getJid());
                        intent.putExtra("nick", getIntent().getStringExtra("nick"));
                        intent.putExtra("photo", getIntent().getStringExtra("photo"));
                        intent.putExtra("hotchat", getIntent().getStringExtra("hotchat"));
                        intent.putExtra("sex", getIntent().getStringExtra("sex"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onCancel(YesNoDialog yesNoDialog) {

                    }
                });
                dialog.show();
            }else{
                // Forwards the whole payload, plus the friend's display name as "alias", to a
                // one-to-one chat with that friend.
                final Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("jid", friend.getJid());
                intent.putExtra("alias", friend.getDisplayName());
                intent.putExtra("nick", getIntent().getStringExtra("nick"));
                intent.putExtra("photo", getIntent().getStringExtra("photo"));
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
                intent.putExtra("sex", getIntent().getStringExtra("sex"));
                intent.putExtra("audio_url", getIntent().getStringExtra("audio_url"));
                intent.putExtra("duration", getIntent().getStringExtra("duration"));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);;
                // The key is checked exactly as spelled; when present, the user confirms the news
                // link before the chat opens.
                if(getIntent().getStringExtra("send_news_to_friedns") != null) {
                    final SendNewsLinkDialog newsDialog = new SendNewsLinkDialog(this);
                    newsDialog.setTitle(getIntent().getStringExtra("title"));
                    newsDialog.setHeadPic(getIntent().getStringExtra("picUrl"));
                    newsDialog.setListener(new SendNewsLinkDialog.OnSendNewsListener() {
                        @Override
                        public void onConfirm() {
                            startActivity(intent);
                            newsDialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            // Cancel also finishes this screen, so backing out of the news dialog
                            // leaves the picker altogether.
                            newsDialog.dismiss();
                            finish();
                        }
                    });
                    newsDialog.show();
                }else{
                    startActivity(intent);
                    finish();
                }
            }
        }else{
            // No "hotchat" extra means the caller wants a friend's card back rather than a chat.
            YesNoDialog dialog = new YesNoDialog(this);
            dialog.setTitle(LibApplication.getStringFormat(R.string.send_card_chat, friend.getDisplayName()));
            dialog.setListener(new YesNoDialog.OnYesNoListener() {
                @Override
                public void onConfirm(YesNoDialog yesNoDialog) {
                    // This intent names no component; it only carries result data that the caller
                    // receives as RESULT_OK.
                    final Intent intent = new Intent();
                    intent.putExtra("country", friend.getCountryCode());
                    intent.putExtra("phone", friend.getPhone());
                    // The "hotchat" key carries the friend's getAya() value here, not a forwarded
                    // extra.
                    intent.putExtra("hotchat", friend.getAya());
                    intent.putExtra("jid", friend.getJid());
                    intent.putExtra("nick", friend.getNickName());
                    intent.putExtra("photo", friend.getPhoto());
                    intent.putExtra("sex", friend.getGender());
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onCancel(YesNoDialog yesNoDialog) {

                }
            });
            dialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes friends directly, so that list must match the adapter's rows.
        openFriendChat(friends.get(position));
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The group adapter may return null for a position; the click is still consumed by
        // returning true.
        FriendList.Friend friend = groupAdapter.getFriend(groupPosition, childPosition);
        if (friend != null) {
            openFriendChat(friend);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            // The two tabs switch between the flat list container and the grouped list container
            // by toggling visibility and selected state.
            case R.id.hot_user:
                hotUserTab.setSelected(true);
                friendGroupTab.setSelected(false);
                findViewById(R.id.friend_list).setVisibility(View.VISIBLE);
                findViewById(R.id.friend_group_list).setVisibility(View.GONE);
                break;
            case R.id.friend_group:
                hotUserTab.setSelected(false);
                friendGroupTab.setSelected(true);
                findViewById(R.id.friend_list).setVisibility(View.GONE);
                findViewById(R.id.friend_group_list).setVisibility(View.VISIBLE);
                break;
            case R.id.chat_room:
                // Forwards the payload, including the starting intent's "jid", to the chat-room
                // picker; this screen is not finished, so back returns here.
                final Intent intent = new Intent(this, SelectChatRoomActivity.class);
                intent.putExtra("jid", getIntent().getStringExtra("jid"));
                intent.putExtra("nick", getIntent().getStringExtra("nick"));
                intent.putExtra("photo", getIntent().getStringExtra("photo"));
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
                intent.putExtra("sex", getIntent().getStringExtra("sex"));
                intent.putExtra("audio_url", getIntent().getStringExtra("audio_url"));
                intent.putExtra("duration", getIntent().getStringExtra("duration"));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friend);

        hotUserTab = findViewById(R.id.hot_user);
        friendGroupTab = findViewById(R.id.friend_group);
        hotUserTab.setOnClickListener(this);
        hotUserTab.setSelected(true);
        friendGroupTab.setOnClickListener(this);

        friendList = (ListView) findViewById(R.id.select_friend_list);
        sideBar = (SideBar) findViewById(R.id.select_friend_sidebar);
        dialogView = (TextView) findViewById(R.id.select_friend_dialog);
        friendList.setOnItemClickListener(this);
        sideBar.setShowView(dialogView);
        sideBar.setTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Uses only the letter's first character; -1 means no friend falls under it. The
                // header count is added because ListView positions include headers, so section
                // position 5 with one header selects row 6.
                int position = adapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    friendList.setSelection(position + friendList.getHeaderViewsCount());
                }
            }
        });
        findViewById(R.id.back).setOnClickListener(this);

        // The adapter is built even when the model is null, so the side bar always has a section
        // indexer. It is attached to the list only when a model exists.
        FriendList friendModel = FriendManager.buildVisibleFriendList();
        adapter = new FriendListAdapter(this, friendModel);
        if (friendModel != null) {
            friends = friendModel.getFriends();
            friendList.setAdapter(adapter);
        }
        sideBar.setSectionIndexer(adapter);

        ExpandableListView mGroupList = (ExpandableListView)findViewById(R.id.user_group_list);

        mGroupList.setGroupIndicator(null);
        mGroupList.setDividerHeight(0);
        groupAdapter = new UserGroupAdapter(this);
        // Both views start from the same FriendList, but loadFriends later refreshes only the flat
        // list's adapter.
        groupAdapter.setFriendList(friendModel);
        mGroupList.setAdapter(groupAdapter);
        // 设置子项点击监听事件
        mGroupList.setOnChildClickListener(this);
        mGroupList.setEmptyView(findViewById(R.id.empty_view));

        // The chat-room entry is shown only when "forward" equals "cha_list_forward"; its click
        // listener is set either way.
        String forward = getIntent().getStringExtra("forward");
        if(forward != null && "cha_list_forward".equals(forward)){
            findViewById(R.id.chat_room).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.chat_room).setVisibility(View.GONE);
        }
        findViewById(R.id.chat_room).setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here so the flag reports false while the screen is paused.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Runs on every resume, including the first one after onCreate, so a cached list takes
        // over from the one FriendManager built.
        loadFriends();
    }
}
