/*
 * CropImageView that draws a white circular arc in place of the image while a download is in
 * progress. The listener from getOnDownloadPicProgressChangedListener drives the arc angle.
 * onStart shows 30 degrees and starts a timer thread, onLength and onProgress advance the angle,
 * and the finish callbacks hide the arc after 200 ms and detach from the view. The arc is centered
 * in the measured view, with its radius capped at one eighth of the screen width.
 */
package com.galrarel.android.hotchat.activity.crop_photo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galrarel.android.hotchat.ResourceIds.Styleables;
import com.galrarel.android.hotchat.core.cache.BitmapCache;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

public class ProgressImageView extends CropImageView {

	private static final String TAG = ProgressImageView.class.getName();
	private int lineWidth;
	private int radius;
	/**
	 * Static, so the cap is computed once and shared by every instance.
	 */
	private static int maxRadius;
	private int viewWidth;
	private int viewHeight;

	private Paint paint;
	private RectF progressRect;
	private boolean progressEnabled = true;
	private float angle;
	private boolean progressVisible;
	private BitmapCache.ProgressListener progressListener;

	public ProgressImageView(Context context) {
		this(context, null);
	}

	public ProgressImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, Styleables.ProgressImageView);

		lineWidth = (int) a.getDimension(0, 8);
		radius = (int) a.getDimension(1, 100);

		a.recycle();

		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xffffffff);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(lineWidth);

		// The view size is still 0 here, so this returns early; onMeasure builds the rectangle
		// once the size is known.
		constrainToCrop();
	}

	private void setProgressVisibleDelayed(final boolean visible, final long delayMillis) {
		progressVisible = visible;
		// Uses postInvalidateDelayed because the listener calls this from background and download
		// threads.
		postInvalidateDelayed(delayMillis);
	}

	private void constrainToCrop() {

		if (viewWidth == 0 || viewHeight == 0 || radius == 0)
			return;

		if (maxRadius == 0) {
			// Example: a 1080 px wide screen caps the radius at 135 px.
			maxRadius = ScreenUtils.getScreenWidth() / 8;
		}

		if (radius > maxRadius) {
			radius = maxRadius;
		}

		float centerX = viewWidth / 2;
		float centerY = viewHeight / 2;

		progressRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
	}

	private float getAngle() {
		return angle;
	}

	private void setAngle(float angle) {
		this.angle = angle;
		if (progressVisible) {
			// Redraws only while the arc is shown; postInvalidate lets the timer thread call this.
			postInvalidate();
		}
	}

	private void setCanDrawProgress(boolean canDraw) {
		setProgressVisibleDelayed(canDraw, 0);
	}

	public BitmapCache.ProgressListener getOnDownloadPicProgressChangedListener() {
		if (progressListener == null) {
			progressListener = new DownloadProgressListener(this);
		}
		return progressListener;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops only this view's reference, so the next call to the getter creates a new listener.
		progressListener = null;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws the normal image whenever the arc is off, past 360 degrees, or has no measured
		// rectangle.
		if (!progressEnabled || !progressVisible || angle > 360.0f || progressRect == null || progressRect.isEmpty()) {
			super.onDraw(canvas);
		} else {
			if (angle >= 350.0f) {
				// Angles of 350 or more are drawn as a full circle.
				angle = 360.0f;
			}
			canvas.drawArc(progressRect, 0, angle, false, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		constrainToCrop();
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
		if (paint != null) {
			paint.setStrokeWidth(this.lineWidth);
		}
		invalidate();
	}

	public void setProgressEnabled(boolean progressEnabled) {
		this.progressEnabled = progressEnabled;
	}

	public void setRadius(int radius) {
		this.radius = radius;
		constrainToCrop();
		invalidate();
	}

	private static class DownloadProgressListener implements BitmapCache.ProgressListener {

		private ProgressImageView view;
		private volatile boolean animating;

		private DownloadProgressListener(ProgressImageView view) {
			this.view = view;
		}

		/**
		 * Clamps the angle to 360, and reaching that also stops the timer loop.
		 */
		private float nextAngle(float step) {
			float angle = view.getAngle() + step;
			if (angle > 360.0f) {
				animating = false;
				angle = 360.0f;
			}
			return angle;
		}

		/**
		 * Synchronized with the timer loop, so view cannot become null halfway through a timer
		 * step.
		 */
		private synchronized void stopAnimation() {
			animating = false;
			if (view != null) {
				view.setProgressVisibleDelayed(false, 200);
				view = null;
			}
		}

		@Override
		public void onStart() {
			if (view != null) {
				view.setCanDrawProgress(true);
				view.setAngle(30);
				animating = true;
				new Thread() {
					public void run() {
						// Adds 10 degrees about once per second until a callback clears animating
						// or the circle completes.
						while (animating) {
							synchronized (DownloadProgressListener.this) {
								if (!animating || view == null) {
									break;
								}
								view.setAngle(nextAngle(10));
							}
							try {

								sleep(1000);
							} catch (InterruptedException e) {
								Logger.error(TAG, e.toString());
							}
						}
					}
				}.start();
			}
		}

		@Override
		public void onLength(int length) {
			// Once the length is known, the timer stops and real progress moves the arc.
			animating = false;
			if (view != null) {
				view.setAngle(nextAngle(30));
			}
		}

		@Override
		public void onProgress(int current, int total) {
			if (view == null) {
				animating = false;
			} else {
				final float oldAngle = view.getAngle();
				if (oldAngle != 360.0f) {
					// Maps the download onto the part of the circle still left. Example: old angle
					// 60 with 50 of 100 bytes done gives 360 - 0.5 × 300 = 210.
					float newAngle = 360.0f - (float) (total - current) / total * (360.0f - view.getAngle());
					if ((int) oldAngle != (int) newAngle) {
						// Below 340 degrees the arc moves only on jumps of more than 20, from 340
						// to 350 only on jumps of more than 10, and from 350 on any whole-degree
						// change.
						if (oldAngle >= 340.0f || oldAngle + 20.0f < newAngle) {
							if (oldAngle >= 350.0f || oldAngle + 10.0f < newAngle) {
								if (newAngle >= 350.0f) {
									newAngle = 360.0f;
								}
								view.setAngle(newAngle);
							}
						}
					}
				}
			}
		}

		@Override
		public void onRequestFailed() {
			stopAnimation();
		}

		@Override
		public void onFailure(int errorCode) {
			stopAnimation();
		}

		@Override
		public void onSuccess(int status) {
			stopAnimation();
		}

	}

}
