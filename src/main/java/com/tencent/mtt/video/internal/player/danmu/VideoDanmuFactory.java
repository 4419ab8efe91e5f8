package com.tencent.mtt.video.internal.player.danmu;

public class VideoDanmuFactory {

    /**
     * Type 1 (VideoBaseDanmu.TYPE_SCROLL_RL) scrolls right to left over its duration; any other
     * type gives the plain VideoDanmu, which never shows.
     */
    public static VideoBaseDanmu createDanmaku(int type) {
        VideoBaseDanmu danmu;
        switch (type) {
            case VideoBaseDanmu.TYPE_SCROLL_RL:
                danmu = new VideoScrollRLDanmu();
                break;
            default:
                danmu = new VideoDanmu("");
                break;
        }
        return danmu;
    }
}
