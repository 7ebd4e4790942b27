/*
 * Friend-info input bar that switches between the soft keyboard and an emoticon panel.
 * onFinishInflate looks up the input box and the panel and registers this view as the click and
 * emoticon listener. The emoticonShown flag decides which way a tap on the emoticon icon toggles,
 * and the emoticon callbacks edit the input box through EmoticonHelper.
 */
package com.galrarel.android.hotchat.ui.send_message_layout;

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

public class FriendInfoSendMessageLayout extends LinearLayout implements View.OnClickListener, EmoticonInputMethod.OnEmoticonClickListener {

	private EditText inputBox;
	private EmoticonInputMethod inputMethod;
	/**
	 * Tracks whether the emoticon panel is visible; onClick and hideInput set it.
	 */
	private boolean emoticonShown;

    public FriendInfoSendMessageLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the keyboard and the panel and clears the flag, so the next emoticon tap opens the
     * panel again.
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
     * Taps on the input box always go to the keyboard; taps on the emoticon icon swap between
     * keyboard and panel according to emoticonShown.
     */
    @Override
    public void onClick(final View view) {
        final int viewId = view.getId();
        switch (viewId) {
            case R.id.input_box:
                KeyboardUtils.showKeyboard(inputBox);
                inputMethod.setVisibility(View.GONE);
                emoticonShown = false;
                break;
            case R.id.icon_emoticon:
                // Keyboard and panel are always switched together so only one of them occupies the
                // space below the box.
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
     * Fields are null until this runs, so hideInput and the callbacks depend on inflation having
     * finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.icon_emoticon).setOnClickListener(this);

        inputBox = (EditText) findViewById(R.id.input_box);
        inputMethod = (EmoticonInputMethod) findViewById(R.id.input_method);
        inputMethod.setOnEmoticonClickedListener(this);
        inputBox.setOnClickListener(this);
    }
}
