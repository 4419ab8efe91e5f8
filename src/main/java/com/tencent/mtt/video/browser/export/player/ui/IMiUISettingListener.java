package com.tencent.mtt.video.browser.export.player.ui;

/**
 * The user's answer to the MIUI floating-window permission hint.
 */
public interface IMiUISettingListener {
	/** The user goes to the settings. */
	public void onPositive();

	/** The user declines. */
	public void onNegative();
}
