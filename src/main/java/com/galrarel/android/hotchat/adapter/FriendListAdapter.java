/*
 * Feeds an alphabetically sectioned friend list and lets a letter index jump between sections
 * through SectionIndexer. Each friend carries a section key, and the model maps each section to
 * the position of its first friend. getView compares the two to decide whether a row opens a
 * section and shows a letter header. The divider under a row stays only when the next row is in
 * the same section. Avatars load through ImageLoader at the image view's size, with a placeholder
 * chosen by gender.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.ui.letterview.LetterSections;

public class FriendListAdapter extends ScrollAwareAdapter implements SectionIndexer {
    private FriendList model;
    /**
     * Built on the first getSections call and reused after that, so a later setModel keeps the old
     * labels.
     */
    private String[] sectionLabels;

    public FriendListAdapter(Context context, FriendList model) {
        super(context);
        this.model = model;
    }

    public FriendList.Friend getItemAt(int position) {
        return (model == null || model.getFriends() == null) ? null : model.getFriends().get(position);
    }

    public void setModel(FriendList model) {
        // This does not redraw, so the caller must notify the list after swapping the model.
        this.model = model;
    }

    @Override
    public int getCount() {
        return (model == null || model.getFriends() == null) ? 0 : model.getFriends().size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public int getPositionForSection(int section) {
        Integer index = null;
        if (model != null) {
            index = model.getSectionIndex().get(section);
        }
        // A section with no entry in the model's index returns -1, which matches no row position.
        return index != null ? index : -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return model == null ? 0 : model.getFriends().get(position).getSectionKey();
    }

    @Override
    public Object[] getSections() {
        if (sectionLabels == null) {
            sectionLabels = LetterSections.createSections(this);
        }
        return sectionLabels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.selected_friend_list_item, null);
        }

        int section = getSectionForPosition(position);
        FriendList.Friend friend = model.getFriends().get(position);

        // For example, with section keys [0, 0, 1] and section 0 starting at position 0, row 0
        // shows the header letter and row 1 hides it.
        if (position == getPositionForSection(section)) {
            convertView.findViewById(R.id.category).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.middle_line).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.category)).setText(friend.getInitial());
        } else {
            convertView.findViewById(R.id.category).setVisibility(View.GONE);
            convertView.findViewById(R.id.middle_line).setVisibility(View.VISIBLE);
        }

        // The divider visibility set above is decided here. With keys [0, 0, 1], row 0 keeps its
        // divider because row 1 is also in section 0, while row 1 and the final row hide theirs.
        int nextSection = 0;
        if (position + 1 < getCount()) {
            nextSection = getSectionForPosition(position + 1);
            if (nextSection == section) {
                convertView.findViewById(R.id.middle_line).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.middle_line).setVisibility(View.GONE);
            }
        } else {
            convertView.findViewById(R.id.middle_line).setVisibility(View.GONE);
        }

        ImageView headPortrait = (ImageView) convertView.findViewById(R.id.head_portrait);
        ((TextView) convertView.findViewById(R.id.nick)).setText(friend.getDisplayName());
        // Gender "1" picks the women placeholder, and any other value, including null, picks the
        // men placeholder.
        ImageLoader.showImage(headPortrait, UploadResponse.buildUrl(friend.getPhoto()), ViewSizeUtils.getViewWidth(headPortrait), ViewSizeUtils
                .getViewHeight(headPortrait), "1".equals(friend.getGender()) ? R.drawable.icon_women_default : R.drawable.icon_man_default);

        return convertView;
    }
}
