/*
 * Adapts Android's MediaPlayer to the IMediaPlayer interface so the rest of the video code can
 * drive the platform player like its other players. One MediaPlayer is created in the constructor
 * and every call is forwarded to it. The flags mPrepared and mbPlay guard the calls that need a
 * prepared player and shape what isPlaying reports. Each setOnXxxListener stores the caller's
 * listener and registers an inner MediaPlayer callback that re-issues the event with this wrapper
 * as its source. setDataSource chooses between a content-resolver file descriptor and a URL or
 * header based source, and records the user agent, cookie and live-streaming flag for later
 * queries.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.DonutAdapter;

import java.io.IOException;
import java.util.Map;

public class SystemMediaPlayer
  implements IMediaPlayer
{
  private static final String TAG = "SystemMediaPlayer";
  private MediaPlayer mMediaPlayer = null;
  /**
   * Set at the end of the first onPrepared callback and cleared nowhere here, so from then on
   * every start() also fires the video-start-showing listener.
   */
  boolean bfirst = false;
  /**
   * Play intent as this class tracks it: set by start(), cleared by stop, pause, reset and
   * completion; isPlaying ORs it with the platform state.
   */
  boolean mbPlay = false;
  /**
   * True once onPrepared fires or start() runs, false after reset or release; while false the
   * getters return 0 and stop, pause and seekTo leave the player alone.
   */
  private boolean mPrepared = false;
  /**
   * Filled from the headers passed to setDataSource; it keeps its last value when a source is set
   * without headers.
   */
  private String mUA = "";
  private String mCookie = "";
  boolean misLiveStreaming = false;
  
  public SystemMediaPlayer()
  {
    this.mMediaPlayer = new MediaPlayer();
    this.mMediaPlayer.setAudioStreamType(3);
    this.misLiveStreaming = false;
  }

  /**
   * Both decoder flags are ignored by this player.
   */
  public void setupDecode(int useHardwareAudio, int useHardwareVideo)
  {
  }
  
  /**
   * A null holder is not passed on, so any display set earlier stays attached.
   */
  public void setDisplay(SurfaceHolder sh)
  {
    if (sh != null) {
      this.mMediaPlayer.setDisplay(sh);
    }
  }
  
  public void setSurface(Surface surface)
  {
    this.mMediaPlayer.setSurface(surface);
  }
  
  /**
   * Same call as prepareAsync.
   */
  public void prepareAsyncEx()
    throws IllegalStateException
  {
    this.mMediaPlayer.prepareAsync();
  }
  
  public void prepareAsync()
    throws IllegalStateException
  {
    this.mMediaPlayer.prepareAsync();
  }
  
  /**
   * Marks the player prepared even if onPrepared has not run yet, so the getters query the player
   * from here on.
   */
  public void start()
  {
    this.mMediaPlayer.start();
    // Fires here only after the first onPrepared has already reported a start once, for example
    // when playback resumes after a pause.
    if ((this.mOnVideoStartShowingListener != null) && (this.bfirst)) {
      this.mOnVideoStartShowingListener.onVideoStartShowing(this);
    }
    this.mbPlay = true;
    this.mPrepared = true;
  }
  
  public void stop()
  {
    if (this.mPrepared) {
      this.mMediaPlayer.stop();
    }
    this.mbPlay = false;
  }
  
  public void pause()
  {
    if (this.mPrepared) {
      this.mMediaPlayer.pause();
    }
    this.mbPlay = false;
  }
  
  /**
   * Behaves exactly like pause().
   */
  public void pause_player_and_download()
  {
    if (this.mPrepared) {
      this.mMediaPlayer.pause();
    }
    this.mbPlay = false;
  }
  
  public void set_pause_when_back()
  {
  }
  
  public void setScreenOnWhilePlaying(boolean screenOn)
  {
    this.mMediaPlayer.setScreenOnWhilePlaying(screenOn);
  }
  
  public int getVideoWidth()
  {
    // Returns 0 as an unknown size until the player is prepared; getVideoHeight,
    // getCurrentPosition and getDuration follow the same rule.
    return this.mPrepared ? this.mMediaPlayer.getVideoWidth() : 0;
  }
  
  public int getVideoHeight()
  {
    return this.mPrepared ? this.mMediaPlayer.getVideoHeight() : 0;
  }
  
  public boolean isPlaying()
  {
    // Reports playing if either the platform says so or start() was called since the last pause,
    // stop, reset or completion, so it can be true while MediaPlayer.isPlaying() returns false.
    return this.mPrepared ? (this.mMediaPlayer.isPlaying()) | (this.mbPlay) : false;
  }
  
  public boolean isLiveStreaming()
  {
    return this.misLiveStreaming;
  }
  
  /**
   * Seeks before preparation are dropped; argument or state errors from the player are printed and
   * swallowed, so callers never see them.
   */
  public void seekTo(int msec)
  {
    try
    {
      if (this.mPrepared) {
        this.mMediaPlayer.seekTo(msec);
      }
    }
    catch (IllegalArgumentException e1)
    {
      e1.printStackTrace();
    }
    catch (IllegalStateException e1)
    {
      e1.printStackTrace();
    }
  }
  
  public int getCurrentPosition()
  {
    return this.mPrepared ? this.mMediaPlayer.getCurrentPosition() : 0;
  }
  
  public int getDuration()
  {
    return this.mPrepared ? this.mMediaPlayer.getDuration() : 0;
  }
  
  /**
   * mPrepared is cleared first so later getters return 0 instead of querying the released player;
   * the constructor is the only place a MediaPlayer is created, so this wrapper cannot play again
   * after release.
   */
  public void release()
  {
    this.mPrepared = false;
    try
    {
      this.mMediaPlayer.release();
    }
    catch (IllegalStateException e1)
    {
      e1.printStackTrace();
    }
  }
  
  /**
   * Returns the player to its initial state for a new setDataSource; both flags are cleared so the
   * guarded calls wait for the next prepare, while bfirst is kept.
   */
  public void reset()
  {
    this.mbPlay = false;
    this.mPrepared = false;
    try
    {
      this.mMediaPlayer.reset();
    }
    catch (IllegalStateException e1)
    {
      e1.printStackTrace();
    }
  }
  
  IMediaPlayer.OnPreparedListener mOnPreparedListener = null;
  /**
   * Marks the wrapper prepared before notifying, so a listener that reads size or duration inside
   * onPrepared gets real values; it then reports the start through the start-showing listener and
   * sets bfirst.
   */
  private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener()
  {
    public void onPrepared(MediaPlayer mp)
    {
      LogUtils.d("SystemMediaPlayer", "MediaPlayer !!!onPrepared");
      SystemMediaPlayer.this.mPrepared = true;
      if (SystemMediaPlayer.this.mOnPreparedListener != null) {
        SystemMediaPlayer.this.mOnPreparedListener.onPrepared(SystemMediaPlayer.this);
      }
      if (SystemMediaPlayer.this.mOnVideoStartShowingListener != null) {
        SystemMediaPlayer.this.mOnVideoStartShowingListener.onVideoStartShowing(SystemMediaPlayer.this);
      }
      SystemMediaPlayer.this.bfirst = true;
    }
  };
  /**
   * All the setOnXxxListener methods share this pattern: the inner callback is registered only
   * while a listener is present, and passing null unregisters it from MediaPlayer.
   */
  public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener)
  {
    this.mOnPreparedListener = listener;
    if (listener != null) {
      this.mMediaPlayer.setOnPreparedListener(this.mPreparedListener);
    } else {
      this.mMediaPlayer.setOnPreparedListener(null);
    }
  }
  
  IMediaPlayer.OnInfoListener mOnInfoListener = null;
  private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener()
  {
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
      LogUtils.d("SystemMediaPlayer", "MediaPlayer !!!onInfo");
      // Returning false when no listener is set tells MediaPlayer the info was not handled.
      return SystemMediaPlayer.this.mOnInfoListener != null ? SystemMediaPlayer.this.mOnInfoListener
        .onInfo(SystemMediaPlayer.this, what, extra) : false;
    }
  };
  public void setOnInfoListener(IMediaPlayer.OnInfoListener listener)
  {
    this.mOnInfoListener = listener;
    if (listener != null) {
      this.mMediaPlayer.setOnInfoListener(this.mInfoListener);
    } else {
      this.mMediaPlayer.setOnInfoListener(null);
    }
  }
  
  IMediaPlayer.OnCompletionListener mOnCompletionListener = null;
  private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener()
  {
    public void onCompletion(MediaPlayer mp)
    {
      LogUtils.d("SystemMediaPlayer", "!!!onCompletion");
      if (SystemMediaPlayer.this.mOnCompletionListener != null) {
        SystemMediaPlayer.this.mOnCompletionListener.onCompletion(SystemMediaPlayer.this);
      }
      // Cleared after the listener runs, so isPlaying can still be true inside the completion
      // callback.
      SystemMediaPlayer.this.mbPlay = false;
    }
  };
  public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener)
  {
    this.mOnCompletionListener = listener;
    if (listener != null) {
      this.mMediaPlayer.setOnCompletionListener(this.mCompletionListener);
    } else {
      this.mMediaPlayer.setOnCompletionListener(null);
    }
  }
  
  IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = null;
  private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener()
  {
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
      LogUtils.d("SystemMediaPlayer", "!!!onBufferingUpdate");
      if (SystemMediaPlayer.this.mOnBufferingUpdateListener != null) {
        SystemMediaPlayer.this.mOnBufferingUpdateListener.onBufferingUpdate(SystemMediaPlayer.this, percent);
      }
    }
  };
  public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener)
  {
    this.mOnBufferingUpdateListener = listener;
    if (listener != null) {
      this.mMediaPlayer.setOnBufferingUpdateListener(this.mBufferingUpdateListener);
    } else {
      this.mMediaPlayer.setOnBufferingUpdateListener(null);
    }
  }
  
  IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = null;
  private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener()
  {
    public void onSeekComplete(MediaPlayer mp)
    {
      LogUtils.d("SystemMediaPlayer", "!!!onSeekComplete");
      if (SystemMediaPlayer.this.mOnSeekCompleteListener != null) {
        SystemMediaPlayer.this.mOnSeekCompleteListener.onSeekComplete(SystemMediaPlayer.this);
      }
    }
  };
  public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener)
  {
    this.mOnSeekCompleteListener = listener;
    if (listener != null) {
      this.mMediaPlayer.setOnSeekCompleteListener(this.mSeekCompleteListener);
    } else {
      this.mMediaPlayer.setOnSeekCompleteListener(null);
    }
  }
  
  IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
  MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
  {
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
    {
      LogUtils.d("SystemMediaPlayer", "!!!onVideoSizeChanged");
      if (SystemMediaPlayer.this.mOnVideoSizeChangedListener != null) {
        SystemMediaPlayer.this.mOnVideoSizeChangedListener.onVideoSizeChanged(SystemMediaPlayer.this, width, height);
      }
    }
  };
  public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener)
  {
    this.mOnVideoSizeChangedListener = listener;
    if (listener != null) {
      this.mMediaPlayer.setOnVideoSizeChangedListener(this.mVideoSizeChangedListener);
    } else {
      this.mMediaPlayer.setOnVideoSizeChangedListener(null);
    }
  }
  
  IMediaPlayer.OnErrorListener mOnErrorListener = null;
  MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener()
  {
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
      LogUtils.d("SystemMediaPlayer", "!!!onError");
      if (SystemMediaPlayer.this.mOnErrorListener != null) {
        SystemMediaPlayer.this.mOnErrorListener.onError(SystemMediaPlayer.this, what, extra);
      }
      // Always returns true, which tells MediaPlayer the error was handled so it does not go on to
      // call the completion callback, even when no error listener is set.
      return true;
    }
  };
  public void setOnErrorListener(IMediaPlayer.OnErrorListener listener)
  {
    this.mOnErrorListener = listener;
    if (listener != null) {
      this.mMediaPlayer.setOnErrorListener(this.mErrorListener);
    } else {
      this.mMediaPlayer.setOnErrorListener(null);
    }
  }
  
  IMediaPlayer.OnVideoStartShowingListener mOnVideoStartShowingListener = null;
  /**
   * Only stored here; it is fired from start() and from the prepared callback, and the prepared
   * path works only if an OnPreparedListener has also been set, because that is what registers the
   * callback.
   */
  public void setOnVideoStartShowingListener(IMediaPlayer.OnVideoStartShowingListener listener)
  {
    this.mOnVideoStartShowingListener = listener;
  }
  
  public IMediaPlayer.PlayerType getPlayerType()
  {
    return IMediaPlayer.PlayerType.SYSTEM_PLAYER;
  }
  
  public void getMetadata(boolean update_only, boolean apply_filter) {}
  
  public String getData(int type)
  {
    return "";
  }
  
  public byte[] getByteData(int type)
  {
    return null;
  }
  
  public void setWakeMode(Context context, int mode) {}
  
  /**
   * Writes the chosen user agent back into headers under "user-agent", so the caller's map is
   * changed.
   */
  public void setDataSource(Context context, Uri uri, Map<String, String> headers)
    throws IOException, IllegalArgumentException, SecurityException, IllegalStateException
  {
    // Stays empty when headers is null, which sends the source down the plain URL path at the end.
    String Cookie = "";
    String tmpUrl = uri.toString();
    // Case-insensitive match. Each new source sets or clears this flag.
    this.misLiveStreaming = tmpUrl.toLowerCase().startsWith("rtsp://");
    if (headers != null)
    {
      this.mUA = headers.get("user-agent");
      if (this.mUA == null) {
        // Falls back to the host's user agent when the headers carry none.
        this.mUA = VideoManager.getInstance().getVideoHost().getUa();
      }
      headers.put("user-agent", this.mUA);
      Cookie = headers.get("Cookie");
      this.mCookie = Cookie;
    }
    String scheme = uri.getScheme();
    LogUtils.d("TTTT", "SYS  setDataSource");
    // Schemes other than file first try the content resolver; a null or file scheme goes straight
    // to the URL path. If the resolver throws a security or IO exception, it is swallowed and the
    // URL path below is used instead.
    if ((scheme != null) && (!scheme.equals("file")))
    {
      AssetFileDescriptor fd = null;
      try
      {
        fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
        if (fd == null) {
          // A null descriptor returns without setting any source.
          return;
        }
        // A negative declared length means the extent is unknown, so the whole descriptor is used;
        // otherwise only the given offset and length are played.
        if (fd.getDeclaredLength() < 0L) {
          this.mMediaPlayer.setDataSource(fd.getFileDescriptor());
        } else {
          this.mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
        }
        return;
      }
      catch (SecurityException ex)
      {
        // fall back to the URL based data source below
      }
      catch (IOException ex)
      {
        // fall back to the URL based data source below
      }
      finally
      {
        if (fd != null) {
          // Also runs after the successful return, closing the descriptor once MediaPlayer has
          // been handed it.
          fd.close();
        }
      }
    }
    // Headers reach the player only when a non-empty cookie is present: API level 14 and up goes
    // through DonutAdapter, 8 to 13 uses the header overload, and below 8 the headers are dropped.
    if ((Cookie != null) && (!Cookie.equals("")))
    {
      if (DeviceUtils.getSdkVersion() >= 14) {
        DonutAdapter.setDataSource(this.mMediaPlayer, context, uri, headers);
      } else if (DeviceUtils.getSdkVersion() >= 8) {
        this.mMediaPlayer.setDataSource(context, uri, headers);
      } else {
        this.mMediaPlayer.setDataSource(context, uri);
      }
    }
    else
    {
      // Without a cookie only the URL string is used, so the user agent written into headers is
      // not passed on.
      this.mMediaPlayer.setDataSource(uri.toString());
    }
  }
  
  public void setPlayerListener(IMediaPlayer.PlayerListener playerListener) {}
  
  public String getUA()
  {
    return this.mUA;
  }
  
  public String getCookie()
  {
    return this.mCookie;
  }
  
  public void setOnUpdateSurfaceListener(IMediaPlayer.OnUpdateSurfaceListener listener) {}
}
