/*
 * Shows a user's store list with a search header that opens SearchStoreActivity. onCreate first
 * shows the list cached under COLLECTION_LIST, then requests a fresh copy. A successful load
 * replaces the adapter's items and refreshes that cache. The cache is shared with
 * SearchStoreActivity, which reads it when its own load fails.
 */
package com.galrarel.android.hotchat.activity.home_page;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.News.StoreListModel;
import com.galrarel.android.hotchat.core.model.News.StoreListModel.StoreItem;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.List;

public class StoreActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the "ayaNumber" extra, which the launching intent must supply because it is
	 * compared without a null check.
	 */
	private String ayaNumber;
	protected StoreItemAdapter adapter;
	private ListView storeList;
	private View headerView;
	private void loadStore(String aya, final boolean isYourself) {
		// Without a network connection only a toast is shown, and the cached list from onCreate
		// stays on screen.
		if(!NetworkUtil.isNetworkAvailable()){
			ToastUtils.showToast(R.string.no_network);
		}else{
			ToastUtils.showProgressDialog(this, LibApplication.getStringRes(R.string.request2), true, true);
			PublicAccountApi.getMyStore(aya).execute(addCallback(new RequestCallback() {
				public void onStoreLoaded(StoreListModel b) {
					ToastUtils.dismissProgressDialog();
					// The list is shown before the response is cached, and both use the same
					// model.
					showCollection(b);
					CacheManager.getObjectSubCache().put(CacheKey.COLLECTION_LIST, b);
					removeCallback(this);
				}

				public void onStoreLoadFailed(StoreListModel b) {
					ToastUtils.dismissProgressDialog();
					ToastUtils.showToast(R.string.request_data_fail);
					removeCallback(this);
				}

				@Override
				public void onRequestFailure(BaseResponse response) {
					onStoreLoadFailed((StoreListModel) response);
				}

				@Override
				public void onRequestSuccess(BaseResponse response) {
					onStoreLoaded((StoreListModel) response);
				}
			}));
		}
	}
	/**
	 * A null model or null list leaves the adapter's current items in place, so a missing cache
	 * does not clear the screen.
	 */
	public void showCollection(StoreListModel b) {
		if (b != null) {
				List<StoreItem> tempList =  b.getStoreList();
				if(tempList != null){
				adapter.setItems(tempList);
				adapter.notifyDataSetChanged();
				}
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// Re-enables the adapter each time a finger lifts, before the event is passed on as
			// usual.
			adapter.setEnabled(true);
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			default:
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		storeList = (ListView)findViewById(R.id.storelist);
		headerView = View.inflate(StoreActivity.this, R.layout.all_search_item, null);
		headerView.findViewById(R.id.all_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(StoreActivity.this,SearchStoreActivity.class));			
			}
		});	
		// The header has to be added before setAdapter, and it takes list position 0, ahead of the
		// store items.
		storeList.addHeaderView(headerView);
		String aya = CurrentUserManager.getCurrentUser().getJid();
		findViewById(R.id.back).setOnClickListener(this);
		final boolean isYourselfCollection = getIntent().getBooleanExtra("select_collect", false);
		adapter = new StoreItemAdapter(this);
		// The adapter receives the activity only when the "select_collect" extra is true.
		if (isYourselfCollection) {
			adapter.setActivity(this);
		}
		storeList.setAdapter(adapter);
        View empty = findViewById(R.id.store_view);
        storeList.setEmptyView(empty);
        // Draws any cached list at once, before the network result arrives.
        showCollection((StoreListModel) CacheManager.getObjectSubCache().get(CacheKey.COLLECTION_LIST));
		ayaNumber = getIntent().getStringExtra("ayaNumber");
		// The value "1" means the current user's own store, fetched by their jid; any other value
		// is used directly as the store owner's number.
		if(ayaNumber.equals("1"))
			loadStore(aya, true);
		else
			loadStore(ayaNumber, false);
        registerForContextMenu(storeList);
        // The "position" extra defaults to 0. Because the header sits at position 0, the default
        // selects the search header.
        int position = getIntent().getIntExtra("position", 0);
        storeList.setSelection(position);
	}
}
