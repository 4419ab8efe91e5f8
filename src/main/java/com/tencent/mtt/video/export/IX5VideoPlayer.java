package com.tencent.mtt.video.export;

/**
 * The player as the web core (proxy type 1) drives it.
 */
public interface IX5VideoPlayer extends IH5VideoPlayer {
	void setVideoProxy(IH5VideoProxy proxy);
}
