package com.tencent.mtt.video.internal.player;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.common.http.Apn;
import com.tencent.common.plugin.IQBZipPluginSessionListener;
import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.media.IWonderPlayerSessionListener;
import com.tencent.mtt.video.browser.export.player.ICallBackForP2P;
import com.tencent.mtt.video.browser.export.player.ICallBackForReleaseUI;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.mtt.video.browser.export.player.ILocalFileLister;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.MediaPlayerImpl;
import com.tencent.mtt.video.internal.media.MediaPlayerSelector;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.player.ui.WonderVideoView;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import java.util.List;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.PlayerListener, IWonderPlayerSessionListener, IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnUpdateSurfaceListener, ICallBackForReleaseUI, ICallBackForP2P,
        IPlayerControl, OnPlayConfirmListener, DownloadTaskObserver, IQBZipPluginSessionListener
{
    boolean mIsWebViewActive;
    public String mVideoUrl;
    String mVideoTitle;
    int m2G3GPauseState;
    int m2G3GPauseTime;
    String mCachedFile;
    int mErrorCodeBeforeSwitchSys;
    boolean mIsWebCorePlayerPlaying;
    boolean m2G3GNeedSeek;
    protected int mSaveSeekTime;
    protected boolean mShouldRetry;
    boolean mNotTryUseSystemPlayer;
    boolean mIsCompletioned;
    int mSniffVideoID;
    public String mSniffReferUrl;
    Handler mHandler;
    FeatureSupport mFeatureSupport;
    private String mJumpUrl;
    WonderPlayerSoSession mWonderPlayerSession;
    int mRequestType;
    IPlayConfirmController iPlayerConfirmController;
    boolean mIsShowDlgToConfirm;
    int mReducedWaitingTime;
    String mPreLoadUrl;
    private boolean mIsRealStatDone;
    private long mFirstPlayTime;
    private boolean mIsCachedFile;
    private boolean mIsPlayingCachedVideoUrl;
    public List<String> mSniffVideoUrlSegs;
    public H5VideoMediaController mMediaController;
    public boolean mVideoViewCreate;
    public IH5VideoEpisoder mEpisoder;
    int mTiggerPlayMode;
    IVideoScreenControl iScreenModeControl;
    private int mVideoFrameMode;
    private boolean isSurfaceDestroyFromSwithing;
    private Object mWakeLockUser;
    private Context mAppContext;
    public int mPlayerState;
    H5VideoInfo mVideoInfo;
    boolean mIsDestroyed;
    ILocalFileLister iLocalFileLister;
    private SubtitleController mSubttileController;
    VideoStatData mVideoStatData;

    @Override
    public void onSurfaceCreated() {
        LogUtils.d("H5VideoPlayer", "important time onSurfaceCreated,mPlayerState:" + mPlayerState);

        // Nothing can be set up before the decode type is known, and a destroyed player must not
        // restart on a late surface callback.
        if (mDecodeType == null || mIsDestroyed) {
            return;
        }
        // In software mode the frames go into the view's own surface, so an invalid surface would
        // leave the player with nowhere to draw.
        if (!isCurrentHardwareMode()) {
            LogUtils.d("H5VideoPlayer", "onSurfaceCreated is mVideoView =" + mVideoView);
            if (mVideoView == null || !mVideoView.isSufaceValid()) {
                LogUtils.d("H5VideoPlayer", "surface is not valid return!");
                return;
            }
        }
        // Any state other than 2 builds the player now. In state 2 it is already built and only
        // needs resuming or pausing.
        if (mCurrentState != 2) {
            initMideaPlayer();
        } else {
            if (isQVodPlayer()) {
                getLastPlayTimeIfNeed();
            }
            decideDisplayMode();
            // After a surface switch, playback resumes unless it was in state 4 or 6. A pending
            // pause from the 2G/3G flow (state 2) first seeks back to the saved time.
            if (isSurfaceDestroyFromSwithing && mPlayerState != 4 && mPlayerState != 6) {
                if (m2G3GPauseState == 2) {
                    mPlayer.seekTo(m2G3GPauseTime);
                }
                m2G3GPauseState = 0;
                doStart();
            } else if (!mIsWebViewActive) {
                dispatchPause(false);
            } else if (mPlayerState == 4 || mPlayerState == 6 || mCurProxy.isRenderRelease()) {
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
        // Cleared on every call, so the switch path above applies only to the first surface
        // created after a switch.
        isSurfaceDestroyFromSwithing = false;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        super.onCompletion(mp);
        LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::onCompletion(MediaPlayer)");
        mIsCompletioned = true;
        mPlayerState = 6;
        updateControlView();
        releaseWakeLock();

        // Continue with the next sniffed URL segment, if there is one.
        boolean isPlaySegsUrl = false;
        // indexOf returns the first match, so with duplicate entries playback continues after the
        // first copy. The next entry is skipped if it is empty or the same URL, so a segment is
        // never replayed in a loop.
        if (mSniffVideoUrlSegs != null) {
            int index = mSniffVideoUrlSegs.indexOf(mVideoUrl);
            if (index >= 0 && index + 1 < mSniffVideoUrlSegs.size()) {
                String videoUrl = mSniffVideoUrlSegs.get(index + 1);
                if (!TextUtils.isEmpty(videoUrl) &&
                        !TextUtils.equals(mVideoUrl, videoUrl)) {
                    // Screen mode 0 is passed on as 102. Any other mode is kept as it is.
                    doPlayVideoUrl(videoUrl, null, iScreenModeControl.getScreenMode() == 0 ?
                            102 : iScreenModeControl.getScreenMode());
                    isPlaySegsUrl = true;
                }
            }
        }

        // When a segment took over, the episode and completion handling is skipped.
        if (!isPlaySegsUrl) {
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

    public boolean playNextEpisode() {
        return playNextEpisode(true);
    }

    boolean playNextEpisode(boolean userAction) {
        boolean playNextEpisode = false;
        // Screen mode 101 never advances to another episode.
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

    private void statErrorCode(IMediaPlayer mp, int what, int extra) {
        int http_status = 0;
        String redirect_url = "";
        int errCode = what;
        // After falling back to the system player, the error recorded before the switch is
        // reported instead of the system player's own code.
        if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER && mErrorCodeBeforeSwitchSys != 0) {
            errCode = mErrorCodeBeforeSwitchSys;
        }

        if (mp != null && mp instanceof WonderPlayer) {
            WonderPlayer wp = (WonderPlayer) mp;
            http_status = wp.getHttpStatus();
            redirect_url = wp.getJumpUrl();
            // An HTTP status of -1 is reported as 0.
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

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::onError(" + mp + ") what=" + what + ";extra=" + extra);
        super.onError(mp, what, extra);

        boolean handledError = false;
        // An error on a cached URL starts a re-sniff and returns false. No stat is sent and no
        // release happens.
        if (mIsPlayingCachedVideoUrl) {
            reSniffWhenPlayCachedUrlError();
        } else {
            // A released player (state -1) reports no error stat.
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

    public void releaseWhenError(int errorCode) {
        LogUtils.d("H5VideoPlayer", "releaseWhenError = " + errorCode);
        // The web core is paused before stopping, but only when proxy type 1 is playing.
        if (mCurProxy.getProxyType() == 1 && mIsWebCorePlayerPlaying) {
            dispatchPause(false);
        }
        stopPlay(true);
        // Setting this makes isCrossingPlayerPending() return false from here on.
        mShouldRetry = true;

        sendErrorToUI(202, errorCode);
    }

    @Override
    public void sendErrorToUI(int type, int error) {
        // The state becomes 8 before message 126 is posted with type as arg1 and error as arg2.
        mPlayerState = 8;
        mHandler.sendMessage(Message.obtain(mHandler, 126, type, error));
    }

    @Override
    public boolean isCrossingPlayerPending() {
        // A crossing is pending only while nothing has played yet and no retry is due.
        if (isPlayedState() || mShouldRetry) return false;

        return isCrossedWonderPlayerFromSdk();
    }

    public boolean isCrossedWonderPlayerFromSdk() {
        return (mVideoInfo != null) && (mVideoInfo.mCacheFilePos >= 0);
    }

    @Override
    public boolean isCrossedFromSdk() {
        // A missing key means false.
        return (mVideoInfo != null && mVideoInfo.mExtraData.containsKey("isCrossed")) ? mVideoInfo
                .mExtraData.getBoolean("isCrossed") : false;
    }

    public boolean isCrossedFromTBS() {
        return (mVideoInfo != null && mVideoInfo.mExtraData.containsKey("isTBS")) ? mVideoInfo.mExtraData
                .getBoolean("isTBS") : false;
    }

    public static boolean canNotRetry(int errorCode) {
        return (errorCode == -10112 || errorCode == -10202 || errorCode == -10205 || errorCode == -10206);
    }

    /*
     * Destroy current view.
     */
    public void destroyView() {
        // The view is detached before the reference is dropped, so the detach still reaches it.
        QBServiceProxy.getInstance(mAppContext).addUserAction(560);

        detachFromWm();
        mVideoView = null;
        mMediaController.destory();
    }

    private boolean isAlertDialogShowing() {
        return (iPlayerConfirmController != null && iPlayerConfirmController.isAlertDialogShowing());
    }

    private void checkCanShowDialog() {
        // No confirm dialog is shown while another alert dialog is already up.
        mIsShowDlgToConfirm = true;
        if (isAlertDialogShowing()) {
            mIsShowDlgToConfirm = false;
        }
    }

    /**
     * Synchronized, so two play requests cannot interleave their setup of the shared fields.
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

        // The sniff ID is fetched only once, while it is still negative, and never for local or
        // cached files.
        if (!isLocalOrCachedFile(mVideoInfo.mVideoUrl) && mSniffVideoID < 0 && mFeatureSupport.support(32L)) {
            mSniffVideoID = mCurProxy.getSniffVideoID();
            mSniffReferUrl = mCurProxy.getSniffVideoRefer();
        }

        if (mVideoInfo.mUA != null)
            mUserAgent = mVideoInfo.mUA;

        // Cleared so a redirect from the previous video is not carried over.
        mJumpUrl = null;

        LogUtils.d("H5VideoPlayer", "H5videoPlayer set videoUrl = " + mVideoInfo.mVideoUrl);

        mSaveSeekTime = findRealPosition(mVideoInfo);

        acquireWakeLock();
        checkCanShowDialog();

        // In the first and third branches mVideoUrl is not updated and playback does not start.
        if (isQVodPlayer() && Apn.is2GMode()) {
            mMediaController.makeText(TESResources.getString("video_2g_not_support_tips"));
        } else if (mFeatureSupport.support(64L) && mCurProxy.getProxyType() == 2) {
            mVideoUrl = mVideoInfo.mVideoUrl;
            mMediaController.showSplash();
        } else if (!isUserActionPlay()) {
            pauseWebCore();
        } else {
            mVideoUrl = mVideoInfo.mVideoUrl;
            // Any pending preload resets the reduced wait to -1. A preload for another URL is
            // rolled back.
            if (!TextUtils.isEmpty(mPreLoadUrl)) {
                mReducedWaitingTime = -1;
                if (!mPreLoadUrl.equals(mVideoUrl)) {
                    VideoManager.getInstance().getWonderCacheMgr().rollbackPreDownload(mPreLoadUrl);
                } else if (mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
                    IWonderCacheTaskMgr.PreloadStat stat = VideoManager.getInstance().getWonderCacheMgr().getPreloadStat(mPreLoadUrl);
                    if (stat != null) {
                        int time = -1;
                        // The thresholds are 524288 bytes (512 KiB) for type 1 and 1566720 bytes
                        // (1530 KiB) for type 0. For example, 600000 bytes of type 1 gives 11, and
                        // 400000 bytes gives -1.
                        if (stat.viodeType == 1 && stat.preloadSize > 524288L) {
                            time = 11;
                        } else if (stat.viodeType == 0 && stat.preloadSize > 1566720L) {
                            time = 11;
                        }
                        // This keeps the value at or below 11.
                        mReducedWaitingTime = Math.min(time, 11);
                        LogUtils.d("H5VideoPlayer", "PreloadStat:" + stat.preloadSize + ",mReducedWaitingTime=" + mReducedWaitingTime);
                    }
                }
            }
            // The preload is stopped before playback starts on the same URL.
            VideoManager.getInstance().getWonderCacheMgr().stopPreloadVideo(mVideoUrl);
            startPlay();
        }
    }

    public void acquireWakeLock() {
        LogUtils.d("H5VideoPlayer", "acquireWakeLock mIsDestroyed = " + mIsDestroyed );
        // After destroy no wake lock is taken, so a destroyed player never holds one.
        if (!mIsDestroyed)
            VideoManager.getInstance().getWakeLockManager().acquireWakeLock(mWakeLockUser);
    }

    void initViews() {
        // The view is created only once. Later calls reuse it.
        if (mVideoView == null) {
            mVideoView = new WonderVideoView(VideoManager.getInstance().getApplicationContext(), this);
            mMediaController.onVideoViewCreate();
            mVideoViewCreate = true;
        }

        // Frame mode and the screen control are set only before the view starts attaching to the
        // tree.
        if (!mVideoView.isStartAttachToTree()) {
            mVideoView.setFrameMode(mVideoFrameMode);
            iScreenModeControl.setVideoView(mVideoView);
        }

        if (!mVideoView.isStartAttachToTree() && isCrossedWonderPlayerFromSdk()) {
            mVideoView.hidePoster();
            mVideoView.setBackgroundColor(0);
        }

        // Without a decode type, no surface is created.
        if (mDecodeType != null)
            mVideoView.createSurface(mDecodeType, false);
    }

    protected boolean isUserActionPlay() {
        // Any proxy type other than 1 counts as user-started. Type 1 counts only with trigger mode
        // 2.
        return (mCurProxy.getProxyType() != 1) ||
                mTiggerPlayMode == 2;
    }

    private void detachFromWm() {
        iScreenModeControl.detachFromWm();
    }

    public void release(boolean force) {
        releaseWakeLock();
        LogUtils.d("H5VideoPlayer", "release releaseWakeLock");
        if (iPlayerConfirmController != null)
            iPlayerConfirmController.dismiss();

        // With no player, only the wake lock and the dialog are released.
        if (mPlayer != null) {
            if (DeviceUtils.getSdkVersion() >= 14 && mSurfaceTexture != null)
                releaseSufaceTexture();

            // A forced release of a live player tears it down completely. Otherwise, including a
            // forced call on an already released player, it is only paused and detached from the
            // display.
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
                // Download stats are read from the wonder player after release(), while mPlayer
                // still refers to it.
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

                // This replaces the last decimal digit with the proxy type. For example, 123 with
                // proxy type 2 becomes 122.
                mVideoStatData.mErrorResult = mVideoStatData.mErrorResult / 10 * 10 + mCurProxy.getProxyType();
                mPlayer = null;

                mIsShowDlgToConfirm = true;
                m2G3GPauseState = 0;
                m2G3GNeedSeek = false;
                mNotTryUseSystemPlayer = false;
                LogUtils.d("H5VideoPlayer", "H5VideoPlayer release() has released player");

                if (mPreLoadUrl != null) {
                    VideoManager.getInstance().getWonderCacheMgr().stopPreloadVideo(mPreLoadUrl);
                    // Cleared so a later release does not stop the same preload again.
                    mPreLoadUrl = null;
                }
                DownloadServiceProxy proxy = DownloadServiceProxy.getInstance(VideoManager.getInstance().getApplicationContext());
                proxy.cancelTaskByWonderPlayer(mVideoUrl);
            } else {
                if (isQVodPlayer()) {
                    mEpisoder.saveLastPlayTimeIfNeed();
                }

                doPause();
                // The player is kept but its surface is detached, so it can be re-attached when
                // the surface returns.
                mPlayer.setDisplay(null);
                LogUtils.d("H5VideoPlayer", "H5VideoPlayer::pause(3)");

                if (mSubttileController != null) {
                    mSubttileController.setPause();
                    mSubttileController.hideSubtitleView();
                    mSubttileController.setAdjustSubtitleSizeFlag();
                }
            }
            // Both branches mark the surface as unavailable and drop the saved seek position.
            mIsOnSurfaceAvailable = false;
            mSaveSeekTime = -1;
        }
    }

    @Override
    View getInlinePanel() {
        return mMediaController.getInlinePanel();
    }

    public void doPause() {
        // Does nothing when not playing, so the controller sees no extra pause.
        if (isPlaying()) {
            LogUtils.d("H5VideoPlayer", "H5VideoPlayer::pause(20)");
            mPlayer.pause();
            mMediaController.onPause();
        }
    }

    public boolean isReleased() {
        return (mCurrentState == -1);
    }


    @Override
    public void prepareDataAndDisplayMode() {
        // The listeners are registered before the base class prepares.
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnUpdateSurfaceListener(this);
        mPlayer.setPlayerListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        super.prepareDataAndDisplayMode();
    }

    @Override
    public void prepareDataCommon() {
        LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::prepareDataCommon()");
        if (mPlayer != null) {
            try {
                super.prepareDataCommon();
                if (mIsPlayingCachedVideoUrl) {
                    // Message 131 fires 2 seconds later only for cached URLs.
                    mHandler.sendEmptyMessageDelayed(131, 2000L);
                }

                mVideoStatData.mSourceUrl = mVideoUrl;
                generateVideoTitleAndFrom();
                WonderPlayer wonderPlayer = getWonderPlayer(mPlayer);
                if (wonderPlayer != null)
                    wonderPlayer.setWebTitle(mVideoTitle);

                if (FileUtils.isLocalFile(mVideoUrl)) {
                    // A subtitle controller is built only for local files whose session check
                    // passes. The old native source is released first.
                    if (mWonderPlayerSession.checkSoSessionStatus(1, 8)) {
                        if (mSubttileController != null)
                            mSubttileController.releaseNativeSubSource();

                        mSubttileController = new SubtitleController(mAppContext, this);
                        mSubttileController.setDataSource(mVideoUrl);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // The error release is posted to the handler rather than run inside the catch.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        releaseWhenError(1);
                    }
                });
            }
        }
    }

    private void doRealTimeStat(String from) {
        // Records whether the real-time stat went through.
        mIsRealStatDone = mVideoStatData.doRealTimeStat(from, mFirstPlayTime);
    }

}
