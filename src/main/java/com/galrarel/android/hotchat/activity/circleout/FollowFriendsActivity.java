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
import com.galrarel.android.hotchat.core.http.HttpRequest;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.bean.FollowBlogData;
import com.galrarel.android.hotchat.core.model.bean.NewsData;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;
import com.galrarel.android.hotchat.server.ServerNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One user's blog list, read from the "usrid", "usernick" and "usertype" extras; a cached first
 * page is shown at once, then replaced from the network.
 */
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
	 * "-1" marks a first-page load; after each non-empty page it holds the id of the last blog
	 * shown, and the next request continues from it.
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
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		// The cache maps a user id to that user's latest first page, so the list is filled before
		// any network reply.
		HashMap<String,FollowBlogData> hashMap = (HashMap<String ,FollowBlogData>) CacheManager.getObjectCache().get(CacheKey.FOCUS_USER_BLOG);
		FollowBlogData getFollowFriendsTwo =null;
		if(hashMap!=null) {
			getFollowFriendsTwo = hashMap.get(userId);
		}
		if (getFollowFriendsTwo != null) {
			adapter.addData(getFollowFriendsTwo.getBlogs());
		}
		TextView textView = (TextView) findViewById(R.id.tv_follow_friends);
		textView.setText(userNick);
		ServerNotifier.notifyUserBlogOpened(userId);
		// Without a network only the cached page, if any, is shown.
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
		HttpRequest httpFollowFriends = HttpRequest.getFollowBlogList(userId,userType,lastBlogId,"1","10");
		httpFollowFriends.execute(addCallback(new RequestCallback<FollowBlogData>(){

			@Override
			public void onRequestSuccess(
					FollowBlogData response) {
				// A null or empty reply turns load-more off and leaves the list unchanged.
				if (response!=null&&response.getBlogs().size()>0) {

					// Load-more is enabled only when a page holds more than 10 blogs; 10 or fewer
					// turn it off.
					if(response.getBlogs().size()>10){
						listView.setPullLoadEnable(true);
					}else{
						listView.setPullLoadEnable(false);
					}

					// For a first page the old rows are dropped and the reply replaces this user's
					// cache entry; later pages are only appended.
					if(lastBlogId.equals("-1")){
						adapter.clear();
						HashMap<String,FollowBlogData> hashMap = (HashMap<String ,FollowBlogData>) CacheManager.getObjectCache().get(CacheKey.FOCUS_USER_BLOG);
						if(hashMap==null) {
							hashMap = new HashMap<String,FollowBlogData>();
						}
						hashMap.put(userId, response);
						CacheManager.getObjectCache().put(CacheKey.FOCUS_USER_BLOG,hashMap);
					}
					adapter.addData(response.getBlogs());
					// The last blog of this page becomes the cursor for the next load.
					FollowBlogData.Blog blogModel = response.getBlogs().get(response.getBlogs().size()-1);
					lastBlogId = blogModel.getBlogId();
				}else{
					listView.setPullLoadEnable(false);
				}
				// The callback removes itself on both success and failure.
				removeCallback(this);
			}

			@Override
			public void onRequestFailure(
					FollowBlogData response) {
				removeCallback(this);
			}
		}));
	}
	private XListView.XRefreshListener refreshListener = new XListView.XRefreshListener() {

		@Override
		public void onRefresh() {
			// Both pull actions wait 300 ms; the refresh indicator stops as soon as the request is
			// sent, not when it returns.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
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
		adapter.onPause();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 1 is the comment page; the matching blog takes its comment list, a count
		// such as "3" for three comments and, when sent, the praises converted to
		// FollowBlogData.Praise.
		if (resultCode == RESULT_OK && 1 == requestCode) {
			//评论页面回来
			String blogId = intent.getStringExtra("blog_comment_blog_id");
			List commentsList = (List) intent.getSerializableExtra("follow_blog_comment_list");
			List<NewsData.Praise> praiseList = (List<NewsData.Praise>) intent.getSerializableExtra("follow_blog_praise_list");
			List<FollowBlogData.Blog> mList = adapter.getData();
			for(FollowBlogData.Blog item : mList){
				if(blogId.equals(item.getBlogId())){
					item.setCommentCount(commentsList.size() + "");
					item.setComments(commentsList);
					if(praiseList != null){
						List<FollowBlogData.Praise> temp = new ArrayList<FollowBlogData.Praise>();
						for(NewsData.Praise items:praiseList ){
							temp.add(new FollowBlogData.Praise(items.getUserId(),items.getUserName(),items.getId()));
						}
						item.setPraises(temp);
					}
					break;
				}
			}
		}
		// The list is redrawn for every result, not only RESULT_OK.
		adapter.notifyDataSetChanged();
	}


}
