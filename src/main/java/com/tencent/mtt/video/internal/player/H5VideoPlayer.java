/*
 * Drives playback of one page video: it takes an H5VideoInfo from the page proxy (mCurProxy),
 * picks a player type, has WonderPlayerSoSession load the decoder SO, creates the media player
 * once a surface exists, and reports time, buffering, pause and completion back to the proxy. Work
 * arriving from the SO session, the 250 ms timer and the cached-file and IP lookup threads is
 * posted to mHandler on the main looper, whose handler updates mPlayerState and the media
 * controller. mPlayerState drives the UI, while duration, position and isPlaying read mPlayer only
 * when the base class's mCurrentState is 2, and a seek made earlier is kept in mSaveSeekTime for
 * onPrepared. On 2G/3G, m2G3GPauseState and m2G3GPauseTime record why and where playback stopped
 * so play() and the confirm-dialog callbacks can resume and seek back. Episodes, sniffed segment
 * lists and local file listings supply the next item after completion; reset() and destroy()
 * unwind this state.
 */
package com.tencent.mtt.video.internal.player;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import com.solletia.player.core.player.NativePlayerWrapper;
import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.common.download.DownloadTaskInfo;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.common.http.Apn;
import com.tencent.common.plugin.IQBZipPluginSessionListener;
import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.media.IWonderPlayerSessionListener;
import com.tencent.mtt.video.browser.export.player.ICallBackForP2P;
import com.tencent.mtt.video.browser.export.player.ICallBackForReleaseUI;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.mtt.video.browser.export.player.ILocalFileLister;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.ISnifferObserver;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;
import com.tencent.mtt.video.browser.export.player.ui.IVideoCpInfoController;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.internal.data.H5VideoDataManager;
import com.tencent.mtt.video.internal.engine.ScreenBrightnessManager;
import com.tencent.mtt.video.internal.engine.VideoConcurrentMgr;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.media.MediaPlayerImpl;
import com.tencent.mtt.video.internal.media.MediaPlayerSelector;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.player.ui.VideoGestureDispatcher;
import com.tencent.mtt.video.internal.player.ui.WonderVideoView;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance is registered as listener in several places: with the media player in
 * prepareDataAndDisplayMode, with the SO session in startPlay, with the download service in the
 * constructor (removed again in destroy) and with the P2P wrapper in startQVodService, so
 * callbacks from all of them land on the same fields.
 */
public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer,
        IX5VideoPlayer, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.PlayerListener,
        IWonderPlayerSessionListener, IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnUpdateSurfaceListener, ICallBackForReleaseUI, ICallBackForP2P,
        IPlayerControl, OnPlayConfirmListener, DownloadTaskObserver,
        IQBZipPluginSessionListener {

    /** 视频解码器SO session,负责加载SO **/
    WonderPlayerSoSession mWonderPlayerSession;

    /**
     * Values run -1, 0, 1, 2, 3, 4, then NOMAL_ENDED is fixed at 6 and the later states follow it
     * as 7, 8, 9 and 10. isPlayedState treats PLAYING, MANUALLY_PAUSED and NOMAL_ENDED as
     * "playback has begun", which gates the no-data tips and lite-window play.
     */
    public static final int PLAYER_STATE_RESETED = -1; // Player Reseted
    public static final int PLAYER_STATE_INIT = 0; // Player Inited
    public static final int PLAYER_STATE_DOWNLOAD_SO = PLAYER_STATE_INIT + 1; // Downloading play so
    public static final int PLAYER_STATE_LOADING_FIRST_FRAME = PLAYER_STATE_DOWNLOAD_SO + 1; // loading first frame
    public static final int PLAYER_STATE_PLAYING = PLAYER_STATE_LOADING_FIRST_FRAME + 1; // playing video
    public static final int PLAYER_STATE_MANUALLY_PAUSED = PLAYER_STATE_PLAYING + 1; // manually paused
    public static final int PLAYER_STATE_NOMAL_ENDED = 6; // normal ended
    public static final int PLAYER_STATE_START_PREPARE = PLAYER_STATE_NOMAL_ENDED + 1; // starting prepare
    public static final int PLAYER_STATE_ERROR_RETRY = PLAYER_STATE_START_PREPARE + 1; // error occured, retry playing
    public static final int PLAYER_STATE_SNIFFING_SRC_URL = PLAYER_STATE_ERROR_RETRY + 1; // sniff vid src url
    public static final int PlAYER_STATE_SHOW_LOADING = PLAYER_STATE_SNIFFING_SRC_URL + 1;
    /**
     * updateControlView copies the value into the message's arg1 when it posts, so the controller
     * shows the state as it was at post time, even if a later line changes it before the message
     * runs.
     */
    public int mPlayerState;
    /**
     * Set by MEDIA_INFO_BUFFERING_START and cleared by MEDIA_INFO_BUFFERING_END in onInfo; start()
     * also clears it.
     */
    public boolean mPlayerBuffering;
    /** 是否正在切换清晰度 **/
    public boolean mVideoIsSwitchingHD = false;

    public static final int TRIGGER_PLAY_MODE_DEFAULT = 0;
    public static final int TRIGGER_PLAY_MODE_AUTO = 1;
    public static final int TRIGGER_PLAY_MODE_CLICK = 2;
    /** 目前的播放模式 **/
    int mTiggerPlayMode = TRIGGER_PLAY_MODE_DEFAULT;

    /**
     * Values 0 to 6 held in mNetType by setNetType, which derives each new value from the current
     * connection and the previous value, so one value records a transition, e.g. WIFI (4) followed
     * by a mobile connection gives WIFI_TO_2G3G (1).
     */
    public static final int NETTYPE_NO_CONNECT = 0;
    public static final int NETTYPE_WIFI_TO_2G3G = NETTYPE_NO_CONNECT + 1;
    public static final int NETTYPE_2G3G_TO_WIFI = NETTYPE_WIFI_TO_2G3G + 1;
    public static final int NETTYPE_2G3G = NETTYPE_2G3G_TO_WIFI + 1;
    public static final int NETTYPE_WIFI = NETTYPE_2G3G + 1;
    public static final int NETTYPE_WIFI_TO_NO_CONNECT = NETTYPE_WIFI + 1;
    public static final int NETTYPE_2G3G_TO_NO_CONNECT = NETTYPE_WIFI_TO_NO_CONNECT + 1;

    /**
     * mActivityState starts at 1 in the constructor and is set to 3 by onActivityResume and 4 by
     * onActivityPause; pause(boolean) and onScreenOff read 4 to choose the mobile pause state.
     */
    static final int ACTIVITY_STATE_CREATE = 1;
    static final int ACTIVITY_STATE_RESUME = 3;
    static final int ACTIVITY_STATE_PAUSE = 4;

    // 12 hours in milliseconds
    private static final long EXPIRED_TIME = 43200000L;
    
    /**
     * Message ids handled by the mHandler created in the constructor; each case runs on the main
     * looper, and except MSG_UPDATE_TO_CURRENT none runs once mIsDestroyed is set.
     */
    static final int SHOWVIDEOVIEW         = 211;  
    static final int SHOWPLAYERERROR       = 213;
    static final int SEQUENCE_REQUESTNEXT  = 214;
    static final int GET_URL_IP_COMPLETED   = 300;

    static final int MSG_PREPARE_START = 111;
    static final int MSG_TIMEUPDATE = 112;
    static final int MSG_START_SNIFF_SRC_URL = 113;
    static final int MSG_REQUEST_ACTIVE = 114;
    static final int MSG_SNIFF_ERROR = 117;
    static final int MSG_SHOW_SO_CONFIRM_DLG = 118;
    static final int MSG_REQUEST_LIVE_DATA = 119;
    static final int MSG_GET_CACHED_FILE = 121;
    static final int MSG_DOWNLOAD_SO_START = 109;
    static final int MSG_DOWNLOAD_SO_PROGRESS = 110;
    static final int MSG_REQUEST_FULL_SCREEN = 122;
    static final int MSG_DESTROY_VIEW = 123;
    static final int MSG_UPDATE_PLAYER_STATE = 124;
    static final int MSG_UPDATE_EPISODE = 125;
    static final int MSG_SHOW_ERRORS = 126;
    static final int MSG_SUBTITLE_COUNT = 129;
    static final int MSG_UPDATE_TO_CURRENT = 130;
    static final int MSG_CHECK_CACHED_URL_PLAY = 131;
    static final int MSG_SHOW_NO_DATA_TIPS = 133;

    static final int MSG_SHOW_SUBTITLE = 128;
    static final int MSG_ADD_SUBTITLE_VIEW = 132;
    static final int DELAY_SHOW_COMFIRM_DIALOG = 301;
    static final int MSG_SHOW_MAKE_TEXT = 302;
    static final int CREATEPLAYERERROR = 216;
    static final int GETCACHEDFILE     = 217;
    public static final int MSG_PLAY_VIDEO_WHEN_SWITCH_HD = 218;

    static final int TIME_CHECK_SHOW_NEXT_VIDEO_HINT = 5000;
    public static final int INVALID_POSITION = -1;
    /**
     * Bundle keys for the GET_URL_IP_COMPLETED result; GetIpThread and the handler spell the same
     * literal strings, so a change to one must be made in both places.
     */
    public static final String KEY_GET_IP_URL = "key_get_ip_url";
    public static final String KEY_URL_IP = "key_url_ip";
    
    private static final String LOGTAG = "H5VideoPlayer";
    /**
     * mIsActive is set by activePlayer and cleared by deActivePlayer; it gates makeText, the
     * mobile confirm dialog in startPlay and playing a sniffed URL.
     */
    public boolean mIsActive = false, mVideoViewCreate = false;
    /** 视频是否播放完毕 **/
    boolean mIsCompletioned = false;
    /** 当前视频地址 **/
    public String mSniffReferUrl, mVideoUrl;
    /**
     * Set by initParams to the proxy video URL when mFromWhere is 2, otherwise to the page URL; it
     * is the key passed to the episoder's requestEpisodes calls.
     */
    public String mEpisodeUrl;
    /**
     * Assigned only when a sniff returns more than one URL; onCompletion finds mVideoUrl in this
     * list and plays the entry after it.
     */
    public List<String> mSniffVideoUrlSegs = null;
    public IH5VideoEpisoder mEpisoder = null;
    /**
     * Created once by showHintToPlayNextEpisode and reposted every 5 s while playing;
     * cancelPlayNextEpisodeHintIfNeed removes pending posts.
     */
    Runnable mShowHintToPlayNextEpisode;

    /** 功能开关 **/
    FeatureSupport mFeatureSupport = null;
    String mSniffSourceReferUrl = null;
    /**
     * mCachedFile is consumed and cleared by initMideaPlayer; mPreLoadUrl is set by preload and
     * cleared by stopPlay and forced release after the preload is stopped.
     */
    String mCachedFile, mPreLoadUrl;
    /**
     * Either -1 or 11: playInternal sets 11 when enough of the same URL was preloaded, and
     * onVideoStartShowing shows the reduced-wait toast once and resets it to -1.
     */
    int mReducedWaitingTime = 0;

    /** 当前视频清晰度 **/
    public int mCurrentHDClarity;

    /** prepare后需要seek到的时间 **/
    protected int mSaveSeekTime = 0;

    /**
     * Set by onScreenModeChangeBefore when leaving a non-zero mode; onSurfaceCreated reads it to
     * resume playback after the surface is rebuilt and clears it at its end.
     */
    private boolean isSurfaceDestroyFromSwithing = false;

    /** 是否已经有缓冲 **/
    private boolean mHasBuffered = false;

    String mVideoFrom;
    
    /** 统计项 **/
    //for statics
    VideoStatData mVideoStatData;
    /**
     * Starts at 99 and keeps the last value getVideoType computed, so it is returned unchanged
     * while mCurrentState is not 2.
     */
    private int mVideoType;
    
    boolean mIsVideoFromMttProxy;
    /**
     * One-shot guard for restoreViewWhenCrossPlayer; reset() clears it for the next video.
     */
    private boolean mIsRestoreViewWhenCrossPlayer = false;
    /** 缓冲百分比 **/
    private int mCurrentBufferPercentage = 0;
    /**
     * Set by playEpisode when it reuses a stored URL instead of sniffing; an error, or no
     * buffering 2 s after prepare, then re-sniffs the page via reSniffWhenPlayCachedUrlError.
     */
    private boolean mIsPlayingCachedVideoUrl = false;
    /**
     * Set by onNetWorkChanged and consumed by the next onBufferingUpdate, which shows the
     * mobile-network toast at most once per change.
     */
    private boolean mNetWorkChanged = false;
    /**
     * Written by seekTo and consumed by the seek() call the proxy makes back, which needs to know
     * the seek came from the user.
     */
    private boolean mSeekByUser = false;
    /**
     * Set by findRealPosition when a history position exists; onPrepared then seeks directly
     * instead of dispatching the seek through the proxy.
     */
    private boolean mIsProxySeeked = false;

    /** 数据沙盒是否没有空间**/
    private boolean mDataDirNoSpace;

    /**
     * Set by onPlayCanceled; while set, play() on a mobile network pauses at once.
     * setTriggerMode(2) and onSurfaceDestroyed clear it.
     */
    public boolean mDiscardPlayFromProxy = false;
    protected boolean mShouldRetry;

    // 嗅探的视频id
    int mSniffVideoID;// vid
    /**
     * Redirect URL captured from the WonderPlayer on forced release; getReqIpUrl prefers it over
     * mVideoUrl for the IP lookup.
     */
    private String mJumpUrl;

    /** 视频信息 **/
    H5VideoInfo mVideoInfo;
    /** 标题 **/
    String mVideoTitle;
    public boolean mLivePlay;
    /** 是否由重试发起播放 **/
    private boolean mStartFromRetry;

    /** 视频CP信息 **/
    private VideoCpInfoHelper mVideoCpInfoHelper;

    /**
     * Taken from the ability holder in setQbAbilityHolder; videoCpCan returns false while it is
     * null.
     */
    private IVideoCpInfoController mVideoCpInfoController;

    IVideoScreenControl iScreenModeControl;

    private IH5VideoQbAbilityControllerHolder mQbAbilityControllerHolder;

    /**
     * Both -1 unless set from the video info; when both differ from -1, generateVideoTitleAndFrom
     * uses the live name as title.
     */
    public int mCurrentClassifyId = 0;
    public Long mCurrentLiveID;

    /**
     * Created in prepareDataCommon only for local files when the SO session check (1, 8) passes;
     * forced release tears it down and nulls it.
     */
    private SubtitleController mSubttileController;
    private int mTotalSubtitle = 0;
    private int mCurSubtitle = 0;

    /**
     * Frame mode 1 to 4; setVideoShowingRatio and initParams(H5VideoEpisodeInfo) change it, and 0
     * is replaced by the default 2.
     */
    private int mVideoFrameMode = 0;

    public int mCrossPlayerDanmuSwitch = 0;

    /** 视频播放标志 **/
    boolean mPlayStarted = false;

    public boolean mShouldShowPlayBtnIfNeeded = false;

    /** 上一个播放的视频 **/
    /**
     * 记录上一次播放的url
     */
    private String mLastVideoUrl;
    /**
     * Maps a page URL to the first clarity count a sniff reported for it; cacheClarity never
     * overwrites an entry.
     */
    HashMap<String, Integer> mClarityCaches;

    /**
     * startPlay clears it because it already called requestActive, so the next start() skips its
     * own requestActive once and sets it back to true.
     */
    private boolean mRequestActvieAgain;

    int mTotalVideoCount = 0;
    int mCurVideoIndex = 0;

    /**
     * True once the proxy asked to play (play()), false after a proxy pause or completion;
     * onPrepared starts or pauses the player from this value and dispatchPlay uses it to choose
     * local start over asking the proxy.
     */
    boolean mIsWebCorePlayerPlaying = false;
    /**
     * When non-zero and the system player is in use, statErrorCode reports this code instead of
     * the player's own error code.
     */
    int mErrorCodeBeforeSwitchSys;
    /**
     * Set by MSG_SHOW_ERRORS to stop SHOWPLAYERERROR from switching to the system player again;
     * forced release and a successful SO prepare clear it.
     */
    boolean mNotTryUseSystemPlayer = false;
    /**
     * Identity token for the wake lock manager; acquire and release both pass this same object.
     */
    private Object mWakeLockUser;
    /** 移动网络下是否弹确认框 **/
    boolean mIsShowDlgToConfirm = false;

    private static final byte NOT_INIT = 0;
    private static final byte NOT_IN_BLACK_LIST = 1;
    private static final byte IN_BLACK_LIST = 2;
    /**
     * Keys in H5VideoInfo.mExtraData written by fillVideoInfo and read by isCrossedFromSdk,
     * isCrossedFromTBS and initParams; those methods use the literal strings.
     */
    private static final String IS_CROSSED = "isCrossed";
    private static final String IS_TBS = "isTBS";
    private static final String IS_PLAYING = "isPlaying";
    private static final String DANMUMODE = "danmuMode";
    // one of NOT_INIT, NOT_IN_BLACK_LIST, IN_BLACK_LIST
    /** 0: 未检查, 1: 在黑名单中, 2: 不在黑名单中 */
    private byte mUrlInBlackList = NOT_INIT;

    /** 2G 3G 下是否取消了prepare **/
    boolean mCancelPrePareWhen2G3G = false;
    /** 2G 3G 下的暂停状态 **/
    int m2G3GPauseState;
    /** 2G 3G 停止时已经播放的时间 **/
    int m2G3GPauseTime;
    /** 2G 3G情况下是否需要重新设置seek **/
    boolean m2G3GNeedSeek;
    /**
     * Holds one of the NETTYPE_ values; setNetType needs the previous value to tell a steady state
     * from a transition.
     */
    int mNetType;
    public int mActivityState;

    IPlayConfirmController iPlayerConfirmController;
    ILocalFileLister iLocalFileLister;

    /** 请求的视频类型 */
    int mRequestType;

    Timer mTimer;
    /** 是否已经做过实时统计 **/
    private boolean mIsRealStatDone;
    /**
     * elapsedRealtime of the first play() call, kept for the life of this player and passed to
     * every doRealTimeStat.
     */
    private long mFirstPlayTime;
    /**
     * Makes isLocalOrCachedFile true whatever URL is passed, so a downloaded copy is treated like
     * a local file for buffering, dialogs and network pauses.
     */
    private boolean mIsCachedFile;
    boolean mIsDestroyed;
    boolean mIsWebViewActive;
    private boolean mIsReleaseWhenHardwareMode;
    private Context mAppContext;
    public H5VideoMediaController mMediaController;
    /** 播放器消息处理 **/
    Handler mHandler;

	/**
	 * The values set here replace the field initializers, e.g. mIsShowDlgToConfirm starts true,
	 * mCurSubtitle 1 and mVideoFrameMode 2. mCurProxy must be set before mHasProxy is computed,
	 * and the episoder, screen control and media controller all receive this before mHandler
	 * exists.
	 */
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
		mPlayerState = PLAYER_STATE_INIT;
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

		mAppContext = ctx.getApplicationContext();
		mCurProxy = proxy;
		mFeatureSupport = featureSupport;
		mVideoType = 99;

		mVideoStatData = new VideoStatData(mAppContext);
		mVideoStatData.mHasProxy = mCurProxy.getActualQProxy() == null ? 0 : 1;

		mEpisoder = new H5VideoEpisoder(this, mFeatureSupport);

		iScreenModeControl = new VideoScreenControl(mCurProxy, this);

		mMediaController = new H5VideoMediaController(ctx, this);
		mVideoCpInfoHelper = new VideoCpInfoHelper(this);

		// The handler runs on the main looper, so every case below runs on the UI thread whatever
		// thread posted the message.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// the episode update runs even after the player is destroyed
				if (msg.what == MSG_UPDATE_TO_CURRENT) {
					mEpisoder.updateEpisodeToCurrent();
				}

				if (mIsDestroyed)
					return;

				switch (msg.what) {
				case MSG_DOWNLOAD_SO_START: {
					// The total size in arg1 is only logged; the controller's percent restarts at
					// 0 for the new download.
					LogUtils.d("H5VideoPlayer", "H5VideoPlayer::handleMessage(MSG_DOWNLOAD_SO_START): MaxSize=" + msg.arg1);
					mPlayerState = PLAYER_STATE_DOWNLOAD_SO;
					updateControlView();

					mMediaController.updateSoPercent(0);
				}
					break;
				case MSG_DOWNLOAD_SO_PROGRESS: {
					// The state flips to DOWNLOAD_SO only on the first progress message, so later
					// ones post no extra state update.
					if (mPlayerState != PLAYER_STATE_DOWNLOAD_SO) {
						mPlayerState = PLAYER_STATE_DOWNLOAD_SO;
						updateControlView();
					}
					mMediaController.updateSoPercent(msg.arg1);
				}
					break;
				case SHOWPLAYERERROR:
					LogUtils.d("H5VideoPlayer", "H5VideoPlayer::handleMessage(SHOWPLAYERERROR)");
					// Fallback to the system player is tried only when a view exists, the request
					// is type 1 and MSG_SHOW_ERRORS has not barred it. SO error codes 1 to 16 are
					// folded into the stat code, e.g. arg2 5 gives -10305; any other arg2 leaves
					// -10300.
					if (mVideoView != null && mRequestType == 1 && !mNotTryUseSystemPlayer) {
						mErrorCodeBeforeSwitchSys = -10300;
						if (msg.arg2 >= 1 && msg.arg2 <= 16)
							mErrorCodeBeforeSwitchSys = -10300 - msg.arg2;

						if (msg.arg2 == -10299) {
							mErrorCodeBeforeSwitchSys = -10299;
						}
						// With no network and a remote URL the system player would fail too, so
						// the error is shown with code 6 and a retry is allowed instead.
						if (!Apn.isNetworkConnected() && !isLocalOrCachedFile(mVideoUrl)) { // apn被下掉或者网络断了
							mShouldRetry = true;
							mErrorCodeBeforeSwitchSys = -10110;
							sendErrorToUI(msg.arg1, 6);
						} else {
							mPlayerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;// 切换到系统播放器
							startStat();
							showVideo(QBZipPluginSessionManager.DecodeType.UNKNOW, true);

							if (!mDataDirNoSpace && !isLocalOrCachedFile(mVideoUrl))
								mMediaController.makeText(TESResources.getString("video_dlso_failed_switch_systemplayer"));

							// Keeps the ones digit and sets the tens to 1, e.g. 23 becomes 13;
							// release later replaces the ones digit with the proxy type.
							mVideoStatData.mErrorResult = mVideoStatData.mErrorResult % 10 + 10;
						}
						break;
					}

					mShouldRetry = true;
					// The no-space error 19 is reported once with code -10117 and the flag is
					// cleared, so a later prepare starts without it.
					if (mDataDirNoSpace && msg.arg2 == 19) {
						mDataDirNoSpace = false;
						mErrorCodeBeforeSwitchSys = -10117;
					}

					sendErrorToUI(msg.arg1, msg.arg2);
					break;
				case MSG_UPDATE_PLAYER_STATE:
					updateUIState(msg.arg1);
					break;
				case MSG_PREPARE_START:
					mPlayerState = PLAYER_STATE_START_PREPARE;
					updateControlView();
					break;
				case MSG_START_SNIFF_SRC_URL:
					mPlayerState = PLAYER_STATE_SNIFFING_SRC_URL;
					updateControlView();
					break;
				case MSG_REQUEST_ACTIVE:
					VideoManager.getInstance().requestActive(H5VideoPlayer.this);
					break;
				case MSG_TIMEUPDATE:
					if (mPlayer != null) {
						try {
							mCurProxy.onTimeUpdated(getCurrentPosition());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case MSG_PLAY_VIDEO_WHEN_SWITCH_HD: {
					// obj carries the new clarity; it is saved for the episode and the "switchHD"
					// extra is read back by initParams(H5VideoEpisodeInfo) into
					// mVideoIsSwitchingHD. A fresh Bundle replaces the extras, and fillParams
					// refills the other keys.
					H5VideoEpisodeInfo extraInfo = getEpisodeInfo();
					if (extraInfo == null)
						break;
					Integer hdClarity = (Integer) msg.obj;
					if (hdClarity != null) {
						VideoManager.getInstance().getH5VideoDataManager().updateVieoHD(extraInfo.mVideoId, hdClarity);
						extraInfo.mExtraData = new Bundle();
						extraInfo.mExtraData.putBoolean("switchHD", true);
						playEpisode(extraInfo, false);
					}
				}
					break;
				case MSG_SHOW_ERRORS: {
					int type = msg.arg1;
					int error = msg.arg2;
					// With no data space, or a local file already on the system player while the
					// Wonder so session is not in state 8, the error is shown as type 207.
					// mNotTryUseSystemPlayer is then set so case SHOWPLAYERERROR will not switch players
					// again.
					if (mDataDirNoSpace || (MediaPlayerSelector.isWonderPlayerSupportCPU() && mWonderPlayerSession != null
							&& mWonderPlayerSession.getSoSessionStatus(mRequestType) != 8
							&& mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER && isLocalOrCachedFile(mVideoUrl))) {
						type = 207;
						mNotTryUseSystemPlayer = true;
					}
					// canNotRetry decides whether the controller offers retry; the four codes
					// listed there get none.
					mMediaController.showErrorInfo(type, error, canNotRetry(error));
				}
					break;
				case CREATEPLAYERERROR: {
					// Player creation failed in initMideaPlayer; the video is hidden and the error
					// goes out as type 201, code 1.
					if (mVideoView != null) {
						mVideoView.hideVideo();
					}
					sendErrorToUI(201, 1);
					mShouldRetry = true;
				}
					break;
				case GETCACHEDFILE:
					// obj is a downloaded file path or null from CachedMediaFileGetter;
					// playInternal plays from the file when it is not null.
					playInternal((String) msg.obj);
					break;
				case MSG_SNIFF_ERROR:
					// Playback is exited and released before the page is opened; the host task is
					// brought forward first when the app is in the background. url stays null if
					// obj is not a string.
					doExitPlay(true);
					String url = null;
					if (msg.obj != null && msg.obj instanceof String)
						url = (String) msg.obj;
					if (VideoManager.getInstance().isAppBackground())
						VideoManager.getInstance().getVideoHost().reqMoveTaskForeground();
					VideoManager.getInstance().getVideoHost().openUrl(url, false);
					break;
				case MSG_SHOW_SO_CONFIRM_DLG:
					if (msg.obj != null && msg.obj instanceof String)
						showSoConfirmMttDlg((String) msg.obj);
					break;
				case SHOWVIDEOVIEW:
					// Both a successful SO prepare and the system-player shortcut in startPlay end
					// here; stats start, then either the P2P service starts or the view is shown
					// with the decode type.
					startStat();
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
				case MSG_REQUEST_FULL_SCREEN: // 切换全屏
					if (msg.obj instanceof String) {
						mCurProxy.requestFullScreen((String) msg.obj);
					}
					break;
				case MSG_SHOW_NO_DATA_TIPS:
					// After showing the tips the message reschedules itself every 10 s while a
					// played state holds; onHaveVideoData cancels it.
					mMediaController.showNoDataTips();
					LogUtils.d("H5VideoPlayer", "MSG_SHOW_NO_DATA_TIPS");
					firedNoDataTimerInstance(10000);
					break;
				case MSG_UPDATE_EPISODE:
					if (msg.obj != null && msg.obj instanceof String) {
						mEpisoder.updateEpisodeInfoIfNeed((String) msg.obj);
					}
					break;
				case MSG_ADD_SUBTITLE_VIEW:
					if (mSubttileController != null) {
						mSubttileController.addSubtitleView();
					}
					break;
				case MSG_SUBTITLE_COUNT:
					if (mMediaController != null) {
					}
					break;
				case MSG_SHOW_SUBTITLE:
					if (mSubttileController != null && msg.obj != null && msg.obj instanceof String) {
						mSubttileController.showTextSubtitle((String) msg.obj);
					}
					break;
				case MSG_CHECK_CACHED_URL_PLAY:
					// Two seconds after preparing a stored URL, no buffering yet means the URL is
					// treated as stale and the page is sniffed again.
					if (mIsPlayingCachedVideoUrl && !mHasBuffered) {
						reSniffWhenPlayCachedUrlError();
					}
					break;
				case GET_URL_IP_COMPLETED:
					// A result is used only if its URL still matches getReqIpUrl; a lookup started
					// for an earlier URL is dropped.
					if (mVideoStatData.mIsActive) {
						Bundle b = msg.getData();
						String reqUrl = b.getString("key_get_ip_url");
						String ip = b.getString("key_url_ip");
						if (TextUtils.equals(reqUrl, getReqIpUrl())) {
							mVideoStatData.mIp = ip;
						} else {
							LogUtils.d("H5VideoPlayer", "ip is too old,do not stat");
						}
					}
					break;
				case MSG_SHOW_MAKE_TEXT:
					makeText((String) msg.obj);
					break;
				}
			}
		};

		DownloadServiceProxy.getInstance(VideoManager.getInstance().getApplicationContext()).addTaskObserver(this);

		// Saves screen settings that destroy() restores through restoreScreenStatus.
		ScreenBrightnessManager.saveScreenStatus();

		// Sets the starting mNetType so onNetWorkChanged can detect the first transition.
		setNetType();

		LogUtils.d("H5VideoPlayer", "h5videoplayer create");
	}

	/**
	 * Marks the web view active even when destroyed. A surface released by releaseWhenHardwareMode
	 * is recreated first, and no autoplay happens in mode 103.
	 */
	public void active() {
		mIsWebViewActive = true;
		if (mIsDestroyed)
			return;
		if (isCurrentHardwareMode() && mSurfaceTexture == null && mIsReleaseWhenHardwareMode) {
			onSurfaceCreated();
			mIsReleaseWhenHardwareMode = false;
		}

		if (iScreenModeControl.getScreenMode() == 103)
			return;
		autoPlayIfNeed();
	}

	/**
	 * Pauses if needed; full-screen mode 102 whose view is not in the window manager falls back to
	 * mode 101.
	 */
	public void deactive() {
		mIsWebViewActive = false;
		if (mIsDestroyed)
			return;
		autoPauseIfNeed();

		if (iScreenModeControl.getScreenMode() == 102 && !iScreenModeControl.isVideoViewInWm()) {
			switchScreen(101);
		}
	}

	/**
	 * playInternal calls this on every play. The local file lister needs feature bit 512 and the
	 * ability holder; episodes are requested only for user-action play, while the episode is
	 * synced to current every time. Cross-player values come from mExtraData only when
	 * isCrossedFromSdk.
	 */
	public void initParams(H5VideoInfo videoInfo) {
		if (videoInfo != null) {
			mVideoInfo = videoInfo;

			if (mQbAbilityControllerHolder != null) {// 添加扩展能力的容错处理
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

			if (mVideoInfo.mFromWhere == 2) {
				mEpisodeUrl = videoInfo.mVideoUrl;
				mIsVideoFromMttProxy = true;
			} else {
				mEpisodeUrl = videoInfo.mWebUrl;
			}

			mWebUrl = videoInfo.mWebUrl;
			if (isUserActionPlay())
				mEpisoder.requestEpisodes(mEpisodeUrl);
			mHandler.sendEmptyMessage(MSG_UPDATE_TO_CURRENT);

			mUserAgent = (videoInfo.mUA != null) ? videoInfo.mUA : VideoManager.getInstance().getVideoHost().getUa();
			mPrivateBrowsingEnabled = videoInfo.mPrivateBrowsingEnabled;

			if (isCrossedFromSdk()) {
				mIsWebCorePlayerPlaying = videoInfo.mExtraData.getBoolean("isPlaying");
				mCrossPlayerDanmuSwitch = videoInfo.mExtraData.getInt("danmuMode");
			}
		}
	}

	private void statNetWorkType() {
		// 3 = no network, 0 = wifi, 4 = 4G, 1 = 3G, 2 = other
		int dataType = 3;
		// Wi-Fi is checked before 4G and 3G, so a Wi-Fi connection gives 0 whatever the mobile
		// mode reports.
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

    /**
     * Does nothing until a decode type exists. In software mode the view surface must be valid. If
     * the player was not prepared it is created now; otherwise the surface was rebuilt and
     * playback resumes, pauses or stays paused according to the switch flag, the web view, the
     * player state and m2G3GPauseState.
     */
    @Override
    public void onSurfaceCreated() {
        LogUtils.d("H5VideoPlayer", "important time onSurfaceCreated,mPlayerState:" + mPlayerState);

        if (mDecodeType == null || mIsDestroyed) {
            return;
        }
        if (!isCurrentHardwareMode()) {
            LogUtils.d("H5VideoPlayer", "onSurfaceCreated is mVideoView =" + mVideoView);
            if (mVideoView == null || !mVideoView.isSufaceValid()) {
                LogUtils.d("H5VideoPlayer", "surface is not valid return!");
                return;
            }
        }
        if (mCurrentState != 2) {
            initMideaPlayer();
        } else {
            if (isQVodPlayer()) {
                getLastPlayTimeIfNeed();
            }
            decideDisplayMode();
            if (isSurfaceDestroyFromSwithing && mPlayerState != PLAYER_STATE_MANUALLY_PAUSED && mPlayerState != PLAYER_STATE_NOMAL_ENDED) {
                // Pause state 2 means playback was stopped on mobile data, so the saved position
                // is sought before resuming.
                if (m2G3GPauseState == 2) {
                    mPlayer.seekTo(m2G3GPauseTime);
                }
                m2G3GPauseState = 0;
                start();
            } else if (!mIsWebViewActive) {
                dispatchPause(false);
            } else if (mPlayerState == PLAYER_STATE_MANUALLY_PAUSED || mPlayerState == PLAYER_STATE_NOMAL_ENDED || mCurProxy.isRenderRelease()) {
                if (m2G3GPauseState == 2) {
                    mPlayer.seekTo(m2G3GPauseTime);
                    m2G3GPauseState = 0;
                    doStart();
                }
            } else {
                if (isActive()) dispatchPlay();
            }
        }
        updateControlView();
        // Cleared after every call so a later surface creation that did not come from a mode
        // switch does not auto-resume.
        isSurfaceDestroyFromSwithing = false;
    }

    /**
     * Ends the current item, then chooses what plays next: the next sniffed segment, else the next
     * episode or local file, else completion goes to the proxy.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        super.onCompletion(mp);
        LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::onCompletion(MediaPlayer)");
        mIsCompletioned = true;
        mPlayerState = PLAYER_STATE_NOMAL_ENDED;
        updateControlView();
        releaseWakeLock();

        // Continue with the next sniffed URL segment, if there is one.
        boolean isPlaySegsUrl = false;
        if (mSniffVideoUrlSegs != null) {
            // Example: segments [a, b, c] while playing b give index 1, so c plays in the current
            // mode, or mode 102 when the mode is 0; after c there is no next segment.
            int index = mSniffVideoUrlSegs.indexOf(mVideoUrl);
            if (index >= 0 && index + 1 < mSniffVideoUrlSegs.size()) {
                String videoUrl = mSniffVideoUrlSegs.get(index + 1);
                if (!TextUtils.isEmpty(videoUrl) &&
                        !TextUtils.equals(mVideoUrl, videoUrl)) {
                    doPlayVideoUrl(videoUrl, null, iScreenModeControl.getScreenMode() == 0 ?
                            102 : iScreenModeControl.getScreenMode());
                    isPlaySegsUrl = true;
                }
            }
        }

        if (!isPlaySegsUrl) {
            // With proxy type 1 the proxy is paused once the next episode starts, so the page
            // player does not resume the old video.
            if (playNextEpisode(false)) {
                if (mCurProxy.getProxyType() == 1) {
                    mCurProxy.dispatchPause(true);
                }
            } else {
                mCurProxy.onCompletion();
                mIsWebCorePlayerPlaying = false;
                if (mSubttileController != null) {
                    mSubttileController.setPause();
                }
            }
        }
        mMediaController.onCompletion(getWebUrl());
    }

    public void releaseWakeLock() {
        VideoManager.getInstance().getWakeLockManager().releaseWakeLock(mWakeLockUser);
    }

    /**
     * The public form counts as a user action, which lets the local file lister supply the next
     * file even when it fetched nothing new.
     */
    public boolean playNextEpisode() {
        return playNextEpisode(true);
    }

    /**
     * Returns false in mode 101 or when hasNextEpisode is false. The episoder's next episode wins;
     * otherwise the local lister is asked, and its fetchNextLocalInfo always runs before
     * userAction is checked.
     */
    boolean playNextEpisode(boolean userAction) {
        boolean playNextEpisode = false;
        if (iScreenModeControl.getScreenMode() == 101) {
            return false;
        }

        if (!hasNextEpisode()) {
            return false;
        }

        H5VideoEpisodeInfo nextEpisodeInfo = mEpisoder.getNextEpisode();
        if (nextEpisodeInfo != null) {
            playEpisode(nextEpisodeInfo, false);
            playNextEpisode = true;
        } else {
            // Use file info from local file lister.
            if (iLocalFileLister != null && (iLocalFileLister.fetchNextLocalInfo() || userAction)
                    ) {
                H5VideoInfo videoInfo = iLocalFileLister.getNextVideoInfo();
                if (videoInfo != null) {
                    videoInfo.mScreenMode = iScreenModeControl.getScreenMode();
                    play(videoInfo);
                    playNextEpisode = true;
                }
            }
        }
        return playNextEpisode;
    }

    /**
     * Picks the code to report: the pre-switch code when the system player replaced the Wonder
     * player, else what. For a WonderPlayer the HTTP status (-1 becomes 0), redirect URL and
     * connection exception are added. Feature bit 16 also sends a real-time stat.
     */
    private void statErrorCode(IMediaPlayer mp, int what, int extra) {
        int http_status = 0;
        String redirect_url = "";
        int errCode = what;
        if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER && mErrorCodeBeforeSwitchSys != 0) {
            errCode = mErrorCodeBeforeSwitchSys;
        }

        if (mp != null && mp instanceof WonderPlayer) {
            WonderPlayer wp = (WonderPlayer) mp;
            http_status = wp.getHttpStatus();
            redirect_url = wp.getJumpUrl();
            if (http_status == -1) {
                http_status = 0;
            }
            mVideoStatData.mJavaLog = wp.getConnException();
        }
        mVideoStatData.statOnError(this, mp, errCode, http_status, redirect_url);

        if (mFeatureSupport.support(16L)) {
            doRealTimeStat("error");
        }
    }

    /**
     * Returns true once the error is recorded and the player released; a failing stored URL
     * re-sniffs the page instead and returns false. Stats are skipped when the player is already
     * released (mCurrentState -1).
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::onError(" + mp + ") what=" + what + ";extra=" + extra);
        super.onError(mp, what, extra);

        boolean handledError = false;
        if (mIsPlayingCachedVideoUrl) {
            reSniffWhenPlayCachedUrlError();
        } else {
            if (mCurrentState != -1) {
                statErrorCode(mp, what, extra);
            }

            releaseWhenError(what);

            if (!CpuInfoUtils.isSupportedCPU() && mPlayerType != IMediaPlayer.PlayerType.QVOD_PLAYER)
                VideoManager.getInstance().getVideoHost().onVideoCanNotSupport(mVideoUrl);

            handledError = true;
        }
        return handledError;
    }

    /**
     * The proxy is paused first so the page player does not continue, then the player is
     * force-released, retry is allowed and the error goes out as type 202 with the given code.
     */
    public void releaseWhenError(int errorCode) {
        LogUtils.d("H5VideoPlayer", "releaseWhenError = " + errorCode);
        if (mCurProxy.getProxyType() == 1 && mIsWebCorePlayerPlaying) {
            dispatchPause(false);
        }
        stopPlay(true);
        mShouldRetry = true;

        sendErrorToUI(202, errorCode);
    }

    /**
     * Callers use type 201 for SO and creation failures, 202 for playback failures and 206 for a
     * bad episode address.
     */
    @Override
    public void sendErrorToUI(int type, int error) {
        // The state becomes 8 before MSG_SHOW_ERRORS is posted with type as arg1 and error as arg2.
        mPlayerState = PLAYER_STATE_ERROR_RETRY;
        mHandler.sendMessage(Message.obtain(mHandler, MSG_SHOW_ERRORS, type, error));
    }

    /**
     * True only for a video crossed from the SDK with a cache position that has not played and is
     * not awaiting retry.
     */
    @Override
    public boolean isCrossingPlayerPending() {
        if (isPlayedState() || mShouldRetry) return false;

        return isCrossedWonderPlayerFromSdk();
    }

    /**
     * fillVideoInfo sets mCacheFilePos from the WonderPlayer, -1 when there is none, so a
     * non-negative value marks a handed-over player.
     */
    public boolean isCrossedWonderPlayerFromSdk() {
        return (mVideoInfo != null) && (mVideoInfo.mCacheFilePos >= 0);
    }

    @Override
    public boolean isCrossedFromSdk() {
        // False when there is no info or the key is absent.
        return (mVideoInfo != null && mVideoInfo.mExtraData.containsKey("isCrossed")) ? mVideoInfo
                .mExtraData.getBoolean("isCrossed") : false;
    }

    public boolean isCrossedFromTBS() {
        return (mVideoInfo != null && mVideoInfo.mExtraData.containsKey("isTBS")) ? mVideoInfo.mExtraData
                .getBoolean("isTBS") : false;
    }

    /**
     * These four codes are shown without a retry option by MSG_SHOW_ERRORS.
     */
    public static boolean canNotRetry(int errorCode) {
        return (errorCode == -10112 || errorCode == -10202 || errorCode == -10205 || errorCode == -10206);
    }

    /*
     * Destroy current view.
     */
    public void destroyView() {
        // The view is detached from the window manager before the field is cleared, because
        // detachFromWm reaches it through the screen control.
        QBServiceProxy.getInstance(mAppContext).addUserAction(560);

        detachFromWm();
        mVideoView = null;
        mMediaController.destory();
    }

    private boolean isAlertDialogShowing() {
        return (iPlayerConfirmController != null && iPlayerConfirmController.isAlertDialogShowing());
    }

    /**
     * The confirm dialog is allowed only when no alert is already showing; startPlay and
     * onNeedDownloadNotify read the flag.
     */
    private void checkCanShowDialog() {
        mIsShowDlgToConfirm = true;
        if (isAlertDialogShowing()) {
            mIsShowDlgToConfirm = false;
        }
    }

    /**
     * Runs from GETCACHEDFILE with a file path or null. QVod mime types use request type 2, others
     * type 1 with the Wonder player on supported CPUs. It then either only shows a toast or
     * splash, pauses the web core for non-user play, or stops preloading and calls startPlay.
     */
    private synchronized void playInternal(String file) {
        if (mVideoInfo == null || TextUtils.isEmpty(mVideoInfo.mVideoUrl))
            return;

        LogUtils.d("H5VideoPlayer", "important time, playInternal");
        mCachedFile = file;
        mIsCachedFile = (mCachedFile != null);
        initParams(mVideoInfo);
        mIsCompletioned = false;

        if (mVideoInfo != null &&
                ("application/qvod-plugin".equalsIgnoreCase(mVideoInfo.mMimeType) ||
                        "application/player-activex".equalsIgnoreCase(mVideoInfo.mMimeType))) {
            mPlayerType = IMediaPlayer.PlayerType.QVOD_PLAYER;
            mRequestType = 2;
        } else {
            if (!MediaPlayerSelector.isWonderPlayerSupportCPU()) {
                mPlayerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;
            } else {
                mPlayerType = IMediaPlayer.PlayerType.WONDER_PLAYER;
            }
            mRequestType = 1;
        }

        LogUtils.d("H5VideoPlayer", "J H5VideoIsolateView::play(String, String),url:" + mVideoInfo.mVideoUrl);

        // The sniff id is fetched only once (while it is below 0), only for remote URLs and with
        // feature bit 32.
        if (!isLocalOrCachedFile(mVideoInfo.mVideoUrl) && mSniffVideoID < 0 && mFeatureSupport.support(32L)) {
            mSniffVideoID = mCurProxy.getSniffVideoID();
            mSniffReferUrl = mCurProxy.getSniffVideoRefer();
        }

        if (mVideoInfo.mUA != null)
            mUserAgent = mVideoInfo.mUA;

        mJumpUrl = null;

        LogUtils.d("H5VideoPlayer", "H5videoPlayer set videoUrl = " + mVideoInfo.mVideoUrl);

        // A history position above 0 becomes the post-prepare seek; otherwise -1 means no seek.
        mSaveSeekTime = findRealPosition(mVideoInfo);

        acquireWakeLock();
        checkCanShowDialog();

        if (isQVodPlayer() && Apn.is2GMode()) {
            mMediaController.makeText(TESResources.getString("video_2g_not_support_tips"));
        } else if (mFeatureSupport.support(64L) && mCurProxy.getProxyType() == 2) {
            mVideoUrl = mVideoInfo.mVideoUrl;
            mMediaController.showSplash();
        } else if (!isUserActionPlay()) {
            pauseWebCore();
        } else {
            mVideoUrl = mVideoInfo.mVideoUrl;
            // A preload of another URL is rolled back. For the same URL on the Wonder player, more
            // than 524288 bytes for type 1, or more than 1566720 bytes for type 0, sets the wait
            // value to 11; e.g. 600000 bytes of type 1 gives 11, 300000 gives -1.
            if (!TextUtils.isEmpty(mPreLoadUrl)) {
                mReducedWaitingTime = -1;
                if (!mPreLoadUrl.equals(mVideoUrl)) {
                    VideoManager.getInstance().getWonderCacheMgr().rollbackPreDownload(mPreLoadUrl);
                } else if (mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
                    IWonderCacheTaskMgr.PreloadStat stat = VideoManager.getInstance().getWonderCacheMgr().getPreloadStat(mPreLoadUrl);
                    if (stat != null) {
                        int time = -1;
                        if (stat.viodeType == 1 && stat.preloadSize > 524288L) {
                            time = 11;
                        } else if (stat.viodeType == 0 && stat.preloadSize > 1566720L) {
                            time = 11;
                        }
                        mReducedWaitingTime = Math.min(time, 11);
                        LogUtils.d("H5VideoPlayer", "PreloadStat:" + stat.preloadSize + ",mReducedWaitingTime=" + mReducedWaitingTime);
                    }
                }
            }
            VideoManager.getInstance().getWonderCacheMgr().stopPreloadVideo(mVideoUrl);
            startPlay();
        }
    }

    public void acquireWakeLock() {
        LogUtils.d("H5VideoPlayer", "acquireWakeLock mIsDestroyed = " + mIsDestroyed );
        if (!mIsDestroyed)
            VideoManager.getInstance().getWakeLockManager().acquireWakeLock(mWakeLockUser);
    }

    /**
     * The view is created once; frame mode and screen control are set only before it starts
     * attaching to the tree, and a surface is created only once the decode type is known.
     */
    void initViews() {
        if (mVideoView == null) {
            mVideoView = new WonderVideoView(VideoManager.getInstance().getApplicationContext(), this);
            mMediaController.onVideoViewCreate();
            mVideoViewCreate = true;
        }

        if (!mVideoView.isStartAttachToTree()) {
            mVideoView.setFrameMode(mVideoFrameMode);
            iScreenModeControl.setVideoView(mVideoView);
        }

        // A player crossed from the SDK with a cache position shows no poster and a transparent
        // background.
        if (!mVideoView.isStartAttachToTree() && isCrossedWonderPlayerFromSdk()) {
            mVideoView.hidePoster();
            mVideoView.setBackgroundColor(0);
        }

        if (mDecodeType != null)
            mVideoView.createSurface(mDecodeType, false);
    }

    /**
     * Proxy types other than 1 always count as user play; proxy type 1 does only after a click
     * trigger (mode 2).
     */
    protected boolean isUserActionPlay() {
        return (mCurProxy.getProxyType() != 1) ||
                mTiggerPlayMode == 2;
    }

    private void detachFromWm() {
        iScreenModeControl.detachFromWm();
    }

    /**
     * Forced release saves play time and stats, resets and releases the player, nulls mPlayer and
     * clears per-play flags, preloading and the download task. Non-forced release pauses and
     * detaches the display but keeps the prepared player. Nothing but wake lock and dialog is
     * touched when mPlayer is null.
     */
    public void release(boolean force) {
        releaseWakeLock();
        LogUtils.d("H5VideoPlayer", "release releaseWakeLock");
        if (iPlayerConfirmController != null)
            iPlayerConfirmController.dismiss();

        if (mPlayer != null) {
            if (DeviceUtils.getSdkVersion() >= 14 && mSurfaceTexture != null)
                releaseSufaceTexture();

            // Skipped when mCurrentState is already -1, so a second forced release does not
            // release the player twice.
            if (force && mCurrentState != -1) {
                mEpisoder.saveLastPlayTimeIfNeed();

                mVideoStatData.mPlayTime = getCurrentPosition();
                mVideoStatData.mVideoId = getVideoID();
                mCurrentState = -1;

                if (mSubttileController != null) {
                    mSubttileController.showTextSubtitle("");
                    mSubttileController.hideSubtitleView();
                    mSubttileController.releaseNativeSubSource();
                    mSubttileController = null;
                }

                mPlayer.reset();
                mPlayer.release();
                // Transfer stats are read from the WonderPlayer after release and before mPlayer
                // is cleared.
                WonderPlayer wp = getWonderPlayer(mPlayer);
                if (wp != null) {
                    mVideoStatData.mDownloadSize = wp.getDownloadedSize();
                    mVideoStatData.mDownloadTime = wp.getDownloadCostTime();
                    mVideoStatData.mHttpStatus = wp.getHttpStatus();
                    mJumpUrl = wp.getJumpUrl();
                    if (mVideoStatData.mDataFlowTime == -1L) {
                        mVideoStatData.mDataFlowTime = wp.getConnTime();
                    }
                }

                if (mPlayer instanceof MediaPlayerImpl) {
                    mVideoStatData.mPlayTime = ((MediaPlayerImpl) mPlayer).getPlayTime();
                }

                // Keeps the tens digit and puts the proxy type in the ones place, e.g. 13 with
                // proxy type 2 becomes 12.
                mVideoStatData.mErrorResult = mVideoStatData.mErrorResult / 10 * 10 + mCurProxy.getProxyType();
                mPlayer = null;

                mIsShowDlgToConfirm = true;
                m2G3GPauseState = 0;
                m2G3GNeedSeek = false;
                mNotTryUseSystemPlayer = false;
                LogUtils.d("H5VideoPlayer", "H5VideoPlayer release() has released player");

                if (mPreLoadUrl != null) {
                    VideoManager.getInstance().getWonderCacheMgr().stopPreloadVideo(mPreLoadUrl);
                    mPreLoadUrl = null;
                }
                DownloadServiceProxy proxy = DownloadServiceProxy.getInstance(VideoManager.getInstance().getApplicationContext());
                proxy.cancelTaskByWonderPlayer(mVideoUrl);
            } else {
                if (isQVodPlayer()) {
                    mEpisoder.saveLastPlayTimeIfNeed();
                }

                doPause();
                mPlayer.setDisplay(null);
                LogUtils.d("H5VideoPlayer", "H5VideoPlayer::pause(3)");

                if (mSubttileController != null) {
                    mSubttileController.setPause();
                    mSubttileController.hideSubtitleView();
                    mSubttileController.setAdjustSubtitleSizeFlag();
                }
            }
            mIsOnSurfaceAvailable = false;
            mSaveSeekTime = -1;
        }
    }

    @Override
    View getInlinePanel() {
        return mMediaController.getInlinePanel();
    }

    /**
     * isPlaying is false unless mCurrentState is 2, so nothing happens before prepare.
     */
    public void doPause() {
        if (isPlaying()) {
            LogUtils.d("H5VideoPlayer", "H5VideoPlayer::pause(20)");
            mPlayer.pause();
            mMediaController.onPause();
        }
    }

    public boolean isReleased() {
        return (mCurrentState == -1);
    }

    /**
     * Listeners are attached before the base prepare so no early size, surface or buffering
     * callback is lost.
     */
    @Override
    public void prepareDataAndDisplayMode() {
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnUpdateSurfaceListener(this);
        mPlayer.setPlayerListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        super.prepareDataAndDisplayMode();
    }

    /**
     * Any exception during prepare is turned into releaseWhenError(1), posted so the release runs
     * after this call returns.
     */
    @Override
    public void prepareDataCommon() {
        LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::prepareDataCommon()");
        if (mPlayer != null) {
            try {
                super.prepareDataCommon();
                if (mIsPlayingCachedVideoUrl) {
                    // MSG_CHECK_CACHED_URL_PLAY fires 2 seconds later only for cached URLs.
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_CACHED_URL_PLAY, 2000L);
                }

                mVideoStatData.mSourceUrl = mVideoUrl;
                generateVideoTitleAndFrom();
                WonderPlayer wonderPlayer = getWonderPlayer(mPlayer);
                if (wonderPlayer != null)
                    wonderPlayer.setWebTitle(mVideoTitle);

                // Subtitles are set up only for local files whose SO session check (1, 8) passes;
                // an older controller releases its native source first.
                if (FileUtils.isLocalFile(mVideoUrl)) {
                    if (mWonderPlayerSession.checkSoSessionStatus(1, 8)) {
                        if (mSubttileController != null)
                            mSubttileController.releaseNativeSubSource();

                        mSubttileController = new SubtitleController(mAppContext, this);
                        mSubttileController.setDataSource(mVideoUrl);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        releaseWhenError(1);
                    }
                });
            }
        }
    }

    /**
     * The returned flag stops later stat points in onVideoStartShowing and destroy from sending
     * again.
     */
    private void doRealTimeStat(String from) {
        mIsRealStatDone = mVideoStatData.doRealTimeStat(from, mFirstPlayTime);
    }

	/** video starts showing */
	@Override
	public void onVideoStartShowing(IMediaPlayer mp) {
		super.onVideoStartShowing(mp);
		LogUtils.d("H5VideoPlayer",
				"important time H5VideoPlayer::onVideoStartShowing()  isCrossingPlayerPending ="
						+ isCrossingPlayerPending());
		mVideoIsSwitchingHD = false;
		if (!pauseQVodPlayerIfNeed()) {
			mPlayerState = PLAYER_STATE_PLAYING;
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
					// After 200 ms, a position still under 1000 ms shows the toast, and the value
					// is reset so it appears once.
					if (H5VideoPlayer.this.getCurrentPosition() < 1000) {
						mMediaController
								.makeText(TESResources
										.getString("video_download_reduce_all_time"));
						mReducedWaitingTime = -1;
					}
				}
			}, 200L);
		}
		mEpisoder.requestEpisodesIfNeed(mEpisodeUrl);
		mEpisoder.updateLivingIfNeed(isLiveStreaming());
		iScreenModeControl.updateLiteWindowIfNeed();
		// Crossed, live and SDK playback skip the cover image and the CP and clarity requests.
		if (isCrossedFromSdk() || isLiveStreaming() || isSdkMode()) {

		} else {
			mEpisoder.createCoverImage(mVideoUrl);
			// Clarity is sniffed only when no CP request was started and the CP info does not
			// allow feature 2.
			if (!mVideoCpInfoHelper.reqCpInfoIfNeed(mWebUrl)
					&& !this.videoCpCan(2))
				sniffClarityHDIfNeed();
		}
		mVideoStatData.statConnectTime();
		mVideoStatData.mPlayerErrorCode = 0;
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

	/**
	 * Only page videos (mFromWhere 1). A cached count goes straight to the UI; otherwise a sniff
	 * in clarity mode only records the count and does not play.
	 */
	void sniffClarityHDIfNeed() {
		if (null != mVideoInfo && mVideoInfo.mFromWhere == 1) {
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

		if ((mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER || (mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER && mNotTryUseSystemPlayer))
				&& CpuInfoUtils.isSupportedCPU()
				&& H5VideoPlayer.this.isLocalOrCachedFile(mVideoUrl)
				&& isMobileNetWork() || mDataDirNoSpace) {
			mStartFromRetry = true;
		}
		mIsRealStatDone = false;
		if (needReset) {
			reset();
		}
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

		if (!mCurProxy.isInPrefetchPage() && isUserActionPlay()) {
			VideoManager.getInstance().requestActive(H5VideoPlayer.this);
		}
		if (null == mWonderPlayerSession) {
			mWonderPlayerSession = WonderPlayerSoSession
					.getInstance(mAppContext);
		}
		// Request type 1 with the system player skips SO loading and posts the same SHOWVIDEOVIEW message a
		// successful prepare sends.
		if (mRequestType == 1
				&& mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {

			Message message = mHandler.obtainMessage(SHOWVIDEOVIEW);
			mHandler.sendMessage(message);
		} else if (isMobileNetWork() && mIsShowDlgToConfirm
				&& !isLocalOrCachedFile(mVideoUrl)
				&& shouldAskWhenMobileNetwork()) {
			mCancelPrePareWhen2G3G = true;
			if (mIsActive) {
				showPlayConfirmMttDlg();
			}
		} else {
			boolean loadSoLocal = false;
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
		if (mCurrentState < 2) {
			// Before prepare getDuration returns -1, so the proxy receives a seek to 1 with
			// duration -1.
			mCurProxy.dispatchSeek(1, getDuration());
			mCurProxy.onTimeUpdated(1);
		}
		mCurProxy.dispatchPause(true);
	}

	public void onPrepareStart() {
		LogUtils.d("H5VideoPlayer", "PlayerSession, onPrepareStart ");
		Message msg = mHandler.obtainMessage(MSG_PREPARE_START);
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
			Message message = mHandler.obtainMessage(SHOWVIDEOVIEW);
			message.obj = mVideoView;
			mHandler.sendMessage(message);
		} else if (!mCancelPrePareWhen2G3G || status == 15) {
			if (errorCode == 19) {
				mDataDirNoSpace = true;
			}
			Message message = mHandler.obtainMessage(SHOWPLAYERERROR);
			message.arg1 = 201;
			message.arg2 = errorCode;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Always returns false. Code 790 carries the loading percent. Code 810 on mobile data pauses
	 * and asks, unless a pause in state 4 is already recorded, the surface is missing or asking is
	 * off; then the position is saved for a later seek.
	 */
	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		super.onInfo(mp, what, extra);
		LogUtils.d("H5VideoPlayer", "J H5VideoIsolateView::onInfo()");
		if (what == WonderPlayer.MEDIA_INFO_BUFFERING_START) {
			mPlayerBuffering = true;
		} else if (what == WonderPlayer.MEDIA_INFO_BUFFERING_END) {
			mPlayerBuffering = false;
		} else if (mPlayerType != IMediaPlayer.PlayerType.SYSTEM_PLAYER
				&& (what == 790)) {
			mMediaController.updateVideoLoadingPercent(extra);
		} else if (mPlayerType != IMediaPlayer.PlayerType.SYSTEM_PLAYER
				&& (what == 810)) {
			if (isMobileNetWork()) {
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
	 * Returns null for any player that is not a MediaPlayerImpl.
	 */
	public static IMediaPlayer getMediaPlayer(IMediaPlayer mp) {
		IMediaPlayer mediaPlayer = null;
		if (mp instanceof MediaPlayerImpl) {
			MediaPlayerImpl mpImpl = (MediaPlayerImpl) mp;
			mediaPlayer = mpImpl.getMediaPlayer();
		}
		return mediaPlayer;
	}

	/**
	 * Type 2 playback records its prepare stats in onVideoSizeChanged instead. The saved position
	 * is sought, directly when history already seeked, else through the proxy. With a surface, the
	 * player starts only if the web core is playing; otherwise it is paused as a user pause, so
	 * the state becomes MANUALLY_PAUSED.
	 */
	@Override
	public void onPrepared(IMediaPlayer mp) {
		super.onPrepared(mp);
		LogUtils.d("H5VideoPlayer", "onPrepared,mRequestType=" + mRequestType);

		if (mRequestType != 2) {
			QBZipPluginSessionManager.DecodeType dt = QBZipPluginSessionManager.DecodeType.UNKNOW;
			if(mPlayer != null){
				dt = ((MediaPlayerImpl) mPlayer).getCurPlayerDecodeType();
			}
			mVideoStatData.statOnPrepared(this, mp, mp.getVideoWidth(),
					mp.getVideoHeight(), dt);
			if (!TextUtils.isEmpty(mVideoTitle)) {
				try {
					// The title is stored as UTF-8 bytes, or the platform default charset if UTF-8
					// is refused.
					mVideoStatData.mTitle = mVideoTitle.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					mVideoStatData.mTitle = mVideoTitle.getBytes();
				}
			}
		}

		LogUtils.d("H5VideoPlayer", "onPrepared seekTo mSaveSeekTime="
				+ mSaveSeekTime + ";mIsProxySeeked=" + mIsProxySeeked);

		if (mSaveSeekTime >= 0) {
			if (mIsProxySeeked) {
				seek(mSaveSeekTime);
			} else {
				LogUtils.d("H5VideoPlayer", "onPrepared seekTo mSaveSeekTime="
						+ mSaveSeekTime);
				seekTo(mSaveSeekTime, false);
			}
		}
		if (!mIsOnSurfaceAvailable) {
			LogUtils.d("H5VideoPlayer",
					"H5VideoPlayer::onPrepared(), mReleased = true, return");
		} else {

			if (!mIsWebCorePlayerPlaying) {
				pause(false, true);
			} else {
				start();
			}
			// An inactive host activity overrides the start above and pauses again.
			if (!VideoManager.getInstance().isActivityActived()) {
				dispatchPause(false); 
			}
			if (isLiveStreaming()) {
				mHandler.sendEmptyMessageDelayed(MSG_REQUEST_LIVE_DATA, 0L);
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
		if (isPlaying()) {
			pause(false, isUserAction);
		}
		mCurProxy.dispatchPause(isUserAction);
	}

	@Override
	public int getDuration() {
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
		this.mDecodeType = null;
		this.mHasBuffered = false;
		this.mIsPlayingCachedVideoUrl = false;
		releaseSufaceTexture();
		this.mCurrentBufferPercentage = 0;
		this.mIsHardwareMode = false;
		this.mIsCompletioned = false;
		mIsOnSurfaceAvailable = false;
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
		this.mPlayerState = PLAYER_STATE_RESETED;
		updateControlView();
		saveVideoStatData();
	}

	public void saveVideoStatData() {
		if(mVideoStatData.mIsActive){
			mVideoStatData.save();
		}
	}

	/**
	 * mIsDestroyed is set early so the handler drops later messages. Pending SO messages are
	 * removed so SHOWVIDEOVIEW cannot act after destroy. The view, player, screen and timer are
	 * then torn down and this player is unregistered from the manager, proxy and download service.
	 */
	private void destroy() {
		LogUtils.d("H5VideoPlayer", "destroy()");
		mDataDirNoSpace = false;
		mEpisoder.setIsLiving(isLiveStreaming());
		mEpisoder.requestEpisodesIfNeed(mEpisodeUrl);
		QBServiceProxy.getInstance(mAppContext).addUserAction(554);
		mIsDestroyed = true;
		if (mCurProxy.getProxyType() == 3
				&& mIsWebCorePlayerPlaying) {
			pauseWebCore();
		}

		if (mFeatureSupport.support(16L)
				&& !mIsRealStatDone) {
			doRealTimeStat("destroy");
		}
		if (null != mWonderPlayerSession) {
			mWonderPlayerSession.stopDownloadPlugin(mRequestType,false);// 停止mWonderPlayerSession的下载。
			// Drops queued SO session results so SHOWVIDEOVIEW cannot switch players on a destroyed
			// instance.
			mHandler.removeMessages(MSG_PREPARE_START);
			mHandler.removeMessages(SHOWVIDEOVIEW);
			mHandler.removeMessages(MSG_DOWNLOAD_SO_START);
			mHandler.removeMessages(MSG_DOWNLOAD_SO_PROGRESS);
		}
		destroyView();
		resetPlayer();

		restoreScreen();
		VideoManager.getInstance().restoreScreenStatus();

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
		return mPlayer != null && mPlayer.isLiveStreaming();
	}

	/**
	 * Without a surface, a playing web core only marks PLAYING and requests active so
	 * onSurfaceCreated can start later. A prefetch page is paused. When prepared and paused, a 250
	 * ms time-update timer starts and the player starts.
	 */
	private void start() {
		LogUtils.d("H5VideoPlayer", "start()");
		if (mPlayer == null || !isUserActionPlay())
			return;

		if (!mIsOnSurfaceAvailable) {
			if (mIsWebCorePlayerPlaying) {
				mPlayerState = PLAYER_STATE_PLAYING;
				VideoManager.getInstance().requestActive(this);
			}
			return;
		}
		LogUtils.d("H5VideoPlayer","h5videoplayer start this: "+this+" mCurProxy.isInPrefetchPage() " +mCurProxy.isInPrefetchPage() );
		if (mCurProxy.isInPrefetchPage()) {
			dispatchPause(false);
			return;
		}

		if (mCurrentState == 2 && !isPlaying()) {
			cacelTimer();
			mTimeUpdateTimer = new Timer();
			// If the timer cannot be scheduled it is dropped and playback continues without time
			// updates.
			try {
				mTimeUpdateTimer.schedule(new TimeupdateTask(this), 250, 250);
			}catch(Error e){
				e.printStackTrace();
				LogUtils.e("H5VideoPlayer", e);
				mTimeUpdateTimer = null;
			}
			mPlayer.setOnVideoStartShowingListener(this);
			
			if(mRequestActvieAgain)
				VideoManager.getInstance().requestActive(this);
			else
				mRequestActvieAgain = true;
			
			doStart();
			mCurProxy.onPlayed();
			LogUtils.d("H5VideoPlayer", "start acquireWakeLock");
			mPlayerState = PLAYER_STATE_PLAYING;
			if (isQVodPlayer()) {
				updateControlView();
			}
			// A Wonder player without a known video size posts a state update so the controller
			// redraws before the size arrives.
			if (isWonderPlayer() && (mPlayer.getVideoHeight() == 0 || mPlayer.getVideoWidth() == 0)) {
				updateControlView();
			}
			mIsCompletioned = false; //重置完成状态
			mPlayerBuffering = false;
		}

		if (hasNextEpisode()) {
			showHintToPlayNextEpisode();
		}
	}

	/**
	 * Audio focus is requested and, in hardware mode, a SurfaceTexture created before
	 * mPlayer.start; full-screen mode 102 also requests full screen.
	 */
	protected void doStart() {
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

	/**
	 * The runnable checks every 5 s while playing; within the last 10 s and outside mode 101 it
	 * shows the hint once and stops. E.g. duration 600000 and position 591000 give 590000 <
	 * 591000, so it fires.
	 */
	private void showHintToPlayNextEpisode() {
		cancelPlayNextEpisodeHintIfNeed();
		//当前播放的集数包含下一集并且播放器正在播放
		if ((iLocalFileLister == null || iLocalFileLister.fetchNextLocalInfo())&& isPlaying()) {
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

	/**
	 * Percent 1 to 99 reports Loading, 0 and 100 report Loaded. The progress bar is shown only off
	 * mobile data, e.g. 40 on Wi-Fi shows 40 and Loading.
	 */
	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		LogUtils.d("H5VideoPlayer", "onBufferingUpdate :" + percent);
		mHasBuffered = true;
		if (mNetWorkChanged) {
			if (isMobileNetWork()) {
				mMediaController.makeText(TESResources.getString("video_wifi_to_2g3g_msg"));
			}
			mNetWorkChanged = false;
		}
		if (!isMobileNetWork() && percent > 0 && percent <= 100) {
			mMediaController.showBufferingProgress(percent);
		}
		if (percent > 0 && percent < 100)
			mCurProxy.onNetworkStateChanged(IH5VideoProxy.NetworkState.Loading);
		else
			mCurProxy.onNetworkStateChanged(IH5VideoProxy.NetworkState.Loaded);
		mCurProxy.onBufferingUpdate(percent);
		mCurrentBufferPercentage = percent;
	}

	/**
	 * An inactive player, or a stop-download request, pauses download too. On mobile data with a
	 * remote URL the position (0 after completion) is saved and pause state 4 is recorded if none
	 * was. A user pause, or any pause on the system player, gives MANUALLY_PAUSED.
	 */
	private void pause(boolean isStopDownload, boolean pausedByUser) {
		LogUtils.d("H5VideoPlayer", "H5VideoPlayer::pause()");
		cancelPlayNextEpisodeHintIfNeed();
		if ((mPlayer != null) && (mCurrentState == 2)) {
			if (mSubttileController != null) {
				mSubttileController.setPause();
			}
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
					if (m2G3GPauseState == 0)
						m2G3GPauseState = 4;
					pauseDownload(false);
				}
			}
			LogUtils.d("H5VideoPlayer", "pause releaseWakeLock,mUserPauseAction:" + pausedByUser);
			if (pausedByUser || this.mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
				mPlayerState = PLAYER_STATE_MANUALLY_PAUSED;
			}
			updateControlView();
		}
		// The proxy, wake lock and timer are updated even when nothing was paused.
		mCurProxy.onPaused();
		releaseWakeLock();
		cacelTimer();
		restoreViewWhenCrossPlayer();
	}

	/**
	 * Runs once per video for a player crossed from the SDK with a cache position.
	 */
	public void restoreViewWhenCrossPlayer() {
		if (!mIsRestoreViewWhenCrossPlayer && isCrossedWonderPlayerFromSdk()) {
			mIsRestoreViewWhenCrossPlayer = true;
			updateControlView();
			iScreenModeControl.restoreViewAfterChangeWnd();
		}
	}

	/**
	 * The system player is always force-released; other players keep a prepared instance (state 2)
	 * so it can resume on a new surface.
	 */
	@Override
	public void onSurfaceDestroyed() {
		mDiscardPlayFromProxy = false;
		LogUtils.d("H5VideoPlayer", "onSurfaceDestroyed");
		if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
			release(true);
		} else {
			release(mCurrentState == 2 ? false : true);
		}
	}

	/**
	 * Data key 1 "mpegts" means M3U8, else live means M3U8 live, else MP4; reads mPlayer only in
	 * state 2.
	 */
	public int getVideoType() {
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

	/**
	 * The no-data tips appear 5 s later, then every 10 s; onHaveVideoData cancels them.
	 */
	@Override
	public void onNoVideoData(IMediaPlayer mp) {
		mMediaController.updateUIState(mPlayerState);
		mMediaController.onNoVideoData(isLocalOrCachedFile(mVideoUrl));
		firedNoDataTimerInstance(5000);
	}

	public void dispatchTouchEvent(MotionEvent ev) {
		mCurProxy.dispatchTouchEvent(ev);
	}

	/**
	 * The SurfaceTexture buffer is resized even without a view; only the view update needs it.
	 */
	@Override
	public void onVideoSizeChanged(IMediaPlayer mp, int width,int height) {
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
					mVideoStatData.mTitle = mVideoTitle.getBytes();
				}
			}
			mVideoView.setVideoSize(width, height);
			LogUtils.d("H5VideoPlayer", "onVideoSizeChanged:,width:" + width + ",height:" + height);
		} else {
			mVideoView.setVideoSize(width, height);
		}
	}

	/**
	 * Only above SDK 14 and in hardware mode; the texture is created if missing.
	 */
	public void updateSufaceTextureSize() {
		if (this.isCurrentHardwareMode() && DeviceUtils.getSdkVersion() > 14) {
			SurfaceTexture surfaceTexture = this.initSurfaceTextrueIfNeed();
			surfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
		}
	}

	/**
	 * Skipped for SDK crossings. mFrom is 4 for SDK mode, 2 for host type 2, 0 when sniffed, 1 for
	 * a local file, else 3; only non-local sources start the IP lookup thread.
	 */
	void startStat() {
		if (this.isCrossedFromSdk())
			return;
		mVideoStatData.mIsActive = true;
		mVideoStatData.statStartTime();
		mVideoStatData.mSourcePageUrl = this.getWebUrl();
		mVideoStatData.mIp = VideoManager.getInstance().getVideoHost().getLocalIp();
		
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
			// The lookup runs off the handler thread; the result comes back as GET_URL_IP_COMPLETED.
			Thread getIpThread = new GetIpThread(getReqIpUrl());
			getIpThread.start();
		}
	}

	String getReqIpUrl() {
		return TextUtils.isEmpty(mJumpUrl) ? mVideoUrl : mJumpUrl;
	}

	public void onDownloadStart(int totalSize) {
		LogUtils.d("H5VideoPlayer", "PlayerSession, onDownloadStart  totalSize = " + totalSize);
		// Handled on mHandler's thread as MSG_DOWNLOAD_SO_START, with the total in arg1.
		Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_SO_START);
		msg.arg1 = totalSize;
		msg.sendToTarget();
	}

	public void onDownloadProgress(int downloadSize) {
		LogUtils.d("H5VideoPlayer", "PlayerSession, onDownloadProgress  progress = " + downloadSize + "%");
		// Handled on mHandler's thread as MSG_DOWNLOAD_SO_PROGRESS, with the progress in arg1.
		Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_SO_PROGRESS);
		msg.arg1 = downloadSize;
		msg.sendToTarget();
	}

	void onTimeUpdated() {
		// Runs on the timer thread; MSG_TIMEUPDATE moves the update onto mHandler's thread.
		Message msg = mHandler.obtainMessage(MSG_TIMEUPDATE);
		msg.sendToTarget();
	}

	/**
	 * The episode's drama id gives the stored video id; 0 falls back to the sniff id, which may be
	 * -1.
	 */
	public int getVideoID() {
		H5VideoEpisodeInfo epInfo = getEpisodeInfo();
		int videoId = 0;
		if (epInfo != null)
			videoId = (int) VideoDbUtils.getVideoId(epInfo.mDramaId);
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

	/**
	 * Needs feature bit 1, a URL and a CP request for the page. A local file may be downloaded
	 * only if its page URL is non-empty and differs from the video URL.
	 */
	public boolean canDownloadVideo() {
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
		if (this.iScreenModeControl.getScreenMode() == 101) {
			this.switchScreen(102);
		} else if (this.iScreenModeControl.getScreenMode() == 102) {
			this.switchScreen(101);
		}
	}

	public void deActivePlayer() {
		mIsActive = false;
		if (mCurrentState == 2 && mVideoView != null) {
			mVideoView.hideSurfaceView();
		}
	}

	/**
	 * Proxy types 2 and 3 destroy the player and stop the P2P service. Proxy type 1 pauses, stops
	 * download when neither web core nor player is active, returns to mode 101 and releases only
	 * if backToCompent.
	 */
	public void doExitPlay(boolean backToCompent) {
		LogUtils.d("H5VideoPlayer", "doExitPlay " + mCurProxy.getProxyType());
		if (mCurProxy.getProxyType() == 2
				|| mCurProxy.getProxyType() == 3) {
			destroy();
			stopQVodService();
		} else if (mCurProxy.getProxyType() == 1) {
			// if exit full screen, just do pause
			dispatchPause(true);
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

	/**
	 * Ignored after destroy. A proxy pause while the activity is paused (state 4) records pause
	 * state 6 if none was set.
	 */
	public void pause(boolean userAction) {
		LogUtils.d("H5VideoPlayer", "pause() from proxy");
		if (mIsDestroyed)
			return;

		mIsWebCorePlayerPlaying = false;
		if (mActivityState == 4 && m2G3GPauseState == 0) {
			m2G3GPauseState = 6;
		}
		pause(false, userAction);
	}

    /**
     * Entry from the proxy. Proxy type 2 without a URL, or with forced sniff, sniffs the page.
     * Otherwise playback is blocked by a cancelled mobile prompt, a prefetch page or inline mode
     * without attachment; a new URL resets first; then it starts, retries or resumes.
     */
    public void play(final H5VideoInfo videoInfo) {
    	LogUtils.d("H5VideoPlayer", "important time, play(final H5VideoInfo videoInfo)  play from proxy ");
    	
    	if (mIsDestroyed || videoInfo == null) {
    		return;
    	}
    	
    	if (isSdkMode() || VideoManager.getInstance().getVideoHostType() == 2) {
    		QBServiceProxy.getInstance(mAppContext).doLogin((byte) 30);
    	} 

    	if (mFirstPlayTime == 0)
    		mFirstPlayTime = SystemClock.elapsedRealtime();
    	
    	resolveVideoUrl(videoInfo);
    	
		// Mode 0 means no mode set yet, so the sniffed video plays in full-screen mode 102.
		if (mCurProxy.getProxyType() == 2
				&& (TextUtils.isEmpty(videoInfo.mVideoUrl) || videoInfo.mIsForceSniff)) {
			if (!TextUtils.isEmpty(videoInfo.mWebUrl)) {
				reset();
				mVideoInfo = videoInfo;
				playWebUrl(videoInfo.mWebUrl, iScreenModeControl.getScreenMode() != 0 ?
				        iScreenModeControl.getScreenMode() : 102);
			}
		} else {

			mIsWebCorePlayerPlaying = true;
			if (mDiscardPlayFromProxy && isMobileNetWork()) {
				LogUtils.d("H5VideoPlayer", "XXX,play from proxy, 3G return");
				dispatchPause(false);
				return;
			}

			LogUtils.d("H5VideoPlayer", "XXX,play from proxy,mPlayerState:" + mPlayerState);
			
			if (mCurProxy.isInPrefetchPage()) {
				LogUtils.d("H5VideoPlayer", "mCurProxy.isInPrefetchPage(), dispatchPause");
				dispatchPause(false);
			} else if (videoInfo != null
					&& !isCanAttachVideoToWebView()
					&& (iScreenModeControl.getScreenMode() != 0 ?
							iScreenModeControl.getScreenMode() == 101 :
								videoInfo.mScreenMode == 101)) {
				LogUtils.d("H5VideoPlayer", "play, dispatchPause");
				dispatchPause(false);		
			} else {
				// For proxy type 2 the reset and new play run on the handler after this call
				// returns, with the poster shown meanwhile; other proxies reset at once and
				// continue.
				if (mVideoInfo != null
						&& !TextUtils.isEmpty(videoInfo.mVideoUrl)
						&& !TextUtils.equals(videoInfo.mVideoUrl, mVideoInfo.mVideoUrl)) {
					
				    if (mCurProxy.getProxyType() == 2) {
                        showPosterIfNeed();
                        mPlayStarted = true;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {                             
                                reset();
                                mCurProxy.setVideoInfo(videoInfo);
                                playVideoInfo(videoInfo);
                            }
					    });
						return;
					} else {
						reset();
					}
				}
				
				if (mCurProxy.getProxyType() == 1) {
					if (videoInfo.mHasClicked || videoInfo.mAutoPlayVideo) {
						mTiggerPlayMode = 2;
					} else {
						mShouldShowPlayBtnIfNeeded = true;
					}
				}

				// Autoplay always opens in full-screen mode 102.
				if (videoInfo.mAutoPlayVideo) {
					videoInfo.mScreenMode = 102;
				}
				
				// First play goes through playVideoInfo, an error state retries via startPlay, and
				// a prepared player resumes below.
				if (!mPlayStarted && !isPlayedState()) {
					playVideoInfo(videoInfo);
				} else if (mShouldRetry) {
					startPlay();
				} else {
			        if(mCurrentState == 2) {
						if (mCurProxy.isRenderRelease() &&
								iScreenModeControl.getScreenMode() == 101) {
							LogUtils.d("H5VideoPlayer", "mCurProxy.isRenderRelease(), dispatchPause");
							dispatchPause(false);
						} else {
							// A view outside the window manager whose proxy context is not the
							// host's current context is paused instead of played.
							if (!isSdkMode() && 
							        !iScreenModeControl.isVideoViewInWm() && mCurProxy.getContext() != VideoManager
									.getInstance().getVideoHost().getCurrentContext()) {
								dispatchPause(false);
							} else {
                                if (!canPagePlay()
                                        && iScreenModeControl.getScreenMode() == 101 && isUserActionPlay()) {
                                    switchScreen(102);
                                }
							    
								// States 2, 3, 4, 5 and 6 all resume download and seek to the
								// saved position unless live; state 3 also re-decides the display
								// mode. Without a state, a pending seek from onInfo is applied.
								if(m2G3GPauseState == 2){
									resumeDownload(false);
									m2G3GPauseState = 0;
									if (!isLiveStreaming()) {
									    seek(m2G3GPauseTime);
									}
								}
								else if(m2G3GPauseState == 3){
									resumeDownload(false);
									m2G3GPauseState = 0;
                                    if (!isLiveStreaming()) {
                                        seek(m2G3GPauseTime);
                                    }
									decideDisplayMode();
								}
								else if (m2G3GPauseState == 4 || m2G3GPauseState == 5
										|| m2G3GPauseState == 6) {
									resumeDownload(false);
									m2G3GPauseState = 0;
									if (!isLiveStreaming()) {
									    seek(m2G3GPauseTime);
									}
								}
								else if (m2G3GNeedSeek) {
									LogUtils.d("H5VideoPlayer", "m2G3GNeedSeek");
									if (!isLiveStreaming()) {
								        seek(m2G3GPauseTime);
									}
								}
					
								m2G3GNeedSeek = false;
								m2G3GPauseState = 0;

							    if (!isAlertDialogShowing()) {
    								start();
							    }
							    
							    if (VideoManager.getInstance().isAppBackground()
							            && getScreenMode() == 102
							            && VideoManager.getInstance().getVideoHostType() == 2) {
							        reqMoveTaskFg();
							    }
							}
						}
			        }
				}
			}
		}
	}

    /**
     * content: URLs are turned into a file path through MediaStore; any other URL is left
     * unchanged.
     */
    public void resolveVideoUrl(H5VideoInfo videoInfo) {
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.mVideoUrl)) {
            if (videoInfo.mVideoUrl.startsWith("content:")) {
                videoInfo.mVideoUrl = getMideaStoreUrl(videoInfo.mVideoUrl);
            }
        }
    }

    /**
     * Hardware mode applies only in mode 101; other modes use the view's surface.
     */
    @Override
    public boolean isCurrentHardwareMode() {
        return isSupportHardwareMode() && getScreenMode() == 101;
    }

    @Override
    public boolean isSupportHardwareMode() {
        return mIsHardwareMode;
    }

	/**
	 * Runs once per video because mPlayStarted blocks repeats until reset. A cache from another
	 * directory is moved to the current one, and the switch is skipped on a prefetch page.
	 * CachedMediaFileGetter then posts GETCACHEDFILE, which calls playInternal.
	 */
	public synchronized void playVideoInfo(H5VideoInfo videoInfo) {
		LogUtils.d("H5VideoPlayer", "XXX,playVideoInfo:" + mPlayStarted);
		
		if (videoInfo == null || videoInfo.mVideoUrl == null || mPlayStarted) {
			LogUtils.d("H5VideoPlayer", "playVideoInfo return");
			return;
		}

		String curVideoCacheDir = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
		
		if (videoInfo.mCacheFilePos != -1 && !TextUtils.isEmpty(videoInfo.mVideoCachePath) 
				&& !videoInfo.mVideoCachePath.equals(curVideoCacheDir)) {
			IWonderCacheTaskMgr wcm = VideoManager.getInstance().getWonderCacheMgr();
			wcm.transferCache(videoInfo.mVideoUrl, videoInfo.mVideoCachePath, curVideoCacheDir, videoInfo.mCacheFilePos);
		}
		
		mVideoInfo = videoInfo;
		int screenMode = mVideoInfo.mScreenMode;

		if (!isUserActionPlay()) {
			screenMode = 101;
		}
		
		mIsHardwareMode = mVideoInfo.mExtraData.getBoolean("isHardwareAccelerated");
		
		if (!mCurProxy.isInPrefetchPage()) {
		    switchScreen(screenMode);
		}
		
		mPlayStarted = true;
		mIsCachedFile = false;
		
		new CachedMediaFileGetter(mHandler, mVideoInfo.mVideoUrl).start();		
	}

    /**
     * Returns the input URL unchanged if the query fails, finds no row or the column is empty; the
     * cursor is always closed.
     */
    public String getMideaStoreUrl(String url) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            Uri uri = Uri.parse(url);
            cursor = VideoManager.getInstance().getApplicationContext().getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String videoUrl;
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                videoUrl = cursor.getString(column_index);
                if (!TextUtils.isEmpty(videoUrl)) {
                    url = videoUrl;
                }
            }
        } catch(Exception e) {
        } finally {
            if (cursor != null) { 
               cursor.close(); 
            }
        }
        return url;
    }

	void stopPlay(boolean forceRelease) {
		LogUtils.d("H5VideoPlayer", "stopPlay:" + forceRelease);
		
		if (mPreLoadUrl != null) {
			VideoManager.getInstance().getWonderCacheMgr().stopPreloadVideo(mPreLoadUrl);
			mPreLoadUrl = null;
		}
		
        if (mVideoView != null) {
            mVideoView.hideVideo();
        }
		release(forceRelease);
	}

	/**
	 * Example: mPostion 30000 returns 30000 and marks the proxy as seeked; 0 or a null info
	 * returns -1.
	 */
	public int findRealPosition(H5VideoInfo videoInfo) {
		int position = -1;
		int pos = videoInfo != null ? videoInfo.mPostion : 0;
		if (pos > 0) {
			position = pos;
			// 如果该历史记录有，已经seek过了
			mIsProxySeeked = true;
		}
		return position;
	}

	@Override
	public int getScreenMode() {
		return iScreenModeControl.getScreenMode();
	}

	/**
	 * A preload with no WonderPlayer is rolled back. Proxy type 3 destroys; proxy type 1 hands
	 * over to the service player in SDK mode, switches proxy when the view is in the window
	 * manager, or destroys.
	 */
	public void unmountProxy() {
		LogUtils.d("H5VideoPlayer", "unmountProxy");

		if (!TextUtils.isEmpty(mPreLoadUrl)) {
			WonderPlayer wonderPlayer = getWonderPlayer(mPlayer);

			if (wonderPlayer == null) {
				IWonderCacheTaskMgr wcm = VideoManager.getInstance().getWonderCacheMgr();
				wcm.rollbackPreDownload(mPreLoadUrl);
			}
		}
		
    	if (mCurProxy.getProxyType() == 3) {
    		destroy();
    	}
    	
		if (mCurProxy.getProxyType() == 1) {
		    if (isSdkMode()) {
		        switchToServicePlayer();
		    } else if (iScreenModeControl.isVideoViewInWm()) {
				switchProxy();
			} else {
				destroy();
			}
		}
	}

	protected void switchProxy() {
	    VideoManager.getInstance().getVideoHost().reqSwitchProxy(this, mVideoInfo);
	}

	@Override
	public boolean isCanAttachVideoToWebView() {	    
        return VideoManager.getInstance().getVideoHost().isCanAttachVideoToWebView(mCurProxy);
	}

	/**
	 * Before prepare the position is kept for onPrepared. After prepare the player seeks only with
	 * a surface. A user seek on a paused player also plays and, for proxy type 1, dispatches the
	 * seek again with the user flag off so it does not repeat.
	 */
	public void seek(int pos) {
		LogUtils.d("H5VideoPlayer", "H5VideoPlayer::seek(): mCurrentState="
				+ mCurrentState + " ,pos=" + pos);

		if (mIsDestroyed || pos < 0 || mPlayer == null)
			return;

		if (mCurrentState == 2) {

		    if(isMobileNetWork() && !isLocalOrCachedFile(mVideoUrl)) {

	            // Download resumes only for a user seek after the mobile prompt was answered while
	            // a pause state is recorded.
	            if( m2G3GPauseState != 0 && !mIsShowDlgToConfirm && mSeekByUser){

    				if (!isPlaying()) {
    					resumeDownload(false);
	                    m2G3GPauseState = 0;
    				}
                }
	        }
			
			if (mIsOnSurfaceAvailable) {
				mPlayer.seekTo(pos);
			}

			if (mSeekByUser) {
				mSeekByUser = false;
				if (!isPlaying()) {
					dispatchPlay();
					if (mCurProxy.getProxyType() == 1) {
						LogUtils.d("H5VideoPlayer", "seek seekTo pos=" + pos);
						seekTo(pos, false);
					}
				}
			}

		} else {
			mSaveSeekTime = pos;
		}
	}

	public boolean isPlayedState() {
		return (mPlayerState == PLAYER_STATE_PLAYING
				|| mPlayerState == PLAYER_STATE_NOMAL_ENDED
				|| mPlayerState == PLAYER_STATE_MANUALLY_PAUSED);
	}

	/**
	 * Needs feature bit 256, non-standard full screen and a device for which isSmartisanOS is
	 * false.
	 */
	public boolean supportLiteWnd() {
		return mFeatureSupport.support(256L)
				&& !isStandardFullScreen() && !DeviceUtils.isSmartisanOS();
	}

	public boolean canLiteModePlay() {
		return (supportLiteWnd() && isPlayedState());
	}

	public void onTaskCreated(DownloadTaskInfo info) {
	}

	public void onTaskStarted(DownloadTaskInfo info) {
	}

	public void onTaskProgress(DownloadTaskInfo info) {
	}

	public void onTaskCompleted(DownloadTaskInfo info) {
	}

	public void onTaskFailed(DownloadTaskInfo info) {
	}

	public void onTaskExtEvent(DownloadTaskInfo info) {
	}

	/**
	 * Hardware decode records wwwVersion as the pre-switch code and sets the stat's tens digit to
	 * 1, as the system-player fallback does.
	 */
	@Override
	public void onUpdateSurface(IMediaPlayer.PlayerType playerType, QBZipPluginSessionManager.DecodeType showType,
			int wwwVersion) {
		
		mPlayerType = playerType;
		mMediaController.onReset();
		if(mVideoView != null){
			showVideo(showType,true);
		}
		
		if(QBZipPluginSessionManager.DecodeType.HARDWARE == showType){
			mErrorCodeBeforeSwitchSys = wwwVersion;
			mVideoStatData.mErrorResult= mVideoStatData.mErrorResult%10 + 10;
		} 
		mVideoStatData.statInfo(mPlayer, showType);
	}

    /**
     * Below SDK 14 the player is told to pause on back, except in mode 103; play time is saved and
     * the activity state set to 4 in every case.
     */
    public void onActivityPause(Activity activity) {
        LogUtils.d("H5VideoPlayer", "onActivityPause");
        if (isVideoViewMountedActivtiy(activity)) {
            if(mPlayer != null
                    && iScreenModeControl.getScreenMode() != 103
                    && DeviceUtils.getSdkVersion() < 14) {
                mPlayer.set_pause_when_back();
            }
            
            autoPauseIfNeed();
        }
        
        mEpisoder.saveLastPlayTimeIfNeed();
        mActivityState = 4;
    }

    public void onCallRingPause() {
        LogUtils.d("H5VideoPlayer", "onCallRingPause");
        doPause();
        dispatchPause(true);
    }

    /**
     * Only a prepared player with a surface outside mode 103 is paused.
     */
    public void autoPauseIfNeed() {
        if (mIsOnSurfaceAvailable && mCurrentState == 2 
                && iScreenModeControl.getScreenMode() != 103) {
            dispatchPause(false);
        }
    }

    /**
     * Feature bit 128 with a foreground activity forces mode 103 back to full screen; a pending
     * full-screen switch is done and marked as coming from background. The view is redrawn 500 ms
     * later.
     */
    public void onActivityResume(Context context, boolean isActivityForground) {
        LogUtils.d("H5VideoPlayer", "onActivityResume");
         
        boolean forceFullScreenWhenOnResume;

		if (mFeatureSupport.support(128L)
                && isActivityForground) {
            forceFullScreenWhenOnResume = true;
        } else {
            forceFullScreenWhenOnResume = false;
        }
        
        if (iScreenModeControl.getScreenMode() == 103 && forceFullScreenWhenOnResume) {
            iScreenModeControl.switchScreen(102, true);
        } else if (iScreenModeControl.isSwitchFullScreenPending()) {
            iScreenModeControl.switchScreen(102, true);
            iScreenModeControl.setIsFullScreenFromBackground(true);
        }
        
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if (mVideoView != null && iScreenModeControl.isVideoViewInWm()) {
                    mVideoView.invalidate();
                }
            }
        }, 500);
        
        if (isVideoViewMountedActivtiy(context) 
                || iScreenModeControl.getScreenMode() == 103
                || isSdkMode()) {
            autoPlayIfNeed();
        }
        
        if (isSdkMode() && iScreenModeControl.getScreenMode() == 102) {
            VideoManager.getInstance().requestLandScape();
        }
        
        mActivityState = 3;
    }

    /**
     * For proxy type 1 with the view inside the page, the proxy's context must be the activity;
     * otherwise the view must be in the window manager of the video activity.
     */
    boolean isVideoViewMountedActivtiy(Context context) {
        boolean isMounted;

        if ((mCurProxy.getProxyType() != 1)
                || (iScreenModeControl.isVideoViewInWm())) {
            isMounted = iScreenModeControl.isVideoViewInWm() ? isVideoActivity(context) : false;
        } else {
            isMounted = mCurProxy.getContext() == context;
        }
        
        return isMounted;
    }

    /**
     * A manual pause or an ended video is never auto-resumed.
     */
    public void autoPlayIfNeed() {
    	if (!mIsOnSurfaceAvailable || mCurrentState != 2
    			|| mPlayerState == PLAYER_STATE_MANUALLY_PAUSED
    			|| mPlayerState == PLAYER_STATE_NOMAL_ENDED) {
    		return;
    	}
    	
    	dispatchPlay();
    }

	public boolean isVideoPlaying() {
		return isPlaying();
	}

    /**
     * Only files ending in ".mht". A first line such as "From: <page>" returns "page"; anything
     * else, or a read error, returns "".
     */
    public static String tryGetWebUrlFromMhtFile(String filePath) {
        final String HEAD = "From: <";
        String url = "";
        if (!TextUtils.isEmpty(filePath) && filePath.endsWith(".mht")) {
            if (filePath.startsWith("file:///")) {
                filePath = filePath.replace("file://", "");
            } else if (filePath.startsWith("FILE:///")) {
                filePath = filePath.replace("FILE://", "");
            }
            FileInputStream fis = null;
            try {
                fis = FileUtils.openInputStream(filePath);
                DataInputStream dis = new DataInputStream(fis);
                String firstLine = dis.readLine();
                if (!TextUtils.isEmpty(firstLine) && firstLine.startsWith(HEAD)) {
                    firstLine = firstLine.replace(HEAD, "").replace(">", "").trim();
                    url = firstLine;
                }
            } catch (IOException e) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return url;
    }

	/**
	 * Saves the position first. The system player is stopped and marked for retry, the Wonder
	 * player is only released, and -1 resets mCurrentState to 0.
	 */
	@Override
	public void releaseVideo(int playerType, boolean force) {
		mSaveSeekTime = getCurrentPosition();
		LogUtils.d("H5VideoPlayer", "mSaveSeekTime = " + mSaveSeekTime);
		
		if(IMediaPlayer.PlayerType.SYSTEM_PLAYER.value() == playerType){
			stopPlay(force);
			mShouldRetry = true;
		} else if(IMediaPlayer.PlayerType.WONDER_PLAYER.value() == playerType){
			release(force);
		} else if(-1 == playerType){
			mCurrentState = 0;
		}
	}

	public boolean renderRelease() {
		return false;
	}

	/**
	 * Event 28 shows the QVod view; -100021 releases with that error and stops the P2P service.
	 */
	@Override
	public void onP2PEvent(int eventId, int hint) {
		LogUtils.d("H5VideoPlayer", "onP2PEvent,eventid:" + eventId);

		if(mVideoView != null){
			if(28 == eventId){
				showVideo(QBZipPluginSessionManager.DecodeType.QVOD,true);
			} else if(-100021 == eventId){
				releaseWhenError(eventId);
				stopQVodService();
			}
		}
	}

	public IMediaPlayer.PlayerType getPlayerType() {
		return mPlayer == null ? IMediaPlayer.PlayerType.UNKNOW : mPlayer.getPlayerType();
	}

	/**
	 * Records pause state 5 when none is set, or in place of 6 while the activity is paused, then
	 * pauses a prepared player with a surface.
	 */
	public void onScreenOff() {
		LogUtils.d("H5VideoPlayer", "onScreenOff");

		if ((mActivityState == 4 && m2G3GPauseState == 6)
				|| m2G3GPauseState == 0) {
			m2G3GPauseState = 5;
		}
		iScreenModeControl.restoreViewAfterChangeWnd();
		if (mIsOnSurfaceAvailable && mCurrentState == 2) {
			dispatchPause(false);
		}

	}

	/**
	 * Resumes only when the host reports main state 1.
	 */
	public void onScreenOn() {
		LogUtils.d("H5VideoPlayer", "onScreenOn");
		
		if (VideoManager.getInstance().getVideoHost().getMainState() == 1) {
			autoPlayIfNeed();
		}
	}

	public void makeText(String text){
	    if (mIsActive) {
	        mMediaController.makeText(text);
	    }
	}

	public void onBackPressed() {
		if (mIsDestroyed) {
			return;
		}

		doExitPlay(false);

		if (!VideoManager.getInstance().getVideoHost().handleBackPress()) {
			moveTaskBgIfFromBackGround();
		}
	}

    public String getVideoFromSp() {
        generateVideoTitleAndFrom();
        return mVideoFrom;
    }

    @Override
    public String getVideoTitle() {
        generateVideoTitleAndFrom();
        return mVideoTitle;
    }

    protected void moveTaskBgIfFromBackGround() {
        if (iScreenModeControl.isFullScreenFromBackground()) {
            moveTaskBackground();
            iScreenModeControl.setIsFullScreenFromBackground(false);
        }
    }

    public void activePlayer() {
        // Keeps the previous flag so the surface is shown only on the inactive-to-active
        // transition, while MSG_UPDATE_TO_CURRENT is sent on every call.
        boolean isActive = mIsActive;
        mIsActive = true;
        if (mVideoView != null && !isActive) {
            mVideoView.showSurfaceView();
        }
        mHandler.sendEmptyMessage(MSG_UPDATE_TO_CURRENT);

    }

    /**
     * Local files use the file name and the local source label. Otherwise the title comes from the
     * live name, episode info, QVod URL or page title, falling back to the no-title string, and is
     * cut to 50 characters; the source is filled from the page host if still empty.
     */
    @Override
    public void generateVideoTitleAndFrom() {
        if (mVideoUrl != null) {
            if (FileUtils.isLocalFile(mVideoUrl)) {
                mVideoTitle = FileUtils.getFileName(mVideoUrl);
                mVideoFrom = TESResources.getString("video_from_local");
            } else {
                String title = "";
                if (mVideoInfo != null) {
                    title = mVideoInfo.mWebTitle;
                }
                H5VideoEpisodeInfo info = mEpisoder.getEpisodeInfo();
                if (info == null) {
                    if (isQVodPlayer()) {
                        mVideoTitle = StringUtils.getQvodVideoName(mVideoUrl);
                        mVideoFrom = mVideoUrl.startsWith("qvod://") ? TESResources.getString("video_from_qvod")
                                : TESResources.getString("video_from_bdhd");
                        if (TextUtils.isEmpty(mVideoTitle)) {
                            mVideoTitle = title;
                        }
                    } else if (mCurrentClassifyId != -1 && mCurrentLiveID != -1L) {
                        mVideoTitle = H5VideoDataManager.getInstance().getLiveName(mCurrentClassifyId, mCurrentLiveID);
                    } else {
                        if (!TextUtils.isEmpty(title)) {
                            mVideoTitle = title;
                        } else {
                            mVideoTitle = TESResources.getString("video_no_title");
                        }
                    }

                    if (!TextUtils.isEmpty(mVideoTitle)) {
                        if (mVideoTitle.length() > 50) {
                            mVideoTitle = mVideoTitle.substring(0, 50);
                        }
                    }

                    fillVideoFromByWebUrl();

                } else {
                    if (mCurrentClassifyId != -1 && mCurrentLiveID != -1L) {
                        mVideoTitle = H5VideoDataManager.getInstance().getLiveName(mCurrentClassifyId, mCurrentLiveID);
                    } else if (!TextUtils.isEmpty(info.mTitle)) {
                        mVideoTitle = info.mTitle;
                        mVideoFrom = info.mVideoFrom;
                        fillVideoFromByWebUrl();
                        return; // return immediately
                    } else if (!TextUtils.isEmpty(info.mDramaName)) {
                        if (info.hasEpisodes()) {
                            mVideoTitle = info.mDramaName + " " + TESResources.getString("video_title_episode_no_prefix") + info.mSubId
                                    + TESResources.getString("video_title_episode_no_surfix"); // + 第数字集
                        } else {
                            mVideoTitle = info.mDramaName;
                        }
                        mVideoFrom = info.mVideoFrom;
                    } else {
                        if (!TextUtils.isEmpty(title)) {
                            mVideoTitle = title;
                        } else {
                            mVideoTitle = TESResources.getString("video_no_title");
                        }
                    }
                    if (!TextUtils.isEmpty(mVideoTitle)) {
                        if (mVideoTitle.length() > 50) {
                            mVideoTitle = mVideoTitle.substring(0, 50);
                        }
                    }
                    fillVideoFromByWebUrl();
                }
            }
        }
    }

    public void fillVideoFromByWebUrl() {
        LogUtils.d("H5VideoPlayer", "getVideoFromByWebUrl mWebUrl = " + mWebUrl);
        if (TextUtils.isEmpty(mVideoFrom)) {
            if (!TextUtils.isEmpty(mWebUrl) && !mWebUrl.startsWith("qb://home")) {
                mVideoFrom = UrlUtils.getHost(mWebUrl);
                String from = getVideoSiteName(mVideoFrom);
                if (!TextUtils.isEmpty(from)) {
                    mVideoFrom = from;
                }
            } else {
                mVideoFrom = TESResources.getString("video_unknown");
            }
        }
    }

    public void onApplicationStop() {
        iScreenModeControl.putLiteWndToRightSize();
    }

    /**
     * Proxy type 1 hands the episode to the host's proxy after saving play time; other proxies
     * show the poster and reset and play on the handler.
     */
    @Override
    public void playEpisode(H5VideoEpisodeInfo episodeInfo, boolean fromDlna) {
        fillParams(episodeInfo, fromDlna);
        if (mCurProxy.getProxyType() == 1)
        {
            mEpisoder.saveLastPlayTimeIfNeed();
            VideoManager.getInstance().getVideoHost().switchMttProxy(episodeInfo);
        } else {
            showPosterIfNeed();
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    reset();
                    playEpisode(episodeInfo);

                }
            });
        }
    }

    public void showPosterIfNeed() {
        if (mVideoView != null && getViewContainer() == null) {
            mVideoView.showPoster();
        }
    }

    /**
     * Carries the sniff id, proxy flag, screen mode (0 becomes 102) and frame mode in the extras
     * so initParams(H5VideoEpisodeInfo) can restore them for the new play.
     */
    protected void fillParams(H5VideoEpisodeInfo episodeInfo, boolean fromDlna) {
        int playedTime = episodeInfo.mPlayedTime;
        if (fromDlna && playedTime > 0) {
            episodeInfo.mPlayedTime = playedTime;
        }
        if (episodeInfo.mExtraData == null) {
            episodeInfo.mExtraData = new Bundle();
        }

        episodeInfo.mExtraData.putInt("sniffId", mSniffVideoID);
        episodeInfo.mExtraData.putInt("hasProxy", mVideoStatData.mHasProxy);
        episodeInfo.mExtraData.putInt("screenMode",
                iScreenModeControl.getScreenMode() == 0
                        ? 102 : iScreenModeControl.getScreenMode());
        episodeInfo.mExtraData.putInt("frameMode", mVideoFrameMode);
    }

    /**
     * Drama types 1 and 2 normally sniff the page. A stored URL is reused if visited within 12 h
     * with matching clarity, e.g. "clarity2<url>" with clarity 2 plays <url> directly. A download
     * task with flag 262144 and a URL also plays directly.
     */
    public void playEpisode(H5VideoEpisodeInfo episodeInfo) {
        if (episodeInfo == null || TextUtils.isEmpty(episodeInfo.mWebUrl)) {
            LogUtils.d("H5VideoPlayer", "playEpisode null return!");
            mMediaController.makeText(TESResources.getString("video_error_adress"));
            sendErrorToUI(206, 0);
            return;
        }
        int screenMode = initParams(episodeInfo);
        mVideoInfo = VideoManager.initH5VideoFromEpisodeInfo(episodeInfo, null);
        mEpisoder.setEpisode(episodeInfo);
        boolean isSniff = (episodeInfo.mDramaType == 1 || episodeInfo.mDramaType == 2);
        String url = episodeInfo.mWebUrl;
        H5VideoVisitInfo visitInfo = VideoManager.getInstance().getDataManager().getVideoVisitInfo(episodeInfo.mVideoId);
        if (visitInfo != null) {
            mCurrentHDClarity = visitInfo.mDramaHD;
            if (isSniff && !TextUtils.isEmpty(episodeInfo.mVideoUrl)) {
                int clarity = 0;
                boolean hasClarity = episodeInfo.mVideoUrl.startsWith("clarity");
                if (hasClarity) {
                    int start = "clarity".length();
                    // Only the single character after "clarity" is parsed; a non-number gives 0.
                    CharSequence charClarity = episodeInfo.mVideoUrl.subSequence(start, start + 1);
                    if (charClarity != null) {
                        clarity = StringUtils.parseInt(charClarity.toString(), 0);
                    }
                }
                LogUtils.d("H5VideoPlayer", "mCurrentHDClarity = " + mCurrentHDClarity + ",clarityOfVideoUrl = " + clarity);

                // a cached video url is reused within twelve hours if its clarity still matches
                if (System.currentTimeMillis() - visitInfo.mVisitTime < 43200000L && mCurrentHDClarity == clarity) {
                    if (hasClarity) {
                        episodeInfo.mVideoUrl = episodeInfo.mVideoUrl.substring("clarity".length() + 1);
                    }
                    isSniff = false;
                    mIsPlayingCachedVideoUrl = true;
                }
            }
        }

        if (!isSniff) {
            url = episodeInfo.mVideoUrl;
        }

        // prefer the url of the matching wonder player download task
        if (episodeInfo.mTaskId > 0) {
            DownloadTaskInfo downloadTaskInfo = DownloadServiceProxy.getInstance(
                    VideoManager.getInstance().getApplicationContext()).getTaskFromDatabase(episodeInfo.mTaskId);
            if (downloadTaskInfo != null && downloadTaskInfo.hasFlag(262144)
                    && downloadTaskInfo.getTaskUrl() != null) {
                url = downloadTaskInfo.getTaskUrl();
                isSniff = false;
            }
        }

        if (!isSniff) {
            doPlayVideoUrl(url, null, screenMode);
        } else {
            playWebUrl(url, screenMode);
        }
        acquireWakeLock();
    }

    @Override
    public int getCurrentHDClarity() {
        return mCurrentHDClarity;
    }

    /**
     * Bundle reads of missing keys give 0 or false. Frame modes outside 1 to 4 are ignored and 0
     * becomes 2; screen mode 0 becomes 102.
     */
    private int initParams(H5VideoEpisodeInfo episodeInfo) {

        int screenMode = 0;
        if (episodeInfo != null && episodeInfo.mExtraData != null) {
            screenMode = episodeInfo.mExtraData.getInt("screenMode");
            mSniffVideoID = episodeInfo.mExtraData.getInt("sniffId");
            mVideoStatData.mHasProxy = episodeInfo.mExtraData.getInt("hasProxy");
            mVideoIsSwitchingHD = episodeInfo.mExtraData.getBoolean("switchHD");
            int frameMode = episodeInfo.mExtraData.getInt("frameMode");
            if (frameMode >= 1 && frameMode <= 4)
                mVideoFrameMode = frameMode;
            if (mVideoFrameMode == 0)
                mVideoFrameMode = 2;

            if (mVideoView != null) {
                mVideoView.setFrameMode(mVideoFrameMode);
            }

        }
        if (screenMode == 0) {
            screenMode = 102;
        }
        return screenMode;
    }

    /**
     * Proxy type 1 hands live play to the host; others reset and play on the handler with the new
     * classify and live ids.
     */
    public void playLive(final H5VideoInfo videoInfo) {
        if (mCurProxy.getProxyType() == 1) {
            VideoManager.getInstance().getVideoHost().play(videoInfo);
        } else {
            mLivePlay = true;
            showPosterIfNeed();
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    reset();
                    mCurrentClassifyId = videoInfo.mCurrentClassifyId;
                    mCurrentLiveID = videoInfo.mCurrentLiveID;
                    play(videoInfo);
                }
            });
        }
    }

    /**
     * The url will come from sniffing, so the cached-url flag is cleared. MSG_START_SNIFF_SRC_URL goes out at
     * once and MSG_REQUEST_ACTIVE after 200 ms.
     */
    public void playWebUrl(String webUrl, int screenMode) {
        mIsPlayingCachedVideoUrl = false;
        switchScreen(screenMode);
        mHandler.obtainMessage(MSG_START_SNIFF_SRC_URL).sendToTarget();
        mHandler.sendEmptyMessageDelayed(MSG_REQUEST_ACTIVE, 200L);
        VideoManager.getInstance().getVideoHost().sniffHtml5Video(webUrl, mCurrentHDClarity, new SnifferObserverInPlayer());
    }

    public H5VideoEpisodeInfo getEpisodeInfo() {
        return mEpisoder.getEpisodeInfo();
    }

    public void setEpisodeInfo(H5VideoEpisodeInfo info) {
        mEpisoder.setEpisode(info);
    }

    //判断是否有分集
    public boolean hasEpisodes(){
        boolean result = false;
        if (mFeatureSupport.support(8L)) {
            H5VideoEpisodeInfo episodeInfo = getEpisodeInfo();
            result = episodeInfo != null && episodeInfo.hasEpisodes();
        }
        return result;
    }

    public boolean isShowEpisodesButton() {
        boolean isShowEpisodesButton = false;
        if (mFeatureSupport.support(8L)) {
            H5VideoEpisodeInfo episodeInfo = getEpisodeInfo();
            isShowEpisodesButton = episodeInfo != null &&
                    episodeInfo.hasEpisodes();
        }
        return isShowEpisodesButton;
    }

    /**
     * Acts only for proxy type 2: a copy of the current info with the new URL, user agent and mode
     * goes to the proxy and to play(); an empty URL or no current info does nothing.
     */
    void doPlayVideoUrl(String videoUrl, String ua, int screenMode) {

        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        mJumpUrl = null;
        LogUtils.d("H5VideoPlayer", "hasNewData mVideoUrl= " + videoUrl);
        if (mCurProxy.getProxyType() == 2) {
            H5VideoInfo copy = null;
            if (mVideoInfo != null) {
                copy = H5VideoInfo.copy(mVideoInfo);
            }
            if (copy == null) {
                return;
            }

            copy.mScreenMode = screenMode;
            copy.mVideoUrl = videoUrl;
            copy.mUA = ua;

            mCurProxy.setVideoInfo(copy);
            play(copy);
        }
    }

    /**
     * Landscape switches mode 101 to full screen only when this player and its proxy are active,
     * no multi-window is shown and the render is not released.
     */
    public void onScreenChange(boolean isLandscape, boolean mIsMutilWndShow) {
        if (isLandscape && iScreenModeControl.getScreenMode() == 101 && mIsActive && mCurProxy.isActive() && !mIsMutilWndShow && !mCurProxy.isRenderRelease()) {
            switchScreen(102);
        }
        iScreenModeControl.revertLiteWndIfNeed();
    }

    public void onConfirationChanged(boolean isLandscape) {
        if (isSdkMode()) {
            if ((iScreenModeControl.getScreenMode() == 102 && !isLandscape)) {
                VideoManager.getInstance().requestLandScape();
            }

            iScreenModeControl.revertLiteWndIfNeed();
        }
    }

    public String getPlayerId() {
        return toString();
    }

    /**
     * The cached file is consumed once and cleared before use, so the next init falls back to
     * mVideoUrl. Playing from it reports the buffer as 100 percent. On a failed init, CREATEPLAYERERROR
     * is posted and mPlayerState is left untouched.
     */
    void initMideaPlayer() {
        // The mobile pause state is cleared and the resume position resolved before init, so a new
        // player never inherits an old pause.
        m2G3GPauseState = 0;
        getLastPlayTimeIfNeed();
        boolean initSucc = init();

        if (initSucc) {// initSuccess
            QBZipPluginSessionManager.DecodeType dt = QBZipPluginSessionManager.DecodeType.UNKNOW;
            if (isWonderPlayer()) {
                dt = ((MediaPlayerImpl) mPlayer).getCurPlayerDecodeType();
            }
            mVideoStatData.statInfo(mPlayer, dt);
            String url = mCachedFile;
            mCachedFile = null;
            if (url == null) {
                url = mVideoUrl;
            } else {
                mCurrentBufferPercentage = 100;
            }

            setVideoURI(url);
            prepareDataAndDisplayMode();
            // LOADING_FIRST_FRAME is set only after prepare starts; onVideoStartShowing later
            // moves it to PLAYING.
            mPlayerState = PLAYER_STATE_LOADING_FIRST_FRAME;
        } else {
            Message message = mHandler.obtainMessage(CREATEPLAYERERROR);
            mHandler.sendMessage(message);
        }
    }

    /**
     * Only when no position is stored (0 or less): a changed video under proxy type 1 starts at 0,
     * otherwise at the episode's played time.
     */
    private void getLastPlayTimeIfNeed() {
        LogUtils.d("H5VideoPlayer", "getLastPlayTimeIfNeed mSaveSeekTime =" + mSaveSeekTime);
        if (mSaveSeekTime <= 0) {
            H5VideoEpisodeInfo info = mEpisoder.getEpisodeInfo();
            if (info != null) {
                if (isVideoChanged()) {
                    mSaveSeekTime = 0;
                } else {
                    mSaveSeekTime = info.mPlayedTime;
                }
            }

            LogUtils.d("H5VideoPlayer", "getLastPlayTime mSaveSeekTime:" + mSaveSeekTime);
        }
    }

    /**
     * Before prepare the web core is paused; after prepare the state becomes 0 and pause state 3
     * is recorded, so resuming re-decides the display mode.
     */
    void ViewReadyPause() {
        if (mCurrentState < 2) {
            pauseWebCore();
        } else {
            LogUtils.d("H5VideoPlayer", "ViewReadyPause IH5VideoMediaControl.PLAYER_STATE_MANUALLY_PAUSED");
            mPlayerState = 0;
            updateControlView();
            m2G3GPauseState = 3;
        }

        dispatchPause(true);
    }

    /**
     * The state is posted instead of applied directly, so callers on any thread reach the
     * controller on the main looper.
     */
    @Override
    public void updateControlView() {
        mHandler.sendMessage(Message.obtain(mHandler, MSG_UPDATE_PLAYER_STATE, mPlayerState, -1));
    }

    public void updateUIState(int state) {
        mMediaController.updateUIState(state);
    }

    /**
     * While the last mobile confirmation has not expired, playback restarts without asking;
     * otherwise dialog 4 for prepare, 3 for play and 2 for continue is shown.
     */
    private void showPrePareConfirmMttDlg() {
        if (iPlayerConfirmController != null)
            iPlayerConfirmController.dismiss();

        if (!VideoManager.getInstance().is2g3gConfirmExpired()) {
            restartPlay();
        } else {
            if (iPlayerConfirmController != null)
                iPlayerConfirmController.showConfirmDlg(4, "");
        }
    }

    private void showPlayConfirmMttDlg() {
        if (iPlayerConfirmController != null)
            iPlayerConfirmController.dismiss();

        if (!VideoManager.getInstance().is2g3gConfirmExpired()) {
            restartPlay();
        } else {
            if (iPlayerConfirmController != null)
                iPlayerConfirmController.showConfirmDlg(3, "");
        }
    }

    /**
     * The expired-confirmation path repeats onContinuePlay without recording a confirmation time.
     */
    private void showContinuePlayConfirmMttDlg() {
        if (iPlayerConfirmController != null && iPlayerConfirmController.isShowing(2))
            return;

        if (!VideoManager.getInstance().is2g3gConfirmExpired()) {
            mIsShowDlgToConfirm = false;
            resumeDownload(true);
            if (m2G3GPauseState == 3) {
                decideDisplayMode();
            }
            if (!isLiveStreaming()) {
                seek(m2G3GPauseTime);
            }
            m2G3GNeedSeek = false;
            m2G3GPauseState = 0;
            dispatchPlay();
        } else {
            if (iPlayerConfirmController != null)
                iPlayerConfirmController.showConfirmDlg(2, "");
        }
    }

    /**
     * For the Wonder player the message is the plugin size in MB, e.g. 2097152 bytes gives "2.0";
     * an unknown size gives "1.63". QVod sends an empty message.
     */
    void showSoConfirmMttDlg(String title) {

        String msg = "";
        if (!isQVodPlayer()) {
            double pluginSizeMb = 1.63;
            int size = WonderPlayerSoSession.getInstance(mAppContext).getPluginSize(1);
            if (size > 0) {
                pluginSizeMb = (double) size / (1024 * 1024);
            }
            msg += pluginSizeMb;
        }
        if (iPlayerConfirmController != null)
            iPlayerConfirmController.showConfirmDlg(1, msg);

    }

    public boolean isQVodPlayer() {
        return mPlayerType == IMediaPlayer.PlayerType.QVOD_PLAYER;
    }

    /**
     * Example: previous 3 (2G3G) with Wi-Fi now gives 2; previous 4 with no connection gives 5. A
     * connected network that is neither mobile nor Wi-Fi leaves the value unchanged.
     */
    private void setNetType() {
        LogUtils.d("H5VideoPlayer", "mNetType before set: " + mNetType);
        if (isMobileNetWork()) {
            if (mNetType != 4 && mNetType != 5 && mNetType != 2) {
                mNetType = 3;
            } else {
                mNetType = 1;
            }
        } else if (Apn.isWifiMode()) {
            if (mNetType != 3 && mNetType != 6 && mNetType != 1) {
                mNetType = 4;
            } else {
                mNetType = 2;
            }
        } else {
            if (!Apn.isNetworkConnected()) {
                if (mNetType == 4 || mNetType == 2 || mNetType == 5) {
                    mNetType = 5;
                } else {
                    if (mNetType == 3 || mNetType == 1) {
                        mNetType = 6;
                    } else {
                        mNetType = 0;
                    }
                }
            }
        }

        LogUtils.d("H5VideoPlayer", "mNetType after set: " + mNetType + ", mIsActie = " + mIsActive);
    }

    public  void refreshCtrl()
    {
        mHandler.post(new Runnable() {
            public void run() {
                if(mVideoView != null && isVideoViewInWm()) {
                    mVideoView.invalidate();
                }
            }
        });

    }

	public boolean canShare() {
        if(FileUtils.isLocalFile(mVideoUrl)) {
            return false;
        }
        return mFeatureSupport.support(4L);
	}

    public boolean shouldDownloadDisable() {
        return mCurrentState<2;
    }

    /**
     * The first call looks up the page URL and caches the answer, 1 for listed and 2 for not
     * listed; the method returns true only when the page is not listed.
     */
    public boolean isDownloadBlackSite() {
        boolean rslt = true;
        switch (mUrlInBlackList) {
            case 0:
                String checkUrl = mWebUrl;
                boolean inBlackList = isUrlInBackList(checkUrl);
                if(inBlackList) {
                    mUrlInBlackList = 1;
                }
                else {
                    mUrlInBlackList = 2;
                }
                rslt = !inBlackList;
                break;
            case 1:
                rslt = false;
                break;
            case 2:
                rslt = true;
                break;
            default:
                rslt = false;
                break;
        }
        return rslt;
    }

    protected boolean isUrlInBackList(String checkUrl){
        return VideoManager.getInstance().getVideoHost().isUrlInBackList(checkUrl, mVideoUrl);
    }

    /**
     * 取得当前播放倍速
     */
    public int getRate() {
        WonderPlayer mp = getWonderPlayer(mPlayer);
        return mp!=null? mp.getCurrentSpeed():-1;
    }

    /**
     * 获取当前播放文件大小
     */
    public long getFileSize() {
        WonderPlayer mp = getWonderPlayer(mPlayer);
        return mp!=null? mp.getFileSize():-1;
    }

    /**
     * Runs only for http URLs on Wi-Fi with images enabled and no proxy active. The same URL is
     * ignored; a different earlier preload is rolled back before the new one starts, and the SO
     * session is prepared without a listener.
     */
    public void preload(String url, int referId,boolean privateBrowsingEnabled) {
        Log.i("videopreload", "H5VideoPlayer::preload() url = " + url + ", position= " + referId);

        if (url == null
                || !url.toLowerCase().startsWith("http")
                || VideoManager.getInstance().isMttproxyActive()
                || !Apn.isWifiMode()
                || !VideoManager.getInstance().getVideoHost().isEnableLoadImage()
                ) {
            return;
        }
        LogUtils.d("H5VideoPlayer", "H5VideoPlayer::preload() url = " + url + ", position= " + referId);

        // 如果已经在预载，就不再启动预载了
        if(url.equals(mPreLoadUrl) ) {
            return;
        }
        IWonderCacheTaskMgr wcm = VideoManager.getInstance().getWonderCacheMgr();
        if (mPreLoadUrl != null)
            wcm.rollbackPreDownload(mPreLoadUrl);
        wcm.preloadVideo(url,VideoManager.getInstance().getVideoHost().getUa(), privateBrowsingEnabled);
        mPreLoadUrl = url;

        WonderPlayerSoSession soSession = WonderPlayerSoSession.getInstance(mAppContext);
		soSession.prepareSoSessionIfNeed(1,null,false,false);
    }

	private void cancelNoDataTimerInstance() {
		LogUtils.d("H5VideoPlayer","MSG_SHOW_NO_DATA_TIPS cancelNoDataTimerInstance");
        mHandler.removeMessages(MSG_SHOW_NO_DATA_TIPS);
	}

    /**
     * Nothing is scheduled unless playback has started. Pending MSG_SHOW_NO_DATA_TIPS is removed first, so
     * at most one is queued and a new call restarts the delay.
     */
    private void firedNoDataTimerInstance(int duration) {
        if (isPlayedState()) {
            cancelNoDataTimerInstance();
			LogUtils.d("H5VideoPlayer","MSG_SHOW_NO_DATA_TIPS sendEmptyMessageDelayed");
			mHandler.sendEmptyMessageDelayed(MSG_SHOW_NO_DATA_TIPS, duration);
        }
    }

    /**
     * Only proxy type 1 with a previous URL different from the current one counts as changed.
     */
    private boolean isVideoChanged() {
        boolean rst = false;
        if (mCurProxy.getProxyType() == 1) {
            if (mLastVideoUrl != null && !TextUtils.equals(mLastVideoUrl,mVideoUrl)) {
                rst = true;
            }
        }
        return rst;
    }

    public boolean isVideoUrlChanged() {
        return !TextUtils.equals(mLastVideoUrl,mVideoUrl);
    }

    public boolean handlePluginTag(String url, String mimeType, boolean closeWhenScrollout,String outHTML){
        return false;
    }

    /**
     * Switches to full screen (102) before the episode request. MSG_REQUEST_ACTIVE follows MSG_START_SNIFF_SRC_URL by
     * 200 ms.
     */
    public void playVideoId(String videoId,int videoFrom,int uin) {
        switchScreen(102);
        mHandler.obtainMessage(MSG_START_SNIFF_SRC_URL).sendToTarget();
        mHandler.sendEmptyMessageDelayed(MSG_REQUEST_ACTIVE, 200);
        mEpisoder.requestEpisodeWhenPlayId(videoId,videoFrom,uin);
        acquireWakeLock();
    }

    public void sendMessage(int msgId, Object obj) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(msgId, obj));
        }
    }

	public boolean isPlayerInMyVideo() {
    	if (mCurProxy.getProxyType() == 1) {
    		return false;
    	}
		return VideoManager.getInstance().getVideoHost().isPlayerInMyVideo(
				iScreenModeControl.getVideoDecorView());

	}

	public void hidePlayer() {
		if (mVideoView != null) {
			mVideoView.setVisibility(View.INVISIBLE);
			mVideoView.hideSurfaceView();
            mMediaController.hideDanmuView();
		}
	}

	public void showPlayer() {
		if (mVideoView != null) {
			mVideoView.setVisibility(View.VISIBLE);
			mVideoView.showSurfaceView();
            mMediaController.resumeDanmuView();
		}
	}

    /**
     * When mIsCachedFile is set the URL argument is not looked at.
     */
    boolean isLocalOrCachedFile(String url){
        return mIsCachedFile || FileUtils.isLocalFile(url);
    }

    @Override
    public void sniffFailedAndJumpWebPage(String url) {
        // Playback is stopped before the tips are shown. MSG_SNIFF_ERROR carries the URL and is sent
        // 2000 ms later, only if a handler exists.
        stopPlay(true);
        mMediaController.showSniffFaillTips(url);
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SNIFF_ERROR;
            msg.obj = url;
            mHandler.sendMessageDelayed(msg, 2000);
        }
    }

    /**
     * 是否有下一集
     */
    public boolean hasNextEpisode() {
        boolean rst = false;
        if(iLocalFileLister != null && iLocalFileLister.isLocalFile()){
            rst = iLocalFileLister.getNextVideoInfo() != null;
        }else if(mFeatureSupport.support(8L)){
            rst = mEpisoder.getNextEpisode() != null && getDuration() >= 90000;
        }
        return rst;
    }

    public void pauseDownload(boolean networkChange) {
        WonderPlayer mp = getWonderPlayer(mPlayer);
        if (mp != null) {
            mp.pauseCacheTask(networkChange);
            mCurProxy.onNetworkStateChanged(IH5VideoProxy.NetworkState.Idle);
        }
    }

    public void resumeDownload(boolean networkChange) {
        WonderPlayer mp = getWonderPlayer(mPlayer);
        if (mp != null) {
            mp.resumeCacheTask(networkChange);
        }
    }

    /**
     * Values outside 1 to 4 are ignored; each accepted mode is recorded with its own statistics
     * label.
     */
    public void setVideoShowingRatio(int ratio) {
        if(mVideoView == null)
            return;
        switch(ratio) {
            case 1:
                mVideoFrameMode = ratio;
                mVideoView.updateVideoFrameMode(ratio);
                QBServiceProxy.getInstance(mAppContext).userBehaviorStatistics("N390_3");
                break;
            case 2:
                mVideoFrameMode = ratio;
                mVideoView.updateVideoFrameMode(ratio);
                QBServiceProxy.getInstance(mAppContext).userBehaviorStatistics("N390_0");
                break;
            case 3:
                mVideoFrameMode = ratio;
                mVideoView.updateVideoFrameMode(ratio);
                QBServiceProxy.getInstance(mAppContext).userBehaviorStatistics("N390_1");
                break;
            case 4:
                mVideoFrameMode = ratio;
                mVideoView.updateVideoFrameMode(ratio);
                QBServiceProxy.getInstance(mAppContext).userBehaviorStatistics("N390_2");
                break;
        }
    }

    /**
     * From KITKAT on, layout and navigation bars are hidden with immersive sticky mode.
     */
    public void hideVideoSystemNavigationBar(View mVideoDecoreView) {
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT && mVideoDecoreView != null) {
            int newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
                newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            setVideoUiVisibility(mVideoDecoreView, newUiOptions);
        }
    }

    /**
     * If any of the five flags is set, all UI visibility flags are cleared to 0.
     */
    public void clearVideoSystemVisibilityIfNeeded(View mVideoDecoreView) {
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT && mVideoDecoreView != null) {
            int flagBit = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_FULLSCREEN;
            int ui = mVideoDecoreView.getSystemUiVisibility();
            if((ui & flagBit) != 0) {
                setVideoUiVisibility(mVideoDecoreView, 0);
            }
        }
    }

    private void setVideoUiVisibility(View v, int newUiOptions) {
        if(v != null) {
            try {
                v.setSystemUiVisibility(newUiOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void requestFullScreen(String msg) {
        if (mCurProxy.getProxyType() == 1) {
            requestFullScreenIfNeed();
        }
        mCurProxy.requestFullScreen(msg);
    }

    public void onChaseVideoChanged(String newPageUrl) {
        Message msg = mHandler.obtainMessage(MSG_UPDATE_EPISODE);
        msg.obj = newPageUrl;
        mHandler.sendMessage(msg);
    }

    public void onDownloadSuccessed(String filePath) {
	}

    @Override
    public int videoCountOnThePage() {
        return mCurProxy.videoCountOnThePage();
    }

    @Override
    public H5VideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    @Override
    public String getWebUrl() {
        return mWebUrl;
    }

    @Override
    public String getVideoUrl() {
        return mVideoUrl;
    }

    @Override
    public boolean isCompletioned() {
        return mIsCompletioned;
    }

    public H5VideoEpisodeInfo getLocalFileToEpisodeInfo() {
        return iLocalFileLister != null ? iLocalFileLister.getLocalFileToEpisodeInfo() : null;
    }

    /**
     * Leaving full screen restores the screen; entering it requests full screen and activity. In
     * full screen at night the window is dimmed to brightness 0.1.
     */
    @Override
    public void onScreenModeChanged(int oldScreenMode, int newSceenMode) {
        if (isDestroyed()) {
            return;
        }
        if (mVideoView != null) {
            mVideoView.updateSystemNavigationBar();
        }
        // 102: 全屏, 103: 小窗
        if (oldScreenMode == 102 && newSceenMode != 102) {
            restoreScreen();
        } else if (newSceenMode == 102) {
            requestFullScreen(getPlayerId());
            if (mIsActive) {
                VideoManager.getInstance().requestActive(this);
            }
        }
        updateControlView();
        if (newSceenMode == 103) {
            activeReadPageIfNeed();
        }
        if (mCurProxy != null) {
            mCurProxy.setScreenMode(getScreenMode());
        }
        if (getScreenMode() == 102) {
            Activity activity = getActivity();
            // 夜间模式下全屏播放时调暗窗口亮度
            if (activity != null && VideoManager.getInstance().getVideoHost().isNightMode()) {
                VideoManager.setWindowBrightness(activity.getWindow(), 0.1F);
            }
        }
    }

    @Override
    public boolean reqMoveTaskFg() {
        return VideoManager.getInstance().getVideoHost().reqMoveTaskForeground();
    }

    @Override
    public int getProxyType() {
        return mCurProxy.getProxyType();
    }

    @Override
    public void onSurfaceDetroy(boolean isSurfaceDestroyFromSwithing) {
        if (isSurfaceDestroyFromSwithing) {
            mMediaController.stopGestureHintDialog();
        }
    }

    @Override
    public void onScreenModeChangeBefore(int oldScreenMode, int toWhichScreen) {
        if (oldScreenMode != 0) {
            isSurfaceDestroyFromSwithing = true;
        }
    }

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    /**
     * Full screen from mode 103 needs the host's permission; any full-screen switch is reported to
     * the host.
     */
    @Override
    public boolean beginSwtichScreen(int toWhichScreen) {
        if (toWhichScreen == 102 && getScreenMode() == 103
                && !VideoManager.getInstance().getVideoHost().checkCanSwitchScreen()) {
            return false;
        }
        if (toWhichScreen == 102) {
            VideoManager.getInstance().getVideoHost().onPlayerFullScreen();
        }
        return true;
    }

    public boolean isVideoViewInWm() {
        return iScreenModeControl.isVideoViewInWm();
    }

    /**
     * On Wi-Fi to mobile (1), preload stops and an SO download in status 4 is stopped, asking when
     * possible. While active with a remote URL, mobile data pauses live streams with a prompt or
     * pauses download, and mobile to Wi-Fi (2) resumes download.
     */
    public void onNetWorkChanged() {
        mNetWorkChanged = true;
        LogUtils.d("H5VideoPlayer",
                "is2GMode:" + Apn.is2GMode() + " , is3GMode:" + Apn.is3GMode() + ", isWifiMode:" + Apn.isWifiMode());
        setNetType();
        if (mWonderPlayerSession == null) {
            mWonderPlayerSession = WonderPlayerSoSession.getInstance(mAppContext);
        }
        if (mNetType == 1) {
            if (!TextUtils.isEmpty(mPreLoadUrl) && shouldAskWhenMobileNetwork()) {
                IWonderCacheTaskMgr wcm = VideoManager.getInstance().getWonderCacheMgr();
                wcm.stopPreloadVideo(mPreLoadUrl);
            }
            // 移动网络下停止正在下载的播放器插件
            if (mWonderPlayerSession.getSoSessionStatus(mRequestType) == 4 && !isLocalOrCachedFile(mVideoUrl)) {
                mCancelPrePareWhen2G3G = true;
                mWonderPlayerSession.stopDownloadPlugin(mRequestType, false);
                if (mIsActive && mIsShowDlgToConfirm && shouldAskWhenMobileNetwork()) {
                    showPrePareConfirmMttDlg();
                    return;
                }
            }
        } else if ((mNetType == 2 || mNetType == 4) && !TextUtils.isEmpty(mPreLoadUrl) && !mIsActive
                && mMediaController == null) {
            mWonderPlayerSession.prepareSoSessionIfNeed(mRequestType, null, false, false);
        }
        if (mIsActive && !isLocalOrCachedFile(mVideoUrl)) {
            LogUtils.d("H5VideoPlayer", "mNetType:" + mNetType);
            if (mNetType == 1) {
                if (shouldAskWhenMobileNetwork() && mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
                    LogUtils.d("PlayConfirmMttDlg", "tester onConnectivityChanged");
                    if (isLiveStreaming() && isMobileNetWork() && mIsShowDlgToConfirm) {
                        dispatchPause(true);
                        LogUtils.d("H5VideoPlayer", "onNetWorkChanged() -> showContinuePlayConfirmMttDlg()");
                        showContinuePlayConfirmMttDlg();
                    } else {
                        LogUtils.d("PlayConfirmMttDlg", "not livingstreaming tester onConnectivityChanged");
                        m2G3GPauseTime = getCurrentPosition();
                        pauseDownload(true);
                    }
                } else {
                    if (!isPlaying()) {
                        pauseDownload(false);
                    }
                    mMediaController.makeText(TESResources.getString("video_wifi_to_2g3g_msg"));
                }
            } else if (mNetType == 2 && mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
                resumeDownload(true);
            }
        }
    }

    @Override
    public void beforeEnterLiteWnd() {
        if (isPlaying()) {
            pause(false, false);
        }
    }

    @Override
    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    @Override
    public void onEnterFullScreen() {
        requestFullScreen(getPlayerId());
    }

    @Override
    public void onEnterLiteWnd() {
        if (!VideoManager.getInstance().getVideoHost().handleEnterLiteWnd()) {
            moveTaskBgIfFromBackGround();
        }
    }

    public void goToMyVideo() {
        boolean playerInMyVideo = isPlayerInMyVideo();
        if (playerInMyVideo) {
            hidePlayer();
        }
        VideoManager.getInstance().getVideoHost().goToMyVideo(playerInMyVideo, getScreenMode());
    }

    public WindowManager.LayoutParams getLiteWndParams() {
        return iScreenModeControl.getLiteWndParams();
    }

    public boolean moveLiteWnd(int distanceX, int distenceY, boolean isUp) {
        return iScreenModeControl.moveLiteWnd(distanceX, distenceY, isUp);
    }

    /**
     * Lite-window changes are ignored while awaiting retry or downloading the SO.
     */
    public void changeLiteWndBegin() {
        if (!mShouldRetry && mPlayerState != PLAYER_STATE_DOWNLOAD_SO) {
            iScreenModeControl.changeLiteWndBegin();
        }
    }

    public void zoomLiteWindow(int distance, int touchArea) {
        iScreenModeControl.zoomLiteWindow(distance, touchArea);
    }

    public void zoomLiteWindowFinish() {
        iScreenModeControl.zoomLiteWindowFinish();
    }

    public boolean revertLiteWndSize(int deltX, int mTouchArea) {
        return iScreenModeControl.revertLiteWndSize(deltX, mTouchArea);
    }

    public void revertLiteWndEnd() {
        iScreenModeControl.revertLiteWndEnd();
    }

    public void revertLiteWndPostion(int x, int y) {
        iScreenModeControl.revertLiteWndPostion(x, y);
    }

    public void restoreViewAfterChangeWnd() {
        iScreenModeControl.restoreViewAfterChangeWnd();
    }

    public void moveLiteWndEnd(boolean canMoveOutside, int initVelocityX, int initVelocityY) {
        iScreenModeControl.moveLiteWndEnd(canMoveOutside, initVelocityX, initVelocityY);
    }

    public String getPreloadUrl() {
        return mPreLoadUrl;
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    public void setTriggerMode(int triggerPlayModeClick) {
        if (triggerPlayModeClick == 2) {
            mDiscardPlayFromProxy = false;
        }
        mTiggerPlayMode = triggerPlayModeClick;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public boolean isPlayStarted() {
        return mPlayStarted;
    }

    public boolean isCompletion() {
        return mIsCompletioned;
    }

    public String getSniffSourceReferUrl() {
        return mSniffReferUrl;
    }

    public boolean isVideoFromMttProxy() {
        return mIsVideoFromMttProxy;
    }

    /**
     * Needs mounted external storage and more than 10485760 bytes free, else errors -100022 and
     * -100020; a failed service start gives -100007. Each failure allows retry.
     */
    protected boolean startQVodService() {
        LogUtils.d("H5VideoPlayer", "startQVODService");
        mPlayerState = PLAYER_STATE_LOADING_FIRST_FRAME;
        updateControlView();
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sendErrorToUI(202, -100022);
            mShouldRetry = true;
            return false;
        }
        // SD卡剩余空间需大于10MB
        if (FileUtils.getSdcardFreeSpace() <= 10485760L) {
            sendErrorToUI(202, -100020);
            mShouldRetry = true;
            return false;
        }
        boolean startRet = NativePlayerWrapper.startP2pService(mAppContext,
                QBZipPluginSessionManager.getInstance(mAppContext).geQVODLibPath());
        if (!startRet) {
            sendErrorToUI(202, -100007);
            mShouldRetry = true;
            return false;
        }
        NativePlayerWrapper.getInstance().setP2PListener(this);
        return true;
    }

    public void onDownloadSoConfirmed() {
        mIsShowDlgToConfirm = false;
        mWonderPlayerSession.downloadPluginOrLoadLocal(mRequestType, false);
    }

    public void onDownloadSoCanceled() {
        if (isQVodPlayer()) {
            mMediaController.makeText(TESResources.getString("video_2g3g_no_so_tips"));
            this.pauseWebCore();
        } else {
            mWonderPlayerSession.stopDownloadPlugin(mRequestType, false);
        }
    }

    public void setQbAbilityHolder(IH5VideoQbAbilityControllerHolder holder) {
        mQbAbilityControllerHolder = holder;
        mMediaController.setQbAbilityHolder(mQbAbilityControllerHolder);
        mVideoCpInfoController = mQbAbilityControllerHolder.getVideoCpInfoController();
    }

    /**
     * A count of 1 records the confirmation time used by is2g3gConfirmExpired; then download
     * resumes, the saved position is sought unless live, and playback is requested.
     */
    public void onContinuePlay(int count) {
        if (count == 1) {
            VideoManager.getInstance().setCheck2g3gConfirmTime(System.currentTimeMillis());
        }
        mIsShowDlgToConfirm = false;
        resumeDownload(true);
        if (m2G3GPauseState == 3) {
            decideDisplayMode();
        }
        if (!isLiveStreaming()) {
            this.seek(m2G3GPauseTime);
        }
        m2G3GNeedSeek = false;
        m2G3GPauseState = 0;
        dispatchPlay();
    }

    /**
     * The player is shown as manually paused and pause state 2 recorded, unless state 3 is already
     * set.
     */
    public void onContinuePlayCanceled() {
        mIsShowDlgToConfirm = true;
        mPlayerState = PLAYER_STATE_MANUALLY_PAUSED;
        updateControlView();
        dispatchPauseWebCore();

        if (m2G3GPauseState != 3) {
            m2G3GPauseState = 2;
        }
    }

    public void onPlayConfirmed(int count) {
        restartPlay();
        if (count == 1) {
            VideoManager.getInstance().setCheck2g3gConfirmTime(System.currentTimeMillis());
        }
    }

    protected void restartPlay() {
        mIsShowDlgToConfirm = false;
        startPlay();
        mCancelPrePareWhen2G3G = false;
        acquireWakeLock();
    }

    /**
     * The proxy's later play calls are discarded on mobile data until a click clears
     * mDiscardPlayFromProxy.
     */
    public void onPlayCanceled() {
        mIsShowDlgToConfirm = true;
        mDiscardPlayFromProxy = true;  // 在代理回调中，不再播放
        stopPlay(false);
        this.ViewReadyPause();
    }

    public void onPrepareConfirmed(int count) {
        if (count == 1) {
            VideoManager.getInstance().setCheck2g3gConfirmTime(System.currentTimeMillis());
        }
        restartPlay();
    }

    public void onPrepareCanceled() {
        mIsShowDlgToConfirm = true;
        this.ViewReadyPause();
    }

    /**
     * Mode 0 plays the result; mode 1 only records the clarity count. A result is used only when
     * there is no info or its page URL matches the current one.
     */
    public class SnifferObserverInPlayer implements ISnifferObserver {
        public static final int sSNIFF_FOR_PLAY = 0;
        public static final int sSNIFF_FOR_Clarity = 1;
        public int mSniffMode = sSNIFF_FOR_PLAY;

        public void onSniffCompleted(List<String> videoUrlsLst, int index, int size, String webUrl, String userAgent) {
            String videoUrl = null;
            if (videoUrlsLst != null && index >= 0) {
                videoUrl = videoUrlsLst.get(index);
            }
            LogUtils.d("H5VideoPlayer", "onSniffCompleted videoUrl = " + videoUrl);
            LogUtils.d("H5VideoPlayer", "onSniffCompleted webUrl = " + webUrl);
            if (mVideoInfo == null || TextUtils.equals(webUrl, mVideoInfo.mWebUrl)) {
                boolean sniffed = !TextUtils.isEmpty(videoUrl);
                if (sniffed) {
                    cacheClarity(size, webUrl);
                    if (iScreenModeControl.getScreenMode() == 102) {
                        mMediaController.onSniffCompleted();
                    }
                }

                if (mSniffMode != sSNIFF_FOR_Clarity) {
                    // A failed sniff falls back to the info's existing URL; with none the page is
                    // opened instead.
                    String toPlayVideoUrl = sniffed ? videoUrl
                            : (mVideoInfo != null ? mVideoInfo.mVideoUrl : videoUrl);
                    // 嗅探失败且没有可播放的视频地址
                    if (!sniffed && TextUtils.isEmpty(toPlayVideoUrl)) {
                        sniffFailedAndJumpWebPage(webUrl);
                    } else if (mIsActive) {
                        if (mVideoInfo != null) {
                            mVideoInfo.mIsForceSniff = false;
                            mVideoInfo.mFromWhere = 1;
                        }
                        if (videoUrlsLst != null && videoUrlsLst.size() > 1) {
                            mSniffVideoUrlSegs = videoUrlsLst;
                        }
                        // mSniff is 2 for a sniffed URL and 3 for the fallback URL.
                        mVideoStatData.mSniff = sniffed ? 2 : 3;
                        doPlayVideoUrl(toPlayVideoUrl, userAgent, iScreenModeControl.getScreenMode() == 0 ? 102 :  iScreenModeControl.getScreenMode());
                    }
                }
            }
        }

    }

    public IBinder asBinder() {
        return null;
    }

    public void setSniffVideoId(int videoId) {
        mSniffVideoID = videoId;
    }

    public void setHasProxy(int i) {
        mVideoStatData.mHasProxy = i;
    }

    public boolean hasMoreDataConfirmed() {
        return mEpisoder.hasMoreDataConfirmed();
    }

    public long getCurrentLiveId() {
        return mCurrentLiveID;
    }

    public void onCustomViewHidden() {
        iScreenModeControl.onCustomViewHidden();
    }

    @Override
    public boolean isSdkMode() {
        return (VideoManager.getInstance().getVideoHostType() == 3);
    }

    @Override
    public boolean isStandardFullScreen() {
        return mFeatureSupport.support(2048L) || VideoManager.getInstance().isStandardFullScreen();
    }

    public void setVideoProxy(IH5VideoProxy proxy) {
        mCurProxy = proxy;
    }

    public boolean isVideoActivity(Context context) {
        return iScreenModeControl.isVideoActivity(context);
    }

    public void onAppExit() {
        if (isSdkMode()) {
            switchToServicePlayer();
        }
    }

    /**
     * Only mode 103 with video info hands a copy with the cache position to the service player;
     * destroy runs in every case.
     */
    public void switchToServicePlayer() {
        Log.d("onAppExit", "switchToServicePlayer");
        if (getScreenMode() == 103 && mVideoInfo != null) {
            H5VideoInfo videoInfo = H5VideoInfo.copy(mVideoInfo);
            fillVideoInfo(videoInfo);
            videoInfo.mVideoCachePath = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
            videoInfo.mScreenMode = 103;
            VideoConcurrentMgr.getIntance().switchServicePlay(videoInfo);
        }
        this.destroy();
    }

    /**
     * Danmu mode is 1 when enabled and 2 when the SDK config is 2, which wins over 1; cache
     * position is -1 without a WonderPlayer.
     */
    public void fillVideoInfo(H5VideoInfo videoInfo) {
        if (videoInfo != null) {
            long position = -1;
            WonderPlayer wp = getWonderPlayer(mPlayer);
            if (wp != null) {
                position = wp.getCacheReadPosition();
            }
            LogUtils.d("H5VideoPlayer", "getCachePosition : " + position);
            videoInfo.mExtraData.putBoolean("isPlaying", isPlaying());
            videoInfo.mExtraData.putBoolean("isCrossed", true);
            int danmuMode = 0;
            //设置弹幕弹幕开关
            boolean isDanmuOpen = VideoSettingManager.getInstance().isVideoSdkDanmuOpen();
            if (isDanmuOpen) {
                danmuMode = 1;
            }
            int sdkDanmuConfig = VideoSettingManager.getInstance().getDanmuconfigInSdk();
            if (sdkDanmuConfig == 2) {
                danmuMode = 2;
            }
            videoInfo.mExtraData.putInt("danmuMode", danmuMode);
            videoInfo.mCacheFilePos = position;
            videoInfo.mPostion = getCurrentPosition();

            WindowManager.LayoutParams wl = iScreenModeControl.getLiteWndParams();
            if (wl != null) {
                videoInfo.mLiteWndPosX = wl.x;
                videoInfo.mLiteWndPosY = wl.y;
                videoInfo.mLiteWndWidth = wl.width;
                videoInfo.mLiteWndHeight = wl.height;
            }
        }
    }

    public void onNeedDownloadNotify(boolean auto) {
        if (mWonderPlayerSession == null) {
            mWonderPlayerSession = WonderPlayerSoSession.getInstance(mAppContext);
        }
        // On 2G/3G a host with a confirm controller is asked first (dialog 1, answered by
        // onDownloadSoConfirmed); without one the download starts directly.
        if (isMobileNetWork() && mIsShowDlgToConfirm && iPlayerConfirmController != null) {
            mHandler.obtainMessage(MSG_SHOW_SO_CONFIRM_DLG, "").sendToTarget();
            return;
        }
        mWonderPlayerSession.downloadPluginOrLoadLocal(mRequestType, false);
    }

    /**
     * Pending subtitle messages are dropped so only the latest text is shown.
     */
    public void showSubtitle(String str) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SHOW_SUBTITLE);
            Message msg = mHandler.obtainMessage(MSG_SHOW_SUBTITLE);
            msg.obj = str;
            mHandler.sendMessage(msg);
        }
    }

    public void setSubtitleCount(int count, int curIndex) {
        mTotalSubtitle = count;
        mCurSubtitle = curIndex;

        // With no subtitles, MSG_ADD_SUBTITLE_VIEW is not posted.
        if (mTotalSubtitle > 0) {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_ADD_SUBTITLE_VIEW);
                mHandler.sendEmptyMessage(MSG_ADD_SUBTITLE_VIEW);
            }
        }
    }

    public int getTotalSubtitles() {
        return mTotalSubtitle;
    }

    public int getCurSubtitle() {
        return mCurSubtitle;
    }

    /**
     * Returns the current index; nothing changes without a controller or for the same index.
     */
    public int switchSubSource(int index) {
        if (mCurSubtitle != index && mSubttileController != null) {
            mCurSubtitle = index;
            mSubttileController.switchSubtitle(index);
        }
        return mCurSubtitle;
    }

    public boolean canSubtitle() {
        return mTotalSubtitle > 0;
    }

    public void removeSubtitleView() {
        if (mSubttileController != null) {
            mSubttileController.removeSubtitleView();
        }
    }

    /**
     * A pending toast message is replaced, so only the latest text is shown.
     */
    public void sendMakeText(String str) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SHOW_MAKE_TEXT);
            Message msg = mHandler.obtainMessage(MSG_SHOW_MAKE_TEXT);
            msg.obj = str;
            mHandler.sendMessage(msg);
        }
    }

    public int getVideoFrameMode() {
        return mVideoFrameMode;
    }

    /**
     * Reads data key 4 as an integer; missing or non-numeric data gives 0.
     */
    public int getFrameRate() {
        int fps = 0;
        if (mPlayer != null) {
            try {
                String fpsStr = mPlayer.getData(4);
                fps = Integer.parseInt(fpsStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fps;
    }

    public boolean isSwitchFullScreenPending() {
        return iScreenModeControl.isSwitchFullScreenPending();
    }

    public boolean isMobileNetWork() {
        return Apn.is3GOr2GMode();
    }

    boolean isThrdCall() {
        return VideoManager.getInstance().getVideoHostType() == 2;
    }

    /**
     * The decor view is returned only when the activity has focus or the host is type 2 or SDK
     * mode.
     */
    @Override
    public ViewGroup getViewContainer() {
        ViewGroup viewGroup = null;
        Activity curActivty = getActivity();
        if (curActivty != null) {
            Window mCurActivityWin = curActivty.getWindow();
            if (curActivty.hasWindowFocus() || isThrdCall() || isSdkMode()) {
                LogUtils.d("H5VideoPlayer", "curActivty hasWindowFocus");
                View view = mCurActivityWin.getDecorView();
                if (view instanceof ViewGroup) {
                    viewGroup = (ViewGroup) view;
                }
            }
        }
        return viewGroup;
    }

    /**
     * In SDK mode the proxy's context is tried first, else the manager's context; null if neither
     * is an Activity.
     */
    @Override
    public Activity getActivity() {
        Activity activity = null;
        Context context = null;
        if (isSdkMode()) {
            context = mCurProxy.getContext();
        }
        if (!(context instanceof Activity)) {
            context = VideoManager.getInstance().getContext();
        }
        LogUtils.d("H5VideoPlayer", "curActivty = " + context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        return activity;
    }

    public boolean isVideoViewInActivityWm() {
        return iScreenModeControl.isVideoViewInActivityWm();
    }

    public void setGestrueDispatcher(VideoGestureDispatcher gestureDispatcher) {
        iScreenModeControl.setGestrueDispatcher(gestureDispatcher);
    }

    /**
     * The decode type is cleared so onSurfaceCreated ignores surfaces until the new sniff plays.
     */
    public void reSniffWhenPlayCachedUrlError() {
        this.resetPlayer();//先释放player
        LogUtils.d("H5VideoPlayer", "MSG_CHECK_CACHED_URL_PLAY");
        if (mVideoInfo != null) {
            mDecodeType = null;
            playWebUrl(mVideoInfo.mWebUrl, mVideoInfo.mScreenMode);
        }
    }

    public void addView(View view, ViewGroup.LayoutParams params) {
        mVideoView.addView(view, params);
    }

    public void removeView(View view) {
        if (mVideoView != null) {
            mVideoView.removeView(view);
        }
    }

    @Override
    public boolean isSegsUrl() {
        boolean isSegs = false;
        if (mSniffVideoUrlSegs != null) {
            isSegs = mSniffVideoUrlSegs.size() > 1 && mSniffVideoUrlSegs.indexOf(mVideoUrl) > -1;
        }
        return isSegs;
    }

    public IVideoWebViewProxy getVideoWebViewProxy() {
        return mCurProxy.getH5VideoWebViewProxy();
    }

    /**
     * The host is lowercased and the first matching fragment wins; null when none matches.
     */
    public String getVideoSiteName(String siteUrlHost) {
        String videoSiteName = null;
        if (!TextUtils.isEmpty(siteUrlHost)) {
            siteUrlHost = siteUrlHost.toLowerCase();
            if (siteUrlHost.indexOf(".tudou.com") != -1) {
                videoSiteName = TESResources.getString("video_site_name_tudou");
            } else if (siteUrlHost.indexOf("v.qq.com") != -1) {
                videoSiteName = TESResources.getString("video_site_name_qq");
            } else if (siteUrlHost.indexOf(".letv.com") != -1) {
                videoSiteName = TESResources.getString("video_site_name_letv");
            } else if (siteUrlHost.indexOf(".sohu.com") != -1) {
                videoSiteName = TESResources.getString("video_site_name_sohu");
            } else if (siteUrlHost.indexOf(".youku.com") != -1) {
                videoSiteName = TESResources.getString("video_site_name_youku");
            } else if (siteUrlHost.indexOf(".iqiyi.com") != -1) {
                videoSiteName = TESResources.getString("video_site_name_iqiyi");
            } else if (siteUrlHost.indexOf(".ku6.com") != -1) {
                videoSiteName = TESResources.getString("video_site_name_ku6");
            } else if (siteUrlHost.indexOf(".56.com") != -1) {
                videoSiteName = TESResources.getString("video_site_name_56");
            } else if (siteUrlHost.indexOf(".fun.tv") != -1) {
                videoSiteName = TESResources.getString("video_site_name_fun");
            } else if (siteUrlHost.indexOf(".pptv.com") != -1) {
                videoSiteName = TESResources.getString("video_site_name_pptv");
            } else if (siteUrlHost.indexOf(".pps.tv") != -1) {
                videoSiteName = TESResources.getString("video_site_name_pps");
            } else if (siteUrlHost.indexOf("video.sina.cn") != -1) {
                videoSiteName = TESResources.getString("video_site_name_sina");
            }
        }

        return videoSiteName;
    }

    /**
     * Looks up a finished download of the URL off the main thread and reports the result to the
     * handler as GETCACHEDFILE.
     */
    public static class CachedMediaFileGetter extends Thread {
        Handler mHandler;
        String mVideoUrl;

        public CachedMediaFileGetter(Handler hanlder, String videoUrl) {
            super("H5VideoPlayer:getCachedMediaFile");
            mHandler = hanlder;
            mVideoUrl = videoUrl;
        }

        @Override
        public void run() {
            String ret = null;

            // GETCACHEDFILE is always sent; obj is the cached file path, or null when no finished,
            // non-empty download exists for mVideoUrl.
            Message message = mHandler.obtainMessage(GETCACHEDFILE);
            DownloadServiceProxy downloadManager = DownloadServiceProxy.getInstance(VideoManager.getInstance().getApplicationContext());
            DownloadTaskInfo task = downloadManager.getTaskFromDatabase(mVideoUrl);
            if (task != null && mVideoUrl.equals(task.getTaskUrl()) && task.getStatus() == 3) {
                String strMediaFolder = task.getFileFolderPath();
                String cachedFileName = task.getFileName();

                File toPlayFile = new File(strMediaFolder, cachedFileName);
                if (toPlayFile.exists() && toPlayFile.isFile() && toPlayFile.length() > 0) {
                    ret = strMediaFolder + "/" + cachedFileName;
                }
            }

            message.obj = ret;
            // The result goes to the front of the queue so playInternal runs before other pending
            // messages.
            mHandler.sendMessageAtFrontOfQueue(message);
        }
    }

    public int getNetType() {
        return mNetType;
    }

    public void cacheClarity(int size, String webUrl) {
        if (mClarityCaches == null) {
            //noinspection UseSparseArrays
            mClarityCaches = new HashMap<String, Integer>();
        }
        if (!mClarityCaches.containsKey(webUrl)) {
            mClarityCaches.put(webUrl, size);
        }
    }

    /**
     * Needs a CP request for the page plus a cached count; otherwise 0.
     */
    public int getHDClarityCnt() {
        int cnt = 0;
        if (mVideoCpInfoHelper.hasReqCpInfo(mWebUrl) && mClarityCaches != null && mVideoInfo != null) {
            Integer cap = mClarityCaches.get(mVideoInfo.mWebUrl);
            cnt = (cap != null) ? cap : 0;
        }
        return cnt;
    }

    /**
     * Scheduled every 250 ms by start(); each run posts MSG_TIMEUPDATE.
     */
    private static final class TimeupdateTask extends TimerTask {
        private H5VideoPlayer mPlayer;

        public TimeupdateTask(H5VideoPlayer player) {
            mPlayer = player;
        }

        @Override
        public void run() {
            mPlayer.onTimeUpdated();
        }
    }

    public void reloadUrlInCurWebView(String url) {
        mCurProxy.loadUrl(url, null);
    }

    public void onVideoCpInfoArrived() {
        if (isDestroyed()) {
            return;
        }
        if (videoCpCan(2)) {
            mMediaController.onSniffCompleted();
        } else {
            sniffClarityHDIfNeed();
        }
        mMediaController.onDownloadInfoCompleted();
    }

    public String getCpInfo() {
        return mVideoCpInfoHelper.getVideoInfo(mWebUrl);
    }

    public boolean hasCpInfo() {
        return !TextUtils.isEmpty(getCpInfo());
    }

    /**
     * The CP info string is passed to the controller in a Bundle under "cp_info".
     */
    public boolean videoCpCan(int feature) {
        Bundle bundle = new Bundle();
        bundle.putString("cp_info", getCpInfo());
        return mVideoCpInfoController != null ? mVideoCpInfoController.can(feature, bundle) : false;
    }

    /**
     * The flag lets active() recreate the surface later when the view is back.
     */
    public void releaseWhenHardwareMode() {
        if(isCurrentHardwareMode()) {
            mIsReleaseWhenHardwareMode = true;
            onSurfaceDestroyed();
        }
    }

    /**
     * Resolves the domain IP at minimum priority and posts it to mHandler as GET_URL_IP_COMPLETED with the
     * URL and IP in a Bundle.
     */
    private class GetIpThread extends Thread {
        String mReqIpUrl = null;

        public GetIpThread(String url) {
            super("videoGetIpThread");
            mReqIpUrl = url;
            setPriority(MIN_PRIORITY);
        }

        @Override
        public void run() {
            String ip = UrlUtils.getDomainIp(mReqIpUrl);
            LogUtils.d("H5VideoPlayer", "ip = " + ip);
            // The result comes back as GET_URL_IP_COMPLETED, with the URL and the resolved IP in the data
            // bundle.
            Message msg = mHandler.obtainMessage();
            Bundle data = new Bundle();
            data.putString("key_get_ip_url", mReqIpUrl);
            data.putString("key_url_ip", ip);
            msg.setData(data);
            msg.what = GET_URL_IP_COMPLETED;
            mHandler.sendMessage(msg);
        }
    }
}
