package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.solletia.player.core.player.NativePlayerWrapper;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.common.http.Apn;
import com.tencent.common.plugin.IQBZipPluginSessionListener;
import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.resources.TESResources;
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
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.utils.DeviceUtils;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.PlayerListener, IWonderPlayerSessionListener, IMediaPlayer.OnVideoSizeChangedListener,IMediaPlayer.OnUpdateSurfaceListener, ICallBackForReleaseUI , ICallBackForP2P, IPlayerControl, OnPlayConfirmListener,DownloadTaskObserver, IQBZipPluginSessionListener
{
    H5VideoInfo mVideoInfo;

    FeatureSupport mFeatureSupport;

    public String mVideoUrl;

    /** 0: 未检查, 1: 在黑名单中, 2: 不在黑名单中 */
    private byte mUrlInBlackList = 0;

    protected boolean mShouldRetry;

	String mSniffSourceReferUrl;
	boolean mPlayStarted;
    String mPreLoadUrl;
     int m2G3GPauseTime;

	WonderPlayerSoSession mWonderPlayerSession;

	boolean mIsCompletioned;
    int mRequestType;

	public boolean mDiscardPlayFromProxy;
    int mNetType;
    boolean mCancelPrePareWhen2G3G;

    int mTiggerPlayMode;
    public IH5VideoEpisoder mEpisoder;

    private boolean mIsCachedFile;
    /**
     * 记录上一次播放的url
     */
    private String mLastVideoUrl;

    private boolean isSurfaceDestroyFromSwithing;

    public boolean mIsActive;
    private boolean mNetWorkChanged;
    boolean mIsShowDlgToConfirm;
    boolean mIsVideoFromMttProxy;
    public int mPlayerState;
    boolean mIsDestroyed;
    private int mVideoFrameMode;
    private Context mAppContext;
    public H5VideoMediaController mMediaController;
    Handler mHandler;

    public  void refreshCtrl()
    {
        // Posted to the handler so the invalidate runs on the handler's thread, and only while the
        // view is attached to the window manager.
        mHandler.post(new Runnable() {
            public void run() {
                if(mVideoView != null && isVideoViewInWm()) {
                    mVideoView.invalidate();
                }
            }
        });

    }

	public boolean canShare() {
        // Local files can never be shared; others need feature bit 4.
        if(FileUtils.isLocalFile(mVideoUrl)) {
            return false;
        }
        return mFeatureSupport.support(4L);
	}

    public boolean shouldDownloadDisable() {
        // Download is disabled while mCurrentState is below 2.
        return mCurrentState<2;
    }

    /**
     * Returns true when the page URL is not blacklisted and false when it is. The host lookup runs
     * only while mUrlInBlackList is 0, and its answer is cached as 1 or 2 for the player's
     * lifetime. Any other cached value also returns false.
     */
    public boolean isDownloadBlackSite() {
        boolean rslt = true;
        switch (mUrlInBlackList) {
            case 0:
                String checkUrl = mWebUrl;
                // The check passes the page URL (mWebUrl); isUrlInBackList adds mVideoUrl as a
                // second argument.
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
        // Returns -1 when the player is not a WonderPlayer.
        return mp!=null? mp.getCurrentSpeed():-1;
    }

    /**
     * 获取当前播放文件大小
     */
    public long getFileSize() {
        WonderPlayer mp = getWonderPlayer(mPlayer);
        return mp!=null? mp.getFileSize():-1;
    }

    public void preload(String url, int referId,boolean privateBrowsingEnabled) {
        Log.i("videopreload", "H5VideoPlayer::preload() url = " + url + ", position= " + referId);

        // Preload runs only for URLs starting with "http" in any case, only on Wi-Fi, only when
        // the host allows image loading, and never while the mtt proxy is active.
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
        // Only one preload is kept: the previous one is rolled back before the new one starts, and
        // mPreLoadUrl is updated only afterwards.
        if (mPreLoadUrl != null)
            wcm.rollbackPreDownload(mPreLoadUrl);
        wcm.preloadVideo(url,VideoManager.getInstance().getVideoHost().getUa(), privateBrowsingEnabled);
        mPreLoadUrl = url;

        WonderPlayerSoSession soSession = WonderPlayerSoSession.getInstance(mAppContext);
		soSession.prepareSoSessionIfNeed(1,null,false,false);
    }

	private void cancelNoDataTimerInstance() {
		LogUtils.d("H5VideoPlayer","MSG_SHOW_NO_DATA_TIPS cancelNoDataTimerInstance");
        mHandler.removeMessages(133);
	}

    /**
     * Nothing is scheduled unless playback has started. Pending message 133 is removed first, so
     * at most one is queued and a new call restarts the delay.
     */
    private void firedNoDataTimerInstance(int duration) {
        if (isPlayedState()) {
            cancelNoDataTimerInstance();
			LogUtils.d("H5VideoPlayer","MSG_SHOW_NO_DATA_TIPS sendEmptyMessageDelayed");
			mHandler.sendEmptyMessageDelayed(133, duration);
        }
    }

    /**
     * This applies only to proxy type 1. A null mLastVideoUrl, as on the first play, counts as
     * unchanged.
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

    /**
     * Unlike isVideoChanged, this checks any proxy, and a null last URL with a non-null current
     * URL counts as changed. Two nulls count as equal.
     */
    public boolean isVideoUrlChanged() {
        return !TextUtils.equals(mLastVideoUrl,mVideoUrl);
    }

    ILocalFileLister iLocalFileLister;


    public boolean handlePluginTag(String url, String mimeType, boolean closeWhenScrollout,String outHTML){
        return false;
    }

    IVideoScreenControl iScreenModeControl;

    /**
     * Switches to full screen (102) before the episode request. Message 114 follows message 113 by
     * 200 ms.
     */
    public void playVideoId(String videoId,int videoFrom,int uin) {
        switchScreen(102);
        mHandler.obtainMessage(113).sendToTarget();
        mHandler.sendEmptyMessageDelayed(114, 200);
        mEpisoder.requestEpisodeWhenPlayId(videoId,videoFrom,uin);
        acquireWakeLock();
    }

    public void sendMessage(int msgId, Object obj) {
        // Messages are dropped silently when there is no handler.
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(msgId, obj));
        }
    }

	public boolean isPlayerInMyVideo() {
    	// Always false for proxy type 1.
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

    boolean isLocalOrCachedFile(String url){
        // A cached file counts as local whatever its URL.
        return mIsCachedFile || FileUtils.isLocalFile(url);
    }

    @Override
    public void sniffFailedAndJumpWebPage(String url) {
        // Playback is stopped before the tips are shown. Message 117 carries the URL and is sent
        // 2000 ms later, only if a handler exists.
        stopPlay(true);
        mMediaController.showSniffFaillTips(url);
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = 117;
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

    /**
     * Does nothing unless the player is a WonderPlayer. The proxy is told Idle only when the cache
     * task was actually paused.
     */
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
     * Only ratios 1 to 4 are applied; other values leave mVideoFrameMode and the view unchanged.
     * Each ratio reports its own statistics key, and the key suffix does not follow the ratio
     * value.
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
     * These flags need API 19 (KITKAT). IMMERSIVE_STICKY lets the bars reappear briefly on a swipe
     * and then hide again.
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
     * If any of the five bits is set, all visibility flags are reset to 0, including
     * IMMERSIVE_STICKY. Otherwise the view is not touched.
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

    /**
     * Exceptions from setSystemUiVisibility are printed and swallowed.
     */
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
        // Proxy type 1 also enters full screen locally before the request is forwarded.
        if (mCurProxy.getProxyType() == 1) {
            requestFullScreenIfNeed();
        }
        mCurProxy.requestFullScreen(msg);
    }

    public void onChaseVideoChanged(String newPageUrl) {
        Message msg = mHandler.obtainMessage(125);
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

    @Override
    public void onScreenModeChanged(int oldScreenMode, int newSceenMode) {
        // Mode changes are ignored once the player is destroyed.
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
        // The switching flag is set only when leaving a non-zero mode.
        if (oldScreenMode != 0) {
            isSurfaceDestroyFromSwithing = true;
        }
    }

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public boolean beginSwtichScreen(int toWhichScreen) {
        // Going from small window (103) to full screen can be vetoed by the host. On approval, the
        // host hears about full screen before the switch happens.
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

    public void onNetWorkChanged() {
        // A network change is recorded before any branch below returns early.
        mNetWorkChanged = true;
        LogUtils.d("H5VideoPlayer",
                "is2GMode:" + Apn.is2GMode() + " , is3GMode:" + Apn.is3GMode() + ", isWifiMode:" + Apn.isWifiMode());
        setNetType();
        // The session is fetched lazily because both network branches use it.
        if (mWonderPlayerSession == null) {
            mWonderPlayerSession = WonderPlayerSoSession.getInstance(mAppContext);
        }
        // Type 1 is the mobile-network path, as the plugin comment below states.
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
                    // A live stream on mobile pauses playback and asks to continue. Other streams
                    // remember the position in m2G3GPauseTime and pause only the cache task.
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
                    // Without asking, the cache is paused only when not playing, with the network
                    // flag false, and a notice is always shown.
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
        // The check runs before hiding, so the host receives the value from before hidePlayer.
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

    public void changeLiteWndBegin() {
        // Skipped while a retry is pending or while mPlayerState is 1.
        if (!mShouldRetry && mPlayerState != 1) {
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
        // Only mode 2 re-enables playing from the proxy; other modes leave mDiscardPlayFromProxy
        // as it is.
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
        return mSniffSourceReferUrl;
    }

    public boolean isVideoFromMttProxy() {
        return mIsVideoFromMttProxy;
    }

    protected boolean startQVodService() {
        LogUtils.d("H5VideoPlayer", "startQVODService");
        // The state and controls are updated before the checks, so the UI reflects the attempt
        // even when it fails. Each failure sends error 202 with its own code and sets
        // mShouldRetry.
        mPlayerState = 2;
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
        // The P2P listener is registered only after the service starts.
        NativePlayerWrapper.getInstance().setP2PListener(this);
        return true;
    }

    public void onDownloadSoConfirmed() {
        // Clearing the flag keeps onNetWorkChanged from showing the confirm dialog again.
        mIsShowDlgToConfirm = false;
        mWonderPlayerSession.downloadPluginOrLoadLocal(mRequestType, false);
    }

}
