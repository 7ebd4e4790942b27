/*
 * Adapts a ContactIndex for a letter-indexed list. Rows are its entries in order. The index's
 * position map, keyed by each letter's char code, gives the first row of every section. getView
 * shows a letter label only on that row, and getSections returns the fixed letters, built once.
 */
package com.galrarel.android.hotchat.ui.main.center.contacts.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.model.ContactIndex;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.ui.letterview.LetterSections;

/**
 * The phone's contacts in letter sections (ContactIndex, sorted by ContactSync). The first row of
 * each section shows its letter.
 */
public class ContactsSectionAdapter extends ScrollAwareAdapter implements SectionIndexer {

    /**
     * Null until setContacts; getCount treats null as empty, so getEntry is only reached for
     * positions below a non-zero count.
     */
    private ContactIndex contacts;
    private String[] sectionLabels;

    public ContactsSectionAdapter(Context context) {
        super(context);
    }

    public void setContacts(ContactIndex contacts) {
        // This does not notify the list, so the new entries show only after notifyDataSetChanged
        // is called.
        this.contacts = contacts;
    }

    public ContactIndex.ContactEntry getEntry(int position) {
        return contacts.getEntries().get(position);
    }

    @Override
    public int getCount() {
        return (contacts == null || contacts.getEntries() == null) ? 0 : contacts.getEntries().size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    /**
     * section is the letter's char code ('A' = 65, '#' = 35); -1 when no contact starts with it.
     */
    @Override
    public int getPositionForSection(int section) {
        // For example, if the first contact under "B" is row 4, the map holds 66 → 4 and this
        // returns 4.
        Integer position = contacts == null ? null : contacts.getPositionMap().get(section);
        return position != null ? position : -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the entry's index code, the same char code getPositionForSection takes: 67 for a
        // "C" entry.
        return getEntry(position).getIndexCode();
    }

    @Override
    public Object[] getSections() {
        // Built on the first call and reused, since LetterSections gives the same letters for any
        // list.
        if (sectionLabels == null) {
            sectionLabels = LetterSections.createSections(this);
        }
        return sectionLabels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.contacts_section_item, null);
        }
        ContactIndex.ContactEntry entry = getEntry(position);
        TextView category = (TextView) convertView.findViewById(R.id.category);
        // A row starts its section when the position map points at it. With 66 → 4 and rows 4 and
        // 5 under "B", row 4 shows "B" and row 5 hides the label. The hide is needed because a
        // recycled convertView may still show a label.
        if (position == getPositionForSection(entry.getIndexCode())) {
            category.setVisibility(View.VISIBLE);
            category.setText(entry.getIndexLetter());
        } else {
            category.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.nick)).setText(entry.getName());
        return convertView;
    }
}
