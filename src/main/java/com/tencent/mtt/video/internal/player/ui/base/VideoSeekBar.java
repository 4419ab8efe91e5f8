package com.tencent.mtt.video.internal.player.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * The panel's seek bar: a SeekBar without the theme's style, so only the track drawable and thumb
 * the panel sets are drawn, from edge to edge. Progress runs 0..max; the secondary progress shows
 * the cached part. A drag reports to the OnSeekBarChangeListener with this bar.
 */
public class VideoSeekBar extends SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VideoSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VideoSeekBar seekBar);

		void onStopTrackingTouch(VideoSeekBar seekBar);
	}

	private OnSeekBarChangeListener mListener;
	private Drawable mThumb;
	private int mThumbOffset;
	// status: 0 normal, 1 hidden, 2 disabled, 3 pressed (as for the panel buttons)
	private int mThumbStatus;
	private int mThumbTempVisiblity;

	public VideoSeekBar(Context context) {
		super(context, null, 0);
		setPadding(0, 0, 0, 0);
		setBackgroundDrawable(null);
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mListener != null) {
					mListener.onProgressChanged(VideoSeekBar.this, progress, fromUser);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (mListener != null) {
					mListener.onStartTrackingTouch(VideoSeekBar.this);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mListener != null) {
					mListener.onStopTrackingTouch(VideoSeekBar.this);
				}
			}
		});
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
	}

	@Override
	public void setThumb(Drawable thumb) {
		mThumb = thumb;
		updateThumb();
	}

	@Override
	public void setThumbOffset(int thumbOffset) {
		mThumbOffset = thumbOffset;
		super.setThumbOffset(thumbOffset);
	}

	/**
	 * 0 and 3 let the user drag (3 shows the pressed thumb), 1 hides the thumb and stops dragging,
	 * 2 shows the thumb but disables the bar.
	 */
	public void setThumbBtnStatus(int status) {
		if (mThumbStatus != status) {
			mThumbStatus = status;
			updateThumb();
		}
	}

	/**
	 * GONE hides the thumb and stops dragging whatever the status (the locked panel), VISIBLE gives
	 * the status back its say.
	 */
	public void setThumbTempVisiblity(int visibility) {
		if (mThumbTempVisiblity != visibility) {
			mThumbTempVisiblity = visibility;
			updateThumb();
		}
	}

	private void updateThumb() {
		boolean thumbShown = mThumbTempVisiblity == VISIBLE && mThumbStatus != 1;
		// SeekBar.setThumb resets the offset to half the thumb's width, so it is set again.
		super.setThumb(thumbShown ? mThumb : null);
		super.setThumbOffset(mThumbOffset);
		setEnabled(mThumbStatus != 2);
		setPressed(thumbShown && mThumbStatus == 3);
		invalidate();
	}

	/**
	 * Without a thumb the bar only shows progress and takes no touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mThumbTempVisiblity != VISIBLE || mThumbStatus == 1) {
			return false;
		}
		return super.onTouchEvent(event);
	}
}
