/*
 * Runs a three-tab contacts area. A tab click moves a sliding indicator, recolors the tab labels
 * and passes visibility to the matching page. All three pages are OnToggleListeners, and this
 * class is one too: it forwards onStateChanged and onModeChanged to whichever page is current. On
 * a switch, the outgoing page gets onModeChanged(true) before the incoming page gets
 * onStateChanged(true). Before any page has been chosen, onStateChanged falls back to the iya user
 * page.
 */
package com.galrarel.android.hotchat.ui.main.center.contacts;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.OnToggleListener;
import com.galrarel.android.hotchat.core.event.ObserverScope;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.ui.main.center.contacts.iyauser.IyaUserPage;
import com.galrarel.android.hotchat.ui.main.center.contacts.list.ContactsPanel;
import com.galrarel.android.hotchat.ui.main.center.contacts.user_group.UserGroupListView;

public class ContactsPage implements View.OnClickListener, OnToggleListener {
	private BaseActivity activity;
	private TextView iyaUserTab, userGroupTab, telephoneBookTab;
	private View indicator;
	private IyaUserPage iyaUserPage;
	private UserGroupListView userGroupList;
	private ContactsPanel telephoneBookPage;
	/**
	 * Receives the forwarded toggles; it stays null until the first onStateChanged or tab click.
	 */
	private OnToggleListener currentPage;

	public ContactsPage(BaseActivity activity, ObserverScope observerGroup) {
		this.activity = activity;
		iyaUserTab = (TextView) activity.findViewById(R.id.iya_user);
		userGroupTab = (TextView) activity.findViewById(R.id.user_group);
		telephoneBookTab = (TextView) activity.findViewById(R.id.telephone_book);
		iyaUserTab.setOnClickListener(this);
		userGroupTab.setOnClickListener(this);
		telephoneBookTab.setOnClickListener(this);

		iyaUserPage = new IyaUserPage(activity, observerGroup);
		userGroupList = (UserGroupListView) activity.findViewById(R.id.user_group_list);
		userGroupList.setEmptyView(activity.findViewById(R.id.user_group_empty_view));
		userGroupList.setObserverGroup(observerGroup);
		telephoneBookPage = new ContactsPanel(activity, observerGroup);

		indicator = activity.findViewById(R.id.while_bar);
	}

	// direction: horizontal start offset in multiples of the indicator's own width
	private void animateIndicator(int direction){
		// Starts direction widths to the side of the final spot and ends at zero offset, so a
		// positive direction means the old tab lay to the right.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, direction,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		// Fill-after keeps the bar at its end position once the 100 ms run finishes.
		animation.setFillAfter(true);
		animation.setDuration(100);
		indicator.startAnimation(animation);
	}

	/**
	 * The order matters: the old page hears onModeChanged(true) while still current, then it is
	 * replaced, then the new page hears onStateChanged(true).
	 */
	private void switchPage(OnToggleListener page){
		onModeChanged(true);
		currentPage = page;
		onStateChanged(true);
	}

	@Override
	public void onStateChanged(boolean currentState) {
		if(currentPage == null){
			currentPage = iyaUserPage;
		}
		currentPage.onStateChanged(currentState);
	}

	@Override
	public void onModeChanged(boolean currentMode) {
		if(currentPage != null){
			currentPage.onModeChanged(currentMode);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iya_user:
				updateTabSelection(iyaUserPage);
				switchPage(iyaUserPage);
				break;
			case R.id.user_group:
				updateTabSelection(userGroupList);
				switchPage(userGroupList);
				break;
			case R.id.telephone_book:
				updateTabSelection(telephoneBookPage);
				switchPage(telephoneBookPage);
				break;
		}
	}

	private void updateTabSelection(Object page){
		// Clicking the current tab skips all indicator and color work, though onClick still calls
		// switchPage.
		if(page != currentPage) {
			// The cast needs a parent layout that gives margin params. Tabs sit at margins 0, 60
			// and 120 dp, and direction is the signed tab step count from old to new; for example,
			// going from telephone book to iya user sets margin 0 and calls animateIndicator(2).
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
			if (page == iyaUserPage) {
				layoutParams.leftMargin = 0;
				indicator.setLayoutParams(layoutParams);

				iyaUserTab.setTextColor(activity.getResources().getColor(R.color.white));
				if (currentPage == userGroupList) {
					userGroupTab.setTextColor(activity.getResources().getColor(R.color.register_hint));

					animateIndicator(1);
				} else {
					telephoneBookTab.setTextColor(activity.getResources().getColor(R.color.register_hint));

					animateIndicator(2);
				}
			} else if (page == userGroupList) {
				layoutParams.leftMargin = ScreenUtils.dpToPx(60);
				indicator.setLayoutParams(layoutParams);

				userGroupTab.setTextColor(activity.getResources().getColor(R.color.white));
				if (currentPage == iyaUserPage) {
					iyaUserTab.setTextColor(activity.getResources().getColor(R.color.register_hint));

					animateIndicator(-1);
				} else {
					telephoneBookTab.setTextColor(activity.getResources().getColor(R.color.register_hint));

					animateIndicator(1);
				}

			} else {
				layoutParams.leftMargin = ScreenUtils.dpToPx(120);
				indicator.setLayoutParams(layoutParams);

				telephoneBookTab.setTextColor(activity.getResources().getColor(R.color.white));
				if (currentPage == iyaUserPage) {
					iyaUserTab.setTextColor(activity.getResources().getColor(R.color.register_hint));

					animateIndicator(-2);
				} else {
					userGroupTab.setTextColor(activity.getResources().getColor(R.color.register_hint));

					animateIndicator(-1);
				}
			}

		}
	}
}
