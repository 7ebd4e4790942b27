/*
 * Gives subclasses a screen built around one pager. onCreate sets the subclass layout, attaches a
 * new ViewPagerAdapter to its R.id.viewpager view with this activity as page-change listener, then
 * calls loadData, so pagerAdapter already exists there.
 */
package com.galrarel.android.hotchat.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.widget.ViewPagerAdapter;

public abstract class BaseViewPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	protected ViewPagerAdapter pagerAdapter;

	protected void initViewPager() {
		pagerAdapter = new ViewPagerAdapter();
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
	}
	
	protected abstract void loadData();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because initViewPager looks the pager up in it.
		setContentView(getLayoutId());
		initViewPager();
		loadData();
	}
	
	protected abstract int getLayoutId();
}
