package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galrarel.android.hotchat.core.model.ChannelItem;

import java.util.List;

/**
 * The user's own channels on the channel page: the rows and list handling of the other channels'
 * grid, plus the edit mode. A long press on the grid turns on editing, in which a tap on any
 * channel after the first three moves it to the other channels.
 */
public class UserChannelAdapter extends OtherChannelAdapter {

	public interface ChannelAdapterListener {
		void setEditMode(boolean editMode);
	}

	private ChannelAdapterListener listener;
	private boolean editing;

	public UserChannelAdapter(Context context, List<ChannelItem> items) {
		super(context, items);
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

	public List<ChannelItem> getChannelList() {
		return getItems();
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
		return super.getView(position, view, viewGroup);
	}
}
