/*
 * Listener for an episode request: getReqBody returns what to ask for, onReqEpisodesCompleted gets
 * the outcome.
 */
package com.tencent.mtt.video.browser.export.data;

public interface IVideoDataListener {
	public void onReqEpisodesCompleted(boolean success, int errorCode);

	public VideoRequestBoby getReqBody();
}
