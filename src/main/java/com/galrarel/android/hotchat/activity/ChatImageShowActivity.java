/*
 * Full-screen pager over the chat images passed as "chat_list", opened at "position". Each page is
 * a ProgressImageView loaded from a URL built from the message body. Tapping an image closes the
 * screen, and the album button opens ChatImagePhotoAlbumActivity with the same list.
 */
package com.galrarel.android.hotchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.crop_photo.ProgressImageView;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.typed.Type102Message;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.RecycleViewPager;

import java.util.ArrayList;

/**
 * 聊天大图显示
 * 
 */
public class ChatImageShowActivity extends BaseActivity implements View.OnClickListener {

	private ArrayList<ChatMessage> imageList;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.chat_img_show_photo_album:
			Intent intent = new Intent(this,ChatImagePhotoAlbumActivity.class);
			intent.putExtra("image_info",imageList);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		// Any click other than the album button closes the screen; the page images use this
		// listener, so tapping an image also closes it.
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageList = (ArrayList<ChatMessage>) getIntent().getSerializableExtra("chat_list");
		// With no images the activity finishes without ever setting a layout.
		if (imageList == null || imageList.size() == 0) {
			ToastUtils.showToast(R.string.not_find_img);
			finish();
		}else{
			int position = getIntent().getIntExtra("position", 0);
			// A position at or past the end of the list falls back to the first image.
			position = (position < imageList.size()) ? position : 0;
			setContentView(R.layout.chat_image_show_activity);
			ViewPager imgShowViewPager = (ViewPager) findViewById(R.id.chat_image_view_pager);
			imgShowViewPager.setAdapter(new ImagePagerAdapter());
			imgShowViewPager.setCurrentItem(position);
			findViewById(R.id.chat_img_show_photo_album).setOnClickListener(this);
		}

	
	}

	class ImagePagerAdapter extends RecycleViewPager {

		@Override
		protected View createItemView() {
			// Pages come from RecycleViewPager's createItemView; each one shows download progress,
			// and the progress listener is passed to the loader in bindItemView.
			ProgressImageView view = new ProgressImageView(ChatImageShowActivity.this);
			view.setProgressEnabled(true);
			view.setOnClickListener(ChatImageShowActivity.this);
			return view;
		}

		@Override
		protected void bindItemView(View view, int position) {
			// The image URL is built from the Type102Message body and loaded at up to 2000 by 2000
			// pixels, with black shown until it arrives.
			ImageLoader.displayImage(view,
					UploadResponse.buildUrl(((Type102Message) imageList.get(position).getMessage()).getBody()),
					2000, 2000, R.color.all_black, true, true, true, true, 0, ((ProgressImageView) view)
					.getOnDownloadPicProgressChangedListener());
		}

		@Override
		public int getCount() {
			return imageList.size();
		}
	}
}
