package com.tencent.mtt.video.browser.export.player;

/**
 * Asks the UI that owns a player to let its video go, e.g. when another player takes the
 * hardware decoder or the player is switched.
 */
public interface ICallBackForReleaseUI {
	/**
	 * playerType is an IMediaPlayer.PlayerType value (-1 for none); force also drops the surface.
	 */
	public void releaseVideo(int playerType, boolean force);
}
