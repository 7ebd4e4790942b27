/*
 * An image view that opens SettingActivity on each tap, using the constructor's context captured
 * by the click listener.
 */
package com.galrarel.android.hotchat.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galrarel.android.hotchat.activity.setting.SettingActivity;

public class IconSettingView extends ImageView {

	public IconSettingView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The final parameter lets the anonymous listener reach this context after
				// construction.
				context.startActivity(new Intent(context, SettingActivity.class));
			}
		});
	}

}
