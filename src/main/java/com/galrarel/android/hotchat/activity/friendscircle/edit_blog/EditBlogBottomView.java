/*
 * Coordinates the blog editor's bottom bar so the soft keyboard, a lazily built emoticon panel and
 * the photo grid take turns in the space below the text. Keyboard changes arrive as
 * onHeightDecrease when the keyboard opens and onHeightIncrease when it closes. These callbacks
 * track keyboardShown and reveal anything deferred in pendingView. setBlogTextView and
 * setEditPhotoView must be called before clicks or height callbacks reach this view, because those
 * paths dereference both.
 */
package com.galrarel.android.hotchat.activity.friendscircle.edit_blog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonHelper;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonInputMethod;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.model.EmoticonItem;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.prediction_height_change.HeightChangeListener;

/**
 * 发表新鲜事时操作面板
 * 包括表情输入、照片等
 */
public class EditBlogBottomView extends LinearLayout implements View.OnClickListener,
		EmoticonInputMethod.OnEmoticonClickListener, HeightChangeListener {

	private EditText blogTextView;
	private EditPhotoView editPhotoView;
	private boolean keyboardShown;
	/**
	 * Starts at 275dp and takes the keyboard height on each onHeightDecrease, but the panel only
	 * receives the value that is current when it is first created.
	 */
	private int inputHeight = ScreenUtils.dpToPx(275);

	private View pendingView;

	public EditBlogBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only ever shows the grid, and only when it holds entries; it never hides it.
	 */
	private void updatePhotoVisibility() {
		if (editPhotoView.getData().size() > 0 && editPhotoView.getVisibility() != VISIBLE) {
			editPhotoView.setVisibility(VISIBLE);
		}
	}

	private EmoticonInputMethod inputMethod;

	/**
	 * Builds the panel once, hidden and appended to this layout; later calls return the same
	 * instance.
	 */
	private EmoticonInputMethod getInputMethod() {
		EmoticonInputMethod view = inputMethod;
		if (view == null) {
			view = new EmoticonInputMethod(getContext());
			view.setNewHeight(inputHeight);
			view.setBackgroundResource(R.drawable.white);
			view.setOnEmoticonClickedListener(this);
			view.setVisibility(GONE);
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, inputHeight));
			inputMethod = view;
		}
		return view;
	}

	/**
	 * The layout shrank, which is taken as the keyboard opening: keep its height and hide both the
	 * panel and the photo grid so the keyboard stands alone.
	 */
	@Override
	public void onHeightDecrease(int height) {
		keyboardShown = true;
		inputHeight = height;
		if (inputMethod != null && inputMethod.getVisibility() == VISIBLE) {
			inputMethod.setVisibility(GONE);
		}
		if (editPhotoView.getVisibility() == VISIBLE) {
			editPhotoView.setVisibility(GONE);
		}
		// 改变输入控制图标
		findViewById(R.id.input_control).setSelected(true);
	}

	@Override
	public void onHeightIncrease(int height) {
		keyboardShown = false;
		// Reveals the panel deferred by an icon_emotion click; because the panel is then visible,
		// the check below keeps the photo grid hidden.
		if (pendingView != null) {
			pendingView.setVisibility(VISIBLE);
			pendingView = null;
		}
		if (inputMethod == null || inputMethod.getVisibility() != VISIBLE) {
			if (editPhotoView.getData().size() > 0) {
				editPhotoView.setVisibility(VISIBLE);
			}
		}
		findViewById(R.id.input_control).setSelected(false);
	}

	void hidePanels() {
		KeyboardUtils.hideKeyboard(blogTextView);
		if (isEmoticonShowing()) {
			inputMethod.setVisibility(GONE);
			updatePhotoVisibility();
		}
	}

	@Override
	public void onDeleteClicked(View view) {
		EmoticonHelper.sendDeleteKey(blogTextView);
	}

	@Override
	public void onEmoticonClicked(EmoticonItem emoticon) {
		EmoticonHelper.insertEmoticon(blogTextView, emoticon);
	}

	/**
	 * Does not create the panel, so this is false until icon_emotion is first clicked.
	 */
	boolean isEmoticonShowing() {
		return inputMethod != null && inputMethod.getVisibility() == VISIBLE;
	}

	boolean isKeyboardShown() {
		return keyboardShown;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.input_control:
				if (keyboardShown) {
					// 关闭键盘
					KeyboardUtils.hideKeyboard(blogTextView);
				} else {
					// 打开键盘
					KeyboardUtils.showKeyboard(blogTextView);
				}
				break;

			case R.id.icon_emotion:
				if (getInputMethod().getVisibility() == VISIBLE) {
					getInputMethod().setVisibility(GONE);
					updatePhotoVisibility();
				} else {
					// Showing the panel now would stack it on the keyboard, so it waits in
					// pendingView until onHeightIncrease reports the keyboard gone.
					if (keyboardShown) {
						pendingView = getInputMethod();
						KeyboardUtils.hideKeyboard(blogTextView);
					} else {
						getInputMethod().setVisibility(VISIBLE);
						editPhotoView.setVisibility(GONE);
					}
				}
				break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.input_control).setOnClickListener(this);
		findViewById(R.id.input_control).setSelected(false);
		findViewById(R.id.icon_emotion).setOnClickListener(this);
	}

	void setBlogTextView(EditText textView) {
		blogTextView = textView;
	}

	void setEditPhotoView(EditPhotoView view) {
		editPhotoView = view;
	}
}
