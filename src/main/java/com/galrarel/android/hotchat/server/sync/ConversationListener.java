/*
 * Callback interface with start and stop hooks, plus onUploaded, which receives a cid string.
 */
package com.galrarel.android.hotchat.server.sync;

public interface ConversationListener {

  void onStarted();

  void onStopped();

  void onUploaded(String cid);
}
