/*
 * Turns the player's control calls into messages that run in order on the handler's looper, so the
 * draw task, the visibility flag and the frame loop change only on the drawing thread. Public
 * methods just post; handleMessage does the work, and after QUIT it drops every message. The play
 * time is derived from mTimeBase: setTimer fixes the base so that uptime minus base equals the
 * given position, and updateTimer reads the time back from it. UPDATE re-posts itself while
 * running and visible, each frame spaced by FRAME_INTERVAL less the draw cost. Only PREPARE
 * creates the draw task, so task work in messages handled before it is skipped.
 */
package com.tencent.mtt.video.internal.player.danmu;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.tencent.common.utils.LogUtils;

import java.util.ArrayList;

/**
 * Drives a danmu view on the drawing thread: keeps the timer in step with the play position it is
 * given (start, seek, pause, resume), and while running and shown has the view draw a frame about
 * every FRAME_INTERVAL ms through the draw task. Callback.prepared runs on the main thread,
 * Callback.updateTimer on the drawing thread after each tick of the timer.
 */
public class VideoDanmuDrawHandler extends Handler {
    private static final String TAG = "VideoDanmuDrawHandler";

    public interface Callback {
        void prepared();

        void updateTimer(VideoDanmuTimer timer);
    }

    /**
     * Message codes for handleMessage; each is posted by one public method, except UPDATE, which
     * both requestRender and scheduleUpdate send.
     */
    private static final int PREPARE = 1;
    private static final int START = 2;
    private static final int UPDATE = 3;
    private static final int PAUSE = 4;
    private static final int RESUME = 5;
    private static final int SEEK_POS = 6;
    private static final int SHOW_DANMAKUS = 7;
    private static final int HIDE_DANMAKUS = 8;
    private static final int ADD_DANMAKUS = 9;
    private static final int RESET = 10;
    private static final int QUIT = 11;

    /**
     * Target spacing of frames in ms, about 62 frames a second: a frame that cost 10 ms is
     * followed 6 ms later, one that cost 16 ms or more at once.
     */
    private static final long FRAME_INTERVAL = 16;

    private final VideoDanmuTimer mTimer = new VideoDanmuTimer();
    private final IVideoDanmuView mDanmuView;
    private final VideoDanmuDisplayer mDisp;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IVideoDanmuDrawTask mDrawTask;
    private VideoDanmus mDanmus;
    private Callback mCallback;

    /**
     * timer = uptime - mTimeBase while running.
     */
    private volatile long mTimeBase;
    /**
     * Read from other threads (isPrepared, isPaused, getTimer) while written on the drawing
     * thread; mPaused starts true, so getTimer does not advance the timer before START.
     */
    private volatile boolean mReady = false;
    private volatile boolean mPaused = true;
    private volatile boolean mStarted = false;
    /**
     * Set only by QUIT and never cleared, so this handler cannot be used again; a new prepare
     * makes a new one.
     */
    private boolean mQuitFlag = false;
    /**
     * Visibility as the drawing thread sees it; UPDATE and draw do nothing while it is false.
     */
    private boolean mDanmakusVisible;

    public VideoDanmuDrawHandler(Looper looper, IVideoDanmuView view, VideoDanmuDisplayer disp,
            boolean danmakusVisible) {
        super(looper);
        mDanmuView = view;
        mDisp = disp;
        mDanmakusVisible = danmakusVisible;
    }

    /**
     * The timer brought up to now while running, also when no frame is drawn (danmu hidden).
     */
    public VideoDanmuTimer getTimer() {
        // May run on any thread. Example: started at position 5000 at uptime 100000, the base is
        // 95000, so at uptime 101000 the timer reads 6000.
        if (mStarted && !mPaused) {
            mTimer.update(SystemClock.uptimeMillis() - mTimeBase);
        }
        return mTimer;
    }

    public void setCallback(Callback cb) {
        mCallback = cb;
    }

    public void setDanmus(VideoDanmus danmus) {
        mDanmus = danmus;
    }

    public boolean isPrepared() {
        return mReady;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void prepare() {
        sendEmptyMessage(PREPARE);
    }

    public void start(long position) {
        // Boxed because Message.obj holds an Object; START unboxes it.
        obtainMessage(START, Long.valueOf(position)).sendToTarget();
    }

    public void pause() {
        sendEmptyMessage(PAUSE);
    }

    public void resume() {
        sendEmptyMessage(RESUME);
    }

    public void seekTo(Long position) {
        // A null position is dropped here because SEEK_POS unboxes obj.
        if (position != null) {
            obtainMessage(SEEK_POS, position).sendToTarget();
        }
    }

    public void addDanmakus(ArrayList<VideoBaseDanmu> danmus) {
        obtainMessage(ADD_DANMAKUS, danmus).sendToTarget();
    }

    public void showDanmakus(Long position) {
        // Null is allowed: SHOW_DANMAKUS then leaves the timer where it is.
        obtainMessage(SHOW_DANMAKUS, position).sendToTarget();
    }

    /**
     * Returns the timer's time when hidden.
     */
    public long hideDanmakus() {
        sendEmptyMessage(HIDE_DANMAKUS);
        // The value is read at call time, before the message runs; while running it is the time of
        // the last frame or timer update.
        return mTimer.currMillisecond;
    }

    public void reset() {
        sendEmptyMessage(RESET);
    }

    /**
     * Draws a frame now, running or paused.
     */
    public void requestRender() {
        // Removing first leaves a single pending UPDATE, due now, so a frame loop is never
        // doubled.
        removeMessages(UPDATE);
        sendEmptyMessage(UPDATE);
    }

    public void quit() {
        // Cleared at once so isPrepared turns false before QUIT runs; pending messages are dropped
        // so QUIT runs next.
        mReady = false;
        removeCallbacksAndMessages(null);
        sendEmptyMessage(QUIT);
    }

    @Override
    public void handleMessage(Message msg) {
        if (mQuitFlag) {
            return;
        }
        switch (msg.what) {
            case PREPARE: {
                // Sizes the displayer from the view's metrics and current size; the task's
                // listener sets mReady inside mDrawTask.prepare.
                DisplayMetrics metrics = mDanmuView.getContext().getResources().getDisplayMetrics();
                mDisp.setDensities(metrics.density, metrics.densityDpi, metrics.scaledDensity);
                mDisp.setSize(mDanmuView.getWidth(), mDanmuView.getHeight());
                mDrawTask = new VideoDanmuDrawTask(mTimer, new IVideoDanmuDrawTask.TaskListener() {
                    @Override
                    public void ready() {
                        mReady = true;
                    }
                });
                mDrawTask.setDanmakus(mDanmus);
                mDrawTask.prepare();
                LogUtils.d(TAG, "prepared");
                // mReady is checked when the runnable runs on the main thread, so a quit in
                // between suppresses prepared.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null && mReady) {
                            mCallback.prepared();
                        }
                    }
                });
                break;
            }
            case START: {
                long position = (Long) msg.obj;
                // Rebases the timer on the given position, makes the task clear its rows and
                // starts the frame loop at once.
                setTimer(position);
                mStarted = true;
                mPaused = false;
                if (mDrawTask != null) {
                    mDrawTask.start();
                }
                scheduleUpdate(0);
                break;
            }
            case PAUSE:
                // Brings the timer up to the moment of pausing so it holds where play stopped;
                // RESUME rebases on that value. Example: paused at 7000 and resumed a minute
                // later, the base becomes uptime minus 7000 and the timer goes on from 7000, not
                // 67000.
                if (mStarted && !mPaused) {
                    updateTimer();
                }
                mPaused = true;
                removeMessages(UPDATE);
                break;
            case RESUME:
                // Only a started, paused handler resumes; RESUME before START does nothing.
                if (mStarted && mPaused) {
                    setTimer(mTimer.currMillisecond);
                    mPaused = false;
                    scheduleUpdate(0);
                }
                break;
            case SEEK_POS: {
                long position = (Long) msg.obj;
                setTimer(position);
                if (mDrawTask != null) {
                    mDrawTask.seek(position);
                }
                // A paused view still shows the danmu of the new place.
                scheduleUpdate(0);
                break;
            }
            case SHOW_DANMAKUS:
                mDanmakusVisible = true;
                // With a position, moves the timer and the task there; either way the rows are
                // cleared so the danmu are laid out afresh.
                if (msg.obj != null) {
                    long position = (Long) msg.obj;
                    setTimer(position);
                    if (mDrawTask != null) {
                        mDrawTask.seek(position);
                    }
                }
                if (mDrawTask != null) {
                    mDrawTask.requestClear();
                }
                scheduleUpdate(0);
                break;
            case HIDE_DANMAKUS:
                mDanmakusVisible = false;
                // Stops the frame loop and wipes the view; only SHOW_DANMAKUS or a START, SEEK_POS
                // or RESET that schedules a frame posts UPDATE again.
                removeMessages(UPDATE);
                mDanmuView.clear();
                break;
            case ADD_DANMAKUS:
                if (mDrawTask != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<VideoBaseDanmu> danmus = (ArrayList<VideoBaseDanmu>) msg.obj;
                    mDrawTask.addDanmakus(danmus);
                    // Hands over the list and then has the set take in the pending item; nothing
                    // is added before PREPARE has made the task.
                    mDrawTask.realAddSingleItem();
                }
                break;
            case RESET:
                if (mDrawTask != null) {
                    // Empties the set and clears the rows, then draws a frame so the screen
                    // empties as well.
                    mDrawTask.resetDanmuList();
                }
                scheduleUpdate(0);
                break;
            case UPDATE: {
                // While hidden, the loop ends here without rescheduling.
                if (!mDanmakusVisible) {
                    break;
                }
                // A paused handler still draws one frame at the held time (requestRender, seek)
                // but does not reschedule.
                if (!mPaused) {
                    updateTimer();
                }
                long cost = mDanmuView.drawDanmakus();
                if (!mPaused) {
                    scheduleUpdate(Math.max(0, FRAME_INTERVAL - cost));
                }
                break;
            }
            case QUIT:
                // Releases the task; a thread's looper is quit, ending that thread, while the main
                // looper is never quit.
                mQuitFlag = true;
                removeCallbacksAndMessages(null);
                if (mDrawTask != null) {
                    mDrawTask.quit();
                    mDrawTask = null;
                }
                if (getLooper() != Looper.getMainLooper()) {
                    getLooper().quit();
                }
                break;
            default:
                break;
        }
    }

    private void scheduleUpdate(long delay) {
        // Keeps one pending UPDATE, so START, SEEK_POS and SHOW_DANMAKUS in a row do not stack
        // frame loops.
        removeMessages(UPDATE);
        sendEmptyMessageDelayed(UPDATE, delay);
    }

    private void setTimer(long position) {
        // Example: position 3000 at uptime 50000 gives base 47000.
        mTimeBase = SystemClock.uptimeMillis() - position;
        mTimer.update(position);
    }

    private void updateTimer() {
        // The callback runs on the drawing thread, before the frame is drawn.
        mTimer.update(SystemClock.uptimeMillis() - mTimeBase);
        if (mCallback != null) {
            mCallback.updateTimer(mTimer);
        }
    }

    /**
     * Lays out and draws one frame on the canvas; a null canvas (no surface) only lays out, so the
     * danmu still move in time.
     */
    public void draw(Canvas canvas) {
        if (mDrawTask == null || !mDanmakusVisible) {
            return;
        }
        // A resized view resizes the displayer and clears the rows, so danmu take rows that fit
        // the new size.
        if (mDisp.getWidth() != mDanmuView.getWidth() || mDisp.getHeight() != mDanmuView.getHeight()) {
            mDisp.setSize(mDanmuView.getWidth(), mDanmuView.getHeight());
            mDrawTask.requestClear();
        }
        // The canvas reaches the danmu through the displayer's extra data and may be null.
        mDisp.setExtraData(canvas);
        mDrawTask.draw(mDisp);
    }
}
