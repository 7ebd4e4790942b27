/*
 * A pull-to-refresh list whose body swaps among three adapters (photo grid, status feed, circle
 * people) when its header reports a tab switch. The header is inflated from a layout and holds a
 * two-page background pager with dot indicators. initViews runs from each constructor and builds
 * the header, the three adapters and the pager. onSwitchPage then sets the adapter, pull flags and
 * listeners for the chosen tab. Data arrives through setPictureFolderData and setCirclePeopleData,
 * and the status adapter reports collect-count changes back into the header counter.
 */
package com.galrarel.android.hotchat.activity.home_page;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.OnToggleListener;
import com.galrarel.android.hotchat.activity.friendscircle.ui.FriendCircleViewPager;
import com.galrarel.android.hotchat.activity.friendscircle.view.FriendCircleBaseView;
import com.galrarel.android.hotchat.activity.home_page.adapter.CirclePeopleAdapter;
import com.galrarel.android.hotchat.activity.home_page.adapter.PhotoGridAdapter;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.publicaccount.UserProfile;
import com.galrarel.android.hotchat.core.model.publicaccount.BrandProfile;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.NumberParser;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ViewPagerAdapter;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class HomePageView extends XListView implements
		HomePageTitleView.OnSwitchPageListener, OnToggleListener, FriendCircleBaseView.CollectNumberListener {

	protected PhotoGridAdapter pictureAdapter;
	protected FriendCircleAdapter newStatusAdapter;
	protected CirclePeopleAdapter circlePeopleAdapter;
	protected HomePageTitleView titleView;
	protected FriendCircleViewPager pictureViewPager;
	protected SignatureBackgroundView signatureBackground;
	/**
	 * Read only by onSwitchPage: when true, tab 1 keeps pull-to-load-more off, and a change takes
	 * effect on the next switch to that tab.
	 */
	protected boolean pullLoadDisabled = false;
	private LayoutInflater inflater;
	private Context context;

	public HomePageView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public HomePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * 添加小圆点
	 */
	private void addIndicators(LinearLayout indicatorLayout,
			ImageView[] indicators) {
		// Creates one 3dp-padded dot per array slot and fills the caller's array so the page
		// listener can restyle the dots later. Slot 0 starts focused because the pager opens on
		// page 0.
		for (int i = 0; i < indicators.length; i++) {
			ImageView imageView = new ImageView(getContext());
			int dpVal = ScreenUtils.dpToPx(3.0F);
			imageView.setPadding(dpVal, dpVal, dpVal, dpVal);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			indicators[i] = imageView;
			if (i == 0) {
				indicators[i].setImageResource(R.drawable.indicator_focused);
			} else {
				indicators[i].setImageResource(R.drawable.indicator);
			}

			indicatorLayout.addView(indicators[i]);

		}
	}

	/**
	 * Runs once from each constructor. addHeaderView comes before setAdapter, which older Android
	 * releases require for list headers. The blank first pager page is handed to
	 * setSwitchBackground before the pager adapter takes it.
	 */
	private void initViews() {
		setVerticalScrollBarEnabled(false);
		setDividerHeight(0);
		setSelector(R.color.transparent);
        setBackgroundResource(R.drawable.new_bg);

		titleView = (HomePageTitleView) View.inflate(getContext(),
				R.layout.home_page_title, null);
		titleView.setOnSwitchPageRequestListener(this);

		addHeaderView(titleView);
		pictureAdapter = new PhotoGridAdapter(getContext());
		newStatusAdapter = new FriendCircleAdapter(getContext());
		newStatusAdapter.setUpdateCollectNumberListener(this);
		circlePeopleAdapter = new CirclePeopleAdapter(getContext());

		// The photo grid is the starting body, matching currentTab 0.
		setAdapter(pictureAdapter);

		View view = new View(getContext());
		setSwitchBackground(view);
		inflater = LayoutInflater.from(context);
		signatureBackground = (SignatureBackgroundView) inflater
				.inflate(R.layout.signature_background_item, null);
		List<View> list = new ArrayList<View>();
		list.add(view);
		list.add(signatureBackground);
		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(list);
		pictureViewPager = (FriendCircleViewPager) titleView.findViewById(R.id.viewpager_background);
		pictureViewPager.setAdapter(viewPagerAdapter);
		pictureViewPager.setOnPageChangeListener(null);

		// 加入小圆点
		final ImageView[] indicators = new ImageView[2];
		// Two dots for the two pages in the pager list above. onPageSelected indexes this array
		// directly, so its size must stay equal to the page count.
		addIndicators((LinearLayout) findViewById(R.id.linear_indicator),
				indicators);

		pictureViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (arg0 == 1) {
					signatureBackground
							.setBackgroundColor(0x90000000);
				} else {
					signatureBackground.setBackgroundColor(0x90000000);
				}
			}

			@Override
			public void onPageSelected(int arg0) {
				// Resets every dot, then focuses only the selected one; swiping to page 1 leaves
				// dot 0 plain and dot 1 focused.
				for (int i = 0; i < indicators.length; i++) {
					indicators[i]
							.setImageResource(R.drawable.indicator);
				}
				indicators[arg0]
						.setImageResource(R.drawable.indicator_focused);
			}
		});

		// 去掉刷新和加载更多
		setPullLoadEnable(false);
		// Tab 0 starts with both pull gestures off, the same state onSwitchPage sets for tab 0.
		setPullRefreshEnable(false);
	}

	/**
	 * Last position passed to onSwitchPage: 0, 1 and 2 map to pictures, statuses and circle
	 * people.
	 */
	protected int currentTab = 0;

	/**
	 * Marks exactly one of the three header tabs as selected. Any value other than 0 or 1 falls to
	 * the circle-people branch.
	 */
	private void updateTabSelection() {
		if (currentTab == 0) {
			findViewById(R.id.picture_folder).setSelected(true);

			findViewById(R.id.new_status).setSelected(false);
			findViewById(R.id.circle_people).setSelected(false);

		} else if (currentTab == 1) {
			findViewById(R.id.picture_folder).setSelected(false);

			findViewById(R.id.new_status).setSelected(true);
			findViewById(R.id.circle_people).setSelected(false);

		} else {
			findViewById(R.id.picture_folder).setSelected(false);

			findViewById(R.id.new_status).setSelected(false);
			findViewById(R.id.circle_people).setSelected(true);
		}
	}

	@Override
	public void onSwitchPage(int position) {

		currentTab = position;

		// Each case swaps the body adapter and resets the pull flags. Only tab 1 wires the status
		// adapter in as recycler and scroll listener; the other tabs set both to null so it gets
		// no callbacks while hidden. An unknown position still updates currentTab but changes
		// nothing else.
		switch (position) {

		case 0:
			setPullLoadEnable(false);
			setPullRefreshEnable(false);

			setAdapter(pictureAdapter);
			setRecyclerListener(null);
			setOnScrollListener(null);

			break;

		case 1:
			setPullRefreshEnable(true);
			setPullLoadEnable(pullLoadDisabled ? false : true);
			setAdapter(newStatusAdapter);
			setRecyclerListener(newStatusAdapter);
			setOnScrollListener(newStatusAdapter);

			break;

		case 2:
			setPullLoadEnable(false);
			setPullRefreshEnable(false);
			setAdapter(circlePeopleAdapter);
			setRecyclerListener(null);
			setOnScrollListener(null);

			break;

		default:
			break;
		}
	}

	/**
	 * Empty hook that receives the blank first pager page from initViews before the page joins the
	 * pager, so a subclass can style it.
	 */
	protected void setSwitchBackground(View view) {

	}

	/**
	 * 载入头像
	 */
	protected void loadHeadPortrait(String url) {
		// Expands the stored path through UploadResponse.buildUrl and requests a square image one
		// screen width on each side.
		url = UploadResponse.buildUrl(url);
		int width = ScreenUtils.getScreenWidth();
		ImageLoader.showImage(titleView.findViewById(R.id.title_head_portrait),
				url, width, width, 0);
	}

	@Override
	public void onStateChanged(boolean selected) {
		// Re-syncs tab highlighting from currentTab and returns the background pager to its first
		// page.
		updateTabSelection();

		if (pictureViewPager != null) {
			pictureViewPager.setCurrentItem(0);
		}
	}

	@Override
	public void onModeChanged(boolean selected) {
		newStatusAdapter.refreshVisibleItems();
	}

	// 设置朋友圈界面数据
	public void setCirclePeopleData(List<BrandProfile.PhotoEntry> data) {
		circlePeopleAdapter.setPhotos(data, "");
		circlePeopleAdapter.notifyDataSetChanged();
	}

	// 设置照片墙 photos
	public void setPictureFolderData(List<UserProfile.AlbumInfo.PictureItem> photos) {
		pictureAdapter.setPhotos(photos);
		pictureAdapter.notifyDataSetChanged();
	}

	// A post collected from this page adds to the collect counter in the header.
	@Override
	public void onCollectNumberChanged(int itemCount) {
		// Adds the delta to the number shown in the header: text 12 with itemCount 3 becomes 15,
		// and a negative delta lowers it.
		TextView collectNumber = (TextView) titleView.findViewById(R.id.collect_number);
		int count = NumberParser.parseInt(collectNumber.getText().toString(), null);
		collectNumber.setText(String.valueOf(count + itemCount));
	}
}
