/*
 * Onboarding pager of five image, title and text pages with a row of indicator dots; the guide is
 * marked as seen for the current version code. Which bottom buttons appear depends on the last
 * logged-in user from AccountStore, captured once as loginState. With no user, or with one lacking
 * a password, login and register stay visible on every page. With a saved password the bottom area
 * stays hidden until the last page, where only the button into the main screen shows. A chosen
 * button starts its activity and finishes this one.
 */
package com.galrarel.android.hotchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.login.LoginActivity;
import com.galrarel.android.hotchat.activity.login.LoginWithPhoneNumberActivity;
import com.galrarel.android.hotchat.activity.register.InputPhoneNumActivity;
import com.galrarel.android.hotchat.core.account.AccountStore;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ViewPagerAdapter;
import com.galrarel.android.hotchat.helper.GuideStorage;

import java.util.ArrayList;
import java.util.List;

public class StartPageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private View bottomLayout;
    private TextView loginButton;
    private TextView registerButton;
    private TextView intoButton;
    /**
     * One dot per page, index-aligned with the pager; onPageSelected marks exactly one as
     * selected.
     */
    private View[] pointViews;
    // 0：无已登录用户；1：有用户但无密码；2：有用户且有密码
    private int loginState;

    /**
     * The bottom text area height is the larger of half the screen width minus 40dp and a third of
     * the width. At 1080px wide and density 3, 540 − 120 = 420 beats 360, giving 420px. Below
     * 240dp of width the third wins: 600px at density 3 gives 180 against 200, so 200px.
     */
    private View createPageView(PageItem page) {
        View itemView = getLayoutInflater().inflate(R.layout.activity_start_page_item, null);
        LinearLayout llContainer = (LinearLayout) itemView.findViewById(R.id.layout_bottom);
        int height1 = ScreenUtils.getScreenWidth() / 2 - ScreenUtils.dpToPx(40);
        int height2 = ScreenUtils.getScreenWidth() / 3;
        int height = height1 >= height2 ? height1 : height2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llContainer.setLayoutParams(params);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image_view);
        imageView.setImageResource(page.imageResId);
        TextView textViewTitle = (TextView) itemView.findViewById(R.id.text_view_title);
        textViewTitle.setText(page.titleResId);
        TextView textViewContent = (TextView) itemView.findViewById(R.id.text_view_content);
        textViewContent.setText(page.contentResId);
        return itemView;
    }

    private void initPages() {
        // The guide state is saved as soon as the pages are built, before the user scrolls or taps
        // anything.
        GuideStorage.saveGuideState(this, true, AppInfo.getVersionCode());
        bottomLayout = findViewById(R.id.layout_bottom);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        LinearLayout pointContainer = (LinearLayout) findViewById(R.id.layout_point);
        registerButton = (TextView) findViewById(R.id.register);
        loginButton = (TextView) findViewById(R.id.login);
        intoButton = (TextView) findViewById(R.id.into);
        List<View> views = new ArrayList<View>();
        List<PageItem> pages = buildPageItems();
        pointViews = new View[pages.size()];
        // Clears whatever the layout already holds so the dot count equals the page count.
        pointContainer.removeAllViews();
        for (int i = 0; i < pages.size(); ++i) {
            views.add(createPageView(pages.get(i)));
            View pointView = createPointView(i);
            pointContainer.addView(pointView);
            pointViews[i] = pointView;
        }
        viewPager.setAdapter(new ViewPagerAdapter(views));
        viewPager.setOnPageChangeListener(this);
    }

    private View createPointView(int index) {
        ImageView pointView = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(5), ScreenUtils.dpToPx(5));
        params.gravity = Gravity.CENTER_VERTICAL;
        // Only the first dot starts selected, matching the pager's initial page; later dots get a
        // 15dp gap on the left.
        if (index != 0) {
            params.leftMargin = ScreenUtils.dpToPx(15);
        } else {
            pointView.setSelected(true);
        }
        pointView.setImageResource(R.drawable.start_page_point);
        pointView.setLayoutParams(params);
        return pointView;
    }

    /**
     * Skips the base title bar setup and only colours the status bar white.
     */
    @Override
    protected void applyDefaultTitleBar() {
        applyStatusBarColor(R.color.white);
    }

    private void updateLoginState() {
        // The listeners are set here, after initPages has looked the buttons up, so initPages must
        // run first.
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        intoButton.setOnClickListener(this);
        UserInfo userInfo = AccountStore.getLastLoginUser();
        if (userInfo == null) {
            loginState = 0;
        } else if (TextUtils.isEmpty(userInfo.getPassword())) {
            loginState = 1;
        } else {
            loginState = 2;
        }
        // INVISIBLE rather than GONE keeps the area's space reserved while it is hidden on the
        // earlier pages.
        if (2 == loginState) {
            bottomLayout.setVisibility(View.INVISIBLE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            // The into button is shown only by onPageSelected, and only in state 2.
            intoButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.login:
                // In state 2 login yields no intent, so nothing happens; the login button is never
                // visible in that state anyway.
                if (0 == loginState) {
                    intent = new Intent(this, LoginWithPhoneNumberActivity.class);
                } else if (1 == loginState) {
                    intent = new Intent(this, LoginActivity.class);
                }
                break;

            case R.id.register:
                intent = new Intent(this, InputPhoneNumActivity.class);
                break;

            case R.id.into:
                // CLEAR_TOP with SINGLE_TOP reuses an existing main activity in the task and drops
                // whatever sits above it.
                intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
        }
        // The start page finishes only when a target was chosen.
        if (intent != null) {
            startActivity(intent);
            finish();
        }
    }

    private List<PageItem> buildPageItems() {
        List<PageItem> items = new ArrayList<PageItem>();
        int[] imageResIds = getImageResIds();
        int[] titleResIds = getTitleResIds();
        int[] contentResIds = getContentResIds();
        // The page count follows the image array; the title and content arrays must be at least as
        // long, or this throws.
        for (int i = 0; i < imageResIds.length; ++i) {
            items.add(new PageItem(imageResIds[i], titleResIds[i], contentResIds[i]));
        }
        return items;
    }

    private int[] getImageResIds() {
        return new int[]{
                R.drawable.start_page_image_1,
                R.drawable.start_page_image_2,
                R.drawable.start_page_image_3,
                R.drawable.start_page_image_4,
                R.drawable.start_page_image_5
        };
    }

    private int[] getTitleResIds() {
        return new int[]{
                R.string.start_page_title_1,
                R.string.start_page_title_2,
                R.string.start_page_title_3,
                R.string.start_page_title_4,
                R.string.start_page_title_5
        };
    }

    private int[] getContentResIds() {
        return new int[]{
                R.string.start_page_content_1,
                R.string.start_page_content_2,
                R.string.start_page_content_3,
                R.string.start_page_content_4,
                R.string.start_page_content_5
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate so the base class already sees false during its own
        // creation.
        bindServiceOnCreate = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        initPages();
        updateLoginState();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // pointViews is null only before initPages has run.
        if (pointViews != null) {
            for (int i = 0; i < pointViews.length; ++i) {
                pointViews[i].setSelected(i == position);
            }
            if (2 == loginState) {
                // With five pages the last position is 4. There the area reappears with only the
                // into button; on any other page it is hidden again.
                if (pointViews.length - 1 == position) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    loginButton.setVisibility(View.GONE);
                    registerButton.setVisibility(View.GONE);
                    intoButton.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Resource ids for one page, consumed by createPageView.
     */
    private static class PageItem {
        private int imageResId;
        private int titleResId;
        private int contentResId;

        private PageItem(int imageResId, int titleResId, int contentResId) {
            this.imageResId = imageResId;
            this.titleResId = titleResId;
            this.contentResId = contentResId;
        }
    }
}
