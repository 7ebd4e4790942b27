/*
 * A VideoView that measures itself to the video's aspect ratio once both video sizes are set. Its
 * three surface callbacks only print a line to standard output.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView implements SurfaceHolder.Callback{
	
	/**video实际宽度  */
	private int videoWidth;
	/**video实际高度 */
	private int videoHeight;
	public FullScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public FullScreenVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
	public int getVideoHeight() {
		return videoHeight;
	}
	public int getVideoWidth() {
		return videoWidth;
	}
	/**
	 * Starts from the size the parent allows, then shrinks one side. E.g. a 1920x1080 video in a
	 * 1080x1920 space gives 1920*1920 > 1080*1080, so height becomes 1080*1080/1920 = 607 by
	 * integer division and width stays 1080. Until both sizes are positive, the default size
	 * stands.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(videoWidth, widthMeasureSpec);

		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if(videoWidth > 0&&videoHeight>0){

			if (videoWidth * height  > width * videoHeight) {

				height = width * videoHeight / videoWidth;

			} else if(videoWidth * height  < width * videoHeight) {

				width = height * videoWidth / videoHeight;

			}

		} 

		setMeasuredDimension(width, height);


	}
	/**
	 * Setting a size does not request a new layout; it takes effect at the next measure.
	 */
	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}
	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		System.out.println("改变2222222222222");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("开始111111111");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("销毁3333333333333");
	} 

}
