/*
 * Debug news list: four category buttons each fetch that category's blogs and show them in a list.
 * loadNewsList calls NewsApi and keeps only items with a subtitle. It then hands them to
 * NewsListAdapter, which draws avatar, nickname and position per row. Tapping a row opens
 * TestNewsInfoActivity with the item's blog id and its position.
 */
package com.galrarel.android.hotchat.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class TestWebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the last filtered list; before any load items is null and the list shows no rows.
     */
    class NewsListAdapter extends BaseAdapter {

        List<NewsFeedResponse.NewsItem> items;

        public void setItems(List<NewsFeedResponse.NewsItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(TestWebActivity.this, R.layout.test_web_pic_list_item, null);
            }
            // The item is captured as final so the row's click listener opens the news it was
            // bound with, even after the view is recycled.
            final NewsFeedResponse.NewsItem item = items.get(position);

            View userIcon = convertView.findViewById(R.id.user_icon);
            // Loads the author photo from the URL built by UploadResponse into a 30dp square, with
            // a default drawable.
            ImageLoader.showImageWithoutThumbnail(
                    userIcon,
                    UploadResponse.buildUrl(item.getUserInfo().getPhoto()),
                    ScreenUtils.dpToPx(30.0F), ScreenUtils.dpToPx(30.0F),
                    R.drawable.public_defaoult);

            TextView userName = (TextView) convertView.findViewById(R.id.user_name);
            userName.setText(item.getUserInfo().getNickname());

            TextView index = (TextView) convertView.findViewById(R.id.index);
            // Shows the zero-based row position, which is also passed on as INDEX.
            index.setText(position + "");

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TestWebActivity.this, TestNewsInfoActivity.class);
                    intent.putExtra(TestNewsInfoActivity.BLOG_ID, item.getBlogId());
                    // TestNewsInfoActivity reads BLOG_ID to fetch the article and INDEX for its
                    // title.
                    intent.putExtra(TestNewsInfoActivity.INDEX, position);
                    TestWebActivity.this.startActivity(intent);
                }
            });

            return convertView;
        }
    }

    private void loadNewsList(String categoryId) {
        // Fetches the given category for the current user; each call replaces the list with the
        // new result.
        NewsApi.getSiteBlogs(CurrentUserManager.getCurrentUser().getUserId(), categoryId, "-1", "0", "100").execute(addCallback(
                new RequestCallback() {

                    @Override
                    public void onRequestSuccess(BaseResponse response) {

                        // The callback removes itself on both outcomes; on failure the previous
                        // list stays on screen.
                        removeCallback(this);

                        List<NewsFeedResponse.NewsItem> items = ((NewsFeedResponse) response).getNewsItems();
                        List<NewsFeedResponse.NewsItem> news = new ArrayList<>();

                        // Items whose subtitle is null are dropped. For example, 10 results with 3
                        // null subtitles show 7 rows.
                        for (NewsFeedResponse.NewsItem item : items) {
                            if (item.getSubtitle() != null) {
                                news.add(item);
                            }
                        }

                        adapter.setItems(news);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onRequestFailure(BaseResponse response) {
                        removeCallback(this);
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        // Each button maps to a fixed category id passed to loadNewsList.
        switch (v.getId()) {
            case R.id.we_media:
                loadNewsList("023");
                break;
            case R.id.belle:
                loadNewsList("011");
                break;
            case R.id.car:
                loadNewsList("001");
                break;
            case R.id.war:
                loadNewsList("009");
                break;
        }
    }

    /**
     * Assigned in onCreate before any button listener can fire, so the request callbacks always
     * find it set.
     */
    private NewsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_web);

        View weMedia = findViewById(R.id.we_media);
        weMedia.setOnClickListener(this);

        View baby = findViewById(R.id.belle);
        baby.setOnClickListener(this);

        View car = findViewById(R.id.car);
        car.setOnClickListener(this);

        View war = findViewById(R.id.war);
        war.setOnClickListener(this);

        adapter = new NewsListAdapter();
        ListView testList = (ListView) findViewById(R.id.test_news_list);
        testList.setAdapter(adapter);
    }

}
