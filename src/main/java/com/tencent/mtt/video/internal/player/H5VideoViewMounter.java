/*
 * Mounts one WonderVideoView into one of three hosts and keeps its window geometry in range. The
 * hosts are the application WindowManager as a floating lite window, the player's container
 * FrameLayout, or the Activity's WindowManager. Three flags record which host holds the view, and
 * getWindowManager and detachFromWm pick the manager from them. All geometry lives in mWmParams,
 * and each push through updateViewLayout also copies it into mLastLiteWmParams so a later lite
 * entry can reuse the last rect. Size and position corrections after drags and pinches are sent to
 * VideoGestureDispatcher through revertWndSize and revertWndPostion.
 */
package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.ui.VideoGestureDispatcher;
import com.tencent.mtt.video.internal.player.ui.WonderVideoView;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.SmallWindowFeature;

public class H5VideoViewMounter
{
    final static private String LOGTAG = "H5VideoViewMounter";
    
    /**
     * Fractions of the lite window's own width and height that may lie past the display rect. The
     * 0.4 pair applies at rest in getMaxDisplayRect when staying outside is allowed; the 0.5 pair
     * applies during a drag in getMaxMoveRect.
     */
    public static final double X_AXIS_PERCENT_CAN_BE_OUTSIDE_OF_SCREEN = 0.4;
    public static final double Y_AXIS_PERCENT_CAN_BE_OUTSIDE_OF_SCREEN = 0.4;
    public static final double X_AXIS_PERCENT_CAN_MOVE_OUTSIDE_OF_SCREEN = 0.5;
    public static final double Y_AXIS_PERCENT_CAN_MOVE_OUTSIDE_OF_SCREEN = 0.5;
    /**
     * One static instance shared by every mounter; it is used whenever the view is added to the
     * container FrameLayout so it fills that container.
     */
    static final FrameLayout.LayoutParams FULL_SCREEN_LP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
    //在WindowManager中播放视频时，视频画面窗口的wm属性
    public WindowManager.LayoutParams mWmParams = null;
    //保存上一次小窗口位置和尺寸
    public WindowManager.LayoutParams mLastLiteWmParams = new WindowManager.LayoutParams();
    public View    bgView;
    WindowManager mWindowManager = null;
    /**
     * Holds the PackageManager.checkPermission result, with -100 meaning not checked yet. It is
     * checked once per process, and if the check throws it stays -100 and the next instance tries
     * again.
     */
    private static int sHasAlertPermission = -100 ;
    /**
     * Border width in pixels, applied on each side as view padding and added twice to window
     * sizes; the 20 is replaced by a resource value in the constructor.
     */
    private int mLiteWindowBoarderDimen = 20;
    private WindowManager mActivityWindowManager;
    IPlayerControl mPlayerControl = null;
    private FrameLayout mDecorView;
    WonderVideoView mVideoView;
    public VideoGestureDispatcher mVideoGestureDispatcher;
    /**
     * Subtracted from the minimum lite size (half the shorter limit) in zoomLiteWindow; it is 0
     * unless a caller sets it.
     */
    public int mZoomExceedDimen = 0;
    /**
     * A flag is set only when the view is actually added to that host and cleared in detachFromWm;
     * adding requires the view to have no parent, so a second host is not added while one holds
     * it.
     */
    boolean mVideoViewInWm, mVideoViewInAtivityWm;
    private boolean mVideoViewInDecorView = false;
    /**
     * Set when the lite size was a placeholder because video dimensions were 0;
     * updateLiteWindowIfNeed uses it to recompute once.
     */
    boolean mIsTmpLiteWindowSize;
    /**
     * Default top for a first lite window, reduced by the border so the content inside the border
     * starts at the resource offset.
     */
    private int mDefaultPosY;
    private Handler mHandler;

    
    /**
     * True while the view is mounted in any of the three hosts.
     */
    public boolean isVideoViewInWm() {
        return mVideoViewInWm || mVideoViewInDecorView || mVideoViewInAtivityWm;
    }

    public H5VideoViewMounter(IPlayerControl videoPlayer) {
        mPlayerControl = videoPlayer;
        Context applicationContext = VideoManager.getInstance()
                .getApplicationContext();
        mWindowManager = (WindowManager)applicationContext.getSystemService("window");
        // The permission is cached in a static, so only the first instance (or one after a failed
        // check) queries PackageManager.
        if (sHasAlertPermission == -100) {
            PackageManager pm = applicationContext.getPackageManager() ;
            try {
                // Any exception is swallowed, leaving the sentinel in place; attachViewToWm then
                // treats the permission as not granted.
                sHasAlertPermission = pm.checkPermission("android.permission.SYSTEM_ALERT_WINDOW", applicationContext.getPackageName());
            }
            catch (Exception localException) {}           
        }
        
        // Base params reused by every host and edited in place; later size and position changes
        // all write into this object.
        mWmParams = new WindowManager.LayoutParams();
        mWmParams.format = -3;
        mWmParams.gravity = 51;
        mWmParams.alpha = 1.0F;
        mWmParams.dimAmount = 1.0F;
        //小窗口边框宽度
        mLiteWindowBoarderDimen = TESResources.getDimensionPixelSize("video_small_window_borader_width");
        // Main-looper handler; playInWm uses it to delay re-entry until after the current detach
        // has run.
        mHandler = new Handler(Looper.getMainLooper());
        // For example a 150 px resource with a 20 px border gives a default top of 130.
        mDefaultPosY = TESResources.getDimensionPixelSize("video_dp_50") - mLiteWindowBoarderDimen ;
    }
    
    /**
     * If the view is already mounted anywhere, it is detached first and re-entry is posted to the
     * main looper, so the removal finishes before the view is added again. The posted task checks
     * isDestroyed because the player may be torn down before it runs. beforeEnterLiteWnd is called
     * only on this re-mount path.
     */
    void playInWm(final int screenMode) {
        if (isVideoViewInWm()) {
            mPlayerControl.beforeEnterLiteWnd();
            detachFromWm();
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (!mPlayerControl.isDestroyed())
                        enterWmPlayMode(screenMode);
                }
            });
        } else {
            enterWmPlayMode(screenMode);
        }
    }
    
    /**
     * Returns the container only while the view is in it, so a stale mDecorView from an earlier
     * mount is not exposed.
     */
    public FrameLayout getMountedDecorView() {
        return mVideoViewInDecorView ? mDecorView : null;
    }
    
    /**
     * Attaching must come first because updateVideoWindow returns without changes while the view
     * has no parent or no window manager.
     */
    public void enterWmPlayMode(int screenMode)
    {
        attachViewToWm(screenMode);
        // Mode 103 uses the lite-window sizing; mode 102 uses a full-size update.
        if (screenMode == 103) {
            enterLiteVideoState(false);
        } else if (screenMode == 102){
            // The rect puts the longer display side as width, e.g. a 1080x1920 display gives
            // Rect(0,0,1920,1080). With isFullScreen true only its left and top (0,0) are used,
            // since width and height become -1. If the view went into the container,
            // getWindowManager returns null and nothing changes here.
            Display display = getDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            updateVideoWindow(new Rect(0,0,Math.max(screenWidth, screenHeight),Math.min(screenWidth, screenHeight)),true);
            QBServiceProxy.getInstance(VideoManager.getInstance().getApplicationContext()).addUserAction(555);
        }
    }

    /**
     * Reads the default display from the application context's window service; callers take its
     * pixel width and height.
     */
    public Display getDisplay() {
        WindowManager windowManager = (WindowManager)VideoManager
                .getInstance().getApplicationContext().getSystemService("window");
        return windowManager.getDefaultDisplay();

    }

    /**
     * The Activity manager wins over the application manager; the result is null when the view is
     * in the container or not mounted.
     */
    WindowManager getWindowManager() {
        return this.mVideoViewInAtivityWm ? this.mActivityWindowManager : this.mVideoViewInWm ? this.mWindowManager : null;
    }
    
    /**
     * Mode 103 adds to the application WindowManager. Other modes try the player's container first
     * and fall back to the Activity's WindowManager. Each add is skipped when the view already has
     * a parent, so repeated calls do not add it twice.
     */
    public void attachViewToWm(int screenMode) {
        if (screenMode == 103) {
            mWmParams.token = null;
            // TYPE_PHONE is used only when the cached permission check returned
            // PERMISSION_GRANTED; otherwise a fixed numeric type is set.
            if (sHasAlertPermission == PackageManager.PERMISSION_GRANTED){
                mWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                mWmParams.type = 3001;
            }
            if (mVideoView != null && mVideoView.getParent() == null) {
                mVideoViewInWm = true;
                // Records a numeric user action through QBServiceProxy before the view is added.
                QBServiceProxy.getInstance(VideoManager.getInstance().getApplicationContext()).addUserAction(557);
                LogUtils.d("TIME_TEST","TIME_TEST, mWindowManager.addView begin");
                mWindowManager.addView(mVideoView, mWmParams);
            }
    
        } else{
            // The container wins when present; the Activity path runs only when getViewContainer
            // returns null.
            mDecorView = (FrameLayout)mPlayerControl.getViewContainer();
            if (mDecorView != null) {
                if (mDecorView != null && mVideoView != null && mVideoView.getParent() == null){
                    mVideoView.setLayoutParams(FULL_SCREEN_LP);
                    mVideoViewInDecorView = true;
                    mDecorView.addView(mVideoView,FULL_SCREEN_LP);
                }
            }
            else if (mPlayerControl.getActivity() != null){
                // The Activity's window manager is looked up once and kept for later removal and
                // for isVideoActivity.
                if (mActivityWindowManager == null) {
                    mActivityWindowManager = (WindowManager) mPlayerControl.getActivity().getSystemService(Context.WINDOW_SERVICE);
                }
                mWmParams.token = null;
                // The window type depends on whether the SDK level is at least 20.
                mWmParams.type = DeviceUtils.getSdkVersion() >= 20 ? WindowManager.LayoutParams.TYPE_APPLICATION : 3001;
                if (mVideoView != null && mVideoView.getParent() == null) {
                    mVideoViewInAtivityWm = true;
                    mVideoView.showPoster();
                    mActivityWindowManager.addView(mVideoView, mWmParams);
                }
            }
        }
    }
    
    /**
     * Removes the view from whichever hosts the flags mark. Each flag is cleared before removal,
     * and window-manager removal errors are swallowed, so all flags end false even if a removal
     * throws. mWmParams keeps its size and position; only the token is cleared.
     */
    void detachFromWm() {
        if ((mVideoView != null) && (mVideoViewInWm)) {
            mWmParams.token = null;
            mVideoViewInWm = false;
            try
            {
                this.mWindowManager.removeViewImmediate(mVideoView);
            }
            catch (Exception e) {}

                QBServiceProxy.getInstance(VideoManager.getInstance()
                        .getApplicationContext()).addUserAction(558);
        }
        if ((this.mVideoView != null) && (this.mVideoViewInDecorView)
                && (this.mDecorView != null)) {
            this.mVideoViewInDecorView = false;
            this.mDecorView.removeView(this.mVideoView);
        }
        if ((this.mVideoView != null) && (this.mVideoViewInAtivityWm)) {
            this.mVideoViewInAtivityWm = false;
            try {
                this.mActivityWindowManager.removeViewImmediate(this.mVideoView);
            } catch (Exception localException) {
            }

        }
    }
    
    
    /**
     * Picks the lite rect from three cases. A cached rect with isUpdate false is restored exactly.
     * A cached rect with isUpdate true keeps the saved top and passes the saved width as the
     * recommended width, so height follows the video aspect and left is re-centred. With nothing
     * cached, the default top is used and the size comes from the display and video. The border
     * background is set before resizing, and revertLiteWndIfNeed then pulls an out-of-range window
     * back.
     */
    void enterLiteVideoState(boolean isUpdate)
    {
        if (this.mVideoView != null) {
            
            // Records a numeric user action; the view must be set or nothing at all happens.
            QBServiceProxy.getInstance(VideoManager.getInstance().getApplicationContext()).addUserAction(551);
            Rect rect;
            if (isLastLiteWmParamsCached()) {
                if (isUpdate) {
                    rect = calcLiteWndRect(this.mLastLiteWmParams.x, this.mLastLiteWmParams.y, this.mLastLiteWmParams.width);
                }else {
                    rect = new Rect(this.mLastLiteWmParams.x, this.mLastLiteWmParams.y, this.mLastLiteWmParams.x
                            + this.mLastLiteWmParams.width, this.mLastLiteWmParams.y
                            + this.mLastLiteWmParams.height);
                }
            }else {
                // The x argument has no effect, because computeRectWithNoBoarder recomputes left
                // to centre the window.
                rect = calcLiteWndRect(this.mWmParams.x, this.mDefaultPosY, 0);
            }
            setNormalBackgound();
            updateVideoWindow(rect, false);
            revertLiteWndIfNeed();
            this.mPlayerControl.onEnterLiteWnd();
       }
    }
    
    //计算带边框的小窗口位置和尺寸
    public Rect calcLiteWndRect(int posx,int posy ,int recommandWidth){
        Rect rect = computeRectWithNoBoarder(posx,posy,recommandWidth);
        //* 2 is for left and right .
        rect.right = rect.left + rect.width() + this.mLiteWindowBoarderDimen * 2;
        rect.bottom = rect.top + rect.height() + this.mLiteWindowBoarderDimen * 2 ;
        return rect;
    }
    //竖屏时宽取屏幕的3/4，高不超过屏幕的2/5；
    //横屏时高取屏幕的3/4，宽不超过屏幕的2/5；两者均保持视频长宽比。
    //视频尺寸未知时使用临时尺寸。left为水平居中位置，top取传入值。
    private Rect computeRectWithNoBoarder(int left,int top,int recommendWidth) {
        Display display = getDisplay();
        int screenW = display.getWidth();
        int screenH = display.getHeight();
        int videoWidth = this.mVideoView.mVideoWidth;
        int videoHeight = this.mVideoView.mVideoHeight;
        LogUtils.d(LOGTAG, "videoHeight=" + videoHeight + ",videoWidth=" + videoWidth);
        LogUtils.d(LOGTAG, "recommendWidth=" + recommendWidth);
        int w, h;
        // Zero dimensions give a placeholder size based on the shorter display side and mark it
        // for later recomputation.
        if (videoHeight == 0 || videoWidth == 0) {
            w = 3 * Math.min(screenW, screenH) / 4;
            h = 2 * Math.min(screenW, screenH) / 4;
            mIsTmpLiteWindowSize = true;
        } else if (recommendWidth > 0) {
            w = recommendWidth;
            h = w * videoHeight / videoWidth;
        } else if (screenW < screenH) {
            int maxH = screenH * 2 / 5;
            w = 3 * screenW / 4;
            h = w * videoHeight / videoWidth;
            if (h > maxH) {
                h = maxH;
                w = h * videoWidth / videoHeight;
            }
        } else {
            int maxW = screenW * 2 / 5;
            h = 3 * screenH / 4;
            w = h * videoWidth / videoHeight;
            if (w > maxW) {
                w = maxW;
                h = w * videoHeight / videoWidth;
            }
        }

        String tag = "onMeasure";
        LogUtils.d(tag, new StringBuilder().append("onMeasure0 w = ").append(w).append(",h = ")
                .append(h).toString());
        LogUtils.d(tag, new StringBuilder().append("onMeasure0 l = ").append(left).append(",t = ")
                .append(top).toString());
        // Centring counts the border on both sides; a window wider than the display is pinned at
        // left 0.
        left = (screenW - w - mLiteWindowBoarderDimen * 2) / 2;
        if (left < 0) {
            left = 0;
        }
        return new Rect(left, top , left + w, top + h);
    }

    /**
     * The two distance arguments are written directly as the new x and y, so they are absolute
     * positions. The rect tested for the return value is read before the move, so the result says
     * whether the previous position lay inside the drag boundary, which is the display rect
     * widened by half the window size on each side.
     */
    public boolean moveLiteWnd(int distanceX,int distenceY,boolean isUp){
        LogUtils.d(LOGTAG, "onPressAndMove() distanceX = " + distanceX + ",distanceY="
                + distenceY);
        Rect displayRect = getDisplayRect();
        Rect liteWndRect = getLiteWndRect();
        Rect mMoveBoundaryRect = getMaxMoveRect(displayRect, liteWndRect);
        if(this.mVideoView != null && this.mVideoViewInWm){
            updateWmParams(distanceX, distenceY);
            LogUtils.d(LOGTAG, "onPressAndMove,lite wnd x=" + this.mWmParams.x + ",y="
                    + this.mWmParams.y);
            this.updateViewLayout(mWindowManager);
        }
        return mMoveBoundaryRect.contains(liteWndRect);
    }
    
    /**
     * Sets the window to the absolute position (x, y) when it is in the application WindowManager;
     * the result is false in every case.
     */
    public boolean revertLiteWndPostion(int x,int y){
        LogUtils.d(LOGTAG, "onPressAndMove() distanceX = " + x + ",distanceY="
                + y);
        if(  this.mWmParams != null && this.mVideoView != null && this.mVideoViewInWm) {
            updateWmParams(x, y);
            LogUtils.d(LOGTAG, "onPressAndMove,lite wnd x=" + this.mWmParams.x + ",y="
                    + this.mWmParams.y);
            this.updateViewLayout(mWindowManager);
        }
        return false;
    }

    public void updateWmParams(int x,int y){
        mWmParams.x = x;
        mWmParams.y = y;
       
    }
    /**
     * Grows one side by distance and derives the other from the video aspect, then keeps the
     * corner opposite the touched one fixed. On a 1080x1920 display with a 20 px border, the
     * limits are 1120 and 1960 and minScreen is 1120. With 1280x720 video the width branch
     * applies: a width of 850 plus a distance of 100 gives 950, so the content is 910x511 and the
     * window 950x551. A window whose larger side drops below 560 is instead set to that floor.
     */
    void zoomLiteWindow(int distance,int touchArea)
    {
        if ((this.mVideoView != null) && (this.mVideoViewInWm)) {
            int screenW = getMaxWidthForLiteWnd();
            int screenH = getMaxHeightForLiteWnd();
            int minScreen = Math.min(screenH, screenW);
            int width = this.mVideoView.getLayoutParams().width;
            int height = this.mVideoView.getLayoutParams().height;
            LogUtils.d(LOGTAG, "xxx,width = " + width + ",height =" + height + ",distance = "
                    + distance);
            int videoWidth = this.mVideoView.mVideoWidth;
            int videoHeight = this.mVideoView.mVideoHeight;
            int finalWidth, finalHeight, padding = 2 * this.mLiteWindowBoarderDimen;
            // With unknown video size the distance is ignored and the same placeholder size as
            // computeRectWithNoBoarder is used, with the border already counted in it.
            if (videoHeight == 0 || videoWidth == 0) {
                finalWidth = 3 * minScreen / 4;
                finalHeight = 2 * minScreen / 4;
                this.mIsTmpLiteWindowSize = true;
            } else {
                // Cross-multiplied aspect test: video wider relative to the limits than the screen
                // means the width is the side being resized.
                if (videoWidth * screenH > videoHeight * screenW) 
                {
                    width += distance;
                    LogUtils.d("H5VideoViewMounter", "xxx,screenW = " + screenW);
                    if (width >= screenW) {
                        width = screenW;
                        LogUtils.d("H5VideoViewMounter", "xxx,maxWidth = " + width);
                    }
                    // When the larger side falls under half the shorter limit, the window is set
                    // to that floor instead, measured along its current larger side.
                    if (Math.max(width, height) < minScreen / 2
                            - this.mZoomExceedDimen) {
                        if (width > height) {
                            finalWidth = minScreen / 2 - this.mZoomExceedDimen
                                    - padding;
                            finalHeight = finalWidth * videoHeight / videoWidth;
                        } else {
                            finalHeight = minScreen / 2 - this.mZoomExceedDimen
                                    - padding;
                            finalWidth = finalHeight * videoWidth / videoHeight;
                        }
                    } else {
                        LogUtils.d("H5VideoViewMounter",
                                "xxx,width - padding = " + (width - padding));
                        finalWidth = width - padding;
                        finalHeight = finalWidth * videoHeight / videoWidth;
                        LogUtils.d("H5VideoViewMounter",
                                "xxx,finalHeight - padding = "
                                        + finalHeight);
                    }
                    finalWidth += padding;
                    finalHeight += padding;
                } else  {
                    height += distance;
                    // The height cap adds the padding on top of a limit that already counts the
                    // border.
                    if (height >= screenH + padding) {
                        height = screenH + padding;
                    }
                    if (Math.max(width, height) < minScreen / 2
                            - this.mZoomExceedDimen) {
                        if (width > height) {
                            finalWidth = minScreen / 2 - this.mZoomExceedDimen
                                    - padding;
                            finalHeight = finalWidth * videoHeight / videoWidth;
                        } else {
                            finalHeight = minScreen / 2 - this.mZoomExceedDimen
                                    - padding;
                            finalWidth = finalHeight * videoWidth / videoHeight;
                        }
                    } else {
                        finalHeight = height - padding;
                        finalWidth = finalHeight * videoWidth / videoHeight;
                    }
                    finalWidth += padding;
                    finalHeight += padding;
                }
            }
            // The current window rect comes from mWmParams and serves as the anchor before
            // resizing.
            Rect rect = new Rect(this.mWmParams.x, this.mWmParams.y,
                    this.mWmParams.x + this.mWmParams.width, this.mWmParams.y
                            + this.mWmParams.height);
            LogUtils.d(LOGTAG,
                    "updateRect before right = " + rect.right + ",bottom ="
                            + rect.bottom);
            LogUtils.d(LOGTAG,
                    "updateRect,before, left = " + rect.left + ",top ="
                            + rect.top);
            LogUtils.d(LOGTAG, "xxx, finalWidth = " + finalWidth
                    + ",finalHeight =" + finalHeight);
            // 根据触摸的角固定对角，调整窗口尺寸
            switch (touchArea){
                // Case 0 keeps the bottom-right corner, 4 the bottom-left, 6 the top-right, and 8
                // or any other value the top-left.
                case 0:
                    rect.left = rect.right - finalWidth;
                    rect.top = rect.bottom - finalHeight;
                    break;
                case 4:
                    rect.right = rect.left + finalWidth;
                    rect.top = rect.bottom - finalHeight;
                    break;
                case 6:
                    rect.left = rect.right - finalWidth;
                    rect.bottom = rect.top + finalHeight;
                    break;
                case 8:
                    rect.right = rect.left + finalWidth;
                    rect.bottom = rect.top + finalHeight;
                    break;
                default:
                    rect.right = rect.left + finalWidth;
                    rect.bottom = rect.top + finalHeight;
                    break;
            }
            
            // Applies the size and position and, through updateViewLayout, saves them as the last
            // lite rect.
            this.updateVideoWindow(rect,
                    false);
        }
    }
    /*
     * 跨播放器切换未完成时保留边框，否则去掉边框并使用黑色背景
     * */
    void removeBoarder(){
        // The padding equals the border width, so the content area matches the one set by
        // setNormalBackgound.
        if (mVideoView != null){
            if(mPlayerControl.isCrossingPlayerPending()){
                mVideoView.setPadding(mLiteWindowBoarderDimen, mLiteWindowBoarderDimen, mLiteWindowBoarderDimen, mLiteWindowBoarderDimen);
            }else{
                mVideoView.setBackgroundColor(Color.BLACK);
                mVideoView.setPadding(0, 0, 0, 0);
            }
        }
    }
    public void zoomLiteWindowFinish() {
         // After a pinch ends, an out-of-range size is handed to the dispatcher for a resize;
         // otherwise only the position is checked and pulled back.
         if(this.mVideoView != null) {
            
             boolean needRevertSize = needRevertSize();
             if(needRevertSize){
                 putWndToRightSize();
             }else{
                 putWndToRightPostion(false,0, 0);
             }
         }
      }
    
    /*
     * 窗口尺寸超出屏幕，或者窗口长宽均小于屏幕短边的一半时，需要修改窗口尺寸
     * */
    boolean needRevertSize(){
        int screenW,screenH;
        int width,height;
        boolean needRevertSize = false;
        // Only a window in the application WindowManager is checked; in any other host this
        // returns false.
        if( (this.mVideoView != null) && (this.mVideoViewInWm) ){
            screenW = getMaxWidthForLiteWnd();
            screenH = getMaxHeightForLiteWnd();
            width = this.mWmParams.width;
            height = this.mWmParams.height;
            LogUtils.d(LOGTAG, "needRevert  width= "+width+",height = " +height);
            // Too large is checked before too small, so an oversized window never reaches the
            // floor test.
            if(exceedRevert(width, height, screenW, screenH)){
                needRevertSize = true;
            }else if(tooSmallRevert(width, height, screenW, screenH)){
                needRevertSize = true;
            }
        }
        return needRevertSize;
    }
    
    /**
     * The limits include the border on both sides, e.g. 1080 + 2*20 = 1120, so a window whose
     * content exactly fills the display is not treated as too large.
     */
    protected int getMaxWidthForLiteWnd() {
        final Display display = getDisplay();
        return display.getWidth() + this.mLiteWindowBoarderDimen * 2;
    }

    protected int getMaxHeightForLiteWnd() {
        final Display display = getDisplay();
        return display.getHeight() + this.mLiteWindowBoarderDimen * 2;
    }

    /**
     * Sends the dispatcher a signed size change: negative when the window is too large and
     * positive when it is too small. A width of 1200 against a limit of 1120 gives -80. A 400x265
     * window with limits 1120 and 1960 gives 1120/2-400=160.
     */
    void putWndToRightSize() {
        if ((this.mVideoViewInWm) || (this.mVideoView != null)) {
            int screenW = getMaxWidthForLiteWnd();
            int screenH = getMaxHeightForLiteWnd();
            int width = this.mVideoView.getLayoutParams().width;
            int height = this.mVideoView.getLayoutParams().height;
            int videoWidth = this.mVideoView.mVideoWidth;
            int videoHeight = this.mVideoView.mVideoHeight;
            LogUtils.d("H5VideoViewMounter", "xxx,width = " + width);
            LogUtils.d("H5VideoViewMounter", "xxx,height = " + height);
            LogUtils.d("H5VideoViewMounter", "xxx,screenW = " + screenW);
            LogUtils.d("H5VideoViewMounter", "xxx,screenH = " + screenH);

            boolean isExceedRevert = exceedRevert(width, height, screenW, screenH);
            if(isExceedRevert){
                // Uses the same aspect test as zoomLiteWindow, so the change is measured on the
                // side that zoomLiteWindow resizes.
                if (videoWidth * screenH > videoHeight * screenW) {
                    if(this.mVideoGestureDispatcher != null){
                        this.mVideoGestureDispatcher
                                .revertWndSize(screenW - width);
                    }
                    LogUtils.d("H5VideoViewMounter", 
                            "xxx,1=> screenW - width = " + (screenW - width));
                } else {
                    if(this.mVideoGestureDispatcher != null){
                        this.mVideoGestureDispatcher
                                .revertWndSize(screenH - height);
                    }
                    LogUtils.d("H5VideoViewMounter", 
                            "xxx,2=> screenW - width = " + (screenH - height));
                }
            }else if(tooSmallRevert(width, height, screenW, screenH)){
                LogUtils.d(
                        "H5VideoViewMounter",
                        "xxx,3=> screenW - width = "
                                + (Math.min(screenH, screenW) / 2 - Math.max(width, height)));
                if(this.mVideoGestureDispatcher != null){
                    this.mVideoGestureDispatcher
                            .revertWndSize(Math.min(screenH, screenW) / 2 - Math.max(width, height));
                }
            }
         }
    }
    
    /**
     * Too small means even the larger side is under half the shorter limit, e.g. 540 < 1120/2 =
     * 560.
     */
    protected boolean tooSmallRevert(int width,int height, int maxScreenW,int maxScreenH){
        return Math.max(width, height) < Math.min(maxScreenH, maxScreenW) / 2 ;
    }
    /**
     * Too large means either side is past its limit; the limits already include the border.
     */
    protected boolean exceedRevert(int width,int height, int maxScreenW,int maxScreenH){
        return width > maxScreenW || height > maxScreenH;
    }
    
    /* 修改窗口尺寸 */
    public boolean revertLiteWndSize(int distance,int touchArea){
       boolean toLarge = false;
       // A size still out of range is changed by distance through zoomLiteWindow, which reports
       // true; otherwise the position is settled and false is returned.
       boolean needMove = needRevertSize();
       LogUtils.d("H5VideoViewMounter", "needRevert = " + needMove+",revertLiteWndSize = "+distance);
       if(needMove) {
            zoomLiteWindow(distance, touchArea);
            toLarge = true;
       }else{
            putWndToRightPostion(false, 0, 0);
            toLarge = false;
       }
       return toLarge;
    } 
    public void revertLiteWndEnd() {
        // Ends a size correction by pulling the window back inside the display, with no fake
        // bounce.
        putWndToRightPostion(false, 0, 0);
    }

    void updateLiteWindowIfNeed() {
        // Runs only after a placeholder size. The flag is cleared after the re-entry, so it ends
        // false even if the dimensions are still 0 and enterLiteVideoState set it again.
        if (this.mIsTmpLiteWindowSize) {
            LogUtils.d("H5VideoViewMounter", "updateLiteWindowIfNeed true");
            enterLiteVideoState(true);
            this.mIsTmpLiteWindowSize = false;
        }
    }
    
    void revertLiteWndIfNeed(){
         // Acts only in mode 103 with the view in the application WindowManager, so the other
         // hosts are never resized or moved here.
         if (mPlayerControl.getScreenMode() == 103 && this.mVideoViewInWm){
             boolean needRevertSize = needRevertSize();
            if(needRevertSize){
                 putWndToRightSize();
             } else {
                 putWndToRightPostion(false,0, 0);
             }
         }
    }
    
    public void removeBackGroundIfNeed() {
        if (mVideoView != null){
            // The background becomes transparent but the border padding stays, so the content area
            // keeps its size.
            mVideoView.setBackgroundDrawable(TESResources.getDrawable("video_transparent"));
            mVideoView.setPadding(mLiteWindowBoarderDimen, mLiteWindowBoarderDimen, mLiteWindowBoarderDimen, mLiteWindowBoarderDimen);
        }
    }
    
    /**
     * Widens the display rect by half the window's width and height on each side. A display rect
     * of (-20,-20,1100,1855) and an 850x551 window give (-445,-295,1525,2130).
     */
    public Rect getMaxMoveRect(Rect displayRect,Rect liteWndRect){
        Rect outsideDisplayRect = new Rect(displayRect);
        int width = liteWndRect.right-liteWndRect.left;
        int height = liteWndRect.bottom-liteWndRect.top;
        double x = width * X_AXIS_PERCENT_CAN_MOVE_OUTSIDE_OF_SCREEN ;
        double y = height * Y_AXIS_PERCENT_CAN_MOVE_OUTSIDE_OF_SCREEN ;
        outsideDisplayRect.left = outsideDisplayRect.left - (int)x;
        outsideDisplayRect.top = outsideDisplayRect.top - (int)y;
        outsideDisplayRect.right = outsideDisplayRect.right + (int)x;
        outsideDisplayRect.bottom = outsideDisplayRect.bottom + (int)y;
        return outsideDisplayRect;
    }
    /**
     * With canStayOutSide false the result is a copy of the display rect; otherwise each side is
     * widened by 40% of the window's width or height, truncated to int.
     */
    public Rect getMaxDisplayRect(Rect displayRect,Rect liteWndRect,boolean canStayOutSide){
        Rect outsideDisplayRect = new Rect(displayRect);
        int width,height;
        double x,y;
        width = liteWndRect.right-liteWndRect.left;
        height = liteWndRect.bottom-liteWndRect.top;
        x= 0;y=0;
        if(canStayOutSide) {
            x = width * X_AXIS_PERCENT_CAN_BE_OUTSIDE_OF_SCREEN ;
            y = height * Y_AXIS_PERCENT_CAN_BE_OUTSIDE_OF_SCREEN;
        }
        outsideDisplayRect.left = outsideDisplayRect.left-(int)x;
        outsideDisplayRect.top = outsideDisplayRect.top-(int)y;
        outsideDisplayRect.right = outsideDisplayRect.right+(int)x;
        outsideDisplayRect.bottom = outsideDisplayRect.bottom+(int)y;
        return outsideDisplayRect;
    }
    public void moveLiteWndEnd(boolean canStayOutSide,int initVelocityX,int initVelocityY){
        if( (this.mVideoView != null) && (this.mVideoViewInWm)){
            // Below Honeycomb with a non-zero mHolderType the window may never rest outside the
            // display, whatever the caller asked for.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && mVideoView.mHolderType != 0){
                putWndToRightPostion(false,initVelocityX, initVelocityY);
            } else {
                putWndToRightPostion(canStayOutSide,initVelocityX, initVelocityY);
            }
        }
    }

    void putWndToRightPostion(boolean canStayOutSide, int initVelocityX, int initVelocityY)
    {
       // Computes the vector that brings the window inside the allowed rect. A zero vector means
       // no correction is needed, so the normal background and controls are restored. Otherwise,
       // when resting outside is not allowed, each axis that is inside but has fling velocity gets
       // a fake bounce offset in the fling's direction. The dispatcher receives the current
       // position, the vector and whether a fake bounce was added.
       if( (this.mVideoView != null) && (this.mVideoViewInWm) ) {
            Rect displayRect = this.getDisplayRect();
            Rect liteWndRect = getLiteWndRect();
            Rectangle outsidedVector = calculateGoingInsideVector(displayRect,liteWndRect,canStayOutSide);
            boolean isFakeHit = false;
            if(outsidedVector.x == 0.0 && outsidedVector.y == 0.0){
                    restoreViewAfterChangeWnd();
            } else {
                //未越界的方向上若有滑动速度，按速度模拟一次碰撞回弹（fakeHit）
                if(!canStayOutSide) {
                    int absX,absY;
                    float rate;
                    // For an 850 px wide window and an x velocity of 700 the rate is 1/4, giving
                    // an offset of 212.5, which is cast to 212 when passed on.
                    if( outsidedVector.x == 0){
                        absX = Math.abs(initVelocityX);
                        rate = getFakeHiteRate(absX);
                        if(absX > 0 ){
                            if(initVelocityX > 0){
                                outsidedVector.x = liteWndRect.width() * rate;
                            }else{
                                outsidedVector.x = -liteWndRect.width() * rate;
                            }
                            isFakeHit = true;
                        }
                    }
                    if( outsidedVector.y == 0){
                        absY = Math.abs(initVelocityY);
                        if(absY > 0 ){
                            rate = getFakeHiteRate(absY);
                            if(initVelocityY > 0){
                                outsidedVector.y = liteWndRect.height() * rate;
                            }else{
                                outsidedVector.y = -liteWndRect.height() * rate;
                            }
                            isFakeHit = true;
                        }
                    } 
                }
                // Without a dispatcher nothing moves; the vector is only computed.
                if (mVideoView != null && mVideoGestureDispatcher != null){
                    this.mVideoGestureDispatcher.revertWndPostion(isFakeHit, this.mWmParams.x, this.mWmParams.y, (int)outsidedVector.x, (int)outsidedVector.y);
                }
            }
       }
    }
    public void restoreViewAfterChangeWnd(){
        setNormalBackgound();
        if (mVideoGestureDispatcher != null)
            this.mVideoGestureDispatcher.restoreControlView();
    }
    
    private void setNormalBackgound(){
        if (mVideoView != null) {
            if (!mPlayerControl.isCrossingPlayerPending()) {
                mVideoView.setBackgroundDrawable(TESResources
                        .getDrawable("video_small_window_bg"));
                mVideoView.setPadding(mLiteWindowBoarderDimen, mLiteWindowBoarderDimen,
                        mLiteWindowBoarderDimen, mLiteWindowBoarderDimen);
            }
        }
    }
    /**
     * Maps an absolute velocity to a fraction of window size: under 300 gives 1/8, under 600 gives
     * 1/6, under 1000 gives 1/4, under 2000 gives 1/2, and anything else 2/3. For example, 250
     * gives 1/8 and 1500 gives 1/2.
     */
    private float getFakeHiteRate(int absX) {
        float rate;
        if(absX<300){
            rate = 1f/8;
        }else if(absX < 600) {
            rate = 1f/6;
        }else if(absX < 1000) {
            rate = 1f/4;
        } else if(absX < 2000) {
            rate = 1f/2;
        } else {
            rate = 2f/3;
        }
        return rate;
    }
    
    /**
     * Holds a 2D offset (x, y) in floats; the point constructor stores origin minus destination,
     * and getLength returns the Euclidean length and keeps it in mLength.
     */
    static class Rectangle {
        float x = 0, y = 0;

        private float mLength;

        public Rectangle(int x ,int y) {
            this.x = x;
            this.y = y;
        }

        public Rectangle(Point originPoint, Point destPoint) {
            this.x = originPoint.x - destPoint.x;
            this.y = originPoint.y - destPoint.y;
        }

        public float getLength() {
            mLength = FloatMath.sqrt(x * x + y * y);
            return mLength;
        }
    };
    /**
     * If the window is not inside the allowed rect, that rect is unioned with the window, and each
     * union corner's overhang past the matching allowed corner becomes a vector pointing inward.
     * The longest of the four wins, and on a tie the earlier one in the order top-left, top-right,
     * bottom-right, bottom-left is kept because the test is strict. With an allowed rect of
     * (-20,-20,1100,1855) and a window spanning 900..1300 horizontally, top-right gives (-200,0),
     * which moves the right edge back to 1100.
     */
    private Rectangle calculateGoingInsideVector(Rect displayRect,Rect liteWndRect,boolean canStayOutSide){
        LogUtils.d(LOGTAG, "calculateGoingInsideVector liteWndRect.left = " + liteWndRect.left
                + ",liteWndRect.top = " + liteWndRect.top);
        Rect outsideDisplayRect = getMaxDisplayRect(displayRect,liteWndRect,canStayOutSide);
        LogUtils.d(LOGTAG, "jdoe,outsideDisplayRect.left = " + outsideDisplayRect.left);
        LogUtils.d(LOGTAG, "jdoe,outsideDisplayRect.top = " + outsideDisplayRect.top);
        LogUtils.d(LOGTAG, "jdoe,outsideDisplayRect.right = " + outsideDisplayRect.right);
        LogUtils.d(LOGTAG, "jdoe,outsideDisplayRect.bottom = "
                + outsideDisplayRect.bottom);
        
        Rect uninDisplayRect;
            
        Point outsideTopLeft, outsideTopRight, outsideBottomRight, outsideBottomLeft;
        
        Point uninTopLeft, uninTopRight, uninBottomRight, uninBottomLeft;
        
        Rectangle [] rectArr = new Rectangle[4];
        Rectangle result = new Rectangle(0 ,0);
        // A contained window leaves the result at (0,0), which callers read as no correction
        // needed.
        if (!outsideDisplayRect.contains(liteWndRect)) {

            uninDisplayRect = new Rect(outsideDisplayRect);
            uninDisplayRect.union(liteWndRect);

            LogUtils.d(LOGTAG, "jdoe,uninDisplayRect.left = " + uninDisplayRect.left);
            LogUtils.d(LOGTAG, "jdoe,uninDisplayRect.top = " + uninDisplayRect.top);
            LogUtils.d(LOGTAG, "jdoe,uninDisplayRect.right = " + uninDisplayRect.right);
            LogUtils.d(LOGTAG, "jdoe,uninDisplayRect.bottom = " + uninDisplayRect.bottom);

            outsideTopLeft = new Point(outsideDisplayRect.left, outsideDisplayRect.top);
            outsideTopRight = new Point(outsideDisplayRect.right, outsideDisplayRect.top);
            outsideBottomRight = new Point(outsideDisplayRect.right, outsideDisplayRect.bottom);
            outsideBottomLeft = new Point(outsideDisplayRect.left, outsideDisplayRect.bottom);
            uninTopLeft = new Point(uninDisplayRect.left, uninDisplayRect.top);
            uninTopRight = new Point(uninDisplayRect.right, uninDisplayRect.top);
            uninBottomRight = new Point(uninDisplayRect.right, uninDisplayRect.bottom);
            uninBottomLeft = new Point(uninDisplayRect.left, uninDisplayRect.bottom);
            
            rectArr[0] = new Rectangle(outsideTopLeft, uninTopLeft);
            rectArr[1] = new Rectangle(outsideTopRight, uninTopRight);
            rectArr[2] = new Rectangle(outsideBottomRight, uninBottomRight);
            rectArr[3] = new Rectangle(outsideBottomLeft, uninBottomLeft);
            
            result = rectArr[0];
            for(int i  = 1 ; i < rectArr.length; i++){
                if(result.getLength() < rectArr[i].getLength()){
                    result = rectArr[i];
                }
            }
            
        }
        LogUtils.d(LOGTAG, "calculateGoingInsideVector outside x= " + result.x + ",y="
                + result.y + ",length = " + result.getLength());
        return result;
    } 

    private Rect getDisplayRect() {
        // The display's pixel size widened by the border on each side, with the bottom raised by
        // the status bar height; on a 1920 px display with an 85 px bar, the bottom is
        // 1920-85+20=1855.
        final DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getDisplay().getMetrics(localDisplayMetrics);
        LogUtils.d(LOGTAG,
                "getDisplayRect \u3000widthPixels\u3000= " + localDisplayMetrics.widthPixels);
        LogUtils.d(LOGTAG,
                "getDisplayRect \u3000heightPixels\u3000= " + localDisplayMetrics.heightPixels);
        int exceedDimn = this.mLiteWindowBoarderDimen;
        Rect localRect = new Rect(-exceedDimn, -exceedDimn, localDisplayMetrics.widthPixels
                + exceedDimn, localDisplayMetrics.heightPixels
                - getStatusBarHeight() + exceedDimn);
        return localRect;
    }

    /**
     * The window's current rect as stored in mWmParams, not as measured on screen.
     */
    private Rect getLiteWndRect() {
        int x = mWmParams.x;
        int y = mWmParams.y;
        int width = mWmParams.width;
        int height = mWmParams.height;
        return new Rect(x, y, x + width, y + height);
    }

    /**
     * Uses the top of the Activity's visible display frame; without an Activity the Rect stays
     * zeroed and 0 is returned.
     */
    private int getStatusBarHeight(){
        Rect frame = new Rect();
        Activity activity = this.mPlayerControl.getActivity();
        if(activity != null)
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int top = frame.top;
        LogUtils.d(LOGTAG, "getStatusBarHeight = " + top);
        return top;
    }
    /**
     * A rect counts as cached only when both saved sides are positive. A fresh LayoutParams has
     * MATCH_PARENT sizes, so nothing is cached until a lite size is saved or initialised.
     */
    public boolean isLastLiteWmParamsCached() {
        return ((mLastLiteWmParams.width > 0) && (mLastLiteWmParams.height > 0));
    }

    public void resetLiteWndParams() {

    }
    /**
     * Runs after each updateViewLayout, including full-size updates that store -1 sizes, which
     * make isLastLiteWmParamsCached false again.
     */
    public void saveLastLiteWndParams() {
        mLastLiteWmParams.x = mWmParams.x;
        mLastLiteWmParams.y = mWmParams.y;
        mLastLiteWmParams.width = mWmParams.width;
        mLastLiteWmParams.height = mWmParams.height;
    }
    public void setVideoView(WonderVideoView videoView) {
        this.mVideoView = videoView;
    }

    /**
     * Seeds the last lite rect only when none is cached, so a rect saved by a real layout update
     * takes precedence.
     */
    public void initLiteWndParams(int mLiteWndPosX, int mLiteWndPosY,
            int mLiteWndWidth, int mLiteWndHeight) {
        
        if (!isLastLiteWmParamsCached()) {
            mLastLiteWmParams.x = mLiteWndPosX;
            mLastLiteWmParams.y = mLiteWndPosY;
            mLastLiteWmParams.width = mLiteWndWidth;
            mLastLiteWmParams.height = mLiteWndHeight;
        }
    }

    public boolean isVideoActivity(Context context) {
        // Compares by identity: the Activity's window manager when mounted there, or the
        // Activity's decor view against the mounted container. A non-Activity context or an
        // unmounted view gives false.
        boolean isVideoActivityFlag = true ;
        if ( this.mVideoViewInAtivityWm ) {
            Object service = context.getSystemService(Context.WINDOW_SERVICE);
            isVideoActivityFlag = (service == this.mActivityWindowManager);
        } else {
            if(this.mVideoViewInDecorView){
                if(context instanceof Activity){
                    /* DecorView */
                    Activity activity = (Activity)context;
                    isVideoActivityFlag = (this.getMountedDecorView() == activity.getWindow().getDecorView());
                }else{
                    isVideoActivityFlag = false;
                }
            }else{
                isVideoActivityFlag = false;
            }
        }
        return isVideoActivityFlag;
    }

    private void updateVideoWindow(final Rect winRect, boolean isFullScreen)
    {
        // Records a numeric user action, then returns without changes if there is no manager, no
        // view or the view has no parent.
        QBServiceProxy.getInstance(VideoManager.getInstance().getApplicationContext()).addUserAction(552);
        WindowManager windowManager = getWindowManager();
        if ((windowManager == null) || (this.mVideoView == null) || (this.mVideoView.getParent() == null))
            return;
        // Flags are assigned, not ORed, so flags from the other mode never carry over.
        // softInputMode is ORed and therefore only gains bits across full-size updates.
        if (!isFullScreen) {
            this.mWmParams.flags = 40;
            // An extra flag is added only when SmallWindowFeature.isSupportMoveOut is true.
            if (SmallWindowFeature.isSupportMoveOut) {
                this.mWmParams.flags |= 512;
            }
            this.mWmParams.width = winRect.width();
            this.mWmParams.height = winRect.height();
        } else {
            this.mWmParams.flags = 8454400;
            this.mWmParams.softInputMode |= 32;
            this.mWmParams.softInputMode |= 256;
            // Width and height of -1 make the window fill its host; only left and top are taken
            // from the rect.
            this.mWmParams.width = -1;
            this.mWmParams.height = -1;
        }
        this.mWmParams.gravity = 51;
        this.mWmParams.x = winRect.left;
        this.mWmParams.y = winRect.top;
        this.updateViewLayout(windowManager);
        QBServiceProxy.getInstance(VideoManager.getInstance().getApplicationContext()).addUserAction(553);
        LogUtils.d("H5VideoViewMounter", "updateVideoWindow left=" + winRect.left
                + ",top=" + winRect.top);
        LogUtils.d("H5VideoViewMounter", "updateVideoWindow w=" + this.mWmParams.width
                + ", h= " + this.mWmParams.height);
    }
    
    public void updateViewLayout(WindowManager wm){
        // Pushes mWmParams to the given manager, then snapshots its position and size as the last
        // lite rect.
        wm.updateViewLayout(mVideoView, mWmParams);
        saveLastLiteWndParams();
    }

}
