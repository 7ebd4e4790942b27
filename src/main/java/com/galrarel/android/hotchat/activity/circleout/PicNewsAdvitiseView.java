/*
 * Shows one advertisement in a news feed and opens ShowAdvertiseActivity when tapped. bind stores
 * the post's owner, site id, blog id and coordinates, picks one of the advert's items at random,
 * and shows it in one of three layouts chosen by the ad type. onClick forwards all stored values
 * as extras. A click state copied from the model lets each bind open the advert page at most once.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.manager.ImageLoader;
import com.galrarel.android.hotchat.core.model.bean.NewsData;
import com.galrarel.android.hotchat.core.network.url.resource.ResourceUrl;
import com.galrarel.android.hotchat.lib.util.DisplayUtils;

import java.util.Random;

public class PicNewsAdvitiseView extends LinearLayout implements View.OnClickListener {
	/**
	 * Set by bind and read by onClick, so bind must run before the first tap.
	 */
	private NewsData.Advertise newsModel;
	
	private String owner;
	
	//siteid
	private String siteId;
	private String blogId;
	//经纬度
	private double longitude = 0;
	private double latitude = 0;
	
	//容器
	private LinearLayout container;
	
	/**
	 * "0" means the advert has not been opened yet. The first tap sets it to "1" here only, and
	 * the next bind copies it back from the model.
	 */
	private String clicked = "0";
	
	public PicNewsAdvitiseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PicNewsAdvitiseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PicNewsAdvitiseView(Context context) {
		super(context);
	}
	/**
	 * 
	 * @param owner 广告的owner
	 * @param blogId 帖子id
	 * @param siteId 站点id
	 * @param longitude 经度
	 * @param latitude 纬度
	 */
	public void bind(NewsData.Advertise model,String owner,String siteId,String blogId,double longitude,double latitude) {
		this.newsModel = model;
		this.owner = owner;
		//siteid
		this.siteId = siteId;
		this.blogId = blogId;
		clicked = newsModel.getClickState();
		this.longitude = longitude;
		this.latitude = latitude;
		// The item list must not be empty, since Random.nextInt needs a positive bound. With three
		// items tempInt is 0, 1 or 2, so each bind may show a different item.
		int size = newsModel.getItems().size();
		Random r = new Random();
		int tempInt = r.nextInt(size);
		String adverUrl = newsModel.getItems().get(tempInt).getImage();
		String adverFirstDes = newsModel.getItems().get(tempInt).getPromotion();
		String adverSecondDes = newsModel.getItems().get(tempInt).getTitle();
		((TextView)findViewById(R.id.company_name)).setText(newsModel.getCompanyName());
		
		// All three layouts are hidden first, so a reused view shows only the one chosen now.
		findViewById(R.id.news_info_advertise_one).setVisibility(View.GONE);
		findViewById(R.id.news_info_advertise_two).setVisibility(View.GONE);
		findViewById(R.id.iv_wb_advertise_three).setVisibility(View.GONE);
		// Type "0" shows an 80x80 dp image with promotion and title, and "1" a 100x80 dp image
		// with the title only. Any other type shows a banner as wide as the screen minus 40 dp and
		// 80 dp high.
		if (newsModel.getAdType().equals("0")) {
			findViewById(R.id.news_info_advertise_one).setVisibility(
					View.VISIBLE);
			ImageLoader.displayImage(findViewById(R.id.iv_wb_advertise_one),
                    ResourceUrl.getUrl(adverUrl),
					DisplayUtils.dpToPx(80.0F),
					DisplayUtils.dpToPx(80.0F),
					0);
			((TextView)findViewById(R.id.tv_promotion_one)).setText(adverFirstDes);
			((TextView)findViewById(R.id.promotion_title_one)).setText(adverSecondDes);

		} else if (newsModel.getAdType().equals("1")) {
			findViewById(R.id.news_info_advertise_two).setVisibility(
					View.VISIBLE);
			ImageLoader.displayImage(findViewById(R.id.iv_wb_advertise_two),
                    ResourceUrl.getUrl(adverUrl),
					DisplayUtils.dpToPx(100.0F),
					DisplayUtils.dpToPx(80.0F),
					0);
			((TextView)findViewById(R.id.promotion_title_two)).setText(adverSecondDes);
		} else {
			findViewById(R.id.iv_wb_advertise_three).setVisibility(
					View.VISIBLE);
			ImageLoader.displayImage(findViewById(R.id.iv_wb_advertise_three),
                    ResourceUrl.getUrl(adverUrl),
					DisplayUtils.getScreenWidth()-DisplayUtils.dpToPx(40.0F),
					DisplayUtils.dpToPx(80.0F),
					0);
		}
		
	}

	@Override
	public void onClick(View v) {
		if(clicked.equals("0")){
			clicked="1";
			Intent intent = new Intent();
			intent.setClass(getContext(), ShowAdvertiseActivity.class);
			intent.putExtra("news_advertise_model", newsModel);
			intent.putExtra("blogid",blogId);
			intent.putExtra("blog_siteid",siteId);
			intent.putExtra("longitude",longitude);
			intent.putExtra("latitude",latitude);
			intent.putExtra("news_owner", owner);
			getContext().startActivity(intent);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The click listener sits on this container, not on the whole view.
		container = (LinearLayout) findViewById(R.id.news_info_advertise);
		container.setOnClickListener(this);
        findViewById(R.id.news_info_advertise).setEnabled(false);
	}
}
