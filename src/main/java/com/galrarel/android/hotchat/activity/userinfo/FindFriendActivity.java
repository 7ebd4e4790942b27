/*
 * Hub screen for finding friends. The list header links to phone-contact import, a search popup,
 * the QR scanner and MyCodeCardActivity, and the list itself shows server friend suggestions.
 * Suggestions are reloaded through FriendApi on every onResume, and the header caption is shown
 * only when at least one suggestion comes back. Search input of exactly 8 characters is set as an
 * aya and 11 characters as the signature before FriendProfileOpener opens the profile; other
 * lengths are rejected. A scan started with request code 1000 returns through onActivityResult,
 * which passes its result string to UrlHandler.
 */
package com.galrarel.android.hotchat.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.qrcode.MyCodeCardActivity;
import com.galrarel.android.hotchat.adapter.FilteredListAdapter;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;
import com.galrarel.android.hotchat.helper.UrlHandler;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.FriendApi;
import com.galrarel.android.hotchat.core.model.FriendSuggestionResponse;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.core.zxing.activity.CaptureActivity;

public class FindFriendActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Caption inside the list header; loadRecommendFriends shows or hides it according to the
	 * suggestion count.
	 */
	private TextView recommendHeaderText;
	private FilteredListAdapter friendAdapter;
	/**
	 * Kept in a field so the popup's own listener can dismiss it; each click on the find row
	 * creates a new one.
	 */
	private SearchPopupWindow searchDialog;

	private void loadRecommendFriends() {
	
		// When offline only a toast is shown and no request is made, so the adapter keeps whatever
		// it showed before.
		if(!NetworkUtil.isNetworkAvailable()) {
			ToastUtils.dismissProgressDialog();
			ToastUtils.showToast(R.string.no_network);
		}
		else {
			
		FriendApi.getFriendSuggestions(CurrentUserManager.getCurrentUser().getJid())
					.execute(addCallback(new RequestCallback() {

						public void onSuccess(FriendSuggestionResponse result) {
							removeCallback(this);
							friendAdapter.setModel(result);
							// For example, an empty suggestion list hides the caption, while three
							// suggestions show it.
							recommendHeaderText.setVisibility(
									result.getSuggestions().size() > 0 ? View.VISIBLE : View.GONE);
						}
			
						public void onFailure(FriendSuggestionResponse result) {
							removeCallback(this);
							ToastUtils.showToast(R.string.request_data_fail);
						}
			
						@Override
						public void onRequestSuccess(BaseResponse response) {
							onSuccess((FriendSuggestionResponse) response);
						}
			
						@Override
						public void onRequestFailure(BaseResponse response) {
							onFailure((FriendSuggestionResponse) response);
						}
					}));
		}
	}
	
	@Override
	protected int getTitleViewId() {
		return R.id.find_friend_title;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// result of the QR code scanner
				case 1000:
					Bundle bundle = data.getExtras();
					String url = bundle.getString("result");
					UrlHandler.handleUrl(url, this);
					break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back: {
				this.finish();
				break;
			}
			case R.id.add_phone_friend: {
				Intent intent = new Intent(this, AddPhoneFriendActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				this.startActivity(intent);
				break;
			}
			case R.id.layout_find_friend: {
				searchDialog = new SearchPopupWindow(this, new SearchPopupWindow.SearchListener() {
					@Override
					public void onCancel() {
						searchDialog.dismiss();
					}

					@Override
					public void onSearch(String phoneOrAya) {

						// Empty input shows an error toast and leaves the popup open.
						if(TextUtils.isEmpty(phoneOrAya))
						{
							ToastUtils.showToastText("手机号或热信号不能为空！");
							return;
						}

						// For example, "12345678" (8 characters) is set as the aya, an
						// 11-character input goes into the signature field, and a 9-character
						// input shows the not-found toast without any lookup.
						if(phoneOrAya.length()==8 || phoneOrAya.length()==11) {
							UserInfo2 userInfo = new UserInfo2();
							userInfo.setStatus(3);
							if(phoneOrAya.length()==8){
								userInfo.setAya(phoneOrAya);
							}
							else{
								userInfo.setSignature(phoneOrAya);
							}
							// The popup is dismissed only after a lookup starts; after a rejected
							// input it stays open for editing.
							FriendProfileOpener.openFriendProfile(userInfo, new FriendProfileOpener.ActivityFriendCallback(FindFriendActivity.this));
							searchDialog.dismiss();
						}
						else {
							ToastUtils.showToastText("用户不存在！");
							return;
						}
					}
				});
				searchDialog.showAsDropDown(findViewById(R.id.find_friend_title));
				break;
			}
			case R.id.scan_code:
				Intent intent = new Intent(this, CaptureActivity.class);
				// The scan result comes back through onActivityResult under this same code, 1000.
				this.startActivityForResult(intent, 1000);
				break;
			case R.id.find_public_number: {
				Intent public_number = new Intent(this, MyCodeCardActivity.class);
				public_number.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				this.startActivity(public_number);
				break;
			}
			default:
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findfriend);
		findViewById(R.id.back).setOnClickListener(this);
		ListView recommendList = (ListView) findViewById(R.id.recommendList);
		View header = View.inflate(this, R.layout.recommend_friends_head, null);
		// The header is added before setAdapter; older Android versions require this order for
		// ListView header views.
		recommendList.addHeaderView(header);
		recommendHeaderText = ((TextView) header.findViewById(R.id.recommend_friend_tv));
		header.findViewById(R.id.add_phone_friend).setOnClickListener(this);
		header.findViewById(R.id.find_public_number).setOnClickListener(this);
		header.findViewById(R.id.scan_code).setOnClickListener(this);
		header.findViewById(R.id.layout_find_friend).setOnClickListener(this);
		this.friendAdapter = new FilteredListAdapter(this);
		recommendList.setAdapter(friendAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes suggestions after returning from a profile or from
		// the contact-import screen.
		loadRecommendFriends();
	}
}
