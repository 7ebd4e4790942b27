/*
 * Lists point-of-interest titles and marks the row whose index equals selectedIndex. setItems and
 * setSelectedIndex only store values and do not refresh the list, so the caller must call
 * notifyDataSetChanged afterwards. selectedIndex starts at 0, so the first row is marked until
 * another index is set.
 */
package com.galrarel.android.hotchat.activity.friendscircle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

public class LocationAdapter extends ScrollAwareAdapter {
    private List<PoiItem> items;
    private int selectedIndex;


    public LocationAdapter(Context c) {
        super(c);
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    public void setItems(List<PoiItem> i) {
        items = i;
    }

    public PoiItem getPoi(int index) {
        return items != null ? items.get(index) : null;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getPoi(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(context, R.layout.circle_location_item, null);
        }
        // getCount is 0 while items is null, so this read happens only after setItems has been
        // given a list.
        PoiItem poiItem = items.get(i);
        ((TextView) view.findViewById(R.id.title)).setText(poiItem.getTitle());
        // Set on every bind, so a recycled row does not keep the selection state of the row it
        // showed before.
        view.findViewById(R.id.select).setSelected(i == selectedIndex);

        return view;
    }
}
