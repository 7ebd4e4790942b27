/*
 * Shows a paged list of the accounts followed by the user whose number arrives in the intent extra
 * "ayaNumber", asking for twelve per page. onCreate shows the cached list when the page belongs to
 * the signed-in user, then requests the first page. The pull listener asks for later pages through
 * requestFollows, and its callback passes the rows to onFollowsLoaded. The canLoad flag keeps one
 * request running at a time, and pageCursor carries the number of the last entry shown into the
 * next request. A tap opens either a personal home page or a public-account page, depending on the
 * entry's user type.
 */
package com.galrarel.android.hotchat.activity.home_page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.circleout.PubHomPageActivity;
import com.galrarel.android.hotchat.activity.friend_home_page.FriendHomePageActivity;
import com.galrarel.android.hotchat.activity.home_page.adapter.FansAdapter2;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.publicaccount.FollowListData;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;

public class FollowActivity extends BaseActivity implements View.OnClickListener {

	private FansAdapter2 adapter;
	public XListView listView;
	private Handler handler;
	/**
	 * Load-more cursor. "-1" means the first page; after each non-empty result it holds the number
	 * of the adapter's last entry.
	 */
	public String pageCursor = "-1";
	private FollowListData.FollowEntry selectedFollow;
	private String myNumber;
	private String selectedUserType = "1";
	private String targetNumber;
	private String selectedNick;

	/**
	 * Each callback waits 500 ms on the main-thread handler and then requests only if canLoad
	 * shows that no other request is running.
	 */
	private XListView.XRefreshListener listViewListener = new XListView.XRefreshListener() {
		@Override
		public void onRefresh() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (canLoad) {
						canLoad = false;
						// Resetting the cursor lets onFollowsLoaded treat the reply as a fresh
						// first page.
						pageCursor = "-1";
						if (targetNumber.equals(myNumber)) {
							requestFollows(myNumber, "-1",
									"1", "12");
						} else {
							requestFollows(targetNumber, "-1",
									"1", "12");
						}
					}
				}
			}, 500);

		}

		@Override
		public void onLoadMore() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The actual request is posted once more through the list view, so it runs
					// from that view's queue on the UI thread.
					listView.post(new Runnable() {
						@Override
						public void run() {
							if (canLoad) {
								canLoad = false;
								if (targetNumber.equals(myNumber)) {
									requestFollows(myNumber, pageCursor,
											"1", "12");
								} else {
									requestFollows(targetNumber, pageCursor,
											"1", "12");
								}
							}

						}
					});

				}
			}, 500);

		}
	};

	private void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * Cleared while a request runs and set again on every outcome (no network, success, failure);
	 * if one path skipped it, pulls would stop loading.
	 */
	private boolean canLoad = true;

	private void requestFollows(String followNumber, String pageCursor,
			String pageNumber, String pageSize) {
		// The progress dialog is shown before the network check, so the no-network branch has to
		// dismiss it again.
		ToastUtils.showProgressDialog(FollowActivity.this,
				LibApplication.getStringRes(R.string.request2), true, true);
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastUtils.dismissProgressDialog();
			ToastUtils.showToast(R.string.no_network);
			stopLoading();
			canLoad = true;
		} else {
			PublicAccountApi
					.getFollowed(myNumber, followNumber, pageCursor,
							pageNumber, pageSize)
					.execute(addCallback(new RequestCallback() {
						@Override
						public void onRequestSuccess(BaseResponse response) {
							handleSuccess((FollowListData) response);
						}

						@Override
						public void onRequestFailure(
								BaseResponse errorResponse) {
							handleFailure((FollowListData) errorResponse);
						}

						public void handleSuccess(FollowListData response) {
							ToastUtils.dismissProgressDialog();
							// canLoad is released before onFollowsLoaded runs, so the next
							// load-more is allowed even when that method returns early on null.
							canLoad = true;
							// Only the signed-in user's own list is cached. Every successful page
							// overwrites the cached one, including later pages.
							if (targetNumber.equals(myNumber)) {
								CacheManager.getObjectSubCache().put(
										CacheKey.FOLLOW_INFO, response);
							}
							onFollowsLoaded(response);
							removeCallback(this);
						}

						public void handleFailure(FollowListData response) {
							ToastUtils.showToast(R.string.request_data_fail);
							ToastUtils.dismissProgressDialog();
							stopLoading();
							canLoad = true;
							removeCallback(this);
						}

					}));
		}
	}

	/**
	 * Applies one page of results. For a null response nothing changes, including the pull
	 * indicators.
	 */
	public void onFollowsLoaded(FollowListData response) {
		if (null != response) {
			if (pageCursor.equals("-1")) {
				adapter.refreshVisibleItems();
			}
			// Fewer than the twelve requested rows marks the last page: 5 rows turn load-more off,
			// and 12 keep it on.
			if (response.getFollowList().size() < 12) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
			adapter.setFans(response.getFollowList());
			if (response.getFollowList().size() > 0) {
				// The cursor comes from the adapter's last entry after setFans; an empty page
				// leaves it unchanged.
				pageCursor = adapter.getFanAt(adapter.getCount() - 1).getAya();
			}
			stopLoading();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);
		myNumber = CurrentUserManager.getCurrentUser().getAya();
		targetNumber = getIntent().getStringExtra("ayaNumber");
		listView = (XListView) findViewById(R.id.followlist);
		findViewById(R.id.back).setOnClickListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(listViewListener);
		adapter = new FansAdapter2(this);
		listView.setAdapter(adapter);
		View emptyView = findViewById(R.id.follow_view);
		listView.setEmptyView(emptyView);
		handler = new Handler();
		// On the signed-in user's own page the cached list is shown before the first request
		// returns.
		if (targetNumber.equals(myNumber)) {
			if (CacheManager.getObjectSubCache().contains(
					CacheKey.FOLLOW_INFO)) {
				FollowListData info = (FollowListData) CacheManager
						.getObjectSubCache().get(CacheKey.FOLLOW_INFO);
				adapter.setFans(info.getFollowList());
			}
			requestFollows(myNumber, "-1", "1", "12");
		} else {
			requestFollows(targetNumber, "-1", "1",
					"12");
		}
		adapter.setPageUserId(targetNumber);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter index is the list position minus one, so position 1 maps to the
				// first entry.
				selectedFollow = adapter.getFanAt(position - 1);
				selectedUserType = selectedFollow.getNeedRequest();
				selectedNick = selectedFollow.getSex();
				// Without a network the tap only shows a toast and opens nothing.
				if (!NetworkUtil.isNetworkAvailable()) {
					ToastUtils.showToast(R.string.no_network);
				} else {
					// User type "0" opens the personal home page with a UserInfo2 built from the
					// entry. Any other type opens the public-account page with id, type and
					// nickname extras.
					if (selectedFollow.getUserType().equals("0")) {
						UserInfo2 user = new UserInfo2(selectedFollow.getAya());
						user.setPhone(selectedFollow.getJid());
						user.setNickName(selectedFollow.getNickname());
						user.setGender(selectedFollow.getPhoto());
						user.setVerified(selectedUserType);
						user.setPhoto(selectedNick);
						Intent intent = new Intent(FollowActivity.this,
								FriendHomePageActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("key_data", user);
						startActivity(intent);
					} else {
						Intent intent = new Intent(FollowActivity.this,
								PubHomPageActivity.class);
						intent.putExtra("usrid",
								selectedFollow.getAya());
						intent.putExtra("usertype",
								selectedFollow.getUserType());
						intent.putExtra("usernick",
								selectedFollow.getNickname());
						// SINGLE_TOP reuses a public-account page that is already on top of the
						// stack instead of opening another copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}

			}
		});
	}
}
