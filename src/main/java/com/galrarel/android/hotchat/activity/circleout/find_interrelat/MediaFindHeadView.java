/*
 * Header that shows a carousel of activity banners with the current banner's content text beside
 * it. onFinishInflate finds the carousel, text and ad area, and registers this view as the
 * carousel's slide listener. setActivityData hands the list to the carousel and shows the first
 * item's text, or hides the ad area when the list is empty. Each later slide replaces the text
 * from the same list.
 */
package com.galrarel.android.hotchat.activity.circleout.find_interrelat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.lib.widget.FixedAspectRatioRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MediaFindHeadView extends LinearLayout implements
		MediaFindHeadViewPage.SlideImageListener {

	private MediaFindHeadViewPage viewPager;
	private TextView adText;
	private List<NewsFeedResponse.ActivityItem> activityData;
	private FixedAspectRatioRelativeLayout adLayout;

	public MediaFindHeadView(final Context context, final AttributeSet attributeSet) {

		super(context, attributeSet);
	}

	@Override
	public void onSlide(int position) {
		// The carousel pages over the same list passed in setActivityData, so the slide position
		// indexes it directly.
		adText.setText(activityData.get(position).getContent());
	}

	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		viewPager = (MediaFindHeadViewPage) this
				.findViewById(R.id.red_packets_advert);
		adText = (TextView) this.findViewById(R.id.ad_content);
		adLayout = (FixedAspectRatioRelativeLayout) this.findViewById(R.id.activity_layout);
		// Empty until setActivityData replaces it with the caller's list.
		activityData = new ArrayList<NewsFeedResponse.ActivityItem>();

		// Registration happens here, so slides reach onSlide only after inflation finishes.
		viewPager.setSlideImageListener(this);
	}

	/**
	 * 设置头布局
	 * 
	 * @param data
	 */
	public void setActivityData(List<NewsFeedResponse.ActivityItem> data) {
		this.activityData = data;
		if (activityData.size() > 0) {
			adLayout.setVisibility(VISIBLE);
			viewPager.setMediaHeadData(activityData);
			adText.setText(activityData.get(0).getContent());
		} else {
			adLayout.setVisibility(GONE);
		}
	}

}
