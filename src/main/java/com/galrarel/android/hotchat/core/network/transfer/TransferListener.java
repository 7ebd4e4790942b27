/*
 * Receives an upload's start and completion, each with its message, session and receiver ids, and
 * task id.
 */
package com.galrarel.android.hotchat.core.network.transfer;

import com.galrarel.android.hotchat.core.message.BaseMessage;

public interface TransferListener {

    void onUploadStarted(BaseMessage message, String refer, String receiver, String taskId);

    void onUploadCompleted(BaseMessage message, String refer, String receiver, String taskId);
}
