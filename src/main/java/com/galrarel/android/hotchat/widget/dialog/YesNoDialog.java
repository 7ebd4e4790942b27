/*
 * Shows a centred two-button confirmation dialog whose title can be plain or styled text. Each
 * button calls OnYesNoListener with the dialog itself and then dismisses; back presses and outside
 * touches do not close it.
 */
package com.galrarel.android.hotchat.widget.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;

public class YesNoDialog extends BaseDialog {
    private TextView titleView;
    private OnYesNoListener listener;
    private boolean dismissOnClick = true;

    public YesNoDialog(Context context) {
        super(context, R.layout.yes_no_dialog_layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        titleView = (TextView) findViewById(R.id.dialog_title);
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passing the dialog back lets a single listener serve several dialogs and
                    // tell them apart or act on the right one.
                    listener.onConfirm(YesNoDialog.this);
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
                    listener.onCancel(YesNoDialog.this);
                }
                if (dismissOnClick) {
                    dismiss();
                }
            }
        });
        // Not cancelable, so a choice always goes through onConfirm or onCancel rather than a
        // silent cancel.
        setCancelable(false);
    }

    /**
     * The SpannableString overload keeps spans such as colours or bold ranges in the title.
     */
    public void setTitle(SpannableString title) {
        titleView.setText(title);
    }

    public void setListener(OnYesNoListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public interface OnYesNoListener {
        void onCancel(YesNoDialog dialog);

        void onConfirm(YesNoDialog dialog);
    }
}
