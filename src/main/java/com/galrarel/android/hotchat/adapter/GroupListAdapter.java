/*
 * Lists the groups of a FriendList as rows, each with a name and a selection marker that is shown
 * only on the group whose id equals selectedGroupId. The model and the selection are set through
 * plain setters that do not redraw, so a change appears only after notifyDataSetChanged or another
 * redraw.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

public class GroupListAdapter extends ScrollAwareAdapter {

    private FriendList groupModel;
    private String selectedGroupId;

    public GroupListAdapter(Context context) {
        super(context);
    }

    /**
     * The model must be set and the index in range.
     */
    public String getGroupIdAt(int index) {
        return groupModel.getGroups().get(index).getGroupId();
    }

    public void setGroupModel(FriendList groupModel) {
        if (groupModel != this.groupModel) {
            this.groupModel = groupModel;
        }
    }

    public void setSelectedGroupId(String groupId) {
        selectedGroupId = groupId;
    }

    @Override
    public int getCount() {
        // Returns zero when there is no model or the model has no group list.
        return this.groupModel == null || this.groupModel.getGroups() == null ? 0 : this.groupModel.getGroups().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the group id string, not the group object.
        return getGroupIdAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.add_member_group_list_item, null);
        }
        // The view is recycled, so the name and the marker are both set on every call.
        FriendList.Group g = groupModel.getGroups().get(position);
        ((TextView) convertView.findViewById(R.id.group_name)).setText(g.getGroupName());
        // TextUtils.equals also treats two nulls as equal. INVISIBLE keeps the marker's layout
        // space, which GONE would not.
        convertView.findViewById(R.id.select).setVisibility
                (TextUtils.equals(g.getGroupId(), selectedGroupId) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

}
