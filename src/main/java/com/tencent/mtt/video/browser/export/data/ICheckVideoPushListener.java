/*
 * Single callback reporting only whether a push check succeeded.
 */
package com.tencent.mtt.video.browser.export.data;

public interface ICheckVideoPushListener {
	public void onCheckVideoPushComplete(boolean success);
}
