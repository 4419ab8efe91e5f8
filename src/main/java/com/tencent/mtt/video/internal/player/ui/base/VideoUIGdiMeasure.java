package com.tencent.mtt.video.internal.player.ui.base;

import android.graphics.Paint;

/**
 * Measures text with the paint it is given. setFontSize changes that paint's text size, so the
 * caller's paint keeps the size afterwards.
 */
public class VideoUIGdiMeasure {
	private Paint mPaint;

	public VideoUIGdiMeasure(Paint paint) {
		mPaint = paint;
	}

	public void setFontSize(int fontSize) {
		mPaint.setTextSize(fontSize);
	}

	/**
	 * A null string measures 0.
	 */
	public float getStringWidth(String str) {
		if (str == null) {
			return 0;
		}
		return mPaint.measureText(str);
	}
}
