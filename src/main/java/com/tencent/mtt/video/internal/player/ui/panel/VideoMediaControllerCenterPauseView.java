/*
 * Shows a centered play button with a text line for attached text below it, laid out by
 * RelativeLayout rules rather than drawn by hand. The button, with id 34, is the anchor: the text
 * is placed BELOW it and centered horizontally. mContentHeight holds the height the parent should
 * give this view. It is set at construction and again by setUIBaseMode, which also rewrites the
 * button's rules and size and the text gap and font size for each base mode. Progress, mode and
 * error-text calls are ignored.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;

public class VideoMediaControllerCenterPauseView extends VideoMediaControllerCenterViewBase {
    private TextView mPauseRateText;
    private VideoImageButton mPlayBtn;
    private Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
    private int mContentHeight = -1;
    private Context mContext;
    
    public VideoMediaControllerCenterPauseView(Context context, View.OnClickListener onClicklistener)
    {
        super(context);
        // Stored in the base-class field before addPasueView runs, because the play button takes
        // the listener from there.
        mOnClicklistener = onClicklistener;
        mContext = context;
        setBackgroundColor(TESResources.getColor("video_transparent"));
        addPasueView();
    }
    
    public void addPasueView() {
        // 开始暂停图标
        mPlayBtn = new VideoImageButton(mContext);
        // The text's BELOW rule refers to this id, so the two must match.
        mPlayBtn.setId(34);
        mPlayBtn.setImageDrawable( "video_mid_play_fullscreen" );
        mPlayBtn.setClickable(true);
        mPlayBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mPlayBtn.setOnClickListener(mOnClicklistener);
        // Sized from the button's own content size, then centered in the parent.
        LayoutParams playBtnParams = new LayoutParams(
                mPlayBtn.getContentWidth(), mPlayBtn.getContentHeight());
        playBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mPlayBtn, playBtnParams);
        
        // 暂停卡顿率
        mPauseRateText = new TextView(mContext);
        mPauseRateText.setBackgroundColor(Color.TRANSPARENT);
        mPauseRateText.setTextColor(loadingTextColor);
        mPauseRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSize);
        mPauseRateText.setClickable(false);
        LayoutParams pausedRateParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pausedRateParams.addRule(RelativeLayout.BELOW, 34);
        pausedRateParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pausedRateParams.topMargin= imageTextGrap;
        addView(mPauseRateText, pausedRateParams);
        // Reserves two gap-plus-text rows under the button, e.g. button 80, gap 11, text 18 gives
        // 80 + 2 × 29 = 138.
        mContentHeight = mPlayBtn.getContentHeight()+(imageTextGrap+getTextHeight())*2;
    }
    
    private int getTextHeight(){
        // Reads the TextView's current paint, so it reflects the last setTextSize; call it after
        // changing the size.
        mPauseRateText.getPaint().getFontMetricsInt(fm);
        return  (int) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public int getContentWidth() {
        // Returns the WRAP_CONTENT constant rather than a pixel width, leaving the width to the
        // content.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getContentHeight() {
        return mContentHeight;
    }

    @Override
    public void setProgress(int progress) {    
    }

    @Override
    public void setAttachText(String str) {
        mPauseRateText.setText(str);
    }
    
    @Override
    public void setErrorText(String firstInfo, String secondInfo, String thirdInfo, String fouthInfo) {
    }
    
    
    @Override
    public void setAttachTextColor(int color) {
        mPauseRateText.setTextColor(color);
    }

    @Override
    public void setUIBaseMode( int baseMode )
    {
        RelativeLayout.LayoutParams lytParams = null;
        // Base modes other than 0, 1 and 3 change nothing.
        switch(baseMode){
            case 0:
                lytParams = (RelativeLayout.LayoutParams)mPlayBtn.getLayoutParams();
                if(lytParams!=null){
                    // The rules array is edited in place; -1 turns a rule on and 0 turns it off,
                    // so here the button is centered in the parent and the other two rules are
                    // cleared.
                    int[] rules = lytParams.getRules();
                    rules[RelativeLayout.CENTER_IN_PARENT] = -1;
                    rules[RelativeLayout.ALIGN_PARENT_TOP] = 0;
                    rules[RelativeLayout.CENTER_HORIZONTAL] = 0;
                    lytParams.width = mPlayBtn.getContentWidth();
                    lytParams.height = mPlayBtn.getContentHeight();
                    
                }
                RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams)mPauseRateText.getLayoutParams();
                if(lytParams!=null){
                    textParams.topMargin = imageTextGrap;
                }
                // The font size is set before getTextHeight so the computed height uses the new
                // size.
                mPauseRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSize);
                mContentHeight = mPlayBtn.getContentHeight()+(imageTextGrap+getTextHeight())*2;
                ViewGroup.LayoutParams each = getLayoutParams();
                if(each!=null){
                    // Only the height is updated; the width stays whatever the params already
                    // held.
                    each.height = mContentHeight;
                }
                break;
            case 1:
                lytParams = (RelativeLayout.LayoutParams)mPlayBtn.getLayoutParams();
                if(lytParams!=null){
                    int[] rules = lytParams.getRules();
                    rules[RelativeLayout.CENTER_IN_PARENT] = -1;
                    rules[RelativeLayout.ALIGN_PARENT_TOP] = 0;
                    rules[RelativeLayout.CENTER_HORIZONTAL] = 0;
                    // Light mode scales the button by scaleFactorLight and uses the smaller light
                    // text size and gap.
                    lytParams.width = (int) (mPlayBtn.getContentWidth()*scaleFactorLight);
                    lytParams.height = (int) (mPlayBtn.getContentHeight()*scaleFactorLight);
                }
                
                textParams = (RelativeLayout.LayoutParams)mPauseRateText.getLayoutParams();
                if(lytParams!=null){
                    textParams.topMargin = imageTextGrapLight;
                }
                mPauseRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSizeLight);
                mContentHeight = (int) (mPlayBtn.getContentHeight()*scaleFactorLight)+(imageTextGrapLight+getTextHeight())*2;
                each = getLayoutParams();
                if(each!=null){
                    each.height = mContentHeight;
                }
                break;
            case 3:
                lytParams = (RelativeLayout.LayoutParams)mPlayBtn.getLayoutParams();
                if(lytParams!=null){
                    int[] rules = lytParams.getRules();
                    // Page mode pins the button to the top and centers it horizontally instead of
                    // centering it in the parent.
                    rules[RelativeLayout.CENTER_IN_PARENT] = 0;
                    rules[RelativeLayout.ALIGN_PARENT_TOP] = -1;
                    rules[RelativeLayout.CENTER_HORIZONTAL] = -1;
                    lytParams.width = (int) (mPlayBtn.getContentWidth()*scaleFactorFullscreen);
                    lytParams.height = (int) (mPlayBtn.getContentHeight()*scaleFactorFullscreen);
                }
                
                textParams = (RelativeLayout.LayoutParams)mPauseRateText.getLayoutParams();
                if(lytParams!=null){
                    textParams.topMargin = imageTextGrapPage;
                }
                mPauseRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSize);
                // Only one gap-and-text row is counted here, using the page gap.
                mContentHeight = (int) (mPlayBtn.getContentHeight()*scaleFactorFullscreen)+(imageTextGrapPage+getTextHeight());
                each = getLayoutParams();
                if(each!=null){
                    each.height = mContentHeight;
                }
                break;
        }
    }   
}
