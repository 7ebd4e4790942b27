/*
 * Lets the user pick friends to add to one of three lists, chosen by the "flag" extra stored in
 * listType, and sends one add request per friend picked. onCreate builds a flat ContactsAdapter
 * and a grouped ContactGroupAdapter and stores them in the inherited memberModel and
 * selectionStore fields. It then disables friends already on the chosen list, using the server
 * response cached for that list. On confirm, getSelectedUserIds turns the adapter's preselected
 * contacts into account ids, and each one is sent through UserSelectApi before the screen closes.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.ContactGroupAdapter;
import com.galrarel.android.hotchat.adapter.ContactsAdapter;
import com.galrarel.android.hotchat.adapter.PersonInfo;
import com.galrarel.android.hotchat.adapter.RoundAvatarAdapter;
import com.galrarel.android.hotchat.activity.chat.ChatRoomMemberManagerActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.UserSelectApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.ContactListResponse;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.ui.letterview.SideBar;

import java.util.ArrayList;
import java.util.List;

public class AddCircleBlackListActivity extends ChatRoomMemberManagerActivity implements View.OnClickListener {

    private ListView friendListView;
    private View hotUserTab;
    private View friendGroupTab;
    private String listType;// 0: blackList; 1: noWatchFriendsList; 2: noWatchMineList
    private RoundAvatarAdapter selectedMemberAdapter;

    /**
     * Sends one change to one list for the current user. Both outcomes only call removeCallback,
     * so the user never hears of success or failure and nothing waits for the reply.
     */
    private void  sendListRequest(String account, String type, String action) {

        UserSelectApi.updateSelect(CurrentUserManager.getCurrentUser().getAccount(), account, type, action).execute(addCallback(new RequestCallback<BaseResponse>() {
            @Override
            public void onRequestSuccess(BaseResponse data) {

                removeCallback(this);
            }

            @Override
            public void onRequestFailure(BaseResponse data) {
                removeCallback(this);
            }
        }));

    }

    // Disables contacts that are already on the chosen list
    private void sortMembers() {
        // The cached ContactListResponse read depends on listType, and every jid in it is disabled
        // in memberModel. Nothing is disabled if no response is cached or listType is none of "0",
        // "1" or "2". listType must not be null, so the starting intent needs the "flag" extra.
        if (listType.equals("1")) {
            ContactListResponse mListResponse = (ContactListResponse) CacheManager.getObjectSubCache().get(
                    CacheKey.NOT_WATCH_FRIEND_CIRCLE);
            if (mListResponse != null) {
                for (int i = 0; i < mListResponse.getNotWatchFriendCircleList().size(); i++) {
                    memberModel.disableContact(mListResponse.getNotWatchFriendCircleList().get(i).getJid());
                }

            }
        } else if (listType.equals("2")) {
            ContactListResponse mListResponse = (ContactListResponse) CacheManager.getObjectSubCache().get(
                    CacheKey.NOT_WATCH_MINE_CIRCLE);
            if (mListResponse != null) {
                for (int i = 0; i < mListResponse.getNotWatchMineCircleList().size(); i++) {
                    memberModel.disableContact(mListResponse.getNotWatchMineCircleList().get(i).getJid());
                }
            }
        } else if (listType.equals("0")) {
            ContactListResponse mListResponse = (ContactListResponse) CacheManager.getObjectSubCache().get(
                    CacheKey.BLACK_LIST);
            if (mListResponse != null) {
                for (int i = 0; i < mListResponse.getBlacklist().size(); i++) {
                    memberModel.disableContact(mListResponse.getBlacklist().get(i).getJid());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_circle_black_list_activity);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.content_clear).setOnClickListener(this);

        hotUserTab = findViewById(R.id.hot_user);
        friendGroupTab = findViewById(R.id.friend_group);
        hotUserTab.setOnClickListener(this);
        hotUserTab.setSelected(true);
        friendGroupTab.setOnClickListener(this);

        friendListView = (ListView) findViewById(R.id.friend_list);
        SideBar sidBar = (SideBar) findViewById(R.id.select_friend_sidebar);
        TextView dialog = (TextView) findViewById(R.id.select_friend_dialog);

        sidBar.setShowView(dialog);
        sidBar.setTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                char letter = s.charAt(0);
                // getPositionForSection returns -1 when no friend falls under the letter, and then
                // the list stays where it is.
                int section = memberModel.getPositionForSection(letter);
                if (section != -1) {
                    // setSelection counts header views as positions, so the adapter position is
                    // shifted by the header count.
                    friendListView.setSelection(section + friendListView.getHeaderViewsCount());
                }
            }
        });

        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher only shows or hides the clear button; typing does not filter the
                // list here.
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById(R.id.content_clear).setVisibility(View.GONE);

                } else {
                    findViewById(R.id.content_clear).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Read here because sortMembers and the btn_ok branch both call equals on it.
        listType = getIntent().getStringExtra("flag");

        FriendList items = FriendManager.buildVisibleFriendList();
        memberModel = new ContactsAdapter(this, items, this);
        // Both adapters are built from the same FriendList, so the flat view and the grouped view
        // show the same friends.
        selectionStore = new ContactGroupAdapter(this, items, this);
        friendListView.setAdapter(memberModel);
        sidBar.setSectionIndexer(memberModel);

        initMemberGrid();

        ExpandableListView groupListView = (ExpandableListView) findViewById(R.id.user_group_list);
        groupListView.setGroupIndicator(null);
        groupListView.setDividerHeight(0);
        groupListView.setAdapter(selectionStore);
        groupListView.setEmptyView(findViewById(R.id.empty_view));
        // Must come after memberModel is assigned above, because it disables entries in that
        // adapter.
        sortMembers();

        selectedMemberAdapter = new RoundAvatarAdapter(this);
        ((GridView) findViewById(R.id.select_members)).setAdapter(selectedMemberAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // The two tabs swap which container is visible and mirror that in their selected
            // state, so only one of the flat list and the group list shows at a time.
            case R.id.hot_user:
                friendGroupTab.setSelected(false);
                hotUserTab.setSelected(true);
                findViewById(R.id.friend_list_rl).setVisibility(View.VISIBLE);
                findViewById(R.id.friend_group_list).setVisibility(View.GONE);
                break;
            case R.id.friend_group:
                friendGroupTab.setSelected(true);
                hotUserTab.setSelected(false);
                findViewById(R.id.friend_list_rl).setVisibility(View.GONE);
                findViewById(R.id.friend_group_list).setVisibility(View.VISIBLE);
                break;
            case R.id.content_clear:
                ((EditText) findViewById(R.id.search)).setText("");
                break;
            case R.id.btn_ok:
                // With no selection, or a listType other than the three values, nothing is sent,
                // but the screen still closes below.
                if (getSelectedUserIds().size() > 0) {

                    // Each branch passes the same string as listType as the type.
                    // getSelectedUserIds rebuilds the id list on every call inside these loops.
                    if (listType.equals("1")) {
                        for (int i = 0; i < getSelectedUserIds().size(); i++) {
                            sendListRequest((String) getSelectedUserIds().get(i), "1", "add");

                        }
                    } else if (listType.equals("2")) {
                        for (int i = 0; i < getSelectedUserIds().size(); i++) {
                            sendListRequest((String) getSelectedUserIds().get(i), "2", "add");

                        }
                    } else if (listType.equals("0")) {
                        for (int i = 0; i < getSelectedUserIds().size(); i++) {
                            sendListRequest((String) getSelectedUserIds().get(i), "0", "add");

                        }

                    }
                }
                // Runs as soon as the requests are started, without waiting for any response.
                finish();
                break;
            default:
                break;

        }

    }

    /**
     * Each preselected contact's url is used as a jid to find the friend, and that friend's getAya
     * value is added to the list. The lookup result is used directly, so every preselected contact
     * must resolve to a friend. An empty selection gives an empty list.
     */
    private List getSelectedUserIds() {
        List<PersonInfo> counters = memberModel.getPreselectedContacts();
        List selectItem = new ArrayList();
        if (counters.size() > 0) {
            for (PersonInfo counter : counters) {
                selectItem.add(FriendManager.findFriendByJid(counter.getUrl()).getAya());
            }
        }
        return selectItem;
    }

    @Override
    public void onSelectionChanged(String userId, boolean selected) {
        // Adds nothing beyond the superclass behaviour.
        super.onSelectionChanged(userId, selected);
    }

}
