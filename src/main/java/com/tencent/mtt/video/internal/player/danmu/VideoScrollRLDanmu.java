package com.tencent.mtt.video.internal.player.danmu;

/**
 * A danmu that crosses the screen from right to left over its duration: at its time its left edge
 * is at the right edge of the screen, at the end of its duration its right edge reaches the left
 * edge. Its row (top) is fixed by the first layout after it is shown.
 */
public class VideoScrollRLDanmu extends VideoBaseDanmu {
    private float x = 0;
    private float y = -1;
    private float[] rect = new float[4];

    /**
     * x always follows the timer; the given top is taken only when the danmu is not shown yet.
     * Outside its time the danmu is hidden.
     */
    @Override
    public void layout(IVideoDanmuDisplayer displayer, float left, float top) {
        if (mTimer != null) {
            long currMillisecond = mTimer.currMillisecond;
            if (!isOutside(currMillisecond)) {
                x = getLeftAtTime(displayer, currMillisecond);
                if (!isShown()) {
                    y = top;
                    setVisibility(true);
                }
                return;
            }
        }
        setVisibility(false);
    }

    /**
     * Pixels per ms: the screen width plus the danmu's own width over its duration.
     */
    private float getStepX(IVideoDanmuDisplayer displayer) {
        return (displayer.getWidth() + paintWidth) / (float) duration.value;
    }

    private float getLeftAtTime(IVideoDanmuDisplayer displayer, long currTime) {
        return displayer.getWidth() - (currTime - time) * getStepX(displayer);
    }

    @Override
    public float[] getRectAtTime(IVideoDanmuDisplayer displayer, long currTime) {
        float left = getLeftAtTime(displayer, currTime);
        rect[0] = left;
        rect[1] = y;
        rect[2] = left + paintWidth;
        rect[3] = y + paintHeight;
        return rect;
    }

    @Override
    public float getLeft() {
        return x;
    }

    @Override
    public float getTop() {
        return y;
    }

    @Override
    public float getRight() {
        return x + paintWidth;
    }

    @Override
    public float getBottom() {
        return y + paintHeight;
    }

    @Override
    public int getType() {
        return TYPE_SCROLL_RL;
    }
}
