/*
 * Lists SortModel items in sections, where a section is the character code of an item's sort
 * letter. The first row of each section shows its letter header and divider. Each row shows the
 * name and "+" followed by the getPinyin value. getSections builds its names once through
 * LetterSections and caches them.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.ui.letterview.LetterSections;
import com.galrarel.android.hotchat.ui.letterview.SortModel;

import java.util.List;

public class LetterIndexAdapter extends ScrollAwareAdapter implements SectionIndexer {

	private List<SortModel> items = null;

	/**
	 * Context used to inflate every row.
	 */
	private Context context5;

	private String[] sections;

	public LetterIndexAdapter(Context context5, List<SortModel> items) {
		this.context5 = context5;

		this.items = items;
	}

	/**
	 * Replaces the list and refreshes; the cached section names stay as they were first built.
	 */
	public void setItems(List<SortModel> items) {
		this.items = items;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan that upper-cases each sort letter's first char before comparing, e.g.
		// section 66 matches "b" or "B"; it returns -1 if nothing matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = items.get(i).getSortLetter();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the sort letter's first char as stored, with no case change.
		return items.get(position).getSortLetter().charAt(0);
	}

	@Override
	public Object[] getSections() {
		if (sections == null) {
			sections = LetterSections.createSections(this);
		}

		return sections;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SortModel model = items.get(position);

		ContactViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ContactViewHolder();
			convertView = LayoutInflater.from(context5).inflate(R.layout.item, null);

			viewHolder.countryName = (TextView) convertView.findViewById(R.id.country_name);
			viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.countryCode = (TextView) convertView.findViewById(R.id.country_code);

			viewHolder.divider = (ImageView) convertView.findViewById(R.id.catalog_divider);

			// The holder is kept in the tag so recycled rows skip the findViewById calls.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContactViewHolder) convertView.getTag();
		}

		int section = getSectionForPosition(position);

		// Only the first row of a section shows the header and divider.
		if (position == getPositionForSection(section)) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.divider.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(model.getSortLetter());
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
			viewHolder.divider.setVisibility(View.GONE);
		}

		viewHolder.countryName.setText(items.get(position).getName());
		viewHolder.countryCode.setText("+" + items.get(position).getPinyin());

		return convertView;
	}

	static final class ContactViewHolder {
		TextView countryName;
		TextView catalog;
		TextView countryCode;
		ImageView divider;
	}
}
