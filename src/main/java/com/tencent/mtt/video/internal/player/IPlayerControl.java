/*
 * Declares the player operations used by the episode and screen code: screen mode changes and lite
 * window entry, surface lifecycle, playback state, episode playback and page metadata.
 * H5VideoEpisoder calls videoCountOnThePage from a background thread. It skips saving a current
 * position of -1.
 */
package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.view.ViewGroup;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.export.H5VideoInfo;

public interface IPlayerControl {
	int getScreenMode();

	void onScreenModeChanged(int oldScreenMode, int newScreenMode);

	void onScreenModeChangeBefore(int oldScreenMode, int newScreenMode);

	boolean beginSwtichScreen(int newScreenMode);

	Activity getActivity();

    void onEnterLiteWnd();

	public void onEnterFullScreen();

    boolean isDestroyed();

	void updateControlView();

	boolean isCrossedFromSdk();

	boolean isLiveStreaming();

	boolean isSegsUrl();

	int getDuration();

	int getCurrentPosition();

	boolean isCrossingPlayerPending();

	int getCurrentHDClarity();

    boolean reqMoveTaskFg();

    /**
     * H5VideoEpisoder always passes false for pauseVideo.
     */
    void playEpisode(H5VideoEpisodeInfo episodeInfo, boolean pauseVideo);

    boolean isLocalVideo();

    String getVideoUrl();

	boolean isCompletioned();

    void onSurfaceDetroy(boolean isSurfaceDestory);

    void onSurfaceCreated();

    boolean isActive();

	boolean isPlaying();


    boolean isStandardFullScreen();



    int videoCountOnThePage();

    boolean isSdkMode();

    boolean isSupportHardwareMode();

    ViewGroup getViewContainer();

    void onSurfaceDestroyed();

    String getWebUrl();

    boolean isCanAttachVideoToWebView();

    int getProxyType();

    public String getVideoTitle();

    void sniffFailedAndJumpWebPage(String url);

    /**
     * H5VideoEpisoder sends 208 and 0 when a video-id episode request returns no data.
     */
    public void sendErrorToUI(int errType, int errCode);

    void beforeEnterLiteWnd();

    H5VideoInfo getVideoInfo();

    /**
     * Called before getVideoTitle when an episode record is built by hand.
     */
    public void generateVideoTitleAndFrom();

}
