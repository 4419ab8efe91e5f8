package com.tencent.mtt.video.internal.player;
import android.content.Context;
import android.os.Handler;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.common.plugin.IQBZipPluginSessionListener;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.media.IWonderPlayerSessionListener;
import com.tencent.mtt.video.browser.export.player.ICallBackForP2P;
import com.tencent.mtt.video.browser.export.player.ICallBackForReleaseUI;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.mtt.video.browser.export.player.ILocalFileLister;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;
import com.tencent.mtt.video.browser.export.player.ui.IVideoCpInfoController;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * One object receives the media player, so session, download, zip plugin, confirm and release
 * callbacks, so all of them read and write the shared fields below.
 */
public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer,
        IX5VideoPlayer, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.PlayerListener,
        IWonderPlayerSessionListener, IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnUpdateSurfaceListener, ICallBackForReleaseUI, ICallBackForP2P,
        IPlayerControl, OnPlayConfirmListener, DownloadTaskObserver,
        IQBZipPluginSessionListener {

    WonderPlayerSoSession mWonderPlayerSession;

    /**
     * RESETED is -1, below INIT, so it stays apart from the states reached after INIT.
     */
    public static final int PLAYER_STATE_RESETED = -1; // Player Reseted
    public static final int PLAYER_STATE_INIT = 0; // Player Inited
    public static final int PLAYER_STATE_DOWNLOAD_SO = PLAYER_STATE_INIT + 1; // Downloading play so
    public static final int PLAYER_STATE_LOADING_FIRST_FRAME = PLAYER_STATE_DOWNLOAD_SO + 1; // loading first frame
    public static final int PLAYER_STATE_PLAYING = PLAYER_STATE_LOADING_FIRST_FRAME + 1; // playing video
    public static final int PLAYER_STATE_MANUALLY_PAUSED = PLAYER_STATE_PLAYING + 1; // manually paused
    /**
     * The chain from INIT gives 1 to 4 (DOWNLOAD_SO to MANUALLY_PAUSED). ENDED is fixed at 6, and
     * the states after it follow on as 7 to 10. A state added before MANUALLY_PAUSED moves that
     * chain up and can reach 6.
     */
    public static final int PLAYER_STATE_NOMAL_ENDED = 6; // normal ended
    public static final int PLAYER_STATE_START_PREPARE = PLAYER_STATE_NOMAL_ENDED + 1; // starting prepare
    public static final int PLAYER_STATE_ERROR_RETRY = PLAYER_STATE_START_PREPARE + 1; // error occured, retry playing
    public static final int PLAYER_STATE_SNIFFING_SRC_URL = PLAYER_STATE_ERROR_RETRY + 1; // sniff vid src url
    public static final int PlAYER_STATE_SHOW_LOADING = PLAYER_STATE_SNIFFING_SRC_URL + 1;
    /**
     * The default 0 equals PLAYER_STATE_INIT until a state is assigned.
     */
    public int mPlayerState;
    public boolean mPlayerBuffering;
    public boolean mVideoIsSwitchingHD = false;

    public static final int TRIGGER_PLAY_MODE_DEFAULT = 0;
    public static final int TRIGGER_PLAY_MODE_AUTO = 1;
    public static final int TRIGGER_PLAY_MODE_CLICK = 2;
    int mTiggerPlayMode = TRIGGER_PLAY_MODE_DEFAULT;

    /**
     * Values run 0 to 6 in declared order, so reordering these lines changes every later value.
     */
    public static final int NETTYPE_NO_CONNECT = 0;
    public static final int NETTYPE_WIFI_TO_2G3G = NETTYPE_NO_CONNECT + 1;
    public static final int NETTYPE_2G3G_TO_WIFI = NETTYPE_WIFI_TO_2G3G + 1;
    public static final int NETTYPE_2G3G = NETTYPE_2G3G_TO_WIFI + 1;
    public static final int NETTYPE_WIFI = NETTYPE_2G3G + 1;
    public static final int NETTYPE_WIFI_TO_NO_CONNECT = NETTYPE_WIFI + 1;
    public static final int NETTYPE_2G3G_TO_NO_CONNECT = NETTYPE_WIFI_TO_NO_CONNECT + 1;

    /**
     * Only 1, 3 and 4 are defined. The default 0 of mActivityState matches none of them.
     */
    static final int ACTIVITY_STATE_CREATE = 1;
    static final int ACTIVITY_STATE_RESUME = 3;
    static final int ACTIVITY_STATE_PAUSE = 4;

    // 12 hours in milliseconds
    private static final long EXPIRED_TIME = 43200000L;
    
    /**
     * All message codes in this block and the next are distinct. A new code should avoid every
     * value already taken here, including the 300 range.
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
    /**
     * -1 cannot be a valid position, so it marks the absence of one.
     */
    public static final int INVALID_POSITION = -1;
    public static final String KEY_GET_IP_URL = "key_get_ip_url";
    public static final String KEY_URL_IP = "key_url_ip";
    
    private static final String LOGTAG = "H5VideoPlayer";
    public boolean mIsActive = false, mVideoViewCreate = false;
    boolean mIsCompletioned = false;
    public String mSniffReferUrl, mVideoUrl;
    public String mEpisodeUrl;
    /**
     * Null until sniffing supplies segments. Readers must check for null before treating it as a
     * list.
     */
    public List<String> mSniffVideoUrlSegs = null;
    public IH5VideoEpisoder mEpisoder = null;
    Runnable mShowHintToPlayNextEpisode;

    FeatureSupport mFeatureSupport = null;
    String mSniffSourceReferUrl = null;
    String mCachedFile, mPreLoadUrl;
    int mReducedWaitingTime = 0;

    public int mCurrentHDClarity;

    protected int mSaveSeekTime = 0;

    private boolean isSurfaceDestroyFromSwithing = false;

    private boolean mHasBuffered = false;

    String mVideoFrom;
    
    VideoStatData mVideoStatData;
    private int mVideoType;
    
    boolean mIsVideoFromMttProxy;
    private boolean mIsRestoreViewWhenCrossPlayer = false;
    private int mCurrentBufferPercentage = 0;
    private boolean mIsPlayingCachedVideoUrl = false;
    private boolean mNetWorkChanged = false;
    private boolean mSeekByUser = false;
    private boolean mIsProxySeeked = false;

    private boolean mDataDirNoSpace;

    public boolean mDiscardPlayFromProxy = false;
    protected boolean mShouldRetry;

    int mSniffVideoID;// vid
    private String mJumpUrl;

    H5VideoInfo mVideoInfo;
    String mVideoTitle;
    public boolean mLivePlay;
    private boolean mStartFromRetry;

    private VideoCpInfoHelper mVideoCpInfoHelper;

    private IVideoCpInfoController mVideoCpInfoController;

    IVideoScreenControl iScreenModeControl;

    private IH5VideoQbAbilityControllerHolder mQbAbilityControllerHolder;

    public int mCurrentClassifyId = 0;
    /**
     * Boxed, so it is null until assigned, and unboxing it before then throws
     * NullPointerException.
     */
    public Long mCurrentLiveID;

    private SubtitleController mSubttileController;
    private int mTotalSubtitle = 0;
    private int mCurSubtitle = 0;

    private int mVideoFrameMode = 0;

    public int mCrossPlayerDanmuSwitch = 0;

    boolean mPlayStarted = false;

    public boolean mShouldShowPlayBtnIfNeeded = false;

    private String mLastVideoUrl;
    /**
     * Not created here, so it stays null until assigned elsewhere.
     */
    HashMap<String, Integer> mClarityCaches;

    private boolean mRequestActvieAgain;

    int mTotalVideoCount = 0;
    int mCurVideoIndex = 0;

    boolean mIsWebCorePlayerPlaying = false;
    int mErrorCodeBeforeSwitchSys;
    boolean mNotTryUseSystemPlayer = false;
    private Object mWakeLockUser;
    boolean mIsShowDlgToConfirm = false;

    /**
     * Three values are used so that the default 0 means "not yet checked". It cannot be confused
     * with either checked answer.
     */
    private static final byte NOT_INIT = 0;
    private static final byte NOT_IN_BLACK_LIST = 1;
    private static final byte IN_BLACK_LIST = 2;
    private static final String IS_CROSSED = "isCrossed";
    private static final String IS_TBS = "isTBS";
    private static final String IS_PLAYING = "isPlaying";
    private static final String DANMUMODE = "danmuMode";
    // one of NOT_INIT, NOT_IN_BLACK_LIST, IN_BLACK_LIST
    private byte mUrlInBlackList = NOT_INIT;

    boolean mCancelPrePareWhen2G3G = false;
    int m2G3GPauseState;
    int m2G3GPauseTime;
    boolean m2G3GNeedSeek;
    /**
     * The default 0 equals NETTYPE_NO_CONNECT until a network type is recorded.
     */
    int mNetType;
    public int mActivityState;

    IPlayConfirmController iPlayerConfirmController;
    ILocalFileLister iLocalFileLister;

    int mRequestType;

    Timer mTimer;
    private boolean mIsRealStatDone;
    private long mFirstPlayTime;
    private boolean mIsCachedFile;
    boolean mIsDestroyed;
    boolean mIsWebViewActive;
    private boolean mIsReleaseWhenHardwareMode;
    private Context mAppContext;
    public H5VideoMediaController mMediaController;
    Handler mHandler;

}
