/*
 * Shows a swipeable preview of the photos passed in the "photo_info_list" extra, opening at the
 * "photo_position" index (0 by default). Each page is a CropImageView fitted to its aspect ratio,
 * and tapping any page closes the activity.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.crop_photo.CropImageView;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.album.Photo;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.RecycleViewPager;

import java.util.List;

public class ChatPhotoPreviewActivity extends BaseActivity implements View.OnClickListener {

	private int screenWidth;

	private List<Photo> photoInfos;

	/**
	 * Pages are built by createItemView and filled by bindItemView for a position. Their number
	 * follows the photo list, giving 0 pages when the extra was missing.
	 */
	class PhotoPagerAdapter extends RecycleViewPager {
		@Override
		protected View createItemView() {
			CropImageView imageView = new CropImageView(ChatPhotoPreviewActivity.this);
			imageView.setAspectFit(true);
			imageView.setOnClickListener(ChatPhotoPreviewActivity.this);
			return imageView;
		}

		@Override
		protected void bindItemView(View view, int position) {
			// Each photo is requested as a screenWidth square with a placeholder color from
			// ColorPalette.nextColor, so pages may show different placeholder colors.
			ImageLoader.showImage4(view, photoInfos.get(position).getPath(), screenWidth, screenWidth, Color.parseColor(ColorPalette.nextColor()), true);
		}

		@Override
		public int getCount() {
			return photoInfos == null ? 0 : photoInfos.size();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoInfos = (List<Photo>) getIntent().getSerializableExtra("photo_info_list");
		int position = getIntent().getIntExtra("photo_position", 0);
		setContentView(R.layout.chat_photo_preview_activity);
		ViewPager pictureViewPager = (ViewPager) findViewById(R.id.chat_image_view_pager);
		pictureViewPager.setAdapter(new PhotoPagerAdapter());
		pictureViewPager.setCurrentItem(position);
		screenWidth = ScreenUtils.getScreenWidth();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
