/*
 * Lets the user pick members of a chat room and remove them. initListView loads the member list
 * and room jid from the intent, drops the current user, and adds a delete button to the title bar.
 * It also subscribes to the removal-success event. Tapping a row flips that RoomMember's
 * authorized flag, which serves as the selection, and keeps selectedMembers in step. Typing swaps
 * the adapter's list for a nick-filtered subset of the same objects. Delete sends all selected
 * short jids in one service call, and the screen finishes when ISSUE_REMOVE_ROOM_MEMBER_SUCCESS
 * names this room.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseListViewActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.UnknownUserCache;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeletePersonOfRoomActivity extends BaseListViewActivity implements TextWatcher, AdapterView.OnItemClickListener, Observer {
    /**
     * Shows whichever list was last set: the full member list or a filtered subset of it.
     */
    private class MemberAdapter extends ScrollAwareAdapter {
        private List<RoomMember> members;

        private void setMembers(List<RoomMember> members) {
            this.members = members;
        }

        public RoomMember getMember(int position) {
            return members.get(position);
        }

        @Override
        public int getCount() {
            // Reports zero rows until setMembers has been called.
            return members == null ? 0 : members.size();
        }

        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows get a ViewHolder in their tag, and recycled rows reuse it, so findViewById
            // runs once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(DeletePersonOfRoomActivity.this, R.layout.activity_chat_room_member_delete, null);
                holder.nickView = (TextView) convertView.findViewById(R.id.text_view_nick);
                holder.headView = (ImageView) convertView.findViewById(R.id.image_view_head);
                holder.selectedView = (ImageView) convertView.findViewById(R.id.image_view_selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RoomMember memberInfos = getMember(position);
            holder.nickView.setText(memberInfos.getNick());
            // A row for the current user, if one is present, is drawn unselected and disabled.
            if (isSelf(memberInfos.getShortJid())) {
                holder.selectedView.setSelected(false);
                holder.selectedView.setEnabled(false);
                convertView.setBackgroundResource(R.color.white);
            } else {
                holder.selectedView.setEnabled(true);
                // Selection lives in each RoomMember's authorized flag. Filtered lists hold
                // the same objects, so selection survives filtering and view recycling.
                holder.selectedView.setSelected(memberInfos.isAuthorized());
                convertView.setBackgroundResource(R.drawable.list_view_down_bg);
            }
            loadUserAvatar(holder.headView, UploadResponse.buildUrl(memberInfos.getHeadPortrait()), memberInfos.getSex());
            return convertView;
        }
    }

    private EditText searchInput;
    private View clearButton;
    /**
     * The full list from the intent with the current user removed; filterMembers always starts
     * from it.
     */
    private List<RoomMember> members;
    /**
     * Members ticked so far, in tick order. onItemClick keeps them free of duplicates.
     */
    private List<RoomMember> selectedMembers;
    private String roomJid;
    private String selfJid;
    private TextView deleteButton;
    /**
     * Set once a removal request has been sent. Later delete taps then only show the in-progress
     * toast.
     */
    private boolean removing;

    private List<RoomMember> filterMembers(String filter) {
        List<RoomMember> result;
        // A null filter returns the full list itself. Otherwise matching is a case-sensitive
        // substring test on the nick, and null nicks never match. For example, "an" matches "Dan"
        // but not "Anne".
        if (filter == null) {
            result = members;
        } else {
            result = new ArrayList<>();
            for (RoomMember memberInfos : members) {
                if (memberInfos.getNick() != null && memberInfos.getNick().contains(filter)) {
                    result.add(memberInfos);
                }
            }
        }
        return result;
    }

    private boolean isSelf(String jid) {
        return TextUtils.equals(jid, selfJid);
    }

    private void removeSelfFromList() {
        // The iterator's remove lets entries be dropped during the loop, and every entry matching
        // the current user is dropped.
        Iterator<RoomMember> iter = members.iterator();
        while (iter.hasNext()) {
            RoomMember member = iter.next();
            if (StringUtils.isEqual(member.getShortJid(), selfJid)) {
                iter.remove();
            }
        }
    }

    private void addDeleteButton() {
        deleteButton = new TextView(this);
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setText(R.string.alarm_delete);
        // Opaque white text at 14 sp, the default unit for setTextSize.
        deleteButton.setTextColor(0xFFFFFFFF);
        deleteButton.setTextSize(14);
        deleteButton.setId(R.id.delete);
        // Hidden until the first member is ticked.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(this);

        // 16 dp is converted to pixels for the side padding.
        int padding = ScreenUtils.dpToPx(16.0F);
        deleteButton.setPadding(padding, 0, padding, 0);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deleteButton.setLayoutParams(layoutParams);
        ((ViewGroup)findViewById(R.id.layout_title)).addView(deleteButton);
    }

    private void removeSelectedMembers() {
        if (removing) {
            ToastUtils.showToast(R.string.remove_room_member);
            return;
        } else if (selectedMembers.size() <= 0) {
            return;
        }

        removing = true;

        List<String> nicks = new ArrayList<>();
        // Despite its name, nicks collects short jids, which are what removeMembers receives. Each
        // member's profile is also cached through UnknownUserCache before the request.
        for (RoomMember rm : selectedMembers) {
            nicks.add(rm.getShortJid());
            UnknownUserCache.cacheUnknownUser(rm.getShortJid(), rm.getHotchat(), rm.getNick(),
                    rm.getHeadPortrait(), rm.getSex());
        }

        ToastUtils.showProgressDialogRes(this, R.string.remove_room_member, true, true);

        // Completion is reported only through the success event handled in onEvent.
        getService().removeMembers(roomJid, nicks);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_activity_listview_search;
    }

    @Override
    public void onEvent(EventType type, Object params) {
        if (type == EventType.ISSUE_REMOVE_ROOM_MEMBER_SUCCESS) {
            // Success for any other room is ignored.
            if (TextUtils.equals(params.toString(), roomJid)) {
                ToastUtils.showToast(R.string.remove_success);
                ToastUtils.dismissProgressDialog();
                finish();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    protected void initViews() {
        super.initViews();
        searchInput = (EditText) findViewById(R.id.edit_text_search);
        clearButton = findViewById(R.id.clear);
    }

    @Override
    protected void initListView() {
        super.initListView();
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        // The member list arrives serialized in the intent and is cast unchecked.
        members = (List<RoomMember>) getIntent().getSerializableExtra("room_user_list");
        roomJid = getIntent().getStringExtra("room_rid");
        selfJid = CurrentUserManager.getCurrentUser().getShortJid();
        // The current user is dropped before the adapter first sees the list.
        removeSelfFromList();
        clearButton.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        selectedMembers = new ArrayList<>();
        listView.setOnItemClickListener(this);
        setTitleResId(R.string.delete_member);
        addDeleteButton();
        ((MemberAdapter) adapter).setMembers(members);
        adapter.notifyDataSetChanged();
        // Unsubscribed in onDestroy, so the event is still heard while the screen is paused.
        EventBus.getInstance().subscribe(EventType.ISSUE_REMOVE_ROOM_MEMBER_SUCCESS, this);
        listView.requestFocus();
    }

    @Override
    protected ScrollAwareAdapter createAdapter() {
        return new MemberAdapter();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                // Emptying the field fires onTextChanged, which restores the full list.
                searchInput.setText(null);
                break;

            case R.id.delete:
                removeSelectedMembers();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unsubscribe(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count header rows, so taps on a header come out negative and are skipped.
        position -= listView.getHeaderViewsCount();
        if (position >= 0) {
            RoomMember rm = (RoomMember) adapter.getItem(position);
            if (rm != null && !isSelf(rm.getShortJid())) {
                // The flag is stored on the shared RoomMember, so a tick survives a change of
                // filter.
                rm.setAuthorized(!rm.isAuthorized());
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.selectedView.setSelected(rm.isAuthorized());
                if (rm.isAuthorized()) {
                    // The contains check keeps a member from being added twice.
                    if (!selectedMembers.contains(rm)) {
                        selectedMembers.add(rm);
                    }
                } else {
                    selectedMembers.remove(rm);
                }

                if (deleteButton != null) {
                    deleteButton.setVisibility(selectedMembers.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        String search;
        // Empty text maps to a null filter, which brings back the whole list.
        if (!TextUtils.isEmpty(charSequence.toString())) {
            clearButton.setVisibility(View.VISIBLE);
            search = charSequence.toString();
        } else {
            clearButton.setVisibility(View.GONE);
            search = null;
        }
        ((MemberAdapter) adapter).setMembers(filterMembers(search));
        adapter.notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView nickView;
        ImageView headView;
        ImageView selectedView;
    }
}
