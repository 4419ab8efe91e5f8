/*
 * An ImageView-based button that dims while touched and switches between four statuses (normal,
 * hidden, disabled, pressed) through setBtnStatus. Images are given by resource name. The pressed
 * image is either supplied or generated once from the normal image by painting the pressed colour
 * over its shape. Visibility comes from two sources, the status and a separate temporary
 * visibility, and through these methods GONE from either one keeps the view gone.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tencent.common.resources.TESResources;

public class VideoImageButton extends ImageView {
	protected Drawable mNormalDrawable;
	protected Drawable mPressedDrawable;
	protected Drawable mForegroundDrawable;

	/**
	 * Alpha (0-255) applied while a finger is down; 0 or less turns the touch dimming off. The
	 * constructor sets 128, about half opacity.
	 */
	protected int mHorverAlpha = -1;	
	/**
	 * Starts at 0 without the status-0 setup having been applied, so an initial setBtnStatus(0)
	 * returns false and changes nothing.
	 */
	protected int mStatus = 0;

	/**
	 * Colour painted over the normal image to build the generated pressed image; it is read once,
	 * when the class loads.
	 */
	protected static final int mPressedColor = TESResources.getColor(
			"video_btn_pressed");

	public VideoImageButton(Context context) {
		super(context);
		setClickable(true);
		setScaleType(ScaleType.CENTER);
		setBackgroundDrawable(TESResources.getDrawable("video_transparent"));
		setHorverAlpha(128);
	}

	public void setHorverAlpha(int alpha) {
		mHorverAlpha = alpha;
	}

	public void setBackground(String backgroundNormalId) {
		setBackgroundDrawable(TESResources.getDrawable(backgroundNormalId));
	}

	public void setBackground(String backgroundNormalId,
			String backgroundPressId) {		
		setBackgroundDrawable(VideoButtonResourceCreater.createStateDrawable(
				backgroundNormalId, backgroundPressId));
	}

	/**
	 * The stored drawable is also used by statuses 0 and 2 and as the source for the generated
	 * pressed image.
	 */
	public void setImageDrawable(String imageNormalId) {
		mNormalDrawable = TESResources.getDrawable(imageNormalId);
		setImageDrawable(mNormalDrawable);
	}

	/**
	 * Only stored here; it is shown when status 3 is set, and because it is not null, no pressed
	 * image is generated.
	 */
	public void setPressedImageDrawable(String imageNormalId) {
		mPressedDrawable = TESResources.getDrawable(imageNormalId);
	}

	@Override
	@Deprecated
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// No dimming while disabled (status 2), which keeps its own reduced alpha. The event
		// always goes on to ImageView, so click handling still runs.
		if (mHorverAlpha > 0 && mStatus != 2) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setAlpha(mHorverAlpha);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setAlpha(255);
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	public int getContentWidth() {
		return getDrawable() != null ? getDrawable().getIntrinsicWidth() : 0;
	}

	public int getContentHeight() {
		return getDrawable() != null ? getDrawable().getIntrinsicHeight() : 0;
	}

	// status: 0 normal, 1 hidden, 2 disabled, 3 pressed
	public boolean setBtnStatus(int status) {
		// Returns true whenever the code differs from the current one, including codes outside
		// 0-3, which are stored but change nothing on screen.
		boolean changed = false;
		if (status != mStatus) {
			switch (status) {
			case 0:
				setAlpha(255);
				setImageDrawable(mNormalDrawable);
				setClickable(true);
				setBtnStatusVisibility(VISIBLE);
				break;
			case 1:
				setBtnStatusVisibility(GONE);
				break;
			case 2:
				setImageDrawable(mNormalDrawable);
				setBtnStatusVisibility(VISIBLE);
				setClickable(false);
				// 76 of 255 is about 30% opacity.
				setAlpha(76);
				break;

			case 3:
				// Generated lazily and cached; if generation returns null, it is tried again on
				// the next switch to status 3.
				if (mPressedDrawable == null) {
					mPressedDrawable = createPressedDrawable();
				}
				setAlpha(255);
				setImageDrawable(mPressedDrawable);
				setClickable(true);
				setBtnStatusVisibility(VISIBLE);
				break;
			default:
				break;
			}
			mStatus = status;
			changed = true;
		}
		return changed;
	}

	/**
	 * Last value passed to setTempVisibility; only GONE here overrides what the status asks for.
	 */
	private int mTempVisiblity = VISIBLE;

	public void setTempVisibility(int nVisibility) {		
		mTempVisiblity = nVisibility;
		// While the status is 1 (hidden), the view stays GONE whatever is requested.
		super.setVisibility(mStatus == 1 ? GONE
				: nVisibility);
	}

	protected void setBtnStatusVisibility(int visibility) {
		// Example: after setTempVisibility(INVISIBLE), switching to status 0 still makes the view
		// VISIBLE; only a temporary GONE is kept.
		setVisibility(mTempVisiblity == GONE ? GONE : visibility);
	}

	private Paint mPaint = new Paint();

	private static final int LAYER_FLAGS = Canvas.MATRIX_SAVE_FLAG
			| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
			| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG;

	private PorterDuffXfermode sPorterDuffXfermodeSrcIn = new PorterDuffXfermode(
			PorterDuff.Mode.SRC_IN);

	/**
	 * Draws the normal image at its intrinsic size into a new ARGB bitmap, then fills the bitmap
	 * with the pressed colour using SRC_IN, which keeps colour only where the image already has
	 * alpha. Returns null when there is no normal image or when anything throws, for example for a
	 * drawable without a positive intrinsic size, which createBitmap rejects.
	 */
	private Drawable createPressedDrawable() {
		Drawable destDrawable = null;
		try {
			Drawable srcDrawable = mNormalDrawable;
			if (srcDrawable != null) {
				Bitmap pressedBmp = Bitmap.createBitmap(srcDrawable
						.getIntrinsicWidth(), srcDrawable.getIntrinsicHeight(),
						Bitmap.Config.ARGB_8888);
				if (pressedBmp != null) {
					Canvas canvas = new Canvas(pressedBmp);
					// Drawing inside a saved layer limits the SRC_IN fill to what is drawn in this
					// layer; restore then composites the layer onto the bitmap.
					canvas.saveLayer(0, 0, srcDrawable.getIntrinsicWidth(),
							srcDrawable.getIntrinsicHeight(), null, LAYER_FLAGS);
					srcDrawable.setBounds(0, 0,
							srcDrawable.getIntrinsicWidth(), srcDrawable
									.getIntrinsicHeight());
					srcDrawable.draw(canvas);

					mPaint.setXfermode(sPorterDuffXfermodeSrcIn);
					mPaint.setColor(mPressedColor);
					canvas
							.drawRect(0, 0, pressedBmp.getWidth(), pressedBmp
									.getHeight(), mPaint);
					canvas.restore();

					destDrawable = new BitmapDrawable(TESResources
							.getResources(), pressedBmp);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return destDrawable;
	}
}
