/*
 * A message bar holding only an input box; tapping the box opens the keyboard and hideKeyboard
 * closes it.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;

public class PicNewsSendMsgLayout extends LinearLayout implements View.OnClickListener{

	private EditText inputBox;

	public PicNewsSendMsgLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PicNewsSendMsgLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PicNewsSendMsgLayout(Context context) {
		super(context);
	}

	public void hideKeyboard() {
		KeyboardUtils.hideKeyboard(inputBox);
	}

	@Override
	protected void onFinishInflate() {
		// The box is looked up when inflation finishes, so hideKeyboard relies on the layout
		// having an R.id.input_box child.
		inputBox = (EditText)findViewById(R.id.input_box);
		inputBox.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the input box registers this listener, so its id is the only case.
		switch (v.getId()) {
		case R.id.input_box:
			KeyboardUtils.showKeyboard(inputBox);
			break;
		}
	}

}
