/*
 * A horizontal strip for choosing one of eleven filters; index 0 is a plain BaseFilter meaning no
 * effect. bindPicData stores the preview view and parameter panel, sets the selection, and adds
 * one item per name in R.array.filter_effect. setBitmap builds thumbnails on a worker thread,
 * writing each filtered copy to a cache file, then posts to the main thread to show it and delete
 * the file. A click selects a filter, resets parameters and updates the preview, asking first if
 * parameters were changed.
 */
package com.galrarel.android.hotchat.activity.friendscircle.image_effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.PicEditInfo;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.gpuimage.BaseFilter;
import com.galrarel.android.hotchat.lib.gpuimage.FixedAspectGPUImageView;
import com.galrarel.android.hotchat.lib.gpuimage.GpuImageHelper;
import com.galrarel.android.hotchat.lib.gpuimage.PresetFilterEight;
import com.galrarel.android.hotchat.lib.gpuimage.PresetFilterFive;
import com.galrarel.android.hotchat.lib.gpuimage.PresetFilterFour;
import com.galrarel.android.hotchat.lib.gpuimage.PresetFilterNine;
import com.galrarel.android.hotchat.lib.gpuimage.PresetFilterOne;
import com.galrarel.android.hotchat.lib.gpuimage.PresetFilterSeven;
import com.galrarel.android.hotchat.lib.gpuimage.PresetFilterSix;
import com.galrarel.android.hotchat.lib.gpuimage.PresetFilterTen;
import com.galrarel.android.hotchat.lib.gpuimage.PresetFilterThree;
import com.galrarel.android.hotchat.lib.gpuimage.PresetFilterTwo;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;

/**
 * 选择镜头特效
 */
public class SelectImageEffectView extends HorizontalScrollView implements View.OnClickListener {
	private FixedAspectGPUImageView gpuImageView;
	private LinearLayout filterContainer;
	private EffectParameterView parameterView;

	/**
	 * Indexes both filters and filterContainer's children, so item i must match filter i.
	 */
	private int selectedIndex;
	private BaseFilter[] filters;
	/**
	 * Created on the constructing thread and used to post thumbnail updates back from worker
	 * threads.
	 */
	private Handler mainHandler;

	public SelectImageEffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mainHandler = new Handler();
		filters = createFilters();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		filterContainer = (LinearLayout) findViewById(R.id.effect_layout);
	}

	/**
	 * Scales the given bitmap to a 60 dp square off the main thread.
	 */
	private void loadThumbnailsFromBitmap(final Bitmap bitmap) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int size = ScreenUtils.dpToPx(60.0f);
				setBitmapToImage(BitmapUtils.scaleBitmap(bitmap, size, size, true));
			}
		}).start();
	}

	/**
	 * The action runs only on confirm; the dialog is cancelled either way.
	 */
	private void confirmThenRun(final Runnable action) {
		YesNoDialog dialog = new YesNoDialog(getContext());
		dialog.setTitle(new SpannableString(LibApplication.getStringRes(R.string.filter_info)));
		dialog.setListener(new YesNoDialog.OnYesNoListener() {
			@Override
			public void onConfirm(YesNoDialog dialog) {
				action.run();
				dialog.cancel();
			}

			@Override
			public void onCancel(YesNoDialog dialog) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Decodes the file at 60 dp on a worker thread, then drops the path from the image memory
	 * cache.
	 */
	private void loadThumbnailsFromPath(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int size = ScreenUtils.dpToPx(60.0f);
				BitmapUtils.DecodedBitmap decodedImage;
				decodedImage = ImageLoader.loadBitmap(path, size, size, 3);

				if (decodedImage != null) {
					setBitmapToImage(decodedImage.getBitmap());
					CacheManager.getImageCache().removeFromMemory(path);
				}
			}
		}).start();
	}

	/**
	 * Order must match the names in R.array.filter_effect and the filterIndex values in
	 * PicEditInfo.
	 */
	private BaseFilter[] createFilters() {
		return new BaseFilter[]{
				// 第一个占位
				new BaseFilter(),
				new PresetFilterOne(getContext()),
				new PresetFilterTwo(getContext()),
				new PresetFilterThree(getContext()),
				new PresetFilterFour(getContext()),
				new PresetFilterFive(getContext()),
				new PresetFilterSix(getContext()),
				new PresetFilterSeven(getContext()),
				new PresetFilterEight(getContext()),
				new PresetFilterNine(getContext()),
				new PresetFilterTen(getContext())
		};
	}

	private void populateFilterItems() {
		String[] filterStrings = getResources().getStringArray(R.array.filter_effect);

		for (int i = 0, effectSize = filterStrings.length; i < effectSize; i++) {
			View itemLayout = View.inflate(getContext(), R.layout.item_edit_photo_filter_gallery, null);
			TextView textView = (TextView) itemLayout.findViewById(R.id.small_photo_select);
			textView.setText(filterStrings[i]);
			// Only the selected item gets the highlight; the others keep the layout's default
			// style.
			if (i == selectedIndex) {
				textView.setBackgroundColor(getResources().getColor(R.color.title_bg_red));
				textView.setTextColor(getResources().getColor(R.color.white));
			}
			itemLayout.setOnClickListener(this);
			filterContainer.addView(itemLayout);
		}
	}

	/*
	* 根据像素数据生成图片
	* */
	private void setBitmapToImage(Bitmap bitmap) {
		// Runs on a worker thread with fresh filter instances, so the selected filter is not
		// changed. Each thumbnail is written to its own cache file and recycled; the main thread
		// then loads it into item i and deletes the file.
		if (bitmap != null) {
			BaseFilter[] filters = createFilters();
			for (int i = 0; i < filters.length; i++) {
				final int index = i;

				Bitmap thumbnail = GpuImageHelper.applyFilter(filters[index], bitmap);
				final String tempImagePath = ImageLoader.getCacheDir();
				BitmapUtils.saveBitmap(thumbnail, tempImagePath);
				thumbnail.recycle();

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						ImageView filterImageView;
						// The item must exist, so bindPicData has to run before setBitmap.
						View child = filterContainer.getChildAt(index);
						filterImageView = (ImageView) child.findViewById(R.id.type_photo);
						BitmapUtils.DecodedBitmap decodedImage;
						decodedImage = ImageLoader.loadBitmap(tempImagePath, 3);
						if (decodedImage != null) {
							filterImageView.setImageBitmap(decodedImage.getBitmap());
						}
						FileUtils.deletePath(tempImagePath);
					}
				});
			}
			// The input bitmap is recycled here, so callers must not use it afterwards.
			bitmap.recycle();
		}
	}

	public void setBitmap(Bitmap bitmap) {
		loadThumbnailsFromBitmap(bitmap);
	}

	public void setBitmap(String path) {
		loadThumbnailsFromPath(path);
	}

	/**
	 * Must run before clicks or thumbnails, since both use the views and items set here; it is
	 * called from restoreEditState.
	 */
	public void bindPicData(PicEditInfo imageData, FixedAspectGPUImageView gpuImageView,
	                        EffectParameterView parameterView) {
		selectedIndex = imageData.filterIndex;
		this.gpuImageView = gpuImageView;
		this.parameterView = parameterView;

		populateFilterItems();
	}

	public BaseFilter getCurrentFilter() {
		return filters[selectedIndex];
	}

	public int getCurrentSelect() {
		return selectedIndex;
	}

	/**
	 * Restyles every item, highlighting the clicked one and resetting the others. It records the
	 * index, resets parameters and sets that filter on the preview.
	 */
	@Override
	public void onClick(final View v) {
		Runnable performAction = new Runnable() {
			@Override
			public void run() {
				for (int i = 0, count = filterContainer.getChildCount(); i < count; i++) {
					View child = filterContainer.getChildAt(i);
					TextView textView = (TextView) child.findViewById(R.id.small_photo_select);
					if (child == v) {
						textView.setBackgroundColor(getResources().getColor(R.color.title_bg_red));
						textView.setTextColor(getResources().getColor(R.color.white));

						selectedIndex = i;
						parameterView.resetParams();
						gpuImageView.setFilter(filters[i]);
					} else {
						textView.setBackgroundColor(getResources().getColor(R.color.friend_photo_bg));
						textView.setTextColor(getResources().getColor(R.color.filter_txt_gary));
					}
				}
			}
		};

		// resetParams would discard the user's changed parameters, so the user confirms first.
		if (!parameterView.isDefault()) {
			confirmThenRun(performAction);
		} else {
			performAction.run();
		}
	}
}
