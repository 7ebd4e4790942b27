/*
 * Lists the blogs of one followed user, identified by the "usrid", "usernick" and "usertype"
 * extras. The screen first shows any blogs cached for that user under CacheKey.FOCUS_USER_BLOG and
 * resets that user's count in PushFocusStore. Then, if the network is up, it asks NewsApi for a
 * page. Pages are chained through lastBlogId: pull-to-refresh resets it and load-more reuses it.
 * Results coming back from the comment page update the matching blog in place.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.FollowFriendsAdapter;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.News.FollowPersonsModel;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;
import com.galrarel.android.hotchat.server.PushFocusStore;

import java.util.HashMap;
import java.util.List;

public class FollowFriendsActivity extends BaseActivity
		implements View.OnClickListener {
	private FollowFriendsAdapter adapter;
	private XListView listView;
	private ImageView backButton;
	private String userType = "";
	private String userId = "";
	private String userNick = "";
	private Handler handler;
	/**
	 * Cursor for the next request. "-1" marks a first page; otherwise it holds the id of the last
	 * blog already shown.
	 */
	private String lastBlogId ="-1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_friends);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		Intent intent = getIntent();
		userId = intent.getStringExtra("usrid");
		userNick = intent.getStringExtra("usernick");
		userType = intent.getStringExtra("usertype");
		backButton = (ImageView) findViewById(R.id.follow_friends_back);
		backButton.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.lv_follow_friends);
		listView.setXListViewListener(refreshListener);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		handler = new Handler();
		adapter = new FollowFriendsAdapter(this);
		adapter.attachListView(listView);
		listView.setAdapter(adapter);
		// The cache holds one map from user id to that user's first page, shared by every followed
		// user, so the whole map is read and written back.
		HashMap<String,FollowPersonsModel> hashMap = (HashMap<String ,FollowPersonsModel>) CacheManager.getObjectCache().get(CacheKey.FOCUS_USER_BLOG);
		FollowPersonsModel getFollowFriendsTwo =null;
		if(hashMap!=null) {
			getFollowFriendsTwo = hashMap.get(userId);
		}
		// Without a cached entry the list starts empty until the request returns.
		if (getFollowFriendsTwo != null) {
			adapter.addFollows(getFollowFriendsTwo.getFeedItems(), "-1");
		}
		TextView textView = (TextView) findViewById(R.id.tv_follow_friends);
		textView.setText(userNick);
		PushFocusStore.resetCount(userId);
		if(NetworkUtil.isNetworkAvailable()) {
			loadFollowFriends();
		} else {
			ToastUtils.showToast(R.string.no_network);
		}
	}

    private void stopListRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
	public void loadFollowFriends(){
		// The callback is registered with addCallback and removed again with removeCallback on
		// success and on failure alike.
		NewsApi.getUserBlogs(userId,userType,lastBlogId,"1","10")
				.execute(addCallback(new RequestCallback<FollowPersonsModel>(){

			@Override
			public void onRequestSuccess(
					FollowPersonsModel response) {
				// A null or empty reply turns load-more off and leaves lastBlogId unchanged.
				if (response!=null&&response.getFeedItems().size()>0) {

					// Load-more is enabled only when a page holds 10 or more blogs; fewer
					// turn it off.
					if(response.getFeedItems().size()>=10){
						listView.setPullLoadEnable(true);
					}else{
						listView.setPullLoadEnable(false);
					}

					// For a first page the old rows are dropped (addFollows replaces them for "-1") and
					// the reply replaces this user's cache entry; later pages are only appended.
					if(lastBlogId.equals("-1")){
						HashMap<String,FollowPersonsModel> hashMap = (HashMap<String ,FollowPersonsModel>) CacheManager.getObjectCache().get(CacheKey.FOCUS_USER_BLOG);
						if(hashMap==null) {
							hashMap = new HashMap<String,FollowPersonsModel>();
						}
						hashMap.put(userId, response);
						CacheManager.getObjectCache().put(CacheKey.FOCUS_USER_BLOG,hashMap);
					}
					adapter.addFollows(response.getFeedItems(), lastBlogId);
					// Moving the cursor to this page's last blog means the next load-more sends
					// that blog's id, e.g. "812" if that blog closed the page.
					FollowPersonsModel.FeedItem blogModel = response.getFeedItems().get(response.getFeedItems().size()-1);
					lastBlogId = blogModel.getBlogId();
				}else{
					listView.setPullLoadEnable(false);
				}
				removeCallback(this);
			}

			// A failure changes neither the list nor lastBlogId, so the next request sends the
			// same cursor again.
			@Override
			public void onRequestFailure(
					FollowPersonsModel response) {
				removeCallback(this);
			}
		}));
	}
	/**
	 * Both actions run 300 ms later on the main handler. The indicator is stopped as soon as
	 * loadFollowFriends returns, not when the reply arrives.
	 */
	private XListView.XRefreshListener refreshListener = new XListView.XRefreshListener() {

		@Override
		public void onRefresh() {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Refresh always restarts from the first page.
					lastBlogId = "-1";
					loadFollowFriends();
					stopListRefresh();
				}
			}, 300);
		}

		@Override
		public void onLoadMore() {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					loadFollowFriends();
					stopListRefresh();
				}
			}, 300);

		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.follow_friends_back:
			finish();
              break;
		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen asks the adapter to refresh the rows that are currently visible.
		adapter.refreshVisibleItems();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 1 is the comment page; the matching blog takes its comment list, a count
		// such as "3" for three comments and, when sent, the praises (NewsModelConverter converts
		// both lists to the feed's models).
		if (resultCode == RESULT_OK && 1 == requestCode) {
			//评论页面回来
			String blogId = intent.getStringExtra("blog_comment_blog_id");
			// The comment list is read for its size, so a matching result must carry it.
			List commentsList = (List) intent.getSerializableExtra("follow_blog_comment_list");
			List praiseList = (List) intent.getSerializableExtra("follow_blog_praise_list");
			List<FollowPersonsModel.FeedItem> mList = adapter.getFollows();
			// Stops at the first blog whose id matches; all other blogs are left as they were.
			for(FollowPersonsModel.FeedItem item : mList){
				if(blogId.equals(item.getBlogId())){
					item.setReviewCount(commentsList.size() + "");
					item.setReviewList(NewsModelConverter.getFollowComments(intent));
					if(praiseList != null){
						item.setPraiseList(NewsModelConverter.getFollowPraises(intent));
					}
					break;
				}
			}
		}
		// The adapter is notified after every result, whatever its request code or result code.
		adapter.notifyDataSetChanged();
	}


}
