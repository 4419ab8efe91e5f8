/*
 * Draws a centered loading indicator on a canvas: a spinning bitmap, an optional fixed foreground
 * and text image, a percent label and an attached text line. setMode picks the bitmap set and
 * setUIBaseMode picks the scale. Both feed loadBitmapParams, whose scaled sizes drive
 * getContentWidth, getContentHeight and the layout params. onLayout stores the top offset that
 * centers the content. Each onDraw paints from that offset and, while loading, advances the angle
 * and posts a delayed message that invalidates the view, making a redraw loop on the main thread.
 * setProgress and setAttachText build the text that setDrawText measures and stores.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.internal.player.ui.base.VideoUIGdiMeasure;

public class VideoMediaControllerCenterLoadingView extends VideoMediaControllerCenterViewBase
{
    private static final String PERCENT = "%";
    private static final int logoTextSpace = TESResources.getDimensionPixelSize("video_dp_7");
    /**
     * Static, so every instance shares this one metrics object; it is refilled before each read.
     */
    private static Paint.FontMetricsInt fm=new Paint.FontMetricsInt();
    /**
     * Starts at -1 so the constructor's first setMode call never matches it and always loads
     * bitmaps.
     */
    private int mMode = -1;
    private String mProgressText;
    /**
     * Its scaled size is held in mLoadingBitmapWidth and mLoadingBitmapHeight, so after swapping
     * it through setLoadingBitmap a caller must run loadBitmapParams for the sizes to match.
     */
    private Bitmap mLoadingBitmap;
    private Bitmap mLoadingBitmapFg;  // 前景图
    private Bitmap mLoadingTextBitmap;
    private int mLoadingBitmapHeight=0;
    private int mLoadingBitmapWidth=0;
    private int mLoadingTextBitmapHeight=0;
    private int mLoadingTextBitmapWidth=0;
    private boolean mPageLoading = false;
    /**
     * Rotation angle in degrees applied to mLoadingBitmap; drawLoading keeps it in [0, 360) while
     * spinning.
     */
    private float mCurrDegree = 0.0f;
    protected int mProgressTextColor = Color.WHITE;
    protected int mTextColor = loadingTextColor;
    Context mCtx;
    private int mTextWidth;
    private int mProgressTextWidth;
    private String mAttachText;
    private int mFontSize;
    private int mProgressFontSize;
    private int mImageTextSpace = 0;
    private int mLogoTextSpace = 0;
    /**
     * Bound to the main looper; each message it handles only invalidates the view, which is what
     * keeps the spin going.
     */
    private MsgRefreshLoading mMsgRefreshLoading = new MsgRefreshLoading(Looper.getMainLooper());
    /**
     * Top y of the content block, set in layout() and used as the drawing origin in drawContent.
     */
    private int mStartY = 0;
    private Paint mPaint = new Paint();
    private Rect mRect = new Rect();
    /**
     * Multiplies all bitmap sizes and the logo-text gap in loadBitmapParams; set by setUIBaseMode.
     */
    private float mScaleFactor = 1.0f;
    private String mDrawText;
    private VideoUIGdiMeasure mGdiMeasure;
    /**
     * Reused to join attach and progress text without a new builder per update; cleared with
     * setLength(0) before each use.
     */
    StringBuilder mNewDrawTextBuilder = new StringBuilder();
    
    class MsgRefreshLoading extends Handler
    {
        public MsgRefreshLoading(Looper lp){
            super(lp);
        }
        public void handleMessage(Message msg){
            invalidate();
        }
    }

    public VideoMediaControllerCenterLoadingView(Context context,int defaultMode)
    {
        super(context);
        setBackgroundColor( 0 );
        mCtx = context;
        setId( 22 );
        // intUI sets the text sizes and gaps and starts the spin, so the view is loading from
        // construction; setMode then loads the bitmaps.
        intUI();
        setMode(defaultMode);
    }
    
    public void intUI(){
        mFontSize = loadingTextSize;
        mProgressFontSize = TESResources.getDimensionPixelSize( "video_control_textsize_default" );
        mImageTextSpace = imageTextGrap;
        mLogoTextSpace = logoTextSpace;
        startLoading();
    }
    
    
    /**
     * 设置图标与文字的间距
     * @param spaceHeight
     */
    public void setSpaceHeight(int spaceHeight){
        mImageTextSpace = spaceHeight;
    }
    
    
    /**
     * 开始旋转
     * @param degree -旋转角度，0-360
     */
    public void startLoading(float degree)
    {
        // The flag lets drawLoading keep scheduling redraws; invalidate starts the first one.
        mPageLoading = true;
        this.mCurrDegree = degree;
        invalidate();
    }

    public void startLoading()
    {
        startLoading(0);
    }

    public float getCurrDegree()
    {
        return mCurrDegree;
    }

    public void stopLoading()
    {
        // Only clears the flag: the next onDraw stops rescheduling and the bitmap keeps its last
        // angle; no redraw is requested here.
        mPageLoading = false;
    }

    public void stopLoading(float degree)
    {
        // Unlike the no-argument form, this sets a final angle and redraws so the still image
        // shows it.
        mPageLoading = false;
        this.mCurrDegree = degree;
        invalidate();
    }

    public boolean getIsLoading()
    {
        return mPageLoading;
    }
    
    
    /**
     * 设置进度百分比数
     */
    @Override
    public void setProgress( int progress )
    {
        // Negative progress clears the label; for example 42 gives "42%" and -1 gives "".
        if(progress>=0 ){
            mProgressText = progress+PERCENT;
        }else{
            mProgressText="";
        }
        // In mode 12 the percent is appended to the attached line instead of being drawn on the
        // spinner, e.g. attach "abc" and 42 give "abc 42%"; with no attach text it is just "42%".
        if(mMode == 12&&!TextUtils.isEmpty(mProgressText)){
            mNewDrawTextBuilder.setLength(0);
            if(mAttachText!=null){
                mNewDrawTextBuilder.append(mAttachText).append(" ");
            }
            mNewDrawTextBuilder.append(mProgressText);
            String attachText =  mNewDrawTextBuilder.toString();
            setDrawText(attachText);
        }else{
            // With empty progress in mode 12 the bare attach text is restored, but only if a line
            // is already showing.
            if(mMode == 12&&mDrawText!=null){
                setDrawText(mAttachText);
            }
            // Measures the percent at the progress font size so drawContent can center it over the
            // spinner.
            if(mGdiMeasure==null){
                mGdiMeasure = new VideoUIGdiMeasure( mPaint );
            }
            mGdiMeasure.setFontSize( mProgressFontSize );
            mProgressTextWidth= (int) mGdiMeasure.getStringWidth( mProgressText );
        }
    }

    public void setCurrDegree(int currDrgree)
    {
        mCurrDegree = currDrgree;
    }
    
    public void setFontSize( int fontSize ){
        mFontSize = fontSize;
    }
    
    public void setProgressFontSize( int fontSize ){
        mProgressFontSize = fontSize;
    }
    
    public void setProgressTextColor(int textColor)
    {
        mProgressTextColor = textColor;
    }

    public void setLoadingBitmap(Bitmap bitmap){
        mLoadingBitmap = bitmap;
    }
    
    public int getContentWidth()
    {
        // Width is the larger of the scaled bitmaps (counted only when a main bitmap is set) and a
        // fixed sample string at mFontSize, so the content is never narrower than that string.
        int defaultWidth = 0;
        if( mLoadingBitmap != null ){
            defaultWidth = mLoadingBitmapWidth;
            if(mLoadingTextBitmap != null){
                defaultWidth = Math.max( defaultWidth , mLoadingTextBitmapWidth);
            }
        }
        int textWidth =  mesureTextWidth( "国国国国国国国国国国国国国国国", mFontSize);
        defaultWidth = Math.max( defaultWidth, textWidth );
        return defaultWidth;
    }

    public int getContentHeight()
    {
        // Height stacks spinner, optional text image plus its gap, the image-text gap and one text
        // line, e.g. 60 + 20 + 7 + 11 + 18 = 116. With no main bitmap it returns 0 and no text
        // height is added.
        int defaultHeight = 0;
        if( mLoadingBitmap != null ){
            defaultHeight = mLoadingBitmapHeight;
            if(mLoadingTextBitmap != null){
                defaultHeight+=mLoadingTextBitmapHeight+mLogoTextSpace;
            }
        }
        if(defaultHeight!=0){
            defaultHeight+= mImageTextSpace;
            defaultHeight+=  mesureTextHeight(mFontSize);
        }
        return defaultHeight;
    }
    
    
    public void prelayoutWrapContent(){
        
    }
    
    public void layout()
    {
        // Centers the block vertically; if the content is taller than the view the result is
        // negative and drawing starts above the top edge.
        mStartY = ( getHeight() - getContentHeight() )/2;
    }
    
    private void drawLoading(Canvas canvas){
        drawContent( canvas );
        // 判断是否需要刷新
        if (mPageLoading )
        {
            // Advances 8 degrees per frame and wraps, e.g. 356 becomes 364 % 360 = 4.
            mCurrDegree += 8;
            mCurrDegree %= 360;
            // Removing any pending message first keeps at most one refresh queued, so repeated
            // draws do not pile up invalidations; the next frame follows about 10 ms later.
            mMsgRefreshLoading.removeMessages(0);
            mMsgRefreshLoading.sendEmptyMessageDelayed(0,10);
        }
    }
    
    private void drawContent(Canvas canvas){
        int startY = mStartY;
        if(mLoadingBitmap!=null){
            mPaint.setColor( Color.WHITE );
            mPaint.setAlpha( 0xff );
            // Centered horizontally; the rotation pivots on the bitmap's center so it spins in
            // place.
            int startX = ( getWidth() - mLoadingBitmapWidth )/2;
            // save and restore confine the rotation to the spinning bitmap; the foreground and
            // everything after draw unrotated.
            canvas.save();
            canvas.rotate( mCurrDegree, mLoadingBitmapWidth/2+startX, mLoadingBitmapHeight/2+startY );
            drawImage( canvas, mPaint, startX, startY, mLoadingBitmapWidth, mLoadingBitmapHeight, mLoadingBitmap, true );
            canvas.restore();
            if(mLoadingBitmapFg!=null){
                drawImage( canvas, mPaint, startX, startY, mLoadingBitmapWidth, mLoadingBitmapHeight, mLoadingBitmapFg, true );
            }
            // startY walks down the stack in the same order getContentHeight adds heights, so the
            // two must stay in step.
            startY+=mLoadingBitmapHeight;
            if(mLoadingTextBitmap!=null)
            {
                startY+=mLogoTextSpace;
                int textX = ( getWidth() - mLoadingTextBitmapWidth )/2;
                drawImage( canvas, mPaint, textX, startY, mLoadingTextBitmapWidth, mLoadingTextBitmapHeight, mLoadingTextBitmap, true );
                startY+=mLoadingTextBitmapHeight;
            }
            
            if (mMode == 11&&mProgressText!=null)
            {
                mPaint.setColor( mProgressTextColor );
                mPaint.setTextSize( mProgressFontSize );
                // Uses mStartY, not the running startY, so the percent sits centered on top of the
                // spinner; e.g. bitmap height 60 and font 20 put its top 20 px below the spinner's
                // top.
                drawText( canvas, mPaint, startX+(mLoadingBitmapWidth-mProgressTextWidth)/2, mStartY+(mLoadingBitmapHeight-mProgressFontSize)/2, mProgressText );
            }
        }
        if(mDrawText!=null){
            startY+=mImageTextSpace;
            mPaint.setColor( mTextColor );
            mPaint.setTextSize( mFontSize );
            // mTextWidth comes from setDrawText, so a font size change affects this centering only
            // after the text is set again.
            drawText( canvas, mPaint, (getWidth()-mTextWidth)/2, startY, mDrawText );
        }
    }
    
    public void drawImage(Canvas canvas, Paint paint, int x ,int y,int w,int h,Bitmap bitmap,boolean filter)
    {
        // Null or recycled bitmaps are skipped silently.
        if( bitmap == null||bitmap.isRecycled())
            return;
        // The whole bitmap is stretched into this rectangle, so w and h set the drawn size
        // whatever the bitmap's own size.
        mRect.set( x , y, x+w, y+h );
        if(filter ){
            paint.setFilterBitmap( true );
            canvas.drawBitmap( bitmap, null, mRect, paint);
            // Filtering is turned back off because the paint is shared with later draws.
            paint.setFilterBitmap( false );
        }else{
            canvas.drawBitmap( bitmap, null, mRect, paint);
        }
        
    }
    
    public void drawText(Canvas canvas, Paint paint,float x,float y,String strText)
    {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        paint.getFontMetricsInt(fm);
        // y is taken as the top of the text: subtracting the negative ascent moves the baseline
        // down by the ascent height.
        canvas.drawText( strText, x, y-paint.ascent(), paint );
        paint.setAntiAlias(false);
    }
    
    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b )
    {
        super.onLayout( changed, l, t, r, b );
        // Recomputed on each layout pass so the vertical offset follows the view's current height.
        layout();
    }
    
    @Override
    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );
        drawLoading( canvas );
    }

    
    public void loadBitmapParams(){
        // Sizes are scaled and truncated, e.g. a 75 px bitmap at scale 0.8 gives 60; a missing
        // bitmap counts as 0.
        mLoadingBitmapWidth= mLoadingBitmap!=null?(int) (mLoadingBitmap.getWidth()*mScaleFactor)  :0;
        mLoadingBitmapHeight= mLoadingBitmap!=null? (int) (mLoadingBitmap.getHeight()*mScaleFactor):0;
        mLoadingTextBitmapWidth= mLoadingTextBitmap!=null? (int) (mLoadingTextBitmap.getWidth()*mScaleFactor):0;
        mLoadingTextBitmapHeight= mLoadingTextBitmap!=null? (int) (mLoadingTextBitmap.getHeight()*mScaleFactor):0;
        // Computed from the static base each time, so repeated calls do not compound the scale.
        mLogoTextSpace = (int) (logoTextSpace*mScaleFactor);
    }
    
    @Override
    public void setMode(int mode)
    {
        // Same mode is a no-op, so bitmaps are not reloaded on repeated calls.
        if (mode != mMode) {
            // Mode 11 uses one bitmap with no foreground or text image; every other mode uses the
            // three-image set.
            if (mode == 11) {
                setLoadingBitmap(TESResources.getBitmap("video_loading_fg_normal"));
                mLoadingBitmapFg = null;
                mLoadingTextBitmap = null;
                loadBitmapParams();
            } else {
                setLoadingBitmap(TESResources.getBitmap("video_loading_sdk_bg"));
                mLoadingBitmapFg = TESResources.getBitmap("video_loading_sdk_fg");
                mLoadingTextBitmap = TESResources.getBitmap("video_loading_sdk_text");
                loadBitmapParams();
            }
            // Without layout params nothing is resized here; only the scaled sizes are updated.
            ViewGroup.LayoutParams param = getLayoutParams();
            if (param != null) {
                param.width = getContentWidth();
                param.height = getContentHeight();
                setLayoutParams(param);
            }
            // Stored after sizing; setProgress and setAttachText read it to choose how the text is
            // combined.
            mMode = mode;
        }
    }

    @Override
    public void setErrorText(String firstInfo, String secondInfo,
            String thirdInfo, String fouthInfo)
    {
    }

    @Override
    public void setAttachText(String str)
    {
        mAttachText = str;
        String attachText;
        // Same joining rule as setProgress: in mode 12 with a percent, "abc" and "42%" give "abc
        // 42%"; otherwise the attach text stands alone, null included.
        if(mMode == 12&&!TextUtils.isEmpty(mProgressText)){
            mNewDrawTextBuilder.setLength(0);
            mNewDrawTextBuilder.append(mAttachText).append(" ").append(mProgressText);
            attachText =  mNewDrawTextBuilder.toString();
        }else{
            attachText = mAttachText;
        }
        setDrawText(attachText);
    }
    
    private void setDrawText(String str){
        ViewGroup.LayoutParams param = getLayoutParams();
        boolean isWidthChanged = false;
        boolean isHeightChanged = false;
        if(param!=null){
            // 先设置控件的宽度, 判断文本显示长度是否已经超过控件长度
            if(TextUtils.isEmpty(mDrawText)^TextUtils.isEmpty( str )){
                isHeightChanged = true;
                param.height = getContentHeight();
            }
            int requestWidth = mesureTextWidth(str, mFontSize);
            // Width only grows to fit longer text; shorter text never shrinks the view.
            isWidthChanged = param.width<requestWidth;
            if(isWidthChanged){
                param.width = requestWidth;
            }
            if(isWidthChanged||isHeightChanged){
                setLayoutParams(param);
            }
        }
        // A null string clears the line; drawContent then skips it, so the old mTextWidth goes
        // unused.
        mDrawText = str;
        if(mDrawText!=null){
            if(mGdiMeasure==null){
                mGdiMeasure = new VideoUIGdiMeasure( mPaint );
            }
            mGdiMeasure.setFontSize( mFontSize );
            mTextWidth = (int) mGdiMeasure.getStringWidth( mDrawText );
        }
    }


    /**
     * Sets the shared paint's flags, measures through the shared VideoUIGdiMeasure at the given
     * font size, then turns anti-aliasing back off.
     */
    private int mesureTextWidth(String str, int fontSize){
        mPaint.setAntiAlias( true );
        mPaint.setTextAlign( Paint.Align.LEFT );
        mPaint.setStyle( Paint.Style.FILL );
        mPaint.getFontMetricsInt( fm );
        if(mGdiMeasure==null){
            mGdiMeasure = new VideoUIGdiMeasure( mPaint );
        }
        mGdiMeasure.setFontSize( fontSize );
        int width = (int) mGdiMeasure.getStringWidth( str );
        mPaint.setAntiAlias( false );
        return width;
    }
    
    private int mesureTextHeight(int fontSize){
        mPaint.setTextSize(fontSize);
        mPaint.getFontMetricsInt( fm );
        mPaint.setAntiAlias(true);
        // Line height is descent minus the negative ascent, rounded up, e.g. ascent -15 and
        // descent 4 give 19; the paint's text size is left at fontSize.
        return (int) Math.ceil( fm.descent-fm.ascent );
    }
    

    
    public void setAttachTextColor(int color){
        mTextColor = color;
    }

    @Override
    public void setUIBaseMode( int baseMode )
    {
        // Each known base mode sets scale, font size and gap, then rescales the bitmaps; other
        // values leave them unchanged.
        switch(baseMode){
            case 0:
                mScaleFactor = scaleFactorFullscreen;
                mFontSize = VideoMediaControllerCenterViewBase.loadingTextSize;
                mImageTextSpace = VideoMediaControllerCenterViewBase.imageTextGrap;
                loadBitmapParams();
                break;
            case 1:
                mScaleFactor = scaleFactorLight;
                mFontSize = VideoMediaControllerCenterViewBase.loadingTextSize;
                mImageTextSpace=VideoMediaControllerCenterViewBase.imageTextGrapLight;
                loadBitmapParams();
                break;
            case 3:
                mScaleFactor = scaleFactorPage;
                mFontSize = VideoMediaControllerCenterViewBase.loadingTextSize;
                mImageTextSpace = VideoMediaControllerCenterViewBase.imageTextGrapPage;
                loadBitmapParams();
                break;
            default:
                break;
        }
        // Writes the new size into the current params object in place, for every base mode,
        // unknown ones included.
        ViewGroup.LayoutParams param = getLayoutParams();
        if(param!=null){
            param.width = getContentWidth();
            param.height = getContentHeight();
        }
    }
}
