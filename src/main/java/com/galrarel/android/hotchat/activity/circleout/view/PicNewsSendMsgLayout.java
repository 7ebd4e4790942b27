/*
 * Wraps a text input found after inflation, showing the soft keyboard when the box is tapped and
 * offering a method to hide it again.
 */
package com.galrarel.android.hotchat.activity.circleout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;

public class PicNewsSendMsgLayout extends LinearLayout implements View.OnClickListener {
    private EditText inputBox;

    public PicNewsSendMsgLayout(Context context) {
        super(context);
    }

    public PicNewsSendMsgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicNewsSendMsgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void hideKeyboard(){
        // inputBox is set in onFinishInflate, so before inflation it is still null.
        KeyboardUtils.hideKeyboard(inputBox);
    }

    @Override
    public void onClick(View v) {
        // Only the input box registers this listener, so other ids do nothing.
        switch (v.getId()){
            case R.id.input_box:
                KeyboardUtils.showKeyboard(inputBox);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        // Looked up once the children exist, so the layout must contain a view with this id.
        inputBox = ((EditText)findViewById(R.id.input_box));
        inputBox.setOnClickListener(this);
    }
}
