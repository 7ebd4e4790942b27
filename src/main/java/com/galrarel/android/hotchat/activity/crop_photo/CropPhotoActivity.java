/*
 * Full-screen screen that lets the user crop a photo named in the intent extras and saves the
 * result as a JPEG. onCreate reads the extras, gives the shadow overlay (CropView) and the image
 * view (CropImageView) the same crop size, and decodes the input. saveCroppedPhoto cuts the image,
 * either from the original file or from the view's bitmap, and can shrink it to a maximum width.
 * It then compresses the image and returns the output path in the result intent.
 */
package com.galrarel.android.hotchat.activity.crop_photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropPhotoActivity extends Activity implements View.OnClickListener {

	private boolean cropOriginPic;
	private CropImageView cropImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.clip_fix_photo);

		findViewById(R.id.cancel).setOnClickListener(this);

		CropView cropView = (CropView) findViewById(R.id.clip_box);
		cropImageView = (CropImageView) findViewById(R.id.src_pic);

		// The extra is a height-to-width ratio of the crop box; any value of 0 or below skips the
		// sizing, so both views keep their own defaults.
		float scale = getIntent().getFloatExtra("show_crop_area_ratio", 1f);
		if (scale > 0) {
			int height = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(120);
			int width = ScreenUtils.getScreenWidth();
			int clipHeight = (int) (width * scale);

			// The box is first fitted to the full screen width; if that makes it too tall it is
			// fitted to the height instead. Example: width 1080, ratio 1.5 gives 1620; if only
			// 1500 is free, the size becomes 1000 by 1500.
			if (clipHeight > height) {
				cropView.setClipSize((int) (height / scale), height);
				cropImageView.setCropSize((int) (height / scale), height);
			} else {
				cropView.setClipSize(width, clipHeight);
				cropImageView.setCropSize(width, clipHeight);
			}
		}

		cropView.setShadowColor(getIntent().getIntExtra("shadow_color", CropView.defaultShadowColor));
		cropView.setLineColor(getIntent().getIntExtra("line_color", CropView.defaultLineColor));
		cropView.setLineWidth(getIntent().getFloatExtra("line_width", CropView.defaultLineWidth));
		cropOriginPic = getIntent().getBooleanExtra("crop_origin_pic", false);
		String path = getIntent().getStringExtra("input_path");

		if (!TextUtils.isEmpty(path)) {
			BitmapUtils.DecodedBitmap decodedBitmap = BitmapUtils.decodeBitmap(path);
			if (decodedBitmap != null) {
				cropImageView.setImageBitmap(decodedBitmap.getBitmap());
				// The OK listener is attached only after a successful decode, so saving cannot
				// start without an image in the view.
				findViewById(R.id.ok).setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			saveCroppedPhoto();
			break;

		case R.id.cancel:
			finish();
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("resource")
	private void saveCroppedPhoto() {
		String outputPath = getIntent().getStringExtra("output_path");
		try {
			// When createFile returns null, the file is written to the path from
			// ImageLoader.getCacheDir() instead.
			if (FileUtils.createFile(outputPath) == null) {
				outputPath = ImageLoader.getCacheDir();
			}
			Bitmap bitmap = null;
			if (cropOriginPic) {
				// Decodes a region straight from the input file, so the crop keeps the original
				// pixel resolution rather than the on-screen bitmap's.
				BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(getIntent().getStringExtra("input_path"),
						false);
				int imageWidth = decoder.getWidth();
				int imageHeight = decoder.getHeight();
				RectF rect = cropImageView.getClipPicArea();
				// The clip area is multiplied by the image size, so its edges are fractions from 0
				// to 1. Example: a 4000x3000 image with left 0.25 and right 0.75 gives x from 1000
				// to 3000.
				Rect region = new Rect((int) (imageWidth * rect.left), (int) (imageHeight * rect.top),
						(int) (imageWidth * rect.right), (int) (imageHeight * rect.bottom));
				try {
					bitmap = decoder.decodeRegion(region, new BitmapFactory.Options());
				} finally {
					// Recycled in finally so the decoder is released even when decodeRegion
					// throws.
					decoder.recycle();
				}
			} else {
				bitmap = cropImageView.getCroppedBitmap();
			}

			// 0 means no limit, and the bitmap is only ever shrunk, never enlarged. Example:
			// maxWidth 640 on 1280x960 gives 640x480, keeping the aspect ratio.
			int maxWidth = getIntent().getIntExtra("scale_width", 0);

			if (maxWidth != 0) {
				int width = bitmap.getWidth();
				if (maxWidth < width) {
					Bitmap tmp = bitmap;
					int height = bitmap.getHeight() * maxWidth / width;
					bitmap = Bitmap.createScaledBitmap(tmp, maxWidth, height, false);
					// The unscaled bitmap is no longer needed once the scaled copy exists.
					tmp.recycle();
				}
			}

			FileOutputStream out = new FileOutputStream(outputPath);
			boolean success;
			try {
				success = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			bitmap.recycle();
			if (success) {
				// The incoming intent is sent back, so every input extra is returned with
				// output_path replaced by the path actually written.
				Intent data = getIntent();
				data.putExtra("output_path", outputPath);
				setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				ToastUtils.showToast(R.string.occur_error);
			}
		} catch (IOException | OutOfMemoryError e) {
			e.printStackTrace();
			ToastUtils.showToast(R.string.occur_error);
		}
	}
}
