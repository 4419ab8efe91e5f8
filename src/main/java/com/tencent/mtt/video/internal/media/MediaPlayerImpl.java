/*
 * Wraps one underlying player, either the platform-backed SystemMediaPlayer or a WonderPlayer,
 * behind IMediaPlayer and forwards most calls to it unchanged. The constructor picks the player
 * and decode type, using static state shared by all instances: the instance holding hardware
 * decoding and the decode type the next player should use. It also forces software decoding when a
 * crash file lists the current page URL. An internal error listener sits between the underlying
 * player and the caller's listener. On some errors it asks the UI to release and signals a player
 * switch through the update-surface listener. Start, pause and release calls accumulate played
 * time.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.ICallBackForReleaseUI;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

public class MediaPlayerImpl implements IMediaPlayer {
    /**
     * Decode type used by the next player built with UNKNOW. Set to SOFTWARE whenever an instance
     * claims hardware decoding, and raised back to HARDWARE by reset().
     */
    private static QBZipPluginSessionManager.DecodeType gNextPlayerDecodeTye;
    private static final String nativeCrash = "nativeCrash.txt";
    private static final String TAG = "MediaPlayerImpl.java";
    /**
     * Instance currently registered as holding hardware decoding. The constructor uses it to ask
     * the previous holder's UI to release, and reset() clears it when that instance resets.
     */
    private static MediaPlayerImpl gActiveHWPlayer;
    private String mVideoURL = "";
    private Map<String, String> mHeaders;
    private Uri mUri;
    IMediaPlayer mMediaPlayer = null;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private IMediaPlayer.OnUpdateSurfaceListener mOnUpdateSurfaceListener;
    private Context mContext = null;
    private SurfaceHolder mSurfaceHolder = null;
    QBZipPluginSessionManager.DecodeType mPlayerDecodeTye = QBZipPluginSessionManager.DecodeType.SOFTWARE;
    // Bit flags: 1 = display detached, 2 = reset, 4 = released
    int mRelease = 0;
    private ICallBackForReleaseUI mCallBack = null;
    /**
     * Elapsed-realtime millisecond stamp of the last start(), or -1 when not counting.
     */
    private long mStartPlayTime = -1;
    /**
     * Accumulated play time in milliseconds. Stays -1 until pause() or release() folds in a
     * running interval.
     */
    private long mPlayedTime = -1;

    static {
        MediaPlayerImpl.gActiveHWPlayer = null;
        MediaPlayerImpl.gNextPlayerDecodeTye = QBZipPluginSessionManager.DecodeType.SOFTWARE;
    }

    /**
     * Chooses the player in two branches. In the system-player branch the instance always ends up
     * HARDWARE. In the WonderPlayer branch the native libraries must load, and the decode type may
     * be downgraded to SOFTWARE by the crash file. Throws RuntimeException if the libraries fail
     * to load or no player was created. callBack must be an ICallBackForReleaseUI or null, or the
     * cast fails.
     */
    public MediaPlayerImpl(final Context context, final QBZipPluginSessionManager.DecodeType decodeType, final PlayerType playerType, String webUrl, final Object callBack) {
        super();
        this.mCallBack = (ICallBackForReleaseUI) callBack;
        if (this.mContext != context) {
            this.mContext = context;
        }
        // UNKNOW means the caller defers to the shared static choice.
        if (decodeType != QBZipPluginSessionManager.DecodeType.UNKNOW) {
            this.mPlayerDecodeTye = decodeType;
        } else {
            this.mPlayerDecodeTye = MediaPlayerImpl.gNextPlayerDecodeTye;
        }
        LogUtils.d("MediaPlayerImpl.java", "MediaPlayerImpl,PlayerType:" + playerType);
        // Takes the system-player path when WonderPlayer was not requested or the CPU is
        // unsupported. For example, a WONDER_PLAYER request on an unsupported CPU still gets
        // SystemMediaPlayer.
        if ((playerType != PlayerType.WONDER_PLAYER) || !CpuInfoUtils.isSupportedCPU()) {
            // This player is about to take hardware decoding, so a previously registered holder is
            // asked to let go. A WonderPlayer holder is told only when none of its release flags
            // are set, and keeps its surface view (false). A system-player holder is told every
            // time, and its surface view is removed (true).
            if (this.mPlayerDecodeTye == QBZipPluginSessionManager.DecodeType.SOFTWARE && MediaPlayerImpl.gActiveHWPlayer != null) {
                LogUtils.d("MediaPlayerImpl.java", "MediaPlayerImpl:into system mediaplayer SOFTWARE");
                final MediaPlayerImpl player = MediaPlayerImpl.gActiveHWPlayer;
                if (player.getPlayerType() == PlayerType.WONDER_PLAYER) {
                    if (player.mRelease == 0) {
                        player.notifyUIToRelease(PlayerType.WONDER_PLAYER.value(), false);
                    }
                } else {
                    player.notifyUIToRelease(PlayerType.SYSTEM_PLAYER.value(), true);
                }
            }
            MediaPlayerImpl.gActiveHWPlayer = this;
            this.mPlayerDecodeTye = QBZipPluginSessionManager.DecodeType.HARDWARE;
            try {
                // An Error from construction is caught, leaving mMediaPlayer null, so the check at
                // the end of the constructor throws RuntimeException.
                this.mMediaPlayer = new SystemMediaPlayer();
                VideoSettingManager.getInstance().setVideoCurWDPDecodeType(QBZipPluginSessionManager.DecodeType.UNKNOW.value());
            } catch (Error err) {
                LogUtils.d("MediaPlayerImpl.java", "MediaPlayerImpl: fail to create SystemMediaPlayer");
                this.mMediaPlayer = null;
            }
        } else {
            // Same session check as switchWonderPlayerSw. Failure aborts construction.
            if (!WonderPlayerSoSession.getInstance(this.mContext).checkSoSessionStatus(1, 8)) {
                LogUtils.d("MediaPlayerImpl.java", "MediaPlayerImpl,failed to loadlibs");
                throw new RuntimeException("failed to sw loadlibs: ");
            }
            VideoSettingManager.getInstance().setVideoCurWDPDecodeType(this.mPlayerDecodeTye.value());
            QBZipPluginSessionManager.DecodeType dType = this.mPlayerDecodeTye;
            // The HWNALU variant is requested from WonderPlayer only. mPlayerDecodeTye itself
            // stays HARDWARE.
            if (this.mPlayerDecodeTye == QBZipPluginSessionManager.DecodeType.HARDWARE && WonderPlayerSoSession.getInstance(this.mContext).isHwNALU(1)) {
                dType = QBZipPluginSessionManager.DecodeType.HWNALU;
            }
            final String mediaCachePath = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
            LogUtils.d("MediaPlayerImpl.java", "mediaCachePath = " + mediaCachePath);
            LogUtils.d("MediaPlayerImpl.java", "webUrl = " + webUrl);
            // If a native crash was recorded for this URL, fall back to software decoding
            if (this.mPlayerDecodeTye == QBZipPluginSessionManager.DecodeType.HARDWARE && !TextUtils.isEmpty(mediaCachePath) && !TextUtils.isEmpty(webUrl)) {
                final String nativeCrashPath = mediaCachePath + "/nativeCrash.txt";
                LogUtils.d("MediaPlayerImpl.java", "nativeCrashPath = " + nativeCrashPath);
                final File saveCrashFile = new File(nativeCrashPath);
                // Truncated to 512 characters before comparing, so stored and live URLs match on
                // the same prefix.
                if (webUrl.length() > 512) {
                    webUrl = webUrl.substring(0, 512);
                    LogUtils.d("MediaPlayerImpl.java", "webUrl.length() > 512, webUrl=" + webUrl);
                }
                // Records are read as a 7-byte "webURL:" prefix followed by a readUTF string
                // (2-byte length, then modified UTF-8). Every later record is preceded by one
                // newline byte, which is skipped. Matching ignores case. An empty or different
                // first entry falls through to scanning the rest of the file.
                if (saveCrashFile.exists()) {
                    boolean hasSameURL = false;
                    LogUtils.d("MediaPlayerImpl.java", "have crash infoFile");
                    RandomAccessFile crashFile = null;
                    try {
                        try {
                            crashFile = new RandomAccessFile(saveCrashFile, "rw");
                            crashFile.skipBytes("webURL:".length());
                            final String tempUrl = crashFile.readUTF();
                            LogUtils.d("MediaPlayerImpl.java", "webUrl:" + tempUrl);
                            if (TextUtils.isEmpty(tempUrl) || !tempUrl.equalsIgnoreCase(webUrl)) {
                                LogUtils.d("MediaPlayerImpl.java", "length=" + crashFile.length() + ";pointer=" + crashFile.getFilePointer());
                                LogUtils.d("MediaPlayerImpl.java", "enter length=" + "\n".length());
                                hasSameURL = false;
                                // Stops at the first match or at end of file. A truncated record
                                // makes readUTF throw, which is handled below as a failed read.
                                while (crashFile.getFilePointer() < crashFile.length()) {
                                    crashFile.skipBytes("\n".length());
                                    crashFile.skipBytes("webURL:".length());
                                    final String tempUrl2 = crashFile.readUTF();
                                    LogUtils.d("MediaPlayerImpl.java", "webUrl:" + tempUrl2);
                                    if (!TextUtils.isEmpty(tempUrl2) && tempUrl2.equalsIgnoreCase(webUrl)) {
                                        LogUtils.d("MediaPlayerImpl.java", "2 has same webUrl");
                                        hasSameURL = true;
                                        break;
                                    }
                                }
                            } else {
                                LogUtils.d("MediaPlayerImpl.java", "1 has same webUrl");
                                hasSameURL = true;
                            }
                            LogUtils.d("MediaPlayerImpl.java", "read crash info success");
                            // A match downgrades this player, the requested decoder and the shared
                            // next type to SOFTWARE. The later hardware registration is then
                            // skipped.
                            if (hasSameURL) {
                                LogUtils.d("MediaPlayerImpl.java", "need to use software decode");
                                MediaPlayerImpl.gNextPlayerDecodeTye = QBZipPluginSessionManager.DecodeType.SOFTWARE;
                                this.mPlayerDecodeTye = MediaPlayerImpl.gNextPlayerDecodeTye;
                                dType = QBZipPluginSessionManager.DecodeType.SOFTWARE;
                            } else {
                                LogUtils.d("MediaPlayerImpl.java", "url not same");
                            }

                            FileUtils.closeQuietly(crashFile);
                        } catch (Exception e2) {
                            LogUtils.d("MediaPlayerImpl.java", "read crash info failed");
                            LogUtils.e("MediaPlayerImpl.java", e2);
                            FileUtils.closeQuietly(crashFile);
                        }

                    } catch (Throwable t) {
                        FileUtils.closeQuietly(crashFile);
                        throw t;
                    }
                } else {
                    LogUtils.d("MediaPlayerImpl.java", "not have crash infoFile");
                }
            }
            // A hardware WonderPlayer registers itself and steers the next player toward SOFTWARE,
            // so two players do not both try hardware decoding.
            if (this.mPlayerDecodeTye == QBZipPluginSessionManager.DecodeType.HARDWARE) {
                MediaPlayerImpl.gNextPlayerDecodeTye = QBZipPluginSessionManager.DecodeType.SOFTWARE;
                MediaPlayerImpl.gActiveHWPlayer = this;
            }
            // The first argument is always the SOFTWARE value. Only the second argument carries
            // the chosen decoder, which is SOFTWARE, HARDWARE or HWNALU.
            this.mMediaPlayer = WonderPlayer.newInstance(QBZipPluginSessionManager.DecodeType.SOFTWARE.value(), dType.value());

        }
        if (this.mMediaPlayer != null) {
            LogUtils.d("MediaPlayerImpl.java", "MediaPlayerImpl,mPlayerDecodeTye:" + this.mPlayerDecodeTye);
            return;
        }
        throw new RuntimeException("failed to create player: type=" + playerType + ",DecodeTye=" + this.mPlayerDecodeTye);
    }

    /**
     * SwPlayer receives a PlayerType value. removeSfv is passed to the callback as-is. Does
     * nothing without a callback.
     */
    private void notifyUIToRelease(final int SwPlayer, final boolean removeSfv) {
        if (this.mCallBack != null) {
            this.mCallBack.releaseVideo(SwPlayer, removeSfv);
        }
    }

    /**
     * With no hardware holder registered, refreshes the shared type from the WonderPlayer
     * decode-type setting. Otherwise it returns the stored value, which the holder set to SOFTWARE
     * when it registered.
     */
    public static QBZipPluginSessionManager.DecodeType getPlayerDecodeType(final Context ctx) {
        if (MediaPlayerImpl.gActiveHWPlayer == null) {
            MediaPlayerImpl.gNextPlayerDecodeTye = WonderPlayerSoSession.getInstance(ctx).getVideoDecodeTypeSetting(1);
        }
        return MediaPlayerImpl.gNextPlayerDecodeTye;
    }

    public static void setPlayerDecodeType(final QBZipPluginSessionManager.DecodeType dt) {
        MediaPlayerImpl.gNextPlayerDecodeTye = dt;
    }

    /**
     * Attaching a surface to a hardware player re-registers it as the holder and clears every
     * release flag, including reset and released. Detaching (null) sets only bit 1. The underlying
     * player receives the holder either way.
     */
    public void setDisplay(final SurfaceHolder sh) {
        if (sh != null && this.mPlayerDecodeTye == QBZipPluginSessionManager.DecodeType.HARDWARE) {
            MediaPlayerImpl.gActiveHWPlayer = this;
            MediaPlayerImpl.gNextPlayerDecodeTye = QBZipPluginSessionManager.DecodeType.SOFTWARE;
            this.mRelease = 0;
        }
        LogUtils.d("MediaPlayerImpl.java", "setDisplay,gNextPlayerDecodeTye:" + MediaPlayerImpl.gNextPlayerDecodeTye + ",gActiveHWPlayer:" + MediaPlayerImpl.gActiveHWPlayer);
        if (sh == null) {
            this.mRelease |= 0x1;
        }
        this.mSurfaceHolder = sh;
        this.mMediaPlayer.setDisplay(sh);
    }

    public void setWakeMode(final Context context, final int mode) {
        this.mMediaPlayer.setWakeMode(context, mode);
    }

    public void setSurface(final Surface surf) {
        this.mMediaPlayer.setSurface(surf);
    }

    public void prepareAsync() throws IllegalStateException {
        this.mMediaPlayer.prepareAsync();
    }

    public void prepareAsyncEx() throws IllegalStateException {
        this.mMediaPlayer.prepareAsyncEx();
    }

    public void start() throws IllegalStateException {
        // Overwrites any earlier stamp, so calling start() twice without pause() drops the first
        // interval.
        mStartPlayTime = SystemClock.elapsedRealtime();
        this.mMediaPlayer.start();
    }

    public void stop() throws IllegalStateException {
        this.mMediaPlayer.stop();
    }

    /**
     * Folds the interval since start() into mPlayedTime. Math.max turns the initial -1 into 0. For
     * example, start at 10000 and pause at 13500 gives 3500. A later start at 20000 and pause at
     * 21000 gives 4500. The stamp reset stops a second pause() from counting again.
     */
    public void pause() throws IllegalStateException {
        long endPlayTime = SystemClock.elapsedRealtime();
        if (mStartPlayTime > 0) {
            mPlayedTime = Math.max(mPlayedTime, 0) + (endPlayTime - mStartPlayTime);
        }
        mStartPlayTime = -1;
        this.mMediaPlayer.pause();
    }

    public void pause_player_and_download() throws IllegalStateException {
        this.mMediaPlayer.pause_player_and_download();
    }

    public void set_pause_when_back() throws IllegalStateException {
        this.mMediaPlayer.set_pause_when_back();
    }

    public void setScreenOnWhilePlaying(final boolean screenOn) {
        this.mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public boolean isLiveStreaming() {
        return this.mMediaPlayer.isLiveStreaming();
    }

    /**
     * The underlying player is released only while bit 4 is clear. Values below 4 mean just the
     * display and reset bits, so repeated calls only log. Any running play interval is folded in
     * first, the same way as in pause().
     */
    public void release() {
        if (mRelease < 0x4) {
            if (mStartPlayTime > 0) {
                long endPlayTime = SystemClock.elapsedRealtime();
                mPlayedTime = Math.max(mPlayedTime, 0) + (endPlayTime - mStartPlayTime);
                mStartPlayTime = -1;
            }
            this.mMediaPlayer.release();
        }
        this.mRelease |= 0x4;
        LogUtils.d("MediaPlayerImpl.java", "exited!!!!!!");
    }

    /**
     * Returns -1 if no interval has been folded in yet, for example after start() with no later
     * pause() or release().
     */
    public long getPlayTime() {
        return mPlayedTime;
    }

    /**
     * Gives up the hardware holder slot, then decides the next shared type. A hardware
     * WonderPlayer restores HARDWARE only if the decode setting still says HARDWARE. A system
     * player always restores HARDWARE. The underlying reset runs only when mRelease is 0 or 1,
     * that is, not yet reset or released, unless setDisplay cleared the flags.
     */
    public void reset() {
        if (MediaPlayerImpl.gActiveHWPlayer == this) {
            MediaPlayerImpl.gActiveHWPlayer = null;
        }
        if (this.mMediaPlayer.getPlayerType() == PlayerType.WONDER_PLAYER) {
            if (this.mPlayerDecodeTye == QBZipPluginSessionManager.DecodeType.HARDWARE && WonderPlayerSoSession.getInstance(this.mContext).getVideoDecodeTypeSetting(1) == QBZipPluginSessionManager.DecodeType.HARDWARE) {
                MediaPlayerImpl.gNextPlayerDecodeTye = QBZipPluginSessionManager.DecodeType.HARDWARE;
            }
        } else if (this.mMediaPlayer.getPlayerType() == PlayerType.SYSTEM_PLAYER) {
            MediaPlayerImpl.gNextPlayerDecodeTye = QBZipPluginSessionManager.DecodeType.HARDWARE;
        }
        LogUtils.d("MediaPlayerImpl.java", "reset,gNextPlayerDecodeTye:" + MediaPlayerImpl.gNextPlayerDecodeTye);
        if (this.mRelease < 2) {
            this.mMediaPlayer.reset();
        }
        this.mRelease |= 0x2;
    }

    public String getData(final int option) {
        return this.mMediaPlayer.getData(option);
    }

    public byte[] getByteData(final int option) {
        return this.mMediaPlayer.getByteData(option);
    }

    protected void finalize() {
    }

    /**
     * Each of these setters forwards the listener and also keeps a reference in this object.
     */
    public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener listener) {
        this.mMediaPlayer.setOnPreparedListener(listener);
        this.mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener listener) {
        this.mMediaPlayer.setOnCompletionListener(listener);
        this.mOnCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(final IMediaPlayer.OnBufferingUpdateListener listener) {
        this.mMediaPlayer.setOnBufferingUpdateListener(listener);
    }

    public void setOnSeekCompleteListener(final IMediaPlayer.OnSeekCompleteListener listener) {
        this.mMediaPlayer.setOnSeekCompleteListener(listener);
        this.mOnSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(final IMediaPlayer.OnVideoSizeChangedListener listener) {
        this.mMediaPlayer.setOnVideoSizeChangedListener(listener);
        this.mOnVideoSizeChangedListener = listener;
    }

    /**
     * The underlying player always gets the internal mErrorListener. The caller's listener is
     * called from it only when no player switch was made.
     */
    public void setOnErrorListener(final IMediaPlayer.OnErrorListener listener) {
        this.mMediaPlayer.setOnErrorListener(this.mErrorListener);
        this.mOnErrorListener = listener;
    }

    IMediaPlayer.OnErrorListener mOnErrorListener = null;
    /**
     * Switching is attempted only while no release flag is set and the failing player is not a
     * system player. Errors with code -10203 are switched to WonderPlayer software decoding. A
     * positive extra is passed on as extra minus one. A hardware WonderPlayer switches to software
     * for every other code except -10206. Otherwise only four listed codes try the system player.
     * Always returns true.
     */
    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(final IMediaPlayer mp, final int what, int extra) {
            LogUtils.d("MediaPlayerImpl.java", "!!!onError,what=" + what + ";extra=" + extra);
            boolean swOk = false;
            if (mRelease == 0 && mp.getPlayerType() != PlayerType.SYSTEM_PLAYER) {
                LogUtils.d("MediaPlayerImpl.java", "isLiveStreaming = " + mp.isLiveStreaming());
                if (what == -10203) {
                    LogUtils.d("MediaPlayerImpl.java", "switch sw for DISCONTINUITY");
                    swOk = MediaPlayerImpl.this.switchWonderPlayerSw(mp, what, -1);
                } else if (extra > 0) {
                    swOk = MediaPlayerImpl.this.switchWonderPlayerSw(mp, what, extra - 1);
                } else if (mp.getPlayerType() == PlayerType.WONDER_PLAYER && mPlayerDecodeTye == QBZipPluginSessionManager.DecodeType.HARDWARE) {
                    if (what == -10206) {
                        LogUtils.d("MediaPlayerImpl.java", "not switch, just show error");
                        swOk = false;
                    } else {
                        swOk = MediaPlayerImpl.this.switchWonderPlayerSw(mp, what, -1);
                    }
                } else {
                    switch (what) {
                        case -10202:
                        case -10201:
                        case -10100:
                        case -10012: {
                            swOk = MediaPlayerImpl.this.switchMediaPlayer(what);
                            break;
                        }
                    }
                }
            }
            // The caller's listener receives the wrapped mMediaPlayer, not mp, and gets the
            // original what and extra values.
            if (mOnErrorListener != null && !swOk) {
                mOnErrorListener.onError(MediaPlayerImpl.this.mMediaPlayer, what, extra);
            }
            return true;
        }
    };

    /**
     * Applies only to a WonderPlayer on a supported CPU. It asks the UI to release with the
     * surface view removed, clears the current WonderPlayer decode setting, and asks for a
     * SYSTEM_PLAYER/HARDWARE surface. mMediaPlayer is not replaced here. The switch is only
     * signalled.
     */
    boolean switchMediaPlayer(final int what) {
        boolean swOk = false;
        if (this.mMediaPlayer.getPlayerType() == PlayerType.WONDER_PLAYER && CpuInfoUtils.isSupportedCPU()) {
            if (this.mCallBack != null) {
                this.mCallBack.releaseVideo(PlayerType.WONDER_PLAYER.value(), true);
            }
            LogUtils.d("MediaPlayerImpl.java", "TTTTT MediaPlayerImpl: switch SystemMediaPlayer");
            VideoSettingManager.getInstance().setVideoCurWDPDecodeType(QBZipPluginSessionManager.DecodeType.UNKNOW.value());
            this.updateSurface(PlayerType.SYSTEM_PLAYER, QBZipPluginSessionManager.DecodeType.HARDWARE, what);
            swOk = true;
        }
        return swOk;
    }

    /**
     * Without an update-surface listener, nothing is notified. The callers still return true.
     */
    private void updateSurface(final PlayerType pType, final QBZipPluginSessionManager.DecodeType dType, final int what) {
        if (this.mOnUpdateSurfaceListener != null) {
            this.mOnUpdateSurfaceListener.onUpdateSurface(pType, dType, what);
        }
    }

    /**
     * Requires the current decode type to be SOFTWARE or HARDWARE and the native session check to
     * pass. The condition on the player type reduces to: not a system player, on a supported CPU.
     * It then releases the UI, records SOFTWARE as the current decode type, refreshes the shared
     * next type from settings, and signals a WONDER_PLAYER/SOFTWARE surface. varIndex is only
     * logged.
     */
    boolean switchWonderPlayerSw(final IMediaPlayer mp, final int what, final int varIndex) {
        boolean swOK = false;
        LogUtils.d("MediaPlayerImpl.java", "switchWonderPlayerSw: what=" + what + ";varIndex=" + varIndex);
        if (mPlayerDecodeTye == QBZipPluginSessionManager.DecodeType.SOFTWARE || mPlayerDecodeTye == QBZipPluginSessionManager.DecodeType.HARDWARE) {
            if (!WonderPlayerSoSession.getInstance(this.mContext).checkSoSessionStatus(1, 8)) {
                LogUtils.d("MediaPlayerImpl.java", "so not exist!");
            } else {
                final PlayerType playerType = this.mMediaPlayer.getPlayerType();
                if ((playerType != PlayerType.SYSTEM_PLAYER || !CpuInfoUtils.isSupportedCPU()) && CpuInfoUtils.isSupportedCPU()) {
                    if (this.mCallBack != null) {
                        this.mCallBack.releaseVideo(PlayerType.WONDER_PLAYER.value(), true);
                    }
                    LogUtils.d("MediaPlayerImpl.java", "TTTT MediaPlayerImpl: switch SW");
                    VideoSettingManager.getInstance().setVideoCurWDPDecodeType(QBZipPluginSessionManager.DecodeType.SOFTWARE.value());
                    MediaPlayerImpl.gNextPlayerDecodeTye = WonderPlayerSoSession.getInstance(this.mContext).getVideoDecodeTypeSetting(1);
                    LogUtils.d("MediaPlayerImpl.java", "switchWonderPlayerSw,gNextPlayerDecodeTye:" + MediaPlayerImpl.gNextPlayerDecodeTye);
                    this.updateSurface(PlayerType.WONDER_PLAYER, QBZipPluginSessionManager.DecodeType.SOFTWARE, what);
                    swOK = true;
                }
            }
        } else {
            LogUtils.d("MediaPlayerImpl.java", "not switch");
        }
        return swOK;
    }

    public void setOnVideoStartShowingListener(final IMediaPlayer.OnVideoStartShowingListener listener) {
        this.mMediaPlayer.setOnVideoStartShowingListener(listener);
    }

    private IMediaPlayer.PlayerListener mPlayerListener;

    public void setPlayerListener(final IMediaPlayer.PlayerListener listener) {
        this.mMediaPlayer.setPlayerListener(listener);
        this.mPlayerListener = listener;
    }

    private IMediaPlayer.OnInfoListener mOnInfoListener;

    public void setOnInfoListener(final IMediaPlayer.OnInfoListener listener) {
        this.mMediaPlayer.setOnInfoListener(listener);
        this.mOnInfoListener = listener;
    }

    /**
     * Stored only. The underlying player never sees this listener. It is used by updateSurface for
     * player-switch requests.
     */
    public void setOnUpdateSurfaceListener(final IMediaPlayer.OnUpdateSurfaceListener listener) {
        this.mOnUpdateSurfaceListener = listener;
    }

    public void setupDecode(final int audioType, final int videoType) {
        this.mMediaPlayer.setupDecode(audioType, videoType);
    }

    public IMediaPlayer.PlayerType getPlayerType() {
        return this.mMediaPlayer.getPlayerType();
    }

    public void getMetadata(final boolean update_only, final boolean apply_filter) {
    }

    /**
     * headers must be non-null, because the user-agent lookup dereferences it before anything is
     * stored. The URI string is kept for getVideoURL().
     */
    public void setDataSource(final Context context, final Uri uri, final Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        LogUtils.d("MediaPlayerImpl.java", "ua:" + headers.get("user-agent"));
        this.mContext = context;
        this.mUri = uri;
        this.mVideoURL = uri.toString();
        this.mHeaders = headers;
        this.mMediaPlayer.setDataSource(context, uri, headers);
    }

    public String getVideoURL() {
        return this.mVideoURL;
    }

    public int getCurrentPosition() {
        return this.mMediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return this.mMediaPlayer.getDuration();
    }

    public int getVideoHeight() {
        return this.mMediaPlayer.getVideoHeight();
    }

    public int getVideoWidth() {
        return this.mMediaPlayer.getVideoWidth();
    }

    public boolean isPlaying() {
        return this.mMediaPlayer.isPlaying();
    }

    public void seekTo(final int time) {
        LogUtils.d("MediaPlayerImpl.java", "seekTo time =" + time);
        this.mMediaPlayer.seekTo(time);
    }

    /**
     * Returns the wrapped player itself, so calls made on it bypass the play-time, release-flag
     * and error-switching handling in this class.
     */
    public IMediaPlayer getMediaPlayer() {
        return this.mMediaPlayer;
    }

    /**
     * Returns the decode type this instance recorded. For a WonderPlayer this can differ from the
     * decoder actually requested, for example HARDWARE when HWNALU was passed.
     */
    public QBZipPluginSessionManager.DecodeType getCurPlayerDecodeType() {
        return this.mPlayerDecodeTye;
    }
}
