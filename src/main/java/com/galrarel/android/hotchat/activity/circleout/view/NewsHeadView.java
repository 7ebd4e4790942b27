/*
 * Headline header that combines HeadNewsViewPage, a title TextView and a row of dot indicators. It
 * registers itself as the pager's SlideListener in onFinishInflate. setData passes the list to the
 * pager, shows the first title and rebuilds one dot per item, or no dots for a single item. On
 * each page change it highlights the matching dot and shows that item's title.
 */
package com.galrarel.android.hotchat.activity.circleout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsHeadView extends RelativeLayout implements HeadNewsViewPage.SlideListener {

    private List<NewsFeedResponse.HeadlineItem> newsList;
    private HeadNewsViewPage slidePager;
    private TextView titleView;
    private LinearLayout indicatorLayout;//表示图片标志的
    private ImageView[] indicatorViews;//表示图片标志的

    public NewsHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**表示图片标志的 生成图片
     */
    private void buildIndicators(LinearLayout indicatorLayout, ImageView[] indicatorViews) {
        indicatorLayout.removeAllViews();
        // Each dot gets 3 dp padding; the first is drawn focused to match the pager's reset to
        // page 0.
        for (int i = 0; i < indicatorViews.length; i++) {
            ImageView imageView = new ImageView(getContext());
            int padding = ScreenUtils.dpToPx(3.0F);
            imageView.setPadding(padding, padding, padding, padding);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            indicatorViews[i] = imageView;
            if (i == 0) {
                indicatorViews[i].setImageResource(R.drawable.indicator_focused_news_red);
            } else {
                indicatorViews[i].setImageResource(R.drawable.indicator_circle);
            }
            indicatorLayout.addView(indicatorViews[i]);
        }
    }

    @Override
    public void onSlideChanged(int currentPage) {
        // 设置图片滚动指示器背景
        for (int i = 0; i < indicatorViews.length; i++) {
            indicatorViews[i].setImageResource(R.drawable.indicator_circle);
        }
        // currentPage indexes both the dot array and the list, which have the same length whenever
        // there is more than one item.
        indicatorViews[currentPage].setImageResource(R.drawable.indicator_focused_news_red);
        titleView.setText(newsList.get(currentPage).getTitle());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Empty until setData replaces it with the caller's list.
        newsList = new ArrayList<>();
        slidePager = (HeadNewsViewPage) findViewById(R.id.view_paper_menu);
        slidePager.setOnSlideImageListener(this);
        titleView = (TextView) findViewById(R.id.tv_vfNews_title);
        indicatorLayout = (LinearLayout) findViewById(R.id.linear_indicator);
    }

    public void setData(List<NewsFeedResponse.HeadlineItem> newsItems) {
        newsList = newsItems;
        slidePager.setHeadNewsData(newsList);
        // The list must hold at least one item, since its first title is read without a check.
        titleView.setText(newsList.get(0).getTitle());
        // Three items give three dots; a single item gives an empty array, so no dots are drawn.
        if (newsList.size() > 1) {
            indicatorViews = new ImageView[newsList.size()];
        } else {
            indicatorViews = new ImageView[0];
        }
        buildIndicators(indicatorLayout, indicatorViews);
    }
}
