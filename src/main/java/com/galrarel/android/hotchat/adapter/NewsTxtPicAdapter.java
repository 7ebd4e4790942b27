/*
 * Feeds hot news items into one row layout that holds both a picture variant and a text-only
 * variant. getView builds the picture url, shows the variant that fits and calls bindNews.
 * bindNews fills the title, price label and source, plus the thumbnail for the picture variant,
 * then setTitleColor colors the text by whether NewsCache marks the item seen. A shared touched
 * flag set on ACTION_DOWN gates the click listener, which marks the item seen and opens a detail
 * activity for a result.
 */
package com.galrarel.android.hotchat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.circleout.PictureNewsActivity;
import com.galrarel.android.hotchat.activity.circleout.WebViewCircleActivity;
import com.galrarel.android.hotchat.activity.circleout.news_interrelat.NewsCache;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NumberFormatter;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表热点适配器
 */

public class NewsTxtPicAdapter extends ScrollAwareAdapter {

	private List<NewsFeedResponse.NewsItem> newsList = new ArrayList<NewsFeedResponse.NewsItem>();
	/**
	 * Thumbnail width in pixels: half the screen width minus 20dp.
	 */
	private int imageWidth = 0;
	/**
	 * One flag shared by all rows: any row's ACTION_DOWN sets it, and every row's click checks it.
	 */
	private Boolean touched = false;
	
	public NewsTxtPicAdapter(Context context) {
		super(context);
		imageWidth = ScreenUtils.getScreenWidth() / 2 - ScreenUtils.dpToPx(20.0f);
	}

	/**
	 * 根据新闻是否已经看过设置标题显示颜色
	 */
	private void setTitleColor(View container, NewsFeedResponse.NewsItem news, boolean pic) {
		// pic chooses which variant's views are colored. Seen items use dark for the title, and in
		// the text variant for the content too. Unseen items use bottom_gray for titles and
		// media_time_gray for text content.
		if (NewsCache.isNewsSeen(news.getBlogId())) {
			if (pic) {
				((TextView) container.findViewById(R.id.pic_news_title))
						.setTextColor(context.getResources().getColor(
								R.color.dark));
			}else{
				((TextView) container.findViewById(R.id.txt_news_title))
				.setTextColor(context.getResources().getColor(
						R.color.dark));
				((TextView) container.findViewById(R.id.txt_news_content))
				.setTextColor(context.getResources().getColor(
						R.color.dark));
			}						
		} else {
			if (pic) {
				((TextView) container.findViewById(R.id.pic_news_title))
						.setTextColor(context.getResources().getColor(
								R.color.bottom_gray));
			}else{
				((TextView) container.findViewById(R.id.txt_news_title))
				.setTextColor(context.getResources().getColor(
						R.color.bottom_gray));
				((TextView) container.findViewById(R.id.txt_news_content))
				.setTextColor(context.getResources().getColor(
						R.color.media_time_gray));
			}			
		}
	}
	
	public NewsFeedResponse.NewsItem getNews(int position) {
		return  newsList.get(position);
	}

	/**
	 * isImg chooses the picture or text variant; both use the same price and color handling on
	 * their own view ids. The title is trimmed, and in the text variant the subtitle too, so those
	 * fields must be non-null.
	 */
	public void bindNews(View container, final NewsFeedResponse.NewsItem news, String photo, boolean isImg) {
		// The thumbnail is reset to the default drawable before loading, so a recycled row does
		// not keep the previous item's picture. It then loads at imageWidth by 70dp.
		if (isImg) {
			((ImageView) container.findViewById(R.id.pic_news_content))
					.setImageResource(R.drawable.news_cover_media_default);
			ImageLoader.showImageWithoutThumbnail(container.findViewById(R.id.pic_news_content), photo, imageWidth, ScreenUtils.dpToPx(70.0f));
			
			((TextView) container.findViewById(R.id.pic_news_title)).setText(news.getTitle().trim());
			// The floored string decides visibility once parsed back to a double, and is also the
			// text put into the label, so the shown value and the threshold agree. A string that
			// parses to 0 or less hides the label.
			String price2s=NumberFormatter.formatFloor(news.getPrice(), 3);
			double price2d=Double.parseDouble(price2s);
			if (price2d>0) {
				container.findViewById(R.id.pic_news_iprice).setVisibility(View.VISIBLE);
				String price = LibApplication.getStringFormat(R.string.hotrank_info,price2s);
				SpannableString contentLabel = StringUtils.highlight(price, 14, 0, 0);
				((TextView) container.findViewById(R.id.pic_news_iprice)).setText(contentLabel);
			}else{
				container.findViewById(R.id.pic_news_iprice).setVisibility(View.GONE);
			}
			setTitleColor(container, news, true);
			((TextView) container.findViewById(R.id.pic_news_ower)).setText(news.getSource());
		} else {
			((TextView) container.findViewById(R.id.txt_news_title)).setText(news.getTitle().trim());
			((TextView) container.findViewById(R.id.txt_news_content)).setEllipsize(TextUtils.TruncateAt.END);
			((TextView) container.findViewById(R.id.txt_news_content)).setText(news.getSubtitle().trim());
			String price2s=NumberFormatter.formatFloor(news.getPrice(), 3);
			double price2d=Double.parseDouble(price2s);
			if (price2d>0) {
				container.findViewById(R.id.txt_news_iprice).setVisibility(View.VISIBLE);
				String counts = LibApplication.getStringFormat(R.string.hotrank_info,price2s);
				SpannableString contentLabel = StringUtils.highlight(counts, 14, 0, 0);
				((TextView) container.findViewById(R.id.txt_news_iprice)).setText(contentLabel);
			}else{
				container.findViewById(R.id.txt_news_iprice).setVisibility(View.GONE);
			}
			
			setTitleColor(container,news, false);
			((TextView) container.findViewById(R.id.txt_news_ower)).setText(news.getSource());
		}
	}
	public void addNews(List<NewsFeedResponse.NewsItem> news,String mode){
		// mode must be non-null. "0" inserts the batch at the top, and anything else appends it at
		// the bottom.
		if (mode.equals("0")){	
			newsList.addAll(0,news);
		}else{
			newsList.addAll(news);
		}
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return getNews(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final NewsFeedResponse.NewsItem news = newsList.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.global_news_txt_pic_item, null);
		}
		String upath = UploadResponse.buildUrl(news.getPic());
		// The built url, not the raw pic field, chooses the variant. The unused variant is hidden,
		// so a recycled row never shows both.
		if (!StringUtils.isEmpty(upath)) {
			convertView.findViewById(R.id.layout_news_txt).setVisibility(View.GONE);;
			convertView.findViewById(R.id.layout_news_pic).setVisibility(View.VISIBLE);;

			bindNews(convertView, news, upath, true);
		} else {
			convertView.findViewById(R.id.layout_news_txt).setVisibility(View.VISIBLE);;
			convertView.findViewById(R.id.layout_news_pic).setVisibility(View.GONE);;

			bindNews(convertView, news, upath, false);
		}
		// The listeners are replaced on every bind, so a recycled row's click acts on the item it
		// now shows. Returning false lets the event go on to click handling.
		convertView.setOnTouchListener(new View.OnTouchListener() {					
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touched = true;						
					break;

				default:
					break;
				}
				return false;
			}
		});		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (touched) {
					// Marking the item seen first means the title color changes the next time this
					// row is bound.
					NewsCache.markNewsSeen(news.getBlogId());
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// srcType "1" opens WebViewCircleActivity, and any other srcType opens
					// PictureNewsActivity. Both are started with request code 2, which needs
					// context to be an Activity.
					if("1".equals(news.getSrcType())){
						intent.setClass(context, WebViewCircleActivity.class);
					}else{
						intent.setClass(context, PictureNewsActivity.class);
					}
					
					bundle.putString("blogid", news.getBlogId());
					bundle.putString("blog_siteid", news.getSiteId());
					bundle.putString("update_news_statues_flag", "1");
					intent.putExtras(bundle);
					((Activity)context).startActivityForResult(intent,2);
				}						
			}
		});
		return convertView;
	}
		
}
