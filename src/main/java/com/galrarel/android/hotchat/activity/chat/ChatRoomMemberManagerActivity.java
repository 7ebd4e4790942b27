/*
 * Keeps a room's member selection in step across a contact list model, a selection store and a
 * grid of chosen members. Each selection change updates both adapters and records the id in the
 * order it was picked. It then re-sorts the visible members so pinned ones come first and the rest
 * follow that order. The grid is hidden when no members are visible. initMemberGrid must run after
 * memberModel is assigned and the layout is set, and before any selection change, because sorting
 * uses both memberModel and memberAdapter.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.view.View;
import android.widget.GridView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.adapter.ContactGroupAdapter;
import com.galrarel.android.hotchat.adapter.ContactsAdapter;
import com.galrarel.android.hotchat.adapter.PersonInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRoomMemberManagerActivity extends BaseActivity implements ContactsAdapter.SelectionListener {

    protected ContactsAdapter memberModel;
    protected ContactGroupAdapter selectionStore;
    protected MemberGridAdapter memberAdapter;
    /**
     * Ids in the order they were checked; after the pinned members, this order decides the grid's
     * order.
     */
    private List<String> selectedIds = new ArrayList<String>();

    // Pinned members come first, the rest keep the order in which they were selected
    private void sortMembers() {
        // Maps each id to its index in selectedIds; if an id appears twice, the later index wins
        // because put overwrites the earlier one.
        final Map<String, Integer> positions = new HashMap<String, Integer>();
        int size = selectedIds.size();
        for (int i=0; i<size; i++) {
            positions.put(selectedIds.get(i), i);
        }
        List<PersonInfo> members = memberModel.refreshVisibleItems();
        Collections.sort(members, new Comparator() {
            public int compareMembers(PersonInfo m1, PersonInfo m2) {
                if (m1.isPinned()) {
                    return m2.isPinned() ? 0 : -1;
                }
                if (m2.isPinned()) {
                    return 1;
                }
                // Example: with selectedIds [a, b, c] and b pinned, b sorts first, then a (index
                // 0) before c (index 2); subtracting these small indexes cannot overflow.
                int p1 = positions.get(m1.getUrl());
                int p2 = positions.get(m2.getUrl());
                return p1 - p2;
            }
            @Override
            public int compare(Object o1, Object o2) {
                return compareMembers((PersonInfo) o1, (PersonInfo) o2);
            }
        });
        // When the list is empty, the grid is hidden and the adapter keeps its previous members.
        if (members.size() > 0) {
            findViewById(R.id.select_members).setVisibility(View.VISIBLE);
            memberAdapter.setMembers(members);
            memberAdapter.notifyDataSetChanged();
        } else {
            findViewById(R.id.select_members).setVisibility(View.GONE);
        }
    }

    protected void initMemberGrid() {
        memberAdapter = new MemberGridAdapter(this);
        GridView gv = (GridView) findViewById(R.id.select_members);
        gv.setAdapter(memberAdapter);
        sortMembers();
    }

    @Override
    public void onSelectionChanged(String id, boolean checked) {
        memberModel.setChecked(id, checked);
        selectionStore.setSelected(id, checked);
        if (checked) {
            selectedIds.add(id);
        } else {
            // remove(Object) drops only the first matching id.
            selectedIds.remove(id);
        }
        sortMembers();
    }
}
