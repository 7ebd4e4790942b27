/*
 * Shows news items as rows with an optional picture, title, read and review counts and date, and
 * opens the item's web page when a row is clicked. Items whose blog ids are in seenIds get a
 * different title colour. That map is read from the object cache at construction and written back
 * whenever markSeen adds an id. A touch-down flag, shared by all rows, gates the click handler so
 * that a click acts only after a touch has started.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.circleout.WebViewCircleActivity;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse.NewsItem;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.TimeUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PubNewsAdapter extends ScrollAwareAdapter {

	private List<NewsItem> news = new ArrayList<NewsItem>();
	/**
	 * Keys are seen blog ids; only the key is checked, and the stored value "0" is never read.
	 */
	Map<String, String> seenIds;
    private Boolean touched = false;

	public PubNewsAdapter(Context context) {
		super(context);

		// Reuses the cached map when present, so seen marks carry over to a new adapter instance.
		if (CacheManager.getObjectSubCache().get(CacheKey.HAVE_SEEN_NEWS) != null) {
			seenIds = (Map<String, String>) CacheManager.getObjectSubCache().get(
					CacheKey.HAVE_SEEN_NEWS);
		} else {
			seenIds = new HashMap<String, String>();
		}
	}

	public void clear() {
		news.clear();
		notifyDataSetChanged();
	}

	/**
	 * Adds the id and writes the whole map back to the cache; an id that is already present causes
	 * no write.
	 */
	public void markSeen(String newsId) {
		if (!seenIds.containsKey(newsId)) {
			seenIds.put(newsId, "0");
			CacheManager.getObjectSubCache().put(CacheKey.HAVE_SEEN_NEWS, seenIds);
		}
	}

	public void addNews(List<NewsItem> list) {
		news.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return news == null ? 0 : news.size();
	}

	@Override
	public Object getItem(int position) {
		return news.get(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = View.inflate(context, R.layout.item_pub_news, null);
		}
		final NewsItem item = news.get(position);
		// A null or empty picture hides the icon; otherwise the picture loads at 100x65dp with a
		// colour from ColorPalette as its placeholder.
		if (item.getPic() != null && !item.getPic().equals("")) {
			view.findViewById(R.id.pub_news_icon).setVisibility(View.VISIBLE);
			ImageLoader.showImageWithoutThumbnail(
					view.findViewById(R.id.pub_news_icon),
					UploadResponse.buildUrl(item.getPic()),
					ScreenUtils.dpToPx(100), ScreenUtils.dpToPx(65),
					Color.parseColor(ColorPalette.nextColor()), true);
		} else {
			view.findViewById(R.id.pub_news_icon).setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.pub_news_title)).setText(item
				.getTitle());
		((TextView) view.findViewById(R.id.readCount))
				.setText(item.getLookCount() + "");
		((TextView) view.findViewById(R.id.storeCount)).setText(item
				.getReviewCount());
		TextView releaseTime = (TextView) view.findViewById(R.id.release_time);
		TimeUtils.setDateLabel(item.getTime(), releaseTime);
		// Seen items get the dark title colour and all others get name_black.
		if (seenIds != null && seenIds.containsKey(item.getBlogId())) {
			((TextView) view.findViewById(R.id.pub_news_title)).setTextColor(context.getResources().getColor(R.color.dark));
		} else {
			((TextView) view.findViewById(R.id.pub_news_title)).setTextColor(context.getResources().getColor(R.color.name_black));
		}
        // Records a touch-down and returns false, so the event goes on to normal click handling.
        view.setOnTouchListener(new View.OnTouchListener(){
            //设置触摸监听
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touched = true;
                        break;
                }
                return false;
            }
        });
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // The flag is cleared here, so each touch-down allows one click, and a click with
                // no preceding ACTION_DOWN does nothing.
                if(touched){
                    touched = false;
                    // An empty blog id means the item is gone, so only a toast is shown; otherwise
                    // the item is marked seen before its page opens with the id under "blogid".
                    if (TextUtils.isEmpty(item.getBlogId())){
						ToastUtils.showToast(R.string.this_message_is_delete);
					} else {
						markSeen(item.getBlogId());
						Intent intent = new Intent(context,
								WebViewCircleActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("blogid", item.getBlogId());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
                }
			}
		});
		return view;
	}

}
