/*
 * Wraps a native player singleton behind the media player interface and runs most commands on a
 * private handler thread, so native calls happen off the caller's thread in the order they were
 * sent. Public methods such as setDataSource, start, pause, seekTo and setDisplay only post
 * numbered messages; EventHandler hands each one to an *_imp method that calls the native player.
 * Static fields shared by every call hold the single wrapper, the P2P manager, its two listeners,
 * the context and the cache path. startP2pService must run first: it creates the wrapper, loads
 * the native player through init, obtains the P2P manager and gives it to the player.
 * stopP2pService releases both and queues an exit message that ends the thread and clears the
 * singleton.
 */
package com.solletia.player.core.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.solletia.player.core.p2p.IP2PErrorDiskNotEnough;
import com.solletia.player.core.p2p.IP2PManager;
import com.solletia.player.core.p2p.IP2PStateChangedListener;
import com.solletia.player.core.p2p.P2PManager;
import com.solletia.player.core.p2p.service.P2PService;
import com.solletia.plugin.utils.HashConvertUtil;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.ICallBackForP2P;

import java.io.IOException;
import java.util.Map;

public class NativePlayerWrapper implements IMediaPlayer {
	
	/**
	 * Message codes used as Message.what for EventHandler; ON_P2P_INIT has no case in
	 * handleMessage and falls to the default branch.
	 */
	static final int ON_P2P_INIT = 8;
	static final int ON_PLAYER_CLOSED = 2;
	static final int ON_PLAYER_EXIT = 9;
	static final int ON_PLAYER_PAUSE = 4;
	static final int ON_PLAYER_PLAY = 3;
	static final int ON_PLAYER_PREPARED = 1;
	static final int ON_PLAYER_RELEASE = 5;
	static final int ON_PLAYER_SEEK = 6;
	static final int ON_PLAYER_SETSURFACE = 7;

	private static final String TAG = "NativePlayerWrapper.java";

	//引用类实例
	private static NativePlayerWrapper sInstance = null;
	/**
	 * Shared P2P manager, set in startP2pService and nulled in stopP2pService; setDataSource
	 * throws IllegalStateException while it is null.
	 */
	static IP2PManager sP2pInstance = null;
	/**
	 * Context from the last startP2pService call; compared by reference to decide whether a new
	 * P2P manager is needed, and used to stop the service and to restart from WaittingRunnable.
	 */
	static Context mContext = null;
	/**
	 * Keeps addP2pListener from registering the two listeners twice; removeP2pListener resets it.
	 */
	private static boolean sP2PListenrAdded = false;
	static IP2PStateChangedListener sP2pStateChangeListenr = null;
	static IP2PErrorDiskNotEnough sP2pDiskNotEnoughListenr = null;
	
	/**
	 * Cache path passed to P2PManager; written by both setCachePath and startP2pService.
	 */
	static String mCachePath = "";

	/**
	 * Static so the no-argument setP2PListener can give the callback to a native player that is
	 * loaded after the callback was set.
	 */
	private static ICallBackForP2P mP2PCallback = null;

	/**
	 * Number of 400 ms polls WaittingRunnable has done; reset to 0 whenever the poll ends.
	 */
	static int gRetryCount = 0;
	//各类变量定义
	private Map<String, String> mHeaders = null;
	/**
	 * Null until init and again after release_imp; while null, checkPlayer throws and EventHandler
	 * drops every message except exit.
	 */
	NativePlayerN mNativePlayer = null;
    /**
     * Bound to mHandlerThread's looper, so every queued command runs on that thread, one at a
     * time.
     */
    private EventHandler mEventHandler;
    /**
     * The no-argument Handler uses the looper of the thread that builds the wrapper, so
     * WaittingRunnable runs there and the constructing thread must have a Looper.
     */
    final Handler mHandler = new Handler();
    
    public static final String UPDATEINFO_KEY_URL = "URL";
    public static final String UPDATEINFO_KEY_MD5 = "MD5";
    
    //0.停止播放状态 1.开始播放状态 2.暂停播放状态 3.播放完成状态 4.调用release()后状态

    private int mPlayerState = 0;
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Keep-screen-on is applied only when both this and mStayAwake are true.
     */
    private boolean mScreenOnWhilePlaying = true;
    private boolean mStayAwake = false;
    private HandlerThread mHandlerThread = null;
    
    
    /**
     * Poll posted by startP2pService while an exit message is still queued. Each run either
     * restarts the service once the exit has been handled, or posts itself again 400 ms later.
     * Counting from 0, the runs with counts 0 to 10 each repost, so the twelfth run (count 11,
     * about 4.8 s after the first post) forces the exit and release itself before restarting.
     */
    Runnable WaittingRunnable = new Runnable(){

		@Override
		public void run() {
			LogUtils.d(TAG, "WaittingRunnable:into,gRetryCount:" + gRetryCount);
			if(gRetryCount > 10)
			{
				// Drops any copy still pending so that only one poll is alive.
				mHandler.removeCallbacks(WaittingRunnable);
				gRetryCount = 0;
				// The forced path calls the exit and release steps directly on mHandler's thread
				// rather than through the event queue.
				playerExit_imp();
				release_imp();
	            resetPlayer();
				startP2pService(mContext, mCachePath);
			}
			else
			{
				// True here means no exit message is left in the queue.
				if(isPlayerExit())
				{
					mHandler.removeCallbacks(WaittingRunnable);
					gRetryCount = 0;
					startP2pService(mContext, mCachePath);
				}
				else
				{
					mHandler.postDelayed(WaittingRunnable, 400);
					gRetryCount++;
				}
			}
		}
    	
    };
    
    public void setupDecode(int audioType, int videoType) {
		
	}
    
	/**
	 * Lazily creates the singleton and returns null if the constructor throws, so callers must
	 * check. After playerExit_imp clears sInstance, the next call builds a fresh wrapper with a
	 * new thread.
	 */
	public static NativePlayerWrapper getInstance()
	{
		if (sInstance == null) {
			LogUtils.d(TAG, "create NativePlayerWrapper");
			try {
				sInstance = new NativePlayerWrapper();
			} catch (Exception e) {
				LogUtils.e(TAG, e);
				sInstance = null;
			}
		}
		return sInstance;
	}
	
	/**
	 * Must run before any playback command; it throws UnsatisfiedLinkError when the native
	 * singleton cannot be obtained, and it registers this wrapper with the native player.
	 */
	public void init() throws UnsatisfiedLinkError
	{
		mNativePlayer = NativePlayerN.getInstance();

		if (mNativePlayer == null) {
			throw new UnsatisfiedLinkError("failed to qvod load: ");
		}
		mNativePlayer.setIMediaplayer(this);//此处可以考虑移动到获取实例处
	}
    
	/**
	 * Each wrapper starts its own thread, which keeps running until playerExit_imp quits its
	 * looper.
	 */
	public NativePlayerWrapper() throws Exception
    {
		 mHandlerThread = new HandlerThread("NativePlayerWrapper");
		 mHandlerThread.start();
		 mEventHandler = new EventHandler(mHandlerThread.getLooper());
    }
	
	/* The interface of IMediaPlayer
	 *
	 */
	
	public void setDisplay(SurfaceHolder sh) {
		LogUtils.d(TAG, "setDisplay,sh:" + sh);
		// Kept so updateSurfaceScreenOn can change keep-screen-on later.
		mSurfaceHolder = sh;
		if(sh != null)
		{
			// Clears the surface to black before the native side starts drawing on it; a null
			// holder is still queued so the native player can detach.
			drawBlack(sh);
			 sendMessage(ON_PLAYER_SETSURFACE,0,sh.getSurface());

		}
		else
			sendMessage(ON_PLAYER_SETSURFACE,0,null);
		
	}
	
	/**
	 * lockCanvas returns null when the surface is not valid yet; in that case the method only logs
	 * and returns.
	 */
	private void drawBlack(SurfaceHolder sh)
	{
		if(sh != null)
		{
			Canvas canvas = sh.lockCanvas();
			if(canvas == null)
			{
				LogUtils.d(TAG, "drawBlack: fail to lock canvas");
				return;
			}
			LogUtils.d(TAG, "drawBlack");
			canvas.drawColor(Color.BLACK);
			sh.unlockCanvasAndPost(canvas);
			
		}
	}

	/**
	 * Only the URI string is passed on, and preparing happens later on the event thread. When
	 * external storage is not mounted, an error code goes to the native player and nothing is
	 * thrown.
	 */
	public void setDataSource(Context context, Uri uri,
			Map<String, String> headers) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		checkPlayer();
		if(!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
		 sendToNativeMessage(-100022, -100022);
		else
		{
			// Requires a successful startP2pService; without a P2P manager the call throws.
			if(sP2pInstance != null)
				sendMessage(ON_PLAYER_PREPARED, 0,uri.toString());
			else
				throw new IllegalStateException("P2pInstance is null: ");
		}
	}
	

	/**
	 * The state is set at once, before the event thread has actually started the native player.
	 */
	public void start() throws IllegalStateException {
		LogUtils.d(TAG, "start");
		checkPlayer();
        sendMessage(ON_PLAYER_PLAY,0,null);
        mPlayerState = NativePlayerN.PLAYER_STATE_PLAYING;
	}

	/**
	 * Unlike start, pause does nothing when the native player is gone instead of throwing.
	 */
	public void pause() throws IllegalStateException {
		LogUtils.d(TAG, "pause");
		if(mNativePlayer != null)
		{
			sendMessage(ON_PLAYER_PAUSE, 0, null);
			mPlayerState = NativePlayerN.PLAYER_STATE_PAUSE;
		}
	}

	public void stop() throws IllegalStateException {
		LogUtils.d(TAG, "stop");
	}

	/**
	 * Pending prepare, play, seek, pause and surface messages are removed first. The native player
	 * is then paused and stopped directly on the caller's thread so playback halts at once.
	 * Release and exit messages stay queued.
	 */
	public void release() throws IllegalStateException {
		LogUtils.d(TAG, "release");
		removeAllMessages();//移除其它消息，将下面2个动作优先处理
		if(mNativePlayer != null)
		{
			mNativePlayer.pause();
			mNativePlayer.playStoped();
		}
		sendMessage(ON_PLAYER_RELEASE,0,null);
		mPlayerState = NativePlayerN.PLAYER_STATE_RELEASE;
	}
	
	/**
	 * isPlayerExit reports false until this message has been handled.
	 */
	public void playerExit()
	{
		sendMessage(ON_PLAYER_EXIT, 0, null);
	}

	public void reset() throws IllegalStateException {
		LogUtils.d(TAG, "_reset");
	}

	/**
	 * True only while the state is playing and the native player has not reported completion.
	 */
	public boolean isPlaying() throws IllegalStateException {
		if(mNativePlayer != null)
			return !mNativePlayer.isCompletion()&&(mPlayerState == NativePlayerN.PLAYER_STATE_PLAYING);
		else
			return false;
	}

	public void seekTo(int msec) throws IllegalStateException {
		LogUtils.d(TAG, "seekTo:" + msec);
		checkPlayer();
		// The position in milliseconds travels in arg1.
		sendMessage(ON_PLAYER_SEEK,msec, null);
		
	}

	public int getCurrentPosition() throws IllegalStateException {
		// Copied to a local so that release_imp nulling the field between the check and the call
		// cannot cause a NullPointerException.
		NativePlayerN player = mNativePlayer;
		return player == null ? 0 : player.getCurrentPosition();
	}

	public int getDuration() throws IllegalStateException {
		return mNativePlayer == null ? 0 : mNativePlayer.getDuration();
	}

	public int getVideoWidth() {
		return mNativePlayer == null ? 0 : mNativePlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mNativePlayer == null ? 0 : mNativePlayer.getVideoHeight();
	}
	
	
	public void setupDecode(int isMp4File) {
	    }

	    /*
	     * no-use
	     * 
	     */
	    public int GetVideoDecodeType()    {
	    	return 0;
	    }
	    
	    public int GetAudioDecodeType()    {
	    	return 0;
	    }
	    
	    /*
	     * no-use
	     * 
	     */
	    public void SetVideoDecodeType(int type)    {
	    }
	    
	    public void SetAudioDecodeType(int type)    {
	    }
	    public void set_pause_when_back()
	    {
	    	//此函数无作用
	    }

	    /**
	     * The callback is stored statically and forwarded at once if a native player exists;
	     * otherwise startP2pService applies it later.
	     */
	    public void setP2PListener(ICallBackForP2P p2p)
	    {
	    	mP2PCallback = p2p;
	    	if(mNativePlayer != null)
	    		mNativePlayer.setP2PListener(p2p);
	    }
	    
	    public void setP2PListener()
	    {
	    	if(mNativePlayer != null)
	    		mNativePlayer.setP2PListener(mP2PCallback);
	    }
	    
	    /**
	     * Returns an empty string, not null, when no native player is loaded.
	     */
	    public String getData(int key)
	    {
	    	String result = "";
	        if(mNativePlayer != null)
	        	result = mNativePlayer.getData(key);
	        return result;
	    }
	    
	    public byte[] getByteData(int key) {
			return null;
		}
	    
	    public void setWakeMode(Context context, int mode) {
			
		}
	   
	    /**
	     * Only a change of value triggers an update; with no SurfaceHolder the flag is stored but
	     * has no effect until a holder is set.
	     */
	    public void setScreenOnWhilePlaying(boolean screenOn) {
	        
	        if (mScreenOnWhilePlaying != screenOn) {
	            if (screenOn && mSurfaceHolder == null) {
	                LogUtils.d(TAG,
	                        "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
	            }
	            mScreenOnWhilePlaying = screenOn;
	            updateSurfaceScreenOn();
	        }
	    }

	    private void updateSurfaceScreenOn() {
	        if (mSurfaceHolder != null) {
	            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
	        }
	    }
	    
		/**
		 * Listener setters forward only to a loaded native player; a listener set before init or
		 * after release is dropped.
		 */
		public void setOnPreparedListener(OnPreparedListener listener) {
			if(mNativePlayer != null)
			    mNativePlayer.setOnPreparedListener(listener);
		}

		public void setOnCompletionListener(OnCompletionListener listener) {
			if(mNativePlayer != null)
			    mNativePlayer.setOnCompletionListener(listener);
		}

		public void setOnBufferingUpdateListener(
				OnBufferingUpdateListener listener) {
			if(mNativePlayer != null)
			    mNativePlayer.setOnBufferingUpdateListener(listener);
		}

		public void setOnVideoSizeChangedListener(
				OnVideoSizeChangedListener listener) {
			if(mNativePlayer != null)
			    mNativePlayer.setOnVideoSizeChangedListener(listener);
		}

		public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
			if(mNativePlayer != null)
			    mNativePlayer.setOnSeekCompleteListener(listener);
		}

		public void setOnVideoStartShowingListener(
				OnVideoStartShowingListener listener) {
			if(mNativePlayer != null)
				mNativePlayer.setOnVideoStartShowingListener(listener);
		}
		
		public void setOnInfoListener(OnInfoListener listener) {
			if(mNativePlayer != null)
				mNativePlayer.setOnInfoListener(listener);
		}

		// 表示播放器信息变化的监听器
	    public void setPlayerListener(PlayerListener listen)
	    {
			if(mNativePlayer != null)
				mNativePlayer.setPlayerListener(listen);  	
	    }
	    
	    public void setOnErrorListener(OnErrorListener listener) {
			if(mNativePlayer != null)
				mNativePlayer.setOnErrorListener(listener);  			
		}

		@Override
		public PlayerType getPlayerType() {
			return PlayerType.QVOD_PLAYER;
		}
		
		public void setSurface(Surface surface) {
			
		}
	    
	    public void getMetadata(boolean update_only, boolean apply_filter) {
	    	 //暂不支持
	    }

		@Override
		public boolean isLiveStreaming() {
			return false;
		}

		public void pause_player_and_download() {
			pause();
		}

	    /*
	     * @see IMediaPlayer#prepareAsync()
	     */
	    public void prepareAsync() throws IllegalStateException
	    {

	    }
	    public void prepareAsyncEx() throws IllegalStateException
	    {

	    }

		public void setOnUpdateSurfaceListener(
				OnUpdateSurfaceListener bossDrmVideoView) {
			
		}
	    

	  //以下为接口后面的实真正实现功能

	private class EventHandler extends Handler
    {
        /**
         * Runs on mHandlerThread's looper.
         */
        public EventHandler(Looper looper) {
            super(looper);
        }

        /**
         * Once the native player is released, every message except exit is ignored, so the thread
         * can still be shut down.
         */
        @Override
        public void handleMessage(Message msg) {
        	LogUtils.d(TAG, "qvodplayer receive msg:["+msg+"]");
            if (mNativePlayer == null&&msg.what!=ON_PLAYER_EXIT) {
            	LogUtils.d(TAG, "qvodplayer receive error ");
            	return;
            }
            switch(msg.what)
            {
            case ON_PLAYER_PREPARED: {
                // The URI string placed by setDataSource.
                String u = (String) msg.obj;
            	prepare_imp(u);
            	break;
            }
            case ON_PLAYER_PLAY: {
            	play_imp();
                break;
            }
            case ON_PLAYER_PAUSE:
            	pause_imp();
             	break;
            case ON_PLAYER_RELEASE:
            	release_imp();
                break;
            case ON_PLAYER_SEEK:
            	seek_imp(msg.arg1);
                break;
            case ON_PLAYER_SETSURFACE:
            	setsurface((Surface)msg.obj);
                break;
            case  ON_PLAYER_EXIT:
            	playerExit_imp();
                break;
            default:
             break;
            }
        }
    }
	
	/**
	 * arg2 is always 0; obj is attached after the message is obtained from the pool.
	 */
	public void sendMessage(int msg, int arg1, Object obj)
    {
		if(mEventHandler != null)
		{
			Message m = mEventHandler.obtainMessage(msg, arg1, 0);
			m.obj = obj;
			mEventHandler.sendMessage(m);
		}
    }
	
	/**
	 * ON_PLAYER_RELEASE and ON_PLAYER_EXIT are left in the queue so that release can still
	 * complete and the thread can still stop.
	 */
	private void removeAllMessages()
	{
		if (mEventHandler != null) { 
			mEventHandler.removeMessages(ON_PLAYER_PREPARED);
			mEventHandler.removeMessages(ON_PLAYER_PLAY);
			mEventHandler.removeMessages(ON_PLAYER_SEEK);
			mEventHandler.removeMessages(ON_PLAYER_PAUSE);
			mEventHandler.removeMessages(ON_PLAYER_SETSURFACE);
		}
	}
	
	/**
	 * Throws when init has not run or release_imp has cleared the player.
	 */
	private void checkPlayer()
	{
		if (mNativePlayer == null) 
			throw new IllegalStateException("NativePlayer is released: ");
	}
	
	void setsurface(Surface surface) {
		checkPlayer();
		mNativePlayer.setDisplay(surface);
	}
	/**
	 * Detaches the P2P service and listener before dropping the reference; init must run again
	 * before the player can be used.
	 */
	void release_imp()
	{
		LogUtils.d(TAG, "release_imp");
		
		if(mNativePlayer != null)
		{
			mNativePlayer.release();
			mNativePlayer.setP2pService(null);
			mNativePlayer.setP2PListener(null);
			mNativePlayer = null;
		}
		LogUtils.d(TAG, "release_imp end");
	}
	
	/**
	 * Clears the queue, quits the looper and clears the singleton; messages sent to this wrapper
	 * afterwards are not delivered.
	 */
	void playerExit_imp()
	{
		LogUtils.d(TAG, "playerExit_imp");
		mEventHandler.removeCallbacksAndMessages(null);
		mHandlerThread.quit();
		sInstance =null;
	}
	
	void seek_imp(int msec)
	{
		checkPlayer();
		mNativePlayer.seekTo(msec);
	}
	
	void play_imp()
	{
		checkPlayer();
		mNativePlayer.start();
	}
	
	void pause_imp()
	{
		checkPlayer();
		mNativePlayer.pause();
	}
	
	void prepare_imp(String u)
	{
		checkPlayer();
    	// The prefix test ignores case; such URLs go through conversion instead of straight to the
    	// native player.
    	if (u.toLowerCase().startsWith("bdhd://")) {
    		// 转换BDHD成为QVOD播放地址
    		bdhdToQvod(u);
    	} else {            	
    		try {
				mNativePlayer.setDataSource(u, null);
			} catch (Exception e) {
				LogUtils.e(TAG, e);
				e.printStackTrace();
				// A failed setDataSource is reported through the native player's error path with
				// code -23 instead of being thrown.
				mNativePlayer.sendMessage(NativePlayerN.ON_ERROR, -23);
			}	
    	}
	}
	
    /**
     * The converted URL must start with the expected prefix, ignoring case; a null result, another
     * prefix or an exception all report ON_HDTOQVOD_ERROR.
     */
    private void bdhdToQvod(String u) {
    	LogUtils.d(TAG, "bdhdToQvod");
    	try {
    		String qvodUrl = HashConvertUtil.bdhdToQvod(u);
        	LogUtils.d(TAG, "bdhdToQvod,url:" + qvodUrl);
    		if (qvodUrl != null
    				&& qvodUrl.toLowerCase().startsWith("qvod://")) 	{
				mNativePlayer.setDataSource(qvodUrl, null);	
    		} else {
    			mNativePlayer.sendMessage(NativePlayerN.ON_ERROR, NativePlayerN.ON_HDTOQVOD_ERROR);
    		}       		
    	} catch (Exception e) {
    		LogUtils.e(TAG, e);
			mNativePlayer.sendMessage(NativePlayerN.ON_ERROR, NativePlayerN.ON_HDTOQVOD_ERROR);     		
    	}
 	
    }
    
	private void sendToNativeMessage(int what, int arg1)
    {
		if(mNativePlayer != null)
			mNativePlayer.sendMessage(what, arg1);
    }
	
	private void setService() {
		// Assumes init has already set mNativePlayer.
		mNativePlayer.setP2pService(sP2pInstance);
	}
    /**
     * Returns true when no exit message is pending, which covers both an exit that has already run
     * and one never requested.
     */
    boolean isPlayerExit()
    {
    	if(mEventHandler != null)
    	{
        	return  !mEventHandler.hasMessages(ON_PLAYER_EXIT);
    	}
    	else
    		return true;
    	
    }
    
    public static void setCachePath(String path)
    {
    	mCachePath = path;
    }

	void resetPlayer() {
    	if(mNativePlayer != null)
    		mNativePlayer.resetPlayer();		
	}
	
    private void postWaitting()
    {
    	// Starts the WaittingRunnable poll after 400 ms.
    	mHandler.postDelayed(WaittingRunnable, 400);
    }
    
    private void removeWaitting()
    {
    	mHandler.removeCallbacks(WaittingRunnable);
    }
    
    /**
     * Returns true only when the wrapper exists, the native player loaded and a P2P manager is
     * available.
     */
    public static boolean startP2pService(Context context, String path)
    {
    	boolean result = false;
    	LogUtils.d(TAG, "startP2pService");
    	mCachePath = path;
    	mContext = context;
    	// A live wrapper whose exit message is still queued only gets the P2P service stopped and a
    	// retry poll posted, and false is returned. Starting happens only when no wrapper exists
    	// or its exit message is already handled.
    	if(sInstance != null&&(!sInstance.isPlayerExit()))
        	{
        		// Stops the service through an intent, then restarts the poll so only one instance
        		// of it is pending.
        		quitP2PService();
        		sInstance.removeWaitting();
        		sInstance.postWaitting();
        	}
    	else {
    			NativePlayerWrapper wrapp = NativePlayerWrapper.getInstance();
    			if (wrapp == null ){
				LogUtils.d(TAG, "failed to create NativePlayerWrapper");
    			} else {
    				try {
						wrapp.init();
					} catch (UnsatisfiedLinkError e) {
						LogUtils.e(TAG, e);
						e.printStackTrace();
						return false;
					}
					// A new manager is fetched when none exists or when the context differs by
					// reference from the stored one.
					if(sP2pInstance == null||(mContext != context))
					{
			            LogUtils.d(TAG, "Get P2PManager");
			            mContext = context;
						try {
							sP2pInstance = P2PManager.getP2PManagerByUnOfficalApp(context, mCachePath);
						} catch (Exception e) {
							e.printStackTrace();
							LogUtils.e(TAG, e);
							sP2pInstance = null;
						}
		            	addP2pListener();
					}
					if(sP2pInstance != null)
					{
			        	getInstance().setP2PListener();
				        // A manager already in state 1 gets code 28 sent straight away, the same
				        // code the state listener sends, so the native player is told even if that
				        // state was reached before the listener was added.
				        if((sP2pInstance != null) && (sP2pInstance.getState() == 1))
				        	getInstance().sendToNativeMessage(28, 0);
				        getInstance().setService();
				        result = true;
					}
    			}			
    		}
        return result;
    }
    
    /**
     * Releases the native player, detaches the listeners and releases the manager, then queues the
     * exit message even when no manager existed.
     */
    public static void stopP2pService()
    {
        LogUtils.d(TAG, "stopP2pService");
    	if(sP2pInstance != null)
    	{
    		// 停止P2P服务
        	if(sInstance != null)
        		sInstance.release();
        	removeP2pListener();
        	try {
				sP2pInstance.release();
			} catch (Exception e) {
				LogUtils.e(TAG, e);
			}      	
        	sP2pInstance = null;
    	}
    	if (sInstance != null) {
    		sInstance.removeWaitting();
    		sInstance.playerExit();
    	}
    }  
    
    public static void quitP2PService()
    {
    	LogUtils.d(TAG, "quitP2PService");
    	// Without a stored context, no stop intent is sent.
    	if(mContext != null)
    	{
    		Intent localIntent = new Intent(mContext, P2PService.class);
    		mContext.stopService(localIntent);
    	}
    }

	
	/**
	 * State 1 sends code 28 and state 2 sends -100021 to the native player; other states are only
	 * logged. Calls go through getInstance, so they reach whichever wrapper is current.
	 */
	private static void addP2pStateChangeListener() {
        sP2pStateChangeListenr = new IP2PStateChangedListener() {
            @Override
            public void onP2PStateChanged(int state) {
                LogUtils.d(TAG, "onP2PStateChanged state: "+ state);
            	if (state == 1) {
                    LogUtils.d(TAG, "onP2PStateChanged P2P_STATE_INITED");
                    getInstance().sendToNativeMessage(28, 0);
                } else if (state == 2) {
                    getInstance().sendToNativeMessage(-100021, -100021);
                }
            }
        };
        sP2pInstance.addP2PStateChangedListener(sP2pStateChangeListenr);
    }


    /**
     * 添加磁盘空间不足的监听器
     */
    private static void addP2pStateErrorWithDiskListener() {
        // Reports a full disk to the native player as -100020.
        sP2pDiskNotEnoughListenr = new IP2PErrorDiskNotEnough() {
            @Override
            public void onP2pErrorWithDiskNotEnough() {
                LogUtils.d(TAG, "E_P2P_DISK_FULL");
                getInstance().sendToNativeMessage(-100020, -100020);
            }
        };
        sP2pInstance.addP2PErrorWithDiskFullListener(sP2pDiskNotEnoughListenr);
    }
    
    /**
     * Needs sP2pInstance set; both listeners are registered together and the flag is set after
     * them.
     */
    private static void addP2pListener() {
        if (!sP2PListenrAdded && sP2pInstance != null) {
            addP2pStateChangeListener();
            addP2pStateErrorWithDiskListener();
            sP2PListenrAdded = true;
        }
    }
    
    /**
     * Unregisters the stored listeners when a manager exists, then clears the flag and both
     * references so the next addP2pListener registers new ones.
     */
    private static void  removeP2pListener() {
        if (sP2pInstance != null) {
            sP2pInstance.removeP2PStateChangedListener(sP2pStateChangeListenr);
            sP2pInstance.removeP2PErrorWithDiskFullListener(sP2pDiskNotEnoughListenr);
        }
        sP2PListenrAdded = false;
        sP2pStateChangeListenr = null;
        sP2pDiskNotEnoughListenr = null;
    }
	
}
