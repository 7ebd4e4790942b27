/*
 * Backs an expandable list of friend groups whose children are the friends in each group. setData
 * passes the FriendList through UserGroupAdapter.withNoGroupFriends and stores the result, and a
 * null argument keeps the previous data. Each group row shows its name, member count, an arrow and
 * a divider that follow its expanded state. Each child is found by taking the member id at that
 * position and looking it up in getFriendsByAya, then shown with display name and avatar. The
 * count methods return 0 until setData has stored data.
 */
package com.galrarel.android.hotchat.activity.friendscircle.adapter;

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
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;
import com.galrarel.android.hotchat.ui.main.center.contacts.user_group.UserGroupAdapter;

public class FriendGroupAdapter extends BaseExpandableListAdapter {
    /**
     * Holds the result of withNoGroupFriends; null until setData receives non-null data.
     */
    private FriendList data;

    private Context context;

    /**
     * Requests the image at the view's current size from ViewSizeUtils, with the women placeholder
     * when sex is "1" and the men placeholder otherwise.
     */
    private void loadAvatar(View view, String photoUrl,String sex) {
        int width = ViewSizeUtils.getViewWidth(view);
        int height = ViewSizeUtils.getViewHeight(view);
        int placeholder = "1".equals(sex) ? R.drawable.icon_women_default : R.drawable.icon_man_default;
        ImageLoader.showImage(view, UploadResponse.buildUrl(photoUrl), width, height, placeholder);
    }


    public FriendGroupAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the data, its groups or its id-to-friend lookup is missing; otherwise the
     * child is found in two steps, from member id to friend.
     */
    public FriendList.Friend getChildItem(int groupItem, int childItem) {
        if (data == null || data.getGroups() == null || data.getFriendsByAya() == null) {
            return null;
        }
        String owner = data.getGroups().get(groupItem).getMemberIds().get(childItem);
        return data.getFriendsByAya().get(owner);
    }

    public FriendList.Group getGroupItem(int group) {
        return data == null || data.getGroups() == null ? null : data.getGroups().get(group);
    }

    /**
     * A null argument is ignored and the previous data is kept. Non-null data is passed through
     * UserGroupAdapter.withNoGroupFriends before it is stored.
     */
    public void setData(FriendList data) {
        if (data != null) {
            this.data = UserGroupAdapter.withNoGroupFriends(data);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs the group into the upper bits: group 2, child 5 gives (2 << 16) + 5 = 131077. Ids
        // stay distinct while child positions are below 65536.
        return ((long) groupPosition << 16) + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        // Holder pattern: a new row stores its child views in the tag, and a recycled row reads
        // them back.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = View.inflate(context, R.layout.activity_friend_tag_item_expandable, null);
            holder.nick = (TextView) convertView.findViewById(R.id.nick);
            holder.headPortrait = (ImageView) convertView.findViewById(R.id.head_portrait);
            convertView.setTag(holder);

        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        FriendList.Friend child = getChildItem(groupPosition, childPosition);

        holder.nick.setText(child.getDisplayName());

        loadAvatar(holder.headPortrait, child.getPhoto(),child.getGender());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no member id list counts as having no children.
        return data == null || data.getGroups() == null ||
                data.getGroups().get(groupPosition).getMemberIds() == null ?
                0 : data.getGroups().get(groupPosition).getMemberIds().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return data == null || data.getGroups() == null ? 0 : data.getGroups().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0L;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = View.inflate(context, R.layout.contacts_group, null);
            convertView.setBackgroundResource(R.drawable.list_view_down_bg);
            holder.indicator = (ImageView) convertView.findViewById(R.id.icon_indicator);
            holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
            holder.memberCount = (TextView) convertView.findViewById(R.id.group_member_count);
            holder.divider = convertView.findViewById(R.id.group_line);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        FriendList.Group group = getGroupItem(groupPosition);

        // The arrow points down when the group is expanded and up when it is collapsed; the
        // divider is shown only while expanded.
        holder.indicator.setImageResource(isExpanded ? R.drawable.group_manage_arrow_down :
                R.drawable.group_manage_arrow_up);
        if (isExpanded) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        holder.groupName.setText(group.getGroupName());
        // Concatenating "" turns the count into a String, so setText takes text and not the int
        // overload that expects a resource id.
        holder.memberCount.setText(group.getMemberIds().size() + "");
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Cached views of a group row, stored in the row's tag.
     */
    private static class GroupViewHolder {
        TextView groupName;
        TextView memberCount;
        ImageView indicator;
        View divider;
    }

    private static class ChildViewHolder {
        TextView nick;
        ImageView headPortrait;
    }
}
