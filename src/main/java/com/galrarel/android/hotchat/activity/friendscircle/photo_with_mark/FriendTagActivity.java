/*
 * Lets the user pick one friend from an alphabetical list, a grouped list or a search popup, and
 * returns that friend to the caller. onCreate sets the layout, then initViews creates the tab
 * views and adapters. setupViews wires the lists, side index and popup, and loads the visible
 * friend list without the friends whose aya value is in the "filter_friend" extra. Each selection
 * path ends in finishWithSelection, which puts the friend in the "select_friend" extra with
 * RESULT_OK. The back key first closes the popup if it is open.
 */
package com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.FriendGroupAdapter;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.FriendTagAdapter;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.ui.letterview.SideBar;

import java.util.HashSet;

public class FriendTagActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener, PersonTagPopupWindow.OnPersonSelectListener {
    protected FriendTagAdapter contactAdapter;
    protected FriendGroupAdapter groupAdapter;

    /**
     * Must run before setupViews, which reads the tab views and adapters created here.
     */
    private void initViews() {
        hotUserTab = findViewById(R.id.hot_user);
        friendGroupTab = findViewById(R.id.friend_group);
        contactAdapter = new FriendTagAdapter(this);
        groupAdapter = new FriendGroupAdapter(this);
    }

    /**
     * With a null friend the activity finishes without setting a result. The caller then gets
     * whatever result was set before, which is RESULT_CANCELED if none was.
     */
    private void finishWithSelection(FriendList.Friend friend) {
        if (friend != null) {
            Intent intent = getIntent();
            intent.putExtra("select_friend", friend);
            setResult(RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(0, R.anim.marks_exit);
    }

    /**
     * Keeps the two tabs exclusive: each tab's selected state and its list's visibility flip
     * together.
     */
    private void showTab(boolean isFriend) {
        hotUserTab.setSelected(isFriend);
        friendGroupTab.setSelected(!isFriend);
        findViewById(R.id.friend_list).setVisibility(isFriend ? View.VISIBLE : View.GONE);
        findViewById(R.id.friend_group_list).setVisibility(!isFriend ? View.VISIBLE : View.GONE);
    }

    private View hotUserTab;
    private View friendGroupTab;

    private void setupViews() {
        // The friend tab starts selected.
        hotUserTab.setSelected(true);
        hotUserTab.setOnClickListener(this);
        friendGroupTab.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.create).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_search).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_search).setOnClickListener(this);
        final ListView listView = (ListView) findViewById(R.id.select_friend_list);
        listView.setAdapter(contactAdapter);
        listView.setSelector(R.color.transparent);
        listView.setOnItemClickListener(this);
        SideBar sideBar = (SideBar) findViewById(R.id.select_friend_sidebar);
        sideBar.setSectionIndexer(contactAdapter);
        TextView dialog = (TextView) findViewById(R.id.select_friend_dialog);
        sideBar.setShowView(dialog);
        sideBar.setTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Maps the touched letter to the first list position in that section. -1 means no
                // friend falls under that letter, so the list stays put. Header views are added
                // because setSelection counts them.
                int position = contactAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position + listView.getHeaderViewsCount());
                }
            }
        });
        ExpandableListView groupList = (ExpandableListView) findViewById(R.id.user_group_list);
        groupList.setOnChildClickListener(this);
        groupList.setGroupIndicator(null);
        groupList.setDividerHeight(0);
        groupList.setSelector(R.color.transparent);
        groupList.setAdapter(groupAdapter);
        groupList.setEmptyView(findViewById(R.id.empty_view));
        // Holds the aya values of friends to exclude; without this extra the full visible list is
        // shown.
        HashSet<String> filterData = (HashSet<String>) getIntent().getSerializableExtra("filter_friend");
        FriendList model = FriendManager.buildVisibleFriendList();
        if (filterData != null) {
            // Walks backwards so that removing an entry does not shift the indices still to be
            // visited.
            for (int i = model.getFriends().size() - 1; i >= 0; i--) {
                FriendList.Friend friend = model.getFriends().get(i);
                if (filterData.contains(friend.getAya())) {
                    // Removes the friend from the list and from all three lookup maps, so the
                    // model stays consistent. The section index and groups are rebuilt afterwards,
                    // and groups left empty are dropped.
                    model.getFriends().remove(friend);
                    model.getFriendsByAya().remove(friend.getAya());
                    model.getFriendsByJid().remove(friend.getJid());
                    model.getFriendsByPhone().remove(friend.getPhone());
                }
            }
            model.rebuildSectionIndex();
            model.buildGroups();
            model.removeEmptyGroups();
        }
        // Both adapters share the same filtered model.
        contactAdapter.setData(model);
        groupAdapter.setData(model);
        contactAdapter.notifyDataSetChanged();
        groupAdapter.notifyDataSetChanged();
        //搜索方面代码
        tagPopup = new PersonTagPopupWindow(this, model.getFriends());
        tagPopup.setOnPersonSelectListener(this);
    }
    private PersonTagPopupWindow tagPopup;

    private void showTagPopup() {
        // Avoids showing the popup a second time while it is open.
        if (!tagPopup.isShowing()) {
            tagPopup.showFullWidthDropDown(getContentView());
        }
    }

    @Override
    public void onPersonSelected(AdapterView<?> parent, View view, int position, long id, FriendList.Friend person) {
        finishWithSelection(person);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        finishWithSelection(groupAdapter.getChildItem(groupPosition, childPosition));
        // Returning true marks the child click as handled.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The back button finishes without a result and without the custom exit animation
                // used elsewhere.
                finish();
                break;
            case R.id.hot_user:
                showTab(true);
                break;
            case R.id.friend_group:
                showTab(false);
                break;
            case R.id.layout_search:
                showTagPopup();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_tag);
        initViews();
        setupViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        finishWithSelection(contactAdapter.getContact(position));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the popup is open, the back key only closes it and the key is consumed.
            if (tagPopup != null && tagPopup.isShowing()) {
                tagPopup.dismiss();
                return true;
            }
            finish();
            overridePendingTransition(0, R.anim.marks_exit);
        }
        return super.onKeyDown(keyCode, event);
    }
}
