/*
 * Shows a centred confirmation dialog with a title and a round head image loaded from an uploaded
 * image path. Both buttons call OnSendNewsListener and then dismiss; the dialog is not cancelable,
 * so one of the two callbacks always runs before it closes.
 */
package com.galrarel.android.hotchat.widget.dialog.choice;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.widget.dialog.BaseDialog;

public class SendNewsLinkDialog extends BaseDialog {
    private TextView titleView;
    private ImageView headImage;
    private OnSendNewsListener listener;
    /**
     * Both button handlers dismiss only while this flag is true, and it starts out true.
     */
    private boolean dismissOnClick = true;

    public SendNewsLinkDialog(Context context) {
        super(context, R.layout.send_news_link_dialog_layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        titleView = (TextView) findViewById(R.id.dialog_title);
        headImage = (ImageView) findViewById(R.id.head_pic);

        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener runs before dismiss, so it can still read dialog state during
                    // onConfirm.
                    listener.onConfirm();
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

        // Back presses and outside touches are ignored, so only the two buttons close the dialog.
        setCancelable(false);
    }

    public void setListener(OnSendNewsListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setHeadPic(String imgUrl) {
        // The stored image path goes through UploadResponse.buildUrl before it is loaded.
        String headUrl = UploadResponse.buildUrl(imgUrl);

        // Both sizes are converted from dp to pixels, so they scale with screen density.
        int defaultPic = ScreenUtils.dpToPx(40.0F);
        int radius = ScreenUtils.dpToPx(30.0F);

        // ColorPalette.nextColor() must return a string Color.parseColor accepts, or parseColor
        // throws IllegalArgumentException.
        ImageLoader.showImageWithoutThumbnail(headImage, headUrl, defaultPic, radius, Color.parseColor(ColorPalette.nextColor()), true);
    }

    public interface OnSendNewsListener {
        void onConfirm();

        void onCancel();
    }
}
