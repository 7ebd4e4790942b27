/*
 * Tab strip whose child views, given by id through setIds, act as mutually exclusive selected tabs
 * above an indicator line. setIds attaches the click listeners and sizes the line to a fraction of
 * the screen width. A click on an unselected tab selects it, slides the line under it and notifies
 * the OnItemChangeListener. The line and tab container are looked up lazily by fixed ids and
 * cached. setIds must run before any tab can react, because it is what attaches the listeners.
 */
package com.galrarel.android.hotchat.activity.friendscircle.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

public class HorizontalSlideTitleView extends LinearLayout {
    private int[] tabIds;
    private LinearLayout tabLayout;
    private View indicatorLine;
    private OnItemChangeListener onItemChangeListener;

    public interface OnItemChangeListener {
        void onItemChanged(boolean newStatus, int position, View current, ViewGroup parentV);
    }

    public HorizontalSlideTitleView(Context context) {
        super(context);
    }

    public HorizontalSlideTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalSlideTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setupTabs() {
        // Null or empty ids leave the view untouched, so no listeners exist and the later
        // divisions by tabIds.length are never reached.
        if (tabIds != null && tabIds.length > 0) {
            for (int index = 0; index < tabIds.length; index++) {
                View tab = findViewById(tabIds[index]);
                if (index == 0) {
                    tab.setSelected(true);
                }
                tab.setOnClickListener(new TabClickListener(index));
            }

            LayoutParams layoutParams = new LayoutParams(ScreenUtils.getScreenWidth() / tabIds.length,
                    ScreenUtils.dpToPx(4.0F));
            getLine().setLayoutParams(layoutParams);
        }

    }

    private void selectTab(View v) {
        for (int index = 0; index < tabIds.length; index++) {
            // Tabs are looked up inside the horizontal_slide_layout container here. This call also
            // caches tabLayout before the click listener passes it on.
            View tab = getLinearLayout().findViewById(tabIds[index]);
            if (tab == v) {
                v.setSelected(true);
            } else {
                tab.setSelected(false);
            }
        }
    }

    private View getLine() {
        if (indicatorLine == null) {
            indicatorLine = findViewById(R.id.horizontal_slide_line);
        }
        return indicatorLine;
    }

    private LinearLayout getLinearLayout() {
        if (tabLayout == null) {
            tabLayout = (LinearLayout) findViewById(R.id.horizontal_slide_layout);
        }
        return tabLayout;
    }

    private void setMoveLineByIndex(int index) {
        // 设置移动线的 位移
        int screenWidth = ScreenUtils.getScreenWidth();
        int lineWidth = screenWidth / tabIds.length;
        int marginLeft = lineWidth * index;
        // indicatorLine is read directly, relying on setupTabs having already cached it through
        // getLine.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorLine.getLayoutParams();
        int oldLeft = params.leftMargin;
        if (oldLeft != marginLeft) {
            // Example with 360px tabs: moving from tab 0 to tab 2 sets the margin to 720 and the
            // offset to -720. The animation therefore starts at the old spot and slides right to
            // the new layout position.
            int offset = oldLeft - marginLeft;
            params.leftMargin = marginLeft;
            indicatorLine.setLayoutParams(params);
            Animation animation = new TranslateAnimation(offset, 0, 0, 0);// 原始右边；xy和目标右边；xy（目标的坐标是基于原始点的坐标，在这里就是基于layout的坐标）
            animation.setDuration(200);// 如果为0则会立刻移动完成
            animation.setFillAfter(true);
            getLine().startAnimation(animation);
        }
    }

    public void setIds(int[] ids) {
        tabIds = ids;
        setupTabs();
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        onItemChangeListener = listener;
    }

    private class TabClickListener implements OnClickListener {
        private int position;

        private TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Tapping the already selected tab does nothing, so the listener only hears about
            // actual changes.
            if (!v.isSelected()) {
                selectTab(v);
                setMoveLineByIndex(position);
                if (onItemChangeListener != null) {
                    onItemChangeListener.onItemChanged(v.isSelected(), position, v, tabLayout);
                }
            }
        }

    }

}
