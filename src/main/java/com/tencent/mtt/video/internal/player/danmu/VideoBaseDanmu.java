/*
 * Base for one danmu item: its text, start time and duration, display metrics filled in by
 * measuring, and visibility. The measured and shown states compare a stored flag with the global
 * values in VideoDanmuGlobalFlag, so changing a global flag invalidates every item at once.
 * Drawing and measuring go through an IVideoDanmuDisplayer, and subclasses supply position and
 * type.
 */
package com.tencent.mtt.video.internal.player.danmu;

import android.graphics.Bitmap;

import com.tencent.common.resources.TESResources;

public abstract class VideoBaseDanmu  {
	

	public static final int TYPE_SCROLL_RL     = 1;
	public static final int TYPE_MOVEABLE_XXX   = 0;
	  
	public static final int VISIBLE = 1;
	public static final int INVISIBLE = 0;
	public static final String DANMAKU_BR_CHAR = "/n";
	
	public String text;
    public VideoDanmuDuration duration;
    public Bitmap head = null;
    public String headUrl = "";
    /**
     * The head image size and headPadding come from dimension resources when the item is built.
     */
    public int headSize = TESResources.getDimensionPixelSize("video_dp_20");
    	
    public int index;
    public long time;
    public boolean isLive;

    public float paintWidth;
    public float paintHeight;
    public String[] lines;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int padding;
    public int headPadding;
    public byte priority;

    public int visibility;
    private int visibleResetFlag;
    private int measureResetFlag;

    protected int alpha;
    
    protected VideoDanmuTimer mTimer;

    public boolean isOp;
    public boolean isFriend;
    public boolean isFirstHint;

  
	public VideoBaseDanmu() {
        // -1 marks the item as not measured, and isMeasured needs both values to be at least 0.
        paintWidth = paintHeight = -1;
        visibleResetFlag = 0;
        measureResetFlag = 0;
        alpha = 0xFF;
        textSize = -1;
        padding = 0;
        headPadding = TESResources.getDimensionPixelSize("video_dp_7");
        priority = 0;
        isFriend = false;
        isOp = false;
        isFirstHint = false;
        
    }

    /**
     * Needs setDuration to have been called first, since duration is dereferenced.
     */
    public long getDuration() {
        return duration.value;
    }

    public abstract void layout(IVideoDanmuDisplayer displayer, float left, float top);

    public void setDuration(VideoDanmuDuration duration) {
        this.duration = duration;
    }

    public abstract float getLeft();

    public abstract float getTop();

    public abstract float getRight();

    public abstract float getBottom();

    public abstract int getType();
    
    public abstract float[] getRectAtTime(IVideoDanmuDisplayer displayer, long time);

    public void draw(IVideoDanmuDisplayer displayer) {
    	displayer.draw(this);
    }

    /**
     * For example, after measure stores the current global flag, a later change of
     * MEASURE_RESET_FLAG makes this false until measure runs again.
     */
    public boolean isMeasured() {
        return (paintWidth >= 0 && 
                paintHeight >= 0 && 
                measureResetFlag == VideoDanmuGlobalFlag.MEASURE_RESET_FLAG);
    }

    public void measure(IVideoDanmuDisplayer displayer) {
    	displayer.measure(this);
    	measureResetFlag = VideoDanmuGlobalFlag.MEASURE_RESET_FLAG;
    }

    public boolean hasDrawingCache() {
        return false;
    }

    public boolean isShown() {
        return (visibility == VISIBLE &&
                 visibleResetFlag == VideoDanmuGlobalFlag.VISIBLE_RESET_FLAG);
    }

    /**
     * Without a timer the item counts as timed out.
     */
    public boolean isTimeOut() {
        return (null != mTimer) ? isTimeOut(mTimer.currMillisecond) : true;
    }

    /**
     * With time 1000 and duration 4000, currTime 5000 gives 4000 >= 4000, so the item is timed
     * out.
     */
    public boolean isTimeOut(long currTime) {
        return currTime - time >= duration.value;
    }

    public boolean isOutside() {
        return null != mTimer ? isOutside(mTimer.currMillisecond) : true;
    }

    /**
     * Outside at or before the start and at or after the end. With time 1000 and duration 4000,
     * currTime 1000 is outside, while 3000 is inside.
     */
    public boolean isOutside(long currTime) {
        final long duration = currTime - time;
        return duration <= 0 || duration >= this.duration.value;
    }

    /**
     * Hiding leaves the flag alone. Showing records the current global flag, so a later global
     * change hides the item again for isShown.
     */
    public void setVisibility(boolean visible) {
        if (!visible) {
            visibility = INVISIBLE;
        } else {
            visibleResetFlag = VideoDanmuGlobalFlag.VISIBLE_RESET_FLAG;
            visibility = VISIBLE;
        }
    }

    public VideoDanmuTimer getTimer() {
        return mTimer;
    }

    public void setTimer(VideoDanmuTimer timer) {
        this.mTimer = timer;
    }

    public int getAlpha() {
        return alpha;
    }
    
    public boolean setIsFriend(){
    	return this.isFriend; 
    }
    
}
