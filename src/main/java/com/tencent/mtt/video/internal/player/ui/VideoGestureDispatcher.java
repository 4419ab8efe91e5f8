/*
 * Turns touches on the player's video view into player actions, chosen by the screen mode the
 * player reports. In mode 102, a GestureDetector maps vertical drags to volume or brightness and
 * horizontal drags to a pending seek, which is committed shortly after the finger lifts. In mode
 * 103, touches drag, fling, corner-zoom or pinch-zoom the small window; moves and zoom steps go
 * through a main-looper Handler, and animations are stepped by computeScroll on each redraw of the
 * view. In mode 101, early events are buffered and handed back through the player once the finger
 * moves. onTouch is the single entry point, and mGestureAction, reset on each down, fixes which
 * adjustment one gesture may make.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.video.internal.engine.ScreenBrightnessManager;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.floatelement.VideoTipsController;

import java.util.ArrayList;

/**
 * The constructor installs this class as the video view's touch listener. It owns three Scrollers,
 * for fling, position revert and size revert, and they advance only when the host view calls
 * computeScroll.
 */
public class VideoGestureDispatcher implements View.OnTouchListener
{
	private final static String TAG = "VideoGestureDispatcher";

	private H5VideoPlayer mPlayerController;
	private H5VideoMediaController mMediaController;
	private WonderVideoView mWonderVideoView;
	private Context mAppContext;

	private GestureDetector mGestureDetector;

	/**
	 * Set by fling and cleared only by restoreControlView. While it is true, computeScroll keeps
	 * stepping mScroller and isLiteWndChanging reports true.
	 */
	protected boolean mIsFling;
	protected float mDeltaFlingX;
	protected float mDeltaFlingY;
	protected int mFlingTimes;

	/**
	 * Becomes true once a mode-103 move leaves the mTouchThreshDimen square around the down point.
	 * ACTION_UP then treats a fast release as a fling.
	 */
	protected boolean mIsMoved;
	/**
	 * When true, onTouch swallows every event. It is set on ACTION_UP if a window change is still
	 * running, and cleared by restoreControlView.
	 */
	protected boolean mTouchPending;
	/**
	 * Direction of the latest raw move step, with zero counting as right or down. fling forces its
	 * velocity signs to match these flags.
	 */
	protected boolean mIsRightMove;
	protected boolean mIsDownMove;

	/**
	 * Time of the last mode-103 single tap. The next tap is compared with it to detect a double
	 * tap within 275 ms.
	 */
	protected long mLastClickTime;
	private boolean mIsMoveing;
	static final int MSG_SINGLE_TABUP = 13;

	/**
	 * Last raw finger position in mode 103. MSG_MOVE_LITE_WND reads it when handled, and
	 * computeScroll advances it by fling deltas.
	 */
	float mRawX;
	float mRawY;

	/**
	 * Raw down point. During a corner zoom it is overwritten on every move, so it holds the
	 * previous point and each delta is per step.
	 */
	protected float mStartRawX = -1;
	protected float mStartRawY = -1;
	protected float mLastRawX = -1;
	protected float mLastRawY = -1;

	/**
	 * Side of the square corner regions, read from a resource. Both corner tests use it.
	 */
	protected int mZoomBoarderDimen = 0;
	/**
	 * Replaced in the constructor by a resource value. Movement beyond it on either axis marks the
	 * gesture as moved.
	 */
	protected int mTouchThreshDimen = 21;

	private Scroller mScroller;
	private Scroller mRevertPosScroller;
	private Scroller mRevertSizeScroller;

	/**
	 * Velocity limits from ViewConfiguration, in pixels per second. mMaxVelocity and the two
	 * initial velocities record the last fling for moveLiteWndEnd.
	 */
	int mMinimumVelocity;
	int mMaximumVelocity;
	int mMaxVelocity;
	int mInitVelocityX;
	int mInitVelocityY;

	static final int GESTURE_ACTION_UNKNOWN = 3;
	static final int GESTURE_ACTION_ADJUST_VOLUME = 4;
	static final int GESTURE_ACTION_ADJUST_BRIGHTNESS = 5;
	static final int GESTURE_ACTION_ADJUST_PLAY_PROGRESS = 6;
	static final int GESTURE_ACTION_ZOOM_LITE_WINDOW = 7;
	static final int GESTURE_ACTION_DRAG_LITE_WINDOW = 8;
	static final int GESTURE_ACTION_FLING_LITE_WINDOW = 9;

	/**
	 * Handler message that commits gestureSeekPos 200 ms after ACTION_UP.
	 */
	static final int GESTURE_SEEK_FINISHED = 10;
	int mGestureAction = -1;
	Handler mHandler = null;
	/**
	 * A value of -1 means no seek is in progress. onDown resets it, and changePostion starts it
	 * from the current position.
	 */
	int gestureSeekPos = -1;
	int count = 0;

	/**
	 * Pixel slop, replaced in the constructor by 7 or 12. It decides both the mode-101 hand-back
	 * and the start of a mode-103 drag.
	 */
	int mClickThreshold = 10;

	float mOldDist;

	private VideoTipsController mTipsController;

	/**
	 * The shown code assigns only the four corner values (from findZoomTouchArea) and
	 * TOUCH_AREA_UNKNOWN (for pinch zoom).
	 */
	public static final int TOUCH_AREA_UNKNOWN = -1;
	public static final int TOUCH_AREA_LEFT_TOP = 0;
	public static final int TOUCH_AREA_LEFT = 1;
	public static final int TOUCH_AREA_TOP = 2;

	public static final int TOUCH_AREA_RIGHT_TOP = 4;
	public static final int TOUCH_AREA_RIGHT = 5;
	public static final int TOUCH_AREA_LEFT_BOTTOM = 6;
	public static final int TOUCH_AREA_BOTTOM = 7;
	public static final int TOUCH_AREA_RIGHT_BOTTOM = 8;

	int mTouchArea;
	/**
	 * Set on a mode-102 down near the top or right edge, which makes onScroll ignore the gesture.
	 * Cleared on up or cancel.
	 */
	boolean mDownInStatusBarArea = false;
	/**
	 * Owned copies of mode-101 events. They are kept until the finger passes mClickThreshold or
	 * the gesture ends, and clearEventArray recycles each one.
	 */
	ArrayList<MotionEvent> mEventArray = new ArrayList<MotionEvent>();
	/**
	 * True from the second pointer down until ACTION_UP in mode 103.
	 */
	boolean mIsTwoFingerMode;

	private int mLastScrollerX;
	private int mLastScrollerY;
	private boolean mIsFakeHit;
	private boolean mIsRevertingPos;
	/**
	 * After the constructor's swap, this holds the shorter display side and mScreenHeight holds
	 * the longer one.
	 */
	private int mScreenWidth;
    int mScreenHeight;
	/**
	 * Percent per pixel used by changeBrightness: 100 divided by the shorter side, e.g. 100/1080 ≈
	 * 0.093.
	 */
	private float mAudioPercentPerPix;

	/**
	 * @param ctx 
	 *   视图外壳当前对象 
	 */
	public VideoGestureDispatcher(Context ctx,
			H5VideoPlayer videoController, H5VideoMediaController mediaController, VideoTipsController tipsController) {
		mAppContext = ctx;
		mPlayerController = videoController;
		mTipsController = tipsController;
		// Registers this dispatcher with the player and takes over the view's touch listener. The
		// cast requires the player's view to be a WonderVideoView.
		mPlayerController.setGestrueDispatcher(this);
		mMediaController = mediaController;
		mWonderVideoView = (WonderVideoView) videoController.getVideoView();
		mWonderVideoView.setOnTouchListener(this);

		mScroller = new Scroller(mAppContext, new DecelerateInterpolator());
		mRevertPosScroller = new Scroller(mAppContext, new DecelerateInterpolator());
		mRevertSizeScroller = new Scroller(mAppContext);

		ViewConfiguration configuration = ViewConfiguration.get(mAppContext);
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mTouchThreshDimen = TESResources.getDimensionPixelSize("video_move_thresh_dimen");
		mZoomBoarderDimen = TESResources.getDimensionPixelSize("video_small_wnd_zoom_boarder_demin");

		// Runs on the main looper, so window moves, zooms, deferred taps and the seek commit all
		// execute on the UI thread in posting order.
		mHandler = new Handler(Looper.getMainLooper())
		{

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SINGLE_TABUP:
					mMediaController.doSigleTapUp();
					break;
				case GESTURE_SEEK_FINISHED:
					// onDown resets the value to -1, so a commit still queued from the last
					// gesture does nothing if a new down arrives within its 200 ms delay.
					if (gestureSeekPos != -1) {
						count = 0;
						LogUtils.d(TAG, "gestureSeek,seekTo(gestureSeekPos) = " + gestureSeekPos);
						mPlayerController.seekTo(gestureSeekPos, true);
					}
					break;
				case MSG_MOVE_LITE_WND: {
					// Reads mRawX and mRawY when handled, so the move applies the latest finger
					// position rather than the one at posting time.
					moveLiteWindow((int) mRawX, (int) mRawY, GESTURE_ACTION_DRAG_LITE_WINDOW);
				}
					break;
				case MSG_ZOOM_LITE_WND: {
					// onTouch sends the zoom step as a boxed Float.
					float distance = (Float) msg.obj;
					zoomLiteWindow(distance, mTouchArea);
				}
					break;
				default:
					break;
				}
			}
			
		};

		mGestureDetector = new GestureDetector(mAppContext, new GestureDetector.OnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				LogUtils.d(TAG, "onDown");
				// Each gesture starts undecided, so the first qualifying scroll picks the action
				// for the whole gesture.
				mGestureAction = GESTURE_ACTION_UNKNOWN;
				gestureSeekPos = -1;
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				LogUtils.d(TAG, "onLongPress");
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// screen mode 103: lite window, 102: fullscreen
				if (mPlayerController.getScreenMode() == 103 && e2 != null) {
					mRawX = e2.getRawX();
					mRawY = e2.getRawY();

					// Once dragging, every scroll only queues a move. The first crossing of
					// mClickThreshold switches to drag and calls moveLiteWndBegin once.
					if (mGestureAction == GESTURE_ACTION_DRAG_LITE_WINDOW) {
						sendMoveWndMsg();
					} else if (Math.abs(mRawX - mStartRawX) > mClickThreshold
							|| Math.abs(mRawY - mStartRawY) > mClickThreshold) {

						mGestureAction = GESTURE_ACTION_DRAG_LITE_WINDOW;
						moveLiteWndBegin();
						sendMoveWndMsg();
					}
				} else if (!mMediaController.isLocked() && !mDownInStatusBarArea
						&& mPlayerController.getScreenMode() == 102) {
 					if (e2 != null && e1 != null) {

						// mScreenHeight is the longer side, so the start x is tested against half
						// of it: the right part changes volume and the left part brightness.
						// distanceY is previous minus current, so an upward drag is positive.
						if (Math.abs(e1.getX() - e2.getX()) < Math.abs(e1.getY() - e2.getY())) {// 上下滑动
							if (e1.getX() > mScreenHeight / 2) {
								changeVolumn(distanceY);
							} else {
								changeBrightness(distanceY);
							}
						} else if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {// 水平左右滑动
							
							// Needs more than 20 px of horizontal travel from the down point. It
							// only continues a seek or starts one from an undecided gesture, so a
							// gesture that began as volume or brightness never seeks.
							if ( Math.abs(e1.getX() - e2.getX()) > 20 && (mGestureAction == GESTURE_ACTION_ADJUST_PLAY_PROGRESS
							|| mGestureAction == GESTURE_ACTION_UNKNOWN)
							&& mPlayerController.isPlayedState()) {
								changePostion(distanceX);
							}
						}
					}
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				LogUtils.d(TAG, "onSingleTapUp");
				clearEventArray(false);
				if (mPlayerController.getScreenMode() == 103) {

					final boolean mDoubleClick = ((Math.abs(System.currentTimeMillis() - mLastClickTime) < 275L) ? true
							: false);
					if (mDoubleClick) {
						// Cancels the single tap posted by the first tap, so a double tap runs
						// only the screen switch.
						mHandler.removeMessages(MSG_SINGLE_TABUP);
						mMediaController.doLiteOrFullScreen();
						QBServiceProxy.getInstance(mAppContext).userBehaviorStatistics("N339");
						return true;
					} else {
						mLastClickTime = System.currentTimeMillis();
						// Defers the single-tap action for 275 ms so that a second tap can turn it
						// into a double tap.
						mHandler.sendEmptyMessageDelayed(MSG_SINGLE_TABUP, 275L);
					}
				} else {
					mMediaController.doSigleTapUp();
				}
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
				LogUtils.d(TAG, "onShowPress");
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
				// Flings are not taken from the detector. Mode-103 flings start from onTouch's
				// ACTION_UP using mVelocityTracker.
				return false;
			}

		});

		WindowManager mWindowManager = (WindowManager) mAppContext.getSystemService(mAppContext.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		// Displays at or below this density get a 7 px slop; denser ones get 12 px.
		if (dm.densityDpi <= 0xf0) {// hdpi
			mClickThreshold = 7;
		} else {
			mClickThreshold = 12;
		}

		// Stores the longer side first and the shorter second. The swap below then exchanges them
		// whenever they differ.
		mScreenWidth = Math.max(mWindowManager.getDefaultDisplay().getWidth(), mWindowManager.getDefaultDisplay()
				.getHeight());
        mScreenHeight = Math.min(mWindowManager.getDefaultDisplay().getWidth(), mWindowManager.getDefaultDisplay()
                .getHeight());
        
        if (mScreenHeight < mScreenWidth) {
            int temp = mScreenHeight;
            mScreenHeight = mScreenWidth;
            mScreenWidth = temp;
        }
		// Falls back to 0.125 percent per pixel when the display reports a zero side.
		if (mScreenWidth != 0) {
			mAudioPercentPerPix = 100 / (float) mScreenWidth;
		} else {
			mAudioPercentPerPix = 0.125f;
		}

	}

	/**
	 * Animates the window over 400 ms. Scroller takes the last two arguments as distances from the
	 * start, and computeScroll passes each current value to revertLiteWndPostion. mIsFakeHit
	 * chooses how computeScroll finishes the animation.
	 */
	public void revertWndPostion(boolean isFakeHit, int startX, int startY, int endX, int endY) {
		mIsFakeHit = isFakeHit;
		if (!mRevertPosScroller.isFinished()) {
			mRevertPosScroller.abortAnimation();
		}
		mRevertPosScroller.startScroll(startX, startY, endX, endY, 400);
		mIsRevertingPos = true;
		mWonderVideoView.invalidate();
	}

	private int mLastRevertCurScrollX = 0;
	private boolean mIsRevertScrolling = false;

	/**
	 * Scrolls x from 0 to distance over 300 ms. computeScroll turns the progress into per-frame
	 * steps, e.g. positions 35 then 80 give steps 35 and 45.
	 */
	public void revertWndSize(int distance) {
		LogUtils.d(TAG, "revertWndSize = " + distance);
		mIsRevertScrolling = true;
		mLastRevertCurScrollX = 0;
		mRevertSizeScroller.startScroll(0, 0, distance, 0, 300);
		mWonderVideoView.invalidate();
	}

	/**
	 * True while any fling, move, size revert or zoom is active. onTouch uses it to set
	 * mTouchPending, and computeScroll uses it to step the scrollers.
	 */
	boolean isLiteWndChanging() {

		return mIsMoveing || mIsFling || mIsRevertScrolling || mIsZooming;
	}

	/**
	 * Clears every animation flag and mTouchPending, so this call re-enables touch handling after
	 * an ACTION_UP that left a window change running.
	 */
	public void restoreControlView() {

		mIsFling = false;
		mIsMoveing = false;
		mIsRevertScrolling = false;
		mIsRevertingPos = false;
		mIsZooming = false;
		mTouchPending = false;
		mMediaController.restoreControlView();

	}

	/**
	 * Optionally replays each buffered event through the player, then recycles every copy. It
	 * returns true only if the buffer held something.
	 */
	boolean clearEventArray(boolean dispatchEventToPage) {
		try {
			if (!mEventArray.isEmpty()) {
				for (MotionEvent eItem : mEventArray) {
					if (dispatchEventToPage) {
						LogUtils.d(TAG, "dispatchTouchEvent eItem= " + eItem);
						mPlayerController.dispatchTouchEvent(eItem);
					}
					eItem.recycle();
				}

				mEventArray.clear();
				return true;
			}
		} catch (Exception e) {

			e.printStackTrace();
			mEventArray.clear();
		}
		return false;
	}

	/**
	 * Clamps the value to between 0 and the duration, e.g. 5000 minus a leap of 9000 becomes 0.
	 */
	private void checkGestureSeekPosValidity() {
		if (gestureSeekPos < 0) {
			gestureSeekPos = 0;
		} else if (mPlayerController != null && gestureSeekPos > mPlayerController.getDuration()) {
			gestureSeekPos = mPlayerController.getDuration();
			LogUtils.d(TAG, "gestureSeek, checkGestureSeekPosValidity gestureSeekPos = " + gestureSeekPos);
		}
	}

	/**
	 * Drops any pending move before posting a new one, so a burst of scrolls costs one window move
	 * per handler turn.
	 */
	void sendMoveWndMsg() {
		if (mHandler.hasMessages(MSG_MOVE_LITE_WND)) {
			mHandler.removeMessages(MSG_MOVE_LITE_WND);
			LogUtils.d(TAG, "has MSG_MOVE_LITE_WND");
		}

		Message msg = mHandler.obtainMessage(MSG_MOVE_LITE_WND);
		msg.sendToTarget();
	}

	static final int MSG_MOVE_LITE_WND = 17;
	static final int MSG_ZOOM_LITE_WND = 18;
	private boolean mIsZooming;

	/**
	 * Returns the top of the activity decor's visible frame. When the context is not an Activity
	 * the Rect stays empty and the result is 0.
	 */
	private int getStatusBarHeight() {
		Rect frame = new Rect();
		Activity activity = null;
		if (mAppContext instanceof Activity) {
			activity = (Activity) mAppContext;
		}
		if (activity != null) {
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		}
		int statusBarHeight = frame.top;

		LogUtils.d(TAG, "statusbar height: " + statusBarHeight);
		return statusBarHeight;

	}

	/**
	 * Subtracts the status bar height and the view-relative down point so the window keeps the
	 * finger's grip offset. For example, rawX 500 with mTouchStartX 120 puts the window at x 380.
	 * The player's result tells fling whether to keep going.
	 */
	boolean moveLiteWindow(int rawX, int rawY, int gestureAction) {
		int tempY = rawY - getStatusBarHeight();
		LogUtils.d(TAG, "moveLiteWindow,mRawX = " + rawX + ",mTouchStartX = " + mTouchStartX);
		LogUtils.d(TAG, "moveLiteWindow,mRawY = " + tempY + ",mTouchStartY = " + mTouchStartY);
		boolean ret = mPlayerController.moveLiteWnd((int) (rawX - mTouchStartX), (int) (tempY - mTouchStartY), false);
		mGestureAction = gestureAction;
		return ret;
	}

	/**
	 * Clears the moved flag and passes the end of a move or fling to the player.
	 */
	void moveLiteWndEnd(boolean canMoveOutside, int initVelocityX, int initVelocityY) {
		LogUtils.d(TAG, "moveLiteWndEnd");
		mIsMoved = false;
		mPlayerController.moveLiteWndEnd(canMoveOutside, initVelocityX, initVelocityY);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Cleared before any early return, so the status-bar flag never outlives its gesture.
		if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			mDownInStatusBarArea = false;
		}

		// While the player is switching away from mode 103, events are consumed without effect.
		if (mPlayerController.getScreenMode() == 103 && mPlayerController.isSwitchFullScreenPending()) {
			return true;
		}
		if (mTouchPending) {
			LogUtils.d(TAG, "onTouch mTouchPending = true  return.");
			return true;
		}
		// In mode 102, a down above the host's status bar height, or within video_touch_x_range of
		// the visible frame's right edge, is excluded from scroll adjustments.
		if (mPlayerController.getScreenMode() == 102
				&& event.getAction() == MotionEvent.ACTION_DOWN) {
			Rect outRect = new Rect();
			mWonderVideoView.getWindowVisibleDisplayFrame(outRect);
			if (event.getY() < VideoManager.getInstance().getVideoHost().getStatusBarHeight()
					|| event.getX() > (outRect.right - TESResources.getDimensionPixelSize("video_touch_x_range"))) {
				mDownInStatusBarArea = true;
			}
			LogUtils.d(TAG, "onDown,downInStatusBarArea");
		}

		// Every event goes to the tracker. Only mode 103's ACTION_UP reads and releases it.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		// A down whose event time equals the previous down's is not treated as new. Otherwise the
		// start point, moved flag and buffer are reset and handling is re-enabled.
		if (event.getAction() == MotionEvent.ACTION_DOWN && mLastDownEventTime != event.getEventTime()) {
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			mIsMoved = false;
			mDisableTouch = true;
			mLastDownEventTime = event.getEventTime();
			clearEventArray(false);
		}
		// After a mode-101 hand-back, returning false lets the view's own touch handling see the
		// rest of the gesture.
		if (!mDisableTouch) {
			return false;
		}

		// screen mode 101: inline in page; buffered events are handed back to the page once the finger moves
		if (mPlayerController.getScreenMode() == 101) {
			final float upx = event.getX();
			final float upy = event.getY();
			// obtainNoHistory gives the buffer its own copy, because the framework may reuse the
			// original event.
			mEventArray.add(MotionEvent.obtainNoHistory(event));
			LogUtils.d(TAG, "dispatchTouchEvent mClickThreshold= " + mClickThreshold);
			if (Math.abs(upx - mTouchStartX) > mClickThreshold || Math.abs(upy - mTouchStartY) > mClickThreshold) {
				LogUtils.d(TAG, "dispatchTouchEvent mTouchStartX= " + mTouchStartX + ",mTouchStartY = "
						+ mTouchStartY);
				mDisableTouch = false;
				// Replays the buffered events, including this one, and returns only if something
				// was replayed.
				if (clearEventArray(true)) {
					return true;
				}
			}

		}

		final float x = event.getX();
		final float y = event.getY();
		if (mPlayerController.getScreenMode() == 103) {
			LogUtils.d(TAG, "ACTION MASK = " + (event.getAction() & MotionEvent.ACTION_MASK));
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				// mTouchMode counts the pointers that are down. ACTION_DOWN starts it at 1 and
				// resets the fling bookkeeping.
				mTouchMode = 1;
				mMaxVelocity = 0;
				mInitVelocityX = 0;
				mInitVelocityY = 0;

				mStartRawX = event.getRawX();
				mStartRawY = event.getRawY();

				mLastRawX = event.getRawX();
				mLastRawY = event.getRawY();

				mGestureAction = GESTURE_ACTION_UNKNOWN;

			}
				break;
			case MotionEvent.ACTION_UP: {

				final VelocityTracker velocityTracker = mVelocityTracker;
				// Velocity in pixels per second, capped at the system maximum.
				velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int initialVelocityX = (int) velocityTracker.getXVelocity();
				int initialVelocityY = (int) velocityTracker.getYVelocity();
				LogUtils.d(TAG, "ACTION_UP,VelocityY= " + initialVelocityY + ",VelocityX = " + initialVelocityX);
				LogUtils.d(TAG, "ACTION_UP,mIsMoved = " + mIsMoved);
				LogUtils.d(TAG, "ACTION_UP,mGestrueAction = " + mGestureAction);
				// Released here so the next gesture obtains a fresh tracker.
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}

				// Ending a pinch finishes the zoom and returns before the common ACTION_UP work
				// and the detector, so no tap or seek commit follows.
				if (mIsTwoFingerMode) {
					mTouchMode = 0;
					mIsTwoFingerMode = false;

					zoomLiteWndFinish();
					if (isLiteWndChanging()) {
						mTouchPending = true;
					}
					return false;
				}

				mTouchMode = 0;
				mIsTwoFingerMode = false;

				if (mGestureAction == GESTURE_ACTION_ZOOM_LITE_WINDOW) {
					zoomLiteWndFinish();
					if (isLiteWndChanging()) {
						mTouchPending = true;
					}
					return true;
				} else if (mIsMoved
						&& (Math.abs(initialVelocityY) > mMinimumVelocity || Math.abs(initialVelocityX) > mMinimumVelocity)) {
					fling(initialVelocityX, initialVelocityY);
				} else if (mGestureAction == GESTURE_ACTION_DRAG_LITE_WINDOW) {
					moveLiteWndEnd(true, 0, 0);
				}

				// If a fling, move, zoom or revert is still active, later touches are ignored
				// until restoreControlView.
				if (isLiteWndChanging()) {
					mTouchPending = true;
				}
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				mIsRightMove = (event.getRawX() - mLastRawX >= 0);
				mIsDownMove = (event.getRawY() - mLastRawY >= 0);
				mLastRawX = event.getRawX();
				mLastRawY = event.getRawY();

				if (Math.abs(event.getRawX() - mStartRawX) > mTouchThreshDimen
						|| Math.abs(event.getRawY() - mStartRawY) > mTouchThreshDimen) {
					mIsMoved = true;

					// Only an undecided gesture checks for a zoom corner, and it uses the current
					// view-relative point.
					if (mGestureAction == GESTURE_ACTION_UNKNOWN) {
						findZoomTouchArea(x, y);
					}
				}

				if (mGestureAction == GESTURE_ACTION_ZOOM_LITE_WINDOW) {
					float touchX = event.getRawX();
					float touchY = event.getRawY();
					float deltaX = touchX - mStartRawX;
					float deltaY = touchY - mStartRawY;
					mStartRawX = touchX;
					mStartRawY = touchY;

					// Uses the larger axis delta as the step size, e.g. deltaX -6 and deltaY -3
					// give 6.
					float spacing = FloatMath.sqrt(Math.max(deltaX * deltaX, deltaY * deltaY));
					float distance = 0;
					// A step counts only along the diagonal through the grabbed corner. At
					// LEFT_TOP, an up-left move gives +spacing and a down-right move gives
					// -spacing; mixed directions give 0 and nothing is sent.
					switch (mTouchArea) {
					case TOUCH_AREA_LEFT_TOP:
						if (deltaX <= 0 && deltaY <= 0) {
							distance = spacing;
						} else if (deltaX > 0 && deltaY > 0) {
							distance = -spacing;
						}
						break;
					case TOUCH_AREA_RIGHT_TOP:
						if (deltaX >= 0 && deltaY <= 0) {
							distance = spacing;
						} else if (deltaX < 0 && deltaY > 0) {
							distance = -spacing;
						}
						break;
					case TOUCH_AREA_LEFT_BOTTOM:
						if (deltaX <= 0 && deltaY >= 0) {
							distance = spacing;
						} else if (deltaX > 0 && deltaY < 0) {
							distance = -spacing;
						}
						break;
					case TOUCH_AREA_RIGHT_BOTTOM:
						if (deltaX >= 0 && deltaY >= 0) {
							distance = spacing;
						} else if (deltaX < 0 && deltaY < 0) {
							distance = -spacing;
						}
						break;
					default:
						break;
					}

					LogUtils.d(TAG, "distanceaaa = " + distance);

					if (Math.abs(distance) > 0) {
						Message msg = mHandler.obtainMessage(MSG_ZOOM_LITE_WND);
						msg.obj = distance;
						// Posted at the front of the queue so the zoom step runs ahead of queued
						// moves. Returning here also keeps the event from the detector.
						mHandler.sendMessageAtFrontOfQueue(msg);
						return true;
					}

				}

				// With two or more pointers, the change in finger spacing is applied directly with
				// TOUCH_AREA_UNKNOWN, e.g. spacing going from 180 to 195 px zooms by 15.
				if (mTouchMode >= 2) {

					float newDist = spacing(event);
					float distance = newDist - mOldDist;

					if (Math.abs(distance) > 0) {

						mTouchArea = TOUCH_AREA_UNKNOWN;
						zoomLiteWindow(distance, mTouchArea);
					}
					mOldDist = newDist;
					return true;
				}
			}
				break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				// Records the starting spacing so the first pinch move yields a relative change.
				// spacing needs at least two pointers, which this action guarantees.
				mOldDist = spacing(event);
				mTouchMode += 1;

				if (mTouchMode >= 2) {

					mIsTwoFingerMode = true;
					zoomLiteWndBegin();
				}

			}
				break;
			case MotionEvent.ACTION_POINTER_UP: {
				mTouchMode -= 1;
			}
				break;
			}

			// During a pinch or corner zoom the event stops here, so the detector never reads it
			// as a scroll or tap.
			if (mIsTwoFingerMode) {
				return true;
			}

			if (mGestureAction == GESTURE_ACTION_ZOOM_LITE_WINDOW) {
				return true;
			}

		} 

		// The seek commit and the tip removal both run 200 ms after release.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			clearEventArray(false);
			if (gestureSeekPos != -1) {
				Message msg = mHandler.obtainMessage(GESTURE_SEEK_FINISHED);
				mHandler.sendMessageDelayed(msg, 200);
			}
			mTipsController.removeTips(200);
		}

		// The detector sees only single-pointer events. In mode 103 it skips presses in the zoom
		// corner unless a drag is already under way.
		if (event.getPointerCount() == 1 && mGestureDetector != null) {
			if (mPlayerController.getScreenMode() == 103) {

				if (mGestureAction == GESTURE_ACTION_DRAG_LITE_WINDOW || !donwInZoomArea(x, y)) {
					mGestureDetector.onTouchEvent(event);
				}
			} else {
				mGestureDetector.onTouchEvent(event);
			}

		}

		LogUtils.d(TAG, "onTouch return true");
		return true;
	}

	/**
	 * Euclidean distance between the first two pointers. The event must carry at least two.
	 */
	protected float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * View-relative down point. moveLiteWindow and the mode-101 slop test both measure from it.
	 */
	int mTouchMode;
	float mTouchStartX;
	float mTouchStartY;

	/**
	 * Event time of the last accepted down, used to skip a repeated delivery of the same down.
	 */
	long mLastDownEventTime = -1;
	/**
	 * True while this dispatcher handles the gesture. Set false after a mode-101 hand-back, so
	 * onTouch returns false until the next new down.
	 */
	boolean mDisableTouch = true;

	VelocityTracker mVelocityTracker;

	/**
	 * Guarded by mIsMoveing, so the player is notified and the control view removed once per
	 * window change, even when a drag turns into a fling.
	 */
	void moveLiteWndBegin() {
		if (!mIsMoveing) {
			mIsMoveing = true;
			mPlayerController.changeLiteWndBegin();
			mMediaController.removeControlView();
		}
	}

	void changePostion(float distanceX) {
		mTipsController.stopSeekGestureHintAnim();
		// Records that the seek gesture was used, but only in mode 102.
		if (!VideoSettingManager.getInstance().getVideoGestrueSeekHint()) {
			if (mPlayerController.getScreenMode() == 102) {
				VideoSettingManager.getInstance().putVideoGestrueSeekHint(true);
			}
		}

		// Live streams and a non-positive duration get no gesture seek.
		if (!mPlayerController.isLiveStreaming() && mPlayerController.getDuration() > 0) {
			if (gestureSeekPos == -1) {
				gestureSeekPos = mPlayerController.getCurrentPosition();
				LogUtils.d(TAG, "gestureSeek,getCurrentPosition = " + gestureSeekPos);
			}
			// Faster scroll steps jump further. For example, |distanceX| 25 falls in the under-30
			// band and moves 5000; 95 moves 20000.
			int leap = 1000;
			if (Math.abs(distanceX) < 10) {
				leap = 1000;
			} else if (Math.abs(distanceX) < 20) {
				leap = 3000;
			} else if (Math.abs(distanceX) < 30) {
				leap = 5000;
			} else if (Math.abs(distanceX) < 40) {
				leap = 7000;
			} else if (Math.abs(distanceX) < 50) {
				leap = 9000;
			} else if (Math.abs(distanceX) < 60) {
				leap = 12000;
			} else if (Math.abs(distanceX) < 70) {
				leap = 14000;
			} else if (Math.abs(distanceX) < 80) {
				leap = 16000;
			} else if (Math.abs(distanceX) < 90) {
				leap = 18000;
			} else {
				leap = 20000;
			}
			boolean isAdded = true;

			// A leftward finger move gives a positive distanceX and seeks back. For example, from
			// 60000, a distanceX of -25 gives 65000 with isAdded true.
			if (distanceX > 0) {
				isAdded = false;
				gestureSeekPos -= leap;
			} else if (distanceX < 0) {
				isAdded = true;
				gestureSeekPos += leap;
			}
			checkGestureSeekPosValidity();
			mMediaController.updateCurrentTimeTextView(gestureSeekPos, true, isAdded);
			mGestureAction = GESTURE_ACTION_ADJUST_PLAY_PROGRESS;
		}
	}

	/**
	 * Passes the raw distanceY to the tips controller. It acts only when the gesture is undecided
	 * or already adjusting volume.
	 */
	void changeVolumn(float distanceY) {
		// adjust percentage
		if (mGestureAction == GESTURE_ACTION_ADJUST_VOLUME || mGestureAction == GESTURE_ACTION_UNKNOWN) {
			mTipsController.changeVolumnFromGesture(distanceY);
			mGestureAction = GESTURE_ACTION_ADJUST_VOLUME;
		}
	}

	void changeBrightness(float distanceY) {
		// adjust percentage
		if (mGestureAction == GESTURE_ACTION_ADJUST_BRIGHTNESS || mGestureAction == GESTURE_ACTION_UNKNOWN) {

			if (!VideoSettingManager.getInstance().getVideoGestrueSoundAndBrightHint()) {
				VideoSettingManager.getInstance().putVideoGestrueSoundAndBrightHint(true);
			}
			// Brightness is applied to the host's current activity window. Without an Activity,
			// only the action and hint state change.
			Context context = VideoManager.getInstance().getVideoHost().getCurrentContext();
			if (context instanceof Activity) {

				Window window = ((Activity) context).getWindow();
				if (distanceY > 0) {
					// The scaled drag is truncated and 1 is added. For example, brightness 50 with
					// mAudioPercentPerPix 0.093 and distanceY 30 gives 50 + 2 + 1 = 53, which is
					// applied as 0.53.
					int tempPercent = (ScreenBrightnessManager.getWindowBrightness(window) + (int) (mAudioPercentPerPix * distanceY)) + 1;
					showBrightNess(tempPercent);
					float brightness = correctPercent(tempPercent) / 100f;
					LogUtils.d(TAG, "brightness = " + brightness);
					ScreenBrightnessManager.setWindowBrightness(window, brightness);
				} else if (distanceY < 0) {
					int tempPercent = (ScreenBrightnessManager.getWindowBrightness(window) + (int) (mAudioPercentPerPix * distanceY)) - 1;

					showBrightNess(tempPercent);
					float brightness = correctPercent(tempPercent) / 100f;

					ScreenBrightnessManager.setWindowBrightness(window, brightness);
				}
			}
			mGestureAction = GESTURE_ACTION_ADJUST_BRIGHTNESS;

			mTipsController.stopBrightGestureHintAnim();
			mTipsController.stopSoundGestureHintAnim();
		}
	}

	/**
	 * Clamps a brightness percent to between 10 and 100.
	 */
	public int correctPercent(int tempPercent) {
		if (tempPercent > 100) {
			tempPercent = 100;
		}
		if (tempPercent < 10) {
			tempPercent = 10;
		}
		return tempPercent;
	}

	/**
	 * The top is capped as in correctPercent, but values below 10 are displayed as 0% while the
	 * applied brightness is held at 10%.
	 */
	private void showBrightNess(int tempPercent) {
		if (tempPercent > 100) {
			tempPercent = 100;
		}
		if (tempPercent < 10) {
			tempPercent = 0;
		}
		String content = String.valueOf(tempPercent) + "%";
		mTipsController.showTextTip(2, content, false);
	}

	/**
	 * Called from the view's redraws. Each branch that is still animating invalidates the view,
	 * and that invalidation drives the next call.
	 */
	public void computeScroll(View view) {
		LogUtils.d(TAG, "computeScroll");
		if (mIsRevertingPos) {
			if (mRevertPosScroller.computeScrollOffset()) {
				int x = mRevertPosScroller.getCurrX();
				int y = mRevertPosScroller.getCurrY();
				mPlayerController.revertLiteWndPostion(x, y);
				view.invalidate();
			} else {
				// A fake hit ends as a move that may not leave the screen. Otherwise the player
				// restores its view.
				if (mIsFakeHit) {
					moveLiteWndEnd(false, 0, 0);

					view.invalidate();

				} else {
					mPlayerController.restoreViewAfterChangeWnd();
				}

			}

		} else {

			// Size revert and fling are stepped only while isLiteWndChanging reports activity.
			if (isLiteWndChanging()) {
				if (mRevertSizeScroller.computeScrollOffset()) {
					int deltX = mRevertSizeScroller.getCurrX() - mLastRevertCurScrollX;
					mLastRevertCurScrollX = mRevertSizeScroller.getCurrX();

					LogUtils.d(TAG, "RevertSize,deltX = " + deltX);
					LogUtils.d(TAG, "RevertSize,mLastCurScrollX = " + mLastRevertCurScrollX);
					// If the player rejects a size step, the size animation stops early.
					if (!mPlayerController.revertLiteWndSize(deltX, mTouchArea)) {
						if (!mRevertSizeScroller.isFinished()) {
							mRevertSizeScroller.abortAnimation();
						}
					}

					view.invalidate();
				} else {
					if (mIsRevertScrolling && mRevertSizeScroller.isFinished()) {
						mPlayerController.revertLiteWndEnd();
					}
				}

				if (mScroller.computeScrollOffset()) {

					int x = mScroller.getCurrX();
					int y = mScroller.getCurrY();
					int deltaX;
					int deltaY;

					LogUtils.d(TAG, "computeScroll,getCurrX = " + x + ",getCurrY=" + y);
					deltaY = y - mLastScrollerY;
					deltaX = x - mLastScrollerX;

					mLastScrollerX = x;
					mLastScrollerY = y;
					LogUtils.d(TAG, "computeScroll,deltaX = " + deltaX + ",deltaY=" + deltaY);
					// Fling deltas are added to the raw finger position and applied like a drag.
					// If the player rejects a move, the fling stops.
					if (deltaX != 0 || deltaY != 0) {
						mRawX += deltaX;
						mRawY += deltaY;

						if (!moveLiteWindow((int) mRawX, (int) mRawY, GESTURE_ACTION_FLING_LITE_WINDOW)) {
							if (!mScroller.isFinished()) {
								mScroller.abortAnimation();
							}
						}

					}
					view.invalidate();

				} else {
					LogUtils.d(TAG, "endFlingWnd = " + mIsFling);
					if (mIsFling && mScroller.isFinished()) {
						// Only a fling whose larger velocity component is under 250 px/s lets the
						// window end outside the screen.
						moveLiteWndEnd(mMaxVelocity < 250, mInitVelocityX, mInitVelocityY);
					}
				}

			}
		}
	}

	/**
	 * Runs only when donwInZoomArea accepts the point. The corner tests then pick mTouchArea in
	 * the order written, and zooming starts.
	 */
	void findZoomTouchArea(float x, float y) {
		int viewWidth = 0;
		int viewHeight = 0;

		if (mWonderVideoView != null) {
			viewWidth = mWonderVideoView.getWidth();
			viewHeight = mWonderVideoView.getHeight();
		}

		if (donwInZoomArea(x, y)) {
			zoomLiteWndBegin();
			mGestureAction = GESTURE_ACTION_ZOOM_LITE_WINDOW;
			if (x < mZoomBoarderDimen && y < mZoomBoarderDimen) {

				mTouchArea = TOUCH_AREA_LEFT_TOP;
			} else if (x > viewWidth - mZoomBoarderDimen && y < mZoomBoarderDimen) {
				mTouchArea = TOUCH_AREA_RIGHT_TOP;
			} else if (x > viewWidth - mZoomBoarderDimen && y > viewHeight - mZoomBoarderDimen) {
				mTouchArea = TOUCH_AREA_RIGHT_BOTTOM;

			} else if (y > viewHeight - mZoomBoarderDimen && x < mZoomBoarderDimen) {
				mTouchArea = TOUCH_AREA_LEFT_BOTTOM;
			}

		}

	}

	/**
	 * True only when the point lies within mZoomBoarderDimen of both the right edge and the bottom
	 * edge of the view.
	 */
	boolean donwInZoomArea(float x, float y) {
		int viewWidth = 0;
		int viewHeight = 0;

		if (mWonderVideoView != null) {
			viewWidth = mWonderVideoView.getWidth();
			viewHeight = mWonderVideoView.getHeight();
		}
		if (x > viewWidth - mZoomBoarderDimen && y > viewHeight - mZoomBoarderDimen) {
			return true;
		}
		return false;
	}

	/**
	 * Notifies the player, marks zooming for isLiteWndChanging and hides the control view.
	 */
	void zoomLiteWndBegin() {
		mPlayerController.changeLiteWndBegin();
		mIsZooming = true;
		mMediaController.removeControlView();
	}

	/**
	 * Truncates the step to whole pixels before passing it to the player.
	 */
	void zoomLiteWindow(float distance, int touchArea) {
		mPlayerController.zoomLiteWindow((int) distance, touchArea);
	}

	void zoomLiteWndFinish() {
		mPlayerController.zoomLiteWindowFinish();
	}

	/**
	 * Forces the velocity signs to the direction of the last move step, records the fling for
	 * moveLiteWndEnd, and starts mScroller from 0,0 so computeScroll can apply deltas.
	 */
	protected void fling(int velocityX, int velocityY) {
		LogUtils.d(TAG, "onFlingAA velocityX = " + velocityX + ",velocityY = " + velocityY);
		LogUtils.d(TAG, "onFling,mIsDownMove = " + mIsDownMove + ",mIsRightMove = " + mIsRightMove);
		if (mIsDownMove) {
			velocityY = Math.abs(velocityY);
		} else {
			velocityY = -Math.abs(velocityY);
		}
		if (mIsRightMove) {
			velocityX = Math.abs(velocityX);
		} else {
			velocityX = -Math.abs(velocityX);
		}
		mMaxVelocity = Math.max(Math.abs(velocityX), Math.abs(velocityY));
		mInitVelocityX = velocityX;
		mInitVelocityY = velocityY;

		LogUtils.d(TAG, "onFlingAB velocityX = " + velocityX + ",velocityY = " + velocityY);

		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}

		int maxWidth = 0;
		int maxHeight = 0;
		maxWidth = VideoManager.getInstance().getWidth();
		maxHeight = VideoManager.getInstance().getHeight();
		mIsFling = true;
		moveLiteWndBegin();
		mLastScrollerX = mLastScrollerY = 0;
		LogUtils.d(TAG, "onFlingABC maxWidth = " + maxWidth + ",maxHeight = " + maxHeight);
		WindowManager.LayoutParams wmParams = mPlayerController.getLiteWndParams();
		int x = wmParams.x;
		int y = wmParams.y;
		float factor = 1 / 10.0f;
		int startX = 0;
		int minX = 0;
		int maxX = 0;
		int startY = 0;
		int minY = 0;
		int maxY = 0;
		// The bounds let the window travel until a tenth of it stays on screen. For example,
		// maxWidth 1080, width 400 and x 300 moving right give maxX = 1080 - 40 - 300 = 740.
		if (mIsRightMove) {
			startX = 0;
			maxX = (int) (maxWidth - wmParams.width * factor - x);
			minX = 0;
		} else {
			startX = 0;
			minX = (int) (-x - wmParams.width * (1 - factor));
			maxX = 0;
		}
		if (mIsDownMove) {
			startY = 0;
			maxY = (int) (maxHeight - wmParams.height * factor - y);
			minY = 0;
		} else {
			startY = 0;
			minY = (int) (-y - wmParams.height * (1 - factor));
			maxY = 0;
		}
		// factor is reused as an integer multiplier of 4 on the bounds passed to Scroller.fling,
		// e.g. 740 becomes 2960.
		factor = 4;
		mScroller.fling(startX, startY, velocityX, velocityY, minX * (int) factor, maxX * (int) factor, minY
				* (int) factor, maxY * (int) factor);

		mWonderVideoView.invalidate();
	}

	/**
	 * Reports whether the current or last mode-103 gesture moved past mTouchThreshDimen.
	 */
	public boolean isMoved() {
		return mIsMoved;
	}

}
