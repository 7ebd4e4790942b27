/*
 * Turns upload progress callbacks into a status label and a progress bar. The single progress
 * value carries both state codes and percentages: 0 waiting, -2 connecting, -1 failed, 100
 * finished, and any other value is drawn as a percentage. On failure the optional RetryListener is
 * told through onRetry.
 */
package com.galrarel.android.hotchat.ui.chat_items;

import android.view.View;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.network.transfer.MessageType;
import com.galrarel.android.hotchat.core.network.transfer.TransferCallback;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.widget.UploadProgressView;

public class UploadProgressUpdater implements TransferCallback {

    private TextView statusText;

    private UploadProgressView progressView;

    protected BaseChatItemView.RetryListener listener;

    UploadProgressUpdater(TextView statusText, UploadProgressView progressView) {
        this.statusText = statusText;
        this.progressView = progressView;
    }

    @Override
    public void onTaskStateChanged(View benefactor, MessageType mt, int progress) {
        Logger.info("upload", "update view " + progress);
        if (progress == 0) {
            statusText.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            statusText.setText(R.string.waitting);
            progressView.setProgress(0);
        } else if (progress == -2) {
            statusText.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            statusText.setText(R.string.connectting);
            progressView.setProgress(0);
        } else if (progress == 100) {
            // INVISIBLE rather than GONE keeps the space the label and bar take up in the layout.
            statusText.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.INVISIBLE);
        } else if (progress == -1) {
            statusText.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            statusText.setText(R.string.upload_fail);
            progressView.setProgress(0);
            if (listener != null) {
                listener.onRetry();
            }
        } else {
            // Covers every other value, including those above 100 or below -2. For example, 37
            // shows the uploading text with the bar at 37.
            statusText.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            statusText.setText(R.string.uploading);
            progressView.setProgress(progress);
        }
    }

    public void setListener(BaseChatItemView.RetryListener listener) {
        this.listener = listener;
    }
}
