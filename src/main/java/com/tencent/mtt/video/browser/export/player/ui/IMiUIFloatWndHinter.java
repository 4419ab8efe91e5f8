package com.tencent.mtt.video.browser.export.player.ui;

/**
 * The host's hint that MIUI needs the floating-window permission before the lite window can show;
 * the answer goes to the IMiUISettingListener it was made with.
 */
public interface IMiUIFloatWndHinter {
	public void show();
}
