package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.model.ChannelItem;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

/**
 * The user's own channels on the channel page. A long press on the grid turns on editing, in which
 * a tap on any channel after the first three moves it to the other channels.
 */
public class UserChannelAdapter extends ScrollAwareAdapter {

	public interface ChannelAdapterListener {
		void setEditMode(boolean editMode);
	}

	private Context context2;
	private List<ChannelItem> items;
	private ChannelAdapterListener listener;
	private boolean editing;
	private boolean lastItemVisible = true;
	private int selectedPosition = -1;

	public UserChannelAdapter(Context context, List<ChannelItem> items) {
		this.context2 = context;
		this.items = items;
	}

	public void setListener(ChannelAdapterListener listener) {
		this.listener = listener;
	}

	public boolean isEditing() {
		return editing;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
		if (listener != null) {
			listener.setEditMode(editing);
		}
		notifyDataSetChanged();
	}

	public ChannelItem getItemAt(int position) {
		if (items == null || items.size() == 0)
			return null;
		return items.get(position);
	}

	public List<ChannelItem> getChannelList() {
		return items;
	}

	public void addItem(ChannelItem channel) {
		items.add(channel);
		notifyDataSetChanged();
	}

	public void setLastItemVisible(boolean visible) {
		lastItemVisible = visible;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public void removeSelectedItem() {
		items.remove(selectedPosition);
		selectedPosition = -1;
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

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (viewGroup instanceof AdapterView && ((AdapterView) viewGroup).getOnItemLongClickListener() == null) {
			((AdapterView) viewGroup).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					if (!editing) {
						setEditing(true);
					}
					return true;
				}
			});
		}
		view = LayoutInflater.from(context2).inflate(R.layout.activity_other_channel_item, null);
		TextView itemText = (TextView) view.findViewById(R.id.tv_other_channel_item);
		itemText.setText(getItemAt(position).getName());
		if (!lastItemVisible && position == items.size() - 1)
			itemText.setText("");
		if (selectedPosition == position)
			itemText.setText("");
		return view;
	}
}
