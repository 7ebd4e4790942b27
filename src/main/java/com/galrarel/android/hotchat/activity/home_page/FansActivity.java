/*
 * Shows a paged list of fans for the account whose number arrives in the intent extra "ayaNumber",
 * asking for twelve entries per request. onCreate first shows any cached list when the page
 * belongs to the signed-in user, then requests the first page. The pull listener asks for later
 * pages through requestFans, and its callback hands the rows to onFansLoaded. The canLoad flag and
 * the pageCursor field are shared by the listener, the request and the result handler, so only one
 * request runs at a time and each load-more continues after the last row shown. Tapping a row
 * opens that fan's home page.
 */
package com.galrarel.android.hotchat.activity.home_page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friend_home_page.FriendHomePageActivity;
import com.galrarel.android.hotchat.activity.home_page.adapter.FansAdapter;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.publicaccount.FansListData;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;

public class FansActivity extends BaseActivity implements View.OnClickListener {

	private FansAdapter adapter;
	public XListView listView;
	private Handler handler;
	/**
	 * Cursor sent with load-more requests. "-1" asks for the first page; after each non-empty
	 * result it holds the number of the last row in the adapter.
	 */
	public String pageCursor = "-1";
	private FansListData.FanEntry selectedFan;
	private String myNumber;
	private String selectedUserType = "1";
	private String targetNumber;
	private String selectedNick;

	/**
	 * Both callbacks wait 500 ms on the main-thread handler before requesting, and they skip the
	 * request while another one is still running.
	 */
	private XListView.XRefreshListener listViewListener = new XListView.XRefreshListener() {
		@Override
		public void onRefresh() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (canLoad) {
						canLoad = false;
						// A refresh restarts from the first page, so onFansLoaded sees "-1" and
						// treats the result as a new first page.
						pageCursor = "-1";
						if (targetNumber.equals(myNumber)) {
							requestFans(myNumber, "-1", "1", "12");
						} else {
							requestFans(targetNumber, "-1", "1", "12");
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
					// The request is posted a second time through the list view, so it runs from
					// that view's message queue on the UI thread.
					listView.post(new Runnable() {
						@Override
						public void run() {
							if (canLoad) {
								canLoad = false;
								if (targetNumber.equals(myNumber)) {
									requestFans(myNumber, pageCursor,
											"1", "12");
								} else {
									requestFans(targetNumber, pageCursor,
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
	 * Stays false while a request is in flight. Every path out of requestFans (no network,
	 * success, failure) sets it back to true; otherwise the list could never load again.
	 */
	private boolean canLoad = true;

	private void requestFans(String fansNumber, String pageCursor,
			String pageNumber, String pageSize) {
		// Without a network no request is made: the spinners stop and canLoad is released at once.
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastUtils.showToast(R.string.no_network);
			stopLoading();
			canLoad = true;
		} else {
			ToastUtils.showProgressDialog(FansActivity.this,
					LibApplication.getStringRes(R.string.request2), true, true);
			PublicAccountApi
					.getFans(myNumber, fansNumber, pageCursor, pageNumber,
							pageSize)
					.execute(addCallback(new RequestCallback() {
						@Override
						public void onRequestSuccess(BaseResponse response) {
							handleSuccess((FansListData) response);
						}

						@Override
						public void onRequestFailure(BaseResponse errorResponse) {
							handleFailure((FansListData) errorResponse);
						}

						public void handleSuccess(FansListData response) {
							ToastUtils.dismissProgressDialog();
							canLoad = true;
							// Only the signed-in user's own list is cached, and each successful
							// page replaces the cached one, so after a load-more the cache holds
							// that later page.
							if (targetNumber.equals(myNumber)) {
								CacheManager.getObjectSubCache().put(
										CacheKey.FAN_INFO, response);
							}
							onFansLoaded(response);
							removeCallback(this);
						}

						public void handleFailure(FansListData response) {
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
	 * Applies one page of results. A null response leaves the list and its loading indicators as
	 * they are.
	 */
	public void onFansLoaded(FansListData response) {
		if (null != response) {
			if (pageCursor.equals("-1")) {
				adapter.refreshVisibleItems();
			}
			// A page shorter than the requested twelve is taken as the last one: with 7 rows
			// load-more is turned off, and with 12 it stays on.
			if (response.getFanList().size() < 12) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
			adapter.addUsers(response.getFanList());
			if (response.getFanList().size() > 0) {
				// The next cursor is the number of the adapter's last item, read after the rows
				// are added. An empty page keeps the old cursor.
				pageCursor = adapter.getUser(adapter.getCount() - 1).getAya();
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
		setContentView(R.layout.activity_fans);
		myNumber = CurrentUserManager.getCurrentUser().getAya();
		targetNumber = getIntent().getStringExtra("ayaNumber");
		listView = (XListView) findViewById(R.id.fanslist);
		findViewById(R.id.back).setOnClickListener(this);
		// Pull gestures start disabled; onFansLoaded turns load-more on once a full page arrives.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(listViewListener);
		adapter = new FansAdapter(this);
		listView.setAdapter(adapter);
		View emptyView = findViewById(R.id.fans_view);
		listView.setEmptyView(emptyView);
		handler = new Handler();
		if (targetNumber.equals(myNumber)) {
			// Cached rows are shown before the network reply arrives, so the user's own list is
			// not empty while it loads.
			if (CacheManager.getObjectSubCache().contains(CacheKey.FAN_INFO)) {
				FansListData info = (FansListData) CacheManager
						.getObjectSubCache().get(CacheKey.FAN_INFO);
				adapter.addUsers(info.getFanList());
			}
			requestFans(myNumber, "-1", "1", "12");
		} else {
			requestFans(targetNumber, "-1", "1", "12");
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter index is the list position minus one, so a tap at position 1 reads
				// the first fan.
				selectedFan = adapter.getUser(position - 1);
				selectedUserType = selectedFan.getNeedRequest();
				selectedNick = selectedFan.getSex();
				UserInfo2 user = new UserInfo2(selectedFan.getAya());
				user.setPhone(selectedFan.getJid());
				user.setNickName(selectedFan.getNickname());
				user.setGender(selectedFan.getPhoto());
				user.setVerified(selectedUserType);
				user.setPhoto(selectedNick);
				Intent intent = new Intent(FansActivity.this,
						FriendHomePageActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("key_data", user);
				startActivity(intent);
			}
		});
	}
}
