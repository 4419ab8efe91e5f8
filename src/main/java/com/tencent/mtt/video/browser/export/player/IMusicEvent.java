package com.tencent.mtt.video.browser.export.player;

/**
 * The host's listener of an IMusicPlayer: the player's events and those of the decoder plug-in
 * it may need.
 */
public interface IMusicEvent {
	public void onMusicPrepare();

	public void onMusicCompletion();

	public void onMusicBufferingUpdate(int percent);

	public void onMusicError(int what, int extra);

	public void onMusicSeekCompletion(int position);

	/** result 0: the plug-in and the player are ready; otherwise they failed. */
	public void onPrepareFinished(int result, int errorCode);

	public void onDownloadWillStart();

	public void onDownloadStart(int contentLength);

	public void onDownloadProgress(int currentWrote);

	/** On 2G/3G the host confirms the plug-in download; it answers with loadOrDownlad. */
	public void onNeedDownloadWonderPlayer(String ext, String size, boolean isUpdate);
}
