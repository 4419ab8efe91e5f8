/*
 * Shows a short message centred over the video in a VideoDialogBase window that takes no touch or
 * focus, and closes it TIME_SHOWING ms after the latest show. show arms a hide timer on its own
 * main-thread handler, and dismiss clears that timer before the base dismissal runs.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;

/**
 * A short message over the centre of the video. It takes no touch or focus and goes by itself
 * after TIME_SHOWING ms.
 */
public class VideoToast extends VideoDialogBase {
	private static final int TIME_SHOWING = 2000;

	private TextView mTextView;
	/**
	 * Separate from the base's handler, whose doDismiss removes only its own runnable, so dismiss
	 * clears this one itself.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public VideoToast(IH5VideoMediaController mediaController, Context context, String text) {
		super(mediaController, context);
		mTextView = new TextView(context);
		mTextView.setText(text);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TESResources.getDimensionPixelSize("video_dp_14"));
		mTextView.setGravity(Gravity.CENTER);
		int hPadding = TESResources.getDimensionPixelSize("video_dp_16");
		int vPadding = TESResources.getDimensionPixelSize("video_dp_10");
		mTextView.setPadding(hPadding, vPadding, hPadding, vPadding);
		mTextView.setBackgroundDrawable(TESResources.getDrawable("video_toast_bkg"));
		setContentView(mTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Outside touches neither cancel the toast nor get consumed by it, and with no touch or
		// focus the player keeps both taps and keys.
		setCanceledOnTouchOutside(false);
		setConsumeTouchEventOutSide(false);
		setTouchable(false);
		setFocusable(false);
		// Set on the live attributes; show applies it.
		getAttributes().gravity = Gravity.CENTER;
	}

	@Override
	public void show() {
		super.show();
		// Drops any earlier pending hide, so showing again while visible restarts the full 2000
		// ms.
		mHandler.removeCallbacks(mHideRunnable);
		mHandler.postDelayed(mHideRunnable, TIME_SHOWING);
	}

	@Override
	public void dismiss() {
		// No hide stays queued once the toast has been closed another way.
		mHandler.removeCallbacks(mHideRunnable);
		super.dismiss();
	}
}
