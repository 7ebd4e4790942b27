/*
 * Contract for one shared voice player: play toggles or switches tracks, activity callbacks gate
 * auto-start, release frees it.
 */
package com.galrarel.android.hotchat.ui.audio;

public interface AudioPlayerController {

	void setListener(PlaybackListener listener);

	void play(PlaybackListener listener, String url);

	void onActivityPause();

	void onActivityResume();

	void release();

	String getUrl();

	PlaybackListener getListener();

	boolean isPlaying();

	int getCurrentPosition();

	int getDuration();

	boolean isCompleted();

}
