package com.tencent.mtt.video.internal.player.danmu;

/**
 * How long a danmu stays on screen, in ms.
 */
public class VideoDanmuDuration {
    public long value;

    public VideoDanmuDuration(long value) {
        this.value = value;
    }
}
