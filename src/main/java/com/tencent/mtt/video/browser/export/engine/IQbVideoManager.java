/*
 * Entry points the host browser uses to drive the video module. They set the context and host, and
 * create and destroy H5 video and music players. They look up the players by url, or list them,
 * and pass on activity lifecycle, screen and app-exit events. They also reach the data manager,
 * the cache task manager, settings storage and shutdown.
 */
package com.tencent.mtt.video.browser.export.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.common.utils.bitmap.QImageParams;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.player.IMusicPlayer;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IVideoHost;

import java.io.IOException;
import java.util.ArrayList;

/**
 * What the video module offers the host browser (implemented by VideoManager).
 */
public interface IQbVideoManager {
	void setContext(Context ctx);

	void setVideoHost(IVideoHost host);

	/**
	 * Takes the page's video info and the FeatureSupport bit set that limits what the player may
	 * offer.
	 */
	IH5VideoPlayer createVideoPlayer(Context ctx, IH5VideoProxy proxy, H5VideoInfo h5VideoInfo,
			FeatureSupport featureSupport);

	void destroyVideoPlayer(IH5VideoPlayer player);

	IMusicPlayer createMusicPlayer(Context context);

	IMTTVideoPlayer getActiveVideoPlayer(String url);

	IMTTVideoPlayer getNotReleasedVideoPlayer(String url);

	ArrayList<IMTTVideoPlayer> getActiveVideoPlayerList();

	ArrayList<IMTTVideoPlayer> getVideoPlayerList();

	String getCurrentVideoUrl(String curWebUrl);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void doOnActivityDestroy(Activity curActivity);

	void onScreenChange(boolean landScreen, boolean isLiteWndPlay);

	void exitFullScreenPlayers(byte fromWhere);

	void destroyPlayers();

	void destroyLitePlayers();

	void pauseLiteWndVideo();

	void releasePlayerWhenBarCodeStart();

	boolean isVideoInFullScreen();

	boolean hasPlayerActive();

	boolean isMttproxyActive();

	void onApplicationStop();

	void onChaseVideoChanged(String videoId);

	void onPushMsgArrived(Object app);

	IVideoDataManager getDataManager();

	IWonderCacheTaskMgr getWonderCacheMgr();

	/**
	 * Besides the checked IOException, it lists three unchecked exceptions, so a caller that must
	 * survive a bad path or state has to catch those as well.
	 */
	Bitmap getFrameAtTime(String videoPath, int timeMs, QImageParams imageParams) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException;

	long getVideoTotalDuration(String videoFilePath);

	int getVersion();

	int getWonderVersion();

	void quitQvodService();

	/**
	 * Settings are stored as a Bundle under a string key, and getSettingValues reads them back by
	 * the same key.
	 */
	void putSettingValues(String key, Bundle values);

	Bundle getSettingValues(String key);

	void setDanmuMark();

	void clearCheck2g3gConfirmTime();

	void onAppExit();

	void shutdown();
}
