package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.common.download.DownloadTaskInfo;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.common.http.Apn;
import com.tencent.common.plugin.IQBZipPluginSessionListener;
import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.media.IWonderPlayerSessionListener;
import com.tencent.mtt.video.browser.export.player.ICallBackForP2P;
import com.tencent.mtt.video.browser.export.player.ICallBackForReleaseUI;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.internal.data.H5VideoDataManager;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.MediaPlayerImpl;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.stat.VideoStatData;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.PlayerListener, IWonderPlayerSessionListener, IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnUpdateSurfaceListener, ICallBackForReleaseUI, ICallBackForP2P,
        IPlayerControl, OnPlayConfirmListener, DownloadTaskObserver, IQBZipPluginSessionListener {

    VideoStatData mVideoStatData;
    public H5VideoMediaController mMediaController;
    public IH5VideoEpisoder mEpisoder;
    public boolean mLivePlay;
    public boolean mVideoIsSwitchingHD;
    public Long mCurrentLiveID;
    public int mCurrentClassifyId;
    public String mVideoUrl;
    String mVideoTitle;
    int m2G3GPauseTime;
    int mSniffVideoID;
    H5VideoInfo mVideoInfo;
    IVideoScreenControl iScreenModeControl;
    public int mPlayerState;
    int m2G3GPauseState;
    int mNetType;
    IPlayConfirmController iPlayerConfirmController;
    boolean m2G3GNeedSeek;
    boolean mIsShowDlgToConfirm;
    protected int mSaveSeekTime;
    public boolean mIsActive;
    String mVideoFrom;
    String mCachedFile;
    FeatureSupport mFeatureSupport;
    Handler mHandler;
    public int mCurrentHDClarity;
    private String mJumpUrl;
    private int mVideoFrameMode;
    private boolean mIsPlayingCachedVideoUrl;
    private int mCurrentBufferPercentage;
    private Context mAppContext;

    public String getVideoFromSp() {
        generateVideoTitleAndFrom();
        return mVideoFrom;
    }

    @Override
    public String getVideoTitle() {
        generateVideoTitleAndFrom();
        return mVideoTitle;
    }

    /**
     * The flag is cleared after moving the task back, so a later call does nothing until it is set
     * again.
     */
    protected void moveTaskBgIfFromBackGround() {
        if (iScreenModeControl.isFullScreenFromBackground()) {
            moveTaskBackground();
            iScreenModeControl.setIsFullScreenFromBackground(false);
        }
    }

    public void activePlayer() {
        // Keeps the previous flag so the surface is shown only on the inactive-to-active
        // transition, while message 130 is sent on every call.
        boolean isActive = mIsActive;
        mIsActive = true;
        if (mVideoView != null && !isActive) {
            mVideoView.showSurfaceView();
        }
        mHandler.sendEmptyMessage(130);

    }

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
                        // The source label follows the url scheme, and an empty parsed name falls
                        // back to the web page title.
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
                        // This early return skips the 50-character cap below, so a title taken
                        // from the episode info is kept at full length.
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
     * Stores player state in the episode extras so initParams can restore it when the episode is
     * replayed, possibly by another proxy. A screen mode of 0 is stored as 102.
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
        // Only drama types 1 and 2 start out needing a sniff of the web page; every other type
        // plays the episode's video url directly.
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
                    // Reads only the single character after the "clarity" prefix as the clarity
                    // level, so "clarity2..." gives 2; a non-numeric character parses to 0.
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
            // A download task's url replaces the chosen url only when the task carries flag 262144
            // and has a non-null url; this also cancels any pending sniff.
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
        // The wake lock is taken on both paths, including while a sniff result is still pending.
        acquireWakeLock();
    }

    @Override
    public int getCurrentHDClarity() {
        return mCurrentHDClarity;
    }

    /**
     * A missing Bundle key reads as 0 or false. A frame mode outside 1..4 is ignored and the
     * previous one kept; if none was ever set, 2 is used. A screen mode of 0 becomes 102.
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
     * The url will come from sniffing, so the cached-url flag is cleared. Message 113 goes out at
     * once and 114 after 200 ms.
     */
    public void playWebUrl(String webUrl, int screenMode) {
        mIsPlayingCachedVideoUrl = false;
        switchScreen(screenMode);
        mHandler.obtainMessage(113).sendToTarget();
        mHandler.sendEmptyMessageDelayed(114, 200L);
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

    /**
     * Same condition as hasEpisodes: feature 8 must be supported and the current episode must have
     * episodes.
     */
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
     * An empty url is ignored, and only proxy type 2 starts playback. The proxy receives a copy
     * carrying the new screen mode, url and user agent, so mVideoInfo itself is not changed.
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

            copy.mScreenMode = screenMode;
            copy.mVideoUrl = videoUrl;
            copy.mUA = ua;

            mCurProxy.setVideoInfo(copy);
            play(copy);
        }
    }

    /**
     * Switches from 101 to 102 only in landscape, and only when this player and its proxy are
     * active, no multi-window is shown and the render has not been released.
     */
    public void onScreenChange(boolean isLandscape, boolean mIsMutilWndShow) {
        if (isLandscape && iScreenModeControl.getScreenMode() == 101 && mIsActive && mCurProxy.isActive() && !mIsMutilWndShow && !mCurProxy.isRenderRelease()) {
            switchScreen(102);
        }
        iScreenModeControl.revertLiteWndIfNeed();
    }

    /**
     * In SDK mode, a player in screen mode 102 that is held in portrait requests landscape again.
     */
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
     * mVideoUrl. Playing from it reports the buffer as 100 percent. On a failed init, message 216
     * is posted and mPlayerState is left untouched.
     */
    void initMideaPlayer() {
        m2G3GPauseState = 0;
        getLastPlayTimeIfNeed();
        boolean initSucc = init();

        if (initSucc) {// initSuccess
            QBZipPluginSessionManager.DecodeType dt = QBZipPluginSessionManager.DecodeType.UNKNOW;
            // Only the wonder player reports its decode type; every other player is recorded as
            // UNKNOW.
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
            // Set only after the data source and display mode are prepared.
            mPlayerState = 2;
        } else {
            Message message = mHandler.obtainMessage(216);
            mHandler.sendMessage(message);
        }
    }

    /**
     * Runs only when no seek time is saved yet. A changed video restarts at 0; otherwise playback
     * resumes at the episode's played time.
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
     * Below state 2 only the web core is paused; otherwise m2G3GPauseState becomes 3, which later
     * makes the continue dialog call decideDisplayMode before resuming.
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

    @Override
    public void updateControlView() {
        mHandler.sendMessage(Message.obtain(mHandler, 124, mPlayerState, -1));
    }

    public void updateUIState(int state) {
        mMediaController.updateUIState(state);
    }

    /**
     * Any open dialog is dismissed first. While the 2G/3G confirmation is still valid, playback
     * restarts without asking; otherwise dialog 4 is shown.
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

    /**
     * Same flow as the prepare dialog, but dialog 3 is shown once the confirmation has expired.
     */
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
     * Returns if dialog 2 is already open, so repeated triggers never stack dialogs. While the
     * 2G/3G confirmation has not expired, playback resumes without asking: the download restarts,
     * non-live streams seek back to m2G3GPauseTime, and the pause flags are cleared.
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
     * The message is the plugin size in MB, so 3145728 bytes gives "3.0", with 1.63 used when the
     * size is unknown. For the QVod player the message stays empty.
     */
    void showSoConfirmMttDlg(String title) {

        String msg = "";
        if (!isQVodPlayer()) {
            double d = 1.63;
            int size = WonderPlayerSoSession.getInstance(mAppContext).getPluginSize(1);
            if (size > 0) {
                d = (double) size / (1024 * 1024);
            }
            msg += d;
        }
        if (iPlayerConfirmController != null)
            iPlayerConfirmController.showConfirmDlg(1, msg);

    }

    public boolean isQVodPlayer() {
        return mPlayerType == IMediaPlayer.PlayerType.QVOD_PLAYER;
    }

    /**
     * Tracks network transitions from the previous value. On mobile, a previous 4, 5 or 2 gives 1,
     * anything else gives 3. On wifi, a previous 3, 6 or 1 gives 2, anything else gives 4. With no
     * connection, a previous 4, 2 or 5 gives 5, a previous 3 or 1 gives 6, and anything else gives
     * 0. A connection that is neither mobile nor wifi leaves the value unchanged.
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

}
