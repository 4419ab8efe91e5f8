/*
 * Single callback for a chase request's outcome and which operation it was.
 */
package com.tencent.mtt.video.browser.export.data;

public interface IChaseVideoListener {
	/** opt 0 added, 1 removed. */
	public void onChaseVideoComplete(boolean success, int opt);
}
