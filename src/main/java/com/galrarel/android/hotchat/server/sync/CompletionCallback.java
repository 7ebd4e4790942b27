/*
 * Declares one no-argument callback method, onCancel, that returns nothing.
 */
package com.galrarel.android.hotchat.server.sync;

public interface CompletionCallback {

  void onCancel();
}
