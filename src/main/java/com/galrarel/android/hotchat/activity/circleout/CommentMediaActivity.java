/*
 * Shows one feed post, chosen by the "blogid" intent extra, with its author header, photo or video
 * media, hot reviews, a paged review list, praise names and a follow button. loadContent fetches
 * the post once and fills every section; loadReviews then fetches later review pages into the
 * XListView, whose three header views hold the post, an advert and the hot-review block. Praise,
 * follow and comment actions first update local state: praiseList, reviewCount, lastReviewId,
 * loadingMore, PraiseCollectionStore. Only then do they go to the server through NewsApi or
 * OrderManager. newsContent stays null until loadContent succeeds, and several click handlers read
 * it. On back, when the caller passed a follow flag, the current reviews and praise list go back
 * as the result.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.VideoActivity;
import com.galrarel.android.hotchat.activity.circleout.news_interrelat.NewsAdvertiesView;
import com.galrarel.android.hotchat.activity.circleout.view.MediaReviewSendLayout;
import com.galrarel.android.hotchat.activity.friend_home_page.FriendHomePageActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark.PhotoPagerActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ui.FriendCircleOtherPopup;
import com.galrarel.android.hotchat.adapter.CommentAdapter;
import com.galrarel.android.hotchat.adapter.CommentListAdapter;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache2.GuideAttribute;
import com.galrarel.android.hotchat.core.cache2.PraiseCollectionStore;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.IfansResponse;
import com.galrarel.android.hotchat.core.model.News.NewsContentsResultModel;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.core.model.News.ReviewListResponse;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadListener;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.upload.UploadTask;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.GsonUtils;
import com.galrarel.android.hotchat.lib.util.ListViewUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.NumberFormatter;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.TimeUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.util.ViewAnimUtil;
import com.galrarel.android.hotchat.lib.widget.ComputeListView;
import com.galrarel.android.hotchat.lib.widget.LoadingDialog;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;
import com.galrarel.android.hotchat.server.LocationHelper;
import com.galrarel.android.hotchat.server.PushFocusStore;
import com.galrarel.android.hotchat.server.order.OrderData;
import com.galrarel.android.hotchat.server.order.OrderManager;
import com.galrarel.android.hotchat.server.order.impl.BasePraiseOrder;
import com.galrarel.android.hotchat.server.order.impl.PraiseCancelOrder;
import com.galrarel.android.hotchat.server.order.impl.PraiseOrder;
import com.galrarel.android.hotchat.ui.FriendsCirclePictureDisplay;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own view clicks and gets told by MediaReviewSendLayout when a comment has been sent,
 * so the review list can reload.
 */
public class CommentMediaActivity extends BaseActivity implements OnClickListener,
		MediaReviewSendLayout.CommentResultListener {

	/**
	 * Read once when the activity object is built, so a current user must already exist at that
	 * point.
	 */
	private String currentUserId = CurrentUserManager.getCurrentUser().getIyaId();
	private String blogId = "";
	private String ownerId = "";
	/**
	 * Starts as "1" and is replaced by the post's user type in loadContent; the title click passes
	 * it to UserInfo2.setVerified.
	 */
	private String ownerGender = "1";

	private ImageView avatarView;
	private TextView nameView;
	private TextView timeView;
	private TextView locationView;
	private TextView praiseNickView;

	private MediaReviewSendLayout sendLayout;

	private XListView reviewList;
	private CommentAdapter reviewAdapter;

	private NewsAdvertiesView advertView;

	private ComputeListView hotCommentList;
	private CommentListAdapter hotCommentAdapter;

	private RelativeLayout videoFrame;
	private FriendsCirclePictureDisplay videoFirstFrameView;

	private Handler handler;

	/**
	 * True when a load-more request may start. It is cleared while a page request is pending and
	 * set back when the request cannot be made or when loadReviews gets a response.
	 */
	private boolean loadingMore = true;
	/**
	 * Total review count taken from the server, raised by one when a comment is sent and lowered
	 * by one when the adapter reports a removal with a remaining count above zero.
	 */
	private int reviewCount;
	/**
	 * Cursor sent to getReviews. "-1" asks for the first page. It becomes "9" after a full first
	 * load, then the adapter count minus one on each load-more, so 20 shown items send "19".
	 */
	private String lastReviewId = "-1";
	/**
	 * Set only when the caller passes the extra; a non-empty value makes both back paths return
	 * the review and praise lists as the activity result.
	 */
	private String followStatusFlag;

	private LoadingDialog loadingDialog;

	/**
	 * Photos converted for PhotoPagerActivity; filled only in the photo (non-video) branch of
	 * loadContent.
	 */
	List<NewsFeedResponse.PhotoInfo> photoList;

	private double latitude = 0.0;
	private double longitude = 0.0;

	/**
	 * People who praised the post; replaced by the server's head pictures, then edited locally by
	 * praise and cancelPraise.
	 */
	private List<NewsContentsResultModel.HeadPic> praiseList;

	/**
	 * Records that the scroll listener restarted the advert cycle, so the next touch scroll stops
	 * it only once.
	 */
	private boolean advertShown;
	/**
	 * Null until the first successful loadContent; title, follow and share clicks read it.
	 */
	NewsContentsResultModel newsContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_media);

		photoList = new ArrayList<>();

		// get the latest location
		if (LocationHelper.getLastLocation() != null) {
			latitude = LocationHelper.getLastLocation().latitude;
			longitude = LocationHelper.getLastLocation().longitude;
		}

		// getStringExtra returns null when the extra is absent, replacing the empty default.
		blogId = getIntent().getStringExtra("blogid");

		if (null != getIntent().getStringExtra("update_follow_statues_flag")) {
			followStatusFlag = getIntent().getStringExtra("update_follow_statues_flag");
		}
		praiseList = new ArrayList<>();

		// Created before initViews because initViews may show it right away, either offline or
		// through loadContent.
		loadingDialog = new LoadingDialog(this, null);
		initViews();
	}

	/**
	 * onRefresh is empty because pull-to-refresh is turned off in initViews; only pull-up paging
	 * is used.
	 */
	private XListView.XRefreshListener pullListener = new XListView.XRefreshListener() {

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			// Runs 200 ms later on the handler created in initViews. Paging is enabled only after
			// content has loaded, by which point the handler exists.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// loadingMore is cleared before a page request and set back when no request
					// can be made or when loadReviews gets a response. Repeated pull-ups cannot
					// start overlapping requests.
					if (loadingMore) {
						loadingMore = false;
						if (!NetworkUtil.isNetworkAvailable() || (reviewAdapter == null)) {
							loadingMore = true;
							ToastUtils.showToast(R.string.no_network);
						} else {
							// Uses the adapter's item count minus one as the cursor; with 10
							// reviews shown this sends "9", the same value loadContent sets after
							// the first page.
							lastReviewId = reviewAdapter.getCount() - 1 + "";
							loadReviews();
						}
					}
					// Runs whether or not a request started, so the footer's loading state always
					// ends after each pull-up.
					stopListRefresh();
				}
			}, 200);
		}
	};

	/**
	 * Starts the advert cycle when the list settles with the list item at position 2 mostly on
	 * screen, and stops it as soon as the user drags the list again.
	 */
	private class AdvertScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				int firstVisible = view.getFirstVisiblePosition();
				int lastVisible = view.getLastVisiblePosition();
				int position = 2;

				// Only checks the item when position 2 lies between the first and last visible
				// positions; otherwise the cycle is left as it is.
				if (firstVisible <= position && lastVisible >= position) {
					// 在可见范围内，检查是否完全可见
					View child = reviewList.getChildAt(position - firstVisible);
					if (child != null) {
						// Allows 70 dp of overflow at each edge: the item counts as shown if its
						// top is no higher than 70 dp above the list and its bottom no lower than
						// 70 dp below it.
						int halfAdvertHeight = ScreenUtils.dpToPx(70);
						int top = child.getTop();
						int bottom = child.getBottom();

						if (top >= -halfAdvertHeight &&
								bottom <= (view.getHeight() + halfAdvertHeight)) {
							advertView.restartAdCycle();
							advertShown = true;
						}
					}
				}
			} else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				// Stops the cycle only if this listener started it, avoiding repeat stop calls on
				// every drag.
				if (advertShown) {
					advertShown = false;
					advertView.stopAdCycle();
				}
			}

		}
	}

	/**
	 * Finds the views, wires click, touch, scroll and adapter listeners, adds the three list
	 * headers, then starts the first content load when online.
	 */
	private void initViews() {
		findViewById(R.id.media_review_back).setOnClickListener(this);

		sendLayout = (MediaReviewSendLayout) findViewById(R.id.media_info_send_bottom);
		sendLayout.setInterface(this);
		// Any touch on this area collapses the send layout's inputs; returning false lets the
		// touch continue to other handlers.
		findViewById(R.id.media_check_touch).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				sendLayout.hideAllInputs();
				return false;
			}
		});
		((EditText) findViewById(R.id.input_box)).setHint(LibApplication
		.getStringRes(R.string.post_comments));


		// The header order sets list positions: post view first, advert second, hot-review block
		// third. The scroll listener relies on this order to find the advert.
		View headView = View.inflate(this, R.layout.item_cout_media, null);
		advertView = (NewsAdvertiesView) LayoutInflater.from(this).inflate(
				R.layout.activity_globalnews_webview_advertise, null);
		View headView2 = View.inflate(this, R.layout.media_hot_review_item, null);

		// add review list
		reviewList = (XListView) findViewById(R.id.media_review_list);
		// Headers are added before setAdapter is called further down.
		reviewList.addHeaderView(headView);
		reviewList.addHeaderView(advertView);
		reviewList.addHeaderView(headView2);
		//赚钱
		findViewById(R.id.media_hot_income).setOnClickListener(this);
		//热评listview
		hotCommentList = (ComputeListView) findViewById(R.id.media_hot_comment);
		hotCommentAdapter = new CommentListAdapter(this, blogId);
		hotCommentList.setAdapter(hotCommentAdapter);
		//点击热评的回复评论
		hotCommentAdapter.setListener(new CommentListAdapter.CommentActionListener() {
			// Deleting a hot comment also removes the same id from the main list. The hot-review
			// title shows only while count is above zero, and the list is re-measured because it
			// sits inside a list header.
			@Override
			public void onCountChanged(int count, String id) {
				reviewAdapter.removeComment(id);

				if (count > 0) {
					findViewById(R.id.tv_hot_review).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.tv_hot_review).setVisibility(View.GONE);
				}
				ListViewUtils.setListViewHeight(hotCommentList);
			}

			@Override
			public void onCommentClick(NewsContentsResultModel.ReviewEntry reviewEntry) {
				// Tapping one's own hot comment returns the input to plain comment mode; tapping
				// someone else's switches to reply mode aimed at that author and shows their
				// nickname in the hint.
				if (reviewEntry.getFromUser().equals(currentUserId)) {
					sendLayout.setCommentMode(true, "");
					((EditText) findViewById(R.id.input_box)).setHint(
							LibApplication.getStringRes(R.string.post_comments));
				} else {
					sendLayout.setCommentMode(false, reviewEntry.getFromUser());

					((EditText) findViewById(R.id.input_box)).setHint(
							LibApplication.getStringFormat(
									R.string.reply, reviewEntry.getFromUserInfo().getNickname()));
				}
			}
		});

		// initial user info
		avatarView = (ImageView) findViewById(R.id.iv_friend_blog_photo);
		nameView = (TextView) findViewById(R.id.tv_friend_blog_name);
		timeView = (TextView) findViewById(R.id.tv_friend_blog_time);
		locationView = (TextView) findViewById(R.id.tv_friend_blog_location);
		praiseNickView = (TextView) findViewById(R.id.praise_nick_list);
		videoFrame = (RelativeLayout) findViewById(R.id.video_frame);
		videoFirstFrameView = (FriendsCirclePictureDisplay) findViewById(R.id.video_first_frame);
		//点击进入社交主页
		findViewById(R.id.title).setOnClickListener(this);
		//点击回复
		findViewById(R.id.remind_media_image).setOnClickListener(this);
		//点击赞
		findViewById(R.id.media_praise_status).setOnClickListener(this);

		findViewById(R.id.media_info_more).setOnClickListener(this);

		findViewById(R.id.media_content_share).setOnClickListener(this);
		//赞列表
		findViewById(R.id.praise_nick_list).setOnClickListener(this);

		findViewById(R.id.media_follow).setOnClickListener(this);

		reviewList.setOnScrollListener(new AdvertScrollListener());

		// set listener
		reviewList.setXListViewListener(pullListener);

		// Created after the hot-comment listener that calls it; that listener only runs on later
		// user actions, by which time this field is set.
		reviewAdapter = new CommentAdapter(this, blogId);
		reviewAdapter.setListener(new CommentAdapter.CommentActionListener() {
			@Override
			public void onCountChanged(int count, String id) {
				// Mirrors the hot-list listener: a deletion here also removes the comment from the
				// hot list.
				hotCommentAdapter.deleteCommentById(id);

				// With reviews left, the stored total drops by one and the label is rewritten. At
				// zero the whole section is hidden and reviewCount is left unchanged.
				if (count > 0) {
					reviewCount--;
					((TextView) findViewById(R.id.new_review_number)).setText(LibApplication
							.getStringFormat(R.string.all_review, reviewCount));
					findViewById(R.id.rel_new_review).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.rel_new_review).setVisibility(View.GONE);
				}
			}

			@Override
			public void onReply(ReviewListResponse.ReviewItem review) {
				// Own review switches back to comment mode with the edit_message hint; another
				// user's review sets reply mode with that user's nickname.
				if (review.getFromIya().equals(currentUserId)) {
					sendLayout.setCommentMode(true, "");
					((EditText) findViewById(R.id.input_box)).setHint(LibApplication
							.getStringRes(R.string.edit_message));
				} else {
					sendLayout.setCommentMode(false, review.getFromIya());
					((EditText) findViewById(R.id.input_box)).setHint(LibApplication
							.getStringFormat(R.string.reply, review.getFromAyaInfo().getNickname()));
				}
			}
		});

		reviewList.setAdapter(reviewAdapter);
		handler = new Handler();

		// initial review mode
		reviewList.setPullRefreshEnable(false);
		reviewList.setPullLoadEnable(false);

		// Offline, no content request is sent; the loading dialog stays up until one of the back
		// paths dismisses it.
		if (!NetworkUtil.isNetworkAvailable()) {
			loadingDialog.show();
			ToastUtils.showToast(R.string.no_network);
		} else {
			loadContent(false);
		}
	}

	/**
	 * Ends both the pull-down and pull-up loading states of the XListView.
	 */
	private void stopListRefresh() {
		reviewList.stopRefresh();
		reviewList.stopLoadMore();
	}

	/**
	 * After a send, the adapter is emptied and the first page is fetched again from cursor "-1",
	 * so the new comment appears in server order. The count shown is the local total plus one.
	 */
	@Override
	public void onCommentSent(boolean isReply) {
		reviewAdapter.clearComments();
		reviewAdapter.notifyDataSetChanged();
		sendLayout.hideAllInputs();

		reviewCount++;
		findViewById(R.id.new_review_number).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.new_review_number)).setText(LibApplication
				.getStringFormat(R.string.all_review, reviewCount));

		lastReviewId = "-1";
		loadReviews();
	}

	@Override
	protected int getTitleViewId() {
		return R.id.layout_title;
	}

	/**
	 * Asks the server to delete the post. On success it returns RESULT_OK with the blog id and
	 * media_delete_flag "1" and closes; on failure it only drops the callback.
	 */
	private void deleteBlog() {
		// call server delete news
		NewsApi.deleteBlog(CurrentUserManager.getCurrentUser().getIyaId(),
				blogId, "023")
				.execute(addCallback(new RequestCallback<BaseResponse>() {

					@Override
					public void onRequestFailure(BaseResponse errorResponse) {
						removeCallback(this);
					}

					@Override
					public void onRequestSuccess(BaseResponse successResponse) {
						Intent intent = new Intent();
						intent.putExtra("blogid", blogId);
						intent.putExtra("media_delete_flag", "1");
						setResult(Activity.RESULT_OK, intent);
						finish();
						removeCallback(this);
					}
				}));
	}

	/**
	 * Only RESULT_OK results are handled. Request 2 carries a chosen photo path to upload; request
	 * 1 marks the advert as clicked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				String imagePath = data.getStringExtra("selected_photo_path");
				uploadPhoto(imagePath);
				break;
			case 1:
				if(advertView != null){
					advertView.markAdClicked();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fetches the post and fills every section in one pass. isSendSuccess is only passed on to the
	 * picture display's setDataMedia.
	 */
	private void loadContent(final boolean isSendSuccess) {
		loadingDialog.show();
		NewsApi.showNews(currentUserId, blogId, "023", latitude, longitude)
				.execute(addCallback(new RequestCallback<NewsContentsResultModel>() {

					@Override
					public void onRequestSuccess(
							final NewsContentsResultModel successResponse) {
						loadingDialog.dismiss();

						newsContent = successResponse;

						// Sex "1" picks icon_women_default as the placeholder, anything else
						// icon_man_default; the avatar is loaded at 40 dp square.
						if ("1".equals(successResponse.getContent().getUserInfo().getSex())) {
							ImageLoader.showImage(
									avatarView, UploadResponse.buildUrl(successResponse.getContent()
											.getUserInfo().getPhoto()), ScreenUtils.dpToPx(40), ScreenUtils
											.dpToPx(40), R.drawable.icon_women_default);
						} else {
							ImageLoader.showImage(
									avatarView, UploadResponse.buildUrl(successResponse.getContent()
											.getUserInfo().getPhoto()), ScreenUtils.dpToPx(40), ScreenUtils
											.dpToPx(40), R.drawable.icon_man_default);
						}
						String name;
						// A friend's display name is used when the owner is in FriendManager;
						// otherwise the profile nickname is shown.
						if (FriendManager.getFriendById(successResponse.getContent()
								.getOwner()) != null) {
							name = FriendManager.getFriendById(successResponse.getContent()
									.getOwner()).getDisplayName();
						} else {
							name = successResponse.getContent().getUserInfo().getNickname();
						}
						nameView.setText(name);
						TimeUtils.setDateLabel(successResponse.getContent().getTime(),
								timeView);
						// 设置发布地和发布时间
						if (!StringUtils.isEmpty(successResponse.getContent().getPosition())) {
							locationView.setVisibility(View.VISIBLE);
							locationView.setText(successResponse.getContent().getPosition());
						}
						// ownerId is used later as the reply target, by follow and unfollow, and
						// by the more-menu check that decides the delete flag.
						ownerId = successResponse.getContent().getUserInfo().getAccount();
						ownerGender = successResponse.getContent().getUserType();
						PushFocusStore.resetCount(ownerId);

						sendLayout.setReplyTarget(ownerId, blogId);

						if (!TextUtils.isEmpty(successResponse.getContent().getContext())) {
							findViewById(R.id.pic_add_txt_context).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.pic_add_txt_context)).
									setText(successResponse.getContent().getContext());
						} else {
							findViewById(R.id.pic_add_txt_context).setVisibility(View.GONE);
						}


						// A null or empty hot-review list hides the hot-review title and leaves
						// the hot adapter untouched.
						if ((successResponse.getContent().getHotReviews() != null) &&
								(successResponse.getContent().getHotReviews().size() > 0)) {
							findViewById(R.id.tv_hot_review).setVisibility(View.VISIBLE);

							hotCommentAdapter.setComments(successResponse.getContent().getHotReviews());
						} else {
							findViewById(R.id.tv_hot_review).setVisibility(View.GONE);
						}

						// 赚钱提示
						String incomeStr = NumberFormatter.formatDoubleString(
								successResponse.getContent().getPrice(), 2);
						if (Double.parseDouble(incomeStr) > 0.01d) {
							findViewById(R.id.media_hot_income).setVisibility(View.VISIBLE);
							SpannableString spanString = StringUtils.highlight(
									LibApplication.getStringFormat(R.string.hotrank_info,
											incomeStr), 13, 0, 2);
							((TextView) findViewById(R.id.media_hot_income)).setText(spanString);

							// Half a second after the income hint shows, the feed guide is
							// recorded as shown if it was not already.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if(!GuideAttribute.loadFeedGuideShown()){
										GuideAttribute.saveFeedGuideShown(true);
									}
								}
							}, 500);
						} else {
							findViewById(R.id.media_hot_income).setVisibility(View.GONE);
						}


						if ((successResponse.getContent().getReviews() != null) &&
								(successResponse.getContent().getReviews().size() > 0)) {
							findViewById(R.id.rel_new_review).setVisibility(View.VISIBLE);
							// getReviewCount must be a plain integer string, because
							// Integer.parseInt throws on anything else.
							reviewCount = Integer.parseInt(successResponse.getContent().getReviewCount());
							((TextView) findViewById(R.id.new_review_number)).setText(
									LibApplication.getStringFormat(R.string.all_review,
											successResponse.getContent().getReviewCount()));

							// The first page comes with the post, so it is converted and loaded
							// with cursor "-1" instead of calling loadReviews.
							reviewAdapter.updateComments(NewsModelConverter
									.convertComments(successResponse.getContent().getReviews()), "-1");
						} else {
							findViewById(R.id.rel_new_review).setVisibility(View.GONE);
						}

						// 初始标签判断是否可以刷新
						if ((successResponse.getContent().getReviews() != null) &&
								(successResponse.getContent().getReviews().size() > 9)) {
							lastReviewId = "9";
							reviewList.setPullLoadEnable(true);
						} else {
							reviewList.setPullLoadEnable(false);
						}

						// getVideo must be non-null here. In the video branch the first entry of
						// the photo list is used as the cover, so that list must have at least one
						// item.
						if (!successResponse.getContent().getVideo().isEmpty()) {
							findViewById(R.id.media_content_share).setVisibility(View.VISIBLE);
							videoFrame.setVisibility(View.VISIBLE);
							ImageLoader.showImage(
									videoFirstFrameView,
									UploadResponse
											.buildUrl(successResponse.getContent().getPhotoList().get(0)
													.getUrl()),
									ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(),
									Color.parseColor(ColorPalette.nextColor()),
									true);
							videoFirstFrameView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									ToastUtils.showToast(R.string.play_video);

									Intent intent = new Intent(CommentMediaActivity.this,
											VideoActivity.class);
									// The cover URL is passed to the player only when the post has
									// exactly one photo.
									if (successResponse.getContent().getPhotoList().size() == 1) {
										intent.putExtra("pic_url", successResponse.getContent()
												.getPhotoList().get(0).getUrl());
									}
									intent.putExtra("video_url", successResponse.getContent()
											.getVideo());
									startActivity(intent);
								}
							});
						} else {
							// The share button is made visible in both branches.
							findViewById(R.id.media_content_share).setVisibility(View.VISIBLE);

							findViewById(R.id.video_play).setVisibility(
									View.GONE);
							// 图片浏览模式
							if ((successResponse.getContent().getPhotoList() != null) &&
									(successResponse.getContent().getPhotoList().size() > 0)) {
								videoFrame.setVisibility(View.VISIBLE);

								if (successResponse.getContent().getPhotoList().size() > 0) {
									List<NewsContentsResultModel.PhotoInfo> photoInfoList = successResponse
											.getContent().getPhotoList();
									videoFirstFrameView.setDataMedia(photoInfoList, isSendSuccess);
								}

								// Kept in a field so the click listener below can send the
								// converted list to the pager.
								photoList = NewsModelConverter
										.convertPhotos(successResponse.getContent().getPhotoList());

								videoFirstFrameView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// The picture the user touched becomes the pager's start
										// position.
										int index = videoFirstFrameView.getTouchPicIndex();

										Intent intent = new Intent(CommentMediaActivity.this,
												PhotoPagerActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("photo_list", (Serializable)
												photoList);
										bundle.putString("nick_name", successResponse.getContent()
												.getUserInfo().getNickname());
										bundle.putString("content", successResponse.getContent()
												.getContext());
										bundle.putString("friends_or_media_flag", "2");
										bundle.putInt("position", index);
										bundle.putString("owner", successResponse.getContent()
												.getIndexInfo().getOwner());
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
							}
						}

						// getHeadPics must be non-null. If the current user is among the praisers,
						// the blog is recorded in PraiseCollectionStore so the button below shows
						// as selected.
						if (successResponse.getContent().getHeadPics().size() > 0) {
							praiseNickView.setVisibility(View.VISIBLE);
							praiseList = successResponse.getContent().getHeadPics();

							if (findOwnPraise() != null) {
								PraiseCollectionStore.add(blogId);
							}

							praiseNickView.setText(joinNames(successResponse.getContent().getHeadPics()));
						} else {
							praiseNickView.setVisibility(View.GONE);
						}

						// The praise button's state comes from PraiseCollectionStore, not from the
						// praise list, so a praise stored earlier stays selected.
						if (PraiseCollectionStore.contains(blogId)) {
							findViewById(R.id.media_praise_status).setSelected(true);
						} else {
							findViewById(R.id.media_praise_status).setSelected(false);
						}

						// 用户本人或者是好友不展示关注
						if (StringUtils.isEqual(ownerId, currentUserId) ||
								FriendManager.isFriend(ownerId)) {
							findViewById(R.id.media_follow).setVisibility(View.GONE);
						} else {
							findViewById(R.id.media_follow).setVisibility(View.VISIBLE);
							if (newsContent.getContent().getUserInfo().getFollowed() == 1) {
								((TextView) findViewById(R.id.media_follow)).setText(
										LibApplication.getStringRes(R.string.followed));
							} else {
								((TextView) findViewById(R.id.media_follow)).setText(
										LibApplication.getStringRes(R.string.add_follow));
							}
						}

						// The advert header is bound only after the post has loaded.
						advertView.bindAdvertise(blogId, successResponse);

						// The content container is revealed only on success; on failure it keeps
						// its layout visibility.
						findViewById(R.id.media_content_rel).setVisibility(View.VISIBLE);
					}

					// Failure only dismisses the dialog and shows the server's info text; no retry
					// is scheduled.
					@Override
					public void onRequestFailure(NewsContentsResultModel errorResponse) {
						loadingDialog.dismiss();
						ToastUtils.showToastText(errorResponse.getInfo());
					}
				}));
	}

	/**
	 * Dispatches on the clicked view id; the title, follow and share cases read newsContent, so
	 * they rely on a finished content load.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title:
			// Builds a UserInfo2 from the loaded post owner and opens their home page with
			// CLEAR_TOP.
			UserInfo2 userInfo = new UserInfo2(newsContent.getContent().getUserInfo().getAccount());
			userInfo.setNickName(newsContent.getContent().getUserInfo().getNickname());
			userInfo.setGender(newsContent.getContent().getUserInfo().getPhoto());
			userInfo.setVerified(ownerGender);
			Intent userIntent = new Intent(this, FriendHomePageActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			userIntent.putExtra("key_data", userInfo);
			startActivity(userIntent);
			break;
		// Same result handling as the hardware back key in onKeyDown.
		case R.id.media_review_back:
			loadingDialog.dismiss();
			if (!StringUtils.isEmpty(followStatusFlag)) {
				Intent intent = new Intent();
				intent.putExtra("blog_comment_blog_id", blogId);
				intent.putExtra("follow_blog_comment_list", (Serializable)
						reviewAdapter.refreshVisibleItems());
				intent.putExtra("follow_blog_praise_list", (Serializable) praiseList);
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.media_follow:
			if (newsContent != null) {
				if (newsContent.getContent().getUserInfo().getFollowed() == 1) {
					YesNoDialog yesNoDialog = new YesNoDialog(this);
					SpannableString spanString = new SpannableString(LibApplication.
							getStringFormat(R.string.cancel_follow,
									newsContent.getContent().getUserInfo().getNickname()));
					// Colours the span from offset 3 to nickname length plus 3, so the
					// cancel_follow text must place the nickname at offset 3; for "Amy" characters
					// 3 to 5 turn red.
					spanString.setSpan(
							new ForegroundColorSpan(getResources().getColor(R.color.red)),
							3, newsContent.getContent().getUserInfo().getNickname().length() + 3,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					yesNoDialog.setTitle(spanString);
					yesNoDialog.setListener(new YesNoDialog.OnYesNoListener() {

						@Override
						public void onConfirm(YesNoDialog yesNoDialog) {
							// Unfollow runs only after the user confirms; following needs no
							// confirmation.
							unfollow(ownerId);
						}

						@Override
						public void onCancel(YesNoDialog yesNoDialog) {
							// Empty
						}
					});
					yesNoDialog.show();
				} else {
					follow(ownerId);
				}
			}
			break;
		case R.id.media_praise_status:
			togglePraise();
			break;
		case R.id.media_content_share:
			Intent intentShare = new Intent();
			// The public link is ApiUrls.WWW_BLOG followed by the blog id.
			String shareBlogUrl = ApiUrls.WWW_BLOG + blogId;
			intentShare.setClass(this, ShareInfoActivity.class);
			intentShare.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intentShare.putExtra("blog_id", blogId);
			intentShare.putExtra("share_title", newsContent.getContent().getContext());
			intentShare.putExtra(
					"share_photo_url",
					newsContent.getContent().getPhotoList().size() > 0 ? newsContent
							.getContent().getPhotoList().get(0).getUrl() : "");
			intentShare.putExtra("share_type", "10");
			intentShare.putExtra("share_blog_url", shareBlogUrl);
			startActivity(intentShare);
			break;
		case R.id.remind_media_image:
			sendLayout.resetInputBox();
			break;
		case R.id.media_info_more:

			// "1" when the current user owns the post, "2" otherwise; the popup gets this flag
			// along with the delete and complain actions.
			String delete_flag = "2";
			if (ownerId.equals(CurrentUserManager.getCurrentUser().getIyaId())) {
				delete_flag = "1";
			}

			FriendCircleOtherPopup otherPopup = new FriendCircleOtherPopup(CommentMediaActivity.
					this, delete_flag, new FriendCircleOtherPopup.PopupActionListener() {

				@Override
				public void onDeleteClick(FriendCircleOtherPopup popup) {
					popup.dismiss();
					deleteBlog();
				}

				@Override
				public void onComplainClick(FriendCircleOtherPopup popup) {
					Intent complainIntent = new Intent(CommentMediaActivity.this, ReportActivity
							.class);
					complainIntent.putExtra("blog_id", blogId);
					complainIntent.putExtra("owner", ownerId);
					startActivity(complainIntent);
					popup.dismiss();
				}
			});
			// The popup is shown full width, anchored to the activity's content view.
			otherPopup.showFullWidthDropDown(getContentView());
			break;
		case R.id.media_hot_income:
			Intent makeMoneyIntent = new Intent();
			makeMoneyIntent.setClass(this, MakeMoneyActivity.class);
			makeMoneyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(makeMoneyIntent);
			break;
		case R.id.praise_nick_list:
			Intent praiseIntent = new Intent(this, PraiseMediaListActivity.class);
			praiseIntent.putExtra("blog_id", blogId);
			praiseIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(praiseIntent);
			break;
		default:
			break;
		}
	}

	// 已赞时确认取消，否则点赞
	private void togglePraise() {
		// PraiseCollectionStore decides the current state. Removing a praise needs confirmation;
		// adding one happens at once and plays the button animation.
		if (PraiseCollectionStore.contains(blogId)) {
			YesNoDialog yesNoDialog = new YesNoDialog(this);
			yesNoDialog.setTitle(LibApplication.getStringRes(R.string.miss_praise));
			yesNoDialog.setListener(new YesNoDialog.OnYesNoListener() {

				@Override
				public void onConfirm(YesNoDialog yesNoDialog) {
					cancelPraise();
				}

				@Override
				public void onCancel(YesNoDialog yesNoDialog) {
					// Empty
				}
			});
			yesNoDialog.show();
		} else {
			praise();
			ViewAnimUtil.play(findViewById(R.id.media_praise_status));
		}
	}

	/**
	 * Updates the screen first: adds the user's head picture unless already present, selects the
	 * button, records the blog in the store. It then queues a PraiseOrder with the praise URL, a
	 * JSON body of user and blog id, and the cancel URL as its opposite.
	 */
	public void praise() {
		if (findOwnPraise() == null) {
			praiseList.add(new NewsContentsResultModel.HeadPic(CurrentUserManager.getCurrentUser()
					.getPhoto(), CurrentUserManager.getCurrentUser().getAccount(),
					CurrentUserManager.getCurrentUser().getNickName()));
		}
		praiseNickView.setText(joinNames(praiseList));
		findViewById(R.id.media_praise_status).setSelected(true);
		praiseNickView.setVisibility(View.VISIBLE);

		PraiseCollectionStore.add(blogId);
		// call server
		String opt_url = ApiUrls.BASE_API + "pub_praise";
		String cancel_url = ApiUrls.BASE_API + "pub_cancel_praise";

		BasePraiseOrder.PraiseData praiseData = new BasePraiseOrder.PraiseData();
		praiseData.fromIya = CurrentUserManager.getCurrentUser().getIyaId();
		praiseData.id = blogId;

		OrderData order = new OrderData(CurrentUserManager.getCurrentUser().getIyaId(),
				PraiseOrder.class.getName(), opt_url, GsonUtils
				.getGson().toJson(praiseData));
		order.setOppositeUrlApi(cancel_url);
		OrderManager.getInstance().addTask(order);
	}

	/**
	 * Mirror of praise: removes the user's entry and clears the store, then queues a
	 * PraiseCancelOrder whose main URL is the cancel endpoint and whose opposite is the praise
	 * endpoint.
	 */
	public void cancelPraise() {
		NewsContentsResultModel.HeadPic temp = findOwnPraise();
		if (temp != null) {
			praiseList.remove(temp);
		}

		// joinNames is called only while names remain, because it cannot handle an empty list.
		if (praiseList.size() > 0) {
			praiseNickView.setVisibility(View.VISIBLE);
			praiseNickView.setText(joinNames(praiseList));
		} else {
			praiseNickView.setVisibility(View.GONE);
		}
		findViewById(R.id.media_praise_status).setSelected(false);
		PraiseCollectionStore.remove(blogId);
		// call server
		String opt_url = ApiUrls.BASE_API + "pub_praise";
		String cancel_url = ApiUrls.BASE_API + "pub_cancel_praise";

		BasePraiseOrder.PraiseData praiseData = new BasePraiseOrder.PraiseData();
		praiseData.fromIya = CurrentUserManager.getCurrentUser().getIyaId();
		praiseData.id = blogId;

		OrderData order = new OrderData(CurrentUserManager.getCurrentUser().getIyaId(),
				PraiseCancelOrder.class.getName(), cancel_url,
				GsonUtils.getGson().toJson(praiseData));
		order.setOppositeUrlApi(opt_url);
		OrderManager.getInstance().addTask(order);
	}

	// if praise then find it
	private NewsContentsResultModel.HeadPic findOwnPraise() {
		for (NewsContentsResultModel.HeadPic item : praiseList) {
			if (TextUtils.equals(item.getNickname(), CurrentUserManager
					.getCurrentUser().getNickName())
					&& TextUtils.equals(item.getPhoto(), CurrentUserManager
							.getCurrentUser().getPhoto())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * On success the button shows "followed" and the model's followed value becomes 1, so the next
	 * tap asks to unfollow. Failure changes nothing.
	 */
	private void follow(String userId) {
		NewsApi.followUser(CurrentUserManager.getCurrentUser().getIyaId(), userId)
				.execute(addCallback(new RequestCallback<IfansResponse>() {

					@Override
					public void onRequestSuccess(IfansResponse successResponse) {
						((TextView) findViewById(R.id.media_follow)).setText(
								LibApplication.getStringRes(R.string.followed));
						ToastUtils.showToastText(LibApplication.
								getStringRes(R.string.request_follow));
						newsContent.getContent().getUserInfo().setFollowed(1);
						removeCallback(this);
					}

					@Override
					public void onRequestFailure(IfansResponse errorResponse) {
						removeCallback(this);
					}
				}));
	}

	/**
	 * On success the label returns to "add follow" and followed becomes 2, so the next tap follows
	 * again without a dialog.
	 */
	private void unfollow(String userId) {
		NewsApi.cancelFollowUser(CurrentUserManager.getCurrentUser().getIyaId(), userId)
				.execute(addCallback(new RequestCallback<IfansResponse>() {

					@Override
					public void onRequestSuccess(
							IfansResponse successResponse) {
						((TextView) findViewById(R.id.media_follow))
								.setText(LibApplication
										.getStringRes(R.string.add_follow));
						newsContent.getContent().getUserInfo().setFollowed(2);
						removeCallback(this);
					}

					@Override
					public void onRequestFailure(IfansResponse errorResponse) {
						removeCallback(this);
					}
				}));
	}

	/**
	 * Requests one page after lastReviewId and passes that cursor to the adapter along with the
	 * result. Either outcome sets loadingMore back to true.
	 */
	private void loadReviews() {
		NewsApi.getReviews(currentUserId, blogId, lastReviewId, "1", "10").execute(addCallback
				(new RequestCallback<ReviewListResponse>() {

					@Override
					public void onRequestSuccess(ReviewListResponse successResponse) {
						// A response re-arms paging.
						loadingMore = true;

						// A null or empty page hides the review section and turns paging off; this
						// also happens when a later page comes back empty.
						if ((successResponse != null) && (successResponse.getReviews().size() > 0)) {
							findViewById(R.id.rel_new_review).setVisibility(View.VISIBLE);
							// 判断是否可以刷新
							if (successResponse.getReviews().size() > 9) {
								reviewList.setPullLoadEnable(true);
							} else {
								reviewList.setPullLoadEnable(false);
							}
							reviewAdapter.updateComments(successResponse.getReviews(), lastReviewId);
						} else {
							findViewById(R.id.rel_new_review).setVisibility(View.GONE);
							reviewList.setPullLoadEnable(false);
						}

						removeCallback(this);
					}

					@Override
					public void onRequestFailure(ReviewListResponse errorResponse) {
						loadingMore = true;
						removeCallback(this);
					}
				}));
	}

	/**
	 * Joins nicknames with a full-width comma and cuts off the last one, so ["A","B"] becomes
	 * "A，B，" and then "A，B". An empty list makes lastIndexOf return -1 and substring throw, so
	 * callers must pass at least one entry.
	 */
	private String joinNames(List<NewsContentsResultModel.HeadPic> praiseList) {
		String names = "";
		for (int i = 0; i < praiseList.size(); i++) {
			names += praiseList.get(i).getNickname() + "，";
		}
		names = names.substring(0, names.lastIndexOf("，"));
		return names;
	}

	/**
	 * Stops the advert cycle whenever the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		advertView.stopAdCycle();
	}

	/**
	 * Back returns the same result as the back button when a follow flag was passed, then consumes
	 * the key; all other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!StringUtils.isEmpty(followStatusFlag)) {
				Intent intent = new Intent();
				intent.putExtra("blog_comment_blog_id", blogId);
				intent.putExtra("follow_blog_comment_list",
						(Serializable) reviewAdapter.refreshVisibleItems());
				intent.putExtra("follow_blog_praise_list", (Serializable) praiseList);
				setResult(Activity.RESULT_OK, intent);
			}

			loadingDialog.dismiss();
			finish();
			return true;
		default:
			return super.onKeyDown(keyCode, keyEvent);
		}
	}

	/**
	 * Uploads a picked photo with a 0–100 progress dialog. On success it reads the bitmap's size
	 * for the send layout, copies the file into the image cache directory and then sends an empty
	 * reply.
	 */
	private void uploadPhoto(final String filePath) {
		final UploadTask pictureUpload = new UploadTask(filePath, new UploadListener() {

			@Override
			public void onStart() {
				ToastUtils.showProgressDialogResMax(CommentMediaActivity.this,
						R.string.uploading, 100, false, false);
			}

			@Override
			public void onProgress(int progress) {
				ToastUtils.setProgressDialogProgress(progress);
			}

			@Override
			public void onSuccess(UploadResponse uploadResponse) {
				ToastUtils.dismissProgressDialog();

				// The uploaded file's md5 serves both as the cache lookup key and as the new file
				// name passed to the send layout.
				String originUrl = uploadResponse.getInfo().getMd5();

				Bitmap bitmap = BitmapUtils.decodeBitmap(filePath).getBitmap();
				String targetDirectory = ImageLoader.getCacheDir();
				String newFileName = uploadResponse.getInfo().getMd5();

				sendLayout.setBlogTarget(newFileName, bitmap.getWidth(), bitmap.getHeight());

				// A failed copy, or an image not found in the cache afterwards, shows a debug
				// toast and deletes the target directory; the reply is still sent.
				if (FileUtils.copyFile(filePath, targetDirectory)) {
					ToastUtils.showDebugToast(R.string.photo_copy_success);
				} else {
					ToastUtils.showDebugToast(R.string.photo_copy_failure);
					FileUtils.deletePath(targetDirectory);
				}

				if (!ImageLoader.isImageCached(originUrl, targetDirectory)) {
					ToastUtils.showDebugToast(R.string.rename_fail);
					FileUtils.deletePath(targetDirectory);
				}

				sendLayout.sendReply("");
			}

			@Override
			public void onFailure(UploadResponse error) {
				ToastUtils.dismissProgressDialog();
				ToastUtils.showToast(R.string.upload_fail);
			}

		});

		// Starts the upload; all follow-up work happens in the listener callbacks above.
		pictureUpload.execute();
	}

}
