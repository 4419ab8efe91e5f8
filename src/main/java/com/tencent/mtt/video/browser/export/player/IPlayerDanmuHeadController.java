package com.tencent.mtt.video.browser.export.player;

import android.graphics.Bitmap;

import java.util.List;

/**
 * The host's loader of the avatars drawn beside danmus: requested by URL, then read back once
 * loaded.
 */
public interface IPlayerDanmuHeadController {
	public void requestHeadIcon(List<String> headUrls);

	/** The loaded avatar of the URL, or null while it is not loaded. */
	public Bitmap getHeadIcon(String headUrl);

	public void destroy();
}
