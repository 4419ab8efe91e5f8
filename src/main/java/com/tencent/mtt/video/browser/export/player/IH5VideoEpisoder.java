package com.tencent.mtt.video.browser.export.player;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

/**
 * The episodes of the video a player shows: the current one, the next one, the requests that
 * fetch them and the history written for them.
 */
public interface IH5VideoEpisoder {
	public void updateEpisodeToCurrent();

	public H5VideoEpisodeInfo getNextEpisode();

	public void updateLivingIfNeed(boolean isLivingVideo);

	public H5VideoEpisodeInfo getEpisodeInfo();

	public void createCoverImage(String videoUrl);

	public void saveLastPlayTimeIfNeed();

	public void requestEpisodes(String webUrl);

	public void requestEpisodesIfNeed(String webUrl);

	public void setIsLiving(boolean iLived);

	public void requestEpisodeWhenPlayId(String videoId, int iSrc, int requestSubId);

	public boolean retryReqEpisode();

	public void reset();

	public void updateEpisodeInfoIfNeed(String videoId);

	public void setEpisode(H5VideoEpisodeInfo episode);

	public boolean hasMoreDataConfirmed();
}
