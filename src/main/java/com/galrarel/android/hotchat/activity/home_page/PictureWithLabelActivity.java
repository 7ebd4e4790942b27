/*
 * Drives the detail screen for the label in markName. onCreate reads the "marks" and "type" extras
 * and binds the views, and every onResume sends TagApi.getPicsWithLabel for the current user. A
 * successful reply goes to showPhotoDetail, which stores it in photoDetail and fills the counts,
 * brand images, description and follower avatar row. It also wires the follow button and grid
 * clicks. The follow button toggles the reply's followed flag and calls followUser or
 * unfollowUser, whose replies redraw the follower count and avatars through showFollowers. A grid
 * tap opens PhotoPagerActivity with the list from buildPhotoList.
 */
package com.galrarel.android.hotchat.activity.home_page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.FullTextActivity;
import com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark.PhotoPagerActivity;
import com.galrarel.android.hotchat.activity.home_page.adapter.AlbumAdapter;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.api.TagApi;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.core.model.publicaccount.BrandProfile;
import com.galrarel.android.hotchat.core.model.publicaccount.FanList;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureWithLabelActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView photoNumView;
	private TextView shareCountView;
	private TextView followCountView;
	private TextView describeView;
	private GridView labelGrid;
	private ScrollView scrollView;
	private AlbumAdapter labelAdapter;
	private BrandProfile photoDetail;
	private String contentType;
	private LinearLayout photoInfoLayout;
	/**
	 * Rebuilt from each loaded reply and sent whole on grid clicks, so its order must match
	 * photo.getPics() for the tapped position to line up.
	 */
	List<NewsFeedResponse.PhotoInfo> photoList;
	/**
	 * Label name from the "marks" extra. It is sent with each load, shown as #name#, and passed on
	 * to the share screen.
	 */
	private String markName;

	/* 显示关注用户图片，数据来自点击关注 */
	private void showFollowers(final FanList followers) {
		// Replaces the avatar row with one 30dp round image per user in the follow reply, each
		// weighted 1 so they share the row. Sex "1" picks the women default drawable and anything
		// else the men one. An empty user list leaves the row empty.
		photoInfoLayout.removeAllViews();
		int height = ScreenUtils.dpToPx(30.0F);
		int marginLeft = ScreenUtils.dpToPx(2.0F);
		int marginTop = ScreenUtils.dpToPx(5.0F);
		for (int index = 0; index < followers.getFanUsers().size(); index++) {
			com.galrarel.android.hotchat.lib.widget.RoundImageView uceView = new com.galrarel.android.hotchat.lib.widget.RoundImageView(
					PictureWithLabelActivity.this);
			String url = UploadResponse.buildUrl(followers.getFanUsers()
					.get(index).getPhoto());
			if ("1".equals(followers.getFanUsers().get(index).getSex())) {
				ImageLoader.showImage(uceView, url, height, height,
						R.drawable.icon_women_default,
						1);
			} else {
				ImageLoader.showImage(uceView, url, height, height,
						R.drawable.icon_man_default,
						1);
			}

			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					height, height);
			linearParams.setMargins(marginLeft, marginTop, marginLeft,
					marginTop);
			linearParams.weight = 1;
			photoInfoLayout.addView(uceView, linearParams);
		}

	}

	/* 显示关注用户图片，数据来自服务器 */
	private void showAvatars(final BrandProfile photo) {
		// Same row layout as showFollowers, but built from the loaded profile's be-follow list; it
		// is called on every successful load.
		photoInfoLayout.removeAllViews();
		int height = ScreenUtils.dpToPx(30.0F);
		int marginLeft = ScreenUtils.dpToPx(2.0F);
		int marginTop = ScreenUtils.dpToPx(5.0F);
		for (int index = 0; index < photo.getBeFollowList().getUsers().size(); index++) {
			com.galrarel.android.hotchat.lib.widget.RoundImageView uceView = new com.galrarel.android.hotchat.lib.widget.RoundImageView(
					PictureWithLabelActivity.this);
			String url = UploadResponse.buildUrl(photo.getBeFollowList().getUsers()
					.get(index).getPhoto());
			if ("1".equals(photo.getBeFollowList().getUsers().get(index).getSex())) {
				ImageLoader.showImage(uceView, url, height, height,
						R.drawable.icon_women_default);
			} else {
				ImageLoader.showImage(uceView, url, height, height,
						R.drawable.icon_man_default);
			}

			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					height, height);
			linearParams.setMargins(marginLeft, marginTop, marginLeft,
					marginTop);
			linearParams.weight = 1;
			photoInfoLayout.addView(uceView, linearParams);
		}

	}

	/* 载入图片标签演出图 */
	private void loadPhotoDetail(String picId) {
		// contentType, read from the "type" extra, is sent as the picture id. The callback is
		// registered through addCallback and removes itself after either outcome, so it is held
		// only until its reply arrives.
		TagApi.getPicsWithLabel(CurrentUserManager.getCurrentUser().getAyaNumber(), picId, markName).execute(
				addCallback(new RequestCallback() {
					public void showPhoto(BrandProfile brandProfile) {
						showPhotoDetail(brandProfile);
						removeCallback(this);
					}

					public void handlePhotoError(BrandProfile brandProfile) {
						ToastUtils.showToast(R.string.request_photo_fail);
						removeCallback(this);
					}

					@Override
					public void onRequestFailure(BaseResponse response) {
						// On failure only a toast shows, and the screen keeps whatever the
						// previous load drew.
						handlePhotoError((BrandProfile) response);
					}

					@Override
					public void onRequestSuccess(BaseResponse response) {
						showPhoto((BrandProfile) response);
					}
				}));
	}

	/* 展示相册内容 */
	public void showPhotoDetail(final BrandProfile photo) {
		// A null reply changes nothing, so the screen keeps its earlier state.
		if (photo == null) {
			return;
		}
		photoDetail = photo;
		if (photo != null) {
			showAvatars(photo);

		}
		// Brand flag "1" shows the background view; any other value hides it.
		if (photo.getBrand().equals("1")) {
			findViewById(R.id.background).setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.background).setVisibility(View.GONE);
		}
		// Tapping the description title opens the full description text of this reply.
		findViewById(R.id.logo_describe_title).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(PictureWithLabelActivity.this,
								FullTextActivity.class).putExtra("text_content",
								photo.getBrandInfo().getDescription()));
					}
				});

		photoNumView.setText(photo.getPicCount());
		shareCountView.setText(photo.getShareCount());
		followCountView.setText(photo.getBeFollowList().getCount());
		// The grid adapter gets the whole profile and then redraws.
		labelAdapter.setAlbum(photoDetail);
		if (photoDetail != null) {
			if (labelAdapter != null) {
				labelAdapter.notifyDataSetChanged();
			}
		}

		// The button text follows the reply's followed flag: "1" offers cancel-follow, and any
		// other value offers follow.
		if (photo.getFollowed().equals("1")) {
			((TextView) findViewById(R.id.click_attention))
					.setText(LibApplication
							.getStringRes(R.string.request_cancelfollow));
			findViewById(R.id.click_attention).setBackgroundResource(
					com.galrarel.android.hotchat.R.drawable.user_info_up);

		} else {
			((TextView) findViewById(R.id.click_attention))
					.setText(LibApplication.getStringRes(R.string.follow));
			findViewById(R.id.click_attention).setBackgroundResource(
					com.galrarel.android.hotchat.R.drawable.user_info_up);
		}

		// Replaces the activity-level listener set in onCreate. A tap flips the flag and label at
		// once, before the request returns. The request sends the brand nickname as the id, and
		// its reply refreshes the count and avatars. A failed request only drops its callback, so
		// the flag and label keep the new state.
		findViewById(R.id.click_attention).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (photo.getFollowed().equals("1")) {
							((TextView) findViewById(R.id.click_attention))
									.setText(LibApplication
											.getStringRes(R.string.follow));
							findViewById(R.id.click_attention)
									.setBackgroundResource(
											com.galrarel.android.hotchat.R.drawable.user_info_up);
							unfollowUser(photo.getBrandInfo().getNickname());
							photo.setFollowed("0");
						} else {
							photo.setFollowed("1");
							((TextView) findViewById(R.id.click_attention))
									.setText(LibApplication
											.getStringRes(R.string.request_cancelfollow));
							findViewById(R.id.click_attention)
									.setBackgroundResource(
											com.galrarel.android.hotchat.R.drawable.user_info_up);
							followUser(photo.getBrandInfo().getNickname());
						}

					}
				});

		// With no description, the title row is hidden, which also removes its tap target.
		if (photoDetail.getBrandInfo().getDescription() != null) {
			describeView.setText(photoDetail.getBrandInfo().getDescription());
		} else {
			findViewById(R.id.logo_describe_title).setVisibility(View.GONE);
		}

		ImageView logoView = (ImageView) findViewById(R.id.logo);
		String logoUrl = UploadResponse
				.buildUrl(photoDetail.getBrandInfo().getIcon());
		int width = ScreenUtils.dpToPx(90.0F);
		// The logo is 90dp square, with a colour from ColorPalette.nextColor as the placeholder.
		ImageLoader.showImage(logoView, logoUrl, width, width,
				Color.parseColor(ColorPalette.nextColor()), true);

		logoView = (ImageView) findViewById(R.id.LOGO);
		logoUrl = UploadResponse.buildUrl(photoDetail.getBrandInfo().getBackground());
		// The background image's size comes from ViewSizeUtils.getViewHeight on the same view.
		width = ViewSizeUtils.getViewHeight(logoView, 200);
		ImageLoader.showImage(logoView, logoUrl, width, width,
				Color.parseColor(ColorPalette.nextColor()), true);

		// Rebuilt on each load so grid clicks reflect the latest reply.
		photoList = buildPhotoList(photo);

		labelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg2,
					long arg3) {

				// arg2 is the tapped cell and indexes both photoList and photo.getPics(). Tapping
				// the third cell sends position 2 with that picture's nickname and owner.
				Intent intent = new Intent(PictureWithLabelActivity.this,
						PhotoPagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("photo_list", (Serializable) photoList);
				bundle.putString("nick_name", photo.getPics().get(arg2)
						.getUsrInfo().getNickname());
				bundle.putString("content", "");
				bundle.putString("friends_or_media_flag", "2");
				bundle.putInt("position", arg2);
				bundle.putString("owner", photo.getPics().get(arg2).getOwner());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	public List<NewsFeedResponse.PhotoInfo> buildPhotoList(BrandProfile photo) {
		// Copies each pic and its tags into NewsFeedResponse types in the same order, so positions
		// match the grid. An empty pic list yields an empty result. The pic's user nickname goes
		// into extraInfo.
		List<NewsFeedResponse.PhotoInfo> photoList = new ArrayList<NewsFeedResponse.PhotoInfo>();
		for (int i = 0; i < photo.getPics().size(); i++) {
			NewsFeedResponse.PhotoInfo photoInfo = new NewsFeedResponse.PhotoInfo();
			List<NewsFeedResponse.PhotoTag> photoTagList = new ArrayList<NewsFeedResponse.PhotoTag>();
			photoInfo.setUrl(photo.getPics().get(i).getUrl());
			photoInfo.setPicId(photo.getPics().get(i).getPicId());
			photoInfo.setOwner(photo.getPics().get(i).getOwner());
			photoInfo.setWidth(photo.getPics().get(i).getWidth());
			photoInfo.setHeight(photo.getPics().get(i).getHeight());
			photoInfo.setSize(photo.getPics().get(i).getSize());
			photoInfo.setExtraInfo(photo.getPics().get(i).getUsrInfo().getNickname());
			for (int j = 0; j < photo.getPics().get(i).getTags().size(); j++) {
				NewsFeedResponse.PhotoTag photoTag = new NewsFeedResponse.PhotoTag();
				photoTag.setType(photo.getPics().get(i).getTags().get(j)
						.getType());
				photoTag.setDirection(photo.getPics().get(i).getTags().get(j)
						.getDirection());
				photoTag.setLabel(photo.getPics().get(i).getTags().get(j)
						.getLabel());
				photoTag.setPosX(photo.getPics().get(i).getTags().get(j)
						.getPosX());
				photoTag.setPosY(photo.getPics().get(i).getTags().get(j)
						.getPosY());
				photoTagList.add(photoTag);
			}
			photoInfo.setTags(photoTagList);

			photoList.add(photoInfo);
		}
		return photoList;
	}

	/* 关注用户 */
	public void followUser(String fansId) {
		// Sends the current user's number and the given id. The reply's fans status becomes the
		// followCount text and its users redraw the avatar row, after which the callback removes
		// itself.
		PublicAccountApi.addFollowBrand(CurrentUserManager.getCurrentUser().getAyaNumber(),
				fansId).execute(addCallback(new RequestCallback() {
			public void onFollowed(FanList fans) {
				((TextView) findViewById(R.id.followCount)).setText(fans
						.getFansStatus());
				showFollowers(fans);
				removeCallback(this);
			}

			public void onFollowFailed(FanList fans) {
				removeCallback(this);
			}

			@Override
			public void onRequestFailure(BaseResponse response) {
				onFollowFailed((FanList) response);
			}

			@Override
			public void onRequestSuccess(BaseResponse response) {
				onFollowed((FanList) response);
			}
		}));
	}

	/* 取消关注用户 */
	public void unfollowUser(String fansId) {
		// Mirrors followUser with the delete request, and handles the reply the same way.
		PublicAccountApi.deleteFollowBrand(
				CurrentUserManager.getCurrentUser().getAyaNumber(), fansId).execute(
				addCallback(new RequestCallback() {
					public void onFollowed(FanList fans) {
						((TextView) findViewById(R.id.followCount)).setText(fans
								.getFansStatus());
						showFollowers(fans);
						removeCallback(this);
					}

					public void onFollowFailed(FanList fans) {
						removeCallback(this);
					}

					@Override
					public void onRequestFailure(BaseResponse response) {
						onFollowFailed((FanList) response);
					}

					@Override
					public void onRequestSuccess(BaseResponse response) {
						onFollowed((FanList) response);
					}
				}));
	}

	@Override
	public void onClick(View v) {
		// click_attention is also routed here from onCreate but has no case, so until a load
		// replaces its listener, a tap does nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.share_photo:
			// Opens the share count screen for the current user and this label.
			// FLAG_ACTIVITY_SINGLE_TOP reuses that screen if it is already on top.
			Intent intent = new Intent(this, ShareCountActivity.class);
			intent.putExtra("ayaNumber", CurrentUserManager.getCurrentUser()
					.getAyaNumber());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("marks", markName);
			startActivity(intent);
			break;

		default:

			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_label_show);
		photoList = new ArrayList<NewsFeedResponse.PhotoInfo>();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.click_attention).setOnClickListener(this);
		// Both extras are read straight from getExtras(), so the launching intent must carry them.
		markName = (String) getIntent().getExtras().get("marks");
		contentType = (String) getIntent().getExtras().get("type");
		photoNumView = (TextView) findViewById(R.id.photoNum); // 标签图片数量
		shareCountView = (TextView) findViewById(R.id.sharePhto); // 该标签图片分享数量
		describeView = (TextView) findViewById(R.id.logo_describe);
		followCountView = (TextView) findViewById(R.id.followCount); // 关注数
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		photoInfoLayout = (LinearLayout) findViewById(R.id.friend_photo_info);

		photoInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
		labelGrid = (GridView) findViewById(R.id.picture_Label_show_gridview);
		labelAdapter = new AlbumAdapter(this);
		labelGrid.setAdapter(labelAdapter);
		((TextView) findViewById(R.id.markName)).setText("#" + markName + "#");
		findViewById(R.id.share_photo).setOnClickListener(this);
		// Starts the scroll view at the top.
		scrollView.smoothScrollTo(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the pager or the share screen fetches fresh
		// data.
		loadPhotoDetail(contentType);
	}
}
