package com.tencent.mtt.video.export;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;

import java.util.Map;

/**
 * The page side of one video: handed in by the host in createVideoPlayer. The player tells the
 * page what happens (on*) and asks it to play, pause and seek (dispatch*), since the page is the
 * master of those. Proxy types: 1 web core page, 2 the browser's own player page, 3 other.
 */
public interface IH5VideoProxy {
	enum NetworkState {
		Idle, Loading, Loaded
	}

	int getProxyType();

	Context getContext();

	Object getActualQProxy();

	IVideoWebViewProxy getH5VideoWebViewProxy();

	int getSniffVideoID();

	String getSniffVideoRefer();

	boolean isInPrefetchPage();

	boolean isRenderRelease();

	boolean isActive();

	boolean canPagePlay();

	int videoCountOnThePage();

	void onPrepared(int duration, int width, int height);

	void onPlayed();

	void onPaused();

	void onCompletion();

	void onError();

	void onSeekComplete(int position);

	void onTimeUpdated(int position);

	void onBufferingUpdate(int percent);

	void onFrameAvailable();

	void onNetworkStateChanged(NetworkState state);

	void onAttachVideoView(View videoView, int toScreenMode, int fromScreenMode);

	void onAttachSurfaceTexture(SurfaceTexture surfaceTexture, int textureName, View inlinePanel);

	void dispatchPlay();

	void dispatchPause(boolean isUserAction);

	void dispatchSeek(int position, int duration);

	void dispatchTouchEvent(MotionEvent event);

	void requestFullScreen(String playerId);

	void exitFullScreen(String playerId);

	void setScreenMode(int screenMode);

	void setVideoInfo(H5VideoInfo videoInfo);

	void setVideoPlayer(IH5VideoPlayer player);

	void loadUrl(String url, Map<String, String> headers);
}
