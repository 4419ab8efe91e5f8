/*
 * Wraps a media player for an inline web video. It stores the source URI with request headers,
 * creates the player through a selector, chooses where frames are drawn, starts asynchronous
 * preparation, and passes player callbacks on to the proxy and the video view. The expected order
 * is setVideoURI, init and showVideo, then prepareDataAndDisplayMode, which binds a surface, sets
 * the data source and calls prepareAsync. In hardware mode, frames go to a SurfaceTexture built on
 * a GL texture name that this class generates, attaches, detaches and deletes. Otherwise the
 * view's SurfaceHolder receives them.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.MediaPlayerImpl;
import com.tencent.mtt.video.internal.media.MediaPlayerSelector;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.player.ui.WonderVideoView;
import com.tencent.mtt.video.internal.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class VideoPlayerBase implements IMediaPlayer.OnPreparedListener,IMediaPlayer.OnCompletionListener,IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnVideoStartShowingListener, IMediaPlayer.OnSeekCompleteListener{
    private static final String LOGTAG = "H5VideoPlayer";
    
    /**
     * Lifecycle values held in mCurrentState: init moves to STATE_INITIALIZE, prepareDataCommon to
     * STATE_PREPARING and onPrepared to STATE_PREPARED.
     */
    static final int STATE_RELEASED = -1;
    static final int STATE_RESETTED = -2;
    static final int STATE_INITIALIZE = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PREPARED = 2;
    protected int mCurrentState = STATE_RELEASED;
    
    protected WonderVideoView mVideoView;
    public IH5VideoProxy mCurProxy;
    protected Timer mTimeUpdateTimer = null;  
    protected IMediaPlayer mPlayer = null;
    protected QBZipPluginSessionManager.DecodeType mDecodeType;
    
    protected boolean mIsHardwareMode;
    
    /**
     * Passed to MediaPlayerSelector.createPlayer in init, so it must be chosen before the first
     * init call.
     */
    IMediaPlayer.PlayerType mPlayerType = IMediaPlayer.PlayerType.WONDER_PLAYER;
    protected String mUserAgent;
    protected Uri mUri;
    
    /**
     * One-element array holding the GL texture name behind mSurfaceTexture; it is null whenever no
     * name is allocated.
     */
    protected int[] mTextureNames;
    /**
     * Kept as Object and cast to SurfaceTexture at every use.
     */
    protected Object mSurfaceTexture;
    
    /**
     * Set once decideDisplayMode binds a surface or holder, so a repeat call in hardware mode does
     * not wrap the texture in another Surface.
     */
    public boolean mIsOnSurfaceAvailable = false;
    public String mWebUrl = "";
    /**
     * Used only as the default buffer size when a new SurfaceTexture is created.
     */
    protected int mVideoWidth;
    protected int mVideoHeight;
    private Context mAppContext;
    public VideoPlayerBase(Context ctx, IH5VideoProxy proxy) {
        this.mAppContext = ctx.getApplicationContext();

    }

    /**
     * A null uri leaves the earlier mUri and mHeaders in place. Headers are built now, so they
     * carry the cookie and private-browsing flag as of this call.
     */
    public void setVideoURI(String uri) {
        LogUtils.d(LOGTAG, "H5VideoIsolateView::setVideoURI()");
        if (uri != null) {
            this.mUri = Uri.parse(uri);
            mHeaders = generateHeaders(uri);
        }
    }
    
    protected Map<String, String> generateHeaders(final String url) {
        Map<String, String> headers = new HashMap<String, String>();
        
        // The cookie is looked up for this url under the current private-browsing flag, and the
        // header is left out when no cookie comes back.
        final String cookieValue = VideoManager.getInstance().getVideoHost().getCookie(url, mPrivateBrowsingEnabled);
        if (cookieValue != null)
            headers.put(COOKIE, cookieValue);
        
        if (mPrivateBrowsingEnabled)
            headers.put(HIDE_URL_LOGS, "true");
        
        // The user agent is fetched from the host once and cached, so later header sets reuse it.
        if (mUserAgent == null)
        	mUserAgent = VideoManager.getInstance().getVideoHost().getUa();
        headers.put(USER_AGENT, mUserAgent);

        return headers;
    }
    
    /**
     * Looks through a MediaPlayerImpl to its inner player; any other player type, or null, gives
     * null.
     */
    public static WonderPlayer getWonderPlayer(IMediaPlayer mp) {
        if (mp instanceof MediaPlayerImpl) {
            MediaPlayerImpl mpImpl = (MediaPlayerImpl)mp;
            IMediaPlayer mediaPlayer = mpImpl.getMediaPlayer();
            if (mediaPlayer != null && mediaPlayer instanceof WonderPlayer)
                return (WonderPlayer)mediaPlayer;
        }

        return null;
    }
    
    public boolean init() {
        LogUtils.d(LOGTAG, "H5VideoIsolateView::init()");
        // A player that already exists is kept and the state is left alone, but the timer is still
        // cancelled. False is returned only when the selector yields null, which leaves mPlayer
        // null.
        if (this.mPlayer == null) {
            this.mPlayer = MediaPlayerSelector.createPlayer(this.mAppContext, this.mDecodeType, this.mPlayerType, 0, 0, this.mWebUrl, this);
            if(this.mPlayer == null) {
                LogUtils.d(LOGTAG, "H5VideoIsolateView::init():createPlayer error");
                return false;
            }

            WonderPlayer wp = getWonderPlayer(this.mPlayer);
            if (wp != null) {
                // Only a WonderPlayer underneath receives the host's cache directory.
                wp.setVideoCacheDir(VideoManager.getInstance().getVideoHost().getVideoCacheDir());
            }
            mCurrentState = STATE_INITIALIZE;
        }
        cacelTimer();
        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
            // The view gets the video size before the proxy hears of duration and size.
            mCurrentState = STATE_PREPARED;

            // set video size
            LogUtils.d(LOGTAG, "onPrepared,width:"+mp.getVideoWidth()+",height:"+mp.getVideoHeight()+",duration:"+mp.getDuration() );
            if (mVideoView != null) {
                mVideoView.setVideoSize(mp.getVideoWidth(),mp.getVideoHeight());
            }
            
            mCurProxy.onPrepared(mp.getDuration(), mp.getVideoWidth(), mp.getVideoHeight());

    }
    
    @Override
    public void onCompletion(IMediaPlayer mp) {
        cacelTimer();
    }
    
    /**
     * Can be called any number of times. Nulling the field after cancel allows a fresh timer to be
     * created later.
     */
    protected void cacelTimer() {
        if (mTimeUpdateTimer != null) {
            mTimeUpdateTimer.purge();
            mTimeUpdateTimer.cancel();
            mTimeUpdateTimer = null;
        }
    }
    
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Returns false, reporting the error to the player as not handled here.
        this.mCurProxy.onError();
        return false;
    }
    
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        return false;
    }
    
    @Override
    public void onVideoStartShowing(IMediaPlayer mp) {
        if (mVideoView != null) {
            // The poster stays up until the player reports the first frame.
            mVideoView.hidePoster();
        }
    }
    
    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        this.mCurProxy.onSeekComplete(mp.getCurrentPosition());
    }
    
    /**
     * Header names put into the map built by generateHeaders.
     */
    protected static final String COOKIE = "Cookie";
    protected static final String USER_AGENT = "user-agent";
    protected static final String HIDE_URL_LOGS = "x-hide-urls-from-log";
    protected Map<String, String> mHeaders;

    /**
     * Detaching comes first, and a successful detach also deletes the texture name. Release then
     * drops the texture, and clearing the flag makes the next initSurfaceTextrueIfNeed build a new
     * one.
     */
    protected void releaseSufaceTexture() {
        cleanupSurfaceTexture();
        if (mSurfaceTexture != null) {
            ((SurfaceTexture) mSurfaceTexture).release();
            mSurfaceTexture = null;
            mAttachToGLContext = false;
            LogUtils.d(LOGTAG, "SufaceTextureXX,releaseSufaceTexture");
        }
    }

    public void cleanupSurfaceTexture() {
        // Nothing happens unless attached. detachFromGLContext exists from API 16, and on older
        // SDKs or when it throws, the texture name and flag are left unchanged.
        if (mAttachToGLContext) {
            boolean detachSuccess = false;
            if (mSurfaceTexture != null) {
                LogUtils.d("cleanupSurfaceTexture", "cleanupSurfaceTexture thread:"+Thread.currentThread());
                try {
                    if (DeviceUtils.getSdkVersion() >= 16) {
                        ((SurfaceTexture) mSurfaceTexture).detachFromGLContext();
                        detachSuccess = true;
                    }
                } catch (Throwable e) {
                }
            }
            if (detachSuccess) {
                releaseTextrueName();
                mAttachToGLContext = false;
            }
        }
    }

    public void releaseTextrueName() {
        if (mTextureNames != null) {
            // glDeleteTextures acts on the GL context current on the calling thread.
            GLES20.glDeleteTextures(1, mTextureNames, 0);
            mTextureNames = null;
        }
    }

    /**
     * Allocates one texture name lazily; an existing name is reused.
     */
    public void genTextureNameIfNeed() {
        if (mTextureNames == null) {
            mTextureNames = new int[1];
            GLES20.glGenTextures(1, mTextureNames, 0);
        }
    }

    protected boolean mAttachToGLContext = false;

    /**
     * Has three cases. Without a texture, it builds one on the texture name, sets size and frame
     * listener, marks it attached and notifies the proxy. A detached texture is reattached and the
     * proxy notified again. An attached texture is returned without notifying. For example, after
     * a successful cleanupSurfaceTexture, mTextureNames is null, so a fresh name is generated here
     * and the existing texture is attached to it.
     */
    public SurfaceTexture initSurfaceTextrueIfNeed() {
        genTextureNameIfNeed();
        if (mSurfaceTexture == null) {
            mSurfaceTexture = new SurfaceTexture(mTextureNames[0]);
            ((SurfaceTexture) mSurfaceTexture).setDefaultBufferSize(mVideoWidth, mVideoHeight);
            ((SurfaceTexture) mSurfaceTexture).setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    mCurProxy.onFrameAvailable();
                }
            });
            mAttachToGLContext = true;
            attachSufaceTetureToWebView();
            LogUtils.d(LOGTAG, "SufaceTextureXX,createSufaceTexture");
        } else if (!mAttachToGLContext) {
            // If attaching fails or the SDK is below 16, the flag stays false, yet the proxy is
            // still notified.
            try {
                if (DeviceUtils.getSdkVersion() >= 16) {
                    LogUtils.d(LOGTAG, "SufaceTextureXX,attachToGLContext begin");
                    ((SurfaceTexture) mSurfaceTexture).attachToGLContext(mTextureNames[0]);
                    LogUtils.d(LOGTAG, "SufaceTextureXX,attachToGLContext end");
                    mAttachToGLContext = true;
                }
            } catch (Exception e) {
            }
            attachSufaceTetureToWebView();
        }
        
            
        return (SurfaceTexture) mSurfaceTexture;
    }
    
    public void attachSufaceTetureToWebView() {
        LogUtils.d(LOGTAG,"attachSufaceTetureToWebView texture ="+mSurfaceTexture+",mAttachToGLContext="+mAttachToGLContext);
        // Hands the proxy the texture, its GL name and the inline panel, which is null in this
        // class.
        mCurProxy.onAttachSurfaceTexture((SurfaceTexture) mSurfaceTexture, mTextureNames[0], getInlinePanel());
    }
    
    View getInlinePanel() {
        return null;
    }
    
    /**
     * Any exception while binding is reported through onError with zero codes.
     */
    public void decideDisplayMode() {
        try {
            if (isCurrentHardwareMode()) {
                if (this.mPlayer != null && !this.mIsOnSurfaceAvailable) {
                    LogUtils.d(LOGTAG, "decideDisplayMode,setSurface");
                    // A new Surface wraps the current texture, creating or reattaching it as
                    // needed.
                    this.mPlayer.setSurface(new Surface(initSurfaceTextrueIfNeed()));
                    this.mIsOnSurfaceAvailable = true;
                }
            } else {
                if (mVideoView != null && mVideoView.getHolder()!= null && this.mPlayer != null) {
                    this.mPlayer.setDisplay(mVideoView.getHolder());
                    this.mIsOnSurfaceAvailable = true;
                }
            }
        } catch (Exception e) {
            onError(this.mPlayer, 0, 0);
        }

    }

    boolean mPrivateBrowsingEnabled = false;
    /**
     * A null decodeType is ignored and keeps the previous mDecodeType. The software path asks the
     * view to create its surface and passes detroyOldSurface along.
     */
    public void showVideo(QBZipPluginSessionManager.DecodeType decodeType, boolean detroyOldSurface) {
        if (decodeType == null ) {
            return;
        }
        
        this.mDecodeType = decodeType;
        if(isCurrentHardwareMode()) {
            onSurfaceCreated();
        } else {
            mVideoView.createSurface(decodeType, detroyOldSurface);
        }
    }
    
    void onSurfaceCreated() {
        
    }
    
    public boolean isCurrentHardwareMode() {
        return mIsHardwareMode;
    }
    
    public boolean isWonderPlayer() {
        return getWonderPlayer(mPlayer) != null;
    }
   
    public void prepareDataAndDisplayMode() {
        LogUtils.d(LOGTAG, "H5VideoIsolateView::prepareDataAndDisplayMode()");
        // The display is bound before listeners and the data source are set, so a surface is in
        // place before prepareAsync.
        decideDisplayMode();
        if (this.mPlayer != null) {
            this.mPlayer.setOnCompletionListener(this);
            this.mPlayer.setOnPreparedListener(this);
            this.mPlayer.setOnErrorListener(this);
            this.mPlayer.setOnInfoListener(this);
            this.mPlayer.setOnSeekCompleteListener(this);
            prepareDataCommon();
        }
    }

    public void prepareDataCommon()
    {
        // With a null or empty URI, neither setDataSource nor prepareAsync runs and the state
        // stays as it was.
        if ((this.mUri != null) && (!TextUtils.isEmpty(this.mUri.toString()))) {
            try {
                this.mPlayer.setDataSource(VideoManager.getInstance().getApplicationContext(), mUri, this.mHeaders);
            } catch (Exception ex) {
                ex.printStackTrace();
                // The caller's error handling takes over; the player is not prepared without a source.
                throw new IllegalStateException(ex);
            }
            // The state becomes PREPARING only after prepareAsync returns; onPrepared later moves
            // it to PREPARED.
            this.mPlayer.prepareAsync();
            this.mCurrentState = STATE_PREPARING;
        }
    }
}
