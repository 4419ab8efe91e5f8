/*
 * Builds an overlay that teaches the player's swipe gestures with three hint panels: brightness on
 * the left, seek along the top and volume on the right. Each panel holds an arrow, a hand image
 * drawn over the arrow and a caption. The constructor lays out all three panels and creates six
 * translate animations. It then hides the panels that don't apply to the requested hint type and
 * starts the hand animations for the rest. Each gesture's two animations chain through their end
 * listeners to sweep the hand back and forth, and a per-gesture counter ends the loop after the
 * third forward sweep and dismisses the dialog if one was given.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoGestureHintDialog;

public class VideoGestureHintView extends RelativeLayout {

	private Context mContext;

	//进度滑动提示视图
	private RelativeLayout progressHintContainer;
	private ImageView mSeekGestureHintHand;
	private TranslateAnimation mSeekGestureHintHandRightAnimation;
	private TranslateAnimation mSeekGestureHintHandLeftAnimation;
	/**
	 * Forward (rightward) seek sweeps finished in the current loop; it counts up to 3 and is then
	 * reset to 0 when the loop ends. The volume and brightness counters below work the same way
	 * for their downward sweeps.
	 */
	private int seekHintAnimationCount;

	//音量提示视图
	private RelativeLayout soundHintContainer;
	private ImageView mSoundGestureHintHand;
	private TranslateAnimation mSoundGestureHintHandUpAnimation;
	private TranslateAnimation mSoundGestureHintHandDownAnimation;
	private int soundHintAnimationCount;

	//亮度提示视图
	private RelativeLayout brightnessHintContainer;
	private ImageView mBrightGestureHintHand;
	private TranslateAnimation mBrightGestureHintHandUpAnimation;
	private TranslateAnimation mBrightGestureHintHandDownAnimation;
	private int brightHintAnimationCount;

	/**
	 * Dismissed when a hand loop completes; may be null, in which case the loop just stops and
	 * fillAfter leaves the hand at its last end position.
	 */
	private H5VideoGestureHintDialog mVideoGestureHintDialog;
	private int mTextSize;
	private int mTextColor;
	private int mItemHeight;
	private ColorDrawable mPressDrawable;
	private OnClickListener mClickListener = null;

	public int mTypeId = -1;
	public int mScreenHeight = Integer.MAX_VALUE;

	/**
	 * hintGestureType 0 shows the brightness and volume panels and starts both hands moving
	 * downward; 1 shows only the seek panel and starts its hand moving rightward; any other value
	 * leaves all three panels visible and starts no animation.
	 */
	public VideoGestureHintView(Context context, int hintGestureType, H5VideoGestureHintDialog dialog) {
		super(context);
		mContext = context;
		mVideoGestureHintDialog = dialog;

		mTextSize = TESResources.getDimensionPixelSize("video_menu_item_text_size");
		mTextColor = TESResources.getColor("video_menu_text_color");
		mItemHeight = TESResources.getDimensionPixelSize("video_menu_item_height");

		// The hand views and the animations must both exist before the startAnimation calls below,
		// which use them directly.
		initUI();
		initAnimation();

		if (hintGestureType==0) {
			progressHintContainer.setVisibility(View.GONE);
			// With type 0 the volume and brightness loops run side by side with the same timing,
			// and each calls dismiss on the dialog when its own third downward sweep ends.
			mSoundGestureHintHand.startAnimation(mSoundGestureHintHandDownAnimation);
			mBrightGestureHintHand.startAnimation(mBrightGestureHintHandDownAnimation);
		} else if (hintGestureType==1) {
			soundHintContainer.setVisibility(View.GONE);
			brightnessHintContainer.setVisibility(View.GONE);
			mSeekGestureHintHand.startAnimation(mSeekGestureHintHandRightAnimation);
		}

	}

	/**
	 * Creates the panels in the order brightness, seek, volume, all on the same background
	 * drawable. Within each panel the arrow gets a fixed id so the caption can be placed relative
	 * to it. The hand is added after the arrow, so it is drawn on top of it.
	 */
	private void initUI() {
		//亮度手势提示视图
		brightnessHintContainer = new RelativeLayout(mContext);
		brightnessHintContainer.setBackgroundDrawable(TESResources.getDrawable("video_hint_bkg"));

		RelativeLayout.LayoutParams brightnessHintPara = new RelativeLayout.LayoutParams(TESResources.getDimensionPixelSize("video_dp_42"), LayoutParams.WRAP_CONTENT);
		// Brightness panel: against the left edge, vertically centred, with a left margin.
		brightnessHintPara.addRule(ALIGN_PARENT_LEFT);
		brightnessHintPara.addRule(CENTER_VERTICAL);
		brightnessHintPara.setMargins(TESResources.getDimensionPixelSize("video_dp_30"),0,0,0);

		ImageView brightnessArrow = new ImageView(mContext);
		// The caption's BELOW rule refers to this id, so both must change together.
		brightnessArrow.setId(26);
		RelativeLayout.LayoutParams brightnessArrowPara = new RelativeLayout.LayoutParams(TESResources.getDimensionPixelSize("video_dp_42"),TESResources.getDimensionPixelSize("video_dp_64"));
		brightnessArrowPara.addRule(ALIGN_PARENT_RIGHT);
		brightnessArrowPara.setMargins(0,TESResources.getDimensionPixelSize("video_dp_15"),0,0);
		brightnessArrow.setImageDrawable(TESResources.getDrawable("video_gesture_hint_arrow"));
		brightnessHintContainer.addView(brightnessArrow,brightnessArrowPara);

		mBrightGestureHintHand = new ImageView(mContext);
		// Same size, alignment and margin as the arrow, so the hand starts exactly over it.
		RelativeLayout.LayoutParams brightnessHandPara = new RelativeLayout.LayoutParams(TESResources.getDimensionPixelSize("video_dp_42"),TESResources.getDimensionPixelSize("video_dp_64"));
		brightnessHandPara.addRule(ALIGN_PARENT_RIGHT);
		brightnessHandPara.setMargins(0, TESResources.getDimensionPixelSize("video_dp_15"), 0, 0);
		mBrightGestureHintHand.setImageDrawable(TESResources.getDrawable("video_gesture_hint_hand"));
		brightnessHintContainer.addView(mBrightGestureHintHand, brightnessHandPara);

		TextView brightnessText = new TextView(mContext);
		RelativeLayout.LayoutParams brightnessTextPara = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		brightnessTextPara.addRule(BELOW, 26);
		brightnessTextPara.addRule(CENTER_IN_PARENT);
		brightnessTextPara.setMargins(0,TESResources.getDimensionPixelSize("video_dp_15"),0,0);
		brightnessText.setGravity(Gravity.CENTER_HORIZONTAL);
		brightnessText.setPadding(0,0,0,TESResources.getDimensionPixelSize("video_dp_15"));
		// One em of width makes the caption wrap into a vertical column that fits the narrow
		// panel.
		brightnessText.setEms(1);
		brightnessText.setText(TESResources.getText("video_gestrue_bright_hint"));
		// Passed as raw pixels because getDimensionPixelSize already returns pixels; the default
		// sp unit would scale it a second time.
		brightnessText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TESResources.getDimensionPixelSize("video_dp_7"));
		brightnessText.setTextColor(Color.WHITE);
		brightnessHintContainer.addView(brightnessText,brightnessTextPara);
		addView(brightnessHintContainer, brightnessHintPara);

		//进度手势提示视图
		progressHintContainer = new RelativeLayout(mContext);
		progressHintContainer.setBackgroundDrawable(TESResources.getDrawable("video_hint_bkg"));

		RelativeLayout.LayoutParams progressHintPara = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,TESResources.getDimensionPixelSize("video_dp_42"));
		// Seek panel: at the top, horizontally centred and pushed down by a top margin. Its height
		// is fixed and its width wraps the arrow and caption laid side by side.
		progressHintPara.addRule(ALIGN_PARENT_TOP);
		progressHintPara.addRule(CENTER_HORIZONTAL);
		progressHintPara.setMargins(0,TESResources.getDimensionPixelSize("video_dp_80"),0,0);

		ImageView progressArrow = new ImageView(mContext);
		// The caption's RIGHT_OF rule refers to this id.
		progressArrow.setId(25);
		RelativeLayout.LayoutParams progressArrowPara = new RelativeLayout.LayoutParams(TESResources.getDimensionPixelSize("video_dp_64"),TESResources.getDimensionPixelSize("video_dp_42"));
		progressArrowPara.addRule(ALIGN_PARENT_BOTTOM);
		progressArrowPara.setMargins(TESResources.getDimensionPixelSize("video_dp_15"),0,0,0);
		progressArrow.setImageDrawable(TESResources.getDrawable("video_gesture_hint_arrow_horizontal"));
		progressHintContainer.addView(progressArrow,progressArrowPara);

		mSeekGestureHintHand = new ImageView(mContext);
		RelativeLayout.LayoutParams progressHandPara = new RelativeLayout.LayoutParams(TESResources.getDimensionPixelSize("video_dp_64"),TESResources.getDimensionPixelSize("video_dp_42"));
		progressArrowPara.addRule(ALIGN_PARENT_BOTTOM);
		progressArrowPara.setMargins(TESResources.getDimensionPixelSize("video_dp_15"),0,0,0);
		mSeekGestureHintHand.setImageDrawable(TESResources.getDrawable("video_gesture_hint_hand_horizontal"));
		progressHintContainer.addView(mSeekGestureHintHand,progressArrowPara);

		TextView progressText = new TextView(mContext);
		RelativeLayout.LayoutParams progressTextPara = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Placing the caption right of the arrow, plus the left margin, makes the arrow and text
		// read as one horizontal row.
		progressTextPara.addRule(RIGHT_OF, 25);
		progressTextPara.addRule(CENTER_IN_PARENT);
		progressTextPara.setMargins(TESResources.getDimensionPixelSize("video_dp_15"),0,0,0);
		progressText.setGravity(Gravity.CENTER_HORIZONTAL);
		progressText.setPadding(0,0,TESResources.getDimensionPixelSize("video_dp_15"),0);
		progressText.setText(TESResources.getText("video_gestrue_seek_hint"));
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TESResources.getDimensionPixelSize("video_dp_7"));
		progressText.setTextColor(Color.WHITE);
		progressHintContainer.addView(progressText, progressTextPara);

		addView(progressHintContainer, progressHintPara);

		//音量手势提示视图
		soundHintContainer = new RelativeLayout(mContext);
		soundHintContainer.setBackgroundDrawable(TESResources.getDrawable("video_hint_bkg"));

		RelativeLayout.LayoutParams soundHintPara = new RelativeLayout.LayoutParams(TESResources.getDimensionPixelSize("video_dp_42"), LayoutParams.WRAP_CONTENT);
		// Volume panel mirrors the brightness panel on the right edge, with a right margin instead
		// of a left one.
		soundHintPara.addRule(ALIGN_PARENT_RIGHT);
		soundHintPara.addRule(CENTER_VERTICAL);
		soundHintPara.setMargins(0,0,TESResources.getDimensionPixelSize("video_dp_30"),0);

		ImageView soundArrow = new ImageView(mContext);
		// The volume caption's BELOW rule refers to this id.
		soundArrow.setId(27);
		RelativeLayout.LayoutParams soundArrowPara = new RelativeLayout.LayoutParams(TESResources.getDimensionPixelSize("video_dp_42"),TESResources.getDimensionPixelSize("video_dp_64"));
		soundArrowPara.addRule(ALIGN_PARENT_RIGHT);
		soundArrowPara.setMargins(0,TESResources.getDimensionPixelSize("video_dp_15"),0,0);
		soundArrow.setImageDrawable(TESResources.getDrawable("video_gesture_hint_arrow"));
		soundHintContainer.addView(soundArrow,soundArrowPara);

		mSoundGestureHintHand = new ImageView(mContext);
		RelativeLayout.LayoutParams soundHandPara = new RelativeLayout.LayoutParams(TESResources.getDimensionPixelSize("video_dp_42"),TESResources.getDimensionPixelSize("video_dp_64"));
		soundHandPara.addRule(ALIGN_PARENT_RIGHT);
		soundHandPara.setMargins(0,TESResources.getDimensionPixelSize("video_dp_15"),0,0);
		mSoundGestureHintHand.setImageDrawable(TESResources.getDrawable("video_gesture_hint_hand"));
		soundHintContainer.addView(mSoundGestureHintHand,soundHandPara);

		TextView soundText = new TextView(mContext);
		RelativeLayout.LayoutParams soundTextPara = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		soundTextPara.addRule(BELOW, 27);
		soundTextPara.addRule(CENTER_IN_PARENT);
		soundTextPara.setMargins(0,TESResources.getDimensionPixelSize("video_dp_15"),0,0);
		soundText.setGravity(Gravity.CENTER_HORIZONTAL);
		soundText.setPadding(0, 0, 0, TESResources.getDimensionPixelSize("video_dp_15"));
		soundText.setEms(1);
		soundText.setText(TESResources.getText("video_gestrue_volumn_hint"));
		soundText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TESResources.getDimensionPixelSize("video_dp_7"));
		soundText.setTextColor(Color.WHITE);
		soundHintContainer.addView(soundText,soundTextPara);
		addView(soundHintContainer, soundHintPara);
	}

	/**
	 * Each animation is created only while its field is null, so a second call reuses the existing
	 * objects and listeners. All six use 1000 ms and an accelerate-decelerate curve. fillAfter
	 * keeps the hand at its end position, so the next animation in the chain starts where the
	 * previous one stopped instead of snapping back.
	 */
	private void initAnimation(){
		//进度/声音/亮度手势动画
		if (mSeekGestureHintHandRightAnimation == null) {
			// Moves the hand right by 0.68 of its own width with no vertical movement; the left
			// animation covers the same distance in reverse.
			mSeekGestureHintHandRightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0.68f,
					Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f);
			mSeekGestureHintHandRightAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			mSeekGestureHintHandRightAnimation.setDuration(1000);
			mSeekGestureHintHandRightAnimation.setFillEnabled(true);
			mSeekGestureHintHandRightAnimation.setFillAfter(true);
			mSeekGestureHintHandRightAnimation.setAnimationListener(new MyAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Trace of one loop: right (count 1), left, right (count 2), left, right
					// (count 3), then reset and dismiss. That gives three rightward and two
					// leftward sweeps, about 5 seconds in all.
					seekHintAnimationCount++;
					if(seekHintAnimationCount < 3) {
						mSeekGestureHintHand.startAnimation(mSeekGestureHintHandLeftAnimation);
					}else{
						// Resetting lets a restarted loop run its full three sweeps again.
						seekHintAnimationCount = 0;
						if (mVideoGestureHintDialog != null) {
							mVideoGestureHintDialog.dismiss();
						}
					}
				}
			});
		}
		if (mSeekGestureHintHandLeftAnimation == null) {
			mSeekGestureHintHandLeftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.68f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f);
			mSeekGestureHintHandLeftAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			mSeekGestureHintHandLeftAnimation.setDuration(1000);
			mSeekGestureHintHandLeftAnimation.setFillEnabled(true);
			mSeekGestureHintHandLeftAnimation.setFillAfter(true);
			mSeekGestureHintHandLeftAnimation.setAnimationListener(new MyAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// The return sweep doesn't count; only the forward animation's listener
					// advances the counter and decides when to stop.
					mSeekGestureHintHand.startAnimation(mSeekGestureHintHandRightAnimation);
				}
			});
		}
		if (mSoundGestureHintHandDownAnimation == null) {
			// Vertical counterpart of the seek sweep: moves the hand down by 0.68 of its own
			// height with no horizontal movement.
			mSoundGestureHintHandDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0.68f);
			mSoundGestureHintHandDownAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			mSoundGestureHintHandDownAnimation.setDuration(1000);
			mSoundGestureHintHandDownAnimation.setFillEnabled(true);
			mSoundGestureHintHandDownAnimation.setFillAfter(true);
			mSoundGestureHintHandDownAnimation.setAnimationListener(new MyAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Same three-pass rule as the seek loop: down, up, down, up, down, then reset
					// and dismiss.
					soundHintAnimationCount++;
					if (soundHintAnimationCount < 3) {
						mSoundGestureHintHand.startAnimation(mSoundGestureHintHandUpAnimation);
					} else {
						soundHintAnimationCount = 0;
						if (mVideoGestureHintDialog != null) {
							mVideoGestureHintDialog.dismiss();
						}
					}

				}
			});
		}

		// Reverse of the downward sweep; its listener only restarts the down animation, which owns
		// the counter.
		if (mSoundGestureHintHandUpAnimation == null) {
			mSoundGestureHintHandUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_SELF, 0.68f,
					Animation.RELATIVE_TO_SELF, 0f);
			mSoundGestureHintHandUpAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			mSoundGestureHintHandUpAnimation.setDuration(1000);
			mSoundGestureHintHandUpAnimation.setFillEnabled(true);
			mSoundGestureHintHandUpAnimation.setFillAfter(true);
			mSoundGestureHintHandUpAnimation.setAnimationListener(new MyAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					mSoundGestureHintHand.startAnimation(mSoundGestureHintHandDownAnimation);
				}
			});
		}

		// Brightness has its own animation pair and counter, separate from the volume ones, so
		// each hand keeps its own progress even though both start together.
		if (mBrightGestureHintHandDownAnimation == null) {
			mBrightGestureHintHandDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0.68f);
			mBrightGestureHintHandDownAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			mBrightGestureHintHandDownAnimation.setDuration(1000);
			mBrightGestureHintHandDownAnimation.setFillEnabled(true);
			mBrightGestureHintHandDownAnimation.setFillAfter(true);
			mBrightGestureHintHandDownAnimation.setAnimationListener(new MyAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					brightHintAnimationCount++;
					if (brightHintAnimationCount < 3) {
						mBrightGestureHintHand.startAnimation(mBrightGestureHintHandUpAnimation);
					} else {
						brightHintAnimationCount = 0;
						if (mVideoGestureHintDialog != null) {
							mVideoGestureHintDialog.dismiss();
						}
					}

				}
			});
		}

		if (mBrightGestureHintHandUpAnimation == null) {
			mBrightGestureHintHandUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_SELF, 0.68f,
					Animation.RELATIVE_TO_SELF, 0f);
			mBrightGestureHintHandUpAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			mBrightGestureHintHandUpAnimation.setDuration(1000);
			mBrightGestureHintHandUpAnimation.setFillEnabled(true);
			mBrightGestureHintHandUpAnimation.setFillAfter(true);
			mBrightGestureHintHandUpAnimation.setAnimationListener(new MyAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Continues the brightness loop; the counter is updated only in the down
					// listener.
					mBrightGestureHintHand.startAnimation(mBrightGestureHintHandDownAnimation);
				}
			});
		}
	}

	/**
	 * Implements all three AnimationListener callbacks as no-ops, so the anonymous listeners above
	 * override only onAnimationEnd.
	 */
	public class MyAnimationListener implements Animation.AnimationListener{

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}
}
