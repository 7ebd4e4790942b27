/*
 * Listener pair notified when something starts and when it stops.
 */
package com.galrarel.android.hotchat.activity;

public interface StartStopListener {
    void onStart();

    void onStop();
}
