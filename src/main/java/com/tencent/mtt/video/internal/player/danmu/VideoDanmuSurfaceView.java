/*
 * Holds one draw handler at a time and forwards the player's calls to it; each does nothing while
 * there is none, that is before prepare and after stop. prepare makes a new handler on the looper
 * of the chosen thread type after quitting the old one. mSurfaceCreated tracks the surface's life
 * and tells clear and drawDanmakus, which runs on the drawing thread, whether a canvas can be
 * locked. mDanmakuVisible carries visibility across handlers, so one made by a later prepare
 * starts hidden or shown as last set.
 */
package com.tencent.mtt.video.internal.player.danmu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tencent.common.utils.LogUtils;

import java.util.ArrayList;

/**
 * The danmu layer over the video: a transparent surface on top of the player's window, drawn by a
 * VideoDanmuDrawHandler. Since it covers the panel, the displayer keeps danmu off the bars while
 * the panel shows (VideoDanmuGlobalFlag.ISZTOP).
 */
public class VideoDanmuSurfaceView extends SurfaceView implements IVideoDanmuView, SurfaceHolder.Callback {
    private static final String TAG = "VideoDanmuSurfaceView";

    private SurfaceHolder mSurfaceHolder;
    /**
     * Written on the main thread by the surface callbacks and read on the drawing thread in
     * drawDanmakus.
     */
    private volatile boolean mSurfaceCreated = false;
    private VideoDanmuDrawHandler mHandler;
    private VideoDanmuDrawHandler.Callback mCallback;
    /**
     * Read only by prepare, so a change takes effect with the next prepare.
     */
    private int mDrawingThreadType = THREAD_TYPE_MAIN_THREAD;
    private final VideoDanmuDisplayer mDisplayer = new VideoDanmuDisplayer();
    /**
     * Set by hide and show even with no handler, and passed to each new handler.
     */
    private boolean mDanmakuVisible = true;

    private boolean mShowFps = false;
    private Paint mFpsPaint;
    /**
     * FPS window: frames counted since mFpsStartTime; mFps holds the last result.
     */
    private long mFpsStartTime = 0;
    private int mFpsFrames = 0;
    private int mFps = 0;

    public VideoDanmuSurfaceView(Context context) {
        super(context);
        setZOrderOnTop(true);
        VideoDanmuGlobalFlag.ISZTOP = true;
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        // Translucent, so the video shows through pixels the frames clear.
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
    }

    public void setDanmuController(H5VideoDanmuController danmuController) {
        mDisplayer.setDanmuController(danmuController);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A new surface shows nothing until drawn.
        if (mHandler != null) {
            mHandler.requestRender();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
    }

    /**
     * The draw handler stands in for the view's handler, which SurfaceView also posts its UI work
     * to; hence the main thread is the default drawing thread (setDrawingThreadType).
     */
    @Override
    public VideoDanmuDrawHandler getHandler() {
        return mHandler;
    }

    @Override
    public void setCallback(VideoDanmuDrawHandler.Callback callback) {
        mCallback = callback;
        // A handler made later gets mCallback in prepare.
        if (mHandler != null) {
            mHandler.setCallback(callback);
        }
    }

    @Override
    public void setDrawingThreadType(int type) {
        mDrawingThreadType = type;
    }

    /**
     * A new drawing thread for each prepare; the handler quits its looper when it quits.
     */
    private Looper getLooper(int type) {
        int priority;
        switch (type) {
            case THREAD_TYPE_MAIN_THREAD:
                return Looper.getMainLooper();
            case THREAD_TYPE_HIGH_PRIORITY:
                priority = Process.THREAD_PRIORITY_URGENT_DISPLAY;
                break;
            case THREAD_TYPE_LOW_PRIORITY:
                priority = Process.THREAD_PRIORITY_LOWEST;
                break;
            case THREAD_TYPE_NORMAL_PRIORITY:
            default:
                priority = Process.THREAD_PRIORITY_DEFAULT;
                break;
        }
        // Each call starts a new thread; it ends when the handler's QUIT quits its looper.
        HandlerThread drawThread = new HandlerThread("VideoDanmuDrawThread", priority);
        drawThread.start();
        return drawThread.getLooper();
    }

    /**
     * Callback.prepared follows once the danmu are taken; start then runs them.
     */
    @Override
    public void prepare(VideoDanmus danmakus) {
        if (mHandler != null) {
            // The old handler is quit first so two handlers never draw on the same surface.
            mHandler.quit();
        }
        mHandler = new VideoDanmuDrawHandler(getLooper(mDrawingThreadType), this, mDisplayer, mDanmakuVisible);
        mHandler.setCallback(mCallback);
        mHandler.setDanmus(danmakus);
        mHandler.prepare();
    }

    @Override
    public boolean isPrepared() {
        return mHandler != null && mHandler.isPrepared();
    }

    @Override
    public void start() {
        // Plays the danmu from position 0.
        start(0);
    }

    @Override
    public void start(long mills) {
        if (mHandler != null) {
            mHandler.start(mills);
        }
    }

    @Override
    public void stop() {
        if (mHandler != null) {
            // After quitting, the last frame is wiped on the calling thread.
            mHandler.quit();
            mHandler = null;
        }
        clear();
    }

    @Override
    public void release() {
        LogUtils.d(TAG, "release");
        stop();
    }

    @Override
    public void pause() {
        if (mHandler != null) {
            mHandler.pause();
        }
    }

    @Override
    public void resume() {
        if (mHandler != null) {
            mHandler.resume();
        }
    }

    @Override
    public void toggle() {
        if (mHandler != null) {
            // Decides by the volatile flag, which changes only once the drawing thread handles
            // PAUSE or RESUME.
            if (mHandler.isPaused()) {
                mHandler.resume();
            } else {
                mHandler.pause();
            }
        }
    }

    @Override
    public void reset() {
        if (mHandler != null) {
            mHandler.reset();
        }
    }

    @Override
    public void seekTo(Long mills) {
        if (mHandler != null) {
            mHandler.seekTo(mills);
        }
    }

    @Override
    public void addDanmakus(ArrayList<VideoBaseDanmu> item) {
        if (mHandler != null) {
            mHandler.addDanmakus(item);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void showFPS(boolean show) {
        mShowFps = show;
    }

    @Override
    public void show() {
        showAndResumeDrawTask(null);
    }

    @Override
    public void hide() {
        mDanmakuVisible = false;
        if (mHandler != null) {
            mHandler.hideDanmakus();
        }
    }

    /**
     * Shows the danmu again, at playTime when given, and lets them run.
     */
    @Override
    public void showAndResumeDrawTask(Long playTime) {
        mDanmakuVisible = true;
        if (mHandler != null) {
            mHandler.showDanmakus(playTime);
        }
    }

    /**
     * Hides and stops the danmu; returns the time they stopped at.
     */
    @Override
    public long hideAndPauseDrawTask() {
        mDanmakuVisible = false;
        if (mHandler == null) {
            return 0;
        }
        // Read at call time, before the hide and pause run; as the handler runs messages in order,
        // the pause follows the hide.
        long time = mHandler.hideDanmakus();
        mHandler.pause();
        return time;
    }

    /**
     * Wipes the surface.
     */
    @Override
    public void clear() {
        // Without a surface there is nothing to lock.
        if (!mSurfaceCreated) {
            return;
        }
        Canvas canvas = mSurfaceHolder.lockCanvas();
        if (canvas != null) {
            // CLEAR mode replaces pixels with transparent ones; plain drawing of a transparent
            // color would leave the old frame.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            unlockCanvas(canvas);
        }
    }

    private void unlockCanvas(Canvas canvas) {
        try {
            // The holder throws IllegalStateException when the surface is gone by the time of
            // posting.
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        } catch (IllegalStateException e) {
            // the surface went away while drawing
            LogUtils.d(TAG, "unlockCanvasAndPost " + e);
        }
    }

    /**
     * Draws one frame on the drawing thread and returns the time it took. Without a surface the
     * danmu are still laid out for the time.
     */
    @Override
    public long drawDanmakus() {
        long startTime = SystemClock.uptimeMillis();
        // A local copy, since stop may null mHandler from another thread during the frame.
        VideoDanmuDrawHandler handler = mHandler;
        if (handler == null) {
            return 0;
        }
        // With no surface the canvas is null and the handler only lays out.
        Canvas canvas = mSurfaceCreated ? mSurfaceHolder.lockCanvas() : null;
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        handler.draw(canvas);
        if (canvas != null) {
            if (mShowFps) {
                drawFps(canvas, startTime);
            }
            unlockCanvas(canvas);
        }
        // The cost includes locking and posting; the handler takes it off FRAME_INTERVAL.
        return SystemClock.uptimeMillis() - startTime;
    }

    private void drawFps(Canvas canvas, long now) {
        if (mFpsPaint == null) {
            mFpsPaint = new Paint();
            mFpsPaint.setColor(Color.RED);
            mFpsPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
        }
        mFpsFrames++;
        // Recomputed once a second. Example: 61 frames over 1020 ms gives 59. The first window
        // starts at uptime 0, so the first value is 0.
        if (now - mFpsStartTime >= 1000) {
            mFps = (int) (mFpsFrames * 1000 / Math.max(1, now - mFpsStartTime));
            mFpsFrames = 0;
            mFpsStartTime = now;
        }
        // Drawn 10 px in from the bottom-left corner, over the danmu.
        canvas.drawText("fps " + mFps, 10, getHeight() - 10, mFpsPaint);
    }

    @Override
    public boolean isViewReady() {
        // True between surfaceCreated and surfaceDestroyed.
        return mSurfaceCreated;
    }
}
