package com.tencent.mtt.video.export;

/**
 * The features a host allows a player, as a long bit set (1 download, 2 favourite, 4 share,
 * 8 episodes, 16 real-time stat, 32 sniff id, 64 splash, 128 fullscreen on resume, 256 lite
 * window, 512 local-file lister, 1024 ask on mobile network, 2048 standard fullscreen).
 */
public class FeatureSupport {
	private long mFeatureFlag = 0;

	public FeatureSupport() {
	}

	public FeatureSupport(long featureFlag) {
		mFeatureFlag = featureFlag;
	}

	/**
	 * @return true when every bit of feature is set
	 */
	public boolean support(long feature) {
		return (mFeatureFlag & feature) == feature;
	}

	public void clearFeatrueFlag(long feature) {
		mFeatureFlag &= ~feature;
	}
}
