/*
 * Comment input bar that switches between the soft keyboard and an emoticon panel, and shows
 * either a photo button or a send button depending on whether the input box holds text.
 * onFinishInflate looks up the child views and registers this view as the click and emoticon
 * listener, so hideInput, showKeyboard and the callbacks must only run after inflation, while the
 * fields are still null before it. The emoticonShown flag records which of the two inputs is up,
 * so a tap on the emoticon icon flips to the other one.
 */
package com.galrarel.android.hotchat.ui.send_message_layout;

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
import com.galrarel.android.hotchat.lib.emoticon.EmoticonHelper;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonInputMethod;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.model.EmoticonItem;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;

public class CommentSendMessageLayout extends LinearLayout implements View.OnClickListener, EmoticonInputMethod.OnEmoticonClickListener {

	private EditText inputBox;
	private EmoticonInputMethod inputMethod;
	/**
	 * Mirrors inputMethod's visibility; each branch that shows or hides the panel sets it, so it
	 * must be kept in step whenever a new path changes the panel.
	 */
	private boolean emoticonShown;
	private ImageView sendPhoto;
	private TextView sendButton;

    public CommentSendMessageLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Closes both the keyboard and the emoticon panel, leaving no input open.
     */
    public void hideInput() {
        KeyboardUtils.hideKeyboard(inputBox);
        inputMethod.setVisibility(View.GONE);
        emoticonShown = false;
    }

    @Override
    public void onDeleteClicked(final View view) {
        EmoticonHelper.sendDeleteKey(inputBox);
    }

    @Override
    public void onEmoticonClicked(final EmoticonItem item) {
        EmoticonHelper.insertEmoticon(inputBox, item);
    }

    /**
     * Brings up the keyboard and drops the emoticon panel, so the two never show at once.
     */
    public void showKeyboard() {
        KeyboardUtils.showKeyboard(inputBox);
        inputMethod.setVisibility(View.GONE);
        emoticonShown = false;
    }

    @Override
    public void onClick(final View view) {
        final int viewId = view.getId();
        switch (viewId) {
            // Tapping the text box always returns to keyboard input, even if the emoticon panel
            // was open.
            case R.id.input_box:
                KeyboardUtils.showKeyboard(inputBox);
                inputMethod.setVisibility(View.GONE);
                emoticonShown = false;
                break;
            case R.id.icon_emoticon:
            	// Shows the photo button or send by what the box holds, as the text watcher does.
            	showSendFor(inputBox.getText());
                // Toggle: when the panel is open this returns to the keyboard, and otherwise it
                // hides the keyboard before showing the panel.
                if (emoticonShown) {
                    KeyboardUtils.showKeyboard(inputBox);
                    inputMethod.setVisibility(View.GONE);
                    emoticonShown = false;
                } else {
                    KeyboardUtils.hideKeyboard(inputBox);
                    inputMethod.setVisibility(View.VISIBLE);
                    emoticonShown = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" as empty but not whitespace, so a box holding " " shows
     * the send button. INVISIBLE rather than GONE keeps the hidden button's space, so the swap
     * does not shift the row.
     */
    private void showSendFor(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            sendPhoto.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.INVISIBLE);
        } else {
            sendPhoto.setVisibility(View.INVISIBLE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The emoticon icon is only looked up here for its listener; no field keeps it.
        findViewById(R.id.icon_emoticon).setOnClickListener(this);

        inputBox = (EditText) findViewById(R.id.input_box);
        sendPhoto = (ImageView) findViewById(R.id.send_photo);
        sendButton = (TextView) findViewById(R.id.send);
        inputMethod = (EmoticonInputMethod) findViewById(R.id.input_method);
        inputMethod.setOnEmoticonClickedListener(this);
        inputBox.setOnClickListener(this);
        // Only onTextChanged does work, so every edit, including ones made by EmoticonHelper,
        // re-runs the photo/send swap.
        inputBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showSendFor(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
    }
}
