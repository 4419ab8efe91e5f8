/*
 * Plays a media path either through SystemMediaPlayer or through WonderPlayer, whose native
 * libraries come from a plugin session. It listens to the player and to the plugin session and
 * forwards each callback to the single IMusicEvent given to setEvent. Expected order is
 * setMusicPath and setEvent, then preLoad. preLoad(true) starts the plugin prepare, after which
 * the session drives onNeedDownloadNotify and onPrepareFinished, and a zero result there creates
 * the WonderPlayer. preLoad(false) builds the system player at once. Playback calls do nothing
 * while no player exists, and release drops the listener, the player and the plugin session.
 */
package com.tencent.mtt.video.internal.music;

import android.content.Context;
import android.net.Uri;

import com.tencent.common.http.Apn;
import com.tencent.common.plugin.IQBZipPluginSessionListener;
import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.IMusicEvent;
import com.tencent.mtt.video.browser.export.player.IMusicPlayer;
import com.tencent.mtt.video.internal.media.SystemMediaPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;

public class ReaderMusicPlayer implements IMusicPlayer, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
IMediaPlayer.OnErrorListener, IMediaPlayer.OnBufferingUpdateListener,IMediaPlayer.OnSeekCompleteListener, IQBZipPluginSessionListener 
{
	private static final String LOGTAG = "ReaderMusicPlayer";
	
	private IMediaPlayer			mMediaPlayer = null;
	private IMusicEvent 		mMusicEvent = null;
	private Context 			mContext = null;
	private String 				mPath = null;
	private String 				mExt = null;
	private WonderPlayerSoSession mSoSession = null;
	private boolean mIsSoUpdateMode = false;
	/**
	 * mPath is still null here, so mExt only becomes meaningful once setMusicPath runs.
	 */
	ReaderMusicPlayer(Context context) throws Exception
	{
		 mContext = context;
		 mExt = FileUtils.getFileExt(mPath);
	}
	
	/**
	 * Returns null when the constructor throws, so callers must check the result.
	 */
	public static ReaderMusicPlayer newInstance(Context context)
	{
		ReaderMusicPlayer player = null;
		try {
			player = new ReaderMusicPlayer(context);
		} catch (Exception e) {			
			
		}
		return player;
	}

	/**
	 * With true, the first call fetches the shared session and prepares plugin type 1 with
	 * download allowed (loadsoLocal false) and the mobile-network notice on; while mSoSession is
	 * set, later calls do nothing. With false, a failed system-player setup is reported as
	 * onPrepareFinished(-1, 0), which skips WonderPlayer creation and just forwards -1.
	 */
	public void preLoad(boolean needWonderPlayer) 
	{
		if(needWonderPlayer == true)
		{
			if(mSoSession == null) {
				mSoSession = WonderPlayerSoSession.getInstance(mContext);
				mSoSession.prepareSoSessionIfNeed(1,this,false,true);
			}
		}
		else
		{
			boolean ret = initSystemPlayer();
			if(ret == false) {
				onPrepareFinished(-1, 0);
			}
		}
	}
	
	
	/**
	 * 1 loads the local plugin, 2 downloads it, and any other value is ignored.
	 */
	public void loadOrDownlad(int isForDownLoad) {
		if(1 == isForDownLoad) {
			loadWonderPlayer();
		} else if(2 == isForDownLoad) {
			downloadSo();
		}
	}

	/**
	 * Needs preLoad(true) to have run first, since mSoSession is null until then.
	 */
	public void loadWonderPlayer() { 
		mSoSession.downloadPluginOrLoadLocal(1,true);
	}
	
	
	private boolean initWonderPlayer() 
	{
		boolean ret = true;
		try 
		{
			// Listeners are registered before setDataSource and prepareAsync so that the prepared
			// and error callbacks reach this object; mPath must already be set.
			mMediaPlayer = WonderPlayer.newInstance(QBZipPluginSessionManager.DecodeType.SOFTWARE.value() , QBZipPluginSessionManager.DecodeType.SOFTWARE.value());
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setDataSource(mContext, Uri.parse(mPath),null/*headers*/);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			ret = false;
			LogUtils.d(LOGTAG, "initWonderPlayer:exception");
		} 
		return ret;
	}
	
	private boolean initSystemPlayer() 
	{
		boolean ret = true;
		try 
		{
			mMediaPlayer = new SystemMediaPlayer();
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);		
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setDataSource(mContext, Uri.parse(mPath),null/*headers*/);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			ret = false;
			LogUtils.d(LOGTAG, "initSystemPlayer:exception");
			e.printStackTrace();
		} 

		return ret;
	}
	
	public void start() 
	{
		if(mMediaPlayer != null)
			mMediaPlayer.start();
	}

	public void pause() {
		if(mMediaPlayer != null)
			mMediaPlayer.pause();
	}

	public void stop()
	{
		if(mMediaPlayer != null)
			mMediaPlayer.stop();
	}

	public boolean isPlaying()
	{
		if(mMediaPlayer != null)
			return mMediaPlayer.isPlaying();
		
		return false;
	}


	/**
	 * mMusicEvent is cleared first so no callbacks are forwarded during teardown. The plugin
	 * session is stopped with isDeletePlugin true.
	 */
	public void release() {
		LogUtils.d(LOGTAG, "release");
		mMusicEvent = null;
		if(mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if(mSoSession != null) {
			mSoSession.stopDownloadPlugin(1,true);
			mSoSession = null;
		}		
	}
	
	public void seekTo(int msec) {
		if(mMediaPlayer != null)
			 mMediaPlayer.seekTo(msec);
	}

	@Override
	public int getCurrentPosition() {
		// Exceptions from the player are swallowed, and 0 is returned as with no player.
		int ret = 0;
		if(mMediaPlayer != null)
			try 
			{
				ret = mMediaPlayer.getCurrentPosition();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
		return ret;
	}
	
	public int getDuration() {
		int ret = 0;
		if(mMediaPlayer != null)
			ret = mMediaPlayer.getDuration();
			
		return ret;
	}
	
	public void startPrepareSo() {
		if(mSoSession != null) {

		}
	}
	
	public void downloadSo() {
		if(mSoSession != null) {
			mSoSession.downloadPluginOrLoadLocal(1, false);
		}
	}
	
	@Override
	public void onCompletion(IMediaPlayer mp)
	{
		 if(mMusicEvent != null)
			 mMusicEvent.onMusicCompletion();
	}

	@Override
	public void onPrepared(IMediaPlayer mp) 
	{
		if(mMusicEvent != null)
			mMusicEvent.onMusicPrepare();
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) 
	{
		if(mMusicEvent != null)
			mMusicEvent.onMusicBufferingUpdate(percent);
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) 
	{
		LogUtils.d(LOGTAG, "onError,open result:", what);
		if(mMusicEvent != null)
			mMusicEvent.onMusicError(what, extra);
		return false;
	}


	@Override
	public void onSeekComplete(IMediaPlayer mp) {
		LogUtils.d(LOGTAG, "onSeekComplete");
		 if(mMusicEvent != null) {
			 try {
				mMusicEvent.onMusicSeekCompletion(mp.getCurrentPosition());
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
	}
	
	    /**
	     * A result of 0 means the plugin is ready, so the WonderPlayer is created here. If that
	     * fails, the result passed on becomes -1, while errorCode is forwarded unchanged.
	     */
	    public void onPrepareFinished(int result, int errorCode) {
		   LogUtils.d(LOGTAG, "onPrepareFinished");
			if(result == 0) {
				boolean ret = initWonderPlayer();
				if(ret == false) {
					result = -1;
				}
				
			}
			 if(mMusicEvent != null) {
				 mMusicEvent.onPrepareFinished(result,errorCode);
			 }
	    }
	    
	    public void onPrepareStart() {
	    	LogUtils.d(LOGTAG, "onPrepareStart");
			 if(mMusicEvent != null) {
				 mMusicEvent.onDownloadWillStart();
			 }
	    }

	    public void onDownloadStart(int contentLength) {
	    	LogUtils.d(LOGTAG, "onDownloadStart");
			 if(mMusicEvent != null) {
				 mMusicEvent.onDownloadStart(contentLength);
			 }
	    }
	    
	    public void onDownloadProgress(int currentWrote) {
	    	LogUtils.d(LOGTAG, "onDownloadProgress:"+currentWrote);
			 if(mMusicEvent != null) {
				 mMusicEvent.onDownloadProgress(currentWrote);
			 }
	    }
	    
	    
	    public void onDownloadSuccessed(String destFile) {
	    	LogUtils.d(LOGTAG, "onDownloadSuccessed");
	    }
	    
	    /**
	     * On a 2G/3G network with a listener present, the user is asked with the file extension
	     * and a size string that stays empty unless the plugin size is positive. In every other
	     * case, including no listener, the download starts directly.
	     */
	    public void onNeedDownloadNotify(boolean isNewCodeAdded) {
	    	LogUtils.d(LOGTAG, "onNeedDownloadNotify");
			 if(Apn.is3GOr2GMode() == true && mMusicEvent != null) {
				 String size = "";
				 int sosize = mSoSession.getPluginSize(1);
				 if(sosize > 0)
				 {
					 size = StringUtils.getSizeString(sosize);
				 }
				 mMusicEvent.onNeedDownloadWonderPlayer(mExt, size, mIsSoUpdateMode);	
			 } else {
				 mSoSession.downloadPluginOrLoadLocal(1, false);
			 }
	    }	     	
	
	public void setEvent(IMusicEvent cb) {
		  mMusicEvent = cb;
	}

	public void setMusicPath(String path) {
		mPath = path;
		// The extension is recomputed for each path and later passed to
		// onNeedDownloadWonderPlayer.
		mExt = FileUtils.getFileExt(mPath);
	}

	public int getVersion() {
		return 0;
	}
}
