/*
 * Draws a thin status strip: a clock text centred in the view, a battery icon against the right
 * edge, and a network icon to the left of the battery, all vertically centred. Each setter stores
 * its new content, reruns the matching layout helper (layoutTimeText or layoutDrawable) to
 * recompute positions and drawable bounds, then asks for a redraw. The positions depend on mWidth
 * and mHeight, which stay -1 until the first onLayout with a change. onLayout records the real
 * size and reruns both helpers, so positions computed before that are replaced. The battery level
 * becomes the left edge of a filled rectangle drawn over the battery icon.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.common.resources.TESResources;

public class VideoMediaControllerSystemStatusView extends View {


    private final int mTimeTextSize = TESResources.getDimensionPixelSize("video_system_time_text_size");//时间大小
    private final int mTimeTextColor = Color.WHITE;//时间颜色
    private final int mGap = TESResources.getDimensionPixelSize("video_system_gap");

    private final int mBattaryRight = TESResources.getDimensionPixelSize("video_system_battery_right");
    private final int mBattaryTop =  TESResources.getDimensionPixelSize("video_system_battery_top");
    private final int mBattaryBottom = TESResources.getDimensionPixelSize("video_system_battery_bottom");
    /**
     * Fill rectangle coordinates are offsets from the battery icon's top-left corner; the left
     * edge slides between this value (full) and mBattaryRight (empty).
     */
    private final int mBattaryLeftMax = TESResources.getDimensionPixelSize("video_system_battery_left");
    private final int mBattaryColor =  TESResources.getColor("video_battery_color");

    /**
     * Shared by onDraw and getTextHeight, each of which overwrites it with its own paint's
     * metrics.
     */
    private final FontMetricsInt fm = new FontMetricsInt();
    public static final int MAX_LEVEL = 100;


    public String mTimeText = "00:00";
    public int mTimeStartX = 0;
    public int mTimeStartY = 0;

    public Drawable mNetworkDrawable = null;
    public int mNetworkStartX = 0;
    public int mNetworkStartY = 0;

    private Drawable mBattaryDrawable = null;
    public boolean mBattaryIsCharging = false;
    /**
     * Recomputed from the level on every setBattaryLevel call; starts at the full-battery
     * position.
     */
    private int mBattaryLeft = mBattaryLeftMax;
    public int mBattaryStartX = 0;
    public int mBattaryStartY = 0;


    private Paint mPaint = new Paint();
    Paint mMesurePaint = new Paint();

    private int mWidth = -1;
    private int mHeight = -1;



    Drawable mChargingDrawable = null;
    Drawable mUnChargingDrawable = null;

    public VideoMediaControllerSystemStatusView(Context context) {
        super(context);
        setBackgroundColor(TESResources.getColor("video_system_status_bar_bg"));
        if (mUnChargingDrawable == null)
            mUnChargingDrawable = TESResources.getDrawable("video_battery_border");
        mBattaryDrawable = mUnChargingDrawable;
    }

    public void setTimeText(String timeText) {
        // Skips the layout and redraw when the text is unchanged, so repeated clock updates with
        // the same minute cost nothing.
        if ( !this.mTimeText.equals(timeText)) {
            this.mTimeText = timeText;
            layoutTimeText();
            invalidate();
        }
    }

    public void setNetworkDrawable(Drawable networkDrawable) {
        if (networkDrawable != this.mNetworkDrawable) {
            this.mNetworkDrawable = networkDrawable;
            layoutDrawable();
            // postInvalidate rather than invalidate, so this can be called from a non-UI thread.
            postInvalidate();
        }
    }

    public void setBattaryLevel(int level , boolean isCharging) {
        // 计算电量
        level = Math.min(Math.max(0, level), MAX_LEVEL);
        // Level is clamped to 0..100 first. With example offsets right 40 and leftMax 10, level 50
        // gives 40 - 30*0.5 = 25; level 100 gives 10 (full width); level 0 gives 40 (zero-width
        // bar).
        mBattaryLeft = mBattaryRight - (int)((float)(mBattaryRight - mBattaryLeftMax) * ((float)level/(float)MAX_LEVEL) );

        // 背景
        if (mBattaryIsCharging != isCharging) {
            Drawable newDraw;
            if (isCharging) {
                if (mChargingDrawable == null)
                    mChargingDrawable = TESResources.getDrawable("video_battery_bg_charging");
                newDraw = mChargingDrawable;
            } else {
                if (mUnChargingDrawable == null)
                    mUnChargingDrawable = TESResources.getDrawable("video_battery_border");
                newDraw = mUnChargingDrawable;
            }

            // Relayout is needed only when a different Drawable instance is installed, because it
            // has no bounds set yet.
            boolean shouldUpdate = (newDraw != mBattaryDrawable);
            mBattaryDrawable = newDraw;

            mBattaryIsCharging =  isCharging ? true : false;

            if (shouldUpdate)
                layoutDrawable();
        }
        // Always redraws, since the level may change even when the charging state does not.
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            mWidth = right - left;
            mHeight = bottom - top;
            layoutTimeText();
            layoutDrawable();
        }
    }


    private void layoutTimeText() {
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mTimeTextSize);
        mPaint.setColor(Color.WHITE);
        int textWidth =  (int)mPaint.measureText(mTimeText);

        // Horizontal centring: with width 200 and text width 40 the text starts at x = 80.
        this.mTimeStartX = (mWidth - textWidth)/2;
        // This is the top of the text box, not the baseline; onDraw adds the ascent to reach the
        // baseline.
        this.mTimeStartY = (mHeight - getTextHeight(mTimeTextSize))/2;
    }

    private void layoutDrawable() {

        // 电池布局
        int offsetX = 0;
        if (mBattaryDrawable != null) {
            int width = mBattaryDrawable.getIntrinsicWidth();
            int height = mBattaryDrawable.getIntrinsicHeight();

            this.mBattaryStartX = mWidth - width - mGap;
            this.mBattaryStartY = (mHeight - height)/2;
            mBattaryDrawable.setBounds(mBattaryStartX, mBattaryStartY, mBattaryStartX+width , mBattaryStartY+height);
            // offsetX becomes icon width plus mGap, the space the battery takes from the right
            // edge; it stays 0 when there is no battery icon.
            offsetX =  mWidth - this.mBattaryStartX;
        }

        // 网络状态布局
        if (mNetworkDrawable != null) {
            int width = mNetworkDrawable.getIntrinsicWidth();
            int height = mNetworkDrawable.getIntrinsicHeight();

            // Places the network icon one more mGap to the left of the battery area.
            this.mNetworkStartX = mWidth -offsetX-width -mGap;
            this.mNetworkStartY = (mHeight - height)/2;
            mNetworkDrawable.setBounds(this.mNetworkStartX, this.mNetworkStartY, this.mNetworkStartX+width , this.mNetworkStartY+height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Align.LEFT);
        mPaint.setStyle(Style.FILL);
        mPaint.setColor(mTimeTextColor);
        mPaint.getFontMetricsInt(fm);
        // ascent is negative, so subtracting it moves from the box top down to the baseline.
        canvas.drawText(mTimeText, this.mTimeStartX, this.mTimeStartY - mPaint.ascent(), mPaint);
        mPaint.setAntiAlias(false);

        if (mNetworkDrawable != null) {
            mNetworkDrawable.draw(canvas);
        }

        if (mBattaryDrawable != null) {
            mBattaryDrawable.draw(canvas);
            // The charging icon is drawn alone; the level fill is shown only when not charging.
            if (!mBattaryIsCharging) {
                mPaint.setColor(mBattaryColor);
                canvas.drawRect(mBattaryStartX + mBattaryLeft, mBattaryStartY + mBattaryTop, mBattaryStartX+mBattaryRight, mBattaryStartY+mBattaryBottom, mPaint);
            } 
        }
    }


    public int getTextHeight(int textSize) {
        mMesurePaint.setTextSize(textSize);
        mMesurePaint.getFontMetricsInt(fm);
        mMesurePaint.setAntiAlias(true);

        // Line height is descent minus (negative) ascent, measured with a separate paint so the
        // drawing paint's state is untouched.
        int height = (int) Math.ceil(fm.descent - fm.ascent);

        return height;
    }
}
