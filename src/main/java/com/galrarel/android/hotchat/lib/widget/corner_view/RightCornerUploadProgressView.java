/*
 * UploadProgressView whose dark overlay is clipped to CornerClipHelper's right-arrow bubble
 * outline. At the same size and density it matches the outline of RightCornerImageView2.
 */
package com.galrarel.android.hotchat.lib.widget.corner_view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.galrarel.android.hotchat.lib.widget.UploadProgressView;

public class RightCornerUploadProgressView extends UploadProgressView {

	private CornerClipHelper cornerHelper;

	public RightCornerUploadProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cornerHelper = new CornerClipHelper(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Clip, then let UploadProgressView draw its overlay inside it, then restore the saved
		// canvas.
		cornerHelper.clipRightCorner(this, canvas);
		super.onDraw(canvas);
		cornerHelper.restoreCanvas(canvas);
	}

}
