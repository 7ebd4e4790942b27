/*
 * Shows a list of PersonInfo entries as round images, each drawn from getIcon at 30dp square with
 * the men default drawable as the fallback.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.RoundImageView;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

public class RoundAvatarAdapter extends ScrollAwareAdapter {

	private List<PersonInfo> avatars;

	public RoundAvatarAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		// An unset list counts as empty, so ListView makes no getView call that would read it.
		return avatars != null ? avatars.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A reused view is already a RoundImageView, so only the image is loaded again.
			convertView = new RoundImageView(context);
		}
		PersonInfo user = avatars.get(position);
		int sizeInPx = ScreenUtils.dpToPx(30.0F);
		ImageLoader.showImage(convertView, user.getIcon(), sizeInPx, sizeInPx,
				R.drawable.icon_man_default);
		return convertView;
	}
}
