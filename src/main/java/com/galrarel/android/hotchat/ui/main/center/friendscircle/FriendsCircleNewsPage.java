/*
 * Shows the friends-circle blog feed in a pull-to-refresh list, first filling it from a cached
 * first page and then reloading it through BlogApi. requestBlogs is the single network path: a
 * refresh passes lastId "-1" to replace the list, and load-more passes lastBlogId, the id of the
 * last item received, as a cursor. The idle flag blocks overlapping requests. needRefresh is set
 * by feed events, cleared by a successful load, and decides whether showing the page reloads it.
 * The page also patches items from an activity result, keeps the pending-upload badge in step with
 * BlogPublishQueue, and opens the blog editor for a shared image URI.
 */
package com.galrarel.android.hotchat.ui.main.center.friendscircle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.ActivityResultListener;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.DataSink;
import com.galrarel.android.hotchat.activity.OnToggleListener;
import com.galrarel.android.hotchat.activity.friendscircle.BlogCommentActivity;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.FriendCircleAdapter;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.BlogEditActivity;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.PicEditInfo;
import com.galrarel.android.hotchat.activity.friendscircle.view.FriendCircleBaseView;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.event.ObserverScope;
import com.galrarel.android.hotchat.core.model.blog.BlogStatsModel;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;
import com.galrarel.android.hotchat.server.blog.BlogPublishQueue;

import java.util.List;

public class FriendsCircleNewsPage implements OnToggleListener, ActivityResultListener,

		DataSink, Observer, XListView.XRefreshListener {

	private BaseActivity activity;

	private XListView listView;

	private FriendCircleAdapter adapter;

	private LinearLayout emptyView;

	/**
	 * False while a request is in flight; onRefresh and onLoadMore do nothing until a callback
	 * sets it back.
	 */
	private boolean idle = true;

	/**
	 * Starts true so the first onStateChanged loads; feed events set it again to reload on the
	 * next show.
	 */
	private boolean needRefresh = true;

	/**
	 * Cursor for load-more; a response with no items leaves the previous value in place.
	 */
	public String lastBlogId = null;

	public FriendsCircleNewsPage(BaseActivity activity,
			ObserverScope observerScope) {
		this.activity = activity;

		listView = (XListView) activity.findViewById(R.id.lv_friends_circle);
		// Load-more stays off until a response brings back 10 or more items.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		adapter = new FriendCircleAdapter(activity);
		listView.setAdapter(adapter);
		listView.setRecyclerListener(adapter);
		listView.setOnScrollListener(adapter);
		adapter.attachListView(listView);
		emptyView = (LinearLayout) activity
				.findViewById(R.id.friends_news_view);

		// The cached value is the first page saved by the last successful refresh; when nothing is
		// cached, the empty view is left untouched.
		GetBlogResultsModel blogs = (GetBlogResultsModel) CacheManager
				.getObjectSubCache().get(CacheKey.FRIEND_BLOG_CACHE);

		if (blogs != null) {
			adapter.addBlogs(blogs);
			if (adapter.getCount() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}

		// Subscriptions are tied to observerScope, so they share that scope's lifetime.
		EventBus.getInstance().subscribe(EventType.ISSUE_FRIENDS_NEWS_UPDATE,
				this, observerScope);
		EventBus.getInstance().subscribe(EventType.ISSUE_FRIENDS_NEWS_SEND,
				this, observerScope);
		EventBus.getInstance().subscribe(
				EventType.ISSUE_RELEASE_BLOG_LIST_CHANGED, this, observerScope);

	}

	private void stopListRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	private void requestBlogs(final String lastId, String posorni, int reqnum) {
		// Marked busy before the call; both the success and failure paths reset it.
		idle = false;
		BlogApi.getFriendsBlogs(CurrentUserManager.getCurrentUser().getUserId(), lastId, posorni, reqnum + "")
				.execute(activity.addCallback(new RequestCallback() {

							@Override
							public void onRequestSuccess(BaseResponse s) {
								onSuccess((GetBlogResultsModel) s);
							}

							@Override
							public void onRequestFailure(BaseResponse s) {
								onFailure((GetBlogResultsModel) s);
							}

							public void onSuccess(GetBlogResultsModel result) {
								needRefresh = false;
								idle = true;
								
								if(result.getBlogs().size()>0){
									lastBlogId = result.getBlogs().get(result.getBlogs().size()-1).getBlogId();
								}
								// "-1" marks a full refresh, so the old items are cleared before
								// the new page is added.
								if ("-1".equals(lastId)) {
									adapter.clearBlogs();
									EventBus.getInstance()
											.subscribe(
													EventType.ISSUE_FRIENDS_NEWS_UPDATE_COMPLETED);
								}
								
								if (!"-1".equals(lastId)) {
									// Both branches use the same rule: a page shorter than 10
									// means nothing more to fetch, so 7 items disable pull-to-load
									// and 10 enable it.
									if (result.getBlogs().size() < 10) {
										listView.setPullLoadEnable(false);
									} else {
										listView.setPullLoadEnable(true);
									}
								} else {
									if (result.getBlogs().size() < 10) {
										listView.setPullLoadEnable(false);
									} else {
										listView.setPullLoadEnable(true);
									}
								}
								adapter.addBlogs(result);
								
								if (adapter.getCount() == 0) {
									emptyView.setVisibility(View.VISIBLE);
								} else {
									emptyView.setVisibility(View.GONE);
								}
								
								// Only refresh results scroll to the top and go into the cache, so
								// the cache holds just the newest page.
								if ("-1".equals(lastId)) {
									listView.setSelection(0);
									CacheManager.getObjectSubCache().put(
											CacheKey.FRIEND_BLOG_CACHE, result);
								}
								stopListRefresh();
								activity.removeCallback(this);
							}

							// A failure keeps needRefresh and the current items, and only releases
							// idle.
							public void onFailure(GetBlogResultsModel resulr) {
								ToastUtils.showToast(R.string.request_data_fail);
								stopListRefresh();
								idle = true;
								activity.removeCallback(this);
							}
						}));
	}

	@Override
	public void handleResult(int requesstCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requesstCode) {
				// Results with code 71 carry one blog's updated comment and praise data in the
				// intent extras.
				case 71:
					GetBlogResultsModel presult = adapter.getBlogs();
					String blogId = data.getStringExtra("comment_blog_id");
					List reviewList = (List) data
							.getSerializableExtra("review_list");
					@SuppressWarnings("unchecked")
					List<BlogStatsModel.PraiseUser> praiseList = (List<BlogStatsModel.PraiseUser>) data
							.getSerializableExtra("praise_list");

					String reviewFlag = data.getStringExtra("comment_num");
					String praiseFlag = data.getStringExtra("praise_num");
					// Linear search by id that stops at the first match; an unknown id changes
					// nothing, but the adapter is still notified.
					for (GetBlogResultsModel.BlogItem blog : presult.getBlogs()) {
						if (blogId.equals(blog.getBlogId())) {

							blog.setReviewFlag(reviewFlag);
							blog.setPraiseFlag(praiseFlag);
							blog.setReviewList(reviewList);
							List<GetBlogResultsModel.BlogPraiseUser> blogPraiseList = blog
									.getPraiseList();
							// The praise list is rebuilt in place, copying nickname, sex and photo
							// from each PraiseUser.
							blogPraiseList.clear();
							for (BlogStatsModel.PraiseUser user : praiseList) {
								GetBlogResultsModel.BlogPraiseUser praiseUser = new GetBlogResultsModel.BlogPraiseUser();
								praiseUser.setNickName(user.getNickName());
								praiseUser.setSex(user.getSex());
								praiseUser.setPhoto(user.getPhoto());
								blogPraiseList.add(praiseUser);
							}
							break;
						}
					}
					adapter.notifyDataSetChanged();
					break;

			}
		}
	}

	@Override
	public void onEvent(EventType event, Object param1) {
		// These events do not reload at once; they mark the feed stale for the next
		// onStateChanged.
		if (EventType.ISSUE_FRIENDS_NEWS_SEND.equals(event)
				|| EventType.ISSUE_FRIENDS_NEWS_UPDATE.equals(event)) {
			needRefresh = true;
		} else if (EventType.ISSUE_RELEASE_BLOG_LIST_CHANGED.equals(event)) {
			// Badge shows the pending upload count and is hidden at zero.
			int count = BlogPublishQueue.getInstance().countPending(false);
			if (count > 0) {
				activity.findViewById(R.id.upload_statues_number)
						.setVisibility(View.VISIBLE);
				((TextView) activity.findViewById(R.id.upload_statues_number))
						.setText(count + "");
			} else {
				activity.findViewById(R.id.upload_statues_number)
						.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void setValue(String tag, Object value) {

	}

	@Override
	public void onStateChanged(boolean selected) {
		activity.findViewById(R.id.friends_news_list_container).setVisibility(
				View.VISIBLE);
		// The contact views are hidden after 500 ms through a Handler on the calling thread's
		// looper.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				activity.findViewById(R.id.contact_default).setVisibility(
						View.INVISIBLE);
				activity.findViewById(R.id.user_group_empty_view)
						.setVisibility(View.INVISIBLE);
				activity.findViewById(R.id.contacts_enpty_view)
						.setVisibility(View.INVISIBLE);
			}
		}, 500);

		if (needRefresh) {
			requestBlogs("-1",
					"1", 10);
		}
		
		// Drops the blog whose id BlogCommentActivity left in resultBlogId, once a page is loaded.
		if (!BlogCommentActivity.resultBlogId.isEmpty() && listView != null && adapter.getBlogs() != null) {					
			// Breaking right after the remove ends the for-each before its iterator can detect the
			// change; resultBlogId is not cleared here, so the check repeats on every show.
			for (GetBlogResultsModel.BlogItem blog : ((FriendCircleAdapter) listView.getMyAdapter()).getBlogs().getBlogs()){
				if(blog.getBlogId().equals(BlogCommentActivity.resultBlogId)){
					((FriendCircleAdapter) listView.getMyAdapter()).getBlogs().getBlogs().remove(blog);
					((FriendCircleAdapter) listView.getMyAdapter()).notifyDataSetChanged();
					break;
				}			
			}

		}

		// Repeats the badge logic from onEvent, so the count is current even when the events
		// arrived while the page was hidden.
		int count = BlogPublishQueue.getInstance().countPending(false);
		if (count > 0) {
			activity.findViewById(R.id.upload_statues_number).setVisibility(
					View.VISIBLE);
			((TextView) activity.findViewById(R.id.upload_statues_number))
					.setText(count + "");
		} else {
			activity.findViewById(R.id.upload_statues_number).setVisibility(
					View.GONE);
		}
	}

	@Override
	public boolean handleUri(Uri uri) {
		// Launches the editor with an unedited picture built from the URI path, and reports false.
		PicEditInfo pic = new PicEditInfo();
		pic.edited = false;
		pic.sourcePath = uri.getPath();

		Intent blog = new Intent(activity, BlogEditActivity.class);
		blog.putExtra("pic_data", pic);
		blog.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(blog);
		return false;
	}

	@Override
	public boolean handleObject(Object value) {
		if ("friend_news".equals(value)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onModeChanged(boolean edit) {
		// Entering edit mode hides the container; visible items refresh in both modes, and leaving
		// edit mode calls onRecycle on each visible FriendCircleBaseView child.
		if (edit) {
			activity.findViewById(R.id.friends_news_list_container)
					.setVisibility(View.INVISIBLE);
		}

		adapter.refreshVisibleItems();

		if (!edit) {
			int count = listView.getChildCount();
			for (int i = 0; i < count; i++) {
				final View childView = listView.getChildAt(i);
				if (childView instanceof FriendCircleBaseView) {
					((FriendCircleBaseView) childView).onRecycle();
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// Pulls that arrive while a request is busy are ignored; with no network, a toast is shown
		// and the spinner stops.
		if (idle) {
			if (NetworkUtil.isNetworkAvailable()) {
				requestBlogs("-1",
						"1", 10);
			} else {
				ToastUtils.showToast(R.string.no_network);
				stopListRefresh();
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (idle) {
			if (NetworkUtil.isNetworkAvailable()) {
				// Continues from the last id received, in pages of 10.
				requestBlogs(lastBlogId, "1", 10);
			} else {
				ToastUtils.showToast(R.string.no_network);
				stopListRefresh();
			}
		}

	}
}
