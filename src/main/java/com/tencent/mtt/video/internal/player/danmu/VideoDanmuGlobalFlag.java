package com.tencent.mtt.video.internal.player.danmu;

/**
 * Flags shared by every danmu. Raising a reset flag invalidates the measure or the visibility of
 * every danmu at once (see VideoBaseDanmu). LIMITEDDRAW and LIMITEDTOPDRAW keep danmu off the
 * panel's bars while they show; they only matter while ISZTOP, that is while the danmu surface is
 * drawn over the panel.
 */
public class VideoDanmuGlobalFlag {
    public static int MEASURE_RESET_FLAG = 0;
    public static int VISIBLE_RESET_FLAG = 0;

    public static boolean LIMITEDDRAW = false;
    public static boolean LIMITEDTOPDRAW = false;
    public static boolean ISZTOP = false;

    public static void updateMeasureFlag() {
        MEASURE_RESET_FLAG++;
    }

    public static void updateVisibleFlag() {
        VISIBLE_RESET_FLAG++;
    }
}
