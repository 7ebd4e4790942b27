/*
 * Feeds self-media news items into one row layout that comes in two variants. getView rounds the
 * price to one decimal, then calls bindArticleItem when usrType is "1" and bindVideoItem
 * otherwise. Both bind methods fill the price label, owner nickname, title and a cover sized to
 * imageWidth. A touch listener sets the shared touched flag; the click listener acts only once
 * that flag is set, marks the item seen and starts one of three detail activities for a result.
 */
package com.galrarel.android.hotchat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.circleout.CommentMediaActivity;
import com.galrarel.android.hotchat.activity.circleout.PictureNewsActivity;
import com.galrarel.android.hotchat.activity.circleout.WebViewCircleActivity;
import com.galrarel.android.hotchat.activity.circleout.news_interrelat.NewsCache;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NumberFormatter;
import com.galrarel.android.hotchat.lib.util.NumberParser;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.widget.FixedAspectRatioFrameLayout;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自我媒体新闻列表
 */
public class NewsMediaAdapter extends ScrollAwareAdapter{

	private List<NewsFeedResponse.NewsItem> allNewsList = new ArrayList<NewsFeedResponse.NewsItem>();
	/**
	 * Cover width in pixels: half the screen width minus 20dp. For example, on a 1080px-wide
	 * screen where dpToPx(20) gives 60, the width is 540 - 60 = 480.
	 */
	private int imageWidth = 0;
	/**
	 * One flag for the whole adapter rather than one per row: any row's ACTION_DOWN sets it, and
	 * every row's click checks it.
	 */
	private Boolean touched = false;
	
	public NewsMediaAdapter(Context context) {
		super(context);
		imageWidth = ScreenUtils.getScreenWidth() / 2 - ScreenUtils.dpToPx(20.0f);
	}
	
    private void setNewsTitleColor(NewsFeedResponse.NewsItem news,TextView title){
	    // Seen items get the dark title color and unseen items get bottom_gray. The color is set
	    // on every bind because rows are recycled.
	    if (NewsCache.isNewsSeen(news.getBlogId())) {
	    	title.setTextColor(context.getResources().getColor(R.color.dark));
		}else{
			title.setTextColor(context.getResources().getColor(R.color.bottom_gray));
		}
    	
    }
	
	public NewsFeedResponse.NewsItem getNews(int position) {
		return  allNewsList.get(position);
	}
	
	/**
	 * The price label shows only above 0.1. After the one-decimal rounding in getView, a price
	 * that rounds to 0.1 is hidden and one that rounds to 0.2 is shown.
	 */
	public void bindVideoItem( View view, double price, NewsFeedResponse.NewsItem news) {
		// iyPrice
	
		if (price > 0.1) {
			view.findViewById(R.id.media_iprice).setVisibility(View.VISIBLE);
			String counts = LibApplication.getStringFormat(R.string.hotrank_info, price);
			SpannableString contentLabel = StringUtils.highlight(counts, 12, 3, 7);
			((TextView) view.findViewById(R.id.media_iprice)).setText(contentLabel);
		} else {
			view.findViewById(R.id.media_iprice).setVisibility(View.GONE);
		}
		//user_nick_media
		String nickName ="";
		
		// If FriendManager has a friend record for the owner, its display name is used; otherwise
		// the nickname from the item's user info is used.
		if (null ==FriendManager.getFriendById(news.getIndexInfo().getOwner())) {
			nickName = news.getUserInfo().getNickname();
		}else{
			nickName = FriendManager.getFriendById(news.getIndexInfo().getOwner()).getDisplayName();
		}
		((TextView) view.findViewById(R.id.user_nick_media)).setText(nickName);
		//news 标题
		if (news.getContext()==null||news.getContext().isEmpty()) {
			// getView hides the title for these rows, but here a non-empty context shows it again.
			// The text comes from getContext, not getTitle.
			view.findViewById(R.id.tv_media_news_title).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.tv_media_news_title).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tv_media_news_title)).setText(news.getContext());
			setNewsTitleColor(news, ((TextView) view.findViewById(R.id.tv_media_news_title)));
		}
		
		// video_play_media
		if (!news.getVideo().isEmpty()) {
			// The play icon follows whether the video field is empty, replacing the VISIBLE that
			// getView set.
			view.findViewById(R.id.video_play_media).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.video_play_media).setVisibility(View.GONE);
		}
		// news_cover_media 设置图片、高度、比例		
		String upath = "";
		double imageH =0;
		// Only the first photo sizes the cover. With no photos, the url stays empty and the height
		// stays 0, and these are passed to ImageLoader along with the default drawable.
		if (news.getPhotos().size() >0) {
			double photoW = NumberParser.parseDouble(news.getPhotos()
					.get(0).getWidth(), new boolean[1]);
			imageH = NumberParser.parseDouble(news.getPhotos().get(0)
					.getHeight(), new boolean[1]);
			upath = UploadResponse.buildUrl(news.getPhotos()
					.get(0).getUrl());
			float aspectRatio = (float) (photoW / imageH);
			// 原图片过高时限制高度
			if (aspectRatio < 0.5f) {
				imageH = (photoW / 0.5);
				aspectRatio = 0.5f;
			}
			((FixedAspectRatioFrameLayout) view.findViewById(R.id.news_media_frame))
					.setAspectRatio(aspectRatio);
		}
		
	    ImageLoader.showImage(view.findViewById(R.id.news_cover_media), upath,imageWidth,(int)imageH,R.drawable.news_cover_media_default);
	}
	public void addNews(List<NewsFeedResponse.NewsItem> news,String mode){
		// Mode "0" puts the new items ahead of the current ones; any other mode appends them. mode
		// must be non-null because equals is called on it.
		if (mode.equals("0")){	
			allNewsList.addAll(0,news);
		}else{
			allNewsList.addAll(news);
		}
		this.notifyDataSetChanged();
	}
	/**
	 * Uses the same price rule as bindVideoItem, but takes the nickname straight from the user
	 * info without the friend lookup. The play icon is always hidden, and the title comes from
	 * getTitle, colored by seen state.
	 */
	public void bindArticleItem( View view,double price, NewsFeedResponse.NewsItem news) {
		if (price > 0.1) {
			view.findViewById(R.id.media_iprice).setVisibility(View.VISIBLE);
			String counts = LibApplication.getStringFormat(R.string.hotrank_info, price);
			SpannableString contentLabel = StringUtils.highlight(counts, 12, 3, 7);
			((TextView) view.findViewById(R.id.media_iprice)).setText(contentLabel);
		} else {
			view.findViewById(R.id.media_iprice).setVisibility(View.GONE);
		}
		//user_nick_media		
		((TextView) view.findViewById(R.id.user_nick_media)).setText(news.getUserInfo().getNickname());
		// video_play_media
		view.findViewById(R.id.video_play_media).setVisibility(View.GONE);
		//news 标题
        ((TextView) view.findViewById(R.id.tv_media_news_title)).setText(news.getTitle());
        setNewsTitleColor(news, ((TextView) view.findViewById(R.id.tv_media_news_title)));  
		// news_cover_media
		if (!StringUtils.isEmpty(news.getPic())) {
			String upath = UploadResponse.buildUrl(news.getPic());
			view.findViewById(R.id.news_media_frame).setVisibility(View.VISIBLE);
			double width = NumberParser.parseDouble(news.getWidth(),
							new boolean[1]);
			double height = NumberParser.parseDouble(news.getHeight(),
							new boolean[1]);
			// The frame ratio comes straight from the item's width and height strings, with no
			// lower limit like the one in bindVideoItem.
			float aspectRatio = (float) (width / height);
			((FixedAspectRatioFrameLayout) view.findViewById(R.id.news_media_frame))
					.setAspectRatio(aspectRatio);
		
			 ImageLoader.showImage(view.findViewById(R.id.news_cover_media), upath, imageWidth,
			 (int)height,R.drawable.news_cover_media_default);			 
		} else {
			ImageLoader.showImage(view.findViewById(R.id.news_cover_media), "", imageWidth, 0,
					R.drawable.news_cover_media_default);
		}
		
		
		
	}
	@Override
	public int getCount() {
		return allNewsList == null ? 0 : allNewsList.size();
	}

	@Override
	public Object getItem(int position) {
		return getNews(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NewsFeedResponse.NewsItem news = allNewsList.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.global_news_media_item, null);
		}
		double price = NumberFormatter.round(news.getPrice(), 1);//保留一位小数
		if ("1".equals(news.getUsrType())) {
			convertView.findViewById(R.id.video_play_media).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_media_news_title).setVisibility(View.VISIBLE);
			bindArticleItem(convertView, price, news);
		}else{
			convertView.findViewById(R.id.video_play_media).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.tv_media_news_title).setVisibility(View.GONE);
			bindVideoItem(convertView, price, news);
		}	
		// Both listeners are set again on every bind, so a recycled row acts on the item it now
		// shows. Returning false lets the event go on to click handling.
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
				   Intent intent = new Intent();
				   Bundle bundle = new Bundle();
				   // Marking the item seen before leaving means its title color changes the next
				   // time the row is bound.
				   NewsCache.markNewsSeen(news.getBlogId());
				   bundle.putString("blogid", news.getBlogId());
				   bundle.putString("blog_siteid", news.getSiteId());
				   bundle.putString("update_news_statues_flag","1");
				   intent.putExtras(bundle);
				   // With a non-null subtitle, srcType "1" opens WebViewCircleActivity and any
				   // other srcType opens PictureNewsActivity; a null subtitle opens
				   // CommentMediaActivity. Every target is started with request code 2, which
				   // needs context to be an Activity.
				   if (news.getSubtitle()!=null) {
					 if("1".equals(news.getSrcType())){
							intent.setClass(context, WebViewCircleActivity.class);
						}else{
							intent.setClass(context, PictureNewsActivity.class);								
						}
				   }else{
					 intent.setClass(context, CommentMediaActivity.class);
				}
				((Activity)context).startActivityForResult(intent,2);
				}
			}
		});
		return convertView;
	}

}
