package com.tencent.mtt.video.internal.player;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.common.plugin.IQBZipPluginSessionListener;
import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.media.IWonderPlayerSessionListener;
import com.tencent.mtt.video.browser.export.player.ICallBackForP2P;
import com.tencent.mtt.video.browser.export.player.ICallBackForReleaseUI;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.mtt.video.browser.export.player.ILocalFileLister;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.MediaPlayerImpl;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer,
		IX5VideoPlayer, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.PlayerListener,
		IWonderPlayerSessionListener, IMediaPlayer.OnVideoSizeChangedListener,
		IMediaPlayer.OnUpdateSurfaceListener, ICallBackForReleaseUI, ICallBackForP2P,
		IPlayerControl, OnPlayConfirmListener, DownloadTaskObserver,
		IQBZipPluginSessionListener {

	/** 当前视频地址 **/
	public String mVideoUrl;
	public String mEpisodeUrl;
	/** 视频信息 **/
	H5VideoInfo mVideoInfo;
	/** 视频解码器SO session,负责加载SO **/
	WonderPlayerSoSession mWonderPlayerSession;
	/** 视频是否播放完毕 **/
	boolean mIsCompletioned;
	/** 播放器消息处理 **/
	Handler mHandler;
	public IH5VideoEpisoder mEpisoder;
	/** 功能开关 **/
	FeatureSupport mFeatureSupport;
	int mReducedWaitingTime;
	/** 视频播放标志 **/
	boolean mPlayStarted;
	/** 标题 **/
	String mVideoTitle;
	/** 移动网络下是否弹确认框 **/
	boolean mIsShowDlgToConfirm;
	/** 2G 3G情况下是否需要重新设置seek **/
	boolean m2G3GNeedSeek;
	/** 2G 3G 下是否取消了prepare **/
	boolean mCancelPrePareWhen2G3G;
	/** 2G 3G 停止时已经播放的时间 **/
	int m2G3GPauseTime;
	private boolean mIsProxySeeked;
	/** prepare后需要seek到的时间 **/
	protected int mSaveSeekTime;

	/** 请求的视频类型 */
	int mRequestType;

	protected boolean mShouldRetry;
	/** 2G 3G 下的暂停状态 **/
	int m2G3GPauseState;

	boolean mIsWebCorePlayerPlaying;
	private boolean mRequestActvieAgain;
	private Context mAppContext;

	/** 当前视频清晰度 **/
	public int mCurrentHDClarity;
	/** 是否正在切换清晰度 **/
	public boolean mVideoIsSwitchingHD;
	/** 上一个播放的视频 **/
	private String mLastVideoUrl;
	/** 是否由重试发起播放 **/
	private boolean mStartFromRetry;
	/** 数据沙盒是否没有空间**/
	private boolean mDataDirNoSpace;
	private boolean mIsRestoreViewWhenCrossPlayer;
	public boolean mIsActive;
	/** 是否已经做过实时统计 **/
	private boolean mIsRealStatDone;
	HashMap<String, Integer> mClarityCaches;
	/** 缓冲百分比 **/
	private int mCurrentBufferPercentage;
	public boolean mPlayerBuffering;
	/** 是否已经有缓冲 **/
	private boolean mHasBuffered;
	private boolean mIsPlayingCachedVideoUrl;
	IVideoScreenControl iScreenModeControl;
	/** 目前的播放模式 **/
	int mTiggerPlayMode;
	public H5VideoMediaController mMediaController;
	public int mPlayerState;
	private boolean mSeekByUser;
	public boolean mShouldShowPlayBtnIfNeeded;
	boolean mNotTryUseSystemPlayer;
	boolean mIsDestroyed;
	ILocalFileLister iLocalFileLister;
	/** 统计项 **/
	VideoStatData mVideoStatData;
	/** 视频CP信息 **/
	private VideoCpInfoHelper mVideoCpInfoHelper;

	/** video starts showing */
	@Override
	public void onVideoStartShowing(IMediaPlayer mp) {
		super.onVideoStartShowing(mp);
		LogUtils.d("H5VideoPlayer",
				"important time H5VideoPlayer::onVideoStartShowing()  isCrossingPlayerPending ="
						+ isCrossingPlayerPending());
		mVideoIsSwitchingHD = false;
		// State 3 and the control refresh are skipped when the qvod player was just paused.
		if (!pauseQVodPlayerIfNeed()) {
			mPlayerState = 3;
			updateControlView();
		}
		LogUtils.d("H5VideoPlayer", "getCurrentPosition1 = "
				+ this.getCurrentPosition());
		WonderPlayer wp = getWonderPlayer(mPlayer);
		// 延迟200ms再根据播放进度决定是否提示
		if (null != wp && wp.isUseFileCache()
				&& mReducedWaitingTime == 11 && !isLiveStreaming()) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtils.d("H5VideoPlayer", "getCurrentPosition2 = "
							+ H5VideoPlayer.this.getCurrentPosition());
					// Positions are in milliseconds; the hint shows only if playback is still
					// under one second after 200 ms.
					if (H5VideoPlayer.this.getCurrentPosition() < 1000) {
						mMediaController
								.makeText(TESResources
										.getString("video_download_reduce_all_time"));
						// Setting -1 breaks the == 11 check, so the hint shows at most once until
						// the value is set again.
						mReducedWaitingTime = -1;
					}
				}
			}, 200L);
		}
		mEpisoder.requestEpisodesIfNeed(mEpisodeUrl);
		mEpisoder.updateLivingIfNeed(isLiveStreaming());
		iScreenModeControl.updateLiteWindowIfNeed();
		// Crossed-from-SDK, live and SDK playback get no cover image or clarity sniffing.
		if (isCrossedFromSdk() || isLiveStreaming() || isSdkMode()) {

		} else {
			mEpisoder.createCoverImage(mVideoUrl);
			if (!mVideoCpInfoHelper.reqCpInfoIfNeed(mWebUrl)
					&& !this.videoCpCan(2))
				sniffClarityHDIfNeed();
		}
		mVideoStatData.statConnectTime();
		mVideoStatData.mPlayerErrorCode = 0;
		// -1 means unset, so only the first connection time is recorded.
		if (mVideoStatData.mDataFlowTime == -1L && null != wp) {
			mVideoStatData.mDataFlowTime = wp.getConnTime();
		}
		if (mFeatureSupport.support(16L)
				&& !mIsRealStatDone) {
			doRealTimeStat("videostart");
		}
		acquireWakeLock();
		if (null != iLocalFileLister && iLocalFileLister.fetchNextLocalInfo()) {
			updateControlView();
			showHintToPlayNextEpisode();
		}
		mMediaController.onVideoStartShowing();
	}

	void sniffClarityHDIfNeed() {
		if (null != mVideoInfo && mVideoInfo.mFromWhere == 1) {
			// A cached sniff result is reported straight to the UI instead of sniffing again.
			if ((null != mClarityCaches && mClarityCaches
					.containsKey(mVideoInfo.mWebUrl))) {
				// 如果已经sniff过，就直接告诉UI 结果就行了
				mMediaController.onSniffCompleted();
			} else {
				SnifferObserverInPlayer sniffLisenter = new SnifferObserverInPlayer();
				sniffLisenter.mSniffMode = 1;
				VideoManager.getInstance().getVideoHost()
						.sniffHtml5Video(mWebUrl, mCurrentHDClarity, sniffLisenter);
			}
		}
	}

	/** retry to play **/
	public void retryPlay(boolean needReset) {
		mStartFromRetry = false;

		// Because || binds looser than the && chain, a full data directory alone marks the next
		// start as a retry, whatever the player type or network.
		if ((mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER || (mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER && mNotTryUseSystemPlayer))
				&& CpuInfoUtils.isSupportedCPU()
				&& H5VideoPlayer.this.isLocalOrCachedFile(mVideoUrl)
				&& isMobileNetWork() || mDataDirNoSpace) {
			mStartFromRetry = true;
		}
		// Allows the real-time start stat to be sent again for the retried playback.
		mIsRealStatDone = false;
		if (needReset) {
			reset();
		}
		// The proxy restarts playback only when no episode request was made.
		if (!mEpisoder.retryReqEpisode()) {
			mCurProxy.dispatchPlay();
		}
	}

	boolean shouldAskWhenMobileNetwork() {
		return mFeatureSupport.support(1024L);
	}

	/** startPlay **/
	public void startPlay() {
		QBServiceProxy.getInstance(mAppContext).addUserAction(556);
		mShouldRetry = false;
		mRequestActvieAgain = false;

		// Activation is requested only for user-started playback outside the prefetch page.
		if (!mCurProxy.isInPrefetchPage() && isUserActionPlay()) {
			VideoManager.getInstance().requestActive(H5VideoPlayer.this);
		}
		if (null == mWonderPlayerSession) {
			mWonderPlayerSession = WonderPlayerSoSession
					.getInstance(mAppContext);
		}
		// Request type 1 with the system player skips SO loading and posts the same 211 message a
		// successful prepare sends.
		if (mRequestType == 1
				&& mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {

			Message message = mHandler.obtainMessage(211);
			mHandler.sendMessage(message);
		} else if (isMobileNetWork() && mIsShowDlgToConfirm
				&& !isLocalOrCachedFile(mVideoUrl)
				&& shouldAskWhenMobileNetwork()) {
			// onPrepareFinished reads this flag to suppress error messages for a prepare abandoned
			// while the prompt is pending.
			mCancelPrePareWhen2G3G = true;
			// The confirm dialog is shown only while active; the cancel flag is set either way.
			if (mIsActive) {
				showPlayConfirmMttDlg();
			}
		} else {
			boolean loadSoLocal = false;
			// A local SO load is requested only for local or cached files on a mobile network, and
			// never on the first start after a qualifying retry.
			if (isLocalOrCachedFile(mVideoUrl) && isMobileNetWork()
					&& !mStartFromRetry) {
				loadSoLocal = true;
			}
			mWonderPlayerSession.prepareSoSessionIfNeed(mRequestType, this,
					loadSoLocal, true);
		}

	}

	/** 暂停网页内核的播放并更新控制栏 **/
	protected void pauseWebCore() {
		dispatchPauseWebCore();
		mPlayerState = 0;
		mShouldShowPlayBtnIfNeeded = true;
		mPlayStarted = false;
		updateControlView();
	}

	/** 未prepare时先把网页内核的进度置到1，再通知其暂停 **/
	protected void dispatchPauseWebCore() {
		LogUtils.d("H5VideoPlayer", "dispatchPauseWebCore");
		// Before state 2 getDuration returns -1, so the web core is moved to position 1 and told
		// that duration before it is paused.
		if (mCurrentState < 2) {
			mCurProxy.dispatchSeek(1, getDuration());
			mCurProxy.onTimeUpdated(1);
		}
		mCurProxy.dispatchPause(true);
	}

	public void onPrepareStart() {
		LogUtils.d("H5VideoPlayer", "PlayerSession, onPrepareStart ");
		Message msg = mHandler.obtainMessage(111);
		msg.sendToTarget();
	}

	/** so 加载结束：成功则切换播放器，失败则发送错误消息 **/
	public void onPrepareFinished(int status, int errorCode) {
		LogUtils.d("H5VideoPlayer", "PlayerSession, onPrepareFinished status = "
				+ status + " errorCode = " + errorCode);
		mStartFromRetry = false;
		if (status == 0) {
			mNotTryUseSystemPlayer = false;
			mDataDirNoSpace = false;
			Message message = mHandler.obtainMessage(211);
			message.obj = mVideoView;
			mHandler.sendMessage(message);
		} else if (!mCancelPrePareWhen2G3G || status == 15) {
			if (errorCode == 19) {
				// This flag makes the next retryPlay set mStartFromRetry, so startPlay will not
				// force a local SO load.
				mDataDirNoSpace = true;
			}
			Message message = mHandler.obtainMessage(213);
			message.arg1 = 201;
			message.arg2 = errorCode;
			mHandler.sendMessage(message);
		}
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		super.onInfo(mp, what, extra);
		LogUtils.d("H5VideoPlayer", "J H5VideoIsolateView::onInfo()");
		// 701 and 702 are the standard media player buffering start and end codes.
		if (what == 701) {
			mPlayerBuffering = true;
		} else if (what == 702) {
			mPlayerBuffering = false;
		} else if (mPlayerType != IMediaPlayer.PlayerType.SYSTEM_PLAYER
				&& (what == 790)) {
			mMediaController.updateVideoLoadingPercent(extra);
		} else if (mPlayerType != IMediaPlayer.PlayerType.SYSTEM_PLAYER
				&& (what == 810)) {
			if (isMobileNetWork()) {
				// Pauses and asks only if a surface exists and the feature asks on mobile;
				// otherwise playback continues and the position is kept for a later seek.
				if (m2G3GPauseState != 4 && mIsOnSurfaceAvailable
						&& shouldAskWhenMobileNetwork()) {
					m2G3GPauseTime = getCurrentPosition();
					dispatchPause(false);
					LogUtils.d("H5VideoPlayer",
							"onInfo() -> showContinuePlayConfirmMttDlg()");
					showContinuePlayConfirmMttDlg();
				} else { // otherwise, still playing
					m2G3GPauseTime = getCurrentPosition();
					m2G3GNeedSeek = true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null unless mp is a MediaPlayerImpl.
	 */
	public static IMediaPlayer getMediaPlayer(IMediaPlayer mp) {
		IMediaPlayer mediaPlayer = null;
		if (mp instanceof MediaPlayerImpl) {
			MediaPlayerImpl mpImpl = (MediaPlayerImpl) mp;
			mediaPlayer = mpImpl.getMediaPlayer();
		}
		return mediaPlayer;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		super.onPrepared(mp);
		LogUtils.d("H5VideoPlayer", "onPrepared,mRequestType=" + mRequestType);

		if (mRequestType != 2) {
			QBZipPluginSessionManager.DecodeType dt = QBZipPluginSessionManager.DecodeType.UNKNOW;
			if(mPlayer != null){
				// Assumes mPlayer is a MediaPlayerImpl; any other type throws ClassCastException
				// here.
				dt = ((MediaPlayerImpl) mPlayer).getCurPlayerDecodeType();
			}
			mVideoStatData.statOnPrepared(this, mp, mp.getVideoWidth(),
					mp.getVideoHeight(), dt);
			if (!TextUtils.isEmpty(mVideoTitle)) {
				try {
					// UTF-8 is always available in Java, so the default-charset fallback is not
					// expected to run.
					mVideoStatData.mTitle = mVideoTitle.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					mVideoStatData.mTitle = mVideoTitle.getBytes();
				}
			}
		}

		LogUtils.d("H5VideoPlayer", "onPrepared seekTo mSaveSeekTime="
				+ mSaveSeekTime + ";mIsProxySeeked=" + mIsProxySeeked);

		// A negative mSaveSeekTime means no pending seek; mIsProxySeeked chooses a direct seek
		// over a proxy-dispatched one.
		if (mSaveSeekTime >= 0) {
			if (mIsProxySeeked) {
				seek(mSaveSeekTime);
			} else {
				LogUtils.d("H5VideoPlayer", "onPrepared seekTo mSaveSeekTime="
						+ mSaveSeekTime);
				seekTo(mSaveSeekTime, false);
			}
		}
		// Without a surface, neither start nor pause runs; only the seek and stats above happen.
		if (!mIsOnSurfaceAvailable) {
			LogUtils.d("H5VideoPlayer",
					"H5VideoPlayer::onPrepared(), mReleased = true, return");
		} else {

			if (!mIsWebCorePlayerPlaying) {
				pause(false, true);
			} else {
				start();
			}
			// Runs after start so playback that began while the activity is in the background is
			// paused again.
			if (!VideoManager.getInstance().isActivityActived()) {
				dispatchPause(false); 
			}
			if (isLiveStreaming()) {
				mHandler.sendEmptyMessageDelayed(119, 0L);
			}
		}
	}

	/**
	 * qvod 播放器且网页内核未在播放时暂停
	 * 
	 * @return 是否做了暂停
	 **/
	private boolean pauseQVodPlayerIfNeed() {
		if (isQVodPlayer() && !mIsWebCorePlayerPlaying) {
			pause(false, true);
			return true;
		}
		return false;
	}

	/** 退出全屏 **/
	public void restoreScreen() {
		LogUtils.d("H5VideoPlayer",
				"J H5videoPlayer::restoreScreen(): mScreenControl.getScreenMode()="
						+ iScreenModeControl.getScreenMode());
		mCurProxy.exitFullScreen(getPlayerId());
		if (!isStandardFullScreen()) {
			VideoManager.getInstance().exitFullScreen(getPlayerId());
		}
	}

	/**
	 * 切换屏幕
	 **/
	public void switchScreen(int toWhichScreen) {
		if (!mIsDestroyed) {
			initViews();
			if (mVideoInfo != null) {
				iScreenModeControl.initLiteWndParams(mVideoInfo.mLiteWndPosX,
						mVideoInfo.mLiteWndPosY, mVideoInfo.mLiteWndWidth,
						mVideoInfo.mLiteWndHeight);
			}
			iScreenModeControl.switchScreen(toWhichScreen, false);
			if (mMediaController != null) {
				mMediaController.switchScreen(toWhichScreen);
			}
		}
	}

	public boolean supportGoToMyVideo() {
		return VideoManager.getInstance().getVideoHost().supportGoToMyVideo();
	}

	public boolean canAddFavorite() {
		return mFeatureSupport.support(2L);
	}

	/**
	 * 给外部提供的接口,通知播放器播放
	 * */

	public void dispatchPlay() {
		LogUtils.d("H5VideoPlayer", "mIsWebCorePlayerPlaying ="
				+ mIsWebCorePlayerPlaying + ",mCurrentState = " + mCurrentState);
		if (mIsWebCorePlayerPlaying) {
			if (mPlayer != null && mCurrentState == 2
					&& !mPlayer.isPlaying() && !isAlertDialogShowing()) {
				start();
			}
		} else {
			mCurProxy.dispatchPlay();
		}
	}

	/**
	 * 给外部提供的接口,通知播放器暂停
	 * */
	public void dispatchPause(boolean isUserAction) {
		LogUtils.d("H5VideoPlayer", "dispatchPause,isUserAction = "
				+ isUserAction);
		// The local player is paused only while playing, but the proxy is always notified.
		if (isPlaying()) {
			pause(false, isUserAction);
		}
		mCurProxy.dispatchPause(isUserAction);
	}

	@Override
	public int getDuration() {
		// Returns -1 unless the state is 2 and a player exists.
		if (mCurrentState == 2 && mPlayer != null) {
			LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::getDuration() = "
					+ mPlayer.getDuration());
			return mPlayer.getDuration();
		}
		return -1;
	}

	@Override
	public int getCurrentPosition() {
		int currentPosition = -1;
		
		// Player exceptions are swallowed and reported as -1.
		if (mCurrentState == 2 && mPlayer != null) {
			try{
			currentPosition = mPlayer.getCurrentPosition();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		LogUtils.d("H5VideoPlayer", "getCurrentPosition = " + currentPosition);
		return currentPosition;
	}

	/**
	 * 该函数为api ；供外部调用；通过代理分发seek**/
	public void seekTo(int pos, boolean isUserAction) {
		LogUtils.d("H5VideoPlayer", "H5VideoPlayer::seekTo()  pos = " + pos);
		mSeekByUser = isUserAction;
		// The seek goes through the proxy, not straight to the player; mSeekByUser records its
		// origin first.
		mCurProxy.dispatchSeek(pos, getDuration());
	}

	@Override
	public boolean isPlaying() {
		boolean isPlaying = false;
		if (mCurrentState == 2 && mPlayer != null) {
			isPlaying = mPlayer.isPlaying();
		}
		LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::isPlaying = "
				+ isPlaying);
		return isPlaying;
	}

	/** stop play and reset all members **/
	void reset() {
		LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::reset() thread = "
				+ Thread.currentThread());
		resetPlayer();
		cancelNoDataTimerInstance();
		// Clears per-video state so the next URL starts from zero buffering, no completion and no
		// surface.
		this.mDecodeType = null;
		this.mHasBuffered = false;
		this.mIsPlayingCachedVideoUrl = false;
		releaseSufaceTexture();
		this.mCurrentBufferPercentage = 0;
		this.mIsHardwareMode = false;
		this.mIsCompletioned = false;
		mIsOnSurfaceAvailable = false;
		// Must run before mVideoUrl is cleared, or the previous URL is lost.
		mLastVideoUrl = mVideoUrl;
		mVideoUrl = null;
		mVideoInfo = null;
		mWebUrl = null;
		mVideoIsSwitchingHD = false;
		mTiggerPlayMode = 0;

		{
			mEpisoder.reset();

			mIsRestoreViewWhenCrossPlayer = false;
			mVideoWidth = 0;
			mVideoHeight = 0;
			cancelPlayNextEpisodeHintIfNeed();
			if (null != iLocalFileLister)
				iLocalFileLister.reset();
			iScreenModeControl.reset();
		}
	}

	/** stop player **/
	protected void resetPlayer() {
		QBServiceProxy.getInstance(mAppContext).addUserAction(561);
		stopPlay(true);
		mMediaController.onReset();
		this.mPlayStarted = false;
		this.mPlayerState = -1;
		updateControlView();
		saveVideoStatData();
	}

	public void saveVideoStatData() {
		if(mVideoStatData.mIsActive){
			mVideoStatData.save();
		}
	}

	private void destroy() {
		LogUtils.d("H5VideoPlayer", "destroy()");
		mDataDirNoSpace = false;
		mEpisoder.setIsLiving(isLiveStreaming());
		mEpisoder.requestEpisodesIfNeed(mEpisodeUrl);
		QBServiceProxy.getInstance(mAppContext).addUserAction(554);
		// switchScreen checks this flag and does nothing once it is set.
		mIsDestroyed = true;
		// The web core is paused only for proxy type 3 while it is playing.
		if (mCurProxy.getProxyType() == 3
				&& mIsWebCorePlayerPlaying) {
			pauseWebCore();
		}

		if (mFeatureSupport.support(16L)
				&& !mIsRealStatDone) {
			doRealTimeStat("destroy");
		}
		if (null != mWonderPlayerSession) {
			// The pending messages are removed only when a session exists.
			mWonderPlayerSession.stopDownloadPlugin(mRequestType,false);// 停止mWonderPlayerSession的下载。
			// Drops queued SO session results so message 211 cannot switch players on a destroyed
			// instance.
			mHandler.removeMessages(111);
			mHandler.removeMessages(211);
			mHandler.removeMessages(109);
			mHandler.removeMessages(110);
		}
		destroyView();
		resetPlayer();

		restoreScreen();
		VideoManager.getInstance().restoreScreenStatus();

		// purge then cancel drops pending tasks and stops the timer; nulling it keeps this from
		// running twice.
		if (null != mTimeUpdateTimer) {
			mTimeUpdateTimer.purge();
			mTimeUpdateTimer.cancel();
			mTimeUpdateTimer = null;
		}

		VideoManager.getInstance().destroyVideoPlayer(this);
		mCurProxy.setVideoPlayer(null);
		DownloadServiceProxy.getInstance(VideoManager
				.getInstance().getApplicationContext()).removeTaskObserver(this);
		QBServiceProxy.getInstance(mAppContext).addUserAction(559);

	}

	/**
	 *@return  the percent of buffered video, 本地或已缓存的文件视为100%
	 */
	public int getBufferPercentage() {
		// The 100 is cached until reset sets the percentage back to 0.
		if (mCurrentBufferPercentage == 0 && isLocalOrCachedFile(mVideoUrl)) {
			mCurrentBufferPercentage = 100;
		}
		return mCurrentBufferPercentage;
	}

	/**
	 *  live stream
	 */
	@Override
	public boolean isLiveStreaming() {
		// False whenever no player exists.
		return mPlayer != null && mPlayer.isLiveStreaming();
	}

}
