/*
 * Single callback; the flag tells whether the content itself changed.
 */
package com.tencent.mtt.video.browser.export.data;

public interface IVideoUpdateObserver {
	public void onVideoUpdate(boolean isContentChanged);
}
