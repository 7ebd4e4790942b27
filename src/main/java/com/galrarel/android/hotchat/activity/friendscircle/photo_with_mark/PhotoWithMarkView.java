/*
 * A ViewPager that shows a sequence of photos with their tag marks and keeps the host Activity's
 * counter, name and caption views in step with the visible page. The load methods turn one of
 * several server models into PhotoInfo entries, appending them to items with a display name, a
 * size scaled to screen width, at most one text mark and any number of positioned marks. The
 * page-change listener frees the image of the page being left, refreshes the Activity views, and
 * records currentPosition and picId for the delete request. A successful delete removes the
 * current entry and rebuilds the pages, or finishes the Activity when none remain. The context
 * must be a BaseActivity whose layout holds the ids looked up here.
 */
package com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.image_effect.PhotoMark;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.News.FollowPersonsModel;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;
import com.galrarel.android.hotchat.core.model.publicaccount.AyaPhotos;
import com.galrarel.android.hotchat.core.model.publicaccount.BrandProfile;
import com.galrarel.android.hotchat.core.model.publicaccount.UserProfile;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.RecycleViewPager2;

import java.util.ArrayList;
import java.util.List;

public class PhotoWithMarkView extends ViewPager {
	private PhotoAdapter adapter = new PhotoAdapter();
	/**
	 * Loaders only append to this list, and a successful delete removes from it; the adapter
	 * builds pages from it by index.
	 */
	private List<PhotoWithMarkItemView.PhotoInfo> items = new ArrayList<>();
	
	/**
	 * Page count reported by the adapter. Loaders set it from the size of the list passed to them,
	 * and a delete sets it from items.size().
	 */
	private int itemCount;

	/**
	 * Photo id sent by deleteMark. It is set on page selection, after a delete, and through
	 * setPicId.
	 */
	private String picId;

	/**
	 * Index into items of the shown page, used by the delete handler.
	 */
	private int currentPosition;
	
	public interface OnImageClickListener {
		void onImageClick();
	}
	private OnImageClickListener onImageClickListener;
	
	
	public PhotoWithMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setAdapter(adapter);
		setOnPageChangeListener(new OnPageChangeListener (){
			// -1 means no page has been selected yet, so there is no previous page to release.
			int lastPosition = -1;
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				if (lastPosition != -1) {
					// The adapter may not hold a view for the old position, hence the null check.
					PhotoWithMarkItemView photoItemView = getItemViewAt(lastPosition);
					if(photoItemView!=null){
						photoItemView.releaseImage();
					}
				}
				lastPosition = arg0;
				setViewContent(arg0);
				currentPosition = arg0;
				// Cached so that a later delete targets the photo now on screen.
				picId = items.get(currentPosition).picId;
			}
		});
	}
	
	// 获取Activity中对应的View
	private View findViewInActivity(int id) {
		// Looks the id up in the whole Activity layout, not inside this pager, and requires the
		// context to be an Activity.
		return ((Activity) getContext()).findViewById(id);
	}
	
	private PhotoWithMarkItemView getItemViewAt(int position) {
		// Depends on the adapter being a RecycleViewPager2 and on its item views being
		// PhotoWithMarkItemView.
		return (PhotoWithMarkItemView) ((RecycleViewPager2)getAdapter()).getItemView(position);
	}

	// 设置各个View的内容
	private void setViewContent(int position) {
		((TextView)findViewInActivity(R.id.current_size)).setText((position + 1) + "/" + items.size());
		((BaseActivity)getContext()).findViewById(R.id.store).setSelected(false);
		// Loaders store a display name in thumbUrl, which is why it fills the nickname view.
		PhotoWithMarkItemView.PhotoInfo info = items.get(position);
		((TextView)findViewInActivity(R.id.tv_nickname)).setText(info.thumbUrl);//昵称
		// 根据是否有marks 来设置标记图标
		if (info.marks.size() > 0) {
			// Any positioned marks switch the marks button to its highlighted icon and white text;
			// none switches it to the gray style.
			findViewInActivity(R.id.marks_img).setBackgroundResource(R.drawable.marks_up_icon);
			((TextView)findViewInActivity(R.id.marks_tv)).setTextColor(getResources().getColor(R.color.white));
		} else {
			findViewInActivity(R.id.marks_img).setBackgroundResource(R.drawable.marks_down_icon);
			((TextView)findViewInActivity(R.id.marks_tv)).setTextColor(getResources().getColor(R.color.txt_gray));
		}
		// The caption area is shown only for a non-empty text mark; otherwise it is hidden and
		// cleared so the previous page's text does not linger.
		if (info.mark != null && !TextUtils.isEmpty(info.mark.content)) {
			findViewInActivity(R.id.scrollView).setVisibility(View.VISIBLE);
			((TextView)findViewInActivity(R.id.pager_content)).setText(info.mark.content);
		} else {
			findViewInActivity(R.id.scrollView).setVisibility(View.GONE);
			((TextView)findViewInActivity(R.id.pager_content)).setText(null);
		}
	}
	
	public void pauseCurrent() {
		// Delegates to downloadImage on the view of the pager's current item.
		getCurrent().downloadImage();
	}
	
	public PhotoWithMarkItemView getCurrent() {
		return getItemViewAt(getCurrentItem());
	}
	
	
	/**
	 * Uses the cached picId of the visible page.
	 */
	public void deleteMark(String ay) {
		// 请求删除
    	requestDeleteMark(picId,ay);
	}
	// 请求删除
    public void requestDeleteMark(String pic,String ay){
    	// Without a network connection only a toast is shown and no request is sent.
    	if (!NetworkUtil.isNetworkAvailable()) {
			ToastUtils.showToast(R.string.no_network);
		}
    	else {
    		// The request names a single photo, paired with the ay argument.
    		List<String> picIds = new ArrayList<>();
    		picIds.add(pic);
    		AyaPhotos ay2 = new AyaPhotos(ay, picIds);
        	// The callback is registered with the Activity and removes itself in both outcomes.
        	PublicAccountApi.deletePic(ay2).execute(((BaseActivity)(getContext())).addCallback(new RequestCallback(){
    		@Override
    		public void onRequestSuccess(BaseResponse data) {
    			onDeleteSuccess((UserProfile)data);
    		}
    		@Override
    		public void onRequestFailure(BaseResponse data) {
    			onDeleteFailure((UserProfile)data);
    		}
    		public void onDeleteSuccess(UserProfile data) {
    			// Removes the entry at currentPosition at the time the response arrives. For
    			// example, deleting index 1 of three moves the old index 2 to index 1, and the
    			// counter then reads 2/2.
    			items.remove(currentPosition);
    			itemCount = items.size();
    			// Because the adapter returns POSITION_NONE, this rebuilds every page from the
    			// shortened list.
    			adapter.notifyDataSetChanged();
    			
    			// With no photos left, the viewer Activity is closed.
    			if (items.size() == 0) {
    				((BaseActivity)PhotoWithMarkView.this.getContext()).finish();
    			} else {
    				// currentPosition is unchanged, so the photo that slid into that index is
    				// displayed and becomes the delete target.
    				setViewContent(currentPosition);
    				picId = items.get(currentPosition).picId;
    			}
    			((BaseActivity)PhotoWithMarkView.this.getContext()).removeCallback(this);
    		};
    		public void onDeleteFailure(UserProfile data) {
    			ToastUtils.showToast(R.string.request_cancelMystore_fail);
    			((BaseActivity)PhotoWithMarkView.this.getContext()).removeCallback(this);
    		}
    		}));	
    	}
    }
	
	/**
	 * Builds entries from the PhotoEntry list and appends them. Width and height strings are
	 * parsed as doubles, truncated to int, and the height is scaled to screen width with integer
	 * math; for example a 1080 px screen and an 800x600 photo give 1080*600/800 = 810. A zero
	 * width throws ArithmeticException, and a non-numeric size throws NumberFormatException.
	 */
	public void loadItems (List<BrandProfile.PhotoEntry> items, int position) {
		int w = ScreenUtils.getScreenWidth();
		for (BrandProfile.PhotoEntry photoEntry : items) {
			PhotoWithMarkItemView.PhotoInfo photoInfo = new PhotoWithMarkItemView.PhotoInfo();
			photoInfo.ownerId = photoEntry.getOwner();
			photoInfo.picUrl = photoEntry.getUrl();
			// The owner's nickname is stored in thumbUrl.
			photoInfo.thumbUrl = photoEntry.getUsrInfo().getNickname();
			int width = (int) Double.parseDouble(photoEntry.getWidth());
			int height = (int) Double.parseDouble(photoEntry.getHeight());
			height = w * height / width;
			photoInfo.picSize = new BitmapUtils.ImageSize(w, height);
			List<BrandProfile.PicTag> picTagList = photoEntry.getTags();
			for (BrandProfile.PicTag tag : picTagList) {
				String type = tag.getType();
				String content = tag.getLabel();
				// Only the first type "2" tag becomes the text mark, and later ones are ignored.
				// Every other tag becomes a positioned mark whose posX and posY strings are parsed
				// to floats.
				if ("2".equals(type)) {
					// type为2是文字
					if (photoInfo.mark == null) {
						photoInfo.mark = new PhotoMark();
						photoInfo.mark.type = type;
						photoInfo.mark.content = content;
					}
				} else {
					String x = tag.getPosX();
					String y = tag.getPosY();
					String dir = tag.getDirection();
					float rx = (float) Double.parseDouble(x);
					float ry = (float) Double.parseDouble(y);
					photoInfo.marks.add(new PhotoMark(type, dir, content, rx, ry));
				}
			}
			this.items.add(photoInfo);
		}
		// Here items is the parameter, so the count is the size of the list just passed in.
		itemCount = items.size();
		// The Activity views are filled before paging. A non-zero position goes through
		// setCurrentItem and the page listener; at position 0 that call is skipped, so this method
		// sets no picId.
		setViewContent(position);
		if (position != 0) 
			setCurrentItem(position);
		// Tells the pager about the appended entries after itemCount is updated.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Same conversion as loadItems, but the owner comes from the argument, thumbUrl from the
	 * entry's extra info, and no picId is set.
	 */
	public void loadNewsItems (List<NewsFeedResponse.PhotoInfo> items,String owner, int position) {
		int w = ScreenUtils.getScreenWidth();
		for (NewsFeedResponse.PhotoInfo photoEntry : items) {
			PhotoWithMarkItemView.PhotoInfo photoInfo = new PhotoWithMarkItemView.PhotoInfo();
			photoInfo.ownerId = owner;
			photoInfo.picUrl = photoEntry.getUrl();
			photoInfo.thumbUrl = photoEntry.getExtraInfo();
			int width = (int) Double.parseDouble(photoEntry.getWidth());
			int height = (int) Double.parseDouble(photoEntry.getHeight());
			height = w * height / width;
			photoInfo.picSize = new BitmapUtils.ImageSize(w, height);
			List<NewsFeedResponse.PhotoTag> picTagList = photoEntry.getTags();
			for (NewsFeedResponse.PhotoTag tag : picTagList) {
				String type = tag.getType();
				String content = tag.getLabel();
				if ("2".equals(type)) {
					// type为2是文字
					if (photoInfo.mark == null) {
						photoInfo.mark = new PhotoMark();
						photoInfo.mark.type = type;
						photoInfo.mark.content = content;
					}
				} else {
					String x = tag.getPosX();
					String y = tag.getPosY();
					String dir = tag.getDirection();
					float rx = (float) Double.parseDouble(x);
					float ry = (float) Double.parseDouble(y);
					photoInfo.marks.add(new PhotoMark(type, dir, content, rx, ry));
				}
			}
			this.items.add(photoInfo);
		}
		itemCount = items.size();
		setViewContent(position);
		if (position != 0) 
			setCurrentItem(position);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Same conversion, with the owner and display name taken from the arguments and picId filled
	 * from the entry.
	 */
	public void loadBlogItems (List<GetBlogResultsModel.PhotoResultInfo> items,String owner,String name, int position) {
		int w = ScreenUtils.getScreenWidth();
		for (GetBlogResultsModel.PhotoResultInfo photoEntry : items) {
			PhotoWithMarkItemView.PhotoInfo photoInfo = new PhotoWithMarkItemView.PhotoInfo();
			photoInfo.ownerId = owner;
			photoInfo.picUrl = photoEntry.getUrl();
			photoInfo.picId = photoEntry.getPicid();
			photoInfo.thumbUrl = name;
			int width = (int) Double.parseDouble(photoEntry.getWidth());
			int height = (int) Double.parseDouble(photoEntry.getHeight());
			height = w * height / width;
			photoInfo.picSize = new BitmapUtils.ImageSize(w, height);
			List<GetBlogResultsModel.BlogPhotoTag> picTagList = photoEntry.getTagList();
			for (GetBlogResultsModel.BlogPhotoTag tag : picTagList) {
				String type = tag.getType();
				String content = tag.getLabel();
				if ("2".equals(type)) {
					// type为2是文字
					if (photoInfo.mark == null) {
						photoInfo.mark = new PhotoMark();
						photoInfo.mark.type = type;
						photoInfo.mark.content = content;
					}
				} else {
					String x = tag.getPosX();
					String y = tag.getPosY();
					String dir = tag.getDirection();
					float rx = (float) Double.parseDouble(x);
					float ry = (float) Double.parseDouble(y);
					photoInfo.marks.add(new PhotoMark(type, dir, content, rx, ry));
				}
			}
			this.items.add(photoInfo);
		}
		itemCount = items.size();
		setViewContent(position);
		if (position != 0) 
			setCurrentItem(position);
		adapter.notifyDataSetChanged();
	}
	
	public void resumeCurrent() {
		// Delegates to collectPhoto on the view of the current page.
		getCurrent().collectPhoto();
	}
	
	public void loadMarkedItems(List<UserProfile.AlbumInfo.PictureItem> items, int position) {
		// Set up front so that a delete issued on the start page removes the right index even
		// before any page change.
		currentPosition = position;
		int w = ScreenUtils.getScreenWidth();
		for (UserProfile.AlbumInfo.PictureItem photoEntry : items) {
			PhotoWithMarkItemView.PhotoInfo photoInfo = new PhotoWithMarkItemView.PhotoInfo();
			photoInfo.ownerId = photoEntry.getOwner();
			photoInfo.picUrl = photoEntry.getUrl();
			// This loader and loadBlogItems fill picId, so deletion has an id only for photos loaded
			// these ways.
			photoInfo.picId = photoEntry.getPicId();
			photoInfo.thumbUrl = photoEntry.getUsrInfo().getNickname();
			int width = (int) Double.parseDouble(photoEntry.getWidth());
			int height = (int) Double.parseDouble(photoEntry.getHeight());
			height = w * height / width;
			photoInfo.picSize = new BitmapUtils.ImageSize(w, height);
			List<UserProfile.AlbumInfo.PhotoTag> picTagList = photoEntry.getTags();
			for (UserProfile.AlbumInfo.PhotoTag tag : picTagList) {
				String type = tag.getType();
				String content = tag.getLabel();
				if ("2".equals(type)) {
					// type为2是文字
					if (photoInfo.mark == null) {
						photoInfo.mark = new PhotoMark();
						photoInfo.mark.type = type;
						photoInfo.mark.content = content;
					}
				} else {
					String x = tag.getPosX();
					String y = tag.getPosY();
					String dir = tag.getDirection();
					float rx = (float) Double.parseDouble(x);
					float ry = (float) Double.parseDouble(y);
					photoInfo.marks.add(new PhotoMark(type, dir, content, rx, ry));
				}
			}
			this.items.add(photoInfo);
		}
		itemCount = items.size();
		setViewContent(position);
		if (position != 0) 
			setCurrentItem(position);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Same conversion as loadBlogItems, except that no picId is set.
	 */
	public void loadFollowItems(List<FollowPersonsModel.PhotoResultInfo> items,String owner,String name, int position) {
		int w = ScreenUtils.getScreenWidth();
		for (FollowPersonsModel.PhotoResultInfo photoEntry : items) {
			PhotoWithMarkItemView.PhotoInfo photoInfo = new PhotoWithMarkItemView.PhotoInfo();
			photoInfo.ownerId = owner;
			photoInfo.picUrl = photoEntry.getUrl();
			photoInfo.thumbUrl = name;
			int width = (int) Double.parseDouble(photoEntry.getWidth());
			int height = (int) Double.parseDouble(photoEntry.getHeight());
			height = w * height / width;
			photoInfo.picSize = new BitmapUtils.ImageSize(w, height);
			List<FollowPersonsModel.PhotoTagInfo> picTagList = photoEntry.getTagList();
			for (FollowPersonsModel.PhotoTagInfo tag : picTagList) {
				String type = tag.getType();
				String content = tag.getLabel();
				if ("2".equals(type)) {
					// type为2是文字
					if (photoInfo.mark == null) {
						photoInfo.mark = new PhotoMark();
						photoInfo.mark.type = type;
						photoInfo.mark.content = content;
					}
				} else {
					String x = tag.getPosX();
					String y = tag.getPosY();
					String dir = tag.getDirection();
					float rx = (float) Double.parseDouble(x);
					float ry = (float) Double.parseDouble(y);
					photoInfo.marks.add(new PhotoMark(type, dir, content, rx, ry));
				}
			}
			this.items.add(photoInfo);
		}
		itemCount = items.size();
		setViewContent(position);
		if (position != 0) 
			setCurrentItem(position);
		adapter.notifyDataSetChanged();
	}
	
	
	
	public void releaseCurrent() {
		// Delegates to toggleMarks on the view of the current page.
		getCurrent().toggleMarks();
	}
	
	public void setOnClickImageListener (OnImageClickListener listener) {
		this.onImageClickListener = listener;
	}

	/**
	 * Inflates one PhotoWithMarkItemView per page, binds it to the matching entry, and forwards
	 * image taps to onImageClickListener.
	 */
	class PhotoAdapter extends RecycleViewPager2 implements View.OnClickListener {

		@Override
		protected View createItemView(int position) {
			PhotoWithMarkItemView view = (PhotoWithMarkItemView) View.inflate(getContext(), R.layout.photo_with_mark_item, null);
			// Reads items by position while the count comes from itemCount, so the two must agree.
			view.setData(items.get(position));
			view.setImageClickListener(this);
			return view;
		}

		@Override
		public int getCount() {
			return itemCount;
		}

		@Override
		public void onClick(View v) {
			if (onImageClickListener!=null) {
				onImageClickListener.onImageClick();
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is treated as changed, so notifyDataSetChanged discards and recreates the
			// pages; this keeps them correct after a delete shifts the entries.
			return POSITION_NONE;
		}
	}

	public void setPicId(String pic){
		// Lets the caller supply the id for the start page, because the loaders do not set picId
		// when the start position is 0.
		picId=pic;
	}
}
