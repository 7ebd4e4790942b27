/*
 * Holds the last VideoView a row started, so rows given the same holder can pause each other's
 * playback.
 */
package com.galrarel.android.hotchat.activity.friendscircle.view;

import android.widget.VideoView;

public class VideoViewHolder {
    private VideoView videoView;

    public VideoView getVideoView() {
        return videoView;
    }

    public void setVideoView(VideoView view) {
        this.videoView = view;
    }
}
