package com.galrarel.android.hotchat.server.sync;

/**
 * A screen that follows the chat login; ChatNotifier calls the one on top.
 */
public interface LoginListener {

  void onLoginStart();

  void onLoginSuccess();

  void onLoginFailure(String reason);
}
