/*
 * Edits a photo's description in an emoticon-capable field, letting the soft keyboard and an
 * emoticon panel take turns in the same space. The view receives its own height changes. Shrinking
 * is taken as the keyboard opening, so it records the keyboard height and hides the panel; growing
 * shows the panel. The emoticon icon therefore only needs to hide or show the keyboard. A
 * host-supplied spacer, bottomEmptyView, is sized to reserve that height while the panel is up.
 * Send, or a tap on background, passes non-empty text to the OnSendClickListener.
 */
package com.galrarel.android.hotchat.activity.friendscircle.edit_blog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonEditText;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonHelper;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonInputMethod;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.model.EmoticonItem;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;
import com.galrarel.android.hotchat.lib.widget.prediction_height_change.HeightChangeListener;
import com.galrarel.android.hotchat.lib.widget.prediction_height_change.PredictionHeightChangeRelativeLayout;

/**
 * 发表新鲜事时照片描述信息编辑视图
 */
public class PhotoDescribeView extends PredictionHeightChangeRelativeLayout implements TextWatcher,
		View.OnClickListener, EmoticonInputMethod.OnEmoticonClickListener, HeightChangeListener {

	/**
	 * Set to 275dp in onFinishInflate and to the keyboard height on each onHeightDecrease; the
	 * panel only gets the value that is current when it is created.
	 */
	private int inputHeight;
	private EmoticonEditText editText;
	private TextView sendButton;
	private LinearLayout bottomLayout;
	private OnSendClickListener sendListener;
	private View bottomEmptyView;

	public PhotoDescribeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static interface OnSendClickListener {
		void onSend(View view, String text);
	}

	private EmoticonInputMethod inputMethod;

	/**
	 * Uses bottomLayout, so it must run after onFinishInflate; it builds the hidden panel once and
	 * appends it to that layout.
	 */
	private EmoticonInputMethod getInputMethod() {
		if (inputMethod == null) {
			inputMethod = new EmoticonInputMethod(getContext());
			inputMethod.setNewHeight(inputHeight);
			inputMethod.setBackgroundResource(R.drawable.white);
			inputMethod.setOnEmoticonClickedListener(this);
			inputMethod.setVisibility(GONE);
			bottomLayout.addView(inputMethod, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, inputHeight));
		}
		return inputMethod;
	}
	
	/**
	 * Sizes the host's spacer to inputHeight for VISIBLE and to zero otherwise, keeping it pinned
	 * to the parent's bottom; it does nothing if no spacer was set.
	 */
	private void setBottomViewVisibility(int visibility) {
		if(bottomEmptyView != null){
			RelativeLayout.LayoutParams params;
			if(visibility == VISIBLE){
				params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, inputHeight);
			}else{
				params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
			}
			params.addRule(ALIGN_PARENT_BOTTOM);
			bottomEmptyView.setLayoutParams(params);
		}
	}

	@Override
	public void onHeightIncrease(int height) {
		// Any keyboard hide, not only one started by the emoticon icon, reveals the panel here.
		if (getInputMethod().getVisibility() != VISIBLE) {
			getInputMethod().setVisibility(VISIBLE);
		}
		setBottomViewVisibility(VISIBLE);
	}

	@Override
	public void onHeightDecrease(int height) {
		// Keyboard up: remember its height, then collapse the panel and the spacer.
		inputHeight = height;
		if (getInputMethod() != null && getInputMethod().getVisibility() == VISIBLE) {
			inputMethod.setVisibility(GONE);
		}
		setBottomViewVisibility(GONE);
	}

	@Override
	public void onDeleteClicked(View view) {
		EmoticonHelper.sendDeleteKey(editText);
	}

	@Override
	public void onEmoticonClicked(EmoticonItem emoticon) {
		EmoticonHelper.insertEmoticon(editText, emoticon);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s == null || s.length() <= 0) {
			sendButton.setEnabled(false);
		} else {
			sendButton.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.emoticon_icon:
				// A visible panel means the keyboard is down, so showing the keyboard hides the
				// panel through onHeightDecrease; hiding the keyboard does the reverse.
				if (getInputMethod().getVisibility() == VISIBLE) {
					KeyboardUtils.showKeyboard(editText);
				} else {
					KeyboardUtils.hideKeyboard(editText);
				}
				break;

			case R.id.background:
			case R.id.send:
				String s = editText.getText().toString();
				// Empty text is not sent, but whitespace-only text counts as non-empty here.
				if (!TextUtils.isEmpty(s) && sendListener != null) {
					sendListener.onSend(v, s);
				}
				break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inputHeight = ScreenUtils.dpToPx(275);
		editText = (EmoticonEditText) findViewById(R.id.emoticon_edit);
		bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom_edit);
		sendButton = ((TextView) findViewById(R.id.send));
		findViewById(R.id.emoticon_icon).setOnClickListener(this);
		findViewById(R.id.background).setOnClickListener(this);
		
		editText.addTextChangedListener(this);
		sendButton.setOnClickListener(this);
	}
	
	public void setImageBottomEmptyView(View view){
		bottomEmptyView = view;
	}

	public void setSendOnClickListener(OnSendClickListener listener){
		sendListener = listener;
	}

	public void setText(String txt) {
		if (editText != null) {
			editText.setText(txt);
			ViewSizeUtils.moveCursorToEnd(editText);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Requires onFinishInflate to have run. Showing the view focuses the field and raises the
		// keyboard, while hiding it collapses the spacer and drops the keyboard. Either way the
		// panel starts hidden until a height change shows it.
		if (visibility == VISIBLE) {
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			KeyboardUtils.showKeyboard(editText);
		} else {
			setBottomViewVisibility(GONE);
			KeyboardUtils.hideKeyboard(editText);
		}
		getInputMethod().setVisibility(GONE);
		super.setVisibility(visibility);
	}
}
