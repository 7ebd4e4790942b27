/*
 * Gives adapters two ways to draw an avatar with a gender-based default image: one takes the size
 * from ViewSizeUtils' width and height of the target view, and the other takes explicit sizes.
 */
package com.galrarel.android.hotchat.adapter;

import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

public abstract class GenderAvatarAdapter extends ScrollAwareAdapter {

	protected void loadAvatar(View view, String avatar, String gender) {
		int viewWidth = ViewSizeUtils.getViewWidth(view);
		int viewHeight = ViewSizeUtils.getViewHeight(view);
		loadAvatarSized(view, avatar, gender, viewWidth, viewHeight);
	}

	protected void loadAvatarSized(View view, String avatar, String gender,
			int width, int height) {
		int defaultImage;
		// Only gender "1" picks the women default; null or any other value picks the men default.
		if ("1".equals(gender)) {
			defaultImage = R.drawable.icon_women_default;
		} else {
			defaultImage = R.drawable.icon_man_default;
		}
		ImageLoader.showImage(view, avatar, width, height, defaultImage);
	}
}
