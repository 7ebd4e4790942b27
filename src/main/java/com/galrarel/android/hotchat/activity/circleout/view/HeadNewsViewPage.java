/*
 * Headline image carousel. setHeadNewsData swaps in a list of headline items, refreshes the
 * recycling adapter and returns to page 0. The adapter builds center-cropped ImageViews and loads
 * each item's picture through ImageLoader, using the screen width, half the screen width and a
 * color from ColorPalette.nextColor. Tapping an image opens WebViewCircleActivity for items whose
 * source type is "1". Each page change is stored in currentPage and reported to the SlideListener.
 */
package com.galrarel.android.hotchat.activity.circleout.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galrarel.android.hotchat.activity.circleout.WebViewCircleActivity;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.RecycleViewPager;

import java.util.ArrayList;
import java.util.List;

public class HeadNewsViewPage extends ViewPager {
    private HeadNewsPagerAdapter pagerAdapter;
    private List<NewsFeedResponse.HeadlineItem> newsItems = new ArrayList<NewsFeedResponse.HeadlineItem>();
    private int imageWidth;
    private SlideListener slideListener;
    private int currentPage;

    public HeadNewsViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Half the screen width, passed as the second size to the image loader; a 1080 px screen
        // gives 540.
        imageWidth = ScreenUtils.getScreenWidth() / 2;
        pagerAdapter = new HeadNewsPagerAdapter();
        setAdapter(pagerAdapter);
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Kept so the click handler acts on the page being shown rather than the position
                // captured at bind time.
                currentPage = position;
                // Called without a null check, so setOnSlideImageListener must be called before
                // the first page change.
                slideListener.onSlideChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setHeadNewsData(List<NewsFeedResponse.HeadlineItem> data) {
        // Keeps the caller's list reference; getCount and bindItemView read this field directly,
        // so it is replaced before notifyDataSetChanged.
        newsItems = data;
        pagerAdapter.notifyDataSetChanged();
        // Always returns to the first page after new data arrives.
        setCurrentItem(0);
    }

    public void setOnSlideImageListener(SlideListener sliderListener) {
        slideListener = sliderListener;
    }

    /**
     * 轮播图片监听事件
     */
    public interface SlideListener {
        void onSlideChanged(int currentPage);
    }

    class HeadNewsPagerAdapter extends RecycleViewPager {

        @Override
        protected View createItemView() {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return view;
        }

        @Override
        protected void bindItemView(View view, int position) {
            ImageLoader.showImageWithoutThumbnail(view, UploadResponse.buildUrl(newsItems.get(position).getPic()), ScreenUtils
                    .getScreenWidth(), imageWidth, Color.parseColor(ColorPalette.nextColor()), true);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only source type "1" leads anywhere; the blog id of the shown item goes to
                    // the web view under the "blogid" extra.
                    if (newsItems.get(currentPage).getSrcType().equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("blogid", newsItems.get(currentPage).getBlogId());
                        intent.setClass(getContext(), WebViewCircleActivity.class);
                        getContext().startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getCount() {
            // Page count follows the current list, so an empty list gives an empty pager.
            return newsItems.size();
        }

    }
}
