package com.tencent.mtt.video.browser.export.player;

/**
 * The music player the module hands the host's reader (VideoManager.createMusicPlayer). Its
 * events go to the IMusicEvent given by setEvent.
 */
public interface IMusicPlayer {
	public void setEvent(IMusicEvent cb);

	public void setMusicPath(String path);

	/** true: the wonder player, once its plug-in is prepared; false: the system player. */
	public void preLoad(boolean needWonderPlayer);

	/** The host's answer to onNeedDownloadWonderPlayer: 1 loads the local plug-in, 2 downloads it. */
	public void loadOrDownlad(int isForDownLoad);

	public void start();

	public void pause();

	public void stop();

	public boolean isPlaying();

	public void seekTo(int msec);

	public int getCurrentPosition();

	public int getDuration();

	public void release();

	public int getVersion();
}
