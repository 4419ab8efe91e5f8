/*
 * Plays media through a native engine behind the IMediaPlayer interface, and supplies that engine
 * with network data from a download cache task. Most playback control calls (prepare, start,
 * pause, seek, release) forward to native methods. The engine pulls bytes back through seek and
 * fillBuffer, which read from the IWonderCacheTask that startDownload creates or reuses through
 * the shared cache manager. Native events arrive in postEventFromNative and are posted to an
 * EventHandler, which runs them on a looper thread and calls the registered listeners there. Cache
 * callbacks record HTTP status, file size and a pending error code, and that code replaces the
 * native one when a MEDIA_ERROR event is handled.
 */
package com.tencent.mtt.video.internal.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.utils.DeviceUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

public class WonderPlayer implements IMediaPlayer, IWonderCacheTaskOwner {
    /**
     * Values carried in Message.what by postEventFromNative and by the player's own posts;
     * EventHandler switches on them, so they have to agree with what the native side sends.
     */
    static final int MEDIA_HAVE_VIDEO_DATA = 10;
    static final int MEDIA_NO_VIDEO_DATA = 9;
    static final int MEDIA_INFO = 200;
    private static final String TAG = "WonderPlayer";
    static final int MEDIA_PLAYBACK_COMPLETE = 2;
    static final int MEDIA_PREPARED = 1;
    static final int MEDIA_BUFFERING_UPDATE = 3;
    static final int MEDIA_ERROR = 100;
    static final int MEDIA_SEEK_COMPLETE = 4;
    static final int MEDIA_SEEK_COMPLETE_SHOWING = 8;
    static final int MEDIA_SEEK_START = 7;
    static final int MEDIA_SET_VIDEO_SIZE = 5;
    static final int MEDIA_VIDEO_START_SHOWING = 6;
    static final int MEDIA_NOP = 0; // interface test message
    static final int MEDIA_TIMED_TEXT = 99;
    static final int MEDIA_NETWORK_DISCONNECTION = 11;
    /**
     * Static, so every construction overwrites it with the result of native_init; it stays -1
     * until the first player is built.
     */
    private static int mVersion = -1;

    /**
     * Fallback storage folder for startDownload when the caller passes an empty directory; it
     * stays null until setVideoCacheDir is called.
     */
    private String mVideoCacheDir = null;

    public static int getVersion() {
        return mVersion;
    }

    /**
     * Any Throwable from the constructor (which runs native_init) or from setupDecode is logged
     * and turns into a null result, so callers must check for null before use.
     */
    public static WonderPlayer newInstance(int cputype, int videoType) {
        WonderPlayer wp = null;
        try {
            wp = new WonderPlayer();
            wp.setupDecode(cputype, videoType);
        } catch (Throwable e) {
            LogUtils.e(TAG, e);
            e.printStackTrace();
            wp = null;
        }
        return wp;

    }

    /**
     * Overwritten from arg1 of MEDIA_PREPARED, where any nonzero value counts as live.
     */
    boolean misLiveStreaming = false;

    /**
     * Task that fillBuffer, seek and the statistics getters read from. It is null before
     * startDownload and after stopCacheTask; those readers then return -1 or -2.
     */
    private IWonderCacheTask mCacheTask;

    // Fields managed by native code
    private int mListenerContext;
    /**
     * EventHandler drops every event while this is zero. Native code reaches these fields by name
     * through JNI, so renaming them breaks that binding.
     */
    int mNativeContext;
    private int mNativeSurfaceTexture;

    /**
     * Events are delivered on the constructing thread's looper if it has one, otherwise on the
     * main looper. With no looper at all the handler is null and native events are dropped. The
     * audio callback must exist before setupDecode, because native_setup receives it; newInstance
     * runs setupDecode right after construction.
     */
    public WonderPlayer() throws Exception, Error {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        misLiveStreaming = false;
        mIsUseFileCache = true;

        WonderCacheManager.init();
        // audio callback handed to native setup
        mAudioTrackCallBack = new AudioTrackCallBack();

        mVersion = native_init();
        LogUtils.d(TAG, "wp version is " + mVersion);
    }

    /**
     * A non-null holder re-enables fillBuffer. A null holder during preparation stops the whole
     * cache task and clears mPreparing. A null holder at any other time only makes fillBuffer
     * return -2, leaving the download task alive. Keep-screen-on is then recomputed for the new
     * holder.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        Surface surface;
        if (sh != null) {
            surface = sh.getSurface();
            resumeFillBuffer();
        } else {
            surface = null;
            if (mPreparing) {
                stopCacheTask();
                mPreparing = false;
            } else {
                stopFillBuffer();
            }
        }

        _setVideoSurface(surface);

        updateSurfaceScreenOn();
    }

    @Override
    public void setWakeMode(Context context, int mode) {
    }

    @Override
    public void setSurface(Surface surface) {
        // Keep-screen-on can only be applied through a SurfaceHolder. Clearing the holder below
        // makes updateSurfaceScreenOn a no-op.
        if (mScreenOnWhilePlaying && surface != null) {
            LogUtils.d(TAG, "setScreenOnWhilePlaying(true) is ineffective for Surface");
        }
        mSurfaceHolder = null;
        _setVideoSurface(surface);
        updateSurfaceScreenOn();
    }

    /**
     * The flag is set only after the native call returns, so a throwing _prepareAsync leaves it
     * false. MEDIA_PREPARED and MEDIA_ERROR clear it again.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        _prepareAsync();
        mPreparing = true;
    }

    @Override
    public void prepareAsyncEx() throws IllegalStateException {
        prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        LogUtils.d(TAG, "important time start() url = " + mVideoURL);
        // The download is resumed without a network-change check before native start, so data can
        // flow once the engine begins pulling.
        if (mCacheTask != null) {
            mCacheTask.resume(false);
        }
        _start();
    }

    @Override
    public void stop() throws IllegalStateException {
        _stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        LogUtils.d(TAG, "pause()");
        _pause();
    }

    @Override
    public void pause_player_and_download() throws IllegalStateException {
        LogUtils.d(TAG, "pause_player_and_download()");
        // The download is paused first, then native playback, so no more bytes are fetched while
        // playback is paused.
        if (mCacheTask != null) {
            mCacheTask.pause(false);
        }
        _pause_player_and_download();
    }

    @Override
    public void set_pause_when_back() throws IllegalStateException {
        _set_pause_when_back();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Work happens only on a real change. The screen stays on only when both this flag and
        // mStayAwake are true and a holder is attached.
        if (mScreenOnWhilePlaying != screenOn) {
            if (screenOn && mSurfaceHolder == null) {
                LogUtils.d(TAG, "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }

    @Override
    public boolean isLiveStreaming() {
        return misLiveStreaming;
    }

    /**
     * With no SurfaceHolder nothing is changed. Otherwise the holder's keep-screen-on follows the
     * conjunction of the two flags.
     */
    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }

    /**
     * mDestroying is set first, so startDownload refuses new tasks and later MEDIA_ERROR events
     * are ignored. The cache task is stopped before the shared manager is cleared. Listeners are
     * nulled before _release, so events still queued in the handler find no listener to call.
     */
    @Override
    public void release() {
        LogUtils.d(TAG, "release()");
        mDestroying = true;
        stopCacheTask();

        // clear the task cache when media player release
        IWonderCacheTaskMgr wcm = VideoManager.getInstance().getWonderCacheMgr();
        // This clears the manager obtained from VideoManager's singleton, not just this player's
        // task.
        wcm.clear();

        updateSurfaceScreenOn();
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
        mOnTimedTextListener = null;
        _release();
        LogUtils.d(TAG, "WDP:WonderPlayer exited!!!!!!");
    }

    private boolean mDestroying = false;

    public boolean isDestroying() {
        return mDestroying;
    }

    /**
     * Reset marks the player as destroying just as release does, stops the cache task, resets
     * native state, then removes every pending handler message so no queued event reaches a
     * listener afterwards.
     */
    @Override
    public void reset() {
        LogUtils.d(TAG, "reset()");
        mDestroying = true;
        stopCacheTask();
        _reset();
        LogUtils.d(TAG, "WDP:WonderPlayer reseted!!!!!!");
        mEventHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public String getData(int type) {
        // Returns "" when the native side gives null; otherwise the bytes are decoded with the
        // platform default charset.
        String result = "";
        byte[] data = getQualityData(type);
        if (data != null) {
            result = new String(data);
        }
        LogUtils.d("bitrate", result);
        return result;
    }

    @Override
    public byte[] getByteData(int type) {
        return getQualityData(type);
    }

    public void setVideoCacheDir(String dir) {
        // A null directory is ignored.
        if (dir != null && !dir.equals(mVideoCacheDir)) {
            mVideoCacheDir = dir;
        }
    }

    public String getWebTitle() {
        return mWebTitle;
    }

    public void setWebTitle(String title) {
        mWebTitle = title;
    }

    private static boolean availableMimeTypeForExternalSource(String mimeType) {
        // Only the SubRip text MIME type is accepted.
        return MEDIA_MIMETYPE_TEXT_SUBRIP.equals(mimeType);
    }

    /**
     * Unspecified media player error.
     * @see android.media.MediaPlayer.OnErrorListener
     */
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    /**
     * Media server died. In this case, the application must release the MediaPlayer object and instantiate a new one. @see
     * android.media.MediaPlayer.OnErrorListener
     */
    public static final int MEDIA_ERROR_SERVER_DIED = 100;

    /**
     * The video is streamed and its container is not valid for progressive playback i.e the video's index (e.g moov atom) is not at the start of the
     * file.
     * @see android.media.MediaPlayer.OnErrorListener
     */
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    /**
     * Unspecified media player info.
     * @see android.media.MediaPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_UNKNOWN = 1;

    public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;

    /**
     * The video is too complex for the decoder, it can't decode frames fast
     * enough. Possibly only the audio plays fine at this stage.
     * @see android.media.MediaPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

    /**
     * MediaPlayer is temporarily pausing playback internally in order to buffer more data.
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;

    /**
     * MediaPlayer is resuming playback after filling buffers.
     */
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    /**
     * Bad interleaving means that a media has been improperly interleaved or not interleaved at all, e.g has all the video samples first then all the
     * audio ones. Video is playing but a lot of disk seek may be happening.
     * @see android.media.MediaPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;

    /**
     * The media cannot be seeked (e.g live stream)
     * @see android.media.MediaPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

    /**
     * A new set of metadata is available.
     * @see android.media.MediaPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;

    /**
     * Timed text could not be handled.
     * @see android.media.MediaPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;

    /**
     * Both this flag and mStayAwake must be true for updateSurfaceScreenOn to keep the screen on.
     */
    private boolean mScreenOnWhilePlaying;
    private boolean mStayAwake;
    /**
     * Replaced by the "user-agent" header in setDataSource, which makes it null when headers are
     * given without that key.
     */
    private String mUA = "";
    private SurfaceHolder mSurfaceHolder;
    EventHandler mEventHandler;
    IMediaPlayer.OnPreparedListener mOnPreparedListener;
    IMediaPlayer.OnCompletionListener mOnCompletionListener;
    IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    IMediaPlayer.OnErrorListener mOnErrorListener;
    IMediaPlayer.OnInfoListener mOnInfoListener;
    IMediaPlayer.OnVideoStartShowingListener mOnVideoStartShowingListener;
    private static final int INVOKE_ID_ADD_EXTERNAL_SOURCE = 2;
    private static final int INVOKE_ID_ADD_EXTERNAL_SOURCE_FD = 3;
    private static final int INVOKE_ID_DESELECT_TRACK = 5;
    private static final int INVOKE_ID_GET_TRACK_INFO = 1;
    private static final int INVOKE_ID_SELECT_TRACK = 4;
    private static final int INVOKE_ID_SET_VIDEO_SCALE_MODE = 6;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;

    private OnTimedTextListener mOnTimedTextListener;
    IMediaPlayer.PlayerListener mPlayerListener;
    public static final String MEDIA_MIMETYPE_TEXT_SUBRIP = "application/x-subrip";

    private boolean mPrivateBrowsing = false;

    /**
     * True from prepareAsync until the first MEDIA_PREPARED or MEDIA_ERROR. It decides whether
     * setDisplay(null) stops the cache task or only pauses pulling.
     */
    boolean mPreparing = false;

    private String mVideoURL = "";
    private String mWebTitle = "";
    private String mJumpUrl = null;
    /**
     * Copied from the task in stopCacheTask, so these statistics survive after the task reference
     * is dropped.
     */
    private long mDownloadedSize = 0;
    private long mDownloadCostTime = 0;
    /**
     * Running total of bytes handed out by fillBuffer; notiFilledProgress compares it with the
     * size at the last report.
     */
    private long mBufferFilledSize = 0;
    private int mNotifiedFilledSize = 0;
    /**
     * Recomputed in notiFilledProgress before each report: 512 KiB for video type 0, otherwise 256
     * KiB.
     */
    private int mCacheEnoughSize = 512 * 1024;
    private int mHttpStatus = -1;
    /**
     * Zero means no pending error. It is set by onCacheError, seek and fillBuffer, and cleared in
     * setDataSource. When nonzero it replaces the native arg1 in MEDIA_ERROR.
     */
    int mErrorCode = 0;
    private String mExepStack = "";

    /**
     * Defaults that hold until onCacheInfo copies the real values from a task.
     */
    private boolean mIsSupportResume = true;
    private long mFileSize = -1;
    /**
     * Returned by isUseFileCache while no task exists; stopCacheTask refreshes it from the task
     * being stopped.
     */
    private boolean mIsUseFileCache = true;

    public interface OnTimedTextListener {
        /**
         * Called to indicate an avaliable timed text
         * 
         * @param mp the MediaPlayer associated with this callback
         * @param text the timed text sample which contains the text needed to be displayed and the display format.
         */
        public void onTimedText(IMediaPlayer mp, String text);
    }

    public native void setAudioStreamType(int streamtype);

    public native void setLooping(boolean looping);

    public native boolean isLooping();

    @Override
    public native boolean isPlaying();

    @Override
    public native void seekTo(int msec) throws IllegalStateException;

    public native void setVolume(float leftVolume, float rightVolume);

    @Override
    public native int getVideoWidth();

    @Override
    public native int getVideoHeight();

    @Override
    public native int getCurrentPosition();

    @Override
    public native int getDuration();

    public native void nativeSetCachePlay(boolean cachePlay);

    @Override
    public void setupDecode(int cputype, int videoType) {
        // native_setup takes videoType before cpuType, the reverse of this method's parameters.
        // The player is passed as a WeakReference, and postEventFromNative unwraps that same
        // reference.
        native_setup(new WeakReference<WonderPlayer>(this), mAudioTrackCallBack, videoType, cputype);
    }

    public native void prepare() throws IOException, IllegalStateException;

    public static native void nativeSetCPUType(int cputype);

    private static native void nativeSetMachineModel(String machineModel);

    /**
     * Passes the machine model string through to native code unchanged.
     */
    public static void setMachineModel(String machineModel) {
        nativeSetMachineModel(machineModel);
    }

    public void getMetadata(boolean update_only, boolean apply_filter) {
    }

    private native void _setVideoSurface(Surface surface);

    private native void _start() throws IllegalStateException;

    private native void _stop() throws IllegalStateException;

    private native void _pause() throws IllegalStateException;

    private native void _pause_player_and_download() throws IllegalStateException;

    private native void _set_pause_when_back() throws IllegalStateException;

    private native void _prepareAsync() throws IllegalStateException;

    private native void _release();

    private native void _reset();

    @Override
    public void setDataSource(Context context, Uri uri, Map<String,String> headers)
        throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // Header handling: Boolean.parseBoolean yields false for a missing private-browsing
        // header, and a non-numeric varIndex throws NumberFormatException out of this method. A
        // URI with no scheme or the "file" scheme goes to native as a string. Other schemes are
        // first opened through the ContentResolver and passed as a descriptor; a SecurityException
        // or IOException falls back to the string form.
        LogUtils.d(TAG, "setDataSource()");
        LogUtils.d(TAG, "ua:" + (null != headers ? headers.get("user-agent") : "null"));
        mErrorCode = 0;
        int varIndex = -1;
        if (headers != null) {
            mUA = headers.get("user-agent");
            mPrivateBrowsing = Boolean.parseBoolean(headers.get("private-browsing-enabled"));
            String strVarIndex = headers.get("varIndex");
            LogUtils.d(TAG, "varIndex:" + strVarIndex);
            if (!TextUtils.isEmpty(strVarIndex)) {
                varIndex = Integer.parseInt(strVarIndex);
                LogUtils.d(TAG, "Integer varIndex:" + varIndex);
            }
        }
        // special index for MT6577 devices
        if (varIndex == -1 && DeviceUtils.isMT6577()) {
            varIndex = -1024;
        }
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            // mVideoURL is recorded only on the string paths; the descriptor path leaves its
            // previous value.
            mVideoURL = uri.toString();
            _setDataSource(uri.toString(), varIndex);
            return;
        }
        AssetFileDescriptor fd = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            fd = resolver.openAssetFileDescriptor(uri, "r");
            // A null descriptor returns without giving the native player any source.
            if (null == fd) {
                return;
            }
            // a negative declared length means the whole descriptor is used
            if (fd.getDeclaredLength() < 0) {
                setDataSource(fd.getFileDescriptor(), varIndex);
            } else {
                setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength(), varIndex);
            }
            return;
        } catch (SecurityException ex) {
            // fall back to the URL below
        } catch (IOException ex) {
            // fall back to the URL below
        } finally {
            // The descriptor is closed on every path, including after a successful native call.
            if (fd != null) {
                fd.close();
            }
        }

        mVideoURL = uri.toString();
        _setDataSource(uri.toString(), varIndex);
    }

    /**
     * Delegates with offset 0 and the large length below in place of a known length.
     */
    public void setDataSource(FileDescriptor fd, int varIndex) throws IOException,
        IllegalArgumentException, IllegalStateException {
        // intentionally less than LONG_MAX
        setDataSource(fd, 0, 0x7ffffffffffffffL, varIndex);
    }

    public native void _setDataSource(String path, int varIndex) throws IOException,
        IllegalArgumentException, IllegalStateException;

    public void setDataSource(FileDescriptor fd, long offset, long length, int varIndex)
        throws IOException, IllegalArgumentException, IllegalStateException {
        _setDataSource(fd, offset, length, varIndex);
    }

    private native void _setDataSource(FileDescriptor fd, long offset, long length, int varIndex)
        throws IOException, IllegalArgumentException, IllegalStateException;

    public void invoke(Parcel request, Parcel reply) {
        // The reply is rewound to position 0 before the result check, so callers read it from the
        // start. A nonzero native code becomes a RuntimeException.
        int retcode = native_invoke(request, reply);
        reply.setDataPosition(0);
        if (retcode != 0) {
            throw new RuntimeException("failure code: " + retcode);
        }
    }

    private static final native int native_init();

    private final native void native_setup(Object mediaplayer_this, Object audio_call_back, int videoType,
            int cpuType);

    private final native void native_finalize();

    /**
     * native_finalize is not called here, so native teardown depends on release or reset.
     */
    @Override
    protected void finalize() {
    }

    private final native int native_invoke(Parcel request, Parcel reply);

    /**
     * Called from native code with the WeakReference given to native_setup. If the player was
     * collected, the event is dropped. Otherwise it is posted so listeners run on the handler's
     * looper thread rather than the calling thread. A null handler drops the event.
     */
    private static void postEventFromNative(Object mediaplayer_ref, int what, int arg1, int arg2,
        Object obj) {
        LogUtils.d(TAG, "postEventFromNative, what=" + what + ",arg1=" + arg1
                + ",arg2=" + arg2 + ",obj=" + obj);
        WonderPlayer mp = (WonderPlayer) ((WeakReference<?>) mediaplayer_ref).get();
        if (mp == null) {
            return;
        }
        if (mp.mEventHandler != null) {
            Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mp.mEventHandler.sendMessage(m);
        }
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    /**
     * Sets the callback to be invoked when a timed text is available for display.
     * 
     * @param listener the callback that will be called
     */
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        mOnTimedTextListener = listener;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnVideoStartShowingListener(IMediaPlayer.OnVideoStartShowingListener listener) {
        mOnVideoStartShowingListener = listener;
    }

    @Override
    public void setPlayerListener(IMediaPlayer.PlayerListener listener) {
        mPlayerListener = listener;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    private boolean isVideoScalingModeSupported(int mode) {
        // Only the two VIDEO_SCALING_MODE constants, 1 and 2, are accepted.
        return (mode == VIDEO_SCALING_MODE_SCALE_TO_FIT ||
            mode == VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
    }

    private final native int native_setRetransmitEndpoint(String rtpAddress, int rtpPort);

    public static native void setAndroidSDKVersion(int version);

    public String getVideoURL() {
        return mVideoURL;
    }

    private AudioTrackCallBack mAudioTrackCallBack;

    @Override
    public String getUA() {
        return mUA;
    }

    @Override
    public boolean getPrivateBrowsing(String video_url) {
        return mPrivateBrowsing;
    }

    @Override
    public void setOnUpdateSurfaceListener(IMediaPlayer.OnUpdateSurfaceListener listener) {
    }

    public int getHttpStatus() {
        return mHttpStatus;
    }

    public String getJumpUrl() {
        return mJumpUrl;
    }

    public void setHttpStatus(int httpStatus) {
        mHttpStatus = httpStatus;
    }

    public void setJumpUrl(String jumpUrl) {
        mJumpUrl = jumpUrl;
    }

    /**
     * Posts MEDIA_BUFFERING_UPDATE with the percentage in arg1, so cache callbacks on any thread
     * reach the buffering listener on the looper thread.
     */
    public void setBufferPercent(int per) {
        if (mEventHandler != null) {
            Message m = mEventHandler.obtainMessage(MEDIA_BUFFERING_UPDATE, per, 0, null);
            mEventHandler.sendMessage(m);
        }
    }

    public long getConnTime() {
        // The field is copied to a local so a concurrent stopCacheTask cannot null it between the
        // check and the call. The result is -1 without a task; fillBuffer reacts to -2.
        IWonderCacheTask task = mCacheTask;
        if (task != null) {
            return task.getLastestConnectTime();
        }
        return -1;
    }

    public String getConnException() {
        return mExepStack;
    }

    public long getDownloadedSize() {
        return mDownloadedSize;
    }

    public long getDownloadCostTime() {
        return mDownloadCostTime;
    }

    public void setSupportResume(boolean isSupportResume) {
        mIsSupportResume = isSupportResume;
    }

    public boolean getSupportResume() {
        return mIsSupportResume;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public long getFileSize() {
        return mFileSize;
    }

    /**
     * These task getters return -1 while no cache task exists.
     */
    public int getCurrentSpeed() {
        int speed = -1;
        if (mCacheTask != null) {
            speed = mCacheTask.updateCurrentSpeed();
        }
        return speed;
    }

    public long getRemainingSize() {
        long size = -1;
        if (mCacheTask != null) {
            size = mCacheTask.getRemainingSize();
        }
        return size;
    }

    public long getCacheReadPosition() {
        long pos = -1;
        if (mCacheTask != null) {
            pos = mCacheTask.getReadPos();
        }
        return pos;
    }

    public boolean isUseFileCache() {
        // Prefers the live task's answer. Otherwise it reports the value saved by stopCacheTask,
        // or true as set by the constructor.
        return null != mCacheTask ? mCacheTask.isUseFileCache() : mIsUseFileCache;
    }

    @Override
    public void onCacheInfo(IWonderCacheTask task) {
        // Copies the task's HTTP status, resume support and content length into the player.
        // startDownload also calls this when it reuses an existing task.
        long contentLength = task.getContentLength();
        boolean isSupportResume = task.isSupportResume();
        int httpStatus = task.getHttpStatus();
        setHttpStatus(httpStatus);
        setSupportResume(isSupportResume);
        setFileSize(contentLength);
    }

    @Override
    public void onCacheError(IWonderCacheTask task, int errorCode, String errorInfo) {
        int changedErrorCode = 0;
        // Maps the listed cache error codes to negative player codes; 5 and 9 share one. Any other
        // code is only logged, leaving mErrorCode and mExepStack unchanged. Nothing is posted
        // here, so the stored code surfaces only when a later MEDIA_ERROR is handled. For example,
        // errorCode 11 stores -10116, and the next MEDIA_ERROR reports -10116 in place of the
        // native arg1.
        switch (errorCode) {
        case 5:
            changedErrorCode = -10112;
            break;
        case 9:
            changedErrorCode = -10112;
            break;
        case 11:
            changedErrorCode = -10116;
            break;
        case 6:
            changedErrorCode = -10122;
            break;
        case 10:
            changedErrorCode = -10130;
            break;
        case 3:
            changedErrorCode = -10110;
            break;
        case 14:
            changedErrorCode = -10123;
            break;
        default:
            LogUtils.d(TAG, "Show errorCode= " + errorCode);
            return;
        }
        mExepStack = errorInfo;
        mErrorCode = changedErrorCode;

    }

    @Override
    public void onCacheCompletion(IWonderCacheTask task, long downBytes, long totalBytes,
        boolean downloadComplete) {
        LogUtils.d(TAG, "onCacheCompletion:" + downBytes + "/" + totalBytes);
        // Completion is reported as 100% buffered regardless of the byte counts.
        setBufferPercent(100);
    }

    @Override
    public void onCacheProgress(IWonderCacheTask task, int speedKbPerSec, long downBytes,
        int percent) {
        // Only the percentage is forwarded to the buffering listener.
        setBufferPercent(percent);
    }

    /**
     * Fixed answers this owner gives the cache task manager: priority 2, no parallel download,
     * memory caching allowed.
     */
    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public boolean supportParallelDownload() {
        return false;
    }

    @Override
    public boolean canMemoryCache() {
        return true;
    }

    public int startDownload(String urlPath, String md5Key, String storageDir, int videoType) {
        // Returns -1 once release or reset has run, otherwise 0. Any previous task of this player
        // is stopped, and fillBuffer is re-enabled. An empty storageDir falls back to
        // mVideoCacheDir. A task found for the same URL is reused: this player becomes its master,
        // it is rewound with seek(-1,0,0) for videoType -1 or seek(0,0,0) otherwise, and its known
        // info is copied in.
        if (mDestroying) {
            return -1;
        }

        LogUtils.d(TAG, "important time  startDownload:" + urlPath + ", isM3u8:" + videoType);
        if (mCacheTask != null) {
            mCacheTask.stop(this);
        }

        mStopFillBuffer = false;

        String fileFolderPath = TextUtils.isEmpty(storageDir) ? mVideoCacheDir : storageDir;

        IWonderCacheTaskMgr cacheTaskMgr = VideoManager.getInstance().getWonderCacheMgr();
        // Lookup, creation and registration happen under the manager's lock, so two owners asking
        // for the same URL together end up with one task.
        synchronized (cacheTaskMgr) {
            IWonderCacheTask task = cacheTaskMgr.findWonderCacheTask(urlPath);
            if (task == null) {
                task = cacheTaskMgr.createCacheTask(urlPath, md5Key, fileFolderPath, videoType);
                cacheTaskMgr.putCacheTask(urlPath, task);
                task.setAsMaster(this);
                task.start();
            } else {
                task.setAsMaster(this);
                if (videoType == -1) {
                    task.seek(-1, 0, 0);
                } else {
                    task.seek(0, 0, 0);
                }
                onCacheInfo(task);
            }
            mCacheTask = task;
        }

        return 0;
    }

    /**
     * stopFillBuffer runs first, so a fillBuffer loop on another thread returns -2 instead of
     * waiting on a stopped task. The file-cache flag, cost time and downloaded size are read
     * before the task is dropped, so the getters still answer afterwards.
     */
    public synchronized void stopCacheTask() {
        LogUtils.d(TAG, "stopCacheTask");
        stopFillBuffer();
        if (mCacheTask != null) {
            mIsUseFileCache = mCacheTask.isUseFileCache();
            mCacheTask.stop(this);
            mDownloadCostTime = mCacheTask.getCostTime();
            mDownloadedSize = mCacheTask.getDownloadedSize();
            mCacheTask = null;
        }
    }

    /*
     * Pauses the current cache task
     */
    public void pauseCacheTask(boolean bCheckNetworkChange) {
        if (mCacheTask != null) {
            // Passes the network-change flag straight to the task; nothing happens without a task.
            mCacheTask.pause(bCheckNetworkChange);
        }
    }

    /*
     * Resumes the current cache task
     */
    public void resumeCacheTask(boolean bCheckNetworkChange) {
        // Also re-enables fillBuffer, which stopFillBuffer or stopCacheTask may have disabled.
        mStopFillBuffer = false;
        if (mCacheTask != null) {
            mCacheTask.resume(bCheckNetworkChange);
        }
    }

    /**
     * Checked on every fillBuffer iteration. stopFillBuffer and stopCacheTask set it;
     * resumeFillBuffer, resumeCacheTask, startDownload and seek clear it.
     */
    private boolean mStopFillBuffer = false;

    /**
     * Makes a running fillBuffer return without waiting for more data.
     */
    public void stopFillBuffer() {
        LogUtils.d(TAG, "stopFillBuffer");
        mStopFillBuffer = true;
    }

    public void resumeFillBuffer() {
        LogUtils.d(TAG, "resumeFillBuffer");
        mStopFillBuffer = false;
    }

    /**
     * Clears the stop flag, so a seek re-enables pulling. In the length mode, a task reporting -1
     * records -10128, and having no task records -10129. Every other mode delegates to the task's
     * seek and returns -1 without a task.
     */
    public long seek(int whence, long offset, int mode) {
        LogUtils.d(TAG, "seek  segNum=" + whence + ",segPos=" + offset + ",whence=" + mode);
        long result = -1;
        mStopFillBuffer = false;
        if (mCacheTask != null) {
            // mode 65536 asks for the total content length
            if (65536 == mode) {
                result = mCacheTask.getContentLength();
                LogUtils.d(TAG, "contentLength:" + result);
                if (result == -1) {
                    mErrorCode = -10128;
                }
            } else {
                result = mCacheTask.seek(whence, offset, mode);
            }
        } else {
            if (65536 == mode) {
                mErrorCode = -10129;
            }
            result = -1;
        }
        return result;
    }

    /**
     * Picture variants read nothing and report 0.
     */
    public int fillBufferForPic(byte[] buffer, int size) {
        return 0;
    }

    public long seekForPic(int segNum, long segPos, int whence) {
        return 0;
    }

    /**
     * Loops until size bytes are copied. Each pass re-reads mCacheTask so a stop from another
     * thread is seen. It returns the bytes copied, or: -2 when stopped or no task exists, -3 on a
     * network-change pause, -1 on failure or timeout, and 0 when the cache has ended before
     * anything was read. For example, with size 8192, reads of 5000 and then -1 return 5000; the
     * next call gets -1 with offset 0 and returns 0.
     */
    public int fillBuffer(byte[] buffer, int size) {
        long fillStartTime = System.currentTimeMillis();
        int leftSize = size;
        int offset = 0;
        int filled = 0;
        while (leftSize > 0) {
            IWonderCacheTask task = mCacheTask;
            if (task != null) {
                if (mStopFillBuffer) {
                    LogUtils.d(TAG, "mStopFillBuffer");
                    return -2;
                }
                if (task.getState() == IWonderCacheTask.TaskState.State_Stop) {
                    LogUtils.d(TAG, "mStopFillBuffer");
                    return -2;
                }
                filled = task.fillBuffer(buffer, offset, leftSize);
                if (filled > 0) {
                    // Each successful read restarts the 60 s timer, so the timeout measures time
                    // without progress, not total time.
                    fillStartTime = System.currentTimeMillis();
                    leftSize = leftSize - filled;
                    offset = offset + filled;
                    mBufferFilledSize += filled;
                    notiFilledProgress();
                } else if (0 == filled) {
                    if (task.getState() == IWonderCacheTask.TaskState.State_Pause_NETWORKCHANGED) {
                        return -3;
                    }

                    if (task.getState() == IWonderCacheTask.TaskState.State_Failed) {
                        return -1;
                    }
                    // When a read returns 0 the loop sleeps 100 ms and retries. After 60 s with no
                    // new data it records -10125 and fails.
                    if (System.currentTimeMillis() - fillStartTime > 60 * 1000) { //wait 60s
                        LogUtils.d(TAG, "fillbuffer timeout");
                        mErrorCode = -10125;
                        return -1;
                    }

                    // While the task reports a connect time of -2, MEDIA_INFO 790 with arg2 -1 is
                    // posted on every 100 ms wait.
                    if ((getConnTime() == -2)) {
                        Message m = mEventHandler.obtainMessage(MEDIA_INFO, 790, -1, this);
                        mEventHandler.sendMessage(m);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {

                    }
                } else {
                    // negative result: only treated as an error if nothing was read yet
                    if (offset <= 0) {
                        switch (filled) {
                        case -1:
                            LogUtils.d(TAG, "Cache end");
                            return 0;
                        case -2:
                            return -1;
                        default:
                            LogUtils.e(TAG, new Exception("Can't reach the code"));
                            mErrorCode = -10127;
                            return -1;
                        }
                    }
                    break;
                }
            } else {
                LogUtils.d(TAG, "fillbuffer can't found task, the cachetask has stopped");
                return -2;
            }
        }

        return offset;
    }

    private void notiFilledProgress() {
        // Stops reporting once more than 2 MiB in total has been filled, and skips any call where
        // less than 4 KiB has arrived since the last report.
        if (mBufferFilledSize > 2 * 1024 * 1024 || (mBufferFilledSize - mNotifiedFilledSize) < (4 * 1024)) {
            return;
        }

        IWonderCacheTask task = mCacheTask;
        if (task != null && task.getVideoType() == 0) {
            mCacheEnoughSize = 512 * 1024;
        } else {
            mCacheEnoughSize = 256 * 1024;
        }

        // Reports as MEDIA_INFO 790 with the percentage in arg2. Below the threshold it scales
        // 0..threshold to 0..89; at or above the threshold it sends -2. For example, 262144 bytes
        // against 524288 gives 262144*90/524288 = 45. After a report records a size above the
        // threshold, later calls send nothing.
        if (mNotifiedFilledSize <= mCacheEnoughSize) {
            int percent = -1;
            if (mBufferFilledSize >= 0 && mBufferFilledSize < mCacheEnoughSize) {
                percent = (int) (mBufferFilledSize * 90 / mCacheEnoughSize);
            } else if (mBufferFilledSize >= mCacheEnoughSize) {
                percent = -2;
            }

            LogUtils.d(TAG, "notiFilledProgress MEDIA_BUFFERING_UPDATE percent = " + percent + " mCacheEnough =" + mCacheEnoughSize);
            Message m = mEventHandler.obtainMessage(MEDIA_INFO, 790, percent, this);
            mEventHandler.sendMessage(m);
            mNotifiedFilledSize = (int) mBufferFilledSize;
        }
    }

    public String getInfo(String url, int infoID) {
        // Only info ID 1 with a live task yields a value; every other case returns "". The url
        // argument is only logged.
        String retStr = "";
        LogUtils.d(TAG, "getInfo() url=" + url + ",type=" + infoID);
        // info type 1 asks for the jump URL
        if (mCacheTask != null && infoID == 1) {
            retStr = mCacheTask.getJumpUrl();
            LogUtils.d(TAG, "getInfo() jumpurl=" + retStr);
        }
        return retStr;
    }

    private native byte[] getQualityData(int type);

    public static native byte[] getFrameAtTime(Object mediaPlayerRef, String VideoURL, int frameTime,
            int[] videoSize) throws IOException, IllegalArgumentException, IllegalStateException;

    @Override
    public IMediaPlayer.PlayerType getPlayerType() {

        return PlayerType.WONDER_PLAYER;
    }

    public static void setCPUType(int cputype) {
        nativeSetCPUType(cputype);
    }

    /**
     * Runs on the looper chosen in the constructor. Listener fields come from the enclosing
     * player, which the constructor also passes in as mMediaPlayer, so callbacks receive that same
     * object.
     */
    private class EventHandler extends Handler {
        private WonderPlayer mMediaPlayer;

        public EventHandler(WonderPlayer mp, Looper looper) {
            super(looper);
            mMediaPlayer = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mMediaPlayer.mNativeContext == 0) {
                LogUtils.d(TAG, "mediaplayer went away with unhandled events");
                return;
            }
            // Buffering updates are excluded from this log.
            if (msg.what != MEDIA_BUFFERING_UPDATE) {
                LogUtils.d(TAG, "wonderplayer receive msg:[" + msg + "]");
            }
            switch (msg.what) {
            case MEDIA_NOP:
            case MEDIA_SEEK_START:
            case MEDIA_SEEK_COMPLETE_SHOWING:
            case MEDIA_TIMED_TEXT:
                break;
            case MEDIA_PREPARED:
                // mPreparing is cleared only after the prepared listener returns, so the listener
                // still sees it as true.
                misLiveStreaming = msg.arg1 != 0;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mMediaPlayer);
                }
                mPreparing = false;
                break;
            case MEDIA_PLAYBACK_COMPLETE:
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mMediaPlayer);
                }
                break;
            case MEDIA_BUFFERING_UPDATE:
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, msg.arg1);
                }
                break;
            case MEDIA_SEEK_COMPLETE:
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
                }
                break;
            case MEDIA_SET_VIDEO_SIZE:
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer, msg.arg1, msg.arg2);
                }
                break;
            case MEDIA_VIDEO_START_SHOWING:
                LogUtils.d(TAG, "MEDIA_VIDEO_START_SHOWING message!!!!!!!!");
                if (mOnVideoStartShowingListener != null) {
                    mOnVideoStartShowingListener.onVideoStartShowing(mMediaPlayer);
                }
                break;
            case MEDIA_NO_VIDEO_DATA:
                LogUtils.d(TAG, "MEDIA_NO_VIDEO_DATA message!!!!!!!!");
                if (mPlayerListener != null) {
                    mPlayerListener.onNoVideoData(mMediaPlayer);
                }
                break;
            case MEDIA_HAVE_VIDEO_DATA:
                LogUtils.d(TAG, "MEDIA_HAVE_VIDEO_DATA message!!!!!!!!");
                if (mPlayerListener != null) {
                    mPlayerListener.onHaveVideoData(mMediaPlayer);
                }
                break;
            case MEDIA_ERROR: {
                LogUtils.d(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ");mErrorCode=" + mErrorCode);
                // Errors while destroying, or with arg1 -10600, are dropped entirely: no error
                // listener, no completion call, and mPreparing is left unchanged.
                if (mDestroying || msg.arg1 == -10600) {
                    LogUtils.d(TAG, "do not show ErrorCode, return");
                    break;
                }
                boolean errorWasHandled = false;
                // an error recorded by the cache model takes precedence over the native one
                if (mErrorCode != 0) {
                    LogUtils.d(TAG, "Error from cache model; errorCode=" + mErrorCode);
                    if (mOnErrorListener != null) {
                        errorWasHandled = mOnErrorListener.onError(mMediaPlayer, mErrorCode, msg.arg2);
                    }
                } else if (mOnErrorListener != null) {
                    errorWasHandled = mOnErrorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
                }
                // With no error listener the error counts as unhandled, so the completion listener
                // is called.
                if (mOnCompletionListener != null && !errorWasHandled) {
                    mOnCompletionListener.onCompletion(mMediaPlayer);
                }
                mPreparing = false;
                break;
            }
            case MEDIA_INFO:
                // Video-track-lagging infos are excluded from this log but still reach the
                // listener.
                if (msg.arg1 != MEDIA_INFO_VIDEO_TRACK_LAGGING) {
                    LogUtils.d(TAG, "Info (" + msg.arg1 + "," + msg.arg2 + ")");
                }
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(mMediaPlayer, msg.arg1, msg.arg2);
                }
                break;
            default:
                LogUtils.d(TAG, "Unknown message type " + msg.what);
                break;
            }
        }
    }
}
