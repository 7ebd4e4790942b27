/*
 * Single no-argument callback invoked when some operation is done.
 */
package com.galrarel.android.hotchat.activity;

public interface SimpleCallback {
    void onDone();
}
