package com.galrarel.android.hotchat.lib.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that passes each message on to its callback.
 */
public class MessageHandler extends Handler {

    public interface HandlerCallback {
        void handleMessage(Message msg);
    }

    private final HandlerCallback callback;

    /**
     * Bound to the looper of the calling thread.
     */
    public MessageHandler(HandlerCallback callback) {
        this.callback = callback;
    }

    public MessageHandler(HandlerCallback callback, Looper looper) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.handleMessage(msg);
    }
}
