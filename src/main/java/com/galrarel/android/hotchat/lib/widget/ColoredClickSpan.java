/*
 * Clickable text span that draws its text in one fixed color with a normal typeface and a white
 * shadow, and passes taps to an optional View.OnClickListener.
 */
package com.galrarel.android.hotchat.lib.widget;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColoredClickSpan extends ClickableSpan {

	private int color;

	protected View.OnClickListener clickListener;

	public ColoredClickSpan(int color, View.OnClickListener clickListener) {
		this.color = color;
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View widget) {
		// 交给监听器去定制响应行为
		if (clickListener != null) {
			// A null listener makes the tap do nothing, so the span can be styled without being
			// interactive.
			clickListener.onClick(widget);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Since super is not called, ClickableSpan's default link styling is replaced, so the text
		// is drawn without the usual link color and underline.
		ds.setColor(color);
		ds.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		ds.setShadowLayer(10, 1, 1, 0xFFFFFFFF);
	}

}
