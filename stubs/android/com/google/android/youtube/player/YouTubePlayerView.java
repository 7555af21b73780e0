/*
 * Stand-in for the YouTube player API (not served by any package registry): the player view.
 * initialize always succeeds, with a player that shows the id of the cued video as text; nothing
 * is played.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void cueVideo(String videoId) {
                setText("YouTube video " + videoId);
            }

            @Override
            public void setPlayerStyle(PlayerStyle style) {
            }

            @Override
            public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            }

            @Override
            public void setPlaybackEventListener(PlaybackEventListener listener) {
            }
        }, false);
    }
}
