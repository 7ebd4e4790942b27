/*
 * Shows friend groups as rows, each with a delete button. The adapter keeps the caller's list
 * itself, so moves or removals made through getGroups() appear after a refresh, and getGroupIds
 * reads the ids in that order. A delete tap only reports the row position to the AdapterListener,
 * which has to do the removal.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of GroupManageActivity: each friend group with a delete button. The list is the caller's to
 * reorder; getGroupIds reads the ids back in the current order.
 */
public class GroupManageAdapter extends ScrollAwareAdapter {

    public interface AdapterListener {
        void onGroupDelete(int position);
    }

    private List<FriendList.Group> groups = new ArrayList<FriendList.Group>();
    private AdapterListener listener;

    public GroupManageAdapter(Context context) {
        super(context);
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    public void setGroups(List<FriendList.Group> groups) {
        // A null list becomes an empty one, so getCount and getGroupIds never meet null.
        this.groups = groups == null ? new ArrayList<FriendList.Group>() : groups;
    }

    public List<FriendList.Group> getGroups() {
        return groups;
    }

    /**
     * Builds a new list on each call. Example: groups [A, B] reordered to [B, A] give [idB, idA].
     */
    public List<String> getGroupIds() {
        List<String> ids = new ArrayList<String>();
        for (FriendList.Group group : groups) {
            ids.add(group.getGroupId());
        }
        return ids;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.group_manage_item, null);
        }
        ((TextView) convertView.findViewById(R.id.group_name)).setText(groups.get(position).getGroupName());
        // The listener is bound again on every bind, so a recycled row reports its current
        // position. With no listener set, the tap does nothing.
        convertView.findViewById(R.id.delete_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupDelete(position);
                }
            }
        });
        return convertView;
    }
}
