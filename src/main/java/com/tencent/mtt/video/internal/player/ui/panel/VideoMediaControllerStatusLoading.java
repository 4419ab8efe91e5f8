/*
 * Plain mutable holder for loading state: a percent that starts at -1, plus an attach text and
 * four error-tip strings that start empty; the listener interface receives the whole object.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

public class VideoMediaControllerStatusLoading {
    public interface ILoadingStatusChangedListener {
        void onLoadingStatusChanged(VideoMediaControllerStatusLoading loadingStatus);
    }
    
    public int loadingPercent = -1;
    public String attachText = "";
    public String errorTipsFirst = "";
    public String errorTipsSecond = "";
    public String errorTipsThird = "";
    public String errorTipsFourth = "";
}
