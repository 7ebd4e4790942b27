/*
 * Receives a player's track switch, start, per-second progress and state change callbacks.
 */
package com.galrarel.android.hotchat.ui.audio;

public interface PlaybackListener {

	public void onTrackChanged();

	public void onPlaybackStarted();

	public void onProgress(int position, int duration, int remaining);

	public void onStateChanged(PlaybackState state);

}
