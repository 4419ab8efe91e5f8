package com.tencent.mtt.video.browser.export.media;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.common.plugin.QBZipPluginSessionManager;

import java.io.IOException;
import java.util.Map;

/**
 * The module's media player: the system player, the wonder player and the QVOD player stand
 * behind it, and MediaPlayerImpl wraps one of them. The listeners get the player that raised the
 * event.
 */
public interface IMediaPlayer {

	/** Which player stands behind an IMediaPlayer; value() is what ICallBackForReleaseUI gets. */
	public enum PlayerType {
		UNKNOW(-1), WONDER_PLAYER(0), SYSTEM_PLAYER(1), QVOD_PLAYER(2);

		private final int mValue;

		PlayerType(int value) {
			mValue = value;
		}

		public int value() {
			return mValue;
		}
	}

	/** The stream kind; value() matches the cache tasks' getVideoType() (0 mp4, 1 m3u8). */
	public enum VideoType {
		MP4(0), M3U8(1), M3U8LIVE(2);

		private final int mValue;

		VideoType(int value) {
			mValue = value;
		}

		public int value() {
			return mValue;
		}
	}

	public interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	public interface OnErrorListener {
		/** Returns true when the error was handled; otherwise the player also reports completion. */
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(IMediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
	}

	public interface OnVideoStartShowingListener {
		void onVideoStartShowing(IMediaPlayer mp);
	}

	/** Whether the stream carries video data. */
	public interface PlayerListener {
		void onHaveVideoData(IMediaPlayer mp);

		void onNoVideoData(IMediaPlayer mp);
	}

	/** Asks the owner to rebuild the player with another type; what is the error that caused it. */
	public interface OnUpdateSurfaceListener {
		void onUpdateSurface(PlayerType playerType, QBZipPluginSessionManager.DecodeType decodeType, int what);
	}

	void setupDecode(int audioType, int videoType);

	void setDisplay(SurfaceHolder sh);

	void setSurface(Surface surface);

	void setWakeMode(Context context, int mode);

	void setScreenOnWhilePlaying(boolean screenOn);

	void setDataSource(Context context, Uri uri, Map<String, String> headers)
			throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

	void prepareAsync() throws IllegalStateException;

	void prepareAsyncEx() throws IllegalStateException;

	void start() throws IllegalStateException;

	void stop() throws IllegalStateException;

	void pause() throws IllegalStateException;

	void pause_player_and_download() throws IllegalStateException;

	void set_pause_when_back() throws IllegalStateException;

	void seekTo(int msec) throws IllegalStateException;

	void reset();

	void release();

	boolean isPlaying();

	boolean isLiveStreaming();

	int getCurrentPosition();

	int getDuration();

	int getVideoWidth();

	int getVideoHeight();

	PlayerType getPlayerType();

	/** Player data by key, e.g. 1 = container ("mpegts"), 4 = fps. */
	String getData(int type);

	byte[] getByteData(int type);

	void getMetadata(boolean update_only, boolean apply_filter);

	void setOnPreparedListener(OnPreparedListener listener);

	void setOnCompletionListener(OnCompletionListener listener);

	void setOnErrorListener(OnErrorListener listener);

	void setOnInfoListener(OnInfoListener listener);

	void setOnSeekCompleteListener(OnSeekCompleteListener listener);

	void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	void setOnVideoStartShowingListener(OnVideoStartShowingListener listener);

	void setPlayerListener(PlayerListener listener);

	void setOnUpdateSurfaceListener(OnUpdateSurfaceListener listener);
}
