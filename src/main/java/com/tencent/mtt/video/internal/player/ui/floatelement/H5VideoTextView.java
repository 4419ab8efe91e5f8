/*
 * A Button that can draw a two-tone separator line along its top or bottom edge after its normal
 * drawing. setLineEnable turns each line on or off, and the paint is created on first use and
 * shared by both lines.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.tencent.common.resources.TESResources;

public class H5VideoTextView extends Button {
	private final int mVideoPopLineColor1 = TESResources.getColor("video_pop_line_color1");
	private final int mVideoPopLineColor2 = TESResources.getColor("video_pop_line_color2");
	private final int mLineHeight = TESResources.getDimensionPixelSize("video_center_pop_menu_line_height");
	private boolean mTopLineEnable = false;
	private boolean mBottomLineEnable = false;
    private Paint mPaint = null;
	
	public H5VideoTextView(Context context) {
		super(context);
	}

	public H5VideoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	public void setLineEnable(boolean top, boolean bottom)
	{
		mTopLineEnable = top;
		mBottomLineEnable = bottom;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);		
		
		if(mTopLineEnable == true)
		{
            if(mPaint == null)
            	mPaint = new Paint();
			
			mPaint.setColor(mVideoPopLineColor1);
			// Each line is two stripes, each mLineHeight tall, inset 2 px on the left and 4 px on
			// the right.
			canvas.drawRect(2, 0, getWidth()-4, mLineHeight, mPaint);
			
			mPaint.setColor(mVideoPopLineColor2);
			canvas.drawRect(2, mLineHeight, getWidth()-4, mLineHeight*2, mPaint);
		}
		if(mBottomLineEnable == true)
		{
            if(mPaint == null)
            	mPaint = new Paint();
			
			mPaint.setColor(mVideoPopLineColor1);
			// e.g. with a height of 40 and a line height of 1, the stripes cover y 38–39 and
			// 39–40.
			canvas.drawRect(2, getHeight() - mLineHeight*2, getWidth()-4, getHeight() - mLineHeight, mPaint);
			
			mPaint.setColor(mVideoPopLineColor2);
			canvas.drawRect(2, getHeight() - mLineHeight, getWidth()-4, getHeight(), mPaint);
		}
	}

}
