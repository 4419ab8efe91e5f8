package com.tencent.mtt.video.export;

/**
 * A page's video player, as the host and the module's engine see it.
 */
public interface IH5VideoPlayer {
	void play(H5VideoInfo videoInfo);

	void pause(boolean userAction);

	void seek(int pos);

	void active();

	void deactive();

	void unmountProxy();

	void switchScreen(int toWhichScreen);

	int getScreenMode();

	int getCurrentPosition();

	int getDuration();

	boolean isPlaying();
}
