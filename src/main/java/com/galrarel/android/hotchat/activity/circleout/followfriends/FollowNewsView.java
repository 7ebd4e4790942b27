/*
 * Feed item view for a news post, showing a thumbnail, title and source, with a reprint area that
 * opens the post in a web view. bindBlog and bindBlogCompact each run the base binding, then
 * bindNews. The full bind uses displayImage and records whether the image loaded, while the
 * compact bind uses showImage. refreshBinding reloads the thumbnail only when that recorded flag
 * is false. onFinishInflate looks up the child views, so it must run before any bind.
 */
package com.galrarel.android.hotchat.activity.circleout.followfriends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.circleout.WebViewCircleActivity;
import com.galrarel.android.hotchat.adapter.FollowFriendsAdapter;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.model.News.FollowPersonsModel;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

/**
 * 传媒 转载
 */

public class FollowNewsView extends BaseFollowItemView {

	private ImageView icon;
	private TextView titleView;
	/**
	 * Result of the last displayImage call. Compact binds leave it unchanged, so it can hold the
	 * value from an earlier full bind.
	 */
	private boolean imageLoaded2;
	private TextView sourceView;
	/**
	 * Square thumbnail side of 80dp in pixels.
	 */
	private int iconSize = ScreenUtils.dpToPx(80.0F);

	public FollowNewsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void clearAvatar() {
		super.clearAvatar();
		// Clears the thumbnail so a recycled view does not show the previous item's icon.
		icon.setImageResource(R.drawable.transparent);
	}

	@Override
	public void bindBlog(FollowPersonsModel.FeedItem item, int position,
			FollowFriendsAdapter adapter) {
		super.bindBlog(item, position, adapter);
		bindNews(item, true);
	}

	@Override
	public void bindBlogCompact(FollowPersonsModel.FeedItem item, int position,
			FollowFriendsAdapter adapter) {
		super.bindBlogCompact(item, position, adapter);
		bindNews(item, false);
	}

	private void bindNews(FollowPersonsModel.FeedItem followItem,
			boolean showProgress) {
		// follow_news_icon is the same view as icon. It is hidden when the item has no pic, and
		// shown again for the next item that has one.
		if (!StringUtils.isEmpty(followItem.getPic())) {
			findViewById(R.id.follow_news_icon).setVisibility(View.VISIBLE);
			if (showProgress) {
				imageLoaded2 = ImageLoader.displayImage(
						icon,
						UploadResponse.buildUrl(followItem.getPic()),
						iconSize,
						iconSize,
						R.drawable.icon_link, false);
			} else {
				ImageLoader.showImage(
						icon,
						UploadResponse.buildUrl(followItem.getPic()),
						iconSize,
						iconSize,
						R.drawable.icon_link);
			}
		} else {
			findViewById(R.id.follow_news_icon).setVisibility(View.GONE);
		}
		titleView.setText(followItem.getTitle());
		sourceView.setText(followItem.getSource());
	}

	@Override
	protected void refreshBinding() {
		super.refreshBinding();
		// Reloads from buildDownloadUrl of the currently bound item's pic, without the link
		// placeholder used in bindNews.
		if (!imageLoaded2)
			ImageLoader.showImage(icon,
					UploadResponse.buildDownloadUrl(followData.getPic()),
					iconSize, iconSize);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		icon = (ImageView) findViewById(R.id.follow_news_icon);
		titleView = (TextView) findViewById(R.id.follow_news_title);
		sourceView = (TextView) findViewById(R.id.follow_source);
		findViewById(R.id.follow_reprint).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null item or null site id does nothing. An empty site id shows the
						// deleted-info toast. Otherwise the web view opens with the blogid and
						// blog_siteid extras.
						if (followData != null && followData.getSiteId() != null) {
							if (TextUtils.isEmpty(followData.getSiteId())) {
								ToastUtils.showToastText(getContext().getResources().getString(R.string.the_info_is_delete));
							} else {
								Intent intent = new Intent(getContext(),
										WebViewCircleActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("blogid",
										followData.getBlogId());
								bundle.putString("blog_siteid",
										followData.getSiteId());
								intent.putExtras(bundle);
								getContext().startActivity(intent);
							}
						}
					}
				});

	}
}
