/*
 * Lists team notice messages as one text row each. setItems swaps in the list, turning null into
 * empty, and getView shows each message's body in a recycled or newly inflated row.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.message.notice.Type20000Message;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of HotChatTeamMsgListActivity: the text of each Hot Chat team message.
 */
public class TeamMsgAdapter extends ScrollAwareAdapter {

    private List<Type20000Message> items = new ArrayList<Type20000Message>();

    public TeamMsgAdapter(Context context) {
        super(context);
    }

    /**
     * Keeps the caller's list itself and does not notify, so the rows change only at the next
     * refresh of the list view.
     */
    public void setItems(List<Type20000Message> items) {
        this.items = items == null ? new ArrayList<Type20000Message>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is passed in; the body text is set on
            // every bind.
            convertView = View.inflate(context, R.layout.team_msg_item, null);
        }
        ((TextView) convertView.findViewById(R.id.team_msg_body)).setText(items.get(position).getBody());
        return convertView;
    }
}
