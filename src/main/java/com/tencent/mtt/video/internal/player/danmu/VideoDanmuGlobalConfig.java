/*
 * Holds process-wide danmaku display settings in static fields, and maps a chosen text style onto
 * VideoDanmuDisplayer's shadow flag and its stroke or shadow size.
 */
package com.tencent.mtt.video.internal.player.danmu;

public class VideoDanmuGlobalConfig {
    public static final int DANMAKU_STYLE_DEFAULT = -1;
    public static final int DANMAKU_STYLE_NONE = 0;
    public static final int DANMAKU_STYLE_SHADOW = 1;
    public static final int DANMAKU_STYLE_STROKEN = 2;
    public static int transparency = 255;
    public static boolean isTranslucent = false;
    public static float scrollSpeedFactor = 1F;

    /**
     * The size argument is used as the stroke width for DEFAULT and STROKEN, as the shadow radius
     * for SHADOW, and is ignored for NONE; any other style value changes nothing.
     */
    public static void setDanmakuStyle(int style, float size) {
        switch (style) {
        case DANMAKU_STYLE_NONE:
            VideoDanmuDisplayer.CONFIG_HAS_SHADOW = false;
            break;
        // DEFAULT falls through to the stroke branch, so a style of -1 behaves exactly like
        // STROKEN.
        case DANMAKU_STYLE_DEFAULT:
        case DANMAKU_STYLE_STROKEN:
            VideoDanmuDisplayer.CONFIG_HAS_SHADOW = false;
            VideoDanmuDisplayer.setPaintStorkeWidth(size);
            break;
        case DANMAKU_STYLE_SHADOW:
            VideoDanmuDisplayer.CONFIG_HAS_SHADOW = true;
            VideoDanmuDisplayer.setShadowRadius(size);
            break;
        }
    }

    public enum BorderType {
        NONE, SHADOW, STROKEN
    }
}
