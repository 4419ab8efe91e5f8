package com.tencent.mtt.video.internal.player;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.common.http.Apn;
import com.tencent.common.plugin.IQBZipPluginSessionListener;
import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.media.IWonderPlayerSessionListener;
import com.tencent.mtt.video.browser.export.player.ICallBackForP2P;
import com.tencent.mtt.video.browser.export.player.ICallBackForReleaseUI;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.mtt.video.browser.export.player.ILocalFileLister;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.internal.engine.ScreenBrightnessManager;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.MediaPlayerImpl;
import com.tencent.mtt.video.internal.media.MediaPlayerSelector;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import java.util.HashMap;
import java.util.Timer;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer,
		IX5VideoPlayer,
		IMediaPlayer.OnBufferingUpdateListener,
		IMediaPlayer.PlayerListener,
		IWonderPlayerSessionListener,
		IMediaPlayer.OnVideoSizeChangedListener,
		IMediaPlayer.OnUpdateSurfaceListener,
		ICallBackForReleaseUI, ICallBackForP2P, IPlayerControl, OnPlayConfirmListener, DownloadTaskObserver, IQBZipPluginSessionListener {

	private boolean mHasBuffered;
	public boolean mIsActive;
	private boolean mIsPlayingCachedVideoUrl;
	private IH5VideoQbAbilityControllerHolder mQbAbilityControllerHolder;
	H5VideoInfo mVideoInfo;
	String mPreLoadUrl;
	int mReducedWaitingTime;
	private String mJumpUrl;
	String mVideoTitle;
	WonderPlayerSoSession mWonderPlayerSession;
	private Object mWakeLockUser;
	protected int mSaveSeekTime;
	boolean mIsCompletioned;
	FeatureSupport mFeatureSupport;
	int mSniffVideoID;
	int mRequestType;
	private boolean mRequestActvieAgain;
	private byte mUrlInBlackList;
	protected boolean mShouldRetry;
	int m2G3GPauseState;
	IPlayConfirmController iPlayerConfirmController;
	int m2G3GPauseTime;
	String mCachedFile;
	boolean mIsShowDlgToConfirm;
	boolean mCancelPrePareWhen2G3G;
	boolean mIsWebCorePlayerPlaying;
	int mErrorCodeBeforeSwitchSys;
	boolean m2G3GNeedSeek;
	boolean mIsVideoFromMttProxy;
	boolean mNotTryUseSystemPlayer;
	private boolean mStartFromRetry;
	private boolean mDataDirNoSpace;
	private long mFirstPlayTime;
	private boolean mIsCachedFile;
	int mTiggerPlayMode;
	boolean mIsDestroyed;
	boolean mIsWebViewActive;
	ILocalFileLister iLocalFileLister;
	IVideoScreenControl iScreenModeControl;
	public int mCurrentClassifyId;
	public Long mCurrentLiveID;
	public boolean mDiscardPlayFromProxy;
	public boolean mLivePlay;
	public boolean mShouldShowPlayBtnIfNeeded;
	private int mTotalSubtitle;
	private int mVideoFrameMode;
	public int mCrossPlayerDanmuSwitch;
	private boolean mIsReleaseWhenHardwareMode;
	private Context mAppContext;

	Timer mTimer;

	public H5VideoMediaController mMediaController;

	VideoStatData mVideoStatData;

	public String mVideoUrl = "";
	public String mEpisodeUrl;

	public IH5VideoEpisoder mEpisoder;

	int mNetType;
	private int mVideoType;
	public int mActivityState;
	public int mCurrentHDClarity;
	public boolean mVideoIsSwitchingHD;
	private String mLastVideoUrl;
	private boolean mIsRealStatDone;
	public boolean mPlayerBuffering;
	public int mPlayerState;
	private SubtitleController mSubttileController;
	private int mCurSubtitle;
	public boolean mVideoViewCreate;
	HashMap<String, Integer> mClarityCaches;
	private VideoCpInfoHelper mVideoCpInfoHelper;
	Handler mHandler;

	public H5VideoPlayer(Context ctx, IH5VideoProxy proxy, FeatureSupport featureSupport) {
		super(ctx, proxy);

		mPreLoadUrl = null;
		mReducedWaitingTime = -1;
		mJumpUrl = null;
		mVideoTitle = "";
		mWonderPlayerSession = null;

		mWakeLockUser = new Object();
		mSaveSeekTime = -1;
		mIsCompletioned = false;

		mEpisodeUrl = null;

		mEpisoder = null;
		mFeatureSupport = null;
		mTimer = null;
		mSniffVideoID = -1;
		mRequestType = 1;
		mRequestActvieAgain = true;
		mUrlInBlackList = 0;
		mShouldRetry = false;
		m2G3GPauseState = 0;
		iPlayerConfirmController = null;
		mNetType = 0;
		mActivityState = 1;
		mCachedFile = null;
		mIsShowDlgToConfirm = true;
		mCancelPrePareWhen2G3G = false;
		mIsWebCorePlayerPlaying = false;

		m2G3GPauseTime = -1;
		mErrorCodeBeforeSwitchSys = 0;
		m2G3GNeedSeek = false;
		mIsVideoFromMttProxy = false;
		mNotTryUseSystemPlayer = false;

		mCurrentHDClarity = 0;
		mVideoIsSwitchingHD = false;

		mLastVideoUrl = null;
		mStartFromRetry = false;
		mDataDirNoSpace = false;

		mIsRealStatDone = false;
		mFirstPlayTime = 0L;
		mIsCachedFile = false;
		mTiggerPlayMode = 0;

		mPlayerBuffering = false;
		mPlayerState = 0;
		mIsDestroyed = false;
		mIsWebViewActive = true;

		iLocalFileLister = null;
		iScreenModeControl = null;

		mCurrentClassifyId = -1;
		mCurrentLiveID = Long.valueOf(-1);
		mDiscardPlayFromProxy = false;
		mLivePlay = false;
		mShouldShowPlayBtnIfNeeded = false;

		mSubttileController = null;
		mTotalSubtitle = 0;
		mCurSubtitle = 1;
		mVideoFrameMode = 2;
		mCrossPlayerDanmuSwitch = 0;
		mVideoViewCreate = false;

		mClarityCaches = null;
		mIsReleaseWhenHardwareMode = false;

		// Only the application context is kept in a field. The passed ctx is used just for the
		// media controller.
		mAppContext = ctx.getApplicationContext();
		mCurProxy = proxy;
		mFeatureSupport = featureSupport;
		mVideoType = 99;

		mVideoStatData = new VideoStatData(mAppContext);
		// Records 1 if an actual proxy exists, else 0.
		mVideoStatData.mHasProxy = mCurProxy.getActualQProxy() == null ? 0 : 1;

		mEpisoder = new H5VideoEpisoder(this, mFeatureSupport);

		iScreenModeControl = new VideoScreenControl(mCurProxy, this);

		mMediaController = new H5VideoMediaController(ctx, this);
		mVideoCpInfoHelper = new VideoCpInfoHelper(this);

		// Messages may be sent from any thread, but handleMessage always runs on the main looper.
		// Every UI update below relies on that.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// the episode update runs even after the player is destroyed
				if (msg.what == 130) {
					mEpisoder.updateEpisodeToCurrent();
				}

				// Apart from the episode update above, every message that arrives after
				// destruction is dropped.
				if (mIsDestroyed)
					return;

				switch (msg.what) {
				case 109: {
					LogUtils.d("H5VideoPlayer", "H5VideoPlayer::handleMessage(MSG_DOWNLOAD_SO_START): MaxSize=" + msg.arg1);
					mPlayerState = 1;
					updateControlView();

					mMediaController.updateSoPercent(0);
				}
					break;
				case 110: {
					// The control view is refreshed only on the first progress message. Later ones
					// just move the percentage.
					if (mPlayerState != 1) {
						mPlayerState = 1;
						updateControlView();
					}
					mMediaController.updateSoPercent(msg.arg1);
				}
					break;
				case 213:
					LogUtils.d("H5VideoPlayer", "H5VideoPlayer::handleMessage(SHOWPLAYERERROR)");
					// Fall back to the system player only when a view exists, the request type is
					// still its initial 1, and the fallback has not been disabled. Otherwise the
					// error is reported directly below.
					if (mVideoView != null && mRequestType == 1 && !mNotTryUseSystemPlayer) {
						mErrorCodeBeforeSwitchSys = -10300;
						// A sub-code from 1 to 16 is folded into the stat code. For example, arg2
						// = 3 gives -10303. Any other value keeps -10300 unless it is the -10299
						// case.
						if (msg.arg2 >= 1 && msg.arg2 <= 16)
							mErrorCodeBeforeSwitchSys = -10300 - msg.arg2;

						if (msg.arg2 == -10299) {
							mErrorCodeBeforeSwitchSys = -10299;
						}
						if (!Apn.isNetworkConnected() && !isLocalOrCachedFile(mVideoUrl)) { // apn被下掉或者网络断了
							// When offline and the URL is not local or cached, switching players
							// cannot help. The play is marked for retry and reported as error type
							// 6.
							mShouldRetry = true;
							mErrorCodeBeforeSwitchSys = -10110;
							sendErrorToUI(msg.arg1, 6);
						} else {
							mPlayerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;// 切换到系统播放器
							showVideo(QBZipPluginSessionManager.DecodeType.UNKNOW, true);

							if (!mDataDirNoSpace && !isLocalOrCachedFile(mVideoUrl))
								mMediaController.makeText(TESResources.getString("video_dlso_failed_switch_systemplayer"));

							// This keeps the last digit of the previous result and adds 10,
							// marking that the system player was used. For example, 3 becomes 13
							// and 17 becomes 17.
							mVideoStatData.mErrorResult = mVideoStatData.mErrorResult % 10 + 10;
						}
						break;
					}

					mShouldRetry = true;
					// The no-space flag is cleared once it has been consumed by error 19, so a
					// later error is not also recorded as -10117.
					if (mDataDirNoSpace && msg.arg2 == 19) {
						mDataDirNoSpace = false;
						mErrorCodeBeforeSwitchSys = -10117;
					}

					sendErrorToUI(msg.arg1, msg.arg2);
					break;
				case 124:
					updateUIState(msg.arg1);
					break;
				case 111:
					mPlayerState = 7;
					updateControlView();
					break;
				case 113:
					mPlayerState = 9;
					updateControlView();
					break;
				case 114:
					VideoManager.getInstance().requestActive(H5VideoPlayer.this);
					break;
				case 112:
					if (mPlayer != null) {
						try {
							mCurProxy.onTimeUpdated(getCurrentPosition());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 218: {
					H5VideoEpisodeInfo extraInfo = getEpisodeInfo();
					if (extraInfo == null)
						break;
					Integer hdClarity = (Integer) msg.obj;
					// A null clarity leaves playback untouched. Otherwise the stored clarity is
					// updated and the current episode is replayed with the "switchHD" flag.
					if (hdClarity != null) {
						VideoManager.getInstance().getH5VideoDataManager().updateVieoHD(extraInfo.mVideoId, hdClarity);
						extraInfo.mExtraData = new Bundle();
						extraInfo.mExtraData.putBoolean("switchHD", true);
						playEpisode(extraInfo, false);
					}
				}
					break;
				case 126: {
					int type = msg.arg1;
					int error = msg.arg2;
					// With no data space, or a local file already on the system player while the
					// Wonder so session is not in state 8, the error is shown as type 207.
					// mNotTryUseSystemPlayer is then set so case 213 will not switch players
					// again.
					if (mDataDirNoSpace || (MediaPlayerSelector.isWonderPlayerSupportCPU() && mWonderPlayerSession != null
							&& mWonderPlayerSession.getSoSessionStatus(mRequestType) != 8
							&& mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER && isLocalOrCachedFile(mVideoUrl))) {
						type = 207;
						mNotTryUseSystemPlayer = true;
					}
					mMediaController.showErrorInfo(type, error, canNotRetry(error));
				}
					break;
				case 216: {
					if (mVideoView != null) {
						mVideoView.hideVideo();
					}
					sendErrorToUI(201, 1);
					mShouldRetry = true;
				}
					break;
				case 217:
					playInternal((String) msg.obj);
					break;
				case 117:
					doExitPlay(true);
					String url = null;
					if (msg.obj != null && msg.obj instanceof String)
						url = (String) msg.obj;
					if (VideoManager.getInstance().isAppBackground())
						VideoManager.getInstance().getVideoHost().reqMoveTaskForeground();
					VideoManager.getInstance().getVideoHost().openUrl(url, false);
					break;
				case 118:
					if (msg.obj != null && msg.obj instanceof String)
						showSoConfirmMttDlg((String) msg.obj);
					break;
				case 211:
					startStat();
					// The QVod path never reaches showVideo, whether or not the service starts.
					if ((mVideoUrl != null) && isQVodPlayer()) {
						if (!startQVodService()) {
						}
						break;
					}
					QBZipPluginSessionManager.DecodeType decodeType = QBZipPluginSessionManager.DecodeType.UNKNOW;
					if (mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
						decodeType = MediaPlayerImpl.getPlayerDecodeType(mAppContext);
					}
					showVideo(decodeType, true);
					break;
				case 122: // 切换全屏
					if (msg.obj instanceof String) {
						mCurProxy.requestFullScreen((String) msg.obj);
					}
					break;
				case 133:
					mMediaController.showNoDataTips();
					LogUtils.d("H5VideoPlayer", "MSG_SHOW_NO_DATA_TIPS");
					// The no-data timer is re-armed for 10000 ms each time the tips are shown.
					firedNoDataTimerInstance(10000);
					break;
				case 125:
					if (msg.obj != null && msg.obj instanceof String) {
						mEpisoder.updateEpisodeInfoIfNeed((String) msg.obj);
					}
					break;
				case 132:
					if (mSubttileController != null) {
						mSubttileController.addSubtitleView();
					}
					break;
				case 129:
					if (mMediaController != null) {
					}
					break;
				case 128:
					if (mSubttileController != null && msg.obj != null && msg.obj instanceof String) {
						mSubttileController.showTextSubtitle((String) msg.obj);
					}
					break;
				case 131:
					// A re-sniff happens only when a cached URL was playing and never buffered.
					if (mIsPlayingCachedVideoUrl && !mHasBuffered) {
						reSniffWhenPlayCachedUrlError();
					}
					break;
				case 300:
					if (mVideoStatData.mIsActive) {
						Bundle b = msg.getData();
						String reqUrl = b.getString("key_get_ip_url");
						String ip = b.getString("key_url_ip");
						// The IP lookup is asynchronous. A result is kept only if its URL still
						// matches the current request, so late answers for an earlier URL are
						// ignored.
						if (TextUtils.equals(reqUrl, getReqIpUrl())) {
							mVideoStatData.mIp = ip;
						} else {
							LogUtils.d("H5VideoPlayer", "ip is too old,do not stat");
						}
					}
					break;
				case 302:
					makeText((String) msg.obj);
					break;
				}
			}
		};

		DownloadServiceProxy.getInstance(VideoManager.getInstance().getApplicationContext()).addTaskObserver(this);

		ScreenBrightnessManager.saveScreenStatus();

		setNetType();

		LogUtils.d("H5VideoPlayer", "h5videoplayer create");
	}

	public void active() {
		// The flag is updated even after destruction, so it always reflects the web view's state.
		mIsWebViewActive = true;
		if (mIsDestroyed)
			return;
		// If the surface was released while in hardware mode, it is rebuilt before any autoplay
		// can use it. The marker is then cleared so this happens once.
		if (isCurrentHardwareMode() && mSurfaceTexture == null && mIsReleaseWhenHardwareMode) {
			onSurfaceCreated();
			mIsReleaseWhenHardwareMode = false;
		}

		// In screen mode 103, activation does not trigger autoplay.
		if (iScreenModeControl.getScreenMode() == 103)
			return;
		autoPlayIfNeed();
	}

	public void deactive() {
		mIsWebViewActive = false;
		if (mIsDestroyed)
			return;
		autoPauseIfNeed();

		// In mode 102, a view not held by the window manager is moved back to mode 101 when the
		// page goes inactive.
		if (iScreenModeControl.getScreenMode() == 102 && !iScreenModeControl.isVideoViewInWm()) {
			switchScreen(101);
		}
	}

	/**
	 * A null videoInfo leaves every field unchanged.
	 */
	public void initParams(H5VideoInfo videoInfo) {
		if (videoInfo != null) {
			mVideoInfo = videoInfo;

			if (mQbAbilityControllerHolder != null) {// 添加扩展能力的容错处理
				// The local file lister is only fetched when feature bit 512 is supported. Without
				// the holder, both controllers stay as they were.
				if (mFeatureSupport.support(512L)) {
					iLocalFileLister = mQbAbilityControllerHolder.getLocalFileLister(mVideoInfo.mVideoUrl);
				}
				iPlayerConfirmController = mQbAbilityControllerHolder.getPlayerConfirmController(this);
			}
			if (iLocalFileLister != null) {
				iLocalFileLister.findEpisodeInfoForLocalFile(mVideoInfo.mVideoUrl);
			}
			mCurrentClassifyId = mVideoInfo.mCurrentClassifyId;
			mCurrentLiveID = mVideoInfo.mCurrentLiveID;
			mLivePlay = mVideoInfo.mLivePlay;

			VideoManager.getInstance().getVideoHost().matchEpisodeInfo(mVideoInfo);

			// Videos with mFromWhere 2 key their episodes by the video URL and are marked as
			// coming from the proxy. Others use the page URL.
			if (mVideoInfo.mFromWhere == 2) {
				mEpisodeUrl = videoInfo.mVideoUrl;
				mIsVideoFromMttProxy = true;
			} else {
				mEpisodeUrl = videoInfo.mWebUrl;
			}

			mWebUrl = videoInfo.mWebUrl;
			if (isUserActionPlay())
				mEpisoder.requestEpisodes(mEpisodeUrl);
			// The episode update is queued rather than called, so it runs later on the main
			// thread.
			mHandler.sendEmptyMessage(130);

			mUserAgent = (videoInfo.mUA != null) ? videoInfo.mUA : VideoManager.getInstance().getVideoHost().getUa();
			mPrivateBrowsingEnabled = videoInfo.mPrivateBrowsingEnabled;

			if (isCrossedFromSdk()) {
				// When crossed from the SDK, mExtraData must be non-null, since it is read without
				// a check.
				mIsWebCorePlayerPlaying = videoInfo.mExtraData.getBoolean("isPlaying");
				mCrossPlayerDanmuSwitch = videoInfo.mExtraData.getInt("danmuMode");
			}
		}
	}

	private void statNetWorkType() {
		// 3 = no network, 0 = wifi, 4 = 4G, 1 = 3G, 2 = other
		int dataType = 3;
		// The order matters: Wifi is tested before 4G and 3G. Any other connected mobile type
		// falls to 2.
		if (Apn.isNetworkAvailable()) {
			if (Apn.isWifiMode()) {
				dataType = 0;
			} else if (Apn.is4GMode()) {
				dataType = 4;
			} else if (Apn.is3GMode()) {
				dataType = 1;
			} else {
				dataType = 2;
			}
		}
		mVideoStatData.mNetType = dataType;
	}
}
