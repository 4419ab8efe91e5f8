package com.tencent.mtt.video.export;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.player.ISnifferObserver;

import java.net.URL;
import java.util.List;

/**
 * What the host browser offers the module; handed in through VideoManager.setVideoHost.
 * Host types: 1 the browser, 2 a third-party caller, 3 the SDK.
 */
public interface IVideoHost {
	Context getCurrentContext();

	int getVideoHostType();

	/** 1 or -1 when the host is in the background */
	int getMainState();

	boolean isStandardFullScreen();

	/** 1 show, 2 hide */
	void reqStatusBar(int req);

	/** 1 restore, 2 landscape */
	void requestScreen(int req, Activity activity);

	String getVideoCacheDir();

	String getUa();

	String getCookie(String url, boolean privateBrowsing);

	void setCookie(URL url, List<String> cookies, boolean privateBrowsing);

	boolean isCacheUsing(String url);

	boolean isIncognito();

	/** null lets the module open its own database */
	DBHelper getDbHelper();

	String getLocalIp();

	String getAccountInfo();

	int getStatusBarHeight();

	boolean isEnableLoadImage();

	boolean isNightMode();

	boolean isUrlInBackList(String checkUrl, String videoUrl);

	void sniffHtml5Video(String webUrl, int clarity, ISnifferObserver observer);

	void matchEpisodeInfo(H5VideoInfo videoInfo);

	void switchMttProxy(H5VideoEpisodeInfo episodeInfo);

	void play(H5VideoInfo videoInfo);

	void reqSwitchProxy(IH5VideoPlayer player, H5VideoInfo videoInfo);

	boolean isCanAttachVideoToWebView(IH5VideoProxy proxy);

	void openUrl(String url, boolean newWindow);

	boolean handleBackPress();

	void showToast(String text, int duration);

	boolean reqMoveTaskForeground();

	void reqMoveTaskBackground();

	void activeReadPageIfNeed();

	boolean checkCanSwitchScreen();

	void onPlayerFullScreen();

	boolean handleEnterLiteWnd();

	boolean supportGoToMyVideo();

	void goToMyVideo(boolean playerInMyVideo, int screenMode);

	boolean isPlayerInMyVideo(View videoView);

	void onVideoCanNotSupport(String videoUrl);
}
