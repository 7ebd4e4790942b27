/*
 * Template for screens built around a single XListView. onCreate inflates getLayoutId, then
 * initViews finds the title, list, empty view and back button and gets the adapter from the
 * subclass's createAdapter, and then initListView enables pull-to-refresh and load-more and
 * attaches that adapter. initListView relies on the adapter created in initViews, so the order of
 * these calls matters. A layout from an overridden getLayoutId must contain the same view ids.
 */
package com.galrarel.android.hotchat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;

public abstract class BaseListViewActivity extends BaseActivity implements
		View.OnClickListener, XListView.XRefreshListener {

	protected ScrollAwareAdapter adapter;
	protected XListView listView;
	private TextView titleView;

	protected int getLayoutId() {
		return R.layout.base_activity_listview;
	}

	protected void loadUserAvatar(View view, String avatar, String gender) {
		loadAvatarWithSize(view, avatar, gender, ViewSizeUtils.getViewWidth(view),
				ViewSizeUtils.getViewHeight(view));
	}

	protected void loadAvatarWithSize(View view, String avatar, String gender, int width, int height) {
		// Gender "1" selects the female placeholder; any other value, including null, selects the
		// male one.
		int res = "1".equals(gender) ? R.drawable.icon_women_default : R.drawable.icon_man_default;
		ImageLoader.showImage(view, avatar, width, height, res);
	}

	/**
	 * titleView is set in initViews, so the title setters only work after onCreate has run.
	 */
	protected void setTitleResId(int res) {
		titleView.setText(res);
	}

	protected void setTitleText(String title) {
		titleView.setText(title);
	}

	protected void initViews() {
		titleView = (TextView) findViewById(R.id.text_view_title);
		listView = (XListView) findViewById(R.id.list_view);
		listView.setEmptyView(findViewById(R.id.list_empty_view));
		findViewById(R.id.image_view_back).setOnClickListener(this);
		adapter = createAdapter();
	}

	protected void initListView() {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		listView.setSelector(R.color.transparent);
	}

	protected abstract ScrollAwareAdapter createAdapter();

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.image_view_back){
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initViews();
		initListView();
	}
}
