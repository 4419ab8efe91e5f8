package com.tencent.mtt.video.export;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;

/**
 * The player as the browser's own pages drive it.
 */
public interface IMTTVideoPlayer extends IH5VideoPlayer {
	void setQbAbilityHolder(IH5VideoQbAbilityControllerHolder holder);

	void playEpisode(H5VideoEpisodeInfo episodeInfo);
}
