/*
 * Shows a centred message dialog with a title, a prompt text and two buttons. The confirm button
 * only notifies the listener, while the cancel button only dismisses.
 */
package com.galrarel.android.hotchat.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;

public class PromptDialog extends BaseDialog {
    private OnPromptListener listener;
    private TextView promptView;
    private TextView titleView;


    public PromptDialog(Context context) {
        super(context, R.layout.prompt_dialog_layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        promptView = (TextView) findViewById(R.id.tv_prompt);
        titleView = (TextView) findViewById(R.id.title);
        // Confirm does not dismiss the dialog, so the listener has to close it, for example by
        // keeping a reference and calling dismiss().
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        // Cancel closes the dialog without telling the listener, so callers never learn about a
        // cancel through OnPromptListener.
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setListener(OnPromptListener listener) {
        this.listener = listener;
    }

    /**
     * This is an overload of Dialog.setTitle(CharSequence), not an override; String arguments land
     * here and fill the layout's title view, not the window title.
     */
    public void setTitle(String str) {
        this.titleView.setText(str);
    }

    public void setPrompt(String str) {
        this.promptView.setText(str);
    }

    /**
     * The button is looked up on each call instead of being cached in a field.
     */
    public void setCancelText(String text) {
        Button tv = (Button) findViewById(R.id.btn_cancel);
        tv.setText(text);
    }

    public void setConfirmText(String text) {
        Button tv = (Button) findViewById(R.id.btn_sure);
        tv.setText(text);
    }

    public interface OnPromptListener {
        public void onConfirm();
    }
}
