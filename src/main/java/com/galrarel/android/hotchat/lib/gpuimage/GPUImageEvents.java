package com.galrarel.android.hotchat.lib.gpuimage;

import android.net.Uri;

/**
 * Callbacks of GPUImageView.
 */
public interface GPUImageEvents {

    /**
     * Called on the main thread once GPUImageView.saveImage has written the file.
     */
    interface SaveCallback {
        void onSaveComplete(Uri uri);
    }
}
