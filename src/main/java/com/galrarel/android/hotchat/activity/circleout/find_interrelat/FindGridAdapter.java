/*
 * Shows news items as rows of three square thumbnails, and tapping a thumbnail opens a detail
 * screen for that item. setData replaces or extends the flat item list and refreshes the adapter.
 * getCount turns the item count into a row count that is rounded up. getView binds items 3r, 3r+1
 * and 3r+2 into row r through bindCell and hides slots that fall past the end of the list.
 * refreshVisibleItems returns the blog id of the last item held, or "0" when the list is empty.
 */
package com.galrarel.android.hotchat.activity.circleout.find_interrelat;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.circleout.CommentMediaActivity;
import com.galrarel.android.hotchat.activity.circleout.PictureNewsActivity;
import com.galrarel.android.hotchat.activity.circleout.WebViewCircleActivity;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体cell网格
 */
public class FindGridAdapter extends ScrollAwareAdapter{
	/**
	 * Thumbnail side in pixels: a third of the screen width minus 10dp. For example, with a 1080px
	 * screen where 10dp is 30px, 360 - 30 = 330.
	 */
	private int columnWidth;
	/**
	 * Flat list of items, where row r covers indices 3r to 3r+2.
	 */
	private List<NewsFeedResponse.NewsItem> items;

	public FindGridAdapter(Context context) {
		super(context);
		items = new ArrayList<NewsFeedResponse.NewsItem>();
		columnWidth = ScreenUtils.getScreenWidth() / 3 - ScreenUtils.dpToPx(10.0F);
	}
	
	/**
	 * Indexes the flat item list directly, not by row.
	 */
	public NewsFeedResponse.NewsItem getRow(int row){
		return items.get(row);
	}

	public String refreshVisibleItems() {
		return items.size()>0? items.get(items.size()-1).getBlogId(): "0";
	}

	public void bindCell(View cell, final NewsFeedResponse.NewsItem item) {
		 // For user type "1" the item's own pic is used. Otherwise the first photo's url is used,
		 // or null is passed to buildUrl when there are no photos.
		 String url = "1".equals(item.getUsrType()) ? UploadResponse.buildUrl(item.getPic()) : UploadResponse.buildUrl(item.getPhotos().size() > 0 ? item.getPhotos().get(0).getUrl():null);
		ImageLoader.showImage(cell,
				url,
				columnWidth, columnWidth, R.drawable.friend_circle_bg_picture, 1);
		// The listener is replaced on every bind, so a recycled cell opens the item it was bound
		// to last.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("blogid", item.getBlogId());
				intent.putExtra("blog_siteid", item.getSiteId());
				// A subtitle with source type "1" opens the web view, and a subtitle with any
				// other source type opens picture news. No subtitle opens the comment media
				// screen. All three get the same blogid and blog_siteid extras.
				if (item.getSubtitle() != null) {
					if ("1".equals(item.getSrcType())) {
						intent.setClass(context, WebViewCircleActivity.class);
					} else {
						intent.setClass(context, PictureNewsActivity.class);
					}
				} else {
					intent.setClass(context, CommentMediaActivity.class);
				}
                context.startActivity(intent);
			}
		});
	}

	public void setData(List<NewsFeedResponse.NewsItem> items, String firstflag) {
		// A flag of "0" adopts the caller's list by reference, so later appends modify that list.
		// Any other flag appends to the current list. A null flag throws NullPointerException.
		if (firstflag.equals("0")){
			this.items= items;
		}else{
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int n= 0;
		if(items!= null){
			// Ceiling division by three. For example, 7 items give 7/3 = 2 with remainder 1, so 3
			// rows.
			n= items.size()/3;
			if(items.size()%3!= 0){
				n++;
			}
		}
		return n;
	}

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused rows have every slot rebound or hidden below, so no content from the previous row
		// stays visible.
		if(convertView== null){
			convertView= View.inflate(context, R.layout.global_news_media_find_item, null);
		}
		// The left slot always has an item, because the rounded-up count gives each row at least
		// one.
		bindCell(convertView.findViewById(R.id.find_left_img), items.get(position*3));
		
		// With 7 items, row 2 checks index 7 < 7, which is false, so the center slot is hidden.
		// INVISIBLE keeps its space, so the left cell keeps its position.
		if((position*3+1)<items.size()){
			convertView.findViewById(R.id.find_center_img).setVisibility(View.VISIBLE);
			bindCell(convertView.findViewById(R.id.find_center_img), items.get(position*3+1));
		}else{
			convertView.findViewById(R.id.find_center_img).setVisibility(View.INVISIBLE);
		}
		
		if((position*3+2)<items.size()){
			convertView.findViewById(R.id.find_right_img).setVisibility(View.VISIBLE);
			bindCell(convertView.findViewById(R.id.find_right_img), items.get(position*3+2));
		}else{
			convertView.findViewById(R.id.find_right_img).setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
