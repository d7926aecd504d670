/*
 * Stand-in for com.bokecc.sdk.mobile.play.DWMediaPlayer (the CC video SDK's player), which no
 * registry here serves. The video id itself is the data source; everything else is the host's own
 * MediaPlayer.
 */
package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class DWMediaPlayer extends MediaPlayer {

    private int drmServerPort;

    public void setDRMServerPort(int port) {
        this.drmServerPort = port;
    }

    /**
     * Gives the player the video with this id. The user id and API key are not used here.
     */
    public void setVideoPlayInfo(String videoId, String userId, String apiKey, Context context) {
        try {
            setDataSource(videoId);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open video " + videoId, e);
        }
    }
}
