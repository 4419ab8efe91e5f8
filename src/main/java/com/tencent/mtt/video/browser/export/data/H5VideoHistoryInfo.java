package com.tencent.mtt.video.browser.export.data;

/**
 * One history row: the drama visited and its current episode.
 */
public class H5VideoHistoryInfo {
	public H5VideoEpisodeInfo mCurrentEpisodeInfo;
	public H5VideoDramaInfo mDramaInfo;
}
