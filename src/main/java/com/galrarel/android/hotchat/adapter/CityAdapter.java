/*
 * Lists RegionBase names and shows the right arrow only on a row that is a ProvinceItem with at
 * least one city. setCities replaces the list without notifying the view, so the caller must
 * trigger the refresh itself.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.helper.ProvinceHelper.ProvinceItem;
import com.galrarel.android.hotchat.helper.ProvinceHelper.RegionBase;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

public class CityAdapter extends ScrollAwareAdapter {

	private List<? extends RegionBase> cities;

	public CityAdapter(Context context) {
		super(context);
	}

	/**
	 * Returns the stored list itself, not a copy or a filtered view.
	 */
	public List<? extends RegionBase> refreshVisibleItems() {
		return this.cities;
	}
	
	public void setCities(List<? extends RegionBase> cities) {
		this.cities = cities;
	}
	
	@Override
	public int getCount() {
		return cities == null ? 0 : cities.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.city_list_item, null);
		}

		RegionBase info = cities.get(position);
		((TextView) convertView.findViewById(R.id.city)).setText(info.name);

		// Reset to invisible first, because a recycled row may still show the arrow from an
		// earlier province.
		convertView.findViewById(R.id.right_img).setVisibility(View.INVISIBLE);
		if (info instanceof ProvinceItem && ((ProvinceItem)info).cities.size() > 0) {
			convertView.findViewById(R.id.right_img).setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
