/*
 * Article comment bar that shows collect, share and report icons while the input is empty and
 * swaps them for a send button once text is typed. Views are found in onFinishInflate. Tapping the
 * input opens the keyboard, and hideKeyboard and showActionIcons let the host close the keyboard
 * or restore the icons.
 */
package com.galrarel.android.hotchat.activity.circleout.view;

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

/**
 *newsContentActivity中文章评论输入框的发送
 */
public class NewsSendMessageLayout extends LinearLayout implements View.OnClickListener {
    private EditText inputBox;
    private TextView sendButton;
    private ImageView collectIcon;
    private ImageView shareIcon;
    private ImageView reportIcon;

    /**
     * The fields are filled only in onFinishInflate, which runs when the view is inflated from XML
     * rather than built with this constructor.
     */
    public NewsSendMessageLayout(Context context) {
        super(context);
    }

    public NewsSendMessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsSendMessageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(inputBox);
    }

    /**
     * Restores the empty-input icon state without clearing the text, so the next keystroke sets
     * the icons again from the text watcher.
     */
    public void showActionIcons() {
        collectIcon.setVisibility(View.VISIBLE);
        shareIcon.setVisibility(View.VISIBLE);
        reportIcon.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        // Only the input box is registered with this listener, so it is the only case handled.
        switch (v.getId()) {
            case R.id.input_box:
                KeyboardUtils.showKeyboard(inputBox);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inputBox = (EditText) findViewById(R.id.input_box);
        collectIcon = (ImageView) findViewById(R.id.icon_collect);
        shareIcon = (ImageView) findViewById(R.id.icon_share);
        reportIcon = (ImageView) findViewById(R.id.icon_report);
        sendButton = (TextView) findViewById(R.id.send);
        inputBox.setOnClickListener(this);
        inputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing one character hides the three icons and shows send; deleting back to
                // empty reverses that.
                if (TextUtils.isEmpty(s.toString())) {
                    collectIcon.setVisibility(View.VISIBLE);
                    shareIcon.setVisibility(View.VISIBLE);
                    reportIcon.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                } else {
                    collectIcon.setVisibility(View.GONE);
                    shareIcon.setVisibility(View.GONE);
                    reportIcon.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
