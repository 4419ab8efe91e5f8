/*
 * Shows a full-size splash view over the video view for two seconds, then removes it and tells the
 * media controller the splash ended. showSplash only posts a message, so creating and attaching
 * happen on the handler's thread. A splash requested before onVideoViewCreate is built but held
 * unattached until that call. Attaching schedules the delayed hide; destroy hides at once and
 * drops pending messages.
 */
package com.tencent.mtt.video.internal.player.ui.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;

public class VideoSplashController{
	public static final int MSG_VIDEO_SHOW_PLAYING_SPLASH = 105;
	private static final int MSG_VIDEO_HIDE_PLAYING_SPLASH = 106;
	VideoSplashView mSplashView = null;
	H5VideoMediaController mMediaController;
	Context mContext;
    private boolean mIsVideoViewCreate = false;
    
	/**
	 * Created without a Looper, so it binds to the looper of the thread that constructs the
	 * controller.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VIDEO_SHOW_PLAYING_SPLASH:
				doShowSplash();
				break;
			case MSG_VIDEO_HIDE_PLAYING_SPLASH:
				doHideSplash();
				break;
			}
		};
	};
	
	public VideoSplashController(Context context,
           H5VideoMediaController mcc) {
        mMediaController = mcc;
        mContext=context;
    }

	public void showSplash(){
	  mHandler.sendEmptyMessage(MSG_VIDEO_SHOW_PLAYING_SPLASH);
	}
		
	/**
	 * Clearing the reference makes the next show build a fresh view.
	 */
	private void doHideSplash() {
		mMediaController.removeViewFromVideoView(mSplashView);
		mSplashView = null;
		mMediaController.onSpalshEnd();
	}
	
    /**
     * The statistic is reported on every show request, whether or not the view gets attached now.
     */
    private void doShowSplash() {
		if(mSplashView == null) {
		    mSplashView = new VideoSplashView(mContext);
		}
		if(mIsVideoViewCreate){
		    attachSplashView();
		}
		QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ZZNV1");
	}
    
    private void attachSplashView(){
        // Dropping a pending hide first means a repeat attach restarts the 2000 ms timer instead
        // of hiding early.
        mHandler.removeMessages(MSG_VIDEO_HIDE_PLAYING_SPLASH);
        mMediaController.addViewToVideoView(mSplashView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler.sendEmptyMessageDelayed(MSG_VIDEO_HIDE_PLAYING_SPLASH,2000);   
    }
    
    public void onVideoViewCreate(){
        mIsVideoViewCreate = true;
        // attach a splash that was requested before the video view existed
        if( mSplashView!=null && mSplashView.getParent()==null){
            attachSplashView();
        }
    }
    
	public void destroy() {
		doHideSplash();
		mHandler.removeMessages(MSG_VIDEO_SHOW_PLAYING_SPLASH);
        mHandler.removeMessages(MSG_VIDEO_HIDE_PLAYING_SPLASH);
	}

}
