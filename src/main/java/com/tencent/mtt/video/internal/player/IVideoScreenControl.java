/*
 * Declares the operations of a controller for how the video is shown: dragging, zooming, resizing
 * and reverting a floating lite window and its layout params, switching screen modes, and
 * attaching the video view to or detaching it from the window manager. Its other members cover the
 * view mounter, the video and decor views, the gesture dispatcher and full-screen-from-background
 * state, with reset to clear it.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.tencent.mtt.video.internal.player.ui.VideoGestureDispatcher;
import com.tencent.mtt.video.internal.player.ui.WonderVideoView;

public interface IVideoScreenControl {

    boolean moveLiteWnd(int x, int y, boolean isActionUp);
    void changeLiteWndBegin();
    void moveLiteWndEnd(boolean isReset, int x, int y);
    void revertLiteWndPostion(int padding, int offsetX);
    void switchScreen(int newScreenMode, boolean topUseNew);
    void restoreViewAfterChangeWnd();


    void updateLiteWindowIfNeed();
    void initLiteWndParams(int startX, int startY, int dx, int dy);

    boolean isVideoViewInActivityWm();

    void revertLiteWndEnd();

    void revertLiteWndIfNeed();
    boolean revertLiteWndSize(int dx, int dy);
    WindowManager.LayoutParams getLiteWndParams();

    boolean isFullScreenFromBackground();

    void setIsFullScreenFromBackground(boolean ifs);

    boolean isVideoViewInWm();

    boolean isSwitchFullScreenPending();

    void zoomLiteWindow(int dx, int dy);

    void zoomLiteWindowFinish();

    void onCustomViewHidden();

    void detachFromWm();

    H5VideoViewMounter getViewMounter();

    void setVideoView(WonderVideoView videoView);

    boolean isVideoActivity(Context activity);

    void reset();

    int getScreenMode();

    View getVideoDecorView();

    void setGestrueDispatcher(VideoGestureDispatcher videoGestureDispatcher);

    void putLiteWndToRightSize();

}
