/*
 * An image view that opens SearchActivity on each tap, starting it from the view's own context.
 */
package com.galrarel.android.hotchat.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galrarel.android.hotchat.activity.search.SearchActivity;

public class IconSearchView extends ImageView {

	public IconSearchView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starting an activity from a non-activity context would require
				// FLAG_ACTIVITY_NEW_TASK.
				getContext().startActivity(new Intent(getContext(), SearchActivity.class));
			}
		});
	}

}
