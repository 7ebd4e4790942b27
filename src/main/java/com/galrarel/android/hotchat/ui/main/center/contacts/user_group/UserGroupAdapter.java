/*
 * Feeds an expandable list with friend groups as parent rows and friends as child rows.
 * setFriendList copies the given list and appends one extra group holding every friend whose group
 * id is null, so ungrouped friends collect in the last parent row. Child rows turn a group's
 * member id into a friend through the aya-keyed map. The view methods inflate the row layouts,
 * load avatars with a gender-based placeholder, and show names and member counts. Count and lookup
 * methods return zero or null while no list has been set.
 */
package com.galrarel.android.hotchat.ui.main.center.contacts.user_group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;

/**
 * 好友和分组适配器
 */
public class UserGroupAdapter extends BaseExpandableListAdapter {
    /**
     * Holds the copy built by withNoGroupFriends, not the caller's list; it is null until a
     * non-null list is set.
     */
    private FriendList friendList;
    private Context context;

    public UserGroupAdapter(Context context) {
        this.context = context;
    }

    /**
     * 复制好友列表，并添加未分组好友的分组。
     */
    public static FriendList withNoGroupFriends(FriendList friendList) {
        // A null input yields null, so the adapter then reports zero groups.
        if (friendList == null) return null;
        // Copying into a new FriendList keeps the appended group out of the caller's group list,
        // though the friend and group objects themselves are shared.
        FriendList res = new FriendList();
        res.getFriends().addAll(friendList.getFriends());
        res.getFriendsByAya().putAll(friendList.getFriendsByAya());
        res.getGroups().addAll(friendList.getGroups());

        // No group id is set on this group, and it is appended after all real groups, so it is
        // always the final parent row.
        FriendList.Group noGroup = new FriendList.Group();
        noGroup.setGroupName(LibApplication.getStringRes(R.string.no_group_friend));
        res.getGroups().add(noGroup);

        // For example, friend A in group "g1" and friend B with a null group id: only B's aya goes
        // into this group, and A appears only if g1's member ids list it.
        for (FriendList.Friend f : res.getFriends()) {
            if (f.getGroupId() == null) {
                noGroup.getMemberIds().add(f.getAya());
            }
        }
        return res;
    }

    public FriendList.Friend getFriend(int groupPostion, int childPosition) {
        FriendList.Friend friend = null;
        if (friendList != null && friendList.getGroups() != null) {
            // Both positions must be in range for the lists, or get throws; the friend is null
            // when the member id is not a key in the aya map.
            String aya = friendList.getGroups().get(groupPostion).getMemberIds().get(childPosition);
            friend = friendList.getFriendsByAya().get(aya);
        }
        return friend;
    }

    public FriendList.Group getGroupAt(int groupPostion) {
        FriendList.Group g = null;
        if (friendList != null && friendList.getGroups() != null) {
            g = friendList.getGroups().get(groupPostion);
        }
        return g;
    }

    public void setFriendList(FriendList friendList) {
        this.friendList = withNoGroupFriends(friendList);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getFriend(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0, which works because hasStableIds returns false.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled row is reused; only a missing one is inflated.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.contacts_group_child, null);
        }
        FriendList.Friend friend = getFriend(groupPosition, childPosition);

        ImageView headImg = (ImageView) convertView.findViewById(R.id.head_portrait);
        String photo = friend != null ? friend.getPhoto() : null;
        int width = ViewSizeUtils.getViewWidth(headImg);
        int height = ViewSizeUtils.getViewHeight(headImg);
        // Gender "1" picks the women placeholder; any other value, or a null friend, falls back to
        // the man placeholder.
        if (friend != null && "1".equals(friend.getGender())) {
            ImageLoader.showImage(headImg, UploadResponse.buildUrl(photo),
                    width, height, R.drawable.icon_women_default);
        } else {
            ImageLoader.showImage(headImg, UploadResponse.buildUrl(photo),
                    width, height, R.drawable.icon_man_default);
        }

        TextView name = (TextView) convertView.findViewById(R.id.name);
        // An empty name for a null friend clears any text left from a recycled row.
        name.setText(friend != null ? friend.getDisplayName() : "");

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        // A null member-id list counts as zero children.
        if (friendList != null && friendList.getGroups() != null && friendList.getGroups().get(groupPosition).getMemberIds() != null) {
            size = friendList.getGroups().get(groupPosition).getMemberIds().size();
        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupAt(groupPosition);
    }

    @Override
    public int getGroupCount() {
        int size = 0;
        if (friendList != null && friendList.getGroups() != null) {
            size = friendList.getGroups().size();
        }
        return size;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int i, boolean isExpanded, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(context, R.layout.contacts_group, null);
        }

        FriendList.Group group = getGroupAt(i);
        ImageView indicator = (ImageView) view.findViewById(R.id.icon_indicator);
        indicator.setImageResource(isExpanded ? R.drawable.group_manage_arrow_down : R.drawable.group_manage_arrow_up);
        View line = view.findViewById(R.id.group_line);
        // The divider line shows only while the group is expanded.
        line.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

        TextView group_name = (TextView) view.findViewById(R.id.group_name);//显示group
        group_name.setText(group.getGroupName());

        TextView group_member_count = (TextView) view.findViewById(R.id.group_member_count);//显示人数
        // The count covers all member ids, including any that have no matching friend in the map.
        int size = group.getMemberIds().size();
        group_member_count.setText(size + "");
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
