/*
 * Pager adapter that builds one page per channel. createItemView picks a layout by channel id: ids
 * "023" and "024" each get their own layout, and every other id shares one. It then passes the
 * view and id to the ItemBindListener to fill it in. setData replaces the channel list and
 * refreshes the pages.
 */
package com.galrarel.android.hotchat.activity.circleout.find_interrelat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.model.ChannelItem;
import com.galrarel.android.hotchat.lib.widget.RecycleViewPager2;

import java.util.ArrayList;
import java.util.List;

public class MediaViewPageAdapter extends RecycleViewPager2 {
	/**
	 * Empty until setData, so the pager shows no pages before then.
	 */
	private List<ChannelItem> items= new ArrayList<ChannelItem>();
	private ItemBindListener listener;
	private Context context;

	public MediaViewPageAdapter(Context context) {
		this.context= context;
	}

	@Override
	protected View createItemView(int position) {
		String index= items.get(position).getId();
		View view= null;
		if(index.equals("023")){
			view= LayoutInflater.from(context).inflate(R.layout.activity_globalnews_find, null);
		}else if(index.equals("024")){
			view= LayoutInflater.from(context).inflate(R.layout.activity_globalnews_follow, null);
		}else{
			view= LayoutInflater.from(context).inflate(R.layout.global_news_media, null);
		}
		
		// A listener must be set before the first page is created, because it is called here
		// without a check.
		listener.bindItem(view, index);
		return view;
	}

	public void setItemBindListener(ItemBindListener listener) {
		this.listener= listener;
	}

	/**
	 * 接口数据映射
	 */
	public interface ItemBindListener {
		void bindItem(View view, String channelId);
	}

	public void setData(List<ChannelItem> channelList) {
		// The caller's list is kept by reference.
		this.items= channelList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

}
