package com.tencent.mtt.video.internal.player;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.solletia.player.core.player.NativePlayerWrapper;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.common.plugin.IQBZipPluginSessionListener;
import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.media.IWonderPlayerSessionListener;
import com.tencent.mtt.video.browser.export.player.ICallBackForP2P;
import com.tencent.mtt.video.browser.export.player.ICallBackForReleaseUI;
import com.tencent.mtt.video.browser.export.player.ILocalFileLister;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer,
		IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.PlayerListener, IWonderPlayerSessionListener,
		IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnUpdateSurfaceListener,
		ICallBackForReleaseUI, ICallBackForP2P, IPlayerControl, OnPlayConfirmListener, DownloadTaskObserver,
		IQBZipPluginSessionListener {
	ILocalFileLister iLocalFileLister;
	IVideoScreenControl iScreenModeControl;
	boolean mIsCompletioned = false;
	boolean mIsDestroyed = false;

	public boolean mDiscardPlayFromProxy;
	private boolean mNetWorkChanged;
	private boolean mIsRestoreViewWhenCrossPlayer;
	int m2G3GPauseState;
	public H5VideoMediaController mMediaController;
	public boolean mIsActive;
	FeatureSupport mFeatureSupport;
	private VideoCpInfoHelper mVideoCpInfoHelper;
	int mSniffVideoID;
	boolean mIsWebCorePlayerPlaying;
	public int mActivityState;
	private int mCurrentBufferPercentage;
	int m2G3GPauseTime;
	private String mJumpUrl;
	public String mVideoUrl;
	String mVideoTitle;
	int mRequestType;
	private boolean mHasBuffered;
	private boolean mRequestActvieAgain;
	private SubtitleController mSubttileController;
	private int mVideoType;
	public boolean mPlayerBuffering;
	public int mPlayerState;
	VideoStatData mVideoStatData;
	Handler mHandler;

	private final static class TimeupdateTask extends TimerTask {
		private H5VideoPlayer mPlayer;

		public TimeupdateTask(H5VideoPlayer player) {
			this.mPlayer = player;
		}

		public void run() {
			mPlayer.onTimeUpdated();
		}
	}

	/**
	 * Resolves the domain IP at minimum priority and posts it to mHandler as message 300 with the
	 * URL and IP in a Bundle.
	 */
	private class GetIpThread extends Thread {
		String mReqIpUrl = null;

		public GetIpThread(String reqUrl) {
			super("videoGetIpThread");
			mReqIpUrl = reqUrl;
			setPriority(Thread.MIN_PRIORITY);
		}

		@Override
		public void run() {
			String ip = UrlUtils.getDomainIp(mReqIpUrl);
			LogUtils.d("H5VideoPlayer", "ip = " + ip);
			Message msg = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("key_get_ip_url", mReqIpUrl);
			bundle.putString("key_url_ip", ip);
			msg.setData(bundle);
			msg.what = 300;
			mHandler.sendMessage(msg);
		}
	}

	private void start() {
		LogUtils.d("H5VideoPlayer", "start()");
		if (mPlayer == null || !isUserActionPlay())
			return;

		// Without a surface, only the intended state is recorded; playback starts later through
		// the active request.
		if (!mIsOnSurfaceAvailable) {
			if (mIsWebCorePlayerPlaying) {
				mPlayerState = 3;
				VideoManager.getInstance().requestActive(this);
			}
			return;
		}
		LogUtils.d("H5VideoPlayer","h5videoplayer start this: "+this+" mCurProxy.isInPrefetchPage() " +mCurProxy.isInPrefetchPage() );
		// A player on a prefetch page is paused instead of started.
		if (mCurProxy.isInPrefetchPage()) {
			dispatchPause(false);
			return;
		}

		if (mCurrentState == 2 && !isPlaying()) {
			// Cancel any running timer so two update timers never run together.
			cacelTimer();
			mTimeUpdateTimer = new Timer();
			try {
				// Fires every 250 ms after a 250 ms delay. If scheduling throws an Error, the
				// timer is dropped and playback goes on without time updates.
				mTimeUpdateTimer.schedule(new TimeupdateTask(this), 250, 250);
			}catch(Error e){
				e.printStackTrace();
				LogUtils.e("H5VideoPlayer", e);
				mTimeUpdateTimer = null;
			}
			mPlayer.setOnVideoStartShowingListener(this);
			
			// The first start after construction skips requestActive and only sets the flag; every
			// later start requests active again.
			if(mRequestActvieAgain)
				VideoManager.getInstance().requestActive(this);
			else
				mRequestActvieAgain = true;
			
			doStart();
			mCurProxy.onPlayed();
			LogUtils.d("H5VideoPlayer", "start acquireWakeLock");
			mPlayerState = 3;
			if (isQVodPlayer()) {
				updateControlView();
			}
			if (isWonderPlayer() && (mPlayer.getVideoHeight() == 0 || mPlayer.getVideoWidth() == 0)) {
				updateControlView();
			}
			// Clear completion so a later mobile-network pause records the real position instead
			// of 0.
			mIsCompletioned = false; //重置完成状态
			mPlayerBuffering = false;
		}

		if (hasNextEpisode()) {
			showHintToPlayNextEpisode();
		}
	}
	protected void doStart() {
		// Audio focus and, in hardware mode, the surface texture are set up before
		// mPlayer.start().
		VideoManager.getInstance().requestAudioFocus();
		if (isCurrentHardwareMode()) {
			initSurfaceTextrueIfNeed();
		}
		mPlayer.start();
		LogUtils.d("H5VideoPlayer","mPlayer.start");
		acquireWakeLock();
		
		if (getScreenMode() == 102) {
			LogUtils.d("H5VideoPlayer","doStart requestFullscreen");			
			requestFullScreenIfNeed();
		}

		if (mSubttileController != null) {
			mSubttileController.setPlay();
		}
		mMediaController.onStart();
	}
	
	public void requestFullScreenIfNeed() {
		if(!isStandardFullScreen()) {
			VideoManager.getInstance().requestFullscreen(getPlayerId());
		}
	}

	private void cancelPlayNextEpisodeHintIfNeed(){
		if (mShowHintToPlayNextEpisode != null) {
			mHandler.removeCallbacks(mShowHintToPlayNextEpisode);
		}
	}
	Runnable mShowHintToPlayNextEpisode;
	private void showHintToPlayNextEpisode() {
		// Drop any queued check first so only one hint chain runs at a time.
		cancelPlayNextEpisodeHintIfNeed();
		//当前播放的集数包含下一集并且播放器正在播放
		if ((iLocalFileLister == null || iLocalFileLister.fetchNextLocalInfo())&& isPlaying()) {
			// The runnable is built once and reused so removeCallbacks can find the queued
			// instance.
			if (mShowHintToPlayNextEpisode == null) {
				mShowHintToPlayNextEpisode = new Runnable() {
					@Override
					public void run() {
						if (isPlaying()) {
							//播放时间在最后10s
							if (getDuration() - 10000 < getCurrentPosition()
									&& iScreenModeControl.getScreenMode() != 101) {
								if (iLocalFileLister != null && iLocalFileLister.fetchNextLocalInfo()) {
									H5VideoInfo info = iLocalFileLister.getNextVideoInfo();
									if(info != null) {
										mMediaController.makeText(TESResources
												.getString("video_hint_to_play_next_local_video")
												+ " " + info.mWebTitle);
									}
								} else {
									mMediaController.makeText(TESResources.getString("video_hint_to_play_next_video"));
								}
							} else {
								mHandler.postDelayed(mShowHintToPlayNextEpisode, 5 * 1000);
							}
						}
					}
				};
			}
			mHandler.post(mShowHintToPlayNextEpisode);
		}
	}
	
	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		LogUtils.d("H5VideoPlayer", "onBufferingUpdate :" + percent);
		mHasBuffered = true;
		// The mobile-network warning is shown once per network change.
		if (mNetWorkChanged) {
			if (isMobileNetWork()) {
				mMediaController.makeText(TESResources.getString("video_wifi_to_2g3g_msg"));
			}
			mNetWorkChanged = false;
		}
		if (!isMobileNetWork() && percent > 0 && percent <= 100) {
			mMediaController.showBufferingProgress(percent);
		}
		// Only 1..99 reports Loading; 0 and 100 both report Loaded.
		if (percent > 0 && percent < 100)
			mCurProxy.onNetworkStateChanged(IH5VideoProxy.NetworkState.Loading);
		else
			mCurProxy.onNetworkStateChanged(IH5VideoProxy.NetworkState.Loaded);
		mCurProxy.onBufferingUpdate(percent);
		mCurrentBufferPercentage = percent;
	}

	private void pause(boolean isStopDownload, boolean pausedByUser) {
		LogUtils.d("H5VideoPlayer", "H5VideoPlayer::pause()");
		cancelPlayNextEpisodeHintIfNeed();
		if ((mPlayer != null) && (mCurrentState == 2)) {
			if (mSubttileController != null) {
				mSubttileController.setPause();
			}
			// An inactive player or a forced stop also halts the download; otherwise playback
			// pauses and, on mobile data for a remote file, the resume position is kept (0 if
			// completed).
			if (isStopDownload || !mIsActive) {
				mPlayer.pause_player_and_download();
				mCurProxy.onNetworkStateChanged(IH5VideoProxy.NetworkState.Idle);
			} else {
				doPause();
				if (isMobileNetWork() && !isLocalOrCachedFile(mVideoUrl)) {
					if (mIsCompletioned) {
						m2G3GPauseTime = 0;
					} else {
						m2G3GPauseTime = getCurrentPosition();
					}
					// Keep an earlier pause reason; only an unset state becomes 4.
					if (m2G3GPauseState == 0)
						m2G3GPauseState = 4;
					pauseDownload(false);
				}
			}
			LogUtils.d("H5VideoPlayer", "pause releaseWakeLock,mUserPauseAction:" + pausedByUser);
			// State 4 is set only for a user pause or the system player.
			if (pausedByUser || this.mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
				mPlayerState = 4;
			}
			updateControlView();
		}
		// These steps run even when the player was not in state 2.
		mCurProxy.onPaused();
		releaseWakeLock();
		cacelTimer();
		restoreViewWhenCrossPlayer();
	}
	public void restoreViewWhenCrossPlayer() {
		if (!mIsRestoreViewWhenCrossPlayer && isCrossedWonderPlayerFromSdk()) {
			// The flag makes the restore run only once.
			mIsRestoreViewWhenCrossPlayer = true;
			updateControlView();
			iScreenModeControl.restoreViewAfterChangeWnd();
		}
	}

	@Override
	public void onSurfaceDestroyed() {
		mDiscardPlayFromProxy = false;
		LogUtils.d("H5VideoPlayer", "onSurfaceDestroyed");
		if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
			release(true);
		} else {
			// Non-system players keep their state only when in state 2; otherwise they fully
			// release.
			release(mCurrentState == 2 ? false : true);
		}
	}

	public int getVideoType() {
		// Outside state 2 the last computed type is returned unchanged.
		if (mCurrentState == 2) {
			if ("mpegts".equalsIgnoreCase(mPlayer.getData(1))) {
				mVideoType = IMediaPlayer.VideoType.M3U8.value();
			} else if (mPlayer.isLiveStreaming()) {
				mVideoType = IMediaPlayer.VideoType.M3U8LIVE.value();
			} else {
				mVideoType = IMediaPlayer.VideoType.MP4.value();
			}
		}
		return mVideoType;
	}
	@Override
	public void onSeekComplete(IMediaPlayer mp) {
		super.onSeekComplete(mp);
		restoreViewWhenCrossPlayer();
		mMediaController.onSeekComplete(mp);
		try{
			if(mSubttileController != null) {
				mSubttileController.seekReset();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onHaveVideoData(IMediaPlayer mp) {
		mMediaController.onHaveVideoData();
		cancelNoDataTimerInstance();
	}

	@Override
	public void onNoVideoData(IMediaPlayer mp) {
		mMediaController.updateUIState(mPlayerState);
		mMediaController.onNoVideoData(isLocalOrCachedFile(mVideoUrl));
		// Canceled by onHaveVideoData if data arrives within 5000 ms.
		firedNoDataTimerInstance(5000);
	}

	public void dispatchTouchEvent(MotionEvent ev) {
		mCurProxy.dispatchTouchEvent(ev);
	}

	@Override
	public void onVideoSizeChanged(IMediaPlayer mp, int width,int height) {
		// Size and texture buffer are updated before the view check, so they apply even without a
		// view.
		mVideoWidth = width;
		mVideoHeight = height;	
		updateSufaceTextureSize();
		if (mVideoView == null) return;

		if (mRequestType == 2) {
			mVideoStatData.statOnPrepared(this, mp, width, height, QBZipPluginSessionManager.DecodeType.UNKNOW);
			if (!TextUtils.isEmpty(mVideoTitle)) {
				try {
					mVideoStatData.mTitle = mVideoTitle.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					// Falls back to the platform default charset.
					mVideoStatData.mTitle = mVideoTitle.getBytes();
				}
			}
			mVideoView.setVideoSize(width, height);
			LogUtils.d("H5VideoPlayer", "onVideoSizeChanged:,width:" + width + ",height:" + height);
		} else {
			mVideoView.setVideoSize(width, height);
		}
	}
	
	public void updateSufaceTextureSize() {
		// SurfaceTexture.setDefaultBufferSize needs API 15, hence the SDK check.
		if (this.isCurrentHardwareMode() && DeviceUtils.getSdkVersion() > 14) {
			SurfaceTexture surfaceTexture = this.initSurfaceTextrueIfNeed();
			surfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
		}
	}

	void startStat() {
		if (this.isCrossedFromSdk())
			return;
		mVideoStatData.mIsActive = true;
		mVideoStatData.statStartTime();
		mVideoStatData.mSourcePageUrl = this.getWebUrl();
		mVideoStatData.mIp = VideoManager.getInstance().getVideoHost().getLocalIp();
		
		// Checks run in order; the first match sets mFrom, so SDK mode wins over a local file.
		if (this.isSdkMode()) {
			mVideoStatData.mFrom = 4;
		}else if(VideoManager.getInstance().getVideoHostType() == 2) {
			mVideoStatData.mFrom = 2;
		} else if (mSniffVideoID != -1) {
			mVideoStatData.mFrom = 0;
		} else if(FileUtils.isLocalFile(mVideoUrl)) {
			mVideoStatData.mFrom = 1;
		} else {
			mVideoStatData.mFrom = 3;
		}
		
		this.statNetWorkType();

		// local videos need no server ip lookup
		if (mVideoStatData.mFrom != 1) {
			// The lookup runs off the handler thread; the result comes back as message 300.
			Thread getIpThread = new GetIpThread(getReqIpUrl());
			getIpThread.start();
		}
	}

	String getReqIpUrl() {
		// A non-empty jump URL is preferred over the video URL.
		return TextUtils.isEmpty(mJumpUrl) ? mVideoUrl : mJumpUrl;
	}

	public void onDownloadStart(int totalSize) {
		LogUtils.d("H5VideoPlayer", "PlayerSession, onDownloadStart  totalSize = " + totalSize);
		// Handled on mHandler's thread as message 109, with the total in arg1.
		Message msg = mHandler.obtainMessage(109);
		msg.arg1 = totalSize;
		msg.sendToTarget();
	}

	public void onDownloadProgress(int downloadSize) {
		LogUtils.d("H5VideoPlayer", "PlayerSession, onDownloadProgress  progress = " + downloadSize + "%");
		// Handled on mHandler's thread as message 110, with the progress in arg1.
		Message msg = mHandler.obtainMessage(110);
		msg.arg1 = downloadSize;
		msg.sendToTarget();
	}

	void onTimeUpdated() {
		// Runs on the timer thread; message 112 moves the update onto mHandler's thread.
		Message msg = mHandler.obtainMessage(112);
		msg.sendToTarget();
	}

	public int getVideoID() {
		H5VideoEpisodeInfo epInfo = getEpisodeInfo();
		int videoId = 0;
		if (epInfo != null)
			videoId = (int) VideoDbUtils.getVideoId(epInfo.mDramaId);
		// With no episode or no stored id, the sniffed id is returned, which may be -1.
		if (videoId == 0)
			videoId = mSniffVideoID;
		
		return videoId;
	}
	
	public boolean canPagePlay() {
		if(!isCanAttachVideoToWebView()) {
			return false;
		}
		return mCurProxy.canPagePlay();
	}
	
	public boolean canDownloadVideo() {
		// Needs feature bit 1, a non-empty video URL and CP info for the page URL.
		if (!mFeatureSupport.support(1L) || TextUtils.isEmpty(mVideoUrl) 
			|| !mVideoCpInfoHelper.hasReqCpInfo(mWebUrl)) {
			return false;
		}
		//本地视频pageurl==videourl过频；pageurl为空的本地视频不给下载
		return !FileUtils.isLocalFile(mVideoUrl.trim()) ||
				(!TextUtils.equals(mVideoUrl, mWebUrl) && !TextUtils.isEmpty(mWebUrl));
	}

	
	@Override
	public boolean isLocalVideo() {
		return !TextUtils.isEmpty(mVideoUrl) && isLocalOrCachedFile(mVideoUrl.trim());
	}
	

	public void doFullScreenOrInline() {
		// Only toggles between 101 and 102; other modes are left as they are.
		if (this.iScreenModeControl.getScreenMode() == 101) {
			this.switchScreen(102);
		} else if (this.iScreenModeControl.getScreenMode() == 102) {
			this.switchScreen(101);
		}
	}

	public void deActivePlayer() {
		// Once inactive, later pauses also stop the download.
		mIsActive = false;
		if (mCurrentState == 2 && mVideoView != null) {
			mVideoView.hideSurfaceView();
		}
	}

	public void doExitPlay(boolean backToCompent) {
		LogUtils.d("H5VideoPlayer", "doExitPlay " + mCurProxy.getProxyType());
		// Proxy types 2 and 3 tear the player down; type 1 only pauses and leaves full screen; the
		// read page is activated in every case.
		if (mCurProxy.getProxyType() == 2
				|| mCurProxy.getProxyType() == 3) {
			destroy();
			stopQVodService();
		} else if (mCurProxy.getProxyType() == 1) {
			// if exit full screen, just do pause
			dispatchPause(true);
			// When neither the web core nor this player is active, the download is stopped as
			// well.
			if (!mIsWebCorePlayerPlaying && !mIsActive) {
				pause(true, true);
			}
			if (this.iScreenModeControl.getScreenMode() == 103
					|| this.iScreenModeControl.getScreenMode() == 102) {
				this.switchScreen(101);
			}
			if (backToCompent)
				this.release(true);
		}
		activeReadPageIfNeed();
	}

	protected void stopQVodService() {
		NativePlayerWrapper.stopP2pService();
	}

	public void moveTaskBackground() {
		VideoManager.getInstance().getVideoHost().reqMoveTaskBackground();
	}
	
	public void activeReadPageIfNeed() {
		VideoManager.getInstance().getVideoHost().activeReadPageIfNeed();
	}

	public View getVideoView() {
		return mVideoView;
	}

	public void pause(boolean userAction) {
		LogUtils.d("H5VideoPlayer", "pause() from proxy");
		// Calls after destroy are ignored.
		if (mIsDestroyed)
			return;

		mIsWebCorePlayerPlaying = false;
		// State 6 is recorded only for activity state 4 when no earlier pause reason is set.
		if (mActivityState == 4 && m2G3GPauseState == 0) {
			m2G3GPauseState = 6;
		}
		pause(false, userAction);
	}

}
