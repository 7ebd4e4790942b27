/*
 * Lets the user search their own saved store items by keyword and shows the matches with each hit
 * highlighted. On creation it fetches the current user's store list, or falls back to the cached
 * copy, and flattens it into allItems as image and link entries. Tapping search runs SearchFilter,
 * which tests a snapshot of allItems on a worker thread and hands the matches to filteredItems for
 * the adapter to draw. allItems is shared between the UI thread and the filter thread, so every
 * access to it locks on the list. A row tap opens an image detail screen or a web view, depending
 * on the entry type.
 */
package com.galrarel.android.hotchat.activity.home_page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.circleout.WebViewCircleActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.News.StoreListModel;
import com.galrarel.android.hotchat.core.model.News.StoreListModel.StoreItem;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchStoreActivity extends BaseActivity implements View.OnClickListener{
	private String keyword;
	/**
	 * Position of the last matching row, copied from the filter result; getView hides the divider
	 * line on that row only.
	 */
	private int lastMatchIndex;
	private SearchResultAdapter adapter = new SearchResultAdapter();
	private final List<SearchItem> allItems = new ArrayList<SearchItem>();
	/**
	 * Replaced as a whole by publishResults rather than edited in place, so getCount and getView
	 * always read one complete result list.
	 */
	private List<SearchItem> filteredItems = new ArrayList<SearchItem>();
	/**
	 * Attached to the list only on the first search, so the empty message does not show before the
	 * user has searched.
	 */
	private View emptyView;
	/**
	 * Only fills allItems and does not refresh the list, so nothing is shown until the user runs a
	 * search.
	 */
	private void requestCollection() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String ayaNum = CurrentUserManager.getCurrentUser().getJid();
				PublicAccountApi.getMyStore(ayaNum).execute(addCallback(new RequestCallback(){
					public void onStoreLoaded(StoreListModel b) {
						// A successful load also refreshes the shared COLLECTION_LIST cache that
						// the failure path and StoreActivity read.
						CacheManager.getObjectSubCache().put(CacheKey.COLLECTION_LIST, b);
						populateItems(b);
						 removeCallback(this);
					}

					public void onStoreLoadFailed(StoreListModel b) {
						// On failure the cached model from an earlier load is used instead; if
						// there is none, populateItems receives null and adds nothing.
						StoreListModel item = (StoreListModel) CacheManager.getObjectSubCache().get(CacheKey.COLLECTION_LIST);
						populateItems(item);
						 removeCallback(this);
					}

					@Override
					public void onRequestFailure(BaseResponse response) {
						onStoreLoadFailed((StoreListModel) response);
					}

					@Override
					public void onRequestSuccess(BaseResponse response) {
						onStoreLoaded((StoreListModel) response);
					}
				}));
			}
		});
	}

	/**
	 * Appends to allItems and never clears it. Only type "0" (image) and type "5" (link) entries
	 * are kept, and each adds one item.
	 */
	private void populateItems(StoreListModel collection) {
		if(collection != null ){
			List<StoreItem> tempList =  collection.getStoreList();
			// Counts every entry except the skipped untitled links, so an entry of another type
			// still advances it. Only ImageItem stores this value.
			int index=0;
			for (StoreItem collectModel : tempList) {
				if("0".equals(collectModel.getTypeId())){//图片
					synchronized (allItems) {
						allItems.add(new ImageItem(collectModel.getContents(),index, collectModel.getUserInfo().getAya(),
								collectModel.getUserInfo().getNickname(), collectModel.getTime(), collectModel.getUserInfo().getSex()));
					}
				}else if("5".equals(collectModel.getTypeId())){//链接
					// items without a title are skipped and do not advance the index
					if(TextUtils.isEmpty(collectModel.getBlogInfo().getTitle())){
						continue;
					}
					String url;
					// The link target depends on the index info type: for "0" it is the entry's
					// contents, and for any other type it is the source blog id. The chosen value
					// later goes out as the "blogid" extra.
					if(collectModel.getBlogInfo().getIndexInfo().getType().equals("0")){
						url = collectModel.getContents();
					}else{
						url = collectModel.getBlogInfo().getSrcBlogId();
					}
					synchronized (allItems) {
						allItems.add(new LinkItem(collectModel.getBlogInfo().getTitle(), collectModel.getBlogInfo().getPic(),
								url, collectModel.getUserInfo().getAya(), collectModel.getUserInfo().getNickname(),
								collectModel.getTime(), collectModel.getUserInfo().getSex()));
					}
				}
				index++;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The input is trimmed here, so a keyword made only of spaces becomes empty and matches
		// nothing.
		EditText searchText =(EditText) findViewById(R.id.input_box);
		CharSequence keyword = searchText.getText().toString().trim();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			case R.id.search:
					// 搜索
				ListView view = (ListView)findViewById(R.id.list);
				view.setEmptyView(emptyView);
				// The keyword is kept in a field so that publishResults can drop results that
				// belong to an earlier search.
				this.keyword = keyword.toString().trim();
				adapter.getFilter().filter(this.keyword);
				// The box is cleared after the filter has been given the keyword, so clearing it
				// does not change what is being searched.
				searchText.setText("");
			break;
			case R.id.content_clear:
					// 清空文字
				searchText.setText("");
			break;
		default:
			break;
		}
	}

	class SearchResultAdapter extends ScrollAwareAdapter implements Filterable{
		private SearchFilter filter;
		@Override
		public int getCount() {
			return filteredItems.size();
		}
		@Override
		public Filter getFilter() {
			 // Created lazily and then reused, so every search goes through the same SearchFilter
			 // instance.
			 if (filter == null){
		            filter = new SearchFilter();
		         }
		        return filter;
		}

		class SearchFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResult result = new FilterResult();
				List<SearchItem> copy = null;
				synchronized (allItems) {
					copy = new ArrayList<SearchItem>(allItems);
				}
				int idx = -1;
				for (SearchItem item : copy) {
					// Each call to matches also rewrites the item's list of match positions, which
					// getView later reads to highlight.
					if (!item.matches(constraint.toString())){
						continue;
					}
					result.items.add(item);
					idx ++;
				}

				// idx ends at the match count minus one. With three matches lastIndex is 2; with
				// none it stays -1, so no row hides its divider.
				if(result.lastIndex == -1){
					result.lastIndex = idx;// 记录最后一项的位置
				}
				FilterResults ret = new FilterResults();
				ret.values = result;
				ret.count = result.items.size();
				return ret;
			}
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Ignores results whose constraint differs from the current keyword, for example a
				// late result from an earlier search.
				if (!keyword.equals(constraint)){
					return;
				}
				FilterResult result = ((FilterResult) results.values);
				filteredItems = result.items;
				lastMatchIndex = result.lastIndex;
				// When nothing matches, the list is invalidated rather than just notified, which
				// lets the empty view show.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

		}
		/**
		 * Moves the matched items and the last row index together from performFiltering to
		 * publishResults.
		 */
		class FilterResult{
			List<SearchItem> items = new ArrayList<SearchItem>();
			int lastIndex = -1;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup ps) {
			if (convertView == null) {
				convertView = View.inflate(SearchStoreActivity.this, R.layout.search_store_item, null);
			}
			final TextItem item = (TextItem) filteredItems.get(position);
			View view = convertView.findViewById(R.id.collection);
			SpannableString str = new SpannableString(item.text);
			// Locks on the item because matches is synchronized on the same item and rewrites
			// matchStarts and matchLength.
			synchronized (item) {
			for (Integer start : item.matchStarts) {
				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);
				// Each span covers one occurrence, from its start to start plus the keyword
				// length.
				str.setSpan(fcs, start.intValue(), item.matchLength + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);								
			}
			}
			TextView upText = (TextView) view.findViewById(R.id.info);
			upText.setText(str);
			view.findViewById(R.id.news_line).setVisibility((position == lastMatchIndex) ? View.GONE : View.VISIBLE);

			if (item instanceof ImageItem) {
				view.findViewById(R.id.news_icon).setVisibility(View.GONE);
				 TextView name = (TextView)view.findViewById(R.id.my_name);
				 name.setText(((ImageItem) item).name);
				 TextView time = (TextView)view.findViewById(R.id.store_time);
				 time.setText(((ImageItem) item).time);
				 // The avatar is 40dp. The sex value picks the placeholder: "1" gives the female
				 // icon, an empty string the generic one, and any other value the male icon.
				 int size = ScreenUtils.dpToPx(40);
				 String url = UploadResponse.buildUrl((((ImageItem) item).avatarUrl));
			   if("1".equals(((ImageItem) item).sex)){
				 ImageLoader.showImage(view.findViewById(R.id.my_pic), url, size, size, R.drawable.icon_women_default);
			   }else{
				 if(((ImageItem) item).sex.isEmpty()){
					 ImageLoader.showImage(view.findViewById(R.id.my_pic), url, size, size, R.drawable.public_defaoult);
				 }else{
					 ImageLoader.showImage(view.findViewById(R.id.my_pic), url, size, size, R.drawable.icon_man_default);
				 }
			   }
			   // A fresh listener is set on every bind, so a recycled row always opens the item it
			   // now shows.
			   view.findViewById(R.id.collection).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(SearchStoreActivity.this,StoreImageDetailsActivity.class);
						intent.putExtra("text_content", ((ImageItem) item).text);
						intent.putExtra("ayaNumber", ((ImageItem) item).avatarUrl);
						intent.putExtra("name", ((ImageItem) item).name);
						intent.putExtra("store_time", ((ImageItem) item).time);
						startActivity(intent);					
					}
				});	
				} else if (item instanceof LinkItem) {
					view.findViewById(R.id.news_icon).setVisibility(View.VISIBLE);
					 TextView name = (TextView)view.findViewById(R.id.my_name);
			     	 name.setText(((LinkItem) item).name);
			     	 TextView time = (TextView)view.findViewById(R.id.store_time);
				     time.setText(((LinkItem) item).time);
				     // Links show a 60dp thumbnail beside the 40dp avatar. The thumbnail's
				     // placeholder color comes from ColorPalette.nextColor() each time the row is
				     // bound.
				     int size = ScreenUtils.dpToPx(60);
				     int pic_size = ScreenUtils.dpToPx(40);
				     String url = UploadResponse.buildUrl((((LinkItem) item).avatarUrl));
			       if("1".equals(((LinkItem) item).sex)){
			    	   ImageLoader.showImage(view.findViewById(R.id.my_pic), url, pic_size, pic_size, R.drawable.icon_women_default);
			       }else{
			    	 if(((LinkItem) item).sex.isEmpty()){
			    		 ImageLoader.showImage(view.findViewById(R.id.my_pic), url, pic_size, pic_size, R.drawable.public_defaoult);
					 }else{
						 ImageLoader.showImage(view.findViewById(R.id.my_pic), url, pic_size, pic_size, R.drawable.icon_man_default);
					 }
				   }
			       String path = UploadResponse.buildDownloadUrl(((LinkItem) item).thumbUrl);
			       ImageLoader.showImageWithoutThumbnail(view.findViewById(R.id.news_icon), path,size, size,Color.parseColor(ColorPalette.nextColor()),true);
			       view.findViewById(R.id.collection).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(SearchStoreActivity.this,WebViewCircleActivity.class);
									   Bundle bundle = new Bundle();
									   // Passes the URL or source blog id that populateItems chose
									   // for this link.
									   bundle.putString("blogid", ((LinkItem) item).blogId);
									   intent.putExtras(bundle);
									   startActivity(intent);				
								}
							});
				}
			return convertView;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_store);
	    // The request can start before the adapter is attached, because it only fills allItems and
	    // does not touch the list.
	    requestCollection();
		ListView list = (ListView)this.findViewById(R.id.list);
		list.setAdapter(adapter);
		emptyView = findViewById(R.id.enpty_view);
		findViewById(R.id.content_clear).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		((EditText) findViewById(R.id.input_box)).addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence arg0, int start, int before, int count) {
				if (!TextUtils.isEmpty(arg0.toString())) {
					findViewById(R.id.content_clear).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.content_clear).setVisibility(View.GONE);
				}
			}	
		});	
	}
	
	 abstract  class SearchItem {
	    /**
	     * Returns whether the item matches the keyword; implementations may record match details
	     * for highlighting.
	     */
	    abstract  boolean matches(String keyword);
	}
	class TextItem extends SearchItem{
		 List<Integer> matchStarts = new ArrayList<Integer>();
		 int matchLength;
		 String text;

		public TextItem(String c){
			text = c;
		}
		@Override
		 synchronized boolean matches(String keyword) {
			boolean ret = false;
			matchStarts.clear();
			if(!TextUtils.isEmpty(keyword)){
				String text2 = text.toLowerCase();
				String keyword2 = keyword.toLowerCase();
				matchLength = keyword2.length();
				int start = 0;
				while(true){
					int ix = text2.indexOf(keyword2, start);
					if(ix >= 0 ){
						ret = true;
						matchStarts.add(ix);
						start = ix + matchLength;
					}
					if(ix == -1)break;
				}
			}
			return ret;
		}
	}
	class ImageItem extends TextItem{
		String avatarUrl;
		String name;
		String time;
		int position;
		String sex;
		/**
		 * pos is the entry's index from populateItems.
		 */
		public ImageItem(String content, int pos, String url, String name, String time, String sex) {
			super(content);
			position = pos;
			avatarUrl = url;
			this.name = name;
			this.time = time;
			this.sex = sex;
		}

	}
	class LinkItem extends TextItem{
		String thumbUrl;
		String blogId;
		String avatarUrl;
		String name;
		String time;
		String sex;
		/**
		 * url becomes blogId, the value sent when the link row is tapped.
		 */
		public LinkItem(String title, String thumbUrl, String url, String AvatarUrl, String name, String time, String sex) {
			super(title);
			this.thumbUrl = thumbUrl;
			blogId = url;
			this.avatarUrl = AvatarUrl;
			this.name = name;
			this.time = time;
			this.sex = sex;
		}
	}
}
