/*
 * A TextView used as a video player toolbar button that draws its own background drawable centred
 * behind the text instead of handing it to the View background. The background is sized to the
 * text for nine-patches and to its intrinsic size otherwise. layoutBackGround recomputes its
 * bounds whenever the drawable changes or the view is laid out, and onDraw paints it before the
 * text. Touches dim the text and background to a hover alpha while held. setBtnStatus switches
 * among statuses 0 to 3, and status 3 swaps in a tinted copy of the background built by
 * createPressedDrawable. Visibility combines the status with a separate value set through
 * setTempVisibility.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.resources.TESResources;

/**
 * 主界面的每个Button
 *
 */
public class VideoTextButton extends TextView {

    /**
     * Read from resources once when the class loads and shared by every instance, like the two
     * constants below.
     */
    public static final int textSize = TESResources.getDimensionPixelSize("video_top_bar_text_size");

    public static final int textColor = TESResources.getColor("video_topbar_text_normal");

    /**
     * Added on each side of the text width when the background is a nine-patch (see
     * getContentWidth).
     */
    public static final int defaultBackgroundHorPadding = TESResources.getDimensionPixelSize("video_dp_8");

    /**
     * Colour the text takes while a finger is down; the constructor recomputes it through
     * setHorverAlpha.
     */
    public int mHorverTextColor = 0xFFFFFFFF;
    /**
     * Alpha used for touch feedback on both text and background; feedback only runs while this is
     * above zero, and the constructor sets it to 128.
     */
    private int mHorverAlpha = 0xFFFFFFFF;
    /**
     * Current status as applied by setBtnStatus: 0, 1, 2 or 3.
     */
    protected int mStatus = 0;

    private final static int mPressedColor = TESResources.getColor("video_btn_pressed");
    private String mText = null;

    /**
     * One metrics object shared by all instances and overwritten on each getTextHeight call, so no
     * allocation happens per measure.
     */
    private static Paint.FontMetricsInt fm = new Paint.FontMetricsInt();

    /**
     * 背景DrawBable，用于按钮有背景图片的场景
     */
    protected Drawable mBackGroundDrawable = null;

    /**
     * Background loaded by resource name, kept so resetBackground can bring it back after status 3
     * replaced mBackGroundDrawable with the tinted copy.
     */
    protected Drawable mBackGroundDrawableOrgin = null;

    /**
     * Built lazily on the first switch to status 3 and reused afterwards, so it keeps the content
     * size measured at that moment.
     */
    protected Drawable mBackGroundPressedDrawable;

    private Paint mPaint = new Paint();
    private  final static int LAYER_FLAGS  = 31;
    /**
     * SRC_IN 模式的Xfermode：只在已绘制的背景像素上绘制按下颜色 <BR/>
     * <BR/>
     * 具体参见 android.graphics.PorterDuffXfermode
     */
    private PorterDuffXfermode sPorterDuffXfermodeSrcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    /**
     * Last value given to setTempVisibility; while it is GONE, setBtnStatusVisibility keeps the
     * button GONE whatever status asks for.
     */
    private int mTempVisiblity = View.VISIBLE;

    public VideoTextButton(Context context) {
        super(context);
        setClickable(true);
        setTextColor(textColor);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setGravity(Gravity.CENTER);
        // With 128 the pressed text colour becomes textColor at roughly half opacity.
        setHorverAlpha(128);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Feedback is skipped in status 2 or when the hover alpha is not positive, but
        // super.onTouchEvent still runs in every case so click handling continues.
        if(mHorverAlpha > 0 && mStatus != 2)
        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:
            setTextColor(mHorverTextColor);
            if(mBackGroundDrawable != null){
                mBackGroundDrawable.setAlpha(mHorverAlpha);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // On release, status 3 gets its pressed colour back rather than the normal colour, so
            // that look survives a tap.
            setTextColor(mStatus == 3 ? mPressedColor : textColor);
            if(mBackGroundDrawable != null){
                mBackGroundDrawable.setAlpha(255);
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    public void setBackgroundDrawable(String id) {
        mBackGroundDrawableOrgin = TESResources.getDrawable(id);
        setBackgroundDrawable(mBackGroundDrawableOrgin);
    }

    /**
     * The drawable is not passed to super; it is drawn by onDraw. Bounds set here use the current
     * size, which is 0 before the first layout, so onLayout computes them again.
     */
    @Deprecated
    @Override
    public void setBackgroundDrawable(Drawable d) {
        mBackGroundDrawable = d;
        layoutBackGround();
    }

    /**
     * Example: alpha 128 keeps the RGB of textColor and replaces its alpha with 0x80; the same
     * alpha value is applied to the background while touched.
     */
    public void setHorverAlpha(int alpha){
        mHorverAlpha = alpha;
        mHorverTextColor = Color.argb(mHorverAlpha, Color.red(textColor), Color.green(textColor),
            Color.blue(textColor));
    }
    /**
     * Top-left corner of the background bounds, set by layoutBackGround.
     */
    int mBackGroundStartX;
    int mBackGroundStartY;
    Rect mBackGroundRect = new Rect();
    /**
     * Returns the measured text width, widened to the background's width. Example: 60 px of text
     * with an 8 px padding and a nine-patch gives 76; a plain bitmap 40 px wide gives max(60, 40)
     * = 60. Empty or null text returns 0 even when a background exists.
     */
    public int getContentWidth(){
        int w = 0;
        if (getText() != null && getText().length() != 0) {
            w = (int) getPaint().measureText(getText(), 0, getText().length());
            int backGroundWidth = 0;
            //nine patch 整体拉伸
            if (mBackGroundDrawable != null) {
                if (mBackGroundDrawable instanceof NinePatchDrawable) {
                    backGroundWidth = w +
                        defaultBackgroundHorPadding * 2;
                } else {
                    backGroundWidth = mBackGroundDrawable
                        .getIntrinsicWidth();
                }
            }
            w = Math.max(w, backGroundWidth);
        }
        return w;
    }
    /**
     * Unlike the width, a nine-patch is not stretched vertically here; the intrinsic height is
     * compared directly with the font height.
     */
    public int getContentHeight(){
        int h = getTextHeight();
        int backGroundHeight = 0;
        if (mBackGroundDrawable != null) {
            backGroundHeight = mBackGroundDrawable
                .getIntrinsicHeight();
        }
        return Math.max(h, backGroundHeight);
    }

    private int getTextHeight() {
        // ascent is negative, so descent - ascent is the full line height, e.g. ascent -30 and
        // descent 8 give 38.
        getPaint().getFontMetricsInt(fm);
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    protected void resetBackground(){
        // Does nothing unless a background was loaded by resource name.
        if(mBackGroundDrawableOrgin != null){
            setBackgroundDrawable(mBackGroundDrawableOrgin);
        }
    }
    /**
     * Returns true only when the status actually changes; repeating the current status applies
     * nothing.
     */
    public boolean setBtnStatus(int status){
        boolean statusChanged = false;
        if (status != mStatus) {
            switch (status) {
            case 0:
                setClickable(true);
                setTextColor(textColor);
                resetBackground();
                if(mBackGroundDrawable != null){
                    mBackGroundDrawable.setAlpha(255);
                }
                setBtnStatusVisibility(View.VISIBLE);
                break;
            case 1:
                setBtnStatusVisibility(View.GONE);
                break;

            case 2:
                // Status 2 bypasses setBtnStatusVisibility, so the button is shown even if the
                // temporary visibility is GONE.
                super.setVisibility(View.VISIBLE);
                setClickable(false);
                // 76 out of 255 is about 30% opacity, applied to both the text and the background.
                setTextColor(Color.argb(76, Color.red(textColor), Color.green(textColor),
                    Color.blue(textColor)));
                if(mBackGroundDrawable != null){
                    mBackGroundDrawable.setAlpha(76);
                }
                break;
            case 3:
                setBtnStatusVisibility(View.VISIBLE);
                setClickable(true);
                setTextColor(mPressedColor);
                // If there is no background, the result is null, so the background is cleared and
                // creation is retried on the next switch to status 3.
                if(mBackGroundPressedDrawable == null){
                    mBackGroundPressedDrawable = createPressedDrawable();
                }
                setBackgroundDrawable(mBackGroundPressedDrawable);
                break;
            }
            // Stored after the switch, so calls made inside a case still see the previous status;
            // values outside 0 to 3 are stored and reported as a change without other effect.
            mStatus = status;
            statusChanged = true;
        }
        return statusChanged;
    }
    public void setTempVisibility(int visibility){
        mTempVisiblity = visibility;
        // Status 1 forces GONE no matter what visibility is requested.
        super.setVisibility(mStatus == 1? GONE :visibility);
    }
    protected void setBtnStatusVisibility(int visibilty) {
        // A temporary GONE overrides the visibility the status asks for.
        setVisibility(mTempVisiblity == View.GONE ? View.GONE
            : visibilty);
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutBackGround();
    }

    /**
     * Centres the background in the view and nudges it one pixel down. Example: a view 100 px wide
     * with content 76 px wide gives startX 12. The height uses the drawable's intrinsic height
     * rather than getContentHeight.
     */
    private void layoutBackGround() {
        if(mBackGroundDrawable != null){
            int backGroundWidth = getContentWidth();
            int backGroundHeight = mBackGroundDrawable.getIntrinsicHeight();

            mBackGroundStartX = (getWidth() - backGroundWidth) /2;
            mBackGroundStartY = (getHeight() - backGroundHeight) /2 + 1;
            mBackGroundDrawable.setBounds(mBackGroundStartX, mBackGroundStartY, mBackGroundStartX+backGroundWidth,
                    mBackGroundStartY+backGroundHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the text ends up on top of the background.
        if(mBackGroundDrawable != null){
            mBackGroundDrawable.draw(canvas);
        }

        super.onDraw(canvas);
    }

    /**
     * Renders the current background into an offscreen bitmap of the content size, then fills it
     * with mPressedColor using SRC_IN so only pixels the background covered take the colour and
     * its shape is kept. Empty text gives width 0, and Bitmap.createBitmap rejects a zero size;
     * the catch then leaves the result null.
     */
    private Drawable createPressedDrawable() {
        Drawable backgroudDrawable = mBackGroundDrawable;
        Drawable pressedDrawable = null;
        if (backgroudDrawable != null) {
            try {
                int width = getContentWidth();
                int height = getContentHeight();
                Bitmap pressedState = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                if (pressedState != null) {
                    Canvas canvas = new Canvas(pressedState);
                    // The layer confines the SRC_IN blend to what is drawn in it; restore
                    // composites the result into the bitmap.
                    canvas.saveLayer(0, 0, width, height, null, LAYER_FLAGS);
                    // This moves the shared drawable's bounds to the bitmap origin; they are only
                    // recomputed the next time it goes through setBackgroundDrawable.
                    backgroudDrawable.setBounds(0, 0, width, height);
                    backgroudDrawable.draw(canvas);
                    // The xfermode stays set on mPaint afterwards; mPaint is used nowhere else.
                    mPaint.setXfermode(sPorterDuffXfermodeSrcIn);
                    mPaint.setColor(mPressedColor);
                    canvas.drawRect(0, 0, pressedState.getWidth(), pressedState.getHeight(), mPaint);
                    canvas.restore();
                    pressedDrawable = new BitmapDrawable(
                            TESResources.getResources(), pressedState);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return pressedDrawable;
    }

}
