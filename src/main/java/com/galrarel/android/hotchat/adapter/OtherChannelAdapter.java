/*
 * Shows a list of channel names as rows, backed by a list the caller supplies and can reach
 * through the public items field or getItems. A row's text is blanked while its slot stays when it
 * is at the selected position, or when it is the last item and lastItemVisible is false.
 * removeSelectedItem then deletes the selected entry and clears the selection.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.model.ChannelItem;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

public class OtherChannelAdapter  extends ScrollAwareAdapter {
	public List<ChannelItem> items;
	private Context context2;
	boolean lastItemVisible = true;
	/**
	 * -1 means no row is selected; removeSelectedItem needs a valid index here before it is
	 * called.
	 */
	public int selectedPosition = -1;// 选中的位置

	public OtherChannelAdapter(Context context, List<ChannelItem> items) {
		this.context2 = context;
		this.items = items;
	}
	public ChannelItem getItemAt(int position){
		// Returns null for a missing or empty list instead of indexing into it.
		if(items==null || items.size()==0)
			return null;
		return items.get(position);
	}
	public List<ChannelItem> getItems() {
		return items;
	}
	public void addItem(ChannelItem channel) {
		items.add(channel);
		notifyDataSetChanged();
	}
	public void setLastItemVisible(boolean visible) {
		lastItemVisible = visible;
	}

	public void removeSelectedItem(){
		items.remove(selectedPosition);
		selectedPosition = -1;
		notifyDataSetChanged();
	}

	/** 设置删除的position */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int i) {
		return getItemAt(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	private TextView itemText;

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// A new row is inflated on every call, so the itemText field always points at the row just
		// built.
		view = LayoutInflater.from(context2).inflate(R.layout.activity_other_channel_item, null);
		itemText = (TextView) view.findViewById(R.id.tv_other_channel_item);
		final ChannelItem channel = getItemAt(position);
		itemText.setText(channel.getName());
		if (!lastItemVisible && position == items.size() - 1)// 是否隐藏最后一个元素
			itemText.setText("");
		if (selectedPosition == position)
			itemText.setText("");
		return view;
	}
}
