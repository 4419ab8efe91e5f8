/*
 * Connects an H5VideoPlayer to its on-screen control panel. The constructor builds the
 * VideoMediaControllerView and the progress, clarity, menu, danmu, product-operation, splash and
 * tips helpers, and registers this object as the panel's click, seek-bar, key and panel listener.
 * Player events arrive through updateUIState, onCompletion, onSeekComplete, onReset and the error
 * and loading methods; these pass the event to the helpers and recompute button states in the
 * shared mBtnStatus object, which is then pushed to the panel. User input travels the other way,
 * from onClick, the seek-bar callbacks and onKey, into H5VideoPlayer calls such as dispatchPlay,
 * seekTo, retryPlay and switchScreen. The optional ability controllers (cache, collect, DLNA,
 * episode, live, share, error, provider info) are set only by setQbAbilityHolder, so their uses
 * are null-checked. Screen mode 102 is what isFullscreen reports, 103 is what doSwitchLiteWnd
 * switches to, and 101 is the mode the inline actions require.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.mtt.video.browser.export.player.IPlayerAccountController;
import com.tencent.mtt.video.browser.export.player.IPlayerDanmuHeadController;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;
import com.tencent.mtt.video.browser.export.player.ui.IMiUIFloatWndHinter;
import com.tencent.mtt.video.browser.export.player.ui.IMiUISettingListener;
import com.tencent.mtt.video.browser.export.player.ui.IVideoCpInfoController;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.danmu.H5VideoAccountPaserUtils;
import com.tencent.mtt.video.internal.player.danmu.H5VideoDanmuController;
import com.tencent.mtt.video.internal.player.ui.base.VideoSeekBar;
import com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoClarityController;
import com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoMenuController;
import com.tencent.mtt.video.internal.player.ui.floatelement.VideoTipsController;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerStatusBtn;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerView;
import com.tencent.mtt.video.internal.player.ui.splash.VideoSplashController;
import com.tencent.mtt.video.internal.utils.IntentUtils;
import com.tencent.mtt.video.internal.utils.SmallWindowFeature;

/**
 * One object handles the panel's clicks, seek-bar drags, panel show and hide events, key events
 * and the MIUI setting dialog callbacks, so all of them share the fields below.
 */
public class H5VideoMediaController implements IH5VideoMediaController, View.OnClickListener, VideoSeekBar.OnSeekBarChangeListener,
        VideoMediaControllerView.IMediaControllerViewListener, View.OnKeyListener, IMiUISettingListener
{
    private static String TAG = H5VideoMediaController.class.getSimpleName();
    /**
     * Keys for can(int); can has no case for CAN_SHARE, so that key yields false like any other
     * unknown value.
     */
    public static final int CAN_SCALE = 0;
    public static final int CAN_SHARE = 1;
    public static final int CAN_SUBTITLE = 2;
    public static final int CAN_FAVORITE = 3;
    public static final int CAN_DANMU = 4;
    public static final int CAN_DLNA = 5;
    public static final int CAN_RECOMMEND = 6;

    /**
     * 上下边栏自动隐藏的延时
     */
    public static final int TIME_AUTO_HIDE_DELAY = 3000;
    /**
     * Context from the constructor, used to build every view and helper and to start the settings
     * activity in onPositive.
     */
    private Context mAppContext;
    /**
     * Most getters and setters below only read or write this player's methods or its public
     * fields, so this class keeps little playback state of its own.
     */
    private H5VideoPlayer mPlayerController;

    /**
     * Set only by setQbAbilityHolder. Each one stays null if that method is never called or the
     * holder returns null, which is why every use checks for null.
     */
    private IH5VideoQbAbilityControllerHolder.VideoMediaCacheAbilityController mCacheVideoController;
    private VideoMediaAbilityControllerBase mCollectController;
    private IH5VideoQbAbilityControllerHolder.VideoMediaDlnaAbilityController mDlnaController;
    private VideoMediaAbilityControllerBase mEpisodeController;
    private VideoMediaAbilityControllerBase mLiveController;
    private VideoMediaAbilityControllerBase mShareController;
    private IMiUIFloatWndHinter mMiUiHinter;
    private IH5VideoQbAbilityControllerHolder.IH5VideoErrorController mErrorController;

    /**
     * Built once in the constructor and never reassigned, so the methods below call them without
     * null checks.
     */
    private H5VideoClarityController mClarityController;
    private H5VideoMenuController mMenuController;
    private H5VideoDanmuController mDanmuController;
    private H5VideoProductOperationController mProductOpController;
    /**
     * The panel view that onVideoViewCreate attaches to the player; getWidth, getHeight and
     * isLocked read it.
     */
    public VideoMediaControllerView mPanelView;
    /**
     * Shared button-state object: the update* methods write its fields, and onBtnStatusChanged and
     * setControllerBtnStatus hand the whole object to the panel.
     */
    private VideoMediaControllerStatusBtn mBtnStatus = new VideoMediaControllerStatusBtn();
    /**
     * Drives timed hiding of the bars; it also receives the panel's dispatched touches and tracks
     * the ability controllers registered with it.
     */
    private VideoAutoHideShowController mAutoHideShowController;
    private H5VideoSystemStatusController mSystemStatusController;
    private H5VideoProgressBarController mProgressController;
    /**
     * Created lazily by getInlinePanel; updateUIState forwards to it only after it exists.
     */
    private VideoInlinePanel mInlinePanel;
    /**
     * Provider-info controller from the holder; requestDonwload, getHDClarityCount and
     * doSwitchHDWithClarity use it instead of the player's own clarity data when present.
     */
    private IVideoCpInfoController mVideoCpInfoController;
    StringBuilder mTitleBuilder = new StringBuilder();

    // 灰色的提示
    private VideoTipsController mTipsController;

    /**
     * The panel is created first because the system-status and progress controllers take it as an
     * argument. The splash controller is assigned here even though its field is declared further
     * down.
     */
    public H5VideoMediaController(Context appContext, H5VideoPlayer videoPlayer)
    {
        mAppContext = appContext;
        mPlayerController = videoPlayer;
        mPanelView = new VideoMediaControllerView(mAppContext);
        mPanelView.setItemOnClickListener(this);
        mPanelView.setSeekBarChangeListener(this);
        mPanelView.setMediaControllerViewListener(this);
        // The inline panel from getInlinePanel gets the same id 53.
        mPanelView.setId(53);
        mPanelView.setOnKeyListener(this);
        // The auto-hide controller receives the panel's dispatched touches, so it sees touches
        // before the panel's children handle them.
        mAutoHideShowController = new VideoAutoHideShowController(this);
        mPanelView.setOnDispatchTouchListener(mAutoHideShowController);

        mSystemStatusController = new H5VideoSystemStatusController(mPanelView);

        // 停留播放控制
        mProgressController = new H5VideoProgressBarController(this, mPlayerController, mPanelView);

        // 清晰度控制
        mClarityController = new H5VideoClarityController(appContext, this);

        // 右下角菜单的控制
        mMenuController = new H5VideoMenuController(mAppContext, this);

        // 弹幕的控制器
        mDanmuController = new H5VideoDanmuController(mAppContext, this);

        // 推荐组件
        mProductOpController = new H5VideoProductOperationController(mAppContext, this);

        // 开机图片
        mSplashController = new VideoSplashController(mAppContext, this);

        // tips
        mTipsController = new VideoTipsController(this, appContext);
    }

    /**
     * Returns the player's activity, not mAppContext, for callers that need an activity.
     */
    @Override
    public Context getActivityContext()
    {
        return mPlayerController.getActivity();
    }

    /**
     * Dispatches on the clicked view's id through two separate if-chains. The first covers 30, 32,
     * 34, 0, 39, 44, 46 and 14, and the second starts at 16. The ids are all different, so at most
     * one branch runs per click.
     */
    @Override
    public void onClick(View v) {
        // Id 30 is also the item id onDownloadInfoCompleted uses to set the download button's
        // status.
        if (30 == v.getId()) // 如果点了缓存
        {
            requestDonwload();
            mPanelView.showBar(true);
        }
        else if (32 == v.getId())
            doExitPlay();
        else if (34 == v.getId()) //点了播放按钮
            doPlayBtnClick();
        else if(v.getId() == 0)
        {
            // Id 0 can only start playback; if the player is already playing, the click is ignored
            // instead of pausing.
            if(mPlayerController.isPlaying())
                return;
            doPlayBtnClick();
        }
        else if (39 == v.getId())
        {
            if (mPlayerController.hasNextEpisode())
                mPlayerController.playNextEpisode();
        }
        else if (44 == v.getId())
        {
            // Id 44 logs the statistic, lets the host handle a back press, then exits play with
            // false.
            QBServiceProxy.getInstance(mAppContext).userBehaviorStatistics("N340");
            VideoManager.getInstance().getVideoHost().handleBackPress();
            mPlayerController.doExitPlay(false);
        }
        else if (46 == v.getId()) // 点击放大缩小按钮的处理
        {
            doLiteOrFullScreen();
            QBServiceProxy.getInstance(mAppContext).userBehaviorStatistics("N358");
        }
        else if (14 == v.getId())
        {
            // Id 14 acts according to the progress controller's error type. Types 6, 4, 10, 13, 15
            // and 8 are handled before the can-not-retry flag is consulted. Type 13 does nothing.
            // Any other type retries only when retry is allowed.
            if (mProgressController.getErrorType() == 6)
            {
                if (mErrorController != null)
                    mErrorController.onNotFoundVideoUrl(mPlayerController.mWebUrl);
                // This ends playback only in mode 102, because doExitPlay() ignores other modes.
                doExitPlay();
            }
            else if (mProgressController.getErrorType() == 4)
            {
                if (mErrorController != null)
                    mErrorController.onSdcardNoSpace(false);
            }
            else if (mProgressController.getErrorType() == 10)
            {
                onReset();
                mPanelView.showBar(true);
            }
            else if (mProgressController.getErrorType() == 13)
            {}
            else if (mProgressController.getErrorType() == 15 || mProgressController.getErrorType() == 8)
            {
                // Types 15 and 8 retry in retry mode, with loading status 2, and never refresh the
                // URL.
                mProgressController.enterLoadingStatus(2);
                retryPlay(true, false);
            }
            else if (mProgressController.getCanNotRetry() == false)
            {
                // Only error type 1 refreshes the URL; for example, type 1 gives refreshUrl true,
                // so retryPlay also calls startPlay after retrying.
                boolean refreshUrl = mProgressController.getErrorType() == 1 ? true : false;
                mProgressController.enterLoadingStatus(3);
                retryPlay(false, refreshUrl);
            }
        }

        // A new chain: the branches below are tested even after a branch above ran, but no id
        // appears in both chains.
        if (16 == v.getId())
        {
            // Id 16 follows the generic retry path of id 14 without refreshing the URL, and only
            // when retry is allowed.
            if (mProgressController.getCanNotRetry() == false)
            {
                mProgressController.enterLoadingStatus(3);
                retryPlay(false, false);
            }
        }
        else if (41 == v.getId()) // 点击选集的处理
        {
            // Live streams and live play open the live controller; everything else opens the
            // episode controller.
            if (mPlayerController.isLiveStreaming() || mPlayerController.mLivePlay)
            {
                // 如果是直播
                if (mLiveController != null)
                {
                    mLiveController.request(null);
                }
            }
            else
            {
                // 显示选集控制面板
                if (mEpisodeController != null)
                {
                    mEpisodeController.request(null);
                }
            }
            // The panel hides even when the chosen controller is null and nothing opens.
            hidePanel();
        }
        else if (40 == v.getId())
        {
            // The clarity chooser is anchored to the clarity button's rectangle on the panel.
            mClarityController.request(mPanelView.getCalarityBtnRect());
            QBServiceProxy.getInstance(mAppContext).userBehaviorStatistics("N335");
        }
        else if (35 == v.getId())
        {
            mMenuController.request(null);
            QBServiceProxy.getInstance(mAppContext).userBehaviorStatistics("N344");
        }
        else if (33 == v.getId())
        {
            doLiteOrFullScreen();
            QBServiceProxy.getInstance(mAppContext).userBehaviorStatistics("N333");
        }
        else if (47 == v.getId())
        {
            // 在播放器页面 点击inline状态的点亮按钮
            doSwitchInlineToLiteScreen();
            QBServiceProxy.getInstance(mAppContext).userBehaviorStatistics("N357");
        }
        else if (43 == v.getId())
        {
            // With no DLNA controller the click does nothing and no statistic is logged.
            if (mDlnaController != null)
            {
                mDlnaController.request(mPanelView.getDLNABtnRect());
                QBServiceProxy.getInstance(mAppContext).userBehaviorStatistics("N462");
            }
        }
        else if (55 == v.getId())
        {
            if (mCacheVideoController != null)
                mCacheVideoController.showDownloadController();
        }
        else if (37 == v.getId())
        {
            // 先隐藏所有的dialog和tips
            mAutoHideShowController.hideAll();
            // Runs after hideAll, so dialogs and tips are cleared before the send view appears.
            mDanmuController.showSendView();
        }
        else if (45 == v.getId())
        {
            // The start time only feeds the log line below, which records how long the switch
            // took.
            long t1 = System.currentTimeMillis();

            // The statistic is chosen from the mode before doFullScreenOrInline runs, so it
            // records the mode the user is leaving.
            if (mPlayerController.getScreenMode() == 101)
            {
                QBServiceProxy.getInstance(mAppContext).userBehaviorStatistics("N338");
            }
            if (mPlayerController.getScreenMode() == 102)
            {
                QBServiceProxy.getInstance(mAppContext).userBehaviorStatistics("N329");
            }
            doFullScreenOrInline();
            LogUtils.d(TAG, "swichToFullscreen:" + (System.currentTimeMillis() - t1));
        }
        else if (36 == v.getId())
        {
            if (mDanmuController != null)
                mDanmuController.doClickDanmuBtn();
        }
        else if (38 == v.getId())
        {
            if (mProductOpController != null)
                mProductOpController.onRecommClicked(mPlayerController.getWebUrl(), mPlayerController.getVideoUrl());
        }
        else if (49 == v.getId())
        {
            // Id 49 behaves like id 46 and logs the same statistic.
            doLiteOrFullScreen();
            QBServiceProxy.getInstance(mAppContext).userBehaviorStatistics("N358");
        }
        else if (50 == v.getId())
        {
            IntentUtils.startQQBrowser(mAppContext);
        }
    }

    /**
     * The auto-hide controller is stopped first so no pending hide message runs during teardown.
     * The danmu view is destroyed before its controller. Optional controllers go through the
     * null-safe helper, while the last three were built in the constructor.
     */
    public void destory()
    {
        //移除所有的消息
        mAutoHideShowController.onDestroy();
        destoryDanmuView();
        if (mDanmuController != null)
        {
            mDanmuController.destroy();
        }
        // Any of these may still be null if setQbAbilityHolder never ran or the holder returned
        // null.
        destroyController(mCacheVideoController);
        destroyController(mCollectController);
        destroyController(mDlnaController);
        destroyController(mEpisodeController);
        destroyController(mLiveController);
        destroyController(mShareController);
        mSystemStatusController.destory();
        mProgressController.destory();
        mProductOpController.destory();
    }

    /**
     * Null-safe wrapper so each optional ability controller can be destroyed unconditionally.
     */
    private void destroyController(VideoMediaAbilityControllerBase controller)
    {
        if (controller != null)
        {
            controller.destory();
        }
    }

    /**
     * A null holder changes nothing. Otherwise every controller field is overwritten with what the
     * holder returns for this object, including nulls.
     */
    public void setQbAbilityHolder(IH5VideoQbAbilityControllerHolder holder)
    {
        if (holder != null)
        {
            mMiUiHinter = holder.getMiUIFloatWndHinter(this);
            mCacheVideoController = holder.getCacheVideoController(this);
            mCollectController = holder.getCollectController(this);
            mDlnaController = holder.getDLNAController(this);
            mEpisodeController = holder.getEpisodeController(this);
            mLiveController = holder.getLiveController(this);
            mShareController = holder.getShareController(this);
            mErrorController = holder.getErrorController(this);
            mVideoCpInfoController = holder.getVideoCpInfoController();

            // The danmu head and account controllers are not stored here; they go straight into
            // the danmu controller.
            this.setDanmuHeadController(holder.getPlayerDanmuHeadController());
            this.setDanmuAccountController(holder.getPlayerAccountController());
        }
    }

    /**
     * Realigns the danmu timeline with the player's current position after a seek.
     */
    public void notifyDanmuSeek()
    {
        if (mDanmuController != null)
        {
            mDanmuController.seekTo(mPlayerController.getCurrentPosition());
        }
    }

    /**
     * Only in mode 102 does this become the player's back press; in other modes the exit button,
     * id 14 error type 6 and the back key do nothing.
     */
    protected void doExitPlay()
    {
        if (mPlayerController.getScreenMode() == 102)
            mPlayerController.onBackPressed();
    }

    @Override
    public void hidePanel()
    {
        mPanelView.hideBar(true);
    }

    /**
     * Showing the bar also restarts the auto-hide countdown, so the panel hides again unless it is
     * touched.
     */
    @Override
    public void showPanel()
    {
        mPanelView.showBar(true);
        mAutoHideShowController.resetAutoHide();
    }

    public void doVideoShare()
    {
        if (mShareController != null)
        {
            mShareController.request(null);
        }
    }

    /**
     * DLNA is started only when the controller exists, the player is not a QVod player and the so
     * session passes checkSoSessionStatus(1, 8).
     */
    public void doVideoDlna()
    {
        if (mDlnaController != null)
        {
            WonderPlayerSoSession soSession = WonderPlayerSoSession.getInstance(mAppContext);
            if (!mPlayerController.isQVodPlayer() && soSession.checkSoSessionStatus(1, 8))
            {
                mDlnaController.onVideoStartShowing();
            }
        }
    }

    public void doVideoSetShowingRatio(int nRatioType)
    {
        mPlayerController.setVideoShowingRatio(nRatioType);
    }

    public void doVideoDanmu()
    {
        if (mDanmuController != null)
        {
            mDanmuController.doClickDanmuBtn();
        }
    }

    /**
     * Returns false when there is no episode info or no visit record for the episode's video id;
     * otherwise returns the record's flag.
     */
    public boolean isFavorite()
    {
        H5VideoVisitInfo vistInfo = this.getVideoVisitInfo();
        if (vistInfo == null)
            return false;
        else
            return vistInfo.isFavorite();
    }

    /**
     * Hands the current episode info to the collect controller, possibly null; can(CAN_FAVORITE)
     * requires it to be non-null.
     */
    public void doFavorite()
    {
        if (mCollectController != null)
        {
            mCollectController.request(mPlayerController.getEpisodeInfo());
        }
    }

    public void doRecommend()
    {
        if (mProductOpController != null)
        {
            mProductOpController.onRecommClicked(mPlayerController.getWebUrl(), mPlayerController.getVideoUrl());
        }
    }

    /**
     * Each key maps to one player or helper check. Unknown keys and CAN_SHARE fall through to
     * false.
     */
    public boolean can(int nType)
    {
        boolean can = false;
        switch (nType) {
            case CAN_SCALE:
                can = mPlayerController.isPlayedState();
                break;

            case CAN_SUBTITLE:
                can = mPlayerController.canSubtitle();
                break;
            case CAN_FAVORITE:
                can = mCollectController != null && mPlayerController.getEpisodeInfo() != null && mPlayerController.canAddFavorite();
                break;
            case CAN_DANMU:
                // The danmu controller is used without a null check; it is created in the
                // constructor.
                can = this.mDanmuController.isDanmuEnable();
                break;
            case CAN_DLNA:
                // DLNA needs a DLNA controller and Wi-Fi, a request type other than 2, and a
                // non-SDK host.
                can = this.getDLNAIsReady() && mPlayerController.getRequestType() != 2 && !isSdkMode();
                break;
            case CAN_RECOMMEND:
                can = mProductOpController.can();
                break;
        }
        return can;
    }

    public int getTotalSubtitles()
    {
        return mPlayerController.getTotalSubtitles();
    }

    public int getCurSubtitle()
    {
        return mPlayerController.getCurSubtitle();
    }

    /**
     * Subtitle indices arrive offset by -64000. The check below only logs, and the subtraction
     * always runs.
     */
    public void doSwitchSubtitle(int idx)
    {
        if (idx < -64000)
        {
            LogUtils.d(TAG, "doSwitchSubtitle idx error:" + idx);
        }
        // Example: idx -64000 gives 0 and -63998 gives 2, while -64001 gives -1.
        int subIndex = idx - (-64000);
        mPlayerController.switchSubSource(subIndex);
    }

    /**
     * Ready only with a DLNA controller and while Apn reports Wi-Fi; on mobile data this is false
     * even with devices found.
     */
    public boolean getDLNAIsReady()
    {
        if (mDlnaController == null)
            return false;
        if (Apn.isWifiMode())
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Clears the list that the DLNA controller's getDeviceList returns; nothing happens without a
     * controller.
     */
    public void resetDLNA()
    {
        if (mDlnaController != null)
        {
            mDlnaController.getDeviceList().clear();
        }
    }

    //向远端请求弹幕数据
    public void requestFirstBarrage()
    {
        mDanmuController.requestFirstBarrage();
    }

    /**
     * Paired with onPause: one resumes danmu and starts auto-hide, the other pauses danmu and
     * stops it.
     */
    public void onStart()
    {
        if (mDanmuController != null)
        {
            mDanmuController.resume();
        }
        mAutoHideShowController.startAutoHide();
    }

    public void onPause()
    {
        if (mDanmuController != null)
        {
            mDanmuController.pause();
        }
        mAutoHideShowController.stopAutoHide();
    }

    /**
     * The progress controller is always told; the product-operation helper only in mode 102; danmu
     * in every mode.
     */
    public void onCompletion(String webUrl)
    {
        mProgressController.onCompletion(webUrl);
        // The product-operation helper is only notified while fullscreen.
        if (mProductOpController != null && mPlayerController.getScreenMode() == 102)
        {
            mProductOpController.onCompletion(webUrl, mPlayerController.getVideoUrl());
        }
        if (mDanmuController != null)
        {
            mDanmuController.onCompletion();
        }
    }

    public void destoryDanmuView()
    {
        if (mDanmuController != null)
        {
            mDanmuController.destroyDanmuView();
        }
    }

    public void sendDanmu(String edittext)
    {
        if (mDanmuController != null)
        {
            mDanmuController.sendDanmu(edittext);
        }
    }

    /**
     * Called from setQbAbilityHolder, so the account controller reaches danmu only if that method
     * runs.
     */
    public void setDanmuAccountController(IPlayerAccountController accountController)
    {
        if (mDanmuController != null)
        {
            mDanmuController.setPlayerAccountController(accountController);
        }
    }

    public void setDanmuHeadController(IPlayerDanmuHeadController danmuHeadController)
    {
        if (mDanmuController != null)
        {
            mDanmuController.setPlayerDanmuHeadController(danmuHeadController);
        }
    }

    /**
     * Unlike the setters above, these two call the danmu controller without a null check.
     */
    public H5VideoAccountPaserUtils.UserInfo getAccountInfo()
    {
        return mDanmuController.getAccountInfo();
    }

    public void showLoginDialog()
    {
        mDanmuController.showLoginDialog();
    }

    public int getVideoFrameMode()
    {
        return mPlayerController.getVideoFrameMode();
    }

    public boolean isCrossedPlayerFromSdk()
    {
        return mPlayerController.isCrossedFromSdk();
    }

    public boolean isCrossedPlayerFromTBS()
    {
        return mPlayerController.isCrossedFromTBS();
    }

    /**
     * Reads and writes the player's public field directly; the controller keeps no copy.
     */
    public int getCrossPlayerDanmuSwitch()
    {
        return mPlayerController.mCrossPlayerDanmuSwitch;
    }

    public void setCrossPlayerDanmuSwitch(int nMode)
    {
        mPlayerController.mCrossPlayerDanmuSwitch = nMode;
    }

    /**
     * In hardware mode or any mode other than 102 the host shows a toast. Only fullscreen in
     * non-hardware mode uses the panel's own tips, for example an inline player in mode 101 gets
     * the host toast.
     */
    @Override
    public void makeText(String text)
    {
        if (mPlayerController.isCurrentHardwareMode() || mPlayerController.getScreenMode() != 102)
        {
            VideoManager.getInstance().getVideoHost().showToast(text, 1);
        }
        else
        {
            mTipsController.showToast(text);
        }
    }

    @Override
    public boolean isLiveStreaming()
    {
        return mPlayerController.isLiveStreaming();
    }

    @Override
    public String getVideoUrl()
    {
        return mPlayerController.mVideoUrl;
    }

    public void setVideoUrl(String url)
    {
        mPlayerController.mVideoUrl = url;
    }

    /**
     * Never returns null; a missing web URL becomes the empty string.
     */
    @Override
    public String getWebUrl()
    {
        return mPlayerController.mWebUrl != null ? mPlayerController.mWebUrl : "";
    }

    public boolean isDownloadBlackSite()
    {
        return mPlayerController.isDownloadBlackSite();
    }

    public String getVideoFromSp()
    {
        return mPlayerController.getVideoFromSp();
    }

    @Override
    public void doExitPlay(boolean bFlag)
    {
        mPlayerController.doExitPlay(bFlag);
    }

    public boolean canDownloadVideo()
    {
        return mPlayerController.canDownloadVideo();
    }

    public H5VideoEpisodeInfo getEpisodeInfo()
    {
        return mPlayerController.getEpisodeInfo();
    }

    public boolean isVideoUrlChanged()
    {
        return mPlayerController.isVideoUrlChanged();
    }

    public int getPlayerScreenMode()
    {
        return mPlayerController.getScreenMode();
    }

    public int getVideoType()
    {
        return mPlayerController.getVideoType();
    }

    public IH5VideoEpisoder getEpisoder()
    {
        return mPlayerController.mEpisoder;
    }

    public boolean isPlayerInMyVideo()
    {
        return mPlayerController.isPlayerInMyVideo();
    }

    public void hidePlayer()
    {
        mPlayerController.hidePlayer();
    }

    @Override
    public boolean isLocalVideo()
    {
        return mPlayerController.isLocalVideo();
    }

    public boolean isShowEpisodesButton()
    {
        return mPlayerController.isShowEpisodesButton();
    }

    /**
     * The current clarity is stored under the new episode's video id before the player switches,
     * so the episode starts with the entry already updated.
     */
    public void playEpisode(H5VideoEpisodeInfo episodeInfo, boolean isAttach)
    {
        VideoManager.getInstance().getH5VideoDataManager().updateVieoHD(episodeInfo.mVideoId, this.getCurrentHDClarity());
        mPlayerController.playEpisode(episodeInfo, isAttach);
    }

    public void play(H5VideoInfo mH5VideoInfo)
    {
        mPlayerController.play(mH5VideoInfo);
    }

    public void playLive(H5VideoInfo mH5VideoInfo)
    {
        mPlayerController.playLive(mH5VideoInfo);
    }

    @Override
    public void dispatchPlay()
    {
        mPlayerController.dispatchPlay();
    }

    public void dispatchPause(boolean isUserAction)
    {
        mPlayerController.dispatchPause(isUserAction);
    }

    public H5VideoEpisodeInfo getLocalFileToEpisodeInfo()
    {
        return mPlayerController.getLocalFileToEpisodeInfo();
    }

    @Override
    public int getCurrentHDClarity()
    {
        return mPlayerController.getCurrentHDClarity();
    }

    @Override
    public int getHDClarityCount()
    {
        // With provider capability 2 the count comes from mVideoCpInfoController, when
        // setQbAbilityHolder has set one.
        if (mPlayerController.videoCpCan(2) && mVideoCpInfoController != null)
        {
            // The provider looks up the clarity count from the player's cp info string under the
            // key cp_info.
            Bundle bundle = new Bundle();
            bundle.putString("cp_info", mPlayerController.getCpInfo());
            return mVideoCpInfoController.getClarity(bundle);
        }
        else
            return mPlayerController.getHDClarityCnt();
    }

    public IH5VideoProxy getCurrentProxy()
    {
        return mPlayerController.mCurProxy;
    }

    public boolean hasEpisode()
    {
        return mPlayerController.hasEpisodes();
    }

    public boolean hasNextEpisode()
    {
        return mPlayerController.hasNextEpisode();
    }

    public void seekTo(int seekPos, boolean doLoading)
    {
        mPlayerController.seekTo(seekPos, doLoading);
    }

    /**
     * These setters write the player's public fields directly and do not refresh any UI.
     */
    public void setCurrentHDClarity(int mCurrentHDClarity)
    {
        mPlayerController.mCurrentHDClarity = mCurrentHDClarity;
    }

    public void setCurrentClassifyId(int mCurrentClassifyId)
    {
        mPlayerController.mCurrentClassifyId = mCurrentClassifyId;
    }

    public void setCurrentLiveID(long mCurrentLiveID)
    {
        mPlayerController.mCurrentLiveID = mCurrentLiveID;
    }

    /**
     * Recomputes mBtnStatus for the current screen mode and pushes it to the panel. playState only
     * appears in the log. Modes other than 101, 102 and 103 skip all updates but still push the
     * existing status.
     */
    private void updateButtonState(int playState)
    {
        LogUtils.d(TAG, "updateButtonState " + playState + ", mPlayerController.getScreenMode = " + mPlayerController.getScreenMode());
        int screenMode = mPlayerController.getScreenMode();
        switch (screenMode)
        {
            case 101:
                // Base UI mode per screen mode: 101 uses 3, 102 uses 0 and 103 uses 1.
                mPanelView.setUIBaseMode(3);
                updatePlayBtn();
                updateDownloadBtn();
                updateEpisodesOrLiveBtn();
                updateSystemStatusBar();
                updateLightWndBtn();
                break;
            case 102:
                mPanelView.setUIBaseMode(0);
                updateClarityBtn();
                updatePlayBtn();
                updateDanmuBtn();
                updateDownloadBtn();
                updateEpisodesOrLiveBtn();
                updateTitleAndFrom();
                updateQbLogoBtn();
                updateSystemStatusBar();
                updateLightWndBtn();
                break;
            // Mode 103 updates no buttons; it switches the base mode and shows the panel, which
            // also restarts auto-hide.
            case 103:
                mPanelView.setUIBaseMode(1);
                showPanel();
                break;
        }

        //状态更新到UI
        mPanelView.onBtnStatusChanged(mBtnStatus);
    }


    /**
     * The second argument is always empty; a null or empty title becomes an empty string rather
     * than null.
     */
    private void updateTitleAndFrom()
    {
        String title = mPlayerController.getVideoTitle();
        if (!TextUtils.isEmpty(title))
        {
            mPanelView.setVideoTitle(title, "");
        }
        else
        {
            mPanelView.setVideoTitle("", "");
        }
    }

    /**
     * SDK hosts and players crossed from SDK or TBS get a fixed status 1; otherwise the clarity
     * controller decides.
     */
    private void updateClarityBtn()
    {
        if (isSdkMode() || this.isCrossedPlayerFromSdk() || this.isCrossedPlayerFromTBS())
        {
            mBtnStatus.clarityBtnStatus = 1;
        }
        else
        {
            mBtnStatus.clarityBtnStatus = mClarityController.getClarityBtnStatus();
        }
    }

    /**
     * Writes playBtnStatus: 1001 when playing and 1000 when not, but only in player states 3, 4
     * and 6; every other state gives 2. Example: state 4 while paused gives 1000.
     */
    private void updatePlayBtn()
    {
        int playState = mPlayerController.getPlayerState();
        if (playState == 4 || playState == 3 || playState == 6)
        {
            if (mPlayerController.isPlaying())
            {
                mBtnStatus.playBtnStatus = 1001;
            }
            else
            {
                mBtnStatus.playBtnStatus = 1000;
            }
        }
        else
        {
            mBtnStatus.playBtnStatus = 2;
        }
    }

    /**
     * Called on every updateUIState, so the content mode follows live status even when button
     * updates are skipped: 101 for live, 100 otherwise.
     */
    private void updateLiveStatus()
    {
        if (mPlayerController.isLiveStreaming())
        {
            mPanelView.setContentMode(101);
        }
        else
        {
            mPanelView.setContentMode(100);
        }
    }

    /**
     * Without a danmu controller the send button gets status 1.
     */
    private void updateDanmuBtn()
    {
        mBtnStatus.danmuBtnSend = mDanmuController != null ? mDanmuController.getDanmuSendStatus() : 1;
    }

    private void updateDownloadBtn()
    {
        mBtnStatus.downloadBtnStatus = this.getDownloadBtnStatus();
    }

    /**
     * Status 0 in SDK or third-party-call mode, otherwise 1.
     */
    private void updateQbLogoBtn()
    {
        if (this.isSdkAndThirdCallMode())
        {
            mBtnStatus.qblogoBtnStatus = 0;
        }
        else
        {
            mBtnStatus.qblogoBtnStatus = 1;
        }
    }

    private void updateSystemStatusBar()
    {
        mSystemStatusController.refreshUIStatus();
    }

    /**
     * 获取缓存按钮的状态
     */
    private int getDownloadBtnStatus()
    {
        // Status 1 without a cache controller, or when the video can't be downloaded, has request
        // type 2 or is live. Status 2 when the player says download should be disabled. Otherwise
        // 0. Example: a live stream with a cache controller gives 1.
        int downloadBtnStatus;
        if (mCacheVideoController == null)
        {
            downloadBtnStatus = 1;
        }
        else
        {
            if (mPlayerController.canDownloadVideo() && mPlayerController.getRequestType() != 2 && !mPlayerController.isLiveStreaming())
            {
                if (mPlayerController.shouldDownloadDisable())
                {
                    downloadBtnStatus = 2;
                    return downloadBtnStatus;
                }

                // Both branches give 0, so having episodes does not change the status.
                if (mPlayerController.hasEpisodes())
                {
                    downloadBtnStatus = 0;
                }
                else
                {
                    downloadBtnStatus = 0;
                }
            }
            else
            {
                downloadBtnStatus = 1;
            }
        }
        return downloadBtnStatus;
    }

    /**
     * Status 0 when the player supports the lite window, else 1; updateButtonState calls this only
     * in modes 101 and 102.
     */
    public void updateLightWndBtn()
    {
        if (mPlayerController.supportLiteWnd())
        {
            mBtnStatus.litewndBtnStatus = 0;
        }
        else
        {
            mBtnStatus.litewndBtnStatus = 1;
        }
    }

    /**
     * Returns null when there is no episode info; otherwise looks up the data manager's record by
     * the episode's video id.
     */
    H5VideoVisitInfo getVideoVisitInfo()
    {
        H5VideoEpisodeInfo episode = mPlayerController.getEpisodeInfo();
        if (episode != null)
        {
            return VideoManager.getInstance().getH5VideoDataManager().getVideoVisitInfo(episode.mVideoId);
        }

        return null;
    }

    public long getCurrentLiveId()
    {
        return mPlayerController.mCurrentLiveID;
    }

    @Override
    public void doSwitchHDWithClarity(int nClarity)
    {
        // Provider-managed clarity (capability 2) is switched through a cp action that carries the
        // current position. Otherwise MSG_PLAY_VIDEO_WHEN_SWITCH_HD is sent only when the clarity actually changes;
        // choosing the current one does nothing.
        if (mPlayerController.videoCpCan(2) && mVideoCpInfoController != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("cp_info", mPlayerController.getCpInfo());
            // Action type 2 is a clarity switch; requestDonwload sends type 1 with the same
            // cp_info key.
            bundle.putByte("action_type", (byte) 2);
            bundle.putInt("position", mPlayerController.getCurrentPosition());
            bundle.putInt("clarity", nClarity);
            mVideoCpInfoController.reqCpAction(bundle);
        }
        else if (nClarity != this.getCurrentHDClarity())
        {
            // The player handles the switch through its message queue, carrying the new clarity as
            // the argument.
            mPlayerController.sendMessage(H5VideoPlayer.MSG_PLAY_VIDEO_WHEN_SWITCH_HD, nClarity);
        }
    }

    /**
     * Both layout getters always return null.
     */
    public RelativeLayout getTopLayout()
    {
        return null;
    }

    public RelativeLayout getBottomLayout()
    {
        return null;
    }

    /**
     * Panel size in pixels; Android reports 0 for a view that has not been laid out yet.
     */
    @Override
    public int getWidth()
    {
        return mPanelView.getWidth();
    }

    @Override
    public int getHeight()
    {
        return mPanelView.getHeight();
    }

    /**
     * Never returns null; a missing title becomes an empty string.
     */
    @Override
    public String getVideoTitle()
    {
        String mVideoTitle = mPlayerController.getVideoTitle();
        return mVideoTitle != null ? mVideoTitle : "";
    }

    @Override
    public int getCurrentPosition()
    {
        return mPlayerController.getCurrentPosition();
    }

    @Override
    public int getDuration()
    {
        return mPlayerController.getDuration();
    }

    public Boolean getIsCompletioned()
    {
        return mPlayerController.isCompletioned();
    }

    @Override
    public Boolean isPlaying()
    {
        return mPlayerController.isPlaying();
    }

    /**
     * Reads the player's mPlayerState field directly, while updatePlayBtn uses getPlayerState.
     */
    public int getVideoPlayState()
    {
        return mPlayerController.mPlayerState;
    }

    public void onCallRingPause()
    {
        mPlayerController.onCallRingPause();
    }

    public int getCurrentClassifyId()
    {
        return mPlayerController.mCurrentClassifyId;
    }

    public void autoPauseIfNeed()
    {
        mPlayerController.autoPauseIfNeed();
    }

    public boolean isVideoFromMttProxy()
    {
        return mPlayerController.isVideoFromMttProxy();
    }

    public void autoPlayIfNeed()
    {
        mPlayerController.autoPlayIfNeed();
    }

    /**
     * Danmu starts only in fullscreen mode 102; the product-operation helper is told in every
     * mode.
     */
    public void onVideoStartShowing()
    {
        if (mDanmuController != null && mPlayerController.getScreenMode() == 102)
        {
            mDanmuController.onVideoStartShowing();
        }
        if (mProductOpController != null)
        {
            mProductOpController.onVideoStartShowing();
        }
    }

    /**
     * Builds a new clarity controller on each call, separate from the mClarityController the
     * constructor keeps.
     */
    public VideoMediaAbilityControllerBase createClarityController(IH5VideoMediaController panelController, Context appContext)
    {
        return new H5VideoClarityController(appContext, panelController);
    }

    @Override
    public void showAbsoluteView(View v, FrameLayout.LayoutParams lp)
    {
        mPanelView.showAbsoluteView(v, lp);
    }

    @Override
    public void dismissAbsoluteView(View v)
    {
        mPanelView.dismissAbsoluteView(v);
    }

    boolean isVideoViewInActivityWm()
    {
        return mPlayerController.isVideoViewInActivityWm();
    }

    /**
     * Returns the same panel as the public mPanelView field.
     */
    @Deprecated
    public ViewGroup getMediaControllerView()
    {
        return mPanelView;
    }

    public void updateSoPercent(int soPercent)
    {
        mProgressController.updateSoPercent(soPercent);
    }

    public void updateVideoLoadingPercent(int percent)
    {
       mProgressController.updateVideoLoadingPercent(percent);
    }

    //显示开机图片
    public void showSplash()
    {
        // Uses the splash controller built in the constructor; onVideoViewCreate also notifies it
        // once the view exists.
        mSplashController.showSplash();
    }

    //视频重置时的界面更新
    public void onReset()
    {
        // Also reached from the error button when the error type is 10, where the bar is shown
        // afterwards.
        mProgressController.onReset();
        if (mDanmuController != null)
        {
            mDanmuController.onReset();
        }
        mProductOpController.onReset();
    }

    public void showBufferingProgress(int value)
    {
       mProgressController.showBufferingProgress(value);
    }

    //更新UI的主要接口
    public void updateUIState(int playState)
    {
        // Order matters: the inline panel and progress controller update first, then toolbar
        // visibility, then button state (only when the progress controller allows), then
        // screen-change handling, then live status.
        LogUtils.d(TAG, "updateUIState " + playState);
        long t1 = System.currentTimeMillis();
        // Nothing goes to the inline panel until getInlinePanel has created it.
        if (mInlinePanel != null)
            mInlinePanel.updateUIState(playState);

        mProgressController.updateUIState(playState);
        showToolbarIfNeeded(playState);

        // While the progress controller refuses, mBtnStatus keeps its previous values and is not
        // pushed.
        if(mProgressController.canUpdateBtnStatus())
            updateButtonState(playState);

        int mode = mPlayerController.getScreenMode();
        // mCurrentScreenMode starts at 100. Example: the first call in mode 102 fires
        // onScreenChange(102) and stores 102, and later calls in 102 skip it.
        if (mCurrentScreenMode != mode)
        {
            onScreenChange(mode);
            mCurrentScreenMode = mode;
        }
        updateLiveStatus();

        LogUtils.d(TAG, "updateUIState useTime:" + (System.currentTimeMillis() - t1));
    }

    //获取不到视频数据时的更新逻辑
    public void onNoVideoData(boolean bNoVideoNewStream)
    {
        mProgressController.onNoVideoData(bNoVideoNewStream);
    }

    //seek complete之后更新UI
    public void onSeekComplete(IMediaPlayer mp)
    {
        // The seek is reported to the progress controller first. The product-operation helper
        // hears it as a play only in mode 102.
        mProgressController.onSeekComplete(mp);
        if (mProductOpController != null && mPlayerController.getScreenMode() == 102)
        {
            mProductOpController.onPlayClicked();
        }
        if (mDanmuController != null)
        {
            // The danmu position comes from the media player passed in, not from the
            // H5VideoPlayer.
            mDanmuController.seekTo(mp.getCurrentPosition());
        }
    }

    public void onHaveVideoData()
    {
        mProgressController.onHaveVideoData();
    }

    /**
     * 解析完成之后更新清晰度按钮的状态
     */
    public void onSniffCompleted()
    {
        // Skipped for SDK hosts, where updateClarityBtn fixes the clarity status at 1 anyway.
        if (!isSdkMode())
        {
            mClarityController.onSniffComplete();
        }
    }

    /**
     * Only updates the button when a cache controller exists and the host is not SDK.
     */
    public void onDownloadInfoCompleted()
    {
        if (mCacheVideoController != null)
        {
            if (!isSdkMode())
            {
                // 30 is the download button id, matching the id-30 branch of onClick; the status
                // comes from getDownloadBtnStatus.
                this.setControllerBtnStatus(30, this.getDownloadBtnStatus());
            }
        }
    }

    public void showNoDataTips()
    {
       mProgressController.showNoDataTips();
    }

    public void showSniffFaillTips(String fromUrl)
    {
        mProgressController.showSniffFaillTips(fromUrl);
    }

    /**
     * Clears the player's discard-play-from-proxy flag before acting. An error state turns the
     * click into a retry without a URL refresh. Otherwise playback toggles after an optional
     * switch to fullscreen.
     */
    public void doPlayBtnClick()
    {
        mPlayerController.mDiscardPlayFromProxy = false;
        if (mProgressController.getIsError())
        {
            retryPlay(false, false);
        }
        else
        {
            // 内嵌页不能播放时先切到全屏
            if (!mPlayerController.canPagePlay() && mPlayerController.getScreenMode() == 101)
            {
                // A page that can't play inline is moved from mode 101 to 102 before toggling; the
                // mode is read again below.
                mPlayerController.switchScreen(102);
            }

            // The product-operation helper is told about pause or play from the state before the
            // toggle, and only in mode 102.
            if (mProductOpController != null && mPlayerController.getScreenMode() == 102)
            {
                if (mPlayerController.isPlaying())
                {
                    mProductOpController.onPauseClicked(mPlayerController.getWebUrl(), mPlayerController.getVideoUrl());
                }
                else
                {
                    mProductOpController.onPlayClicked();
                }
            }
            doPauseResume();
        }
    }

    /**
     * Toggles playback. The progress controller updates before the player acts. A pause is
     * dispatched as a user action, and a play first sets trigger mode 2.
     */
    void doPauseResume()
    {
        if (mPlayerController.isPlaying())
        {

            LogUtils.d(TAG, "WDP:PauseButton pressed.");
            mProgressController.onPause();
            mPlayerController.dispatchPause(true);
        }
        else
        // 暂停->播放
        {
            LogUtils.d(TAG, "WDP:PlayButton pressed.");
            mProgressController.onPlay();
            mPlayerController.setTriggerMode(2);
            mPlayerController.dispatchPlay();
        }
    }

    /**
     * The player retries first, then a page that can't play inline moves to mode 102. refreshUrl
     * adds a startPlay call after the retry.
     */
    public void retryPlay(boolean bRetryMode, boolean refreshUrl)
    {
        mPlayerController.retryPlay(bRetryMode);
        if (!mPlayerController.canPagePlay() && mPlayerController.getScreenMode() == 101)
        {
            mPlayerController.switchScreen(102);
        }
        if (refreshUrl)
        {
            mPlayerController.startPlay();
        }
    }

    /**
     * Mode 103 goes to 102, mode 102 goes to the lite window, and any other mode, including 101,
     * does nothing.
     */
    void doLiteOrFullScreen()
    {
        if (mPlayerController.getScreenMode() == 103)
        {
            switchPlayMode(102);
        }
        else if (mPlayerController.getScreenMode() == 102)// 非点亮状态下 进入点亮
        {
            doSwitchLiteWnd();
        }
    }

    public void switchPlayMode(int screenMode)
    {
        mPlayerController.switchScreen(screenMode);
    }

    /**
     * On devices where SmallWindowFeature disables the desk lite window, the first call only shows
     * the MIUI hint and records that it was shown. Later calls, or other devices, switch to mode
     * 103. The hint's callbacks continue in onNegative and onPositive.
     */
    public void doSwitchLiteWnd()
    {
        //MIUI 并且 之前没点过全屏点亮, 那么统一提示
        if (SmallWindowFeature.isDisableDeskLiteWnd() && VideoSettingManager.getInstance().getIsMIUILiteHint() == false)
        {
            showMIUILiteWindowHint();
            // 标记为已经显示过 MIUI的点亮提示
            VideoSettingManager.getInstance().setIsMIUILiteHint(true);
        }
        else
        {
            switchPlayMode(103);
        }
    }

    /**
     * Nothing is shown when the holder supplied no hinter.
     */
    public void showMIUILiteWindowHint()
    {
        if (mMiUiHinter != null)
            mMiUiHinter.show();
    }

    // inline点亮 直接切到桌面浮窗
    public void doSwitchInlineToLiteScreen()
    {
        // Only acts from inline mode 101, sending it through the same lite-window path as
        // fullscreen.
        if (mPlayerController.getScreenMode() == 101)
        {
            doSwitchLiteWnd();
        }
    }

    protected void doFullScreenOrInline()
    {
        mPlayerController.doFullScreenOrInline();
    }

    /**
     * In mode 103 a tap toggles playback once playback has started. The panel gets the tap in
     * every mode.
     */
    void doSigleTapUp()
    {
        if (mPlayerController.getScreenMode() == 103 && mPlayerController.isPlayedState())
        {
            doPauseResume();
        }
        mPanelView.onSingleTapUp();
    }

    public boolean isLocked()
    {
        return mPanelView.isLocked();
    }

    /**
     * Both methods only log.
     */
    public void removeControlView()
    {
        LogUtils.d(TAG, "removeControlView = ");
    }

    public void restoreControlView()
    {
        LogUtils.d(TAG, "restoreControlView = ");
    }

    /**
     * Always updates the time text. The floating tip, type 3 with a direction flag, shows only
     * when requested, which onProgressChanged does while dragging.
     */
    protected void updateCurrentTimeTextView(int position, boolean isShowTipText, boolean isForward)
    {
        mProgressController.updateCurrentTimeTextView(position);
        if (isShowTipText)
        {
            // stringForTime is called with -1 as its first argument and the position to format.
            String strTime = mProgressController.stringForTime(-1, position);
            mTipsController.showTextTip(3, strTime, isForward);
        }
    }

    /**
     * Last screen mode seen by updateUIState; initialised to 100.
     */
    private int mCurrentScreenMode = 100;


    /**
     * State 3: shows the panel in 101, restarts auto-hide in 102. State 4: shows it in 101. State
     * 6: in 101 or 102 shows it when there is no next episode, else hides it. Any other state
     * hides it. In mode 103 states 3, 4 and 6 change nothing.
     */
    private void showToolbarIfNeeded(int playState)
    {
        switch (playState)
        {
            case 3:
            {
                if (mPlayerController.getScreenMode() == 101)
                    showPanel();
                else if (mPlayerController.getScreenMode() == 102)
                    mAutoHideShowController.resetAutoHide();
                break;
            }
            case 4:
            {
                if (mPlayerController.getScreenMode() == 101)
                {
                    showPanel();
                }
                break;
            }
            case 6:
            {
                if (mPlayerController.getScreenMode() == 102 || mPlayerController.getScreenMode() == 101)
                {
                    // Example: in state 6 with a next episode the panel hides; with none it shows
                    // so the user can act.
                    if (!mPlayerController.hasNextEpisode())
                        showPanel();
                    else
                        hidePanel();
                }
                break;
            }
            default:
            {
                hidePanel();
                break;
            }
        }
    }

    VideoMediaControllerStatusBtn getBtnStatus()
    {
        return mBtnStatus;
    }

    /**
     * Stored by the progress controller; the error button in onClick reads its type and retry flag
     * later.
     */
    public void showErrorInfo(int errorType, int errorCode, boolean canNotRetry)
    {
        mProgressController.showErrorInfo(errorType, errorCode, canNotRetry);
    }

    //视频试图创建，视频界面出现的时候，可以添加，实时更新UI等操作了
    public void onVideoViewCreate()
    {
        // The panel fills the player view. The gesture dispatcher is only created here, so the
        // panel has no touch listener before this call.
        mPlayerController.addView(mPanelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 手势--判断用户执行的是何种手势
        mGestureDispatcher = new VideoGestureDispatcher(mAppContext, mPlayerController, this, mTipsController);
        // Gesture handling uses the same tips controller as the key and seek-bar paths.
        mPanelView.setOnTouchListener(mGestureDispatcher);
        mSplashController.onVideoViewCreate();
    }

    private VideoSplashController mSplashController;
    private VideoGestureDispatcher mGestureDispatcher;
    final int mVerifyCode = -1;

    /**
     * Runs for every progress change, whether from the user or not, because fromUser is ignored.
     * An equal value counts as forward.
     */
    @Override
    public void onProgressChanged(VideoSeekBar seekBar, int progress, boolean fromUser)
    {
        boolean isForward = true;
        if (mDragingProgress > progress)
        {
            isForward = false;
        }
        // Stored before updateCurTimeUI, which reads the field rather than its progress argument.
        mDragingProgress = progress;
        updateCurTimeUI(progress, isForward);
        LogUtils.d("setProgress", "onProgressChanged :" + mDragingProgress);
    }

    /**
     * Sets mDragging so time tips appear while dragging. The first drag in fullscreen also shows
     * the gesture hint once and records that it was shown.
     */
    @Override
    public void onStartTrackingTouch(VideoSeekBar seekBar)
    {
        mDragging = true;
        // The hint shows only if the setting is unset and the player is in mode 102; afterwards
        // the stored flag suppresses it.
        if (VideoSettingManager.getInstance().getVideoGestrueSeekHint() == false && mPlayerController.getScreenMode() == 102)
        {
            mTipsController.showProgressGestureHintDialog();
            VideoSettingManager.getInstance().putVideoGestrueSeekHint(true);
        }
        LogUtils.d("riceVideo", "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(VideoSeekBar seekBar)
    {
        // Dragging is cleared before seeking so progress callbacks during the seek no longer show
        // the drag tip.
        mDragging = false;
        doSeekTo();
        LogUtils.d("riceVideo", "onStopTrackingTouch");
    }

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; updateCurTimeUI passes it on as
     * the show-tip flag.
     */
    protected boolean mDragging;
    /**
     * Last seek-bar value, treated as a fraction of 1000 of the duration.
     */
    private int mDragingProgress = 0;

    /**
     * Maps the bar value to a position: for example, 500 on a duration of 120000 gives 500 *
     * 120000 / 1000 = 60000.
     */
    private void updateCurTimeUI(int progress, boolean isForward)
    {
        long duration = mPlayerController.getDuration();
        // The long duration makes the multiplication run in long, so a large progress times
        // duration does not overflow int.
        long newposition = (mDragingProgress * duration / 1000);
        updateCurrentTimeTextView((int) newposition, mDragging, isForward);
    }

    /**
     * Converts the final bar value to a position the same way as updateCurTimeUI, seeks with
     * loading enabled and clears the tip by removeTips(200).
     */
    private void doSeekTo()
    {
        long duration = mPlayerController.getDuration();
        long newposition = (mDragingProgress * duration / 1000);
        // A computed 0 becomes 1, so dragging to the start seeks to position 1.
        if (newposition == 0)
            newposition = 1;
        // The bar is set to the dragged value before seeking.
        mProgressController.setProgress(mDragingProgress);
        mPlayerController.seekTo((int) newposition, true);
        mTipsController.removeTips(200);
    }

    /**
     * Restarts auto-hide each time the panel appears. Danmu gets the top-only notice while the
     * panel is locked and the full notice otherwise.
     */
    @Override
    public void onPanelShow()
    {
        mProgressController.onPanelShow();
        mAutoHideShowController.resetAutoHide();
        if (mPanelView.isLocked())
        {
            mDanmuController.onPanelTopShow();
        }
        else
        {
            mDanmuController.onPanelShow();
        }
    }

    /**
     * Cancels the pending auto-hide message, since the panel is already hidden; danmu is notified
     * the same way as on show.
     */
    @Override
    public void onPanelHide()
    {
        mProgressController.onPanelHide();
        mAutoHideShowController.removeAutoHideMsg();
        if (mPanelView.isLocked())
        {
            mDanmuController.onPanelTopHide();
        }
        else
        {
            mDanmuController.onPanelHide();
        }
    }

    @Override
    public void onPanelLock()
    {
    }

    @Override
    public void onPanelUnlock()
    {
    }

    /**
     * Changes one item by id and then pushes the whole status object to the panel.
     */
    @Override
    public void setControllerBtnStatus(int itemId, int itemStatus)
    {
        mBtnStatus.setBtnStatusById(itemId, itemStatus);
        mPanelView.onBtnStatusChanged(mBtnStatus);
    }

    public String getEpisodeUrl()
    {
        return mPlayerController.mEpisodeUrl;
    }

    /**
     * Does nothing without a danmu controller or surface view. INVISIBLE keeps the view's layout
     * space, so resumeDanmuView can restore it without a relayout.
     */
    public void hideDanmuView()
    {
        if (mDanmuController == null  || mDanmuController.getDanmuSurfaceView() == null)
        {
            return;
        }
        if (mDanmuController.getDanmuSurfaceView().getVisibility() == View.VISIBLE)
        {
            mDanmuController.getDanmuSurfaceView().setVisibility(View.INVISIBLE);
        }
    }

    public void resumeDanmuView()
    {
        if (mDanmuController == null || mDanmuController.getDanmuSurfaceView() == null)
        {
            return;
        }
        if (mDanmuController.getDanmuSurfaceView().getVisibility() != View.VISIBLE)
        {
            mDanmuController.getDanmuSurfaceView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the episode button and, for non-live content with an episode controller, the next
     * button. Without an episode controller, or for live content, nextBtnStatus keeps its old
     * value.
     */
    private void updateEpisodesOrLiveBtn()
    {
        // Live is either the stream flag or the player's mLivePlay field; the button works only
        // with a live controller.
        if (mPlayerController.isLiveStreaming() || mPlayerController.mLivePlay)
        {
            if (mLiveController != null)
            {
                mBtnStatus.episodeBtnStatus = 0;
            }
            else
            {
                mBtnStatus.episodeBtnStatus = 1;
            }
        }
        else
        // 电影或电视播放
        {
            // With an episode controller the button shows when the player wants episodes or the
            // video is local. The next button shows only when a next episode exists.
            if (mEpisodeController != null)
            {
                if (mPlayerController.isShowEpisodesButton())
                {
                    mBtnStatus.episodeBtnStatus = 0;
                }
                else if (mPlayerController.isLocalVideo())
                {
                    mBtnStatus.episodeBtnStatus = 0;
                }
                else
                {
                    mBtnStatus.episodeBtnStatus = 1;
                }

                if (mPlayerController.hasNextEpisode())
                {
                    mBtnStatus.nextBtnStatus = 0;
                }
                else
                {
                    mBtnStatus.nextBtnStatus = 1;
                }
            }
            else
            {
                mBtnStatus.episodeBtnStatus = 1;
            }
        }
    }

    /**
     * SDK mode here means host type 3; isQbLoadingLogoMode and isSdkAndThirdCallMode ask the
     * player's isSdkMode instead.
     */
    public boolean isSdkMode()
    {
        return VideoManager.getInstance().getVideoHostType() == 3; //SDK模式
    }

    public void addViewToVideoView(View v, ViewGroup.LayoutParams vParams)
    {
        mPlayerController.addView(v, vParams);
    }

    public void removeViewFromVideoView(View v)
    {
        mPlayerController.removeView(v);
    }

    /**
     * Built on first call and reused. It gets the same id 53 as the main panel and is wired to
     * this controller and the player.
     */
    public VideoInlinePanel getInlinePanel()
    {

        if (mInlinePanel == null)
        {
            mInlinePanel = new VideoInlinePanel(mAppContext);
            mInlinePanel.setH5VideoMediaController(this);
            mInlinePanel.setPlayer(mPlayerController);
            mInlinePanel.setId(53);
        }
        return mInlinePanel;
    }

    /**
     * A provider with capability 1 takes the download itself as a cp action of type 1. Otherwise
     * the cache controller gets the current clarity and the clarity count.
     */
    public void requestDonwload()
    {
        if (mPlayerController.videoCpCan(1) && mVideoCpInfoController != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("cp_info", mPlayerController.getCpInfo());
            bundle.putByte("action_type", (byte) 1);
            mVideoCpInfoController.reqCpAction(bundle);
        }
        else if (mCacheVideoController != null)
        {
            int clarityCount = getHDClarityCount();
            int currentClarity = getCurrentHDClarity();
            // When a provider-info controller reports more than 0 clarities, both values are sent
            // as 0. Example: getClarity returning 3 sends clarity 0 and count 0.
            if (mVideoCpInfoController != null)
            {
                Bundle bundle = new Bundle();
                bundle.putString("cp_info", mPlayerController.getCpInfo());
                if (mVideoCpInfoController.getClarity(bundle) > 0)
                {
                    currentClarity = 0;
                    clarityCount = 0;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("key_video_clarity", currentClarity);
            bundle.putInt("key_video_clarity_cnt", clarityCount);
            mCacheVideoController.request(bundle);
        }
    }

    public IVideoWebViewProxy getVideoWebViewProxy()
    {
        return mPlayerController.getVideoWebViewProxy();
    }

    @Override
    public Context getApplicationContext()
    {
        return mAppContext;
    }

    /**
     * Only mode 102 counts as fullscreen; lite window 103 does not.
     */
    @Override
    public boolean isFullscreen()
    {
        return mPlayerController.getScreenMode() == 102;
    }

    /**
     * Key code of the last handled key-down, so a key-up can check that it ends the same press.
     */
    private int mKeyDownCode = -1;
    /**
     * Handles keys only in mode 102; elsewhere it returns false and the keys pass on. The back,
     * menu, search and volume keys are consumed on both down and up.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        boolean needConsume = false;
        if (mPlayerController.getScreenMode() == 102)
        {
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_BACK:
                        // Example: BACK down then BACK up calls doExitPlay; a BACK up without a
                        // matching down is consumed but does not exit. The code is then reset to
                        // -1.
                        if (mKeyDownCode == KeyEvent.KEYCODE_BACK)
                        {
                            doExitPlay();
                        }
                        mKeyDownCode = -1;
                        needConsume = true;
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        // A MENU press toggles the panel like a single tap; mKeyDownCode is not
                        // reset here.
                        if (mKeyDownCode == KeyEvent.KEYCODE_MENU)
                        {
                            mPanelView.onSingleTapUp();
                        }
                        needConsume = true;
                        break;
                    case KeyEvent.KEYCODE_SEARCH:
                        needConsume = true;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        needConsume = true;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        needConsume = true;
                        break;
                }
            }
            else if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                // Key-down only records the code, except the volume keys, which change the volume
                // immediately on each down event.
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_BACK:
                        mKeyDownCode = KeyEvent.KEYCODE_BACK;
                        needConsume = true;
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        mKeyDownCode = KeyEvent.KEYCODE_MENU;
                        needConsume = true;
                        break;
                    case KeyEvent.KEYCODE_SEARCH:
                        mKeyDownCode = KeyEvent.KEYCODE_SEARCH;
                        needConsume = true;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        mTipsController.adjustVolumeFromKey(false);
                        mKeyDownCode = KeyEvent.KEYCODE_VOLUME_DOWN;
                        needConsume = true;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        mTipsController.adjustVolumeFromKey(true);
                        mKeyDownCode = KeyEvent.KEYCODE_VOLUME_UP;
                        needConsume = true;
                        break;
                }
            }
        }
        return needConsume;
    }

    public void onResponse(boolean isCancel, Object bindData,VideoMediaAbilityControllerBase controller)
    {

    }

    public void onMediaAbilityControllerShow(VideoMediaAbilityControllerBase controller)
    {
       mAutoHideShowController.onMediaAbilityControllerShow(controller);
    }

    public void registerController(VideoMediaAbilityControllerBase controller)
    {
       mAutoHideShowController.registerController(controller);
    }

    public void resetAutoHide()
    {
       mAutoHideShowController.resetAutoHide();
    }

    public void showSoundBrightGestureHintDialog()
    {
        mTipsController.showSoundBrightGestureHintDialog();
    }

    public void stopGestureHintDialog()
    {
        mTipsController.closeGestureHintDialog();
    }

    public void reloadUrlInCurWebView(String url)
    {
        mPlayerController.reloadUrlInCurWebView(url);
    }


    /**
     * True when not crossed from TBS and either the player is in SDK mode in mode 102 or 103, or
     * the host type is 2.
     */
    public boolean isQbLoadingLogoMode()
    {
        return !this.isCrossedPlayerFromTBS() && ((mPlayerController.isSdkMode() && (mPlayerController.getScreenMode() == 102 || mPlayerController.getScreenMode() == 103)) || VideoManager.getInstance().getVideoHostType() == 2);
    }


    /**
     * Same test as isQbLoadingLogoMode without the screen-mode condition; updateQbLogoBtn uses it.
     */
    public boolean isSdkAndThirdCallMode()
    {
        return !this.isCrossedPlayerFromTBS() && (mPlayerController.isSdkMode() || VideoManager.getInstance().getVideoHostType() == 2);
    }

    public int getVideoId() {
        return mPlayerController.getVideoID();
    }

    /**
     * Reached from updateUIState when the mode changes; all dialogs and tips are hidden so none
     * stay from the old mode.
     */
    public void onScreenChange(int screenMode)
    {
        LogUtils.d(TAG,"onscreenchange");
        if (mProductOpController != null)
        {
            mProductOpController.onScreenChange(screenMode);
        }
        mAutoHideShowController.hideAllDialog();
        mTipsController.hideAllTips();
    }

    public void onSpalshEnd() {
        // The splash's timer outlives a player closed while the splash shows; that player stays closed.
        if (!mPlayerController.isDestroyed())
            mPlayerController.startPlay();
    }

    public int getTopBarHeight() {
        return mPanelView.getTopBarHeight();
    }

    public int getBottomBarHeight() {
        return mPanelView.getBottomBarHeight();
    }

    public boolean isPlayedState() {
        return mPlayerController.isPlayedState();
    }

    /**
     * Only shows or hides danmu for the target mode, visible only in 102; the screen itself
     * changes through switchPlayMode.
     */
    public void switchScreen(int toWhichScreen) {
        if (toWhichScreen == 102) {
            if (mDanmuController != null)
                mDanmuController.show();
        } else {
            if (mDanmuController != null)
                mDanmuController.hide();
        }
    }

    /**
     * Negative answer to the MIUI hint: switch to the lite window, mode 103, anyway.
     */
    public void onNegative() {
        switchPlayMode(103);
    }

    public void onPositive() {
        // Any exception, for example a missing settings activity, is caught and ignored, so this
        // returns without effect.
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            // Opens the system app-details screen for this package, where the user can change the
            // app's settings.
            i.setClassName("com.android.settings",
                    "com.android.settings.applications.InstalledAppDetailsTop");
            i.setData(Uri.parse("package:" +mAppContext.getPackageName()));
            // The new-task flag lets the activity start from a context that may not be an
            // activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAppContext.startActivity(i);
        } catch (Exception e) {

        }
    }

    public IMediaPlayer.PlayerType getPlayerType() {
        return mPlayerController.getPlayerType();
    }
}
