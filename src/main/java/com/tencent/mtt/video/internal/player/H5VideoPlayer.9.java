package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.common.download.DownloadTaskInfo;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.common.http.Apn;
import com.tencent.common.plugin.IQBZipPluginSessionListener;
import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.media.IWonderPlayerSessionListener;
import com.tencent.mtt.video.browser.export.player.ICallBackForP2P;
import com.tencent.mtt.video.browser.export.player.ICallBackForReleaseUI;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.mtt.video.browser.export.player.ISnifferObserver;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;
import com.tencent.mtt.video.browser.export.player.ui.IVideoCpInfoController;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.internal.engine.VideoConcurrentMgr;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.player.ui.VideoGestureDispatcher;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.PlayerListener, IWonderPlayerSessionListener,
        IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnUpdateSurfaceListener, ICallBackForReleaseUI,
        ICallBackForP2P, IPlayerControl, OnPlayConfirmListener, DownloadTaskObserver, IQBZipPluginSessionListener
{
    IVideoScreenControl iScreenModeControl;

    boolean m2G3GNeedSeek;

    int m2G3GPauseState;

    int m2G3GPauseTime;
    boolean mIsShowDlgToConfirm;

    int mSniffVideoID;// 嗅探的视频id

    public Long mCurrentLiveID;

    public IH5VideoEpisoder mEpisoder;
    public boolean mIsActive;
    private int mVideoFrameMode;
    private int mTotalSubtitle;
    private int mCurSubtitle;
    private SubtitleController mSubttileController;
    private VideoCpInfoHelper mVideoCpInfoHelper;
    private IH5VideoQbAbilityControllerHolder mQbAbilityControllerHolder;
    private IVideoCpInfoController mVideoCpInfoController;
    public List<String> mSniffVideoUrlSegs;
    H5VideoInfo mVideoInfo;
    public String mVideoUrl;
    FeatureSupport mFeatureSupport;
    public int mPlayerState;
    public boolean mDiscardPlayFromProxy;
    private Context mAppContext;
    public H5VideoMediaController mMediaController;

    public void onDownloadSoCanceled() {
        // The QVod player cannot continue without the so, so the user is told and the web core is
        // paused.
        if (isQVodPlayer()) {
            mMediaController.makeText(TESResources.getString("video_2g3g_no_so_tips"));
            this.pauseWebCore();
        } else {
            // A non-QVod player stops the plugin download for the current request type.
            mWonderPlayerSession.stopDownloadPlugin(mRequestType, false);
        }
    }

    /**
     * The holder must not be null; the media controller gets it and the cp info controller is read
     * from it.
     */
    public void setQbAbilityHolder(IH5VideoQbAbilityControllerHolder holder) {
        mQbAbilityControllerHolder = holder;
        mMediaController.setQbAbilityHolder(mQbAbilityControllerHolder);
        mVideoCpInfoController = mQbAbilityControllerHolder.getVideoCpInfoController();
    }

    public void onContinuePlay(int count) {
        // Only the first confirmation (count 1) records the confirm time.
        if (count == 1) {
            VideoManager.getInstance().setCheck2g3gConfirmTime(System.currentTimeMillis());
        }
        mIsShowDlgToConfirm = false;
        resumeDownload(true);
        // Display mode is decided again before seeking and playing when the pause happened in
        // state 3.
        if (m2G3GPauseState == 3) {
            decideDisplayMode();
        }
        // Live streams skip the seek back to the saved pause time.
        if (!isLiveStreaming()) {
            this.seek(m2G3GPauseTime);
        }
        // Both pause markers are cleared before dispatchPlay, so playback starts from a clean
        // 2G/3G state.
        m2G3GNeedSeek = false;
        m2G3GPauseState = 0;
        dispatchPlay();
    }

    public void onContinuePlayCanceled() {
        mIsShowDlgToConfirm = true;
        mPlayerState = 4;
        updateControlView();
        dispatchPauseWebCore();

        // State 3 is kept on cancel so that a later onContinuePlay still calls decideDisplayMode;
        // any other state becomes 2.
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
        // Cleared once the user has confirmed preparing over 2G/3G.
        mCancelPrePareWhen2G3G = false;
        acquireWakeLock();
    }

    public void onPlayCanceled() {
        mIsShowDlgToConfirm = true;
        // Set before stopPlay so that a later proxy callback does not start playback again.
        mDiscardPlayFromProxy = true;  // 在代理回调中，不再播放
        stopPlay(false);
        this.ViewReadyPause();
    }

    boolean mCancelPrePareWhen2G3G;
    int mRequestType;
    HashMap<String, Integer> mClarityCaches;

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
     * Handles sniff results: it either starts playback of the sniffed URL or only records the
     * clarity count.
     */
    public class SnifferObserverInPlayer implements ISnifferObserver {
        public static final int sSNIFF_FOR_PLAY = 0;
        public static final int sSNIFF_FOR_Clarity = 1;
        public int mSniffMode = sSNIFF_FOR_PLAY;

        public void onSniffCompleted(List<String> videoUrlsLst, int index, int size, String webUrl, String userAgent) {
            String videoUrl = null;
            // A null list or negative index leaves videoUrl null, and the result is then treated
            // as a failed sniff.
            if (videoUrlsLst != null && index >= 0) {
                videoUrl = videoUrlsLst.get(index);
            }
            LogUtils.d("H5VideoPlayer", "onSniffCompleted videoUrl = " + videoUrl);
            LogUtils.d("H5VideoPlayer", "onSniffCompleted webUrl = " + webUrl);
            // Results for a different page are dropped, so a late sniff of an earlier page cannot
            // replace the current video; with no mVideoInfo every result is accepted, and two null
            // URLs count as equal.
            if (mVideoInfo == null || TextUtils.equals(webUrl, mVideoInfo.mWebUrl)) {
                boolean sniffed = !TextUtils.isEmpty(videoUrl);
                if (sniffed) {
                    cacheClarity(size, webUrl);
                    if (iScreenModeControl.getScreenMode() == 102) {
                        mMediaController.onSniffCompleted();
                    }
                }

                // A clarity sniff only records the clarity count above and never starts playback.
                if (mSniffMode != sSNIFF_FOR_Clarity) {
                    // When sniffing failed, fall back to the URL already in mVideoInfo; only if
                    // that is empty too does the page get opened instead.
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
                        // Segments are stored only when there are two or more URLs; isSegsUrl
                        // depends on this.
                        if (videoUrlsLst != null && videoUrlsLst.size() > 1) {
                            mSniffVideoUrlSegs = videoUrlsLst;
                        }
                        // 2 records a successful sniff, 3 a fallback to the known video URL.
                        mVideoStatData.mSniff = sniffed ? 2 : 3;
                        // Screen mode 0 is replaced by 102 for the new playback; any other mode is
                        // kept.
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

    Handler mHandler;

    public boolean hasMoreDataConfirmed() {
        return mEpisoder.hasMoreDataConfirmed();
    }

    public long getCurrentLiveId() {
        // mCurrentLiveID must be set before this is called, because unboxing a null Long throws
        // NullPointerException.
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

    WonderPlayerSoSession mWonderPlayerSession;

    public void onAppExit() {
        if (isSdkMode()) {
            switchToServicePlayer();
        }
    }

    public void switchToServicePlayer() {
        Log.d("onAppExit", "switchToServicePlayer");
        // Playback is handed to the service player only in screen mode 103 with known video info;
        // this player is destroyed in every case.
        if (getScreenMode() == 103 && mVideoInfo != null) {
            // The fields are filled on the result of H5VideoInfo.copy, not on mVideoInfo.
            H5VideoInfo videoInfo = H5VideoInfo.copy(mVideoInfo);
            fillVideoInfo(videoInfo);
            videoInfo.mVideoCachePath = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
            videoInfo.mScreenMode = 103;
            VideoConcurrentMgr.getIntance().switchServicePlay(videoInfo);
        }
        this.destroy();
    }

    public void fillVideoInfo(H5VideoInfo videoInfo) {
        if (videoInfo != null) {
            // -1 is stored as the cache position when there is no WonderPlayer.
            long position = -1;
            WonderPlayer wp = getWonderPlayer(mPlayer);
            if (wp != null) {
                position = wp.getCacheReadPosition();
            }
            LogUtils.d("H5VideoPlayer", "getCachePosition : " + position);
            videoInfo.mExtraData.putBoolean("isPlaying", isPlaying());
            videoInfo.mExtraData.putBoolean("isCrossed", true);
            // 0 means danmu off and 1 means the SDK danmu switch is on; an SDK danmu config of 2
            // overrides both and gives 2.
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
        // The so session is created the first time a download is needed.
        if (mWonderPlayerSession == null) {
            mWonderPlayerSession = WonderPlayerSoSession.getInstance(mAppContext);
        }
        mWonderPlayerSession.downloadPluginOrLoadLocal(mRequestType, false);
    }


    public void showSubtitle(String str) {
        if (mHandler != null) {
            // Pending messages of the same kind are removed first, so only the latest string is
            // shown.
            mHandler.removeMessages(128);
            Message msg = mHandler.obtainMessage(128);
            msg.obj = str;
            mHandler.sendMessage(msg);
        }
    }

    public void setSubtitleCount(int count, int curIndex) {
        mTotalSubtitle = count;
        mCurSubtitle = curIndex;

        // With no subtitles, message 132 is not posted.
        if (mTotalSubtitle > 0) {
            if (mHandler != null) {
                mHandler.removeMessages(132);
                mHandler.sendEmptyMessage(132);
            }
        }
    }

    public int getTotalSubtitles() {
        return mTotalSubtitle;
    }

    public int getCurSubtitle() {
        return mCurSubtitle;
    }

    public int switchSubSource(int index) {
        // Nothing changes if the index is already current or there is no subtitle controller; the
        // current index is returned in either case.
        if (mCurSubtitle != index && mSubttileController != null) {
            mCurSubtitle = index;
            mSubttileController.switchSubtitle(index);
        }
        return mCurSubtitle;
    }


    private boolean mIsReleaseWhenHardwareMode;

    public boolean canSubtitle() {
        return mTotalSubtitle > 0;
    }

    public void removeSubtitleView() {
        if (mSubttileController != null) {
            mSubttileController.removeSubtitleView();
        }
    }

    public void sendMakeText(String str) {
        if (mHandler != null) {
            mHandler.removeMessages(302);
            Message msg = mHandler.obtainMessage(302);
            msg.obj = str;
            mHandler.sendMessage(msg);
        }
    }

    public int getVideoFrameMode() {
        return mVideoFrameMode;
    }

    public int getFrameRate() {
        int fps = 0;
        if (mPlayer != null) {
            try {
                // A missing or non-numeric value ends up in the catch, and 0 is returned.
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

    @Override
    public ViewGroup getViewContainer() {
        ViewGroup viewGroup = null;
        Activity curActivty = getActivity();
        if (curActivty != null) {
            Window mCurActivityWin = curActivty.getWindow();
            // The decor view is returned only when the activity has window focus, or the host is
            // type 2 or SDK mode; otherwise the result is null.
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


    @Override
    public Activity getActivity() {
        Activity activity = null;
        Context context = null;
        // In SDK mode the proxy's context is used if it is an Activity; otherwise the VideoManager
        // context is used, and null is returned if neither is an Activity.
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

    public void reSniffWhenPlayCachedUrlError() {
        // The player is reset before sniffing again, and mDecodeType is cleared so the next
        // playback does not reuse the previous decode type.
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
            // The URL is segmented only when more than one segment was sniffed and the current
            // mVideoUrl is one of them.
            isSegs = mSniffVideoUrlSegs.size() > 1 && mSniffVideoUrlSegs.indexOf(mVideoUrl) > -1;
        }
        return isSegs;
    }

    public IVideoWebViewProxy getVideoWebViewProxy() {
        return mCurProxy.getH5VideoWebViewProxy();
    }

    //for statics
    VideoStatData mVideoStatData;

    public String getVideoSiteName(String siteUrlHost) {
        String videoSiteName = null;
        if (!TextUtils.isEmpty(siteUrlHost)) {
            // Matching is a case-insensitive substring test and the first match wins; for example
            // "M.YOUKU.COM" matches ".youku.com", but a bare "youku.com" does not, because the
            // leading dot is missing.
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
     * handler as message 217.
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

            // Message 217 is always sent; obj is the cached file path, or null when no finished,
            // non-empty download exists for mVideoUrl.
            Message message = mHandler.obtainMessage(217);
            DownloadServiceProxy downloadManager = DownloadServiceProxy.getInstance(VideoManager.getInstance().getApplicationContext());
            DownloadTaskInfo task = downloadManager.getTaskFromDatabase(mVideoUrl);
            // Only a task with exactly this URL and status 3 counts.
            if (task != null && mVideoUrl.equals(task.getTaskUrl()) && task.getStatus() == 3) {
                String strMediaFolder = task.getFileFolderPath();
                String cachedFileName = task.getFileName();

                File toPlayFile = new File(strMediaFolder, cachedFileName);
                if (toPlayFile.exists() && toPlayFile.isFile() && toPlayFile.length() > 0) {
                    // The path is joined with "/".
                    ret = strMediaFolder + "/" + cachedFileName;
                }
            }

            message.obj = ret;
            // Sent to the front of the queue so the result is handled ahead of messages already
            // waiting.
            mHandler.sendMessageAtFrontOfQueue(message);
        }
    }

    public int getNetType() {
        return mNetType;
    }

    int mNetType;

    public void cacheClarity(int size, String webUrl) {
        if (mClarityCaches == null) {
            //noinspection UseSparseArrays
            mClarityCaches = new HashMap<String, Integer>();
        }
        // The first count seen for a web URL is kept; later sniffs of the same page do not
        // overwrite it.
        if (!mClarityCaches.containsKey(webUrl)) {
            mClarityCaches.put(webUrl, size);
        }
    }

    public int getHDClarityCnt() {
        int cnt = 0;
        // Zero unless cp info was requested for mWebUrl; the count itself is looked up by
        // mVideoInfo.mWebUrl.
        if (mVideoCpInfoHelper.hasReqCpInfo(mWebUrl) && mClarityCaches != null && mVideoInfo != null) {
            Integer cap = mClarityCaches.get(mVideoInfo.mWebUrl);
            cnt = (cap != null) ? cap : 0;
        }
        return cnt;
    }

    /**
     * Runs on the timer's thread, not on mHandler's thread.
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
        // When feature 2 is available, the controller is told the sniff is complete; otherwise an
        // HD clarity sniff is started if needed.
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

    public boolean videoCpCan(int feature) {
        Bundle bundle = new Bundle();
        bundle.putString("cp_info", getCpInfo());
        // Without a cp info controller, no feature is available.
        return mVideoCpInfoController != null ? mVideoCpInfoController.can(feature, bundle) : false;
    }

    public void releaseWhenHardwareMode() {
        // The flag is set before onSurfaceDestroyed runs, so it is already visible there; outside
        // hardware mode nothing happens.
        if(isCurrentHardwareMode()) {
            mIsReleaseWhenHardwareMode = true;
            onSurfaceDestroyed();
        }
    }


    private class GetIpThread extends Thread {
        String mReqIpUrl = null;

        public GetIpThread(String url) {
            super("videoGetIpThread");
            mReqIpUrl = url;
            // Lowest priority, so the DNS lookup does not compete with playback threads.
            setPriority(MIN_PRIORITY);
        }

        @Override
        public void run() {
            String ip = UrlUtils.getDomainIp(mReqIpUrl);
            LogUtils.d("H5VideoPlayer", "ip = " + ip);
            // The result comes back as message 300, with the URL and the resolved IP in the data
            // bundle.
            Message msg = mHandler.obtainMessage();
            Bundle data = new Bundle();
            data.putString("key_get_ip_url", mReqIpUrl);
            data.putString("key_url_ip", ip);
            msg.setData(data);
            msg.what = 300;
            mHandler.sendMessage(msg);
        }
    }
}
