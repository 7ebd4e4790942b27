/*
 * A message bar whose input box swaps the collect, share and report icons for a send button while
 * it holds text. Its child views are looked up in onFinishInflate, so the layout must be inflated
 * with those ids before hideKeyboard or showActionIcons is called. Tapping the box opens the
 * keyboard.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;

public class NewsSendMessageLayout extends LinearLayout implements View.OnClickListener {

	private EditText inputBox;

	private ImageView collectIcon,shareIcon,reportIcon;

	private	TextView sendView;

	public NewsSendMessageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NewsSendMessageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsSendMessageLayout(Context context) {
		super(context);
	}

	public void hideKeyboard() {
		KeyboardUtils.hideKeyboard(inputBox);
	}

	/**
	 * Sets the same state an empty input would, without clearing the text, so the icons can show
	 * while text remains until the next edit.
	 */
	public void showActionIcons() {
		collectIcon.setVisibility(VISIBLE);
		shareIcon.setVisibility(VISIBLE);
		reportIcon.setVisibility(VISIBLE);
		sendView.setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		// Only the input box registers this listener.
		switch (v.getId()) {
		case R.id.input_box:
			KeyboardUtils.showKeyboard(inputBox);
			break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inputBox = (EditText)findViewById(R.id.input_box);
		collectIcon = (ImageView)findViewById(R.id.icon_collect);
		shareIcon = (ImageView)findViewById(R.id.icon_share);
		reportIcon = (ImageView)findViewById(R.id.icon_report);
		sendView = (TextView)findViewById(R.id.send);
		inputBox.setOnClickListener(this);
		inputBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// Runs on every edit. Empty text shows the three icons and hides send; any
				// character, even a space, does the reverse.
				if(TextUtils.isEmpty(text.toString())) {
					collectIcon.setVisibility(VISIBLE);
					shareIcon.setVisibility(VISIBLE);
					reportIcon.setVisibility(VISIBLE);
					sendView.setVisibility(GONE);
				} else {
					collectIcon.setVisibility(GONE);
					shareIcon.setVisibility(GONE);
					reportIcon.setVisibility(GONE);
					sendView.setVisibility(VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

}
