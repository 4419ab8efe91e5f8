package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import com.tencent.common.download.DownloadTaskInfo;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.common.plugin.IQBZipPluginSessionListener;
import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.media.IWonderPlayerSessionListener;
import com.tencent.mtt.video.browser.export.player.ICallBackForP2P;
import com.tencent.mtt.video.browser.export.player.ICallBackForReleaseUI;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.DeviceUtils;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class H5VideoPlayer
	extends VideoPlayerBase
	implements IMTTVideoPlayer, IX5VideoPlayer,
			   IMediaPlayer.OnBufferingUpdateListener,
			   IMediaPlayer.PlayerListener,
			   IWonderPlayerSessionListener,
			   IMediaPlayer.OnVideoSizeChangedListener,
			   IMediaPlayer.OnUpdateSurfaceListener,
			   ICallBackForReleaseUI, ICallBackForP2P,
			   IPlayerControl,
			   OnPlayConfirmListener,
			   DownloadTaskObserver,
			   IQBZipPluginSessionListener {

	public boolean mIsActive;
	private boolean mIsProxySeeked;
	boolean mPlayStarted;
	private boolean mSeekByUser;
	H5VideoInfo mVideoInfo;
	public String mVideoUrl;
	String mPreLoadUrl;
	protected int mSaveSeekTime;
	public IH5VideoEpisoder mEpisoder;
	FeatureSupport mFeatureSupport;
	protected boolean mShouldRetry;
	int m2G3GPauseState;
	int m2G3GPauseTime;
	public int mActivityState;
	boolean mIsShowDlgToConfirm;
	boolean mIsWebCorePlayerPlaying;
	int mErrorCodeBeforeSwitchSys;
	boolean m2G3GNeedSeek;
	private long mFirstPlayTime;
	private boolean mIsCachedFile;
	int mTiggerPlayMode;
	public int mPlayerState;
	boolean mIsDestroyed;
	IVideoScreenControl iScreenModeControl;
	public boolean mDiscardPlayFromProxy;
	public boolean mShouldShowPlayBtnIfNeeded;
	private Context mAppContext;
	VideoStatData mVideoStatData;
	public H5VideoMediaController mMediaController;
	Handler mHandler;

    public void play(final H5VideoInfo videoInfo) {
    	LogUtils.d("H5VideoPlayer", "important time, play(final H5VideoInfo videoInfo)  play from proxy ");
    	
    	if (mIsDestroyed || videoInfo == null) {
    		return;
    	}
    	
    	if (isSdkMode() || VideoManager.getInstance().getVideoHostType() == 2) {
    		QBServiceProxy.getInstance(mAppContext).doLogin((byte) 30);
    	} 

    	// This is set only on the first play call. Later calls keep the original timestamp.
    	if (mFirstPlayTime == 0)
    		mFirstPlayTime = SystemClock.elapsedRealtime();
    	
    	// This must run before the emptiness checks below, because a "content:" URL is rewritten
    	// here to the media store path.
    	resolveVideoUrl(videoInfo);
    	
		// With proxy type 2, an empty URL or a forced sniff plays through the page URL instead. If
		// mWebUrl is also empty, nothing happens.
		if (mCurProxy.getProxyType() == 2
				&& (TextUtils.isEmpty(videoInfo.mVideoUrl) || videoInfo.mIsForceSniff)) {
			if (!TextUtils.isEmpty(videoInfo.mWebUrl)) {
				reset();
				mVideoInfo = videoInfo;
				// A screen mode of 0 from the control falls back to 102.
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
				// A different URL than the one already loaded means the old playback is reset
				// before the new one starts.
				if (mVideoInfo != null
						&& !TextUtils.isEmpty(videoInfo.mVideoUrl)
						&& !TextUtils.equals(videoInfo.mVideoUrl, mVideoInfo.mVideoUrl)) {
					
				    if (mCurProxy.getProxyType() == 2) {
                        showPosterIfNeed();
                        // This is set before posting, so a play call that arrives before the
                        // runnable runs does not enter the playVideoInfo branch below.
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

				// This is forced here because playVideoInfo reads mScreenMode to choose the
				// initial screen.
				if (videoInfo.mAutoPlayVideo) {
					videoInfo.mScreenMode = 102;
				}
				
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
							if (!isSdkMode() && 
							        !iScreenModeControl.isVideoViewInWm() && mCurProxy.getContext() != VideoManager
									.getInstance().getVideoHost().getCurrentContext()) {
								dispatchPause(false);
							} else {
                                if (!canPagePlay()
                                        && iScreenModeControl.getScreenMode() == 101 && isUserActionPlay()) {
                                    switchScreen(102);
                                }
							    
								// Pause states 2 to 6 all resume the download, clear the state and
								// seek back to the saved time unless the stream is live. Only
								// state 3 also re-decides the display mode.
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
					
								// Both flags are cleared on every path, so the saved seek is
								// applied at most once.
								m2G3GNeedSeek = false;
								m2G3GPauseState = 0;

							    // Starting is held back while an alert dialog is up.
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

    public void resolveVideoUrl(H5VideoInfo videoInfo) {
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.mVideoUrl)) {
            if (videoInfo.mVideoUrl.startsWith("content:")) {
                videoInfo.mVideoUrl = getMideaStoreUrl(videoInfo.mVideoUrl);
            }
        }
    }

    @Override
    public boolean isCurrentHardwareMode() {
        return isSupportHardwareMode() && getScreenMode() == 101;
    }
    
    @Override
    public boolean isSupportHardwareMode() {
        return mIsHardwareMode;
    }

	/**
	 * This is synchronized with a guard on mPlayStarted, so it runs at most once until that flag
	 * is cleared. A null info or a null URL is ignored.
	 */
	public synchronized void playVideoInfo(H5VideoInfo videoInfo) {
		LogUtils.d("H5VideoPlayer", "XXX,playVideoInfo:" + mPlayStarted);
		
		if (videoInfo == null || videoInfo.mVideoUrl == null || mPlayStarted) {
			LogUtils.d("H5VideoPlayer", "playVideoInfo return");
			return;
		}

		String curVideoCacheDir = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
		
		// A cache file position of -1 means there is no cache to move. Cache in another directory
		// is moved to the current cache directory before playing.
		if (videoInfo.mCacheFilePos != -1 && !TextUtils.isEmpty(videoInfo.mVideoCachePath) 
				&& !videoInfo.mVideoCachePath.equals(curVideoCacheDir)) {
			IWonderCacheTaskMgr wcm = VideoManager.getInstance().getWonderCacheMgr();
			wcm.transferCache(videoInfo.mVideoUrl, videoInfo.mVideoCachePath, curVideoCacheDir, videoInfo.mCacheFilePos);
		}
		
		mVideoInfo = videoInfo;
		int screenMode = mVideoInfo.mScreenMode;

		// Playback that the user did not start always begins in screen mode 101, whatever the info
		// asks for.
		if (!isUserActionPlay()) {
			screenMode = 101;
		}
		
		mIsHardwareMode = mVideoInfo.mExtraData.getBoolean("isHardwareAccelerated");
		
		if (!mCurProxy.isInPrefetchPage()) {
		    switchScreen(screenMode);
		}
		
		mPlayStarted = true;
		// This is cleared before the getter starts, because the getter reports back asynchronously
		// through mHandler.
		mIsCachedFile = false;
		
		new CachedMediaFileGetter(mHandler, mVideoInfo.mVideoUrl).start();		
	}

    /**
     * Any failure, an empty cursor or an empty DATA column returns the input URL unchanged. The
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
		
		// The field is cleared after stopping, so a repeated stopPlay does not stop the same
		// preload twice.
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
	 * A position that is not positive, or a null info, yields -1. For example mPostion 3000 gives
	 * 3000, and 0 gives -1.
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
	
	public void unmountProxy() {
		LogUtils.d("H5VideoPlayer", "unmountProxy");

		// The predownload is rolled back only when no WonderPlayer is attached to mPlayer.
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
	 * Negative positions are ignored. Outside state 2 the position is only kept in mSaveSeekTime
	 * for later.
	 */
	public void seek(int pos) {
		LogUtils.d("H5VideoPlayer", "H5VideoPlayer::seek(): mCurrentState="
				+ mCurrentState + " ,pos=" + pos);

		if (mIsDestroyed || pos < 0 || mPlayer == null)
			return;

		if (mCurrentState == 2) {

		    if(isMobileNetWork() && !isLocalOrCachedFile(mVideoUrl)) {

	            // On a mobile network with a remote file, a user seek resumes a download that was
	            // paused for the network, but only while not playing and with no confirm dialog
	            // shown.
	            if( m2G3GPauseState != 0 && !mIsShowDlgToConfirm && mSeekByUser){

    				if (!isPlaying()) {
    					resumeDownload(false);
	                    m2G3GPauseState = 0;
    				}
                }
	        }
			
			// The player is asked to seek only once its surface is available.
			if (mIsOnSurfaceAvailable) {
				mPlayer.seekTo(pos);
			}

			// The user-seek flag is consumed here, so it affects only one seek.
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
		return (mPlayerState == 3
				|| mPlayerState == 6
				|| mPlayerState == 4);
	}
	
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
			// The last digit is kept and 10 is added. For example 7 becomes 17 and 23 becomes 13.
			mVideoStatData.mErrorResult= mVideoStatData.mErrorResult%10 + 10;
		} 
		mVideoStatData.statInfo(mPlayer, showType);
	}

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
    
    public void autoPauseIfNeed() {
        if (mIsOnSurfaceAvailable && mCurrentState == 2 
                && iScreenModeControl.getScreenMode() != 103) {
            dispatchPause(false);
        }
    }

    public void onActivityResume(Context context, boolean isActivityForground) {
        LogUtils.d("H5VideoPlayer", "onActivityResume");
         
        boolean forceFullScreenWhenOnResume;

		// Forcing full screen on resume needs both feature bit 128 and the activity being in the
		// foreground.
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
        
        // The view is invalidated after a 500 ms delay, and only if it is still in the window
        // manager at that point.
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
    
    boolean isVideoViewMountedActivtiy(Context context) {
        boolean isMounted;

        // When the view is in the window manager, or the proxy type is not 1, mounting is judged
        // by the video activity. Otherwise it is judged by the proxy's own context.
        if ((mCurProxy.getProxyType() != 1)
                || (iScreenModeControl.isVideoViewInWm())) {
            isMounted = iScreenModeControl.isVideoViewInWm() ? isVideoActivity(context) : false;
        } else {
            isMounted = mCurProxy.getContext() == context;
        }
        
        return isMounted;
    }
    
    public void autoPlayIfNeed() {
    	// This does nothing without a surface, outside state 2, or in player states 4 and 6.
    	if (!mIsOnSurfaceAvailable || mCurrentState != 2
    			|| mPlayerState == 4
    			|| mPlayerState == 6) {
    		return;
    	}
    	
    	dispatchPlay();
    }

	public boolean isVideoPlaying() {
		return isPlaying();
	}

    /**
     * Only the first line is read. For example "From: <u>" yields "u". Any failure, or a non-.mht
     * path, returns an empty string.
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

	@Override
	public void releaseVideo(int playerType, boolean force) {
		// The position is saved before releasing, so a later restart can seek back to it.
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
	
	@Override
	public void onP2PEvent(int eventId, int hint) {
		LogUtils.d("H5VideoPlayer", "onP2PEvent,eventid:" + eventId);

		if(mVideoView != null){
			// Events are handled only while a video view exists.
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
	
	public void onScreenOff() {
		LogUtils.d("H5VideoPlayer", "onScreenOff");

		// The state becomes 5 only from 0, or from 6 while the activity is paused (4). Other pause
		// states are kept.
		if ((mActivityState == 4 && m2G3GPauseState == 6)
				|| m2G3GPauseState == 0) {
			m2G3GPauseState = 5;
		}
		iScreenModeControl.restoreViewAfterChangeWnd();
		if (mIsOnSurfaceAvailable && mCurrentState == 2) {
			dispatchPause(false);
		}

	}
	
	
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

		// The task is moved to the background only when the host did not consume the back press.
		if (!VideoManager.getInstance().getVideoHost().handleBackPress()) {
			moveTaskBgIfFromBackGround();
		}
	}
}
