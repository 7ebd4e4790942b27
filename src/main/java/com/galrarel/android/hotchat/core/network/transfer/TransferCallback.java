/*
 * Notifies a view of a transfer's state; -1 means no live task.
 */
package com.galrarel.android.hotchat.core.network.transfer;

import android.view.View;

public interface TransferCallback {

    void onTaskStateChanged(View view, MessageType type, int state);
}
