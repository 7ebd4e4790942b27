/*
 * Finds registered users among the phone's mobile contacts and shows them as friend suggestions.
 * The add button runs importPhoneContacts: an AsyncTask reads mobile numbers off the main thread,
 * then on the UI thread sends them to UserListApi. The returned suggestions fill the adapter and
 * are stored in the object cache under ADD_PHONE_CONTACT, so onCreate shows the last result at
 * once on the next visit. onCreate also starts a contact sync when the cached CONTACTS index is
 * missing or empty. Tapping a suggestion that has a jid opens FriendInfoActivity with a UserInfo2
 * built from it.
 */
package com.galrarel.android.hotchat.activity.userinfo;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.adapter.NewsItemListAdapter;
import com.galrarel.android.hotchat.core.account.ContactSync;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.UserListApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.ContactIndex;
import com.galrarel.android.hotchat.core.model.FriendSuggestionResponse;
import com.galrarel.android.hotchat.core.model.FriendSuggestionResponse.FriendSuggestion;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.List;

public class AddPhoneFriendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private NewsItemListAdapter contactAdapter;

	public void importPhoneContacts() {
		// The progress dialog opened here is closed in both the success and failure callbacks of
		// the request below.
		ToastUtils.showProgressDialog(this, LibApplication.getStringRes(R.string.request2), true, true);
		AsyncTask<Object, Integer, String[]> t = new AsyncTask<Object, Integer, String[]>() {

			// Runs on the UI thread through onPostExecute. The callback is registered with
			// addCallback, and each outcome removes it with removeCallback once handled.
			protected void sendContacts(String[] strings) {
				super.onPostExecute(strings);
				UserListApi.getUserList(    CurrentUserManager.getCurrentUser().getJid(), 
											CurrentUserManager.getCurrentUser().getAccount(), 
											strings).execute(addCallback(new RequestCallback() {

					// Caches the list before showing it, so reopening the screen shows the same
					// suggestions without a new request.
					public void onSuccess(FriendSuggestionResponse result) {
						removeCallback(this);
						ToastUtils.dismissProgressDialog();
						CacheManager.getObjectSubCache().put(CacheKey.ADD_PHONE_CONTACT, result.getSuggestions());
						contactAdapter.setItems(result.getSuggestions());
					}

					public void onFailure(FriendSuggestionResponse response) {
						ToastUtils.dismissProgressDialog();
						removeCallback(this);
					}

					// The generic callbacks cast BaseResponse to FriendSuggestionResponse and
					// forward it to the typed handlers above.
					@Override
					public void onRequestFailure(BaseResponse response) {
						onFailure((FriendSuggestionResponse) response);
					}

					@Override
					public void onRequestSuccess(BaseResponse response) {
						onSuccess((FriendSuggestionResponse) response);
					}
				}));
			}

			protected String[] queryPhoneNumbers(Object... params) {
				// Column index 1 read below is Phone.NUMBER, the second entry of this projection.
				String[] projection = new String[] { Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME };
				// Phone type 2 is ContactsContract's TYPE_MOBILE, so only mobile numbers are
				// collected.
				String selection = Phone.TYPE + "='2'";
				Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, projection, selection, null, null);
				// With no cursor an empty array is returned, and the request is still sent with no
				// numbers.
				if (cursor == null) {
					return new String[] {};
				} else {
					// The array is sized from the row count and the loop fills one slot per row.
					// Spaces are stripped, so "123 456 789" is sent as "123456789".
					String[] numbers = new String[cursor.getCount()];
					for (int i = 0; cursor.moveToNext(); i++) {
						String phoneNumber = cursor.getString(1);
						numbers[i] = phoneNumber.replaceAll(" ", "");
					}
					cursor.close();
					return numbers;
				}
			}

			@Override
			protected String[] doInBackground(Object... params) {
				return queryPhoneNumbers(params);
			}

			@Override
			protected void onPostExecute(String[] result) {
				sendContacts(result);
			}
		};
		t.execute();
	}

	@Override
	protected int getTitleViewId() {
		return R.id.title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_add_telephone: {
			this.finish();
			break;
		}
		case R.id.add_phone_friend: {
			importPhoneContacts();
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_telephone_contacts);
		findViewById(R.id.back_add_telephone).setOnClickListener(this);
		ListView phoneList = (ListView) findViewById(R.id.telephoneList);
		phoneList.setEmptyView(findViewById(R.id.telephone_enpty_view));
		findViewById(R.id.add_phone_friend).setOnClickListener(this);
		phoneList.setOnItemClickListener(this);

		contactAdapter = new NewsItemListAdapter(this);
		if (CacheManager.getObjectSubCache().get(CacheKey.ADD_PHONE_CONTACT) != null) {
			// The unchecked cast relies on onSuccess being the code that stores this key, always
			// with a List of FriendSuggestion.
			@SuppressWarnings("unchecked")
			List<FriendSuggestion> checkList = (List<FriendSuggestion>) CacheManager.getObjectSubCache().get(
					CacheKey.ADD_PHONE_CONTACT);
			contactAdapter.setItems(checkList);
		}
		phoneList.setAdapter(contactAdapter);
		ContactIndex index = (ContactIndex) CacheManager.getObjectSubCache().get(CacheKey.CONTACTS);
		// A sync is requested when no contact index is cached or it has no entries.
		if (index == null || index.getEntries().size() == 0) {
			ContactSync.syncContacts(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This list has no header view, so the position indexes the adapter directly.
		FriendSuggestion recommendation = contactAdapter.getRecommendation(position);
		// Taps on suggestions without a jid are ignored.
		if (recommendation.getJid() != null) {
			UserInfo2 userInfo = new UserInfo2(3, recommendation.getJid(), recommendation.getAya());
			userInfo.setNickName(recommendation.getNickName());
			userInfo.setGender(recommendation.getPhoto());
			userInfo.setCountryCode(recommendation.getCountry());
			userInfo.setSignature(recommendation.getPhone());
			userInfo.setPhoto(recommendation.getGender());
			userInfo.setBirthday(recommendation.getRegion());
			userInfo.setNote(recommendation.getSignature());
			userInfo.setVerified(recommendation.getNeedRequest());
			userInfo.setNickName(recommendation.getNickName());
			Intent intent = new Intent(AddPhoneFriendActivity.this, FriendInfoActivity.class);
			// CLEAR_TOP reuses a FriendInfoActivity already in the task and clears the activities
			// above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("key_data", userInfo);
			startActivity(intent);
		}
	}
}
