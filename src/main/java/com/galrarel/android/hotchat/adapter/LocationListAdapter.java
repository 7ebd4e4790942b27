/*
 * Lists map points of interest by title and marks one row as chosen by toggling the selected state
 * of its select view. setItems supplies the places, and setSelectedIndex moves the choice and
 * redraws the list.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

public class LocationListAdapter extends ScrollAwareAdapter {
	private List<PoiItem> items;
	/**
	 * Starts at 0, so the first place is chosen until another index is set.
	 */
	private int selectedIndex = 0;
	private int highlightIndex;

	public LocationListAdapter(Context context) {
		super(context);
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}

	public void setItems(List<PoiItem> items) {
		// This does not redraw, so the caller must notify the list after replacing the items.
		this.items = items;
	}

	public void setHighlightIndex(int index) {
		this.highlightIndex = index;
	}

	public PoiItem getItemAt(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.selected_location_list_item, null);
		}
		
		PoiItem item = items.get(position);
		
		TextView titleTv = (TextView) convertView.findViewById(R.id.title);
		titleTv.setText(item.getTitle());

		// The selected state is set both ways because a recycled row keeps the state from its
		// earlier position.
		if (position == selectedIndex) {
			convertView.findViewById(R.id.select).setSelected(true);
		} else {
			convertView.findViewById(R.id.select).setSelected(false);
		}
		
		return convertView;
	}
}
