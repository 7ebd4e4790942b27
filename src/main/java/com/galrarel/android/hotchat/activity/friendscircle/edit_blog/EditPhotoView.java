/*
 * Shows the post's photos in a grid whose list holds PicEditInfo entries followed by one plain
 * Object placeholder, which renders as the add tile; an empty list has no placeholder. addPhoto
 * and addPhotos insert before the placeholder and cap the photos at nine. The remove methods drop
 * entries, and refreshState empties the list once only the placeholder is left. Each change
 * reports empty state and whether adding is allowed to the OnPhotoStateListener, which must be set
 * before any add or remove.
 */
package com.galrarel.android.hotchat.activity.friendscircle.edit_blog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.local_photo.BlogPhotoMoreActivity;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表新鲜事时的照片列表视图
 */
public class EditPhotoView extends GridView {

	public static interface OnPhotoStateListener {

		void setEmptyState(boolean isEmpty);

		void setAddEnabled(boolean enabled);

		void notifyStateChanged();
	}

	private PhotoAdapter adapter;

	private OnPhotoStateListener stateListener;

	private int thumbnailSize = ScreenUtils.dpToPx(75);
	
	/**
	 * When non-empty, the last entry is always the placeholder, and getListSize leaves it out.
	 */
	private List<Object> photos = new ArrayList<>();

	public EditPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new PhotoAdapter(context);
		setAdapter(adapter);
	}

	/**
	 * One entry left means only the placeholder remains, so the list is emptied and the grid
	 * hidden. Below ten entries (nine photos plus the placeholder), adding is allowed again.
	 */
	private void refreshState() {
		if (photos != null) {
			int size = photos.size();
			if (size <= 1) {
				photos.clear();
				setVisibility(GONE);
				stateListener.setEmptyState(true);
				stateListener.notifyStateChanged();
			} else if (size < 10) {
				stateListener.setAddEnabled(true);
			}
		}
	}

	/**
	 * 删除图像资源
	 */
	void removePhoto(int index) {
		// Rejects negative indices and the last index, so the placeholder can never be removed
		// this way.
		if (index < photos.size() - 1 && index > -1) {
			photos.remove(index);
			refreshState();
			adapter.notifyDataSetChanged();
		}
	}
	void replacePhoto(int index,PicEditInfo item){
		photos.set(index,item);
		adapter.notifyDataSetChanged();
	}
	
	void removePhotoItem(PicEditInfo item) {
		if(photos != null && photos.contains(item)){
			photos.remove(item);
			refreshState();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 添加图像
	 */
	void addPhoto(Object item) {
		stateListener.setEmptyState(false);
		int size = photos.size();
		if (size == 0) {
			photos.add(item);
			photos.add(new Object()); // 占位用的一个空的对象，表示添加按钮
		} else {
			photos.add(size - 1, item);
			// Size 9 means eight photos plus the placeholder; after this insert there are nine
			// photos, the maximum, so adding is disabled.
			if (size == 9) {
				stateListener.setAddEnabled(false);
			}
		}
		stateListener.notifyStateChanged();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 添加图像列表
	 */
	void addPhotos(List<PicEditInfo> items) {
		stateListener.setEmptyState(false);
		if (photos.size() == 0) {
			photos.addAll(items);
			photos.add(new Object());
		} else {
			// Inserts the whole batch before the placeholder; the trimming below then drops the
			// newest entries, those nearest the placeholder.
			photos.addAll(photos.size() - 1, items);
		}
		int size = photos.size();
		// Trims photos before the placeholder so that 10 entries remain; e.g. 12 entries give
		// count 2 and remove indices 10 and 9.
		if (size >= 10) {
			int count = size - 9 - 1;
			for (int i = 0; i < count; i++) {
				photos.remove(size - i - 2);
			}
			stateListener.setAddEnabled(false);
		}
		stateListener.notifyStateChanged();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 取得数据列表
	 */
	List<Object> getData() {
		return photos;
	}

	/**
	 * Photo count without the placeholder: 4 entries give 3, while 0 or 1 entries are returned as
	 * they are.
	 */
	int getListSize() {
		int size = photos.size();
		if (size > 1) {
			return size - 1;
		} else {
			return size;
		}
	}

	void setOnRequestViewStateListener(OnPhotoStateListener listener) {
		stateListener = listener;
	}

	private static class ViewHolder {
		ImageView imageView;
		View deleteView;
	}

	private class PhotoAdapter extends ScrollAwareAdapter {

		public PhotoAdapter(Context context) {
			super(context);
		}

		/**
		 * Row views are recycled, so the delete control's listener and visibility left over from
		 * an earlier photo binding are reset here.
		 */
		private void bindAddButton(ViewHolder holder) {
			holder.imageView.setImageResource(R.drawable.xml_add_photo_shape);
			holder.imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//  添加图片
					Intent it = new Intent(context, BlogPhotoMoreActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// Passes the current photo count, not counting the placeholder.
					it.putExtra("now_count", getListSize());
					context.startActivity(it);
				}
			});
			
			holder.deleteView.setOnClickListener(null);
			holder.deleteView.setClickable(false);
			holder.deleteView.setVisibility(GONE);
		}

		private void bindPhoto(ViewHolder holder, final PicEditInfo item, final int position) {
			ImageLoader.showImage3(holder.imageView, item.getImagePath(), thumbnailSize, thumbnailSize);
			holder.imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the photo editor for result with request code 2, passing the photo and
					// its grid position; the cast requires the adapter's context to be an
					// Activity.
					Intent it = new Intent(context, PhotographsActivity.class);
					it.putExtra("pic_data", item);
					it.putExtra("index", position);
					((Activity)context).startActivityForResult(it, 2);
				}
			});
			holder.deleteView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removePhotoItem(item);
				}
			});
			holder.deleteView.setVisibility(VISIBLE);
		}

		@Override
		public int getCount() {
			// With nine photos the list has ten entries, so capping at nine leaves the placeholder
			// at index 9 unrendered and no add tile appears.
			if (photos.size() > 9) {
				return 9;
			} else {
				return photos.size();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(EditPhotoView.this.getContext(), R.layout.view_edit_photo, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image_view_photo);
				holder.deleteView = convertView.findViewById(R.id.layout_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Object target = photos.get(position);
			if (target instanceof PicEditInfo) {
				bindPhoto(holder, (PicEditInfo) target, position);
			} else {
				bindAddButton(holder);
			}
			return convertView;
		}
	}
}
