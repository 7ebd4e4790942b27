/*
 * Shows a full-screen popup with a search box whose buttons change with its text, and sends the
 * typed text or a cancel to the caller's SearchListener. Typing swaps the cancel button for the
 * clear and search buttons, and an empty box swaps them back. Clicks either stay inside the popup
 * (clearing the text or dismissing) or go to the listener. The keyboard is requested 300 ms after
 * construction.
 */
package com.galrarel.android.hotchat.activity.userinfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;
import com.galrarel.android.hotchat.widget.dialog.BasePopupWindow;

public class SearchPopupWindow extends BasePopupWindow implements View.OnClickListener {

    private SearchListener listener;
    private EditText inputBox;

    public interface SearchListener {
        void onSearch(String content);

        void onCancel();
    }

    /**
     * The context must be an Activity, because it is cast to one to read the display size. The
     * listener is stored without a null check and is called on search and backdrop clicks.
     */
    public SearchPopupWindow(Context context, SearchListener listener) {
        super();
        this.listener = listener;
        final View view = View.inflate(context, R.layout.layout_find_friend_pop, null);
        inputBox = (EditText) view.findViewById(R.id.input_box);
        view.findViewById(R.id.search_input_content).setOnClickListener(this);
        view.findViewById(R.id.content_clear).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.search).setOnClickListener(this);
        view.findViewById(R.id.find_friend_pop).setOnClickListener(this);
        // When the text is empty only cancel is visible; otherwise clear and search are visible
        // and cancel is gone. For example, typing "a" shows clear and search, and deleting it back
        // to "" shows cancel again.
        inputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    view.findViewById(R.id.content_clear).setVisibility(View.GONE);
                    view.findViewById(R.id.search).setVisibility(View.GONE);
                    view.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.content_clear).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.search).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.cancel).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.setContentView(view);
        // 设置弹出框的宽度和高度
        this.setWidth(((Activity) context).getWindowManager().getDefaultDisplay().getWidth());
        this.setHeight(((Activity) context).getWindowManager().getDefaultDisplay().getHeight());
        this.setTouchable(true);
        this.setFocusable(true);

        // A background drawable with no bitmap gives the popup a non-null background, which older
        // PopupWindow versions need before they react to outside touches and the back key.
        this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        // The no-argument Handler binds to the current thread's Looper, so the constructor must
        // run on a thread that has one. The keyboard request fires after 300 ms whether or not the
        // popup is showing.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                KeyboardUtils.showKeyboard(inputBox);
            }

        }, 300);
    }

    @Override
    public void onClick(View view) {
        // Clearing sets the text to "", which fires the watcher and restores the cancel-only
        // state. Cancel dismisses without calling onCancel. The backdrop calls onCancel but does
        // not dismiss here. Both search targets pass the current text, which may be empty.
        switch (view.getId()) {
            case R.id.content_clear:
                inputBox.setText("");
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.search:
                listener.onSearch(inputBox.getText().toString());
                break;
            case R.id.find_friend_pop:
                listener.onCancel();
                break;
            case R.id.search_input_content:
                listener.onSearch(inputBox.getText().toString());
                break;
        }
    }

}
