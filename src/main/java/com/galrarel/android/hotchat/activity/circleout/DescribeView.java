/*
 * A TextView whose setSignatureBackgroundData just shows the given string as its text.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DescribeView extends TextView {

	public DescribeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSignatureBackgroundData(String data) {
		setText(data);
	}
}
