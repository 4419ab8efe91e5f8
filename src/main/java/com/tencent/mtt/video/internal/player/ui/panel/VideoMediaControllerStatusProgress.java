/*
 * Plain mutable holder for play-time text and two progress values; reset restores the same
 * defaults the field initializers give.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

public class VideoMediaControllerStatusProgress {
    public interface IProgressStatusChangedListener {
        void onProgressStatusChanged(VideoMediaControllerStatusProgress progressStatus);
    }
    
    public String playTime = "";
    public int progress = 0;
    public int secondProgress = 0;
    
    public void reset() {
        playTime = "";
        progress = 0;
        secondProgress = 0;
    }
}
