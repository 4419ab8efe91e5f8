/*
 * Hosts the video SurfaceView (the inner VideoView) inside a black FrameLayout and keeps its
 * buffer type, size and stacking in step with the H5VideoPlayer controller. createSurface picks
 * the holder type and pixel format from the decode type, registers the callback built in the
 * VideoView constructor, and adds the surface at index 0. That callback reports surface creation
 * and destruction back to the controller. setVideoSize, onSizeChanged and surfaceCreated all lead
 * to updateVideoFrameMode, which sizes the surface's layout params and caches the result in
 * mScaledWidth/mScaledHeight and mFullScreenLayoutParams. onMeasure and getDefaultLayoutParams
 * then read that cache in screen mode 102, while addView reorders children with ids 51 to 57 using
 * bringToFront.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.utils.DeviceUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class WonderVideoView extends FrameLayout {
	@Override
	public void addFocusables(ArrayList<View> views, int direction,
			int focusableMode) {
		super.addFocusables(views, direction, focusableMode);

	}

	@Override
	public View focusSearch(View focused, int direction) {
		return super.focusSearch(focused, direction);
	}

	/**
	 * Overwritten in the constructor from the "video_small_window_borader_width" dimension; in
	 * this class it is only logged.
	 */
	private int mLiteWindowBoarderDimen = 20;

	private int mOrientation;
	static final String LOGTAG = "WonderVideoView";

	static final int LITESCREEN_OFF = 0;
	static final int LITESCREEN_SURFACECREATING = 1;
	static final int LITESCREEN_SURFACECREATED = 2;

	SurfaceHolder.Callback mSHCallback = null;

	public H5VideoPlayer mPlayerController;

	public int mVideoWidth = 0;
	public int mVideoHeight = 0;

	public VideoView mVideoSurface = null;

	public boolean mIsShowingPoster = false;

	private Context mContext;

	public int mSurfaceLeft;
	public int mSurfaceTop;

	public boolean mIsRooming = false;
	public boolean mIsMoving = false;

	/**
	 * Stays at -1 until createSurface runs; isSufaceValid only checks the real surface once this
	 * equals SURFACE_TYPE_NORMAL.
	 */
	public int mHolderType = -1;

	/**
	 * Frame mode 1 to 4 as handled by updateVideoFrameMode; 2 is the default aspect-fit mode.
	 */
	private int mCurrentVideoFrameMode = 2;

	/**
	 * current scaled width and scaled height of surfaceview
	 * */
	private int mScaledWidth = 1;
	/**
	 * Both values at 1 mean "not computed"; onMeasure tests for a product above 1, and
	 * surfaceDestroyed resets both to 1.
	 */
	private int mScaledHeight = 1;

	private VideoGestureDispatcher mVideoGestureDispatcher;

	public static final int MSG_REQUEST = 1;

	/**
	 * Created on the constructing thread; MSG_REQUEST is posted only from onWindowFocusChanged.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REQUEST:
				request();
				break;
			default:
				break;
			}
		}
	};

	public WonderVideoView(Context context, H5VideoPlayer videoplayer) {
		super(context);

		mContext = context;

		// Creating VideoView here also builds mSHCallback as a side effect; id 52 is the id that
		// addView's reordering looks for.
		mVideoSurface = new VideoView(context);
		mVideoSurface.setId(52);
		mVideoSurface.setBackgroundColor(0x00ffffff);

		mPlayerController = videoplayer;

		mCurrentVideoFrameMode = 2;

		setBackgroundColor(Color.BLACK);

		mLiteWindowBoarderDimen = TESResources.getDimensionPixelSize("video_small_window_borader_width");
		LogUtils.d("BorderDebug", "test.width = " + mLiteWindowBoarderDimen);
	}

	boolean mIsAttachToTree = false;

	public void updateBgView() {
		if(mPlayerController.getScreenMode() != 103) {
		}
	}

	/**
	 * Returns true unless the holder is SURFACE_TYPE_NORMAL and its surface exists but is invalid;
	 * with push-buffer or unset types the answer is always true.
	 */
	public boolean isSufaceValid() {
		Surface surface = null;
		boolean ret = true;
		if (mVideoSurface != null && mHolderType == SurfaceHolder.SURFACE_TYPE_NORMAL) {
			surface = mVideoSurface.getHolder().getSurface();
			if (surface != null) {
				ret = surface.isValid();
			}

		}
		LogUtils.d(LOGTAG, "isSufaceValid = " + ret);
		return ret;
	}

	public void hideSurfaceView() {
		LogUtils.d(LOGTAG, "hideSurfaceView()");
		if (mVideoSurface.getVisibility() == View.VISIBLE) {
			mVideoSurface.setVisibility(View.INVISIBLE);
		}
	}

	private FrameLayout.LayoutParams mFullScreenLayoutParams;
	/**
	 * Returns the cached params from updateVideoFrameMode only in screen mode 102 once they exist;
	 * in every other case it returns fresh fill-parent, centred params.
	 */
	protected FrameLayout.LayoutParams getDefaultLayoutParams() {
		if(mPlayerController.getScreenMode() != 102 || mFullScreenLayoutParams == null) {
			return new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER);
		}else {
			return mFullScreenLayoutParams;
		}
	}
	public void showSurfaceView() {
		LogUtils.d(LOGTAG, "showSurfaceView()");
		if (mVideoSurface != null) {
			if (mVideoSurface.getVisibility() != View.VISIBLE) {
				mVideoSurface.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Zeroes the horizontal margins before applying, so a null argument and a reused params object
	 * both end up with no left or right inset.
	 */
	private void resetSurfaceViewLayout(FrameLayout.LayoutParams fpara) {
		if (fpara == null) {
			fpara = getDefaultLayoutParams();
		}
		fpara.leftMargin = 0;
		fpara.rightMargin = 0;

		mVideoSurface.setLayoutParams(fpara);
		mVideoSurface.requestLayout();
	}

	public void hideVideo() {
		if (mVideoSurface != null) {
			removeView(mVideoSurface);
		}
	}

	private boolean canDownloadVideo;

	/**
	 * A null decode type does nothing at all. Otherwise the holder type and format are set before
	 * the surface is attached, so the first surface is created with them.
	 */
	public void createSurface(QBZipPluginSessionManager.DecodeType videotype, boolean detroyOldSurface) {
		if (videotype != null) {

			// Any decode type other than the three listed keeps push buffers with an opaque
			// format.
			int nType = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
			int nFormat = PixelFormat.OPAQUE;
			if (videotype == QBZipPluginSessionManager.DecodeType.SOFTWARE) {
				nType = SurfaceHolder.SURFACE_TYPE_NORMAL;
				nFormat = PixelFormat.RGBX_8888;
			} else if (videotype == QBZipPluginSessionManager.DecodeType.HARDWARE) {
				nType = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
				nFormat = PixelFormat.OPAQUE;
			} else if (videotype == QBZipPluginSessionManager.DecodeType.QVOD) {
				nType = SurfaceHolder.SURFACE_TYPE_NORMAL;
				nFormat = PixelFormat.RGBA_8888;
			}

			mHolderType = nType;
			getHolder().setType(mHolderType);
			getHolder().addCallback(mSHCallback);

			// A visible surface being replaced is hidden and shown again, with the new format set
			// in between. In all other cases only the format is changed.
			if (mVideoSurface.isShown() && detroyOldSurface) {
				if (mVideoSurface.getVisibility() == View.VISIBLE) {
					mVideoSurface.setVisibility(View.INVISIBLE);
				}

				mVideoSurface.getHolder().setFormat(nFormat);
				mVideoSurface.setVisibility(View.VISIBLE);
			} else {
				mVideoSurface.getHolder().setFormat(nFormat);
			}

			// Added at index 0 via the three-argument addView, which does not go through this
			// class's two-argument addView override, so the surface sits behind earlier children.
			if (mVideoSurface.getParent() == null) {
				FrameLayout.LayoutParams fpara = getDefaultLayoutParams();

				addView(mVideoSurface, 0, fpara);
			}
		}
	}

	/**
	 * The poster is the surface drawing its own black background. Hiding it makes the surface
	 * transparent and stops it drawing.
	 */
	public void hidePoster() {
		LogUtils.d(LOGTAG, "hidePoster mIsShowingPoster " + mIsShowingPoster);
		if (mIsShowingPoster) {
			mVideoSurface.setWillNotDraw(true);
			mVideoSurface.setBackgroundColor(Color.TRANSPARENT);
			mIsShowingPoster = false;
		}
	}

	/**
	 * Does nothing while the controller reports a crossing-player switch pending, and nothing if
	 * the poster is already shown.
	 */
	public void showPoster() {
		if (!mPlayerController.isCrossingPlayerPending()) {
			LogUtils.d(LOGTAG, "showPoster mIsShowingPoster " + mIsShowingPoster);
			if (!mIsShowingPoster) {
				mVideoSurface.setWillNotDraw(false);
				mVideoSurface.setBackgroundColor(Color.BLACK);
				invalidate();
				mIsShowingPoster = true;
			}
		}
	}

	public boolean isCanDownloadVideo() {
		return canDownloadVideo;
	}

	public void setCanDownloadVideo(boolean canDownloadVideo) {
		this.canDownloadVideo = canDownloadVideo;
	}

	/**
	 * The SurfaceView that receives video frames; its measured size follows the video aspect ratio
	 * or the cached scaled size.
	 */
	public class VideoView extends SurfaceView { 
		int mSurfaceWidth = 0;

		public VideoView(Context context) {
			super(context);
			// surfaceChanged only records the width, which onWindowVisibilityChanged uses to tell
			// whether the surface has ever been sized.
			mSHCallback = new SurfaceHolder.Callback() {
				public void surfaceChanged(SurfaceHolder holder, int format,
						int w, int h) {
					mSurfaceWidth = w;
				}

				public void surfaceCreated(SurfaceHolder holder) {
					LogUtils.d(LOGTAG, "VideoView,surfaceCreated");
				    
				    ViewParent vg = mVideoSurface.getParent();
				    if(vg != null){
	    				// The poster is dropped on creation only for the wonder player in its
	    				// played state; otherwise it stays until hidePoster is called elsewhere.
	    				if(mPlayerController.isWonderPlayer() && mPlayerController.isPlayedState()) {
	    					hidePoster();
	    				}
	    				
	    				// Re-applies the current frame mode before telling the controller, so the
	    				// surface layout is ready when playback binds to it.
	    				updateVideoFrameMode(mCurrentVideoFrameMode);
	
	    				mPlayerController.onSurfaceCreated();
				    }
				}

				public void surfaceDestroyed(SurfaceHolder holder) {
					LogUtils.d(LOGTAG, "VideoView,surfaceDestroyed");
					ViewParent vg = mVideoSurface.getParent();
					if(vg != null){
					    // Resetting to 1x1 makes onMeasure fall back to ratio-based sizing until
					    // updateVideoFrameMode runs again.
					    mScaledWidth = 1;
	                    mScaledHeight = 1;
	    				// the player is not told about destroyed surfaces in hardware mode
	    				if(!mPlayerController.isCurrentHardwareMode())
	    					mPlayerController.onSurfaceDestroyed();
				    }
				}
			};
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			LogUtils.d(LOGTAG, "updateRect onLayout,left    ="
					+ left + ",top=" + top + ",right= " + right + ",bottom= "
					+ bottom);
			updateSurface();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// getDefaultSize uses the video size only when a dimension is UNSPECIFIED; otherwise
			// it takes the spec's size.
			int w = getDefaultSize(mVideoWidth, widthMeasureSpec);
			int h = getDefaultSize(mVideoHeight, heightMeasureSpec);
			LogUtils.d(LOGTAG, "onMeasure,w=" + w + ",h=" + h);
			// Fits the video ratio inside the measured box. Example: a 1280x720 video in 1080x1920
			// gives a viewport ratio of 0.5625, below 1.78, so h = 720*1080/1280 = 607.
			if (mVideoWidth > 0 && mVideoHeight > 0) {
				float video_ratio = (float) mVideoWidth / (float) mVideoHeight;
				float viewport_ratio = (float) w / (float) h;
				if(viewport_ratio >= video_ratio)
					w = (mVideoWidth * h) / mVideoHeight;
				else
					h = (mVideoHeight * w) / mVideoWidth;
			}

			// Zero results become 1 wide or 3 high, so the surface never measures as empty.
			if (w == 0)
				w = 1;
			if (h == 0)
				h = 3;

			// In screen mode 102 the size cached by updateVideoFrameMode wins over the ratio fit,
			// once it has been computed.
			if(mPlayerController.getScreenMode() == 102) {
				if (mScaledWidth * mScaledHeight > 1) {
					setMeasuredDimension(mScaledWidth, mScaledHeight);
				} else {
					setMeasuredDimension(w, h);
				}
			}else {
				setMeasuredDimension(w, h);
			}
			LogUtils.d(LOGTAG, "onMeasure2,w=" + w + ",h=" + h);

			// The controller is refreshed on every measure pass of the surface.
			if(mPlayerController != null)
				mPlayerController.refreshCtrl();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Below API 14, once the surface has been sized, the surface's visibility is mirrored from
		// the window's visibility.
		if (Build.VERSION.SDK_INT < 14) {
			if (mVideoSurface.mSurfaceWidth > 0) {
				if (visibility == View.VISIBLE) {
					mVideoSurface.invalidate();
					mVideoSurface.setVisibility(View.VISIBLE);
				}
				else {
					mVideoSurface.setVisibility(View.INVISIBLE);
				}
			}
		}
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Without a parent the params are always taken. Under an AbsoluteLayout, params of any
		// other type are silently dropped.
		if (getParent() == null) {
			super.setLayoutParams(params);
		}
		else if (getParent() instanceof AbsoluteLayout
				&& !(params instanceof AbsoluteLayout.LayoutParams)) {

		}
		else {
			// When the controller hosts this view in the window manager, only
			// WindowManager.LayoutParams are accepted.
			if (mPlayerController.isVideoViewInWm()) {
				if (params instanceof WindowManager.LayoutParams) {
					super.setLayoutParams(params);
				}
			}
			else {
				super.setLayoutParams(params);
			}
		}
	}

	/**
	 * A repeated call with the same size does nothing. Otherwise the buffer is fixed to the video
	 * size and the layout is recomputed for the current frame mode.
	 */
	public void setVideoSize(int width, int height) {
		if (mVideoWidth != width || mVideoHeight != height) {
			mVideoWidth = width;
			mVideoHeight = height;
			mVideoSurface.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
			updateVideoFrameMode(mCurrentVideoFrameMode);
		}
	}
	
	public void setIsRooming(boolean isRooming) {
		mIsRooming = isRooming;
	}

	public SurfaceHolder getHolder() {
		SurfaceHolder result = null;
		result = mVideoSurface.getHolder();
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mVideoGestureDispatcher != null) {
			mVideoGestureDispatcher.computeScroll(this);
		}
	}

	/**
	 * Forces a SurfaceView window update through its non-public updateWindow method by reflection.
	 * The two-boolean form is tried first, then the one-boolean form, and all exceptions are
	 * swallowed.
	 */
	public void updateSurface() {

		boolean bSuccess = false;
		try {
			if (mTwoArgsMethod == null)
				mTwoArgsMethod = SurfaceView.class.getDeclaredMethod(
						"updateWindow", new Class[] { boolean.class,
								boolean.class });

			// Called from VideoView.onLayout, so every layout of the surface pushes its new
			// position to the surface window.
			if (mTwoArgsMethod != null) {
				mTwoArgsMethod.setAccessible(true);
				mTwoArgsMethod.invoke(mVideoSurface, new Object[] { true, false });

				bSuccess = true;
			}
		}
		catch (Exception e) {
		}

		// fall back to the single-argument variant of the hidden method
		if (bSuccess == false) {
			try {
				if (mOneArgsMethod == null)
					mOneArgsMethod = SurfaceView.class.getDeclaredMethod(
							"updateWindow", new Class[] { boolean.class });

				if (mOneArgsMethod != null) {
					mOneArgsMethod.setAccessible(true);
					mOneArgsMethod.invoke(mVideoSurface, new Object[] { true });
				}
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Cached after the first successful lookup, so reflection lookup happens once per instance.
	 */
	public Method mTwoArgsMethod;
	public Method mOneArgsMethod;

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		LogUtils.d("NavBarDebug", "WonderVideoView updateNavigationBarStatus");
		updateSystemNavigationBar();
		// From API 19 on, the parent is asked to relayout 800 ms after a focus change, through
		// MSG_REQUEST and request().
		if (DeviceUtils.getSdkVersion() >= 19) {
			mHandler.sendEmptyMessageDelayed(MSG_REQUEST, 800);
		}
	}

	public void updateSystemNavigationBar() {
		if (mPlayerController.getScreenMode() == 102) {
			mPlayerController.hideVideoSystemNavigationBar(this);
		}
		else {
			mPlayerController.clearVideoSystemVisibilityIfNeeded(this);
		}
	}

	/**
	 * Clears mIsAttachToTree on every attach. With no parent it returns before calling super.
	 */
	@Override
	protected void onAttachedToWindow() {
		LogUtils.d(LOGTAG, "onAttachedToWindow");
		mIsAttachToTree = false;
		ViewParent vg = getParent();
		if (vg == null) {
			LogUtils.d(LOGTAG,
					"onAttachedToWindow parent == null so return.");

			return;
		}

		super.onAttachedToWindow();
	}

	@Override
	protected void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// mOrientation starts at 0, so the first real orientation always reaches the controller;
		// after that, only actual changes do.
		if (mOrientation != newConfig.orientation) {
			mOrientation = newConfig.orientation;
			mPlayerController
					.onConfirationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		}
	}

	public void setFrameMode(int frameMode) {
		mCurrentVideoFrameMode = frameMode;
	}
	
	public int getFrameMode() {
		   return mCurrentVideoFrameMode; 
	}
	
	/**
	 * Re-lays out the parent rather than this view, so this view's own layout params get applied
	 * again.
	 */
	private void request(){
		if(getParent() != null){
			getParent().requestLayout();
		}
	}
	
	/**
	 * Screen modes 101 and 103 reset the surface to the default fill params. Any other mode scales
	 * the surface into this view's current size according to frameMode.
	 */
	public void updateVideoFrameMode(int frameMode) {
		LogUtils.d(LOGTAG, "updateVideoFrameMode() frameMode=" + frameMode);
		
		int screenMode = mPlayerController.getScreenMode();
		switch(screenMode) {
		case 101:
		case 103:
			resetSurfaceViewLayout(getDefaultLayoutParams());
			break;
		default:
			// The do/while(false) lets the missing-video-size check break out without touching the
			// layout.
			do {

				if (mVideoWidth <= 0 || mVideoHeight <= 0) {
					break;
				}

				int maxVideoWidth = getWidth();
				int maxVideoHeight = getHeight();

				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mVideoSurface
						.getLayoutParams();
				if (layoutParams != null) {
					float scaleX, scaleY;

					switch(frameMode) {
					//原始比例
					case 1:
						// Native size, whatever this view measures; it may overflow or leave
						// borders.
						layoutParams.width = mVideoWidth;
						layoutParams.height = mVideoHeight;
						break;
					//等比缩放，完整显示
					case 2:
						// Aspect-fit using the smaller scale. Example: a 640x480 video in a
						// 1920x1080 view gives scaleX 3.0 and scaleY 2.25, so the surface is
						// 1440x1080.
						scaleX = (float)maxVideoWidth / (float)mVideoWidth;
						scaleY = (float)maxVideoHeight / (float)mVideoHeight;

						layoutParams.width = (int) (mVideoWidth * Math.min(scaleX, scaleY));
						layoutParams.height = (int) (mVideoHeight * Math.min(scaleX, scaleY));
						break;
					//拉伸填充
					case 3:
						// Stretches to this view's size and ignores the aspect ratio.
						layoutParams.width = maxVideoWidth;
						layoutParams.height = maxVideoHeight;
						break;
					//等比缩放，填满全屏
					case 4:
						// Aspect-fill using the larger scale. With the same 640x480 video in
						// 1920x1080, scale 3.0 gives 1920x1440, cropped by the parent.
						scaleX = (float)maxVideoWidth / (float)mVideoWidth;
						scaleY = (float)maxVideoHeight / (float)mVideoHeight;
						
						layoutParams.width = (int) (mVideoWidth * Math.max(scaleX, scaleY));
						layoutParams.height = (int) (mVideoHeight * Math.max(scaleX, scaleY));
						break;
					// Unknown modes keep the current width and height, yet are still stored as the
					// current frame mode below.
					default:
						break;
					}

					// Cached for onMeasure in screen mode 102.
					mScaledWidth = layoutParams.width;
					mScaledHeight = layoutParams.height;

					mCurrentVideoFrameMode = frameMode;

					mVideoSurface.setLayoutParams(layoutParams);
					// Kept so getDefaultLayoutParams returns this same sized object in screen mode
					// 102.
					mFullScreenLayoutParams = layoutParams;
				}

			} while (false);
			break;
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {

		LogUtils.d(LOGTAG,
				"onSizeChanged() w=" + w + ",h=" + h + ",oldw=" + oldw
						+ ",oldh=" + oldh);
		super.onSizeChanged(w, h, oldw, oldh);
		// Posted so the surface params change after the current layout pass instead of inside it;
		// inactive players skip the update.
		if (mPlayerController.isActive())
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					updateVideoFrameMode(mCurrentVideoFrameMode);
				}
			});
	}

	public void setIsAttachToTree(boolean attach) {
		mIsAttachToTree = attach;
	}

	/**
	 * True while the flag set by setIsAttachToTree holds, or whenever a parent exists.
	 */
	public boolean isStartAttachToTree() {
		return mIsAttachToTree || this.getParent() != null;
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);
		// Only a VideoGestureDispatcher listener is kept, for the computeScroll call in onDraw.
		if (l instanceof VideoGestureDispatcher) {
			mVideoGestureDispatcher = (VideoGestureDispatcher) l;
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

	}
	
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
	    
	    // After adding, children are restacked with bringToFront, which moves a view to the end of
	    // the child list and so draws it last. The intended back-to-front order is 52, 51, 54, 53,
	    // 57.
	    super.addView(child,params);
	    /* we firstly add child,and then set z-order  by sord*/
	    if(child.getId() == 51){
	        
	        // Placing 51 puts it on top, then 54 (only if attached), 53 and 57 are raised above
	        // it.
	        child.bringToFront();
	        View splashView = null;
	        View ctrl = findViewById(53/*id_contronller*/);
	        View ts = findViewById(54/*id_change_subtitle*/);
            splashView = findViewById(57/*id_splash*/);
	        if(ts != null && ts.getParent() != null){
	            
	            ts.bringToFront();
	        }
	        
	        if(ctrl != null){
	            
	            ctrl.bringToFront();
	        }
	        if(splashView != null){
	            splashView.bringToFront();
	        }
	    }
	    else if(child.getId() == 52){
	        
	        View ts = null;
	        View ctrl = null;
	        View vc = null;
	        // The local surface variable shadows the field and is found by id 52.
	        View mVideoSurface = null;
            ts = findViewById(54/*id_change_subtitle*/);
            ctrl = findViewById(53/*girl_container*/);
            vc = findViewById(51/*Danmu_view*/);
            mVideoSurface = findViewById(52/*videoview_surface*/);
            View splashView = findViewById(57/*id_splash*/);
	        
            // The full order is rebuilt from the back: 52, then 51, 54, 53 and 57, with each step
            // skipped if that view is absent.
            if(mVideoSurface != null){
                
                mVideoSurface.bringToFront();    
            }

            if(vc != null){
                
                vc.bringToFront();
            }
	        
	        if(ts != null && ts.getParent() != null){
	            
	            ts.bringToFront();
	        }
	        
	        if(ctrl != null){
	            
	            ctrl.bringToFront();
	        }

            if (splashView != null) {
                splashView.bringToFront();
            }
	    }
        else if (child.getId() == 53) {

            View splashView = null;
            splashView = findViewById(57/* id_splash */);

            // 53 goes on top and only 57 is raised above it.
            child.bringToFront();
            if (splashView != null) {
                splashView.bringToFront();
            }
        }
        else if (child.getId() == 54) {

            View ctrl = null;
            View vc = null;
            View mVideoSurface = null;
            View splashView = null;
            vc = findViewById(51/* Danmu_view */);
            mVideoSurface = findViewById(52/* videoview_surface */);
            ctrl = findViewById(53/* girl_container */);
            splashView = findViewById(57/* id_splash */);
            
            // 52 and 51 are raised first so the new 54 lands above them, then 53 and 57 above it.
            if (mVideoSurface != null) {

                mVideoSurface.bringToFront();
            }

            if (vc != null) {

                vc.bringToFront();
            }
            
            child.bringToFront();
            if (ctrl != null) {

                ctrl.bringToFront();
            }

            if (splashView != null) {
                splashView.bringToFront();
            }
        }
	    else if(child.getId() == 57){
	        
	        // 57 is raised to the very top, and the other children are left in place.
	        child.bringToFront();
	    }
	}
}
