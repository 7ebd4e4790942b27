/*
 * ViewPager of activity banner images, where tapping any banner opens the red envelope screen.
 * setMediaHeadData swaps the list the inner adapter reads, refreshes the pages and returns to the
 * first page. Every page selection is forwarded to the SlideImageListener, so one must be set
 * before any page change. The header view registers itself here and keeps its text in step with
 * the visible banner.
 */
package com.galrarel.android.hotchat.activity.circleout.find_interrelat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galrarel.android.hotchat.activity.circleout.red_packets.GrabRedEnvelopeActivity;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.RecycleViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体界面轮播图
 */
public class MediaFindHeadViewPage extends ViewPager {

	private List<NewsFeedResponse.ActivityItem> items;
	/**
	 * Used as the banner image height, so images load at 2:1. For example, a 1080px-wide screen
	 * gives 1080 x 540.
	 */
	private int halfWidth;
	private PageAdapter adapter;
	private SlideImageListener listener;

	public MediaFindHeadViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		items = new ArrayList<NewsFeedResponse.ActivityItem>();
		halfWidth = ScreenUtils.getScreenWidth() / 2;

		adapter = new PageAdapter();
		this.setAdapter(adapter);
		this.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Position matches an index into items, since getCount is items.size().
				listener.onSlide(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	};

	/**
	 * 设置新数据
	 * 
	 * @param mediaActivityData
	 */
	public void setMediaHeadData(List<NewsFeedResponse.ActivityItem> mediaActivityData) {
		// The caller's list is kept by reference, and the adapter reads it on every bind.
		this.items = mediaActivityData;
		adapter.notifyDataSetChanged();
		// Returns to page 0, whose text the header sets right after this call.
		this.setCurrentItem(0);
	}

	class PageAdapter extends RecycleViewPager {

		@Override
		protected View createItemView() {
			ImageView iv = new ImageView(getContext());
			// FIT_XY stretches the image to fill the whole page, ignoring its aspect ratio.
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			return iv;
		}

		@Override
		protected void bindItemView(View view, final int position) {
			// The color argument comes from ColorPalette.nextColor(), so it can differ on each
			// bind.
			ImageLoader.showImageWithoutThumbnail(
					view,
					UploadResponse.buildUrl(items.get(position).getPic()),
					ScreenUtils.getScreenWidth(),
					halfWidth,
					Color.parseColor(ColorPalette.nextColor()), true);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(getContext(), GrabRedEnvelopeActivity.class);
					// If the red envelope screen is already in the task, the screens above it are
					// closed and that instance is reused instead of a new one being stacked.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getContext().startActivity(intent);
				}
			});
		}

		@Override
		public int getCount() {
			return items.size();
		}

	}

	public void setSlideImageListener(SlideImageListener listener) {

		this.listener = listener;
	}

	public interface SlideImageListener {
		void onSlide(int position);
	}
}
