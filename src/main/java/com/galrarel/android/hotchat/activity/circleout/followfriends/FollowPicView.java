/*
 * Feed item view for a photo post: it binds the post's photos into a FriendsCirclePictureDisplay
 * and opens a photo pager at the touched picture. bindBlog and bindBlogCompact each run the base
 * binding, then bindPictures, and pass true or false as the display's progress flag.
 * refreshBinding runs the base refresh, then calls updatePic(false) on the display.
 * onFinishInflate finds the display, so it must run before any bind.
 */
package com.galrarel.android.hotchat.activity.circleout.followfriends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark.PhotoPagerActivity;
import com.galrarel.android.hotchat.adapter.FollowFriendsAdapter;
import com.galrarel.android.hotchat.core.model.News.FollowPersonsModel;
import com.galrarel.android.hotchat.lib.util.ClickThrottle;
import com.galrarel.android.hotchat.ui.FriendsCirclePictureDisplay;

import java.io.Serializable;
import java.util.List;

/**
 * 传媒 关注的人
 */

public class FollowPicView extends BaseFollowItemView {

	private FriendsCirclePictureDisplay pictureDisplay;
	/**
	 * One listener shared across binds. It reads followData at click time, so it always uses the
	 * item bound most recently. ClickThrottle drops taps that come too quickly in a row.
	 */
	private View.OnClickListener pictureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (!ClickThrottle.isRapidClick()) {
				// Index of the picture the display recorded as touched, used as the pager's
				// starting position.
				final int index= pictureDisplay.getTouchPicIndex();
				FollowPersonsModel.FeedItem item= followData;
				List<FollowPersonsModel.PhotoResultInfo> photoList = item.getPhotos();
				Intent intent = new Intent(getContext(),
						PhotoPagerActivity.class);
				Bundle bundle = new Bundle();
				// The cast throws ClassCastException if the photo list is not Serializable.
				bundle.putSerializable("photo_list", (Serializable) photoList);
				// Throws NullPointerException if the item has no user info or index info.
				bundle.putString("nick_name", item.getUserInfo().getNickname());
				bundle.putString("friends_or_media_flag", "5");
				bundle.putInt("position", index);
				bundle.putString("content", item.getContext());
				bundle.putString("owner", item.getIndexInfo().getOwner());
				intent.putExtras(bundle);
				getContext().startActivity(intent);
			}
		}
	};

	public FollowPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void bindBlog(FollowPersonsModel.FeedItem item, int position,
			FollowFriendsAdapter adapter) {
		super.bindBlog(item, position, adapter);
		bindPictures(item, true);
	}

	@Override
	public void bindBlogCompact(FollowPersonsModel.FeedItem item, int position,
			FollowFriendsAdapter adapter) {
		super.bindBlogCompact(item, position, adapter);
		bindPictures(item, false);
	}

	private void bindPictures(final FollowPersonsModel.FeedItem ifo,
			boolean progressEnabled) {
		// With an empty photo list the display is not updated, so it keeps whatever it was last
		// given.
		if (ifo.getPhotos().size() > 0) {
			List<FollowPersonsModel.PhotoResultInfo> lists = ifo.getPhotos();
			pictureDisplay.setDataNews(lists, progressEnabled);
			pictureDisplay.setOnClickListener(pictureClickListener);
		}
	}

	@Override
	protected void refreshBinding() {
		super.refreshBinding();
		pictureDisplay.updatePic(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Must be found here, because the bind and refresh methods use it without a null check.
		pictureDisplay = (FriendsCirclePictureDisplay) findViewById(R.id.follow_custom_image);

	}
}
