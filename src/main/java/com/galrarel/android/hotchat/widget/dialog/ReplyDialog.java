/*
 * Shows a centred dialog that collects one line of text, with a title, an extra info line and an
 * input field. Both buttons report to OnReplyListener and then dismiss. Callers can mask the
 * input, limit its length, or prefill it with the cursor placed at the end.
 */
package com.galrarel.android.hotchat.widget.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;

public class ReplyDialog extends BaseDialog {
    private TextView titleView;
    private EditText inputView;
    private TextView fillInfoView;
    private OnReplyListener listener;
    /**
     * Both button handlers dismiss only while this flag is true, and it starts out true.
     */
    private boolean dismissOnClick = true;

    public ReplyDialog(Context context) {
        super(context, R.layout.reply_dialog_layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);


        titleView = (TextView) findViewById(R.id.reply_title);
        fillInfoView = (TextView) findViewById(R.id.fill_info);
        inputView = (EditText) findViewById(R.id.et_reply);

        // The listener runs before dismiss, so it receives the text as typed at the moment of the
        // click.
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(inputView.getText().toString());
                }
                if (dismissOnClick) {
                    dismiss();
                }
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                if (dismissOnClick) {
                    dismiss();
                }
            }
        });
        // Because the dialog is not cancelable, neither the back key nor the outside touch enabled
        // by BaseDialog closes it, so the two buttons are the only way out.
        setCancelable(false);
    }

    public void setPasswordMode() {
        // The text class combined with the password variation masks the typed characters.
        inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void setMaxLength(int length) {
        // Replaces every existing input filter with a single length limit; with length 10, typing
        // an eleventh character is rejected.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setListener(OnReplyListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
    public void setFillInfo(String title) {
        fillInfoView.setText(title);
    }

    public void setInputText(String text) {
        // Null becomes an empty string so the cursor move below always works on real text.
        if (text == null) {
            text = "";
        }
        inputView.setText(text);
        ViewSizeUtils.moveCursorToEnd(inputView);
    }

    public void setInputHint(String hint) {
        inputView.setHint(hint);
    }

    public interface OnReplyListener {
        void onCancel();

        void onConfirm(String text);
    }
}
