/*
 * Feeds follow-feed items into four row layouts (video, picture, news and text), each one a
 * BaseFollowItemView. Items arrive through addFollows and leave through onDeleted, which rows call
 * back because getView registers the adapter as their delete listener. getView picks the layout
 * from getItemViewType, then binds fully or compactly depending on isScrolling. onMovedToScrapHeap
 * clears avatars when rows are recycled. Every video row shares one VideoViewHolder, so
 * refreshVisibleItems can pause whichever video is playing.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.VideoView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.circleout.followfriends.BaseFollowItemView;
import com.galrarel.android.hotchat.activity.circleout.followfriends.FollowVideoView;
import com.galrarel.android.hotchat.activity.friendscircle.view.VideoViewHolder;
import com.galrarel.android.hotchat.core.model.News.FollowPersonsModel;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;

public class FollowFriendsAdapter extends ScrollAwareAdapter implements AbsListView.RecyclerListener, BaseFollowItemView.OnDeleteFollowBlogListener {

	/**
	 * A single holder handed to every video row when it is inflated; refreshVisibleItems reads the
	 * current VideoView from it.
	 */
	private VideoViewHolder videoViewContainer = new VideoViewHolder();
	private List<FollowPersonsModel.FeedItem> followList = new ArrayList<FollowPersonsModel.FeedItem>();
	protected LayoutInflater inflater;
	
	public FollowFriendsAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}
	
	public FollowPersonsModel.FeedItem getFollow(int position) {
		return followList.get(position);
	}

	public void refreshVisibleItems() {
		VideoView curVideo = videoViewContainer.getVideoView();
		if (curVideo != null && curVideo.isPlaying()) {
			curVideo.pause();
		}
	}

	@Override
	protected void updateItemView(View view) {
		if (view instanceof BaseFollowItemView) {
			((BaseFollowItemView) view).bindIfNeeded();
		}
	}
	@Override
	public void onDeleted(String blogid) {
		for (int i = 0; i < followList.size(); i++) {
			FollowPersonsModel.FeedItem feedItem = followList.get(i);
			String feedBlogid = feedItem.getBlogId();
			// Only the first item with a matching blog id is removed, and the loop stops right
			// after, so it never goes on indexing a list that has just shrunk.
			if (StringUtils.isEqual(blogid, feedBlogid)) {
				followList.remove(feedItem);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	public void addFollows(List<FollowPersonsModel.FeedItem> followItems, String mode){
		// Mode "-1" replaces the whole list; any other mode appends the batch to the end.
		if ("-1".equals(mode)) {
			followList.clear();
		}
		followList.addAll(followItems);
		notifyDataSetChanged();
	}

	public List<FollowPersonsModel.FeedItem> getFollows(){
		// Returns the adapter's own list rather than a copy, so changes made through it reach the
		// rows on the next notifyDataSetChanged.
		return followList;
	}
	
	@Override
	public int getCount() {
		return followList == null ? 0 : followList.size();
	}

	@Override
	public Object getItem(int position) {
		return getFollow(position);
	}

	@Override
	public int getItemViewType(int position) {
		FollowPersonsModel.FeedItem followFriends = followList.get(position);		
		// A usrType of "1" wins over everything else and gives 2. Otherwise a non-empty video
		// gives 0, at least one photo gives 1, and anything left gives 3. For example, an item
		// with usrType "0", an empty video and two photos is type 1. The results stay within 0 to
		// 3, which matches getViewTypeCount.
		return followFriends.getUsrType().equals("1") ? 2 : (!TextUtils.isEmpty(followFriends.getVideo()) ? 0 :
		    (followFriends.getPhotos().size() > 0 ? 1 : 3));
	}
	
	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FollowPersonsModel.FeedItem followFriends = followList.get(position);
		
		int type = getItemViewType(position);
	
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = inflater.inflate(R.layout.follow_friends_item_video, null);
				((FollowVideoView) convertView).setVideoViewContainer(videoViewContainer);
				break;
	
			case 1:
				convertView = inflater.inflate(R.layout.follow_friends_item_pic, null);
				break;
	
			case 2:
				convertView = inflater.inflate(R.layout.follow_friends_item_news, null);
				break;
			case 3:
				convertView = inflater.inflate(R.layout.follow_friends_item_text, null);
				break;
			}
		}
	
		if (convertView != null) {
			((BaseFollowItemView) convertView).setOnDeleteFollowBlogListener(this);
			if (isScrolling()) {
				((BaseFollowItemView) convertView).bindBlog(followFriends, position, this);
			} else {
				((BaseFollowItemView) convertView).bindBlogCompact(followFriends, position, this);
			}
		}
	
		return convertView;
	}
	
	
	@Override
	public void onMovedToScrapHeap(View view) {
		if (view instanceof BaseFollowItemView) {
			((BaseFollowItemView) view).clearAvatar();
		}
	}
}
