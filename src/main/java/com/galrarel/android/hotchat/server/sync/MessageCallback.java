/*
 * Single-method callback interface that passes a failure message string to onFailure.
 */
package com.galrarel.android.hotchat.server.sync;

public interface MessageCallback  {
  void onFailure(String msg);
}
