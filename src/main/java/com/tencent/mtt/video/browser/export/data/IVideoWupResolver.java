package com.tencent.mtt.video.browser.export.data;

/**
 * The host's access to the video servers: episode lists, favourites sync, CP info, live names.
 */
public interface IVideoWupResolver {
	public void requestVideoPageListNew(String webUrl, IVideoDataListener listener);

	public void syncFavoriteVideoes();

	public void sendWupRequest(VideoWupRequester requester);

	public String getLiveName(int cpId, Long liveId);
}
