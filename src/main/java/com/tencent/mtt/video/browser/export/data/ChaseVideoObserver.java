/*
 * Single-method observer given the id of the video whose chase changed.
 */
package com.tencent.mtt.video.browser.export.data;

public interface ChaseVideoObserver {
	public void onChaseVideoChanged(String videoId);
}
