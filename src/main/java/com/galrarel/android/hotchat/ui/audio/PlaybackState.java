/*
 * Reasons a player reports when playback stops, pauses or finishes.
 */
package com.galrarel.android.hotchat.ui.audio;

public enum PlaybackState {
	PAUSE,
	PAUSE_ON_AUDIO_RECORD,
	ACTIVITY_PAUSE,
	STOP,
	COMPLETE;
}
