/*
 * Single-method callback interface that receives an error message string through onError.
 */
package com.galrarel.android.hotchat.server.sync;

public interface ErrorCallback {

  void onError(String msg);
}
