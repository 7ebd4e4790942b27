/*
 * Shows a list of nearby users, one row for each entry in a NearbyResponse body. setData swaps in
 * a new response and refreshes the list, while getCount and getItem read that body. getView fills
 * each recycled row with the nickname, an optional signature and a 35dp square avatar loaded from
 * the built photo url.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.NearbyResponse;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.io.Serializable;

public class CirclePersonAdapter extends ScrollAwareAdapter {

	private NearbyResponse model;

	public CirclePersonAdapter(Context context) {
		super(context);
	}

	/**
	 * The check compares references, so passing the same response object again does not call
	 * notifyDataSetChanged, even if its body has changed.
	 */
	public void setData(NearbyResponse model) {
		if (model != this.model) {
			this.model = model;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return model == null ? 0 : model.getBody().size();
	}

	@Override
	public Object getItem(int position) {
		return model == null ? 0 : (Serializable) model.getBody().get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.circle_person_item,
					null);
		}
		// model is not null-checked here; the list only asks for positions below getCount, and
		// getCount is above zero only when model is non-null.
		NearbyResponse.NearbyUser nearbyUser = model.getBody().get(position);
		((TextView) convertView.findViewById(R.id.tv_friend_name))
				.setText(nearbyUser.getNickname());
		// Both branches set visibility, so a recycled row never keeps the previous user's
		// signature line.
		if (TextUtils.isEmpty(nearbyUser.getSignature())) {
			convertView.findViewById(R.id.tv_friend_sign)
					.setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.tv_friend_sign).setVisibility(
					View.VISIBLE);
			((TextView) convertView.findViewById(R.id.tv_friend_sign))
					.setText(nearbyUser.getSignature());
		}
		String photoUrl = UploadResponse.buildUrl(nearbyUser.getPhoto());
		ImageLoader.showImage(convertView.findViewById(R.id.iv_friend_photo),
				photoUrl, ScreenUtils.dpToPx(35.0f), ScreenUtils.dpToPx(35.0f),
				R.drawable.icon_man_default);
		return convertView;
	}
}
