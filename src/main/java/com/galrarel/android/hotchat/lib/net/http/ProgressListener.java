package com.galrarel.android.hotchat.lib.net.http;

/**
 * The listener interface for receiving the writing progress of upload operation.
 */
public interface ProgressListener {

    /**
     * current is the total bytes written so far, not the size of the last chunk.
     */
    void onProgress(long current);
}
