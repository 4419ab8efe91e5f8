/*
 * Builds the player's bottom control bar: a thin seek bar laid over the top edge of a horizontal
 * row holding play, next, time label, a flexible spacer, logo, clarity, episode, download and
 * full-screen buttons. Seek-bar callbacks and the bar's own animation callbacks are forwarded to
 * listeners the owner registers. Status objects pushed through onBtnStatusChanged and
 * onProgressStatusChanged update the buttons, progress and time text. setUIBaseMode switches
 * between a taller layout (mode 0) with more buttons and a shorter, scaled layout (mode 3).
 * onMeasure narrows the time label when the mode-3 row would not fit. Until setUIBaseMode receives
 * 0 or 3, button statuses are ignored.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.internal.player.ui.base.VideoButtonResourceCreater;
import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;
import com.tencent.mtt.video.internal.player.ui.base.VideoSeekBar;
import com.tencent.mtt.video.internal.player.ui.base.VideoTextButton;
import com.tencent.mtt.video.internal.player.ui.base.ViewCompat;

public class VideoMediaControllerBottomBar extends FrameLayout implements VideoSeekBar.OnSeekBarChangeListener, Animation.AnimationListener, VideoMediaControllerStatusBtn.IBtnStatusChangedListener, VideoMediaControllerStatusProgress.IProgressStatusChangedListener {
	/**
	 * While the status is DRAG, onProgressStatusChanged skips setProgress so pushed updates do not
	 * move the thumb under the user's finger.
	 */
	private final static int STATUS_SEEKBAR_NORMAL = 0;
	private final static int STATUS_SEEKBAR_DRAG = 1;

	/************播放栏高度***********/
	private final int mHeight = TESResources.getDimensionPixelSize("video_dp_63");
	/**
	 * Bar height in mode 3, used in place of mHeight there.
	 */
	private final int mHeightPage = TESResources.getDimensionPixelSize("video_dp_57");
	private final int mSeekBarHeight = TESResources.getDimensionPixelSize("video_dp_27");
	/**
	 * Track height of the seek bar; it is also the toolbar's top padding.
	 */
	public final int mSeekbarMaxHeight = TESResources.getDimensionPixelSize("video_dp_1.5");
	public final int mBtnPadding = TESResources.getDimensionPixelSize("video_dp_18");
	public final int mHorPadding = TESResources.getDimensionPixelSize("video_dp_20"); // 正常模式填充;
	public final int mHorPaddingPage = TESResources.getDimensionPixelSize("video_dp_18");
	
	/********seekbar********/

	VideoSeekBar mSeekBar;	
	private Drawable mTumb;
	private LayerDrawable mProgressDrawable;
	public final int mTumbOffset = TESResources.getDimensionPixelSize("video_dp_8");

	/*************底部按钮高度************/

	private final int mToolbarHeight = mHeight - (mSeekBarHeight - mSeekbarMaxHeight) / 2;
	/**
	 * The toolbar starts (mSeekBarHeight - mSeekbarMaxHeight) / 2 below the bar top and fills the
	 * rest. With dp values 63, 27 and 1.5 it starts about 12.75dp down and is about 50.25dp tall.
	 * Integer division applies to the pixel values.
	 */
	private final int mToolbarHeightPage = mHeightPage - (mSeekBarHeight - mSeekbarMaxHeight) / 2;

	/*******时间显示********/

    public final int mPlayTimeMargin = TESResources.getDimensionPixelSize("video_dp_14"); // 时间与按钮的间距
    public final int mPlayTimeTextSizeFullscreen = TESResources.getDimensionPixelSize("video_dp_12"); // 时间文字大小
    private final String mLiveText = TESResources.getString("video_livestreaming");
    /**
     * Sample text measured once with the label's paint to fix the time label's width, so changing
     * time strings do not resize the row.
     */
    private final String mMesureText = "00:00:00 / 00:00:000";
    /**
     * Stays -1 until initToolbar measures the sample text.
     */
    private int mMesureWidth = -1;

    /**
     * Starts at 100, so the seek bar is shown and progress updates apply until setContentMode
     * picks another value.
     */
    private int mContentMode = 100;
    /**
     * Width of the row's fixed parts in mode 3, computed in initToolbar and read by
     * getPagebtnWidth.
     */
    private int mContentWidthPage = -1;
    private int mDownloadBtnWidth = -1;
	/**
	 * While this is -1, onBtnStatusChanged does nothing and getContentHeight returns mHeight.
	 */
	private int mUIBaseMode = -1;
	private int mSeekBarStatus = STATUS_SEEKBAR_NORMAL;

	/*******底部工具栏之按钮*******/

	LinearLayout mToolbarContainer;

    VideoPlayButton mPlayBtn;
	VideoImageButton mNextBtn;
	VideoClarityButton mClarityBtn;
	VideoImageButton mEpisodeBtn;
    VideoImageButton mDownloadBtn;
	VideoImageButton mFullScreenBtn;
	VideoImageButton mQBLogoBtn;
    VideoImageButton mCollectBtn;
	TextView mPlayTimeTxt;
	View mBlank;


	private OnClickListener mOnClickListener;
    Context mContext;
    private VideoSeekBar.OnSeekBarChangeListener mSeekBarChangeListener;
    private Animation.AnimationListener mAnimationListener;
	private AnimationSet mToolbarAnimation;
    public VideoMediaControllerBottomBar(Context context, OnClickListener listener) {
    	super(context);
    	mContext = context;
    	// The listener must be stored before initToolbar runs, because each button gets it at
    	// creation.
    	mOnClickListener = listener;
    	
    	setClickable(true);

    	// The toolbar is added first and the seek bar second, so the seek bar sits above the
    	// toolbar's top strip in drawing and touch order.
    	initToolbar();
        initSeekBar();
    }
    
    /*****************************************************************/
    /**** 
     * if lock bar and other same feature
     * ****/
    public void setLockStatus(boolean lock){
		// Locked, the bar shrinks to (mSeekBarHeight + mSeekbarMaxHeight) / 2, about 14.25dp with
		// the dp values above, and the thumb is hidden. Unlocked, it returns to the mode-0 height
		// mHeight. Nothing changes if no layout params are attached yet.
		ViewGroup.LayoutParams params = getLayoutParams();
	    	if(params != null){
	    		params.height = lock ? ((mSeekBarHeight + mSeekbarMaxHeight) / 2) : mHeight;
	    	setLayoutParams(params);
	    }
    	
    	mSeekBar.setThumbTempVisiblity(lock ? View.GONE : View.VISIBLE);
    }
    
    public void setAnimationListener(Animation.AnimationListener l){
    	mAnimationListener = l;
    }
    
    /**
     * Slides the bar down by (mHeight - mSeekBarHeight) / mHeight of its own height, about 36/63 ≈
     * 0.57, over 100 ms. The callbacks reach mAnimationListener through this class. A
     * TranslateAnimation only moves the drawing, so the layout height is left to setLockStatus.
     */
    public void prepairBarLockAnimation(){
		mToolbarAnimation = new AnimationSet(true);
		mToolbarAnimation.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, (float)(mHeight - mSeekBarHeight) / (float)mHeight));
		mToolbarAnimation.setDuration(100L);
		mToolbarAnimation.setAnimationListener(this);
		startAnimation(mToolbarAnimation);
    }
    
    public void prepairBarUnLockAnimation(){
		mToolbarAnimation = new AnimationSet(true);
		// Mirror of the lock animation: it starts shifted down by the same fraction and returns to
		// the rest position.
		mToolbarAnimation.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, (float)(mHeight - mSeekBarHeight) / (float)mHeight, Animation.RELATIVE_TO_SELF, 0.0f));
		mToolbarAnimation.setDuration(100L);
		mToolbarAnimation.setAnimationListener(this);
		startAnimation(mToolbarAnimation);
    }
    /*********************************************************************/
    
    /**
     * 创建SeekBar
     */
    private void initSeekBar(){
    	mSeekBar = new VideoSeekBar(mContext);
    	mSeekBar.setOnSeekBarChangeListener(this);
    	// Min and max height are equal, which pins the track to mSeekbarMaxHeight while the view
    	// itself is mSeekBarHeight tall.
    	mSeekBar.setMinHeight(mSeekbarMaxHeight);
    	mSeekBar.setMaxHeight(mSeekbarMaxHeight);
        mSeekBar.setClickable(true);
        // Progress and secondary progress given to the seek bar are on a 0 to 1000 scale.
        mSeekBar.setMax(1000);
        // Thumb drawable that switches between a normal and a pressed image.
        mTumb = VideoButtonResourceCreater.createStateDrawable("video_control", "video_control_press");
        mProgressDrawable = createProgressDrawable();
		mSeekBar.setThumb(mTumb);
		mSeekBar.setThumbOffset(mTumbOffset);
		mSeekBar.setProgressDrawable(mProgressDrawable);
		
		// The seek bar view is taller than the toolbar's top margin, so its lower part overlaps
		// the toolbar row.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mSeekBarHeight);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		addView(mSeekBar, params);
    }

    /**
     * 初始化底部工具栏
     * 生成播放按钮、下一个按钮、时间text、QB、清晰度、选集、缓存、全屏
     */
    private void initToolbar(){
    	mToolbarContainer = new LinearLayout(mContext);
    	mPlayBtn = new VideoPlayButton(mContext);
		mPlayBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The click listener passed to the constructor is shared by all buttons and receives these
		// ids.
		mPlayBtn.setId(34);
		mPlayBtn.setOnClickListener(mOnClickListener);
		// Each button's width is its content width plus mBtnPadding on both sides; the height
		// follows the row.
		int btnPlayWidth = mPlayBtn.getContentWidth() + mBtnPadding * 2;
		LinearLayout.LayoutParams playBtnParams = new LinearLayout.LayoutParams(btnPlayWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		mToolbarContainer.addView(mPlayBtn, playBtnParams);
    	
    	mNextBtn = new VideoImageButton(mContext);
		mNextBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mNextBtn.setImageDrawable("video_next");
		mNextBtn.setId(39);
		mNextBtn.setOnClickListener(mOnClickListener);
		LinearLayout.LayoutParams nextBtnParams = new LinearLayout.LayoutParams(mNextBtn.getContentWidth() + mBtnPadding * 2, LinearLayout.LayoutParams.MATCH_PARENT);
		mToolbarContainer.addView(mNextBtn, nextBtnParams);
		int color = TESResources.getColor("video_bottom_text_time_normal");
		mPlayTimeTxt = new TextView(mContext);
		mPlayTimeTxt.setBackgroundColor(0);
		// The text size must be set before measureText, because the measurement uses the label's
		// current paint.
		mPlayTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,mPlayTimeTextSizeFullscreen);
		mPlayTimeTxt.setTextColor(color);
		mPlayTimeTxt.setMinimumWidth(0);
		mPlayTimeTxt.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
		mPlayTimeTxt.setSingleLine();		
        mPlayTimeTxt.setEllipsize(TextUtils.TruncateAt.END);
        // This width feeds both the label's layout params and mContentWidthPage, and onMeasure may
        // shrink it later.
        mMesureWidth = (int) mPlayTimeTxt.getPaint().measureText(mMesureText);
		LinearLayout.LayoutParams playTimeTxtBtnParams = new LinearLayout.LayoutParams(mMesureWidth, mToolbarHeight);
		playTimeTxtBtnParams.leftMargin = mPlayTimeMargin;
		playTimeTxtBtnParams.rightMargin = mPlayTimeMargin;
		mToolbarContainer.addView(mPlayTimeTxt, playTimeTxtBtnParams);
		
		// The weight-1 spacer takes all leftover width, pushing the following buttons to the right
		// end of the row.
		mBlank = new View(mContext);
		LinearLayout.LayoutParams blankParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		blankParams.weight = 1;
		mToolbarContainer.addView(mBlank, blankParams);
		
    	mQBLogoBtn = new VideoImageButton(mContext);
		mQBLogoBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mQBLogoBtn.setImageDrawable("video_bottombar_icon_qb");
		mQBLogoBtn.setId(50);
		mQBLogoBtn.setOnClickListener(mOnClickListener);
		LinearLayout.LayoutParams qbLogonBtnParams = new LinearLayout.LayoutParams(mQBLogoBtn.getContentWidth()+ mBtnPadding * 2, LinearLayout.LayoutParams.MATCH_PARENT);
		mToolbarContainer.addView(mQBLogoBtn, qbLogonBtnParams);
    	
    	mClarityBtn = new VideoClarityButton(mContext);
    	mClarityBtn.setId(40);
    	mClarityBtn.setOnClickListener(mOnClickListener);
    	LinearLayout.LayoutParams clarityBtnParams = new LinearLayout.LayoutParams(mClarityBtn.getContentWidth() + mBtnPadding * 2, LinearLayout.LayoutParams.MATCH_PARENT);
    	mToolbarContainer.addView(mClarityBtn, clarityBtnParams);
   	
    	mEpisodeBtn = new VideoImageButton(mContext);
    	mEpisodeBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	mEpisodeBtn.setImageDrawable("video_episode_fullscreen");
    	mEpisodeBtn.setId(41);
    	mEpisodeBtn.setOnClickListener(mOnClickListener);
    	LinearLayout.LayoutParams episodeBtnParams = new LinearLayout.LayoutParams(mEpisodeBtn.getContentWidth() + mBtnPadding * 2, LinearLayout.LayoutParams.MATCH_PARENT);
    	mToolbarContainer.addView(mEpisodeBtn, episodeBtnParams);
   
    	mDownloadBtn = new VideoImageButton(mContext);
        mDownloadBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mDownloadBtn.setImageDrawable("video_do_cache_foreground_normal");
        mDownloadBtn.setOnClickListener(mOnClickListener);
        mDownloadBtn.setId(30);
        mDownloadBtnWidth = mDownloadBtn.getContentWidth() + mBtnPadding * 2;
        LinearLayout.LayoutParams downloadBtnParams = new LinearLayout.LayoutParams(mDownloadBtnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mToolbarContainer.addView(mDownloadBtn, downloadBtnParams);

    	mFullScreenBtn = new VideoImageButton(mContext);
        mFullScreenBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mFullScreenBtn.setImageDrawable("video_full_screen");
        mFullScreenBtn.setId(45);
        mFullScreenBtn.setOnClickListener(mOnClickListener);
        int fullWidth  = mFullScreenBtn.getContentWidth() + mBtnPadding * 2;
        LinearLayout.LayoutParams fullBtnParams = new LinearLayout.LayoutParams(fullWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mToolbarContainer.addView(mFullScreenBtn, fullBtnParams);
        
    	// mBtnPadding is subtracted because the outer buttons already carry that much inner
    	// padding. Their icons then sit mHorPadding from the bar edges.
    	int padding = mHorPadding - mBtnPadding;
        mToolbarContainer.setBackgroundDrawable(TESResources.getDrawable("video_bar_bg"));
    	// The top padding of mSeekbarMaxHeight keeps the row's content below the seek bar track.
    	mToolbarContainer.setPadding(padding, mSeekbarMaxHeight, padding, 0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mToolbarHeight);
		// The top margin equals (mSeekBarHeight - mSeekbarMaxHeight) / 2, the offset used to
		// derive mToolbarHeight.
		params.topMargin = mHeight - mToolbarHeight;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		addView(mToolbarContainer, params);
		// Sums the parts that stay visible in mode 3: play button, time label with both margins,
		// and full-screen button. The download button is added in getPagebtnWidth only when it is
		// visible.
		mContentWidthPage =btnPlayWidth + mMesureWidth + mPlayTimeMargin * 2 + fullWidth;
    }

    /**
     * 设置SeekBar各个部分背景颜色
     */
    private LayerDrawable createProgressDrawable(){
    	// The layer drawable is built once and cached; later calls return the same instance.
    	if(mProgressDrawable == null){
    		int bgColor = TESResources.getColor("video_seekbar_bg");
    		int cacheColor = TESResources.getColor("video_seekbar_cache");
    		int progressColor = TESResources.getColor("video_seekbar_played");
    		
    		ClipDrawable bgClip = new ClipDrawable(new ColorDrawable(bgColor), Gravity.LEFT, ClipDrawable.HORIZONTAL);
    		ClipDrawable secondaryProgressClip = new ClipDrawable(new ColorDrawable(cacheColor), Gravity.LEFT, ClipDrawable.HORIZONTAL);
    		ClipDrawable progressClip = new ClipDrawable(new ColorDrawable(progressColor), Gravity.LEFT, ClipDrawable.HORIZONTAL);
    		
    	     Drawable[] progressDrawable = new Drawable[3];
    	     progressDrawable[0] = bgClip;
    	     progressDrawable[1] = secondaryProgressClip;
    	     progressDrawable[2] = progressClip;
    	     
    		// Level 10000 is a ClipDrawable's full level, so the background spans the whole track.
    		// The other two layers start at level 0 and show nothing.
    		bgClip.setLevel(10000);
    		mProgressDrawable = new LayerDrawable(progressDrawable);
    		// The ids follow the Android ProgressBar convention for the background,
    		// secondary-progress and progress layers.
    		mProgressDrawable.setId(0, android.R.id.background);
    		mProgressDrawable.setId(1, android.R.id.secondaryProgress);
    		mProgressDrawable.setId(2, android.R.id.progress);
    	}
    	
    	return mProgressDrawable;
    }

	/*****************************************对seekbar的监听****************************************/
	@Override
	public void onProgressChanged(VideoSeekBar seekBar, int progress,
								  boolean fromUser) {
		// Forwarded unchanged; with no listener set, the event is dropped.
		if(mSeekBarChangeListener != null){
			mSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(VideoSeekBar seekBar) {
		// The drag flag is set before forwarding, so updates that arrive during the listener's
		// handling already skip setProgress.
		mSeekBarStatus = STATUS_SEEKBAR_DRAG;
		if(mSeekBarChangeListener != null){
			mSeekBarChangeListener.onStartTrackingTouch(seekBar);
		}		
	}

	@Override
	public void onStopTrackingTouch(VideoSeekBar seekBar) {
		if(mSeekBarChangeListener != null){
			mSeekBarChangeListener.onStopTrackingTouch(seekBar);
		}
		// The flag is cleared only after the listener's stop callback returns, so progress pushed
		// during that callback still does not move the thumb.
		mSeekBarStatus = STATUS_SEEKBAR_NORMAL;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Animation callbacks come from the lock and unlock animations and are passed to the
		// listener set by setAnimationListener.
		if(mAnimationListener != null){
			mAnimationListener.onAnimationEnd(animation);
		}		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		if(mAnimationListener != null){
			mAnimationListener.onAnimationRepeat(animation);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if(mAnimationListener != null){
			mAnimationListener.onAnimationStart(animation);
		}
	}	

	@Override
	public void onBtnStatusChanged(VideoMediaControllerStatusBtn status) {
		// Mode 0 updates next, clarity, episode, download, play, seek thumb and logo. Mode 3
		// updates only download, play and seek thumb. Any other mode ignores the status, and the
		// full-screen button is never updated here.
		if (mUIBaseMode == 0) {
			mNextBtn.setBtnStatus(status.nextBtnStatus);
			mClarityBtn.setBtnStatus(status.clarityBtnStatus);
			mEpisodeBtn.setBtnStatus(status.episodeBtnStatus);
			mDownloadBtn.setBtnStatus(status.downloadBtnStatus);
            mPlayBtn.setBtnStatus(status.playBtnStatus);
            mSeekBar.setThumbBtnStatus(status.seekbarBtnStatus);
            mQBLogoBtn.setBtnStatus(status.qblogoBtnStatus);
		}
        else if (mUIBaseMode == 3) {
            mDownloadBtn.setBtnStatus(status.downloadBtnStatus);
            mPlayBtn.setBtnStatus(status.playBtnStatus);
            mSeekBar.setThumbBtnStatus(status.seekbarBtnStatus);
		}
	}
	
	public void setUIBaseMode(int mode){
		// The layout work runs only on a real change. It edits the existing layout params objects
		// in place rather than setting new ones.
		if(mUIBaseMode != mode){
			if(mode == 0){
				ViewCompat.setScaleX(mPlayBtn, 1);
				ViewCompat.setScaleY(mPlayBtn, 1);
				ViewCompat.setScaleX(mDownloadBtn, 1);
                ViewCompat.setScaleY(mDownloadBtn, 1);
				mNextBtn.setTempVisibility(View.VISIBLE);
				mClarityBtn.setTempVisibility(View.VISIBLE);
				mEpisodeBtn.setTempVisibility(View.VISIBLE);
				mFullScreenBtn.setTempVisibility(View.GONE);
				mQBLogoBtn.setTempVisibility(View.VISIBLE);

				LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) mPlayTimeTxt.getLayoutParams();
				if(textParams != null){
					textParams.height = mToolbarHeight;
					textParams.leftMargin = mPlayTimeMargin;
				}

				FrameLayout.LayoutParams toolbarParams = (FrameLayout.LayoutParams) mToolbarContainer.getLayoutParams();
				if (toolbarParams != null) {
					toolbarParams.height = mToolbarHeight;
					toolbarParams.topMargin = mHeight - mToolbarHeight;
				}

				ViewGroup.LayoutParams params = getLayoutParams();
				if(params != null){
					params.height = mHeight;
				}
				int padding = mHorPadding - mBtnPadding;
				mToolbarContainer.setPadding(padding, mSeekbarMaxHeight, padding, 0);
			}
			else
				if(mode == 3){
				// Mode 3 draws play and download at 85 percent scale; mode 0 restores full scale.
				ViewCompat.setScaleX(mPlayBtn, 0.85f);
                ViewCompat.setScaleY(mPlayBtn, 0.85f);
				ViewCompat.setScaleX(mDownloadBtn, 0.85f);
                ViewCompat.setScaleY(mDownloadBtn, 0.85f);
				mNextBtn.setTempVisibility(View.GONE);
				mClarityBtn.setTempVisibility(View.GONE);
				mEpisodeBtn.setTempVisibility(View.GONE);
				mFullScreenBtn.setTempVisibility(View.VISIBLE);
				mQBLogoBtn.setTempVisibility(View.GONE);

				LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) mPlayTimeTxt.getLayoutParams();
				if(textParams != null){
					textParams.height = mToolbarHeightPage;
					// The label loses its left margin in mode 3, which is why getPagebtnWidth
					// subtracts one mPlayTimeMargin in that mode.
					textParams.leftMargin = 0;
				}

				FrameLayout.LayoutParams toolbarParams = (FrameLayout.LayoutParams) mToolbarContainer.getLayoutParams();
				if (toolbarParams != null) {
					toolbarParams.height = mToolbarHeightPage;
					toolbarParams.topMargin = mHeightPage-mToolbarHeightPage;
				}

				ViewGroup.LayoutParams params = getLayoutParams();
				if(params != null){
					params.height = mHeightPage;
				}
				int padding = mHorPaddingPage - mBtnPadding;
				mToolbarContainer.setPadding(padding, mSeekbarMaxHeight, padding, 0);
			}
		}
		// The mode is stored even when it is neither 0 nor 3. Such a value leaves the layout as it
		// was but makes onBtnStatusChanged ignore statuses and getContentHeight return mHeight.
		mUIBaseMode = mode;
		
	}

	@Override
	public void onProgressStatusChanged(VideoMediaControllerStatusProgress status) {
		// Updates apply only while the content mode is 100. During a drag, only the secondary
		// progress and the time text change.
		if(mContentMode == 100){
			if(mSeekBarStatus == STATUS_SEEKBAR_NORMAL)
				mSeekBar.setProgress(status.progress);
			mSeekBar.setSecondaryProgress(status.secondProgress);
			mPlayTimeTxt.setText(status.playTime);
		}
	}
	
	public int getContentHeight(){
		// Only mode 3 yields the shorter height; every other value, including the initial -1,
		// yields mHeight.
		return (mUIBaseMode == 3) ? mHeightPage : mHeight;
	}
	
	public int getToolbarHeight(){
		// Always the mode-0 toolbar height, even while mode 3 is active.
		return mToolbarHeight;
	}

	public void setSeekBarChangeListener(VideoSeekBar.OnSeekBarChangeListener l){
		mSeekBarChangeListener = l;
	}

	public Rect getCalarityBtnRect(){
        View parentView = (View) this.getParent();
		Rect r = new Rect(0,0,0,0);
		// Left, right and bottom come from the clarity button's on-screen visible rectangle. The
		// top is then replaced by parentHeight - mToolbarHeight; for example, a 1080 px parent and
		// a 150 px toolbar give 930. With no parent, the height stays Integer.MAX_VALUE.
		mClarityBtn.getGlobalVisibleRect(r);
        int parentHeight = Integer.MAX_VALUE;
        if(parentView != null){
            parentHeight = parentView.getHeight();
        }
        r.top = parentHeight - mToolbarHeight;
		return r;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Children still receive the event, but returning true marks every touch as handled, so
		// touches on the bar do not reach views behind it.
		super.dispatchTouchEvent(event);
		return true;
	}
	
	
	public void setContentMode(int mode){
		if(mode != mContentMode){
			// Mode 100 shows the seek bar and clears the text until the next progress update. Any
			// other mode hides the seek bar and shows the fixed live-streaming string; progress
			// updates are then ignored.
			if(mode == 100){
				mSeekBar.setVisibility(View.VISIBLE);
				mPlayTimeTxt.setText("");
			}
			else {
				mSeekBar.setVisibility(View.GONE);
				mPlayTimeTxt.setText(mLiveText);
			}
			mContentMode = mode;
		}
	}

	private int getPagebtnWidth(){
        // Example: fixed parts of 600 px plus an 80 px visible download button, in mode 3 with a
        // 20 px margin, give 660 px.
        int width = mContentWidthPage;
        if(mDownloadBtn.getVisibility() == View.VISIBLE)
            width += mDownloadBtnWidth;
        if(mUIBaseMode == 3)
            width -= mPlayTimeMargin;
        return  width;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pageWidth = getPagebtnWidth();
        int width = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingLeft()  - this.getPaddingRight() ;
        int mesureTextWidth = mMesureWidth;
        // When the fixed parts need more width than the padded available width, the label gives up
        // the difference, but never drops below 1 px. Example: 660 needed, 620 available and a 200
        // px label give 160 px. With enough room, the label returns to its full measured width.
        if(pageWidth > width){
		    mesureTextWidth = Math.max(1,mMesureWidth - (pageWidth - width));
		}
        // The width is set before super.onMeasure, so the LinearLayout measures the row with the
        // adjusted label.
        ViewGroup.LayoutParams params = mPlayTimeTxt.getLayoutParams();
        if(params != null){
            params.width = mesureTextWidth;
        }
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	/*****************************************底部工具栏的各个按钮定义***************************************/

	private class VideoPlayButton extends VideoImageButton {
		/************底部控制栏 播放/暂停定义************/
		private Drawable mPauseDrawable = null;
		private Drawable mPlayDrawable = null;

		public VideoPlayButton(Context context) {
			super(context);
			setImageDrawable("video_play_fullscreen");
		}

		@Override
		public boolean setBtnStatus(int status) {
			// A repeated status returns false without touching the button. Status 1000 shows the
			// play image and 1001 the pause image; any other new status goes straight to the base
			// class.
			if(status != mStatus){
				switch(status){
				case 1000:
					// Each image is loaded on first use and reused afterwards. mNormalDrawable is
					// kept in step with the shown image for the base class.
					if(mPlayDrawable == null){
						mPlayDrawable = TESResources.getDrawable("video_play_fullscreen");
					}
					mNormalDrawable = mPlayDrawable;
					this.setAlpha( 255 );
					setImageDrawable(mPlayDrawable);
					setClickable(true);
					setBtnStatusVisibility(View.VISIBLE);
					break;
				case 1001:
					if(mPauseDrawable == null){
						mPauseDrawable = TESResources.getDrawable("video_pause_fullscreen");
					}
		
					this.setAlpha( 255 );
					setImageDrawable(mPauseDrawable);
					mNormalDrawable = mPauseDrawable;
					setClickable(true);
					setBtnStatusVisibility(View.VISIBLE);
					break;
				}
				
				return super.setBtnStatus(status);
			}
				
			return false;
			
		}
	}

	private class VideoClarityButton extends VideoTextButton {
		String[] mClarityStringArray = null;
        int mTextSize = TESResources.getDimensionPixelSize("video_dp_13");

        public VideoClarityButton(Context context) {
			super(context);
			setBackgroundDrawable("video_hd_background");
			// The text for each clarity entry comes from this resource array, indexed by
			// getArrayString.
			mClarityStringArray = TESResources.getStringArray("video_hd_items_list");
            setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextSize);

            setText(getArrayString(0));
		}

		public String getArrayString(int clarity) {
			// A missing array or an index past its end yields an empty label.
			if(mClarityStringArray != null && clarity < mClarityStringArray.length){
				return mClarityStringArray[clarity];
			}
			return "";
		}


		@Override
		public boolean setBtnStatus(int status) {
			// Status 2 only resets the text to the first entry. Statuses 11 to 14 pick entries 0
			// to 3 and also restore clickability, background, text color and visibility. Any other
			// new status is passed to the base class unchanged.
			if(status != mStatus){
				switch(status){
				case 2:
					setText(getArrayString(0));
					break;
				case 11:
					setText(getArrayString(0));
					setClickable(true);
					resetBackground();
					setTextColor(textColor);
					setBtnStatusVisibility(View.VISIBLE);
					break;
				case 12:
					setText(getArrayString(1));
					setClickable(true);
					resetBackground();
					setTextColor(textColor);
					setBtnStatusVisibility(View.VISIBLE);
					break;
				case 13:
					setText(getArrayString(2));
					setClickable(true);
					resetBackground();
					setTextColor(textColor);
					setBtnStatusVisibility(View.VISIBLE);
					break;
				case 14:
					setText(getArrayString(3));
					setClickable(true);
					resetBackground();
					setTextColor(textColor);
					setBtnStatusVisibility(View.VISIBLE);
					break;
				}
				
				return super.setBtnStatus(status);
			}
			
			return false;
		}
	}

}
