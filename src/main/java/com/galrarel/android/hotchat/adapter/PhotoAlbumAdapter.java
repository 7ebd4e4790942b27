/*
 * Backs a sticky-header photo grid in which each PhotoAlbum entry is one cell, and neighbouring
 * entries with the same section id share a header showing a title. Cells load the photo URL as a
 * square a third of the screen wide, capped at 300, with a placeholder colour from ColorPalette.
 * Taps are passed to an OnPhotoClickListener with the cell's position.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.PhotoAlbum;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.lib.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

public class PhotoAlbumAdapter extends ScrollAwareAdapter implements StickyGridHeadersSimpleAdapter {
	
	/**
	 * 图片宽度，为屏幕宽度的1/3，最大为300
	 */
	private int columnWidth;
	private List<PhotoAlbum> photoAlbums;
	private OnPhotoClickListener listener;
	private GridView gridView;
	
	public PhotoAlbumAdapter(Context context,List<PhotoAlbum> photoAlbums, GridView gridView) {
		super(context);
		this.photoAlbums = photoAlbums;
		this.gridView = gridView;
		// E.g. a 1080 wide screen gives 360, capped to 300; a 720 wide screen gives 240.
		columnWidth = ScreenUtils.getScreenWidth() / 3;
		if(columnWidth>300) {
			columnWidth = 300;
		}
	}
	
	@Override
	public long getHeaderId(int position) {
		// Consecutive positions returning the same section id are grouped under one header.
		return photoAlbums.get(position).getSectionId();
	}
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderHolder holder;
		if (convertView == null) {
			holder = new HeaderHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_image_photo_album_head, null);
			holder.headerTitle = (TextView) convertView.findViewById(R.id.tv_header);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}
		// The header text is the title of the item at the position passed in.
		holder.headerTitle.setText(photoAlbums.get(position).getTitle());
		return convertView;
	}
	
	/**
	 * Must be set before any cell is tapped, because the click handler calls the listener
	 * directly.
	 */
	public void setOnPhotoClickListener(OnPhotoClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return photoAlbums.size();
	}
	
	@Override
	public Object getItem(int position) {
		return photoAlbums.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// ViewHolder static class
	public static class PhotoHolder {
		public ImageView photoImage;
	}
	
	public static class HeaderHolder {
		public TextView headerTitle;
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PhotoHolder holder;
		if (convertView == null) {
			holder = new PhotoHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_image_photo_album_content,
					null);
			
			holder.photoImage = (ImageView) convertView.findViewById(R.id.grid_item);
			convertView.setTag(holder);
		} else {
			holder = (PhotoHolder) convertView.getTag();
		}
		
		String photo = photoAlbums.get(position).getPhoto();
		// Each bind takes the next ColorPalette colour as the placeholder.
		ImageLoader.showImage(holder.photoImage, UploadResponse.buildUrl(photo), columnWidth, columnWidth,Color.parseColor(ColorPalette.nextColor()),true);
		// Rebound on every bind so a recycled cell reports its current position.
		holder.photoImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onPhotoClick(position);
				
			}
		});
		return convertView;
	}
	
	/**
	 * Receives the adapter position of the tapped photo.
	 */
	public interface OnPhotoClickListener {
		void onPhotoClick(int vIndex);
	}
	
}
