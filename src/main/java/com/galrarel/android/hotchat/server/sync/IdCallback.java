/*
 * Single-method callback interface that hands one cid string to onResult.
 */
package com.galrarel.android.hotchat.server.sync;

public interface IdCallback {

  void onResult(String cid);
}
