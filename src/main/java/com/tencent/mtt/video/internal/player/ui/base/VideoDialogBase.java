package com.tencent.mtt.video.internal.player.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;

import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;

/**
 * Base of the player's floating windows (menus, tips, toast, input): a borderless, undimmed,
 * transparent dialog window placed through its attributes. Subclasses set the content view and
 * the flags; a touch outside cancels it unless they say otherwise. The base listens to the
 * window's keys and dismissal and to the clicks it is given; subclasses override onKey, onClick
 * and onDismiss and call super. Dismiss listeners get the window's DialogInterface.
 */
public class VideoDialogBase implements View.OnClickListener,
		DialogInterface.OnDismissListener, DialogInterface.OnKeyListener {

	protected IH5VideoMediaController mMediaController;

	private Dialog mDialog;
	private DialogInterface.OnDismissListener mDismissListener;
	private View mContentView;
	private View mAnimationView;
	private Animation mEnterAnimation;
	private Animation mExitAnimation;
	private boolean mIsDismissing = false;
	private boolean mIsImmerseMode = true;

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mDismissRunnable = new Runnable() {
		@Override
		public void run() {
			doDismiss();
		}
	};

	public VideoDialogBase(IH5VideoMediaController mediaController, Context context) {
		mMediaController = mediaController;
		mDialog = new Dialog(context, android.R.style.Theme_Panel);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = mDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setOnDismissListener(this);
		mDialog.setOnKeyListener(this);
	}

	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mContentView = view;
		mDialog.setContentView(view, params);
	}

	/**
	 * The live window attributes: changes made before show() take effect when it shows.
	 */
	public WindowManager.LayoutParams getAttributes() {
		return mDialog.getWindow().getAttributes();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * The enter animation runs on show, the exit animation before the window goes.
	 */
	public void setAnimation(Animation enterAnimation, Animation exitAnimation) {
		mEnterAnimation = enterAnimation;
		mExitAnimation = exitAnimation;
	}

	/**
	 * The view that the animations move; the content view when none is set.
	 */
	public void setAnimationView(View view) {
		mAnimationView = view;
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
	}

	/**
	 * false lets touches outside the dialog reach the windows under it.
	 */
	public void setConsumeTouchEventOutSide(boolean consume) {
		if (consume) {
			mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		} else {
			mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		}
	}

	public void setTouchable(boolean touchable) {
		if (touchable) {
			mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		} else {
			mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	/**
	 * A dialog that is not focusable leaves the keys with the player.
	 */
	public void setFocusable(boolean focusable) {
		if (focusable) {
			mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} else {
			mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	/**
	 * In immerse mode (the default) the dialog keeps the status bar hidden like the fullscreen
	 * player; otherwise it leaves the system bars as they are.
	 */
	public void setIsImmerseMode(boolean immerse) {
		mIsImmerseMode = immerse;
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}

	public void show() {
		mHandler.removeCallbacks(mDismissRunnable);
		mIsDismissing = false;
		Window window = mDialog.getWindow();
		if (mIsImmerseMode) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Applies the attributes changed since the last show.
		window.setAttributes(window.getAttributes());
		mDialog.show();
		View animView = getAnimationView();
		if (animView != null) {
			animView.clearAnimation();
			if (mEnterAnimation != null) {
				animView.startAnimation(mEnterAnimation);
			}
		}
	}

	/**
	 * With an exit animation the window stays until the animation has run its time.
	 */
	public void dismiss() {
		if (mIsDismissing) {
			return;
		}
		View animView = getAnimationView();
		if (mExitAnimation != null && animView != null && isShowing()) {
			mIsDismissing = true;
			mExitAnimation.setFillAfter(true);
			animView.startAnimation(mExitAnimation);
			mHandler.postDelayed(mDismissRunnable, mExitAnimation.getStartOffset() + mExitAnimation.getDuration());
		} else {
			doDismiss();
		}
	}

	protected void doDismiss() {
		mHandler.removeCallbacks(mDismissRunnable);
		mIsDismissing = false;
		mDialog.dismiss();
	}

	private View getAnimationView() {
		return mAnimationView != null ? mAnimationView : mContentView;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mDismissListener != null) {
			mDismissListener.onDismiss(dialog);
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}
}
