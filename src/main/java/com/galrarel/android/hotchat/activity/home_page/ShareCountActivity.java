/*
 * Lists the users counted under a share mark, which is passed in as the "marks" extra, and opens a
 * user's home page when their row is tapped. onCreate attaches ShareAdapter and sends one request
 * with page "-1" and count "20". The response fills the adapter, and a failure only shows a toast.
 * A row tap builds a UserInfo2 from the tapped ShareUser and starts FriendHomePageActivity.
 */
package com.galrarel.android.hotchat.activity.home_page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friend_home_page.FriendHomePageActivity;
import com.galrarel.android.hotchat.activity.home_page.adapter.ShareAdapter;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.publicaccount.ShareList;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.List;

public class ShareCountActivity extends BaseActivity implements View.OnClickListener{
	private  String marks; 
	private ListView shareList; 
	private ShareAdapter adapter; 
	/**
	 * Both fields are overwritten on every row tap and are read only inside that tap handler.
	 */
	private ShareList.ShareUser selectedItem; 
	private String  shareType = "1";
	
	private void requestShareCount(String marks,String page_num,String page_cnt) {
		String aya = CurrentUserManager.getCurrentUser().getJid();
		PublicAccountApi.getShareUsers(aya, marks, page_num, page_cnt)
						.execute(addCallback(new RequestCallback() {
							public void onShareListLoaded(ShareList b) {
								List<ShareList.ShareUser> tempList = b.getShareUsers();
								// The list goes to the adapter even when it is null, but the
								// adapter is notified only when it is not null.
								adapter.setShares(tempList);
								if(tempList != null){
									if(adapter != null)
									adapter.notifyDataSetChanged();
								}
								// The callback unregisters itself after handling, in both the
								// success and the failure path.
								removeCallback(this);
							}
								
							public void onShareListFailed(ShareList b) {
								ToastUtils.showToast(R.string.request_shareCount_fail);
								removeCallback(this);
							}

							@Override
							public void onRequestFailure(BaseResponse response) {
								onShareListFailed((ShareList) response);
							}

							@Override
							public void onRequestSuccess(BaseResponse response) {
								onShareListLoaded((ShareList) response);
							}
						}
				));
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
		setContentView(R.layout.activity_share);
		// The launching intent must carry extras, since get is called on them with no null check.
		Bundle extras = getIntent().getExtras();
		 marks = (String) extras.get("marks");
		 shareList = (ListView) findViewById(R.id.shareslist);
		 findViewById(R.id.back).setOnClickListener(this);
		 adapter = new ShareAdapter(this);
		 shareList.setAdapter(adapter);
		 // The adapter is created and attached before the request, so the callback always has an
		 // adapter to fill.
		 requestShareCount(marks,"-1","20");
		 shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				selectedItem = adapter.getShareAt(arg2);
				// The user's verified flag is set from the share user's need-request value.
				shareType = selectedItem.getNeedRequest();
				UserInfo2 user = new UserInfo2(selectedItem.getAya());
				user.setPhone(selectedItem.getJid());
				user.setNickName(selectedItem.getNickname());
				user.setGender(selectedItem.getPhoto());
				user.setVerified(shareType);
				Intent intent = new Intent(ShareCountActivity.this,
						FriendHomePageActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("key_data", user);
				startActivity(intent);
			}
		});	
	}
}
