/*
 * Shows a list of mark strings, one text row each, set through setMarks.
 */
package com.galrarel.android.hotchat.activity.friendscircle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

public class MarksAdapter extends ScrollAwareAdapter
{
    private List<String> marks;

    public MarksAdapter(Context context)
    {
        super(context);
    }

    /**
     * Refreshes even when the same list is passed again, so edits made to that list in place still
     * reach the screen.
     */
    public void setMarks(List<String> marks)
    {
        if (marks != this.marks)
        {
            this.marks = marks;
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.marks == null ? 0 : this.marks.size();
    }

    /**
     * Returns Integer 0 rather than null while no list is set.
     */
    public Object getItem(int position) {
        return this.marks == null ? Integer.valueOf(0) : this.marks.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.marks_activity_item, null);
        }

        ((TextView)convertView.findViewById(R.id.tv_mark)).setText(this.marks.get(position));
        // Both extra controls of the row layout are hidden on every bind, so a recycled row never
        // shows them.
        convertView.findViewById(R.id.marks_related).setVisibility(View.GONE);
        convertView.findViewById(R.id.icon_marks_add).setVisibility(View.GONE);
        return convertView;
    }
}
