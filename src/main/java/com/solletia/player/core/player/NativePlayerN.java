/*
 * Wraps a native video player in a media-player-style Java API: callers give it a surface and a
 * data source, then start, pause, seek and release, and each call goes to native methods while
 * Java flags track whether the source is open, closed or attached. Native code reports events
 * through postEventFromNative, which queues them on an EventHandler bound to the creating thread's
 * looper, or the main looper. handleMessage turns those events into IMediaPlayer listener
 * callbacks. For paths carrying a 40-character hash, setDataSource tells the P2P manager that
 * playback started, and release or playStoped tell it that playback stopped. getInstance hands out
 * one shared instance.
 */
package com.solletia.player.core.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.solletia.player.core.p2p.IP2PErrorDiskNotEnough;
import com.solletia.player.core.p2p.IP2PManager;
import com.solletia.player.core.p2p.IP2PStateChangedListener;
import com.solletia.player.core.setting.UpgradeHelper;
import com.solletia.plugin.core.api.mapping.result.UpdateInfo;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.ICallBackForP2P;

import java.util.HashMap;
import java.util.Map;

public class NativePlayerN {

	static final String TAG = "NativePlayerN.java";
	/**
	 * Built lazily by getInstance; stays null after a native failure so the next call tries again,
	 * and resetPlayer sets it back to null.
	 */
	private static NativePlayerN sInstance = null;

	/**
	 * Hash taken from the data source path and used as the key for every P2P call; set to null
	 * once the P2P manager has been told that playback stopped.
	 */
	private String mHash = null;
	private static String mCachePath = "";

    /**
     * Static and shared; setDataSource reads its state for any path that carries a hash, so it is
     * expected to be set through setP2pService before such a path arrives.
     */
    static IP2PManager mP2pInstance = null;
	private static Context mContext = null;
    /**
     * Last value read from getState; only state 1 lets setDataSource go on and open the source.
     */
    private static int mP2pState = 0;
	private IP2PStateChangedListener mP2pStateChangeListenr = null;
    private IP2PErrorDiskNotEnough mP2pDiskNotEnoughListenr = null;
	/**
	 * Kept so attachOpenPlayer can reopen the same source after a detach has closed it.
	 */
	private static String mUrl = null;
	private static boolean mP2PListenrAdded = false;
	private Map<String, String> mHeaders = null;
	
	/**
	 * create 0， play 1， pause 2， stop 5， close 3， release 4
	 */
	public static final int PLAYER_STATE_PLAYING = 1;
	public static final int PLAYER_STATE_PAUSE = 2;
	private static final int PLAYER_STATE_CREATE = 0;
	private static final int PLAYER_STATE_CLOSE = 3;
	public static final int PLAYER_STATE_RELEASE = 4;
	private static final int PLAYER_STATE_STOP = 5;
	/**
	 * Java-side playback state; isPlaying answers from it, and both postEventFromNative and
	 * handleMessage drop events once it is RELEASE.
	 */
	int mPlayerState = 0;

	private ICallBackForP2P mP2PCallback = null;

	/**
	 * Width and height come only from ON_VIDEO_SIZE_CHANGED and stay 0 until that event arrives.
	 */
	int mVideoWidth = 0;
	int mVideoHeight = 0;
	/**
	 * True between begin and end of buffering; pause reads it to post PAUSE_HIDE_LOADING.
	 */
	boolean mBufferStart = false;
	/**
	 * One-shot flag for onVideoStartShowing, armed again by setDataSource and by setDisplay with a
	 * surface.
	 */
	boolean mVideoShow = true;
	/**
	 * Set when playback completes; the next start seeks back to 0 when this is set and the state
	 * is PAUSE.
	 */
	boolean mCompletion =false;
	private boolean mSurfaceAttached = false;
	/**
	 * True from a successful open in setDataSource until release, and also while detached, so a
	 * new surface can reopen mUrl.
	 */
	private boolean mVideoOpen = false;
	/**
	 * True after detachOpenPlayer has closed native playback; it keeps close from running twice
	 * and makes attachOpenPlayer reopen.
	 */
	private boolean mVideoClose = false;
	/**
	 * Set by ON_PREPARED and used up at the next size change, which is where onPrepared is fired.
	 */
	boolean mVideoPrepare = false;
	/**
	 * Parsed from the path; the error handler compares it with free storage.
	 */
	private long mFileSize = 0;

	private AudioTrackManager mAudioTrack = null;
	private Surface mSurface = null;

	// flag screen on
	private boolean mScreenOnWhilePlaying = true;
	private boolean mStayAwake = false;
    
    /**
     * Values are the native event codes passed as the message what; the local codes 0x10, 0x11 and
     * 0x1C share this space and do not clash with 1 to 15.
     */
    static final int ON_PREPARED = 1;
	static final int ON_CLOSED = 2;
	static final int ON_COMPLETION = 3;
	static final int ON_BEGIN_BUFFERING = 4;
	static final int ON_END_BUFFERING = 5;
	static final int ON_BUFFERING_UPDATE = 6;
	static final int ON_VIDEO_SIZE_CHANGED = 7;
	static final int ON_PREVIEW_STARTED = 8;
	static final int ON_PREVIEW_CAPTURED = 9;
	static final int ON_PREVIEW_STOPPED = 10;
	static final int ON_NOTIFY_SEEK_POSITION = 11;
	static final int ON_NOTIFY_READ_INDEX = 12;
	public static final int ON_ERROR = 13;
	static final int ON_SEEK_COMPLETE = 14;
    static final int ON_HDTOQVOD = 15;
    /**
     * These travel as arg1 of an ON_ERROR message and get shifted like native codes:
     * ON_SURFACE_ERROR -24 reaches the error listener as -100024.
     */
    public static final int ON_HDTOQVOD_ERROR = -23;
    public static final int ON_SURFACE_ERROR = -24;
    private EventHandler mEventHandler;
    public static final String UPDATEINFO_KEY_URL = "URL";
    public static final String UPDATEINFO_KEY_MD5 = "MD5";
    public static final int E_P2P_STATE_INITED = 0x1C;
    
	final static int PAUSE_HIDE_LOADING = 0x10;
	final static int START_DRAWFRAME_MSG = 0x11;

	static {
		LogUtils.d(TAG, "QVOD so");
	}

	/**
	 * The handler is bound first so that events raised during native setup have somewhere to go;
	 * the native calls run in the order class init, setup, create, and may raise
	 * UnsatisfiedLinkError, which getInstance catches.
	 */
	public NativePlayerN() throws UnsatisfiedLinkError {
		Looper looper = Looper.myLooper();
        if (looper != null) {
            mEventHandler = new EventHandler(looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                mEventHandler = new EventHandler(looper);
            } else {
                mEventHandler = null;
            }
        }
        classInitNative();
        playernative_setup();
        int result = playercreate();
        
        LogUtils.d(TAG,"playercreate:" + result);
        mPlayerState = PLAYER_STATE_CREATE;

	}

	/**
	 * Returns null when building the instance fails on a native link error.
	 */
	public static NativePlayerN getInstance() {
		if (sInstance == null) {
			LogUtils.d(TAG, "create NativePlayerN");
			try {
				sInstance = new NativePlayerN();
			} catch (UnsatisfiedLinkError e) {
				LogUtils.e(TAG, e);
				e.printStackTrace();
				sInstance = null;
			}

		}
		return sInstance;
	}

    private int actionFromNative(int ae, int frame_back, int frame_front) {
        return 0;
    }
    
	public int getAudioData(byte[] buf, int maxlen) {
		 return getNativeAudioData(buf, maxlen);
	}

	/**
	 * The stored player is passed as the first argument of every listener callback; the call does
	 * nothing when no handler was built.
	 */
	public void setIMediaplayer(IMediaPlayer player) {
		if (mEventHandler != null)
			mEventHandler.mMediaPlayer = player;
	}

	public void setP2pService(IP2PManager p2p) {
		mP2pInstance = p2p;
	}

	/**
	 * A surface resets the state to CREATE, arms start-showing again and attaches; null closes
	 * native playback and detaches while keeping the source marked open.
	 */
	public void setDisplay(Surface surface) {
		mSurface = surface;
		if (surface != null) {
			mPlayerState = PLAYER_STATE_CREATE;
			mVideoShow = true;
			attachOpenPlayer();
		} else {
			mVideoShow = false;
			LogUtils.d(TAG, "SurfaceHolder is null, pause, stop");
			detachOpenPlayer();
		}
	}

	/**
	 * Only the first call takes effect until release clears mVideoOpen; the audio track is rebuilt
	 * each time. A null path stores the headers and returns without opening, and a path with no
	 * 40-character segment skips P2P and opens directly.
	 */
	public void setDataSource(String path, Map<String, String> headers)
			throws Exception {

		if (mVideoOpen) {
			LogUtils.d(TAG, "setDataSource:video open");
			return;
		}

		if (mAudioTrack != null)
			mAudioTrack.release();
		mAudioTrack = new AudioTrackManager(this);

		mFileSize = 0;
		mBufferStart = false;
		mVideoShow = true;
		mUrl = path;
		int isRemote = 0;

		LogUtils.d(TAG, "path:" + path);

		mHeaders = headers;
		if (mHeaders != null) {
			String ua = mHeaders.get("user-agent");
			LogUtils.d(TAG, "ua:" + ua);
		}
		if (path == null) {
			return;
		}
		if (path.startsWith("qvod://")) {
			// qvod://SIZE|HASH...
			int pipe_index = path.indexOf('|');
			// Fewer than 40 characters after the pipe throws StringIndexOutOfBoundsException, and
			// a non-numeric size throws NumberFormatException.
			mHash = path.substring(pipe_index + 1, pipe_index + 1 + 40);
			LogUtils.d(TAG,"mHash:" + mHash);
			mFileSize = Long.parseLong(path.substring(7, pipe_index));
			mP2pState = mP2pInstance.getState();
			LogUtils.d(TAG, "P2pState:" + mP2pState);
			// With no handler or a P2P state other than 1, the method returns before playeropen,
			// so mVideoOpen stays false.
			if (mEventHandler != null && (mP2pState == 1)) {
				mP2pInstance.playStarted(mHash);
			} else {
				return;
			}
		} else {
			// The first segment of exactly 40 characters is taken as the hash; for
			// ".../1048576/<hash>/name" the all-digit segment before it gives mFileSize 1048576,
			// and otherwise the size stays 0.
			String[] list = path.split("/");
			int size = list.length;
			for (int i = 0; i < size; i++) {
				int len = list[i].length();
				if (len == 40) {
					mHash = list[i];
					if (i > 0 && TextUtils.isDigitsOnly(list[i - 1])) {
						mFileSize = Long.parseLong(list[i - 1]);
					}
					mP2pState = mP2pInstance.getState();
					LogUtils.d(TAG, "P2pState:" + mP2pState);
					if (mEventHandler != null && mP2pState == 1) {
						mP2pInstance.playStarted(mHash);
					} else {
						return;
					}
					break;
				}
			}
		}

		LogUtils.d(TAG, "playeropen");
		// isRemote is 1 for the http, https and qvod schemes and 0 for anything else.
		if (path.startsWith("http://") || path.startsWith("https://") || path
				.startsWith("qvod://")) {
			isRemote = 1;
		}
		playeropen(path, 0, isRemote, 0);
		mVideoOpen = true;
		mVideoClose = false;

		// Attaches at once if a valid surface was set earlier; otherwise it reports
		// ON_SURFACE_ERROR, and a later setDisplay attaches through attachOpenPlayer.
		if (mSurface != null && mSurface.isValid()) {
			if (mSurfaceAttached == false) {
				LogUtils.d(TAG,"playerattach");
				playerattach(mSurface);
				mSurfaceAttached = true;
			}
		} else {
			sendMessage(ON_ERROR, ON_SURFACE_ERROR);
		}

	}

	/**
	 * Acts only when a source is open and no surface is attached; after a detach has closed
	 * playback it opens mUrl again before attaching.
	 */
	private void attachOpenPlayer() {

		if (mVideoOpen && mSurfaceAttached == false) {
			int isRemote = 0;
			String path = mUrl;
			if ((path.startsWith("http://") || path.startsWith("https://") || path
					.startsWith("qvod://"))) {
				isRemote = 1;
			}

			if (mVideoClose) {
				playeropen(path, 0, isRemote, 0);
				mVideoClose = false;
			}

			if (mSurface != null && mSurface.isValid()) {
				LogUtils.d(TAG, "playerattach");
				playerattach(mSurface);
				mSurfaceAttached = true;
				mVideoClose = false;
			} else {
				sendMessage(ON_ERROR, ON_SURFACE_ERROR);
			}
		}
	}

	/**
	 * Closing is guarded by mVideoClose so it runs once per open, and detaching is guarded by
	 * mSurfaceAttached; mVideoOpen is left set so the next surface reopens.
	 */
	private void detachOpenPlayer() {
		LogUtils.d(TAG, "detachOpenPlayer");
		mBufferStart = false;
		if(mVideoClose == false)
		{
			int ret = playerclose();
			LogUtils.d(TAG, "playerclose:" + ret);

			mVideoClose = true;
		}
		if (mSurfaceAttached) {
			playerdetach();
			mSurfaceAttached = false;
		}

		mSurface = null;
	}

	/**
	 * A completed, paused player is rewound to 0 first. Native play runs only when the Java state
	 * is not PLAYING, and the state becomes PLAYING in every case.
	 */
	public void start() throws IllegalStateException {
		LogUtils.d(TAG, "playerplay");
		if (mCompletion==true && mPlayerState == PLAYER_STATE_PAUSE) {
			LogUtils.d(TAG, "playerseek 0");
			playerseek(0);
		}
		if (isPlaying() == false) {
			if (mAudioTrack != null) {
				mAudioTrack.play();
			}
			playerplay();
		}
		mCompletion = false;
		mPlayerState = PLAYER_STATE_PLAYING;
	}

	public void pause() throws IllegalStateException {
		LogUtils.d(TAG, "playerpause");
		// Posting PAUSE_HIDE_LOADING makes the handler fire onHaveVideoData and clear
		// mBufferStart, so a pause during buffering does not leave the buffering state open.
		if (mBufferStart) {
			sendMessage(PAUSE_HIDE_LOADING, PAUSE_HIDE_LOADING);
		}
		if (isPlaying()) {
			if (mAudioTrack != null) {
				mAudioTrack.pause();
			}
			playerpause();
		}
		mPlayerState = PLAYER_STATE_PAUSE;
	}

	public void stop() throws IllegalStateException {
		LogUtils.d(TAG, "stop");
	}

	/**
	 * Clearing the hash makes the notice one-shot, so a later release does not repeat it.
	 */
	public void playStoped() {
		if (mP2pInstance != null && mHash != null) {
			mP2pInstance.playStoped(mHash);
			mHash = null;
		}
	}

	public void release() throws IllegalStateException {
		mVideoPrepare = false;
		mVideoOpen = false;
		// Set before anything else so that events already queued are dropped by handleMessage.
		mPlayerState = PLAYER_STATE_RELEASE;
		LogUtils.d(TAG, "release");
		if (mAudioTrack != null) {
			mAudioTrack.release();
			mAudioTrack = null;
		}

		// Skips closing when detachOpenPlayer already closed; mVideoClose is reset afterwards so
		// the next open starts from a clean state.
		if (mVideoClose == false) {
			int ret = playerclose();
			LogUtils.d(TAG, "playerclose:" + ret);

		}
		if (mP2pInstance != null && mHash != null) {
			mP2pInstance.playStoped(mHash);
			mHash = null;
		}

		if (mSurfaceAttached) {
			playerdetach();
			mSurfaceAttached = false;
		}
		mVideoClose = false;
		mSurface = null;

	}

	public void reset() throws IllegalStateException {
		LogUtils.d(TAG, "_reset");
		_reset();
	}

	/**
	 * The native query runs, but its result is not used; the answer comes only from mPlayerState.
	 */
	public boolean isPlaying() throws IllegalStateException {
		playerIsPlaying();
		return (mPlayerState == PLAYER_STATE_PLAYING);
	}

	public void seekTo(int msec) throws IllegalStateException {
        LogUtils.d(TAG, "seekTo:" + msec);
		// The native seek takes seconds, so 90500 ms becomes 90 by integer division; seek-complete
		// is posted right after the native call returns.
		playerseek(msec / 1000);
		sendMessage(
				ON_SEEK_COMPLETE, ON_SEEK_COMPLETE);
		
	}

	public int getCurrentPosition() throws IllegalStateException {
		// Native times are in whole seconds: 90 becomes 90000 ms.
		return playergetCurrentTime() * 1000;
	}

	public int getDuration() throws IllegalStateException {
		LogUtils.d(TAG, "playergetDuration");
		return playergetDuration() * 1000;
	}

	public String getData(int what) {
		String engine = "QVOD";
		// What value 0 returns the native video rate as a decimal string; any other value returns
		// the fixed engine label.
		if (what == 0) {
			engine = Integer.toString(getVideoRate());
		}
		return engine;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(
			IMediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnBufferingUpdateListener(
			IMediaPlayer.OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnVideoSizeChangedListener(
			IMediaPlayer.OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	public void setOnSeekCompleteListener(
			IMediaPlayer.OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	public void setOnVideoStartShowingListener(
			IMediaPlayer.OnVideoStartShowingListener listener) {
		mOnVideoStartShowingListener = listener;
	}

	public void setPlayerListener(IMediaPlayer.PlayerListener listener) {
		playerListener = listener;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(
			IMediaPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public int getVideoWidth() {
		// The native result is not used; the value returned is the last size that
		// ON_VIDEO_SIZE_CHANGED delivered.
		playergetVideoWidth();
		return mVideoWidth;
	}

	public int getVideoHeight() {
		playergetVideoHeight();
		return mVideoHeight;

	}

	// call by native
	void postEventFromNative(int what, int arg1, int arg2) {
		// Delivery happens later, on the handler's thread; events are dropped when there is no
		// handler or after release.
		LogUtils.d(TAG, "postEventFromNative, what=" + what + ",arg1="+arg1+",arg2="+arg2);
		if (mEventHandler != null) {
			if (mPlayerState != PLAYER_STATE_RELEASE) {
				Message m = mEventHandler.obtainMessage(what, arg1, arg2);
				mEventHandler.sendMessage(m);
			}
		}
	}

	/**
	 * Runs on the looper thread and changes the outer player's flags, so those flags are read and
	 * written across threads.
	 */
	private class EventHandler extends Handler {
		public IMediaPlayer mMediaPlayer = null;

		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			LogUtils.d(TAG, "qvodplayer receive msg:[" + msg + "]");
			// Messages queued before release can still arrive afterwards, and this check drops
			// them.
			if (mPlayerState == PLAYER_STATE_RELEASE) {
				LogUtils.d(TAG,"qvod  handleMessage error ");
				return;
			}

			boolean error_was_handled;
			switch (msg.what) {
			case ON_PREPARED:
				// Only records that preparation happened; onPrepared waits for the first video
				// size so that listeners see real dimensions.
				mVideoPrepare = true;
				break;

			case ON_CLOSED:
				LogUtils.d(TAG, "qvod player closed");
				break;
			case ON_COMPLETION:
				// Completion and the PAUSE state are recorded only when a completion listener
				// exists.
				if (mOnCompletionListener != null) {
					mCompletion = true;
					mPlayerState = PLAYER_STATE_PAUSE;
					mOnCompletionListener.onCompletion(mMediaPlayer);
				}
				break;

			// Covers ON_ERROR and three raw negative codes; onVideoStartShowing fires first. When
			// no error listener exists or the listener returns false, playback is ended through
			// onCompletion.
			case ON_ERROR:
			case -100020:
			case -100021:
			case -100022:
				LogUtils.d(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
				error_was_handled = false;
				if (mOnVideoStartShowingListener != null) {
					mOnVideoStartShowingListener.onVideoStartShowing(mMediaPlayer);
				}
				
				if (mOnErrorListener != null) {
					// native error codes are shifted by -100000 before reporting
					if(msg.what == ON_ERROR) {
						msg.arg1 -= 100000;
					}

				       // For example, native arg1 -4 becomes -100004; if mFileSize is more than
				       // free storage, it is reported as -100020 instead.
				       if(msg.arg1 == -100004 && mFileSize>FileUtils.getSdcardFreeSpace()) {
				            	msg.arg1 = -100020;
				       }

					error_was_handled = mOnErrorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
				}
				if (mOnCompletionListener != null && !error_was_handled) {
					mOnCompletionListener.onCompletion(mMediaPlayer);
				}
				break;

			case ON_BEGIN_BUFFERING:
				LogUtils.d(TAG, "ON_BEGIN_BUFFERING");
				if (playerListener != null) {
					playerListener.onNoVideoData(mMediaPlayer);
				}
				mBufferStart = true;
				break;
			case ON_END_BUFFERING:
				LogUtils.d(TAG, "ON_END_BUFFERING");
				if (playerListener != null) {
					playerListener.onHaveVideoData(mMediaPlayer);
				}
				mBufferStart = false;
				break;

			case ON_BUFFERING_UPDATE:
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(mMediaPlayer, 790, msg.arg1);
				}
				break;

			// Besides storing the size, this event fires a deferred onPrepared, fires
			// start-showing once per armed flag, ends any pending buffering with onNoVideoData,
			// and schedules frame drawing 200 ms later.
			case ON_VIDEO_SIZE_CHANGED:
				LogUtils.d(TAG, "ON_VIDEO_SIZE_CHANGED");
				mVideoWidth = msg.arg1;
				mVideoHeight = msg.arg2;
				if (mOnVideoSizeChangedListener != null) {
					mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer, msg.arg1, msg.arg2);
				}

				if (mOnPreparedListener != null && mVideoPrepare == true) {
					mOnPreparedListener.onPrepared(mMediaPlayer);
					mVideoPrepare = false;
				}
				if (mOnVideoStartShowingListener != null && mVideoShow == true) {
					LogUtils.d(TAG, "ON_VIDEO_SIZE_CHANGED:onVideoStartShowing");
					mVideoShow = false;
					mOnVideoStartShowingListener.onVideoStartShowing(mMediaPlayer);
				}
				if (mBufferStart && playerListener!=null) {
					LogUtils.d(TAG, "ON_VIDEO_SIZE_CHANGED:onNoVideoData");
					mBufferStart = false;
					playerListener.onNoVideoData(mMediaPlayer);
				}
				
				if(mEventHandler != null)
				{
					this.sendEmptyMessageDelayed(START_DRAWFRAME_MSG, 200);
				}
				 
				break;

			case PAUSE_HIDE_LOADING:
				LogUtils.d(TAG, "PAUSE_HIDE_LOADING");
				if (playerListener!=null) {
					playerListener.onHaveVideoData(mMediaPlayer);
				}
				mBufferStart = false;
				break;
			case START_DRAWFRAME_MSG :
				startDrawFrame();
			    break;
			case ON_SEEK_COMPLETE:
				if (mOnSeekCompleteListener != null) {
					mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
				}
				break;
			case E_P2P_STATE_INITED:
			{
				if(mP2pInstance!=null)
				{
					LogUtils.d(TAG, "E_P2P_STATE_INITED ");
					mP2pInstance.setCanUse3G(true);
					sendP2PEvnet(E_P2P_STATE_INITED, 0);
				}
			}
			break;
			default:
				LogUtils.d(TAG, "Unknown message type " + msg.what);
			}
		}
	}

	IMediaPlayer.OnPreparedListener mOnPreparedListener;

	IMediaPlayer.OnCompletionListener mOnCompletionListener;

	private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

	IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

	IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

	IMediaPlayer.OnVideoStartShowingListener mOnVideoStartShowingListener;

	IMediaPlayer.PlayerListener playerListener;

	IMediaPlayer.OnErrorListener mOnErrorListener;

	IMediaPlayer.OnInfoListener mOnInfoListener;

	public int notifySeekPosition(long offset) {
		LogUtils.d(TAG, "notifySeekPosition:" + offset);
		return -1;
	}

	/**
	 * Passes the offset to the P2P manager under the current hash; returns 0 when no manager is
	 * set.
	 */
	public int notifyIndexPosition(long offset) {
		int ret = 0;
		LogUtils.d(TAG, "notifyIndexPosition:" + offset);
		if (mP2pInstance != null) {
			ret = mP2pInstance.setFileIndexPosition(mHash, offset);
		}
		return ret;
	}

	/**
	 * Returns 0 when no P2P manager is set.
	 */
	public int getDownloadSpeed() {
		int rate = 0;
		if (mP2pInstance != null) {
			LogUtils.d(TAG, "getDownloadSpeed, mHash:" + mHash);
			rate = mP2pInstance.queryDownloadRateByHash(mHash);
		}
		LogUtils.d(TAG, "getDownloadSpeed:" + rate);
		return rate;
	}

	public void fillPreviewField(int width, int height, int stride, int format,
			int bitrate, int samplingrate, double duration,
			String artist, String title, String album) {

	}

	private void onPictureSize(int width, int height, int stride)
	{

	}

	/**
	 * Releases native resources when the object is collected.
	 */
	@Override
	protected void finalize() {
		playernative_release();
	}

	public void pause_player_and_download() {
		pause();
	}

	public static void setCachePath(String path) {
		mCachePath = path;
	}

	/**
	 * Posts with arg2 0 and does nothing when no handler exists; handleMessage still drops the
	 * message after release.
	 */
	public void sendMessage(int action, int arg1) {
		if (mEventHandler != null) {
			Message m = mEventHandler.obtainMessage(action, arg1, 0);
			mEventHandler.sendMessage(m);
		}
	}

	/**
	 * Returns an empty map when no upgrade info exists, or else URL and MD5 entries under the
	 * public keys.
	 */
	public static Map<String, String> getUpdateInfo() {
		Map<String, String> info = new HashMap<String, String>();
		UpdateInfo upgradeinfo = UpgradeHelper
				.getUpgradeFullVerInfo();
		if (upgradeinfo != null) {
			info.put (UPDATEINFO_KEY_URL, upgradeinfo.url);
			info.put (UPDATEINFO_KEY_MD5, upgradeinfo.md5);
		}
		return info;

	}

	/**
	 * A non-null listener resets the state to CREATE.
	 */
	public void setP2PListener(ICallBackForP2P listener) {
		mP2PCallback = listener;
		
		if(listener != null)
		{
			mPlayerState = PLAYER_STATE_CREATE;
		}
	}

	/**
	 * Does nothing until setP2PListener has set a callback.
	 */
	void sendP2PEvnet(int msg_what, int arg) {
		if (mP2PCallback != null) {
			mP2PCallback.onP2PEvent(msg_what, arg);
		}
	}

	public boolean isCompletion() {
		return mCompletion;
	}
	
    /**
     * Only drops the shared reference, so the next getInstance builds a new player; it does not
     * call release.
     */
    public void resetPlayer()
    {
    	sInstance = null;
    }

	private native static void classInitNative();

	private native void playernative_setup();

	public native int playercreate();

	private native void playernative_release();

	private native int playeropen(String url, double offset, int isRemote,
			int downloadEnable);

	private native int playerattach(Surface surfaceview);

	private native int playerpause();

	private native int playerplay();

	private native boolean playerIsPlaying();

	private native int playergetCurrentTime();

	private native int playergetDuration();

	private native int playergetVideoWidth();

	private native int playergetVideoHeight();

	private native int playerclose();

	private native int playerdetach();

	private native void _reset();

	/**
	 * Position in seconds: seekTo passes msec / 1000 and start passes 0.
	 */
	private native int playerseek(double position);

	private static native int getVideoRate();

	private static native int getAudioRate();

	public native static int getBytePerSample();

	public native static String getVersion();

	public native static int getChannelCount();

	public native static int getSamplingRate();

	private native int getNativeAudioData(byte[] buf, int maxlen);

	// used by preview

	private native int getPictureData(byte[] buf, int maxlen);

	public native int passActionToNative(String action);

	private native int startScreenshot();

	public native int startpreview(String url);

	private native boolean playerIsPreviewing();

	private native boolean playerIsPaused();

	private native boolean playerIsOpened();

	private native boolean playerIsClosed();

	private native int stoppreview();

	private native int getNativePreviewData(byte[] buf, int maxlen);

	private static native String getStat();

	private static native int playerSetMute(boolean isMute);

	/**
	 * Called from the handler 200 ms after each video size change.
	 */
	public native void startDrawFrame();
}
