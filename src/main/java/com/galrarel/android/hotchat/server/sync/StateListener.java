/*
 * Single-method callback interface with a no-argument onDone hook and no result.
 */
package com.galrarel.android.hotchat.server.sync;

public interface StateListener {

  void onDone();
}
