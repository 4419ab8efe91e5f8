package com.tencent.mtt.video.internal.player.danmu;

import com.tencent.common.utils.LogUtils;

import java.util.ArrayList;

/**
 * Lays out and draws, at the timer's time, the danmu of the set that are on screen: each is
 * measured once, given a row by VideoDanmusRetainer, moved to its place for the time and drawn by
 * the displayer. Runs on the drawing thread only; danmu added from elsewhere come through the draw
 * handler.
 */
public class VideoDanmuDrawTask implements IVideoDanmuDrawTask {
    private static final String TAG = "VideoDanmuDrawTask";
    /**
     * Longest duration the controller gives a danmu (FIRSTHINTTIME); longer ones raise it.
     */
    private static final long DEFAULT_MAX_DURATION = 8000;

    private VideoDanmus mDanmus;
    private VideoDanmuTimer mTimer;
    private TaskListener mTaskListener;
    private long mMaxDuration = DEFAULT_MAX_DURATION;
    private boolean mReady = false;
    private boolean mClearRequested = false;

    public VideoDanmuDrawTask(VideoDanmuTimer timer, TaskListener taskListener) {
        mTimer = timer;
        mTaskListener = taskListener;
    }

    @Override
    public void setDanmakus(VideoDanmus danmakus) {
        mDanmus = danmakus;
        if (mDanmus != null) {
            IVideoDanmuIterator it = mDanmus.iterator();
            while (it.hasNext()) {
                attach(it.next());
            }
        }
    }

    private void attach(VideoBaseDanmu danmu) {
        danmu.setTimer(mTimer);
        if (danmu.duration != null && danmu.duration.value > mMaxDuration) {
            mMaxDuration = danmu.duration.value;
        }
    }

    @Override
    public void prepare() {
        if (mDanmus == null) {
            mDanmus = new VideoDanmus();
        }
        mReady = true;
        if (mTaskListener != null) {
            mTaskListener.ready();
        }
    }

    @Override
    public void start() {
        requestClear();
    }

    /**
     * After a jump every danmu gets its row again from an empty screen.
     */
    @Override
    public void seek(long mills) {
        LogUtils.d(TAG, "seek " + mills);
        requestClear();
    }

    @Override
    public void reset() {
        requestClear();
    }

    @Override
    public void requestClear() {
        mClearRequested = true;
    }

    @Override
    public void addDanmakus(ArrayList<VideoBaseDanmu> item) {
        if (mDanmus == null || item == null) {
            return;
        }
        for (int i = 0; i < item.size(); i++) {
            attach(item.get(i));
        }
        mDanmus.addItems(item);
    }

    @Override
    public void realAddSingleItem() {
        if (mDanmus != null) {
            mDanmus.realAddSingleItem();
        }
    }

    @Override
    public void resetDanmuList() {
        if (mDanmus != null) {
            mDanmus.clear();
        }
        requestClear();
    }

    @Override
    public boolean needDraw() {
        return mReady && mDanmus != null;
    }

    @Override
    public void draw(VideoDanmuAbsDisplayer<?> displayer) {
        if (!needDraw()) {
            return;
        }
        if (mClearRequested) {
            mClearRequested = false;
            VideoDanmusRetainer.clear();
            VideoDanmuGlobalFlag.updateVisibleFlag();
        }
        long currMillisecond = mTimer.currMillisecond;
        IVideoDanmus screenDanmus = mDanmus.sub(currMillisecond - mMaxDuration, currMillisecond);
        if (screenDanmus == null) {
            return;
        }
        IVideoDanmuIterator it = screenDanmus.iterator();
        while (it.hasNext()) {
            VideoBaseDanmu danmu = it.next();
            if (danmu.getTimer() == null) {
                danmu.setTimer(mTimer);
            }
            if (danmu.isOutside(currMillisecond)) {
                continue;
            }
            if (!danmu.isMeasured()) {
                danmu.measure(displayer);
            }
            VideoDanmusRetainer.fix(danmu, displayer);
            if (danmu.isShown()) {
                danmu.draw(displayer);
            }
        }
    }

    @Override
    public void quit() {
        mReady = false;
        VideoDanmusRetainer.release();
        mTaskListener = null;
    }
}
