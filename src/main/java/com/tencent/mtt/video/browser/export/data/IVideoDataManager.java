package com.tencent.mtt.video.browser.export.data;

/**
 * The module's video data (history, favourites, episodes) as the host sees it.
 */
public interface IVideoDataManager {
	public H5VideoVisitInfo getVideoVisitInfo(String videoId);
}
