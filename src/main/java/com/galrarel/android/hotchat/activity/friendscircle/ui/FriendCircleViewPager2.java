/*
 * Sets useAltMeasure in its constructor, so measuring hands ViewPager the real height spec.
 */
package com.galrarel.android.hotchat.activity.friendscircle.ui;

import android.content.Context;
import android.util.AttributeSet;

public class FriendCircleViewPager2 extends FriendCircleViewPager {

	public FriendCircleViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
		useAltMeasure = true;
	}

}
