/*
 * Crops a photo, applies a filter with tunable parameters and marks, saves the result, then hands
 * it to BlogEditActivity. The photo arrives as a PicEditInfo under "pic_data". onCreate runs
 * initLayout, then loadCropImage, which decodes the source to fit the crop area and has
 * restoreEditState bind every panel to imageData. Tab changes go through slideItemListener.
 * Leaving the crop tab calls updateCropFrame, which cuts the framed region into tempImagePath and
 * lays out the GPU preview. The next button calls submitEdit, which reuses editedPath, saves a
 * plain crop, or saves a filtered image synchronously or through gpuImageView.saveImage, and then
 * calls openBlogEdit.
 */
package com.galrarel.android.hotchat.activity.friendscircle.image_effect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.BlogEditActivity;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.PhotographsActivity;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.PicEditInfo;
import com.galrarel.android.hotchat.activity.friendscircle.ui.HorizontalSlideTitleView;
import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.gpuimage.BaseFilter;
import com.galrarel.android.hotchat.lib.gpuimage.FixedAspectGPUImageView;
import com.galrarel.android.hotchat.lib.gpuimage.GpuImageHelper;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.io.IOException;

public class PhotoCutEffectActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Its text is replaced with the active tab's title on every tab change.
	 */
	private TextView titleView;

	private RelativeLayout effectLayout;
	private EffectParameterView parameterView;
	private SelectImageEffectView effectView;
	private EditMarksView marksView;
	private FixedAspectGPUImageView gpuImageView;
	private CropFrameView cropFrameView;

	private View marksHintView;

	/**
	 * Sizes come from ScreenUtils and are used to decode and lay out images, so all are in pixels.
	 */
	private int screenWidth;
	/**
	 * Screen height less 160 dp and the top bar; if dpToPx gives 480 and 141, a 1920 px screen
	 * yields 1299.
	 */
	private int previewHeight;
	private int cropHeight;

	/**
	 * Holds the edit state shared by every step: crop fractions, filterIndex, effectParams and
	 * editedPath. It is read from the intent and passed on to BlogEditActivity.
	 */
	private PicEditInfo imageData;
	/**
	 * Path of the latest cropped image; saveTempImage deletes the old file before replacing it.
	 */
	private String tempImagePath;
	/**
	 * Source image decoded to fit screenWidth by cropHeight; the crop frame shows it and
	 * decodeCropArea cuts from it.
	 */
	private BitmapUtils.DecodedBitmap cropImage;

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		int topBarHeight = ScreenUtils.dpToPx(47.0f);
		screenWidth = ScreenUtils.getScreenWidth();
		previewHeight = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(160.0f) - topBarHeight;
		cropHeight = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(40.0f) - topBarHeight;

		Intent intent = getIntent();
		imageData = (PicEditInfo) intent.getSerializableExtra("pic_data");

		setContentView(R.layout.activity_photo_cut_effect);

		HorizontalSlideTitleView slideTitleView = (HorizontalSlideTitleView) findViewById(R.id.horizontal_slide_view);
		slideTitleView.setOnItemChangeListener(slideItemListener);

		// onItemChanged switches on these ids.
		slideTitleView.setIds(new int[]{R.id.cut_photo, R.id.select_effect, R.id.set_parameter, R.id.add_marks});

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.textview_title);

		cropFrameView = (CropFrameView) findViewById(R.id.crop_frame);
		effectLayout = (RelativeLayout) findViewById(R.id.layout_effect);
		gpuImageView = (FixedAspectGPUImageView) findViewById(R.id.gpu_image);
		effectView = (SelectImageEffectView) findViewById(R.id.image_effect);
		parameterView = (EffectParameterView) findViewById(R.id.image_effect_parameter);
		marksHintView = findViewById(R.id.edit_photo_marks_hint);
		marksView = (EditMarksView) findViewById(R.id.edit_marks);

		// effectLayout being invisible also marks the crop tab as showing; onItemChanged and
		// saveFilteredImage test it to decide whether to re-crop.
		effectLayout.setVisibility(View.INVISIBLE);
		parameterView.setVisibility(View.INVISIBLE);
		marksHintView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Runs when the asynchronous gpuImageView.saveImage finishes; editedPath was already set, so
	 * the Uri is not needed.
	 */
	private GpuImageHelper.OnImageSavedListener saveListener = new GpuImageHelper.OnImageSavedListener() {
		@Override
		public void onImageSaved(Uri uri) {
			PicEditInfo picData = imageData;
			ToastUtils.dismissProgressDialog();
			openBlogEdit(picData);
		}
	};

	/**
	 * Sizes the preview for the crop, starts the filter thumbnails, and loads the image into the
	 * GPU view after the next layout. It also gives marksView the displayed size and a scale
	 * factor.
	 */
	private void applyPreviewLayout(int maxWidth, int maxHeight, final int imageWidth, final int imageHeight, final Rect decodeRect) {
		final int[] screenSize = gpuImageView.calculateLayoutSize(maxWidth, maxHeight, imageWidth, imageHeight);
		gpuImageView.requestLayout();

		effectView.setBitmap(tempImagePath);

		ViewTreeObserver vto = gpuImageView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs after layout so the view already has its new size; the crop is reread from
				// tempImagePath.
				BitmapUtils.DecodedBitmap decodedImage = ImageLoader.loadBitmap(tempImagePath, imageWidth, imageHeight, 3);
				if (null == decodedImage) {
					ToastUtils.showToast(R.string.memory_not_enough);
				} else {
					gpuImageView.setFilter(effectView.getCurrentFilter());
					gpuImageView.setImage(decodedImage.getBitmap());
				}

				// One-shot listener: removing it stops later layouts from reloading the image;
				// before API 16 only the deprecated name exists.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					gpuImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					//noinspection deprecation
					gpuImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});

		// With no size from calculateLayoutSize, marksView keeps its previous geometry.
		if (screenSize != null) {
			marksView.setHopeWidth(screenSize[0]);
			marksView.setHopeHeight(screenSize[1]);
			// Image pixels per displayed pixel: a 1080 px crop shown 540 px wide gives 2.0.
			marksView.setParentRect(decodeRect, (float) imageWidth / screenSize[0]);
			marksView.requestLayout();
		}
	}

	/**
	 * Maps the frame's fractional clip area onto an image and fills rect with that region in the
	 * coordinates of whichever bitmap it came from. The region is cut from the full-size source
	 * when it is narrower than the screen, otherwise from the scaled cropImage. For example, with
	 * a 4000 px source and clip 0.1 to 0.3, the rect is 800 px wide. If screenWidth is 1080, the
	 * region is decoded from the file.
	 */
	private Bitmap decodeCropArea(Rect rect) throws IOException {
		// 计算缩放过的裁切矩形在原始裁切图中的位置
		BitmapUtils.ImageSize imageSize = cropImage.getSize();
		int width = imageSize.getWidth(), height = imageSize.getHeight();
		RectF clipPicArea = cropFrameView.getClipPicArea();
		rect.set((int) (width * clipPicArea.left), (int) (height * clipPicArea.top),
				(int) (width * clipPicArea.right), (int) (height * clipPicArea.bottom));

		Bitmap bitmap;
		if (rect.width() < screenWidth) {
			// 缩放后的裁切图不足够使用，需要在原始文件中重新裁切
			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(imageData.sourcePath, false);
			try {
				bitmap = decoder.decodeRegion(rect, new BitmapFactory.Options());
			} finally {
				// The decoder is released even if decodeRegion throws.
				decoder.recycle();
			}
		} else {
			// 用缩放后的裁切图实现裁切
			width = cropImage.getBitmap().getWidth();
			height = cropImage.getBitmap().getHeight();
			rect.set((int) (width * clipPicArea.left), (int) (height * clipPicArea.top),
					(int) (width * clipPicArea.right), (int) (height * clipPicArea.bottom));
			bitmap = Bitmap.createBitmap(cropImage.getBitmap(), rect.left, rect.top, rect.width(), rect.height(), null, false);
		}

		return bitmap;
	}

	/**
	 * Stores the frame in imageData so later calls can tell whether it moved, and restoreEditState
	 * can restore it.
	 */
	private void saveFrameRect(RectF frameRect) {
		imageData.cropLeft = frameRect.left;
		imageData.cropTop = frameRect.top;
		imageData.cropRight = frameRect.right;
		imageData.cropBottom = frameRect.bottom;
	}

	private HorizontalSlideTitleView.OnItemChangeListener slideItemListener = new HorizontalSlideTitleView.OnItemChangeListener() {
		// Hides the crop frame and all three panels, then shows only the given panel inside
		// effectLayout.
		private void showPanel(View panel) {
			marksHintView.setVisibility(View.INVISIBLE);
			effectView.setVisibility(View.INVISIBLE);
			parameterView.setVisibility(View.INVISIBLE);
			panel.setVisibility(View.VISIBLE);
			cropFrameView.setVisibility(View.INVISIBLE);
			effectLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onItemChanged(boolean isLeftToRight, int position, View view, ViewGroup parentView) {
			int id = view.getId();
			if (id == R.id.cut_photo) {
				// 切割照片
				if (cropImage == null || cropImage.getBitmap() == null || cropImage.getBitmap().isRecycled()) {
					cropImage = ImageLoader.loadBitmap(imageData.sourcePath, screenWidth, cropHeight, 3);
					BitmapUtils.DecodedBitmap decodedImage = cropImage;

					if (cropImage != null) {
						cropFrameView.setImage(decodedImage.getBitmap());
						RectF frameRect = new RectF(imageData.cropLeft, imageData.cropTop, imageData.cropRight, imageData.cropBottom);

						cropFrameView.setDefaultFrameRect(frameRect);
						cropImage = decodedImage;
					} else {
						// On decode failure the activity shows a toast and finishes.
						handleNullBitmap((Bitmap) null);
					}
				}

				cropFrameView.setFilter(effectView.getCurrentFilter());

				cropFrameView.setVisibility(View.VISIBLE);
				effectLayout.setVisibility(View.INVISIBLE);

				titleView.setText(R.string.cut_photo);
			} else {
				// 离开裁切界面时根据裁切框更新预览
				if (effectLayout.getVisibility() != View.VISIBLE) {
					updateCropFrame();
				}

				switch (id) {
					case R.id.select_effect:
						// 镜头特效
						showPanel(effectView);
						titleView.setText(R.string.filter);
						break;
					case R.id.set_parameter:
						// 特效设置
						showPanel(parameterView);
						titleView.setText(R.string.select_filter);
						break;
					case R.id.add_marks:
						// 添加标签
						showPanel(marksHintView);
						titleView.setText(R.string.marks);
						break;
				}
			}

			// Runs on every tab change, whichever tab is chosen.
			marksView.refreshMarks();
		}
	};

	/**
	 * Returns true after showing a toast and finishing the activity when the bitmap is null;
	 * otherwise returns false.
	 */
	private boolean handleNullBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			ToastUtils.showToast(R.string.memory_not_enough);
			finish();
			return true;
		}

		return false;
	}

	/**
	 * A null bitmap leaves tempImagePath and its file unchanged.
	 */
	private void saveTempImage(Bitmap bitmap) {
		if (bitmap != null) {
			if (tempImagePath != null) {
				FileUtils.deletePath(tempImagePath);
			}

			// The returned value is used directly as the output file path.
			tempImagePath = ImageLoader.getCacheDir();
			BitmapUtils.saveBitmap(bitmap, tempImagePath);
		}
	}

	private void loadCropImage() {
		cropImage = ImageLoader.loadBitmap(imageData.sourcePath, screenWidth, cropHeight, 3);

		if (cropImage == null) {
			handleNullBitmap((Bitmap) null);
		} else {
			restoreEditState();
		}
	}

	/**
	 * bindPicData must run first, because it sets the selection that getCurrentFilter reads.
	 */
	private void restoreEditState() {
		effectView.bindPicData(imageData, gpuImageView, parameterView);
		BaseFilter currentFilter = effectView.getCurrentFilter();

		parameterView.loadEffectParams(currentFilter, imageData);
		parameterView.setGpuImageAndSeekBar(gpuImageView);

		marksView.setEditMarkHintView(marksHintView);
		marksView.removeAllViews();
		marksView.setPicData(imageData);

		cropFrameView.setImage(cropImage.getBitmap());
		cropFrameView.setViewSize(screenWidth, cropHeight);

		RectF frameRect = new RectF(imageData.cropLeft, imageData.cropTop, imageData.cropRight, imageData.cropBottom);
		// An empty saved frame means no earlier crop, so the default frame and saved parameters
		// are not replayed.
		if (!frameRect.isEmpty()) {
			cropFrameView.setDefaultFrameRect(frameRect);
			cropFrameView.setFilter(currentFilter);

			int[] params = imageData.effectParams;
			for (int i = 0; i < params.length; i++) {
				parameterView.applyParam(currentFilter, i, params[i]);
			}
		}

		parameterView.applyAllParams(currentFilter);
	}

	/**
	 * 根据裁切框更新预览
	 */
	private void updateCropFrame() {
		// Re-crops and rebuilds the preview when the frame changed, or when marks have no region
		// yet.
		RectF frameRect = cropFrameView.getFrameRectF();
		RectF savedFrame = new RectF(imageData.cropLeft, imageData.cropTop, imageData.cropRight, imageData.cropBottom);
		// 裁切框未变化且已有标签区域时，不需要重新裁切
		if (!savedFrame.equals(frameRect) || marksView.getParentRect() == null) {
			Rect decodeRect;
			try {
				decodeRect = new Rect();
				// decodeRect gets the crop region, which marksView uses as its parent rect.
				Bitmap bitmap = decodeCropArea(decodeRect);
				int bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();
				saveTempImage(bitmap);
				applyPreviewLayout(screenWidth, previewHeight, bitmapWidth, bitmapHeight, decodeRect);
				// saving frame rect info
				saveFrameRect(frameRect);
			} catch (IOException | OutOfMemoryError e) {
				e.printStackTrace();
				ToastUtils.showToast(R.string.occur_error);
			}
		}
	}

	/**
	 * 提交编辑
	 */
	private void submitEdit() {
		// Mark positions are saved first, so every path below carries them.
		marksView.saveMarkRatios();
		// If a saved edit exists and nothing changed, it is reused; otherwise the old file is
		// deleted unless it is the current temp file.
		if (imageData.editedPath != null) {
			if (!hasParameterChanged()) {
				openBlogEdit(imageData);
				return;
			} else {
				if (!TextUtils.equals(imageData.editedPath, tempImagePath)) {
					FileUtils.deletePath(imageData.editedPath);
					imageData.editedPath = null;
				}
			}
		}

		// The choices are stored before saving, so saveFilteredImage and BlogEditActivity see
		// them.
		imageData.filterIndex = effectView.getCurrentSelect();
		imageData.effectParams = parameterView.getEffectParameter();
		ToastUtils.showProgressDialog(this, LibApplication.getStringRes(R.string.save_pic_please_wait), true, true);

		// Filter 0 with default parameters means no effect, so only the crop is written.
		if (parameterView.isDefault() && effectView.getCurrentSelect() == 0) {
			saveUnfilteredCrop();
		} else {
			saveFilteredImage();
		}
	}

	/**
	 * 保存无特效裁切图
	 */
	private void saveUnfilteredCrop() {
		// The temp file itself becomes editedPath, so no second file is written.
		RectF frameRect = cropFrameView.getFrameRectF();

		Rect decodeRect;
		try {
			decodeRect = new Rect();
			Bitmap bitmap = decodeCropArea(decodeRect);
			saveTempImage(bitmap);
			saveFrameRect(frameRect);

			imageData.editedPath = tempImagePath;
		} catch (IOException | OutOfMemoryError e) {
			e.printStackTrace();
			ToastUtils.showToast(R.string.occur_error);
			ToastUtils.dismissProgressDialog();
			findViewById(R.id.btn_next).setClickable(true);
			return;
		}

		// Runs only when decoding succeeded.
		openBlogEdit(imageData);
	}

	/**
	 * 保存应用了特效的图片
	 */
	private void saveFilteredImage() {
		// Takes a new output path, then filters either a fresh crop synchronously or the preview
		// asynchronously.
		imageData.editedPath = ImageLoader.getCacheDir();

		// Still on the crop tab, the preview may not match the frame, so the crop is redone here.
		if (effectLayout.getVisibility() != View.VISIBLE){
			RectF frameRect = cropFrameView.getFrameRectF();
			RectF savedFrame = new RectF(imageData.cropLeft, imageData.cropTop, imageData.cropRight, imageData.cropBottom);
			// 裁切框未变化且已有标签区域时，不需要重新裁切
			if (!savedFrame.equals(frameRect) || marksView.getParentRect() == null) {
				Bitmap bitmap;

				Rect decodeRect = new Rect();
				try {
					bitmap = decodeCropArea(decodeRect);
					BaseFilter currentFilter = effectView.getCurrentFilter();
					// Saved parameters are reapplied to the filter before it runs on the new crop.
					int paramCount = imageData.effectParams.length;
					for (int i = 0; i < paramCount; i++) {
						parameterView.applyParam(currentFilter, i, imageData.effectParams[i]);
					}

					Bitmap filteredBitmap = GpuImageHelper.applyFilter(currentFilter, bitmap);
					bitmap.recycle();
					BitmapUtils.saveBitmap(filteredBitmap, imageData.editedPath);

					filteredBitmap.recycle();

					// saving frame rect info
					saveFrameRect(frameRect);
					openBlogEdit(imageData);
				} catch (IOException | OutOfMemoryError e) {
					e.printStackTrace();
					ToastUtils.showToast(R.string.occur_error);
					ToastUtils.dismissProgressDialog();
					imageData.editedPath = null;
					findViewById(R.id.btn_next).setClickable(true);
				}

				// Returns on both success and failure so the asynchronous preview save below is
				// skipped.
				return;
			}
		}

		// 让 gpuImageView 异步保存文件
		gpuImageView.post(new Runnable() {
			@Override
			public void run() {
				gpuImageView.saveImage(imageData.editedPath, saveListener);
			}
		});
	}

	/**
	 * Returns true when the frame left its default, the filter index differs, or any parameter
	 * differs from the saved ones.
	 */
	private boolean hasParameterChanged() {
		if (cropFrameView.isFrameDefault() && imageData.filterIndex == effectView.getCurrentSelect()) {
			for (int j = 0; j < parameterView.getEffectParameter().length; j++) {
				if (parameterView.getEffectParameter()[j] != imageData.effectParams[j]) {
					return true;
				}
			}
		} else {
			return true;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			marksView.handleResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_next:
				// Disabled so a second tap cannot start another save. It is re-enabled only when a
				// synchronous save fails.
				findViewById(R.id.btn_next).setClickable(false);

				submitEdit();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen is set before initLayout calls setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initLayout();
		loadCropImage();
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP reuses an existing BlogEditActivity. The "index" extra is passed
	 * through, or -1 if absent.
	 */
	private void openBlogEdit(PicEditInfo picInfo) {
		Intent editIntent = new Intent(this, BlogEditActivity.class);
		editIntent.putExtra("pic_data", picInfo);
		editIntent.putExtra("index", getIntent().getIntExtra("index", -1));
		editIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(editIntent);

		// Finishes every PhotoCutEffectActivity and PhotographsActivity on the stack, then this
		// one.
		for (Activity activity : ActivityStack.getInstance().getActivities()) {
			if (!(activity instanceof PhotoCutEffectActivity) && !(activity instanceof PhotographsActivity)) {
				continue;
			}

			activity.finish();
		}

		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		System.gc();
	}
}
