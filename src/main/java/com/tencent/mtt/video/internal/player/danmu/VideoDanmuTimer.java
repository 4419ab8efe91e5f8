package com.tencent.mtt.video.internal.player.danmu;

/**
 * The danmu clock: the play position in ms that the draw handler keeps in step with the player.
 * Written on the drawing thread and read by the controller to time the danmu it adds.
 */
public class VideoDanmuTimer {
    public volatile long currMillisecond;

    public void update(long curr) {
        currMillisecond = curr;
    }
}
