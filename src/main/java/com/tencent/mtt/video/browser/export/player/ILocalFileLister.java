package com.tencent.mtt.video.browser.export.player;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.export.H5VideoInfo;

/**
 * The host's lister of local video files: the files beside a local video play as its episodes.
 */
public interface ILocalFileLister {
	/** Looks up the folder of the given local video; the answers below refer to it. */
	public void findEpisodeInfoForLocalFile(String videoUrl);

	/** Whether a next local file is known. */
	public boolean fetchNextLocalInfo();

	public H5VideoInfo getNextVideoInfo();

	public boolean isLocalFile();

	public void reset();

	public H5VideoEpisodeInfo getLocalFileToEpisodeInfo();
}
