/*
 * Moves one video view between the host page and a window-manager overlay as the player's screen
 * mode changes among 101, full screen (102) and lite (103). switchScreen is the entry point: it
 * checks with the player control and may first ask to bring the task to the foreground. It then
 * stores the new mode, and attachVideoView picks a path from the proxy type and the SDK-mode,
 * standard-full-screen and hardware-mode flags. Some SDK paths are deferred through a main-looper
 * handler, and the page path covers the window with a snapshot bitmap until the re-attached view
 * draws. Most lite-window calls forward to the H5VideoViewMounter built in the constructor.
 */
package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.ui.VideoGestureDispatcher;
import com.tencent.mtt.video.internal.player.ui.WonderVideoView;

public class VideoScreenControl implements IVideoScreenControl
{
  private static final String TAG = "VideoScreenControl";
  
  /**
   * Set when a switch to full screen starts while the app is in the background; it is cleared only
   * through setIsFullScreenFromBackground.
   */
  private boolean mIsFullScreenFromBackground;
  /**
   * True while a background switch to full screen is held back because the move to the foreground
   * was refused; a completed switch resets it.
   */
  private boolean mIsSwitchFullScreenPending;
  IPlayerControl mPlayerControl;
  private IH5VideoProxy mCurProxy;
  private WonderVideoView mVideoView;
  
  /**
   * Starts at 0, which equals none of 101, 102 or 103, so the first switch to any of them passes
   * the same-mode check in switchScreen.
   */
  int mScreenMode = 0;
  
  public VideoScreenControl(IH5VideoProxy proxy, IPlayerControl control)
  {
    this.mPlayerControl = control;
    this.mCurProxy = proxy;
    // Field initializers, including the mViewMounter = null further down, run before this body, so
    // this assignment is the value that remains.
    this.mViewMounter = new H5VideoViewMounter(this.mPlayerControl);
  }
  
  public int getScreenMode()
  {
    return this.mScreenMode;
  }
  
  public boolean isVideoViewInWm()
  {
    return this.mViewMounter.isVideoViewInWm();
  }
  
  /**
   * Does nothing when the target equals the current mode or beginSwtichScreen refuses. Otherwise
   * the mode is stored before attachVideoView runs, so getScreenMode already returns the new mode
   * during the attach, and both callbacks receive the old and new values.
   */
  public void switchScreen(int toWhichScreen, boolean isSwitchfullScreenPending)
  {
    LogUtils.d("VideoScreenControl", "switchScreen " + getScreenMode() + " to " + toWhichScreen + "; player:" + this);
    if ((toWhichScreen != getScreenMode()) && (this.mPlayerControl.beginSwtichScreen(toWhichScreen))) {
      // Passing isSwitchfullScreenPending as true skips the foreground request, so a repeated call
      // can complete a switch that was held back.
      if ((VideoManager.getInstance().isAppBackground()) && (toWhichScreen == FULL_SCREEN_MODE) && (!isSwitchfullScreenPending))
      {
        // Example: a switch from lite (103) to full screen (102) in the background, with
        // reqMoveTaskFg returning false, sets the pending flag and returns, leaving mScreenMode at
        // 103.
        this.mIsSwitchFullScreenPending = (!this.mPlayerControl.reqMoveTaskFg());
        this.mIsFullScreenFromBackground = true;
        LogUtils.d("VideoScreenControl", "switchScreen moveTaskToFront");
        if (this.mIsSwitchFullScreenPending) {
          return;
        }
      }
      this.mIsSwitchFullScreenPending = false;
      int oldScreenMode = this.mScreenMode;
      this.mScreenMode = toWhichScreen;
      this.mPlayerControl.onScreenModeChangeBefore(oldScreenMode, toWhichScreen);
      attachVideoView(toWhichScreen, oldScreenMode);
      this.mPlayerControl.onScreenModeChanged(oldScreenMode, toWhichScreen);
    }
  }
  
  /**
   * removeBoarder runs first on every path. Proxy type 1 branches on SDK mode, standard full
   * screen and hardware support; types 2 and 3 only play in the window manager; any other type
   * does nothing further.
   */
  public void attachVideoView(int toMode, int fromSreenMode)
  {
    this.mViewMounter.removeBoarder();
    switch (this.mPlayerControl.getProxyType())
    {
    case 1: 
      if (this.mPlayerControl.isSdkMode())
      {
        if (!this.mPlayerControl.isStandardFullScreen())
        {
          if (this.mPlayerControl.isSupportHardwareMode())
          {
            doQbAttachView(toMode, fromSreenMode);
          }
          // Without hardware mode the re-attach is posted to the UI handler after showing the poster
          else if (toMode == 101) {
            this.mVideoView.showPoster();
            this.mVideoView.setIsAttachToTree(true);
            // Dropping earlier messages of the same kind keeps only the latest request queued, and
            // the attach itself then runs later on the main looper through mUIHandler.
            this.mUIHandler.removeMessages(MSG_SDK_ATTACH_PAGE_VIDEO_MODE);
            Message msg = this.mUIHandler.obtainMessage(MSG_SDK_ATTACH_PAGE_VIDEO_MODE);
            msg.arg1 = toMode;
            msg.arg2 = fromSreenMode;
            this.mUIHandler.sendMessage(msg);
          }
          else if (fromSreenMode == 101) {
            this.mVideoView.showPoster();
            this.mVideoView.setIsAttachToTree(true);
            this.mUIHandler.removeMessages(MSG_SDK_ATTACH_FULLSCREEN_MODE);
            Message msg = this.mUIHandler.obtainMessage(MSG_SDK_ATTACH_FULLSCREEN_MODE);
            msg.arg1 = toMode;
            msg.arg2 = fromSreenMode;
            this.mUIHandler.sendMessage(msg);
          } else {
            this.mVideoView.showPoster();
            this.mVideoView.setIsAttachToTree(true);
            this.mUIHandler.removeMessages(MSG_SDK_ATTACH_OTHER_MODE);
            Message msg = this.mUIHandler.obtainMessage(MSG_SDK_ATTACH_OTHER_MODE);
            msg.arg1 = toMode;
            msg.arg2 = fromSreenMode;
            this.mUIHandler.sendMessage(msg);
          }
        }
        else
        {
          // With standard full screen, modes 102 and 101 go back to the web view, while lite mode
          // leaves it and moves into the window manager only when coming from mode 101.
          if ((toMode == FULL_SCREEN_MODE) || (toMode == 101)) {
            attachToWebView(toMode, fromSreenMode);
          }
          if (toMode == LITE_VIDEO_MODE)
          {
            detachFromWebView(toMode, fromSreenMode);
            if (fromSreenMode == 101) {
              this.mViewMounter.playInWm(toMode);
            }
          }
        }
      }
      else
      {
        doQbAttachView(toMode, fromSreenMode);
      }
      // Reached by every proxy-type-1 path, including the SDK paths whose attach is still queued
      // on the handler.
      this.mPlayerControl.onSurfaceDetroy(true);
      break;
    case 2: 
    case 3: 
      this.mViewMounter.playInWm(toMode);
    }
  }
  
  /**
   * Mode 101 re-attaches to the web view; lite and full screen hand the view to the proxy and then
   * show it in the window manager; any other mode is ignored.
   */
  public void doQbAttachView(int toMode, int fromSreenMode)
  {
    if (toMode == 101) {
      attachToWebView(toMode, fromSreenMode);
    } else if ((toMode == LITE_VIDEO_MODE) || (toMode == FULL_SCREEN_MODE)) {
      detachFromWebView(toMode, fromSreenMode);
      this.mViewMounter.playInWm(toMode);
    }
  }
  
  public void detachFromWebView(int toMode, int fromSreenMode)
  {
    // The surface is torn down only when leaving mode 101 with hardware support; otherwise the
    // existing surface stays while the proxy re-attaches the view.
    if ((fromSreenMode == 101) && (this.mPlayerControl.isSupportHardwareMode())) {
      this.mPlayerControl.onSurfaceDestroyed();
    }
    this.mCurProxy.onAttachVideoView(this.mVideoView, toMode, fromSreenMode);
  }
  
  /**
   * The surface is destroyed and the view pulled out of the window manager first; with hardware
   * support a new surface is then created, otherwise the proxy attaches the view to the page.
   */
  public void attachToWebView(int toMode, int fromSreenMode)
  {
    this.mPlayerControl.onSurfaceDestroyed();
    detachFromWm();
    if (this.mPlayerControl.isSupportHardwareMode()) {
      this.mPlayerControl.onSurfaceCreated();
    } else {
      this.mCurProxy.onAttachVideoView(this.mVideoView, toMode, fromSreenMode);
    }
  }
  
  public void setVideoView(WonderVideoView v)
  {
    this.mVideoView = v;
    this.mViewMounter.setVideoView(v);
    LogUtils.d("riceScreen", "setVideoView");
  }
  
  public void detachFromWm()
  {
    this.mViewMounter.detachFromWm();
  }
  
  /**
   * The temporary-size flag is set before the parameters are reset, so the reset already sees it.
   */
  public void reset()
  {
    this.mViewMounter.mIsTmpLiteWindowSize = true;
    this.mViewMounter.resetLiteWndParams();
  }
  
  /**
   * Skipped before a video view is set or outside lite mode.
   */
  public void updateLiteWindowIfNeed()
  {
    if ((this.mVideoView != null) && (getScreenMode() == LITE_VIDEO_MODE)) {
      this.mViewMounter.updateLiteWindowIfNeed();
    }
  }
  
  public View getVideoDecorView()
  {
    return this.mViewMounter.getMountedDecorView();
  }
  
  public void restoreViewAfterChangeWnd()
  {
    if (getScreenMode() == LITE_VIDEO_MODE) {
      this.mViewMounter.restoreViewAfterChangeWnd();
    }
  }
  
  public void putLiteWndToRightSize()
  {
    if (getScreenMode() == LITE_VIDEO_MODE) {
      this.mViewMounter.putWndToRightSize();
    }
  }
  
  public void revertLiteWndIfNeed()
  {
    this.mViewMounter.revertLiteWndIfNeed();
  }
  
  public boolean isFullScreenFromBackground()
  {
    return this.mIsFullScreenFromBackground;
  }
  
  public void setIsFullScreenFromBackground(boolean fromBackground)
  {
    this.mIsFullScreenFromBackground = fromBackground;
  }
  
  public boolean isSwitchFullScreenPending()
  {
    return this.mIsSwitchFullScreenPending;
  }
  
  /**
   * Returns the mounter's own parameter object, so changes a caller makes to it affect the
   * mounter.
   */
  public WindowManager.LayoutParams getLiteWndParams()
  {
    return this.mViewMounter.mWmParams;
  }
  
  public boolean moveLiteWnd(int distanceX, int distenceY, boolean isUp)
  {
    return this.mViewMounter.moveLiteWnd(distanceX, distenceY, isUp);
  }
  
  public void changeLiteWndBegin()
  {
    this.mViewMounter.removeBackGroundIfNeed();
  }
  
  public void zoomLiteWindow(int distance, int touchArea)
  {
    this.mViewMounter.zoomLiteWindow(distance, touchArea);
  }
  
  public void zoomLiteWindowFinish()
  {
    this.mViewMounter.zoomLiteWindowFinish();
  }
  
  public boolean revertLiteWndSize(int sqrt, int touchArea)
  {
    return this.mViewMounter.revertLiteWndSize(sqrt, touchArea);
  }
  
  public void revertLiteWndEnd()
  {
    this.mViewMounter.revertLiteWndEnd();
  }
  
  public void revertLiteWndPostion(int x, int y)
  {
    this.mViewMounter.revertLiteWndPostion(x, y);
  }
  
  public void moveLiteWndEnd(boolean canMoveOutside, int initVelocityX, int initVelocityY)
  {
    this.mViewMounter.moveLiteWndEnd(canMoveOutside, initVelocityX, initVelocityY);
  }
  
  /**
   * The view is placed back in the window manager only in lite mode; other modes are left as they
   * are.
   */
  public void onCustomViewHidden()
  {
    if (this.mScreenMode == LITE_VIDEO_MODE) {
      this.mViewMounter.playInWm(LITE_VIDEO_MODE);
    }
  }
  
  /**
   * Replaced by the constructor; see the note there.
   */
  H5VideoViewMounter mViewMounter = null;
  
  public H5VideoViewMounter getViewMounter()
  {
    return this.mViewMounter;
  }
  
  public void initLiteWndParams(int mLiteWndPosX, int mLiteWndPosY, int mLiteWndWidth, int mLiteWndHeight)
  {
    this.mViewMounter.initLiteWndParams(mLiteWndPosX, mLiteWndPosY, mLiteWndWidth, mLiteWndHeight);
  }
  
  /**
   * Holds the page snapshot as its background while it covers the window during a re-attach.
   */
  private class VideoSnapView
    extends View
  {
    public VideoSnapView(Context context)
    {
      super(context);
    }
    
    /**
     * Exceptions from drawing are printed and swallowed, so a failed draw of the snapshot does not
     * propagate out of the draw pass.
     */
    public void draw(Canvas canvas)
    {
      try
      {
        LogUtils.d("VideoScreenControl", "VideoSnapView draw");
        super.draw(canvas);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
  
  /**
   * Reads the window's pixel format and returns true when it is one of the six listed values;
   * every other format yields false.
   */
  public boolean isActivityTranslucent(Activity activity)
  {
    int format = activity.getWindow().getAttributes().format;
    boolean translucent;
    if ((format == 7) || (format == 1) || (format == 6) || (format == 2) || (format == -3) || (format == -2)) {
      LogUtils.d("riceTrans", "isActivityTranslucent true");
      translucent = true;
    } else {
      LogUtils.d("riceTrans", "isActivityTranslucent false");
      translucent = false;
    } return translucent;
  }
  
  private static final int LITE_VIDEO_MODE = 103;
  private static final int FULL_SCREEN_MODE = 102;
  public static final int MSG_SDK_ATTACH_PAGE_VIDEO_MODE = 0;
  public static final int MSG_SDK_ATTACH_FULLSCREEN_MODE = 1;
  public static final int MSG_SDK_ATTACH_OTHER_MODE = 2;
  
  /**
   * Runs on the main looper via MSG_SDK_ATTACH_PAGE_VIDEO_MODE. The view is removed from the
   * window manager first, and without a usable activity or snapshot the proxy attaches the view at
   * once.
   */
  void sdkUnstardAttachToViewTreePage(final int toMode, final int fromSreenMode)
  {
    detachFromWm();
    final Activity activity = this.mPlayerControl.getActivity();
    if ((activity == null) || (activity.isFinishing()) || (isActivityTranslucent(activity))) {
      this.mCurProxy.onAttachVideoView(this.mVideoView, toMode, fromSreenMode);
    } else {
      final View snapView = new VideoSnapView(activity);
      View decor = activity.getWindow().getDecorView();
      Bitmap snapBitmap;
      try
      {
        // If the decor view has no size yet, createBitmap throws for a zero width or height; that,
        // like running out of memory, lands in the catch and leads to a direct attach.
        snapBitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        if (snapBitmap != null)
        {
          Canvas canvas = new Canvas(snapBitmap);
          decor.draw(canvas);
        }
      }
      catch (Throwable e)
      {
        snapBitmap = null;
        e.printStackTrace();
      }
      if (snapBitmap == null)
      {
        this.mCurProxy.onAttachVideoView(this.mVideoView, toMode, fromSreenMode);
      }
      else
      {
        // Cover the window with a snapshot of the page while the video view is re-attached
        snapView.setBackgroundDrawable(new BitmapDrawable(snapBitmap));
        final WindowManager wm = (WindowManager)activity.getSystemService("window");
        WindowManager.LayoutParams snapLp = new WindowManager.LayoutParams();
        snapLp.type = 2;
        WindowManager.LayoutParams activityLp = (WindowManager.LayoutParams)activity.getWindow().getDecorView().getLayoutParams();
        
        // The overlay copies the activity window's flags and sets window animations to 0.
        snapLp.flags = activityLp.flags;
        snapLp.windowAnimations = 0;
        wm.addView(snapView, snapLp);
        // Removes the snapshot if the video view never draws
        final Runnable protectedRunnable = new Runnable()
        {
          public void run()
          {
            LogUtils.d("riceScreen", "removeView protext");
            // The parent check lets both this fallback and the normal removal run without removing
            // the view twice, since removeView on a view that is not in the window manager throws.
            if (snapView.getParent() != null) {
              wm.removeView(snapView);
            }
          }
        };
        // Chain of one-shot steps: the snapshot's first pre-draw posts the proxy attach. The video
        // view's first pre-draw then changes the activity window format and schedules removal of
        // the snapshot 128 ms later, cancelling the 1000 ms fallback. Each listener removes itself
        // after it runs once.
        snapView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
          public boolean onPreDraw()
          {
            LogUtils.d("riceScreen", "onPreDraw snapView");
            VideoScreenControl.this.mUIHandler.post(new Runnable()
            {
              public void run()
              {
                LogUtils.d("riceScreen", "onAttachVideoView");
                VideoScreenControl.this.mCurProxy.onAttachVideoView(VideoScreenControl.this.mVideoView, toMode, fromSreenMode);
                VideoScreenControl.this.mVideoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
                {
                  public boolean onPreDraw()
                  {
                    LogUtils.d("riceScreen", "mVideoView onPreDraw");
                    activity.getWindow().setFormat(-3);
                    VideoScreenControl.this.mUIHandler.postDelayed(new Runnable()
                    {
                      public void run()
                      {
                        VideoScreenControl.this.mUIHandler.removeCallbacks(protectedRunnable);
                        LogUtils.d("riceScreen", "removeView");
                        if (snapView.getParent() != null) {
                          wm.removeView(snapView);
                        }
                      }
                    }, 128L);
                    VideoScreenControl.this.mVideoView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                  }
                });
              }
            });
            snapView.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
          }
        });
        // Fallback: if the chain has not removed the snapshot within a second, this runnable does.
        this.mUIHandler.postDelayed(protectedRunnable, 1000L);
      }
    }
  }
  
  /**
   * Hands the view to the proxy and then places it in the window manager for the target mode.
   */
  void sdkUnstardAttachToViewTreeFullScreen(int toMode, int fromSreenMode)
  {
    this.mCurProxy.onAttachVideoView(this.mVideoView, toMode, fromSreenMode);
    this.mViewMounter.playInWm(toMode);
  }
  
  /**
   * Only places the view in the window manager; the proxy is not notified on this path.
   */
  void sdkUnstardAttachToViewTreeOther(int toMode, int fromSreenMode)
  {
    this.mViewMounter.playInWm(toMode);
  }
  
  /**
   * Bound to the main looper, so the deferred attach steps and every runnable posted here run on
   * the UI thread in the order queued. arg1 carries the target mode and arg2 the previous one;
   * unknown message codes are ignored.
   */
  Handler mUIHandler = new Handler(Looper.getMainLooper())
  {
    public void handleMessage(Message msg)
    {
      if (msg.what == MSG_SDK_ATTACH_PAGE_VIDEO_MODE)
      {
        int toMode = msg.arg1;
        int fromSreenMode = msg.arg2;
        VideoScreenControl.this.sdkUnstardAttachToViewTreePage(toMode, fromSreenMode);
      }
      else if (msg.what == MSG_SDK_ATTACH_FULLSCREEN_MODE)
      {
        int toMode = msg.arg1;
        int fromSreenMode = msg.arg2;
        VideoScreenControl.this.sdkUnstardAttachToViewTreeFullScreen(toMode, fromSreenMode);
      }
      else if (msg.what == MSG_SDK_ATTACH_OTHER_MODE)
      {
        int toMode = msg.arg1;
        int fromSreenMode = msg.arg2;
        VideoScreenControl.this.sdkUnstardAttachToViewTreeOther(toMode, fromSreenMode);
      }
    }
  };
  
  public boolean isVideoActivity(Context context)
  {
    return this.mViewMounter.isVideoActivity(context);
  }
  
  /**
   * Reads the mounter's flag directly rather than through a method.
   */
  public boolean isVideoViewInActivityWm()
  {
    return this.mViewMounter.mVideoViewInAtivityWm;
  }
  
  /**
   * Stores the dispatcher straight into the mounter's field.
   */
  public void setGestrueDispatcher(VideoGestureDispatcher videoGestureDispatcher)
  {
    this.mViewMounter.mVideoGestureDispatcher = videoGestureDispatcher;
  }
}
