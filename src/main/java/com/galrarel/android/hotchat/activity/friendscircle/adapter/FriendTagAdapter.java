package com.galrarel.android.hotchat.activity.friendscircle.adapter;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a flat friend list with letter sections for a side index bar. setData stores the friend
 * list and a copy of the map from section key to the first position of that section. getView shows
 * a section header only on the first row of its section and a divider only when the next row
 * belongs to the same section. getSections builds the titles once through
 * LetterSections.createSections and caches them.
 */
public class FriendTagAdapter extends ScrollAwareAdapter implements SectionIndexer {
    private List<FriendList.Friend> contacts;
    /**
     * Copied in setData, so later changes to the FriendList's own section map do not affect this
     * adapter.
     */
    private Map<Integer, Integer> sectionPositions;
    /**
     * Built on the first getSections call and kept afterwards; setData does not clear it.
     */
    private String[] sectionTitles;

    public FriendTagAdapter(Context c) {
        super(c);
    }

    private void loadAvatar(View view, String photoUrl,String sex) {
        int defaultResId = "1".equals(sex) ? R.drawable.icon_women_default : R.drawable.icon_man_default;
        ImageLoader.showImage(view, UploadResponse.buildUrl(photoUrl),
                ViewSizeUtils.getViewWidth(view),
                ViewSizeUtils.getViewHeight(view), defaultResId);
    }
    public FriendList.Friend getContact(int index) {
        return contacts == null ? null : contacts.get(index);
    }

    /**
     * data must be non-null, since both of its getters are called at once.
     */
    public void setData(FriendList data) {
        contacts = data.getFriends();
        sectionPositions = new HashMap<>(data.getSectionIndex());
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns -1 when no contacts are set or when the section has no entry in the map.
        Integer pos = null;
        if (contacts != null) {
            pos = sectionPositions.get(sectionIndex);
        }
        return pos != null ? pos : -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A row's section is its friend's section key.
        return contacts == null ? 0 : contacts.get(position).getSectionKey();
    }

    @Override
    public Object[] getSections() {
        if (sectionTitles == null) {
            sectionTitles = LetterSections.createSections(this);
        }
        return sectionTitles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder = null;
        if (convertView == null) {
            holder = new TagViewHolder();
            convertView = View.inflate(context, R.layout.activity_friend_tag_item, null);
            holder.headPortrait = (ImageView) convertView.findViewById(R.id.head_portrait);
            holder.nick = (TextView) convertView.findViewById(R.id.nick);
            holder.category = (TextView) convertView.findViewById(R.id.category);
            holder.divider = convertView.findViewById(R.id.middle_line);
            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }

        int section = getSectionForPosition(position);
        FriendList.Friend contact = getContact(position);

        // With positions 0 and 1 in section 3 and the map 3 -> 0, row 0 shows the header text from
        // getInitial and row 1 hides it.
        if (position == getPositionForSection(section)) {
            holder.category.setVisibility(View.VISIBLE);
            holder.category.setText(contact.getInitial());
        } else {
            holder.category.setVisibility(View.GONE);
        }


        // The last row never shows a divider, and a row before a new section hides it, so no
        // divider appears just above a header.
        if (position + 1 < getCount()) {
            int nextSection = getSectionForPosition(position + 1);

            if (nextSection == section) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        } else {
            holder.divider.setVisibility(View.GONE);

        }

        holder.nick.setText(contact.getDisplayName());

        loadAvatar(holder.headPortrait, contact.getPhoto(),contact.getGender());
        return convertView;
    }

    private static class TagViewHolder {
        TextView category;
        TextView nick;
        ImageView headPortrait;
        View divider;
    }
}
