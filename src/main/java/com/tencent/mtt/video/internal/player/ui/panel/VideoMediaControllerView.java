/*
 * A FrameLayout overlay that builds, shows, hides and locks the controls drawn over a video.
 * setUIBaseMode clears the children and lazily builds or reuses bars and buttons for the chosen
 * layout, while setLoadingMode keeps one center view (loading, error or pause) at the bottom of
 * the child stack. Visibility runs through a small status machine in enterStatus, with separate
 * animating states that onAnimationEnd settles, plus a lock status that full-screen mode toggles.
 * Status objects push button, progress and loading changes, which are routed to whichever children
 * the current mode built. Clicks, seek bar events, touches and keys not handled here are passed on
 * to listeners set from outside.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;
import com.tencent.mtt.video.internal.player.ui.base.VideoSeekBar;
import com.tencent.mtt.video.internal.player.ui.base.VideoTextButton;

/**
 * 视频控制面板视图类
 */
public class VideoMediaControllerView extends FrameLayout implements View.OnClickListener, Animation.AnimationListener, VideoMediaControllerStatusBtn.IBtnStatusChangedListener, VideoMediaControllerStatusProgress.IProgressStatusChangedListener, VideoSeekBar.OnSeekBarChangeListener, VideoMediaControllerStatusLoading.ILoadingStatusChangedListener
{
	private static final String TAG = "VideoMediaControllerView";
	public static boolean animation_on_off = false;
	// 动画播放时长
	public static final int ANIMA_DURATION = 100;
	/**
	 * Padding added on each side of the lock and danmu buttons, so their touch box is larger than
	 * the icon; see addLockBtn for how the margin makes up for it.
	 */
	public static final int mBtnPadding = TESResources.getDimensionPixelSize("video_dp_18");
	// 底部容器marginLeft，marginRight
	public static final int mHorPadding = TESResources.getDimensionPixelSize("video_dp_20");
	// 小视窗内的按钮padding值
	public static final int mBtnPaddingLight = TESResources.getDimensionPixelSize("video_dp_6");
	// 页面内的按钮padding值
	public static final int mBtnPaddingPage = TESResources.getDimensionPixelSize("video_dp_8");
	// 小视窗底部栏背景色值
	public static final int mBarBgColor = TESResources.getColor("video_bar_bg");
	// page base scale 界面底部栏背景色
	public static final int mPageBaseScaleWidth = TESResources.getColor("video_bar_bg");
	public static final int mPageBaseScaleHeight = TESResources.getColor("video_bar_bg");
	// 锁定STATUS
	private static final int STATUS_UI_LOCKED_ANIM = 4;
	// 未锁定STATUS
	private static final int STATUS_UI_UNLOCKED_ANIM = 5;
	// 当前处于锁定状态
	private static final int STATUS_LOCK_LOCKED = 1;
	// 当前处于不锁定的状态
	private static final int STATUS_LOCK_UNLOCKED = 0;
	// 控制条正常状态
	private static final int STATUS_UI_SHOW_NORMAL = 0;
	// 控制条隐藏状态
	private static final int STATUS_UI_HIDE_NORMAL = 1;
	// 控制条进入正常状态三参数state为 验证是否完成正常状态动画。
	private static final int STATUS_UI_SHOW_ANIM = 2;
	// 控制条进入隐藏状态三参数state为 验证是否完成隐藏状态动画。
	private static final int STATUS_UI_HIDE_ANIM = 3;
	// 全屏模式
	public static final int MODE_UI_BASE_FULLSCREEN = 0x00;
	// 全屏小窗口模式
	public static final int MODE_UI_BASE_LITEWINDOW = 0x01;
	// 镜面投射模式
	public static final int MODE_UI_BASE_DLNA = 0x02;
	// 页面内模式
	public static final int MODE_UI_BASE_PAGE = 0x03;
	// 页面内无进度条无控制条 scale base模式
	public static final int MODE_UI_BASE_LIGHT_PAGE = 0x04;
	// 页面内无进度条初始化状态
	public static final int MODE_UI_BASE_INIT_PAGE = 0x05;
	// 全屏初始化状态
	public static final int MODE_UI_BASE_INIT_FULLSCREEN = 0x06;
	// noting can be show
	public static final int MODE_UI_BASE_NOTHING = 0x07;

	/**
	 * Center view modes for setLoadingMode: GONE removes the view, the two LOADING and two ERROR
	 * values each pick a view class that can be reused across the pair, and PAUSE builds a pause
	 * view.
	 */
	public static final int MODE_LOADING_GONE = 0x0A;
	public static final int MODE_LOADING_LOADING_NORMAL = 0x0B;
	public static final int MODE_LOADING_LOADING_QBLOGO = 0x0C;
	public static final int MODE_LOADING_PAUSE = 0x0D;
	public static final int MODE_LOADING_ERROR_NORMAL = 0x0E;
	public static final int MODE_LOADING_ERROR_QBLOGO = 0x0F;

	// 视频模式
	public static final int MODE_CONTENT_NORMAL = 0x64;
	/**
	 * Content modes are passed through setContentMode to the bottom bar.
	 */
	public static final int MODE_CONTENT_LIVE = 0x65;

	/**
	 * Starts hidden, so getCurrentTempVisiblity gives GONE and bars added by the first
	 * setUIBaseMode stay hidden until showBar.
	 */
	private int mUIStatus = STATUS_UI_HIDE_NORMAL;
	private int mLockStatus = STATUS_LOCK_UNLOCKED;
	/**
	 * Starts at NOTHING, so the first setUIBaseMode with any other mode builds views, while a
	 * first call with NOTHING does nothing.
	 */
	private int mUIBaseMode = MODE_UI_BASE_NOTHING;
	/**
	 * -1 matches no loading mode, so the first setLoadingMode call always takes effect.
	 */
	private int mLoadingMode = -1;
	/**
	 * Told about show, hide, lock and unlock from enterStatus and enterLockStatus; may stay null,
	 * and each call is guarded.
	 */
	private IMediaControllerViewListener mListener;
	/**
	 * Receives clicks on child views other than the lock button, after getCanNotifyListener
	 * filters them.
	 */
	private View.OnClickListener mItemOnClickListener;
	private View.OnKeyListener mOnKeyListener;
	private View.OnTouchListener mOnTouchListener;
	private View.OnTouchListener mOnDispatchTouchListener;
	private VideoSeekBar.OnSeekBarChangeListener mSeekBarChangeListener;
	// 上悬浮层动画
	AnimationSet mTopBarAnimation;
	// 下悬浮层动画
	AnimationSet mBottomBarAnimation;
	// 顶部悬浮层容器
	VideoMediaControllerTopbar mTopBarContainer;
	// 底部悬浮层容器
	VideoMediaControllerBottomBar mBottomBarContainer;
	// 中间层容器
	VideoMediaControllerCenterViewBase mLoadingView;
	// 状态层
	VideoMediaControllerStatusBtn mBtnStatus;
	VideoMediaControllerStatusProgress mProgressStatus;
	/**
	 * Holds the last loading percent and attach text sent to the center view, so
	 * onLoadingStatusChanged pushes only values that changed.
	 */
	VideoMediaControllerStatusLoading mLoadingStatus;
	// 满屏底部边界锁定按钮
	VideoImageButton mLockBtn;
	// 满屏底部边界弹幕按钮
	VideoImageButton mDanmuSendBtn;

	// 小窗九宫格模式，关闭按钮
	VideoImageButton mCloseBtn;
	// 小窗九宫格模式，缩放按钮
	VideoImageButton mScaleBtn;
	// 小窗九宫格模式，全屏按钮
	VideoImageButton mFullscreenBtn;
	// 进入小窗按钮
	VideoTextButton mLiteWndBtn;

	Handler mHandler = null;
	/**
	 * Last focus setting applied, so setFocusEnable changes focus only when the value flips.
	 */
	private boolean mIsFocusEnable = false;
	// 上下文环境
	protected Context mContext;
	/**
	 * Title and second title are cached so a top bar built later by addTopBar gets the latest
	 * values.
	 */
	private String mTitle;
	private String mScondTitle;

	/**
	 * Only the status holders are made here; every child view is built on demand by the add
	 * methods or setLoadingMode.
	 */
	public VideoMediaControllerView(Context context) {
		super(context);
		mContext = context;
		mProgressStatus = new VideoMediaControllerStatusProgress();
		mLoadingStatus = new VideoMediaControllerStatusLoading();
	}

	/**
	 * Callbacks on panel visibility and lock changes; onPanelShow and onPanelHide fire from
	 * enterStatus even when the status did not move.
	 */
	public interface IMediaControllerViewListener {
		void onPanelShow();

		void onPanelHide();

		void onPanelLock();

		void onPanelUnlock();

	}

	/*
	 * 添加顶部边界UI
	 */
	public void addTopBar() {
		// The top bar is built once and reused across mode switches; setVideoTitle applies the
		// cached titles to the new instance.
		if (mTopBarContainer == null) {
			mTopBarContainer = new VideoMediaControllerTopbar(mContext, this);
			mTopBarContainer.setAnimationListener(this);
			setVideoTitle(mTitle, mScondTitle);
		}
		// Visibility follows the current status, so switching modes while the bar is hidden keeps
		// the new bar hidden.
		mTopBarContainer.setVisibility(getCurrentTempVisiblity());
		FrameLayout.LayoutParams topBarParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mTopBarContainer.getContentHeight());
		topBarParams.gravity = Gravity.TOP | Gravity.LEFT;
		addView(mTopBarContainer, topBarParams);
	}

	/*
	 * 添加底部边界UI
	 */
	public void addBottomBar() {
		// Built once; the seek bar events it raises come back to this view and go on to
		// mSeekBarChangeListener.
		if (mBottomBarContainer == null) {
			mBottomBarContainer = new VideoMediaControllerBottomBar(mContext, this);
			mBottomBarContainer.setAnimationListener(this);
			mBottomBarContainer.setSeekBarChangeListener(this);
		}
		mBottomBarContainer.setVisibility(getCurrentTempVisiblity());
		FrameLayout.LayoutParams bottomBarParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mBottomBarContainer.getContentHeight());
		bottomBarParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		addView(mBottomBarContainer, bottomBarParams);
	}

	public void addLockBtn() {
		if (mLockBtn == null) {
			mLockBtn = new VideoImageButton(mContext);
			mLockBtn.setImageDrawable("video_unlock");
			mLockBtn.setOnClickListener(this);
		}
		mLockBtn.setTempVisibility(getCurrentTempVisiblity());
		// The button box is grown by mBtnPadding on each side, so the margin subtracts it to keep
		// the icon at mHorPadding from the edge; with 20 and 18 pixels the margin is 2 and the
		// icon starts at 2 + 18 = 20.
		int btnMarginL = mHorPadding - mBtnPadding;
		FrameLayout.LayoutParams lockBtnParams = new FrameLayout.LayoutParams(mLockBtn.getContentWidth() + 2 * mBtnPadding, mLockBtn.getContentHeight() + 2 * mBtnPadding);
		lockBtnParams.leftMargin = btnMarginL;
		lockBtnParams.gravity = Gravity.CENTER_VERTICAL;
		addView(mLockBtn, lockBtnParams);
	}

	/*
	 * 关闭小视窗btn
	 */
	public void addCloseBtn() {
		// Unlike the lock and danmu buttons, the close, full-screen and scale buttons get no
		// temporary visibility here and keep whatever they last had.
		if (mCloseBtn == null) {
			mCloseBtn = new VideoImageButton(mContext);
			mCloseBtn.setImageDrawable("video_small_window_close");
			mCloseBtn.setOnClickListener(this);
			mCloseBtn.setId(44);
		}

		FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams(mCloseBtn.getContentWidth() + 2 * mBtnPaddingLight, mCloseBtn.getContentHeight() + 2 * mBtnPaddingLight);
		closeBtnParams.gravity = Gravity.TOP | Gravity.LEFT;
		addView(mCloseBtn, closeBtnParams);
	}

	/*
	 * 全屏小视窗btn
	 */
	public void addFullscreenBtn() {
		if (mFullscreenBtn == null) {
			mFullscreenBtn = new VideoImageButton(mContext);
			mFullscreenBtn.setImageDrawable("video_small_tofullscreen");
			mFullscreenBtn.setOnClickListener(this);
			mFullscreenBtn.setId(49);
		}
		FrameLayout.LayoutParams fullscreenBtnParams = new FrameLayout.LayoutParams(mFullscreenBtn.getContentWidth() + 2 * mBtnPaddingLight, mFullscreenBtn.getContentHeight() + 2 * mBtnPaddingLight);
		fullscreenBtnParams.gravity = Gravity.TOP | Gravity.RIGHT;
		addView(mFullscreenBtn, fullscreenBtnParams);
	}

	/*
	 * 缩放小视窗btn
	 */
	public void addScaleBtn() {
		if (mScaleBtn == null) {
			mScaleBtn = new VideoImageButton(mContext);
			mScaleBtn.setImageDrawable("video_zoom_hint");
			mScaleBtn.setOnClickListener(this);
			// 缩放button不接收点击状态量，多余，不需要selector
			mScaleBtn.setClickable(false);
		}
		// Sized to the bare content with no padding, so its box equals its drawable.
		FrameLayout.LayoutParams scaleBtnParams = new FrameLayout.LayoutParams(mScaleBtn.getContentWidth(), mScaleBtn.getContentHeight());
		scaleBtnParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		addView(mScaleBtn, scaleBtnParams);
	}

	/*
	 * 进入小视窗btn
	 */
	public void addLiteWndBtn() {
		if (mLiteWndBtn == null) {
			mLiteWndBtn = new VideoTextButton(mContext);
			mLiteWndBtn.setText(TESResources.getString("video_top_bar_small_wnd_btn"));
			mLiteWndBtn.setOnClickListener(this);
			mLiteWndBtn.setId(47);
		}
		// Only the page mode adds this button, and enterStatus shows or hides it with the bottom
		// bar there.
		mLiteWndBtn.setTempVisibility(getCurrentTempVisiblity());
		FrameLayout.LayoutParams liteWndBtnParams = new FrameLayout.LayoutParams(mLiteWndBtn.getContentWidth() + 2 * mBtnPaddingPage, mLiteWndBtn.getContentHeight() + 2 * mBtnPaddingPage);
		liteWndBtnParams.gravity = Gravity.TOP | Gravity.RIGHT;
		addView(mLiteWndBtn, liteWndBtnParams);
	}

	/*
	 * 弹幕发送btn
	 */
	public void addDanmuSendBtn() {
		if (mDanmuSendBtn == null) {
			mDanmuSendBtn = new VideoImageButton(mContext);
			mDanmuSendBtn.setImageDrawable("video_danmu_send");
			mDanmuSendBtn.setOnClickListener(this);
			mDanmuSendBtn.setId(37);
		}
		mDanmuSendBtn.setTempVisibility(getCurrentTempVisiblity());
		// Same margin rule as the lock button, mirrored to the right edge.
		int btnMarginL = mHorPadding - mBtnPadding;
		FrameLayout.LayoutParams danmuSendBtnParams = new FrameLayout.LayoutParams(mDanmuSendBtn.getContentWidth() + 2 * mBtnPadding, mDanmuSendBtn.getContentHeight() + 2 * mBtnPadding);
		danmuSendBtnParams.rightMargin = btnMarginL;
		danmuSendBtnParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		addView(mDanmuSendBtn, danmuSendBtnParams);
	}

	/*
	 * 显示控制条，或者，进入控制面板显示逻辑
	 */
	public void showBar(boolean animate) {
		// Moves straight to the shown status with no animation; light page mode is skipped, so it
		// keeps its buttons as they are.
		if (mUIBaseMode != MODE_UI_BASE_LIGHT_PAGE) {
			enterStatus(STATUS_UI_SHOW_NORMAL);
		}
	}

	/*
	 * 隐藏控制条，或者，进入隐藏控制面板显示逻辑
	 */
	public void hideBar(boolean animate) {
		// Moves straight to the hidden status; light page mode is skipped here too.
		if (mUIBaseMode != MODE_UI_BASE_LIGHT_PAGE) {
			enterStatus(STATUS_UI_HIDE_NORMAL);
		}
	}

	/**
	 * 外部层对控制条模式改变的接口
	 */
	public void setUIBaseMode(int newMode) {
		// Nothing happens when the mode is unchanged, so calling twice with the same value does
		// not rebuild the children.
		if (mUIBaseMode != newMode) {
			// Settles any running show, hide or lock animation first, so the status is final
			// before the animated views are detached.
			clearChildrenAnimation(); // clear animation
			// Remember whether the center view is attached now, because the next line detaches it
			// and it must be put back after the rebuild.
			boolean bWithAnim = mLoadingView != null && mLoadingView.getParent() != null;
			// Removes every child, including views added through showAbsoluteView; the addView
			// calls below request a new layout.
			removeAllViewsInLayout();
			switch (newMode) {
			case MODE_UI_BASE_FULLSCREEN: {
				addTopBar();
				addBottomBar();
				addLockBtn();
				addDanmuSendBtn();
				// The bottom bar exists by now because addBottomBar ran just above.
				mBottomBarContainer.setUIBaseMode(newMode);
				// Full-screen mode takes focus so key events such as back reach dispatchKeyEvent.
				setFocusEnable(true);
				break;
			}
			case MODE_UI_BASE_LITEWINDOW: {
				addCloseBtn();
				addFullscreenBtn();
				addScaleBtn();
				setFocusEnable(false);
				break;
			}
			case MODE_UI_BASE_PAGE: {
				addBottomBar();
				addLiteWndBtn();
				mBottomBarContainer.setUIBaseMode(newMode);
				setFocusEnable(false);
				break;
			}
			case MODE_UI_BASE_LIGHT_PAGE: {
				break;
			}
			case MODE_UI_BASE_INIT_PAGE: {
				setFocusEnable(false);
				break;
			}
			case MODE_UI_BASE_INIT_FULLSCREEN: {
				setFocusEnable(true);
				break;
			}
			case MODE_UI_BASE_NOTHING: {
				// The center view is not restored in this mode, even if one was attached.
				bWithAnim = false;
				setFocusEnable(false);
				break;
			}
			}

			// Index 0 puts the center view behind the bars and buttons; its own mode is updated to
			// match the new layout.
			if (bWithAnim) {
				mLoadingView.setUIBaseMode(newMode);
				addView(mLoadingView, 0);
			}
			mUIBaseMode = newMode;
		}

	}

	/**
	 * 设置canvas content为直播模式还是普通模式
	 */
	public void setContentMode(int newContentMode) {
		// Only the full-screen and page modes build a bottom bar, so other modes skip the call.
		if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN || mUIBaseMode == MODE_UI_BASE_PAGE) {
			mBottomBarContainer.setContentMode(newContentMode);
		}
	}

	/**
	 * Picks, reuses or drops the center view, then attaches it if needed; an unknown mode leaves
	 * the view as it is but is still stored.
	 */
	public void setLoadingMode(int newMode) {
		if (mLoadingMode != newMode) {
			// 移除掉设置为not loading的情况
			if (newMode == MODE_LOADING_GONE) {
				removeView(mLoadingView);
				mLoadingView = null;
			} else if (newMode == MODE_LOADING_LOADING_NORMAL || newMode == MODE_LOADING_LOADING_QBLOGO) {
				// 复用性考虑：如果是下一个loading也属于当前的就不重新构造
				if (mLoadingView != null && mLoadingView.getId() == 22) {
					mLoadingView.setMode(newMode);
				} else {
					removeView(mLoadingView);
					mLoadingView = new VideoMediaControllerCenterLoadingView(mContext, newMode);
				}
				// A usage statistic is reported each time the logo variant is entered.
				if (newMode == MODE_LOADING_LOADING_QBLOGO) {
					// 暂时只统计qblogo的外露权限
					QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ZZNV1");
				}
			} else if (newMode == MODE_LOADING_ERROR_NORMAL || newMode == MODE_LOADING_ERROR_QBLOGO) {
				// Same reuse rule as above for a view with id 23 across the two error modes.
				if (mLoadingView != null && mLoadingView.getId() == 23) {
					mLoadingView.setMode(newMode);
				} else {
					removeView(mLoadingView);
					mLoadingView = new VideoMediaControllerCenterErrorView(mContext, this, newMode);
				}
				if (newMode == MODE_LOADING_ERROR_QBLOGO) {// 暂时只统计qblogo的外露数据
					QBServiceProxy.getInstance(mContext).userBehaviorStatistics("ZZNV1");
				}
			} else if (newMode == MODE_LOADING_PAUSE) {
				// The pause view is always rebuilt, so a new one replaces any earlier pause view.
				removeView(mLoadingView);
				mLoadingView = new VideoMediaControllerCenterPauseView(mContext, this);
			}
			if (mLoadingView != null) {
				// The view gets the current layout mode even when it was reused.
				mLoadingView.setUIBaseMode(mUIBaseMode); // 加载loadingview应放在函数最后面
				// A reused view is already attached, so it is added only when it has no parent;
				// index 0 keeps it behind the controls, centered at its content size.
				if (mLoadingView.getParent() == null) {
					FrameLayout.LayoutParams loadingViewParams = new FrameLayout.LayoutParams(mLoadingView.getContentWidth(), mLoadingView.getContentHeight());
					loadingViewParams.gravity = Gravity.CENTER;
					this.addView(mLoadingView, 0, loadingViewParams);
				}
			}
			mLoadingMode = newMode;
		}
	}

	/**
	 * Uses the top bar, bottom bar, lock and danmu buttons, which are built only by the
	 * full-screen setup, so that mode must have been entered first.
	 */
	private void enterLockStatus(int newLockStatus) {
		if (newLockStatus != mLockStatus) {
			switch (newLockStatus) {
			case STATUS_LOCK_UNLOCKED: {
				mTopBarContainer.setLockStatus(false);
				mBottomBarContainer.setLockStatus(false);
				mLockBtn.setImageDrawable("video_unlock");
				// The danmu button is shown on unlock and hidden on lock, so locking leaves only
				// the lock button on the edge.
				mDanmuSendBtn.setTempVisibility(View.VISIBLE);
				if (mListener != null) {
					mListener.onPanelUnlock();
				}
				break;
			}
			case STATUS_LOCK_LOCKED: {
				mTopBarContainer.setLockStatus(true);
				mBottomBarContainer.setLockStatus(true);
				mLockBtn.setImageDrawable("video_lock");
				mDanmuSendBtn.setTempVisibility(View.GONE);
				if (mListener != null) {
					mListener.onPanelLock();
				}
				break;
			}
			}
			mLockStatus = newLockStatus;
		}
	}

	/**
	 * 根据不同模式进入不同状态
	 */
	private void enterStatus(int newStatus) {
		// Status machine: SHOW_ANIM starts only from HIDE_NORMAL, and HIDE_ANIM, LOCKED_ANIM and
		// UNLOCKED_ANIM start only from SHOW_NORMAL; the animating states are settled by
		// onAnimationEnd, and a request that fits no rule leaves the status as it was.
		if (mUIStatus != newStatus) {
			switch (newStatus) {
			case STATUS_UI_SHOW_NORMAL: {
				// Shown is reached from hidden or from the show animation; the children are made
				// visible for whichever mode is active.
				if (mUIStatus == STATUS_UI_SHOW_ANIM || mUIStatus == STATUS_UI_HIDE_NORMAL) {
					if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN) {
						mTopBarContainer.setVisibility(View.VISIBLE);
						mBottomBarContainer.setVisibility(View.VISIBLE);
						mLockBtn.setTempVisibility(View.VISIBLE);
						// While locked the danmu button stays hidden even when the bar is shown.
						if (mLockStatus == STATUS_LOCK_UNLOCKED) {
							mDanmuSendBtn.setTempVisibility(View.VISIBLE);
						}
					} else if (mUIBaseMode == MODE_UI_BASE_PAGE) {
						mLiteWndBtn.setTempVisibility(View.VISIBLE);
						mBottomBarContainer.setVisibility(View.VISIBLE);
					} else if (mUIBaseMode == MODE_UI_BASE_LIGHT_PAGE) { // 无控制条无进度条无背景
						mCloseBtn.setTempVisibility(View.VISIBLE);
						mFullscreenBtn.setTempVisibility(View.VISIBLE);
						mScaleBtn.setTempVisibility(View.VISIBLE);
					}
					mUIStatus = newStatus;
				} else if (mUIStatus == STATUS_UI_LOCKED_ANIM) {
					enterLockStatus(STATUS_LOCK_LOCKED);
					mUIStatus = newStatus;
				} else if (mUIStatus == STATUS_UI_UNLOCKED_ANIM) {
					enterLockStatus(STATUS_LOCK_UNLOCKED);
					mUIStatus = newStatus;
				}
				// Fires for every show request that got past the first check, even one that
				// matched no branch and left the status unchanged.
				if (mListener != null) {
					mListener.onPanelShow();
				}
				break;
			}
			case STATUS_UI_HIDE_NORMAL: {
				// Hidden is reached from the hide animation or from shown; during a hide animation
				// the bars stay visible until this step sets them to GONE.
				if (mUIStatus == STATUS_UI_HIDE_ANIM || mUIStatus == STATUS_UI_SHOW_NORMAL) {
					if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN) {
						mTopBarContainer.setVisibility(View.GONE);
						mBottomBarContainer.setVisibility(View.GONE);
						mLockBtn.setTempVisibility(View.GONE);
						if (mLockStatus == STATUS_LOCK_UNLOCKED) {
							mDanmuSendBtn.setTempVisibility(View.GONE);
						}
					} else if (mUIBaseMode == MODE_UI_BASE_PAGE) {
						mBottomBarContainer.setVisibility(View.GONE);
						mLiteWndBtn.setTempVisibility(View.GONE);
					} else if (mUIBaseMode == MODE_UI_BASE_LIGHT_PAGE) {
						mCloseBtn.setTempVisibility(View.GONE);
						mFullscreenBtn.setTempVisibility(View.GONE);
						mScaleBtn.setTempVisibility(View.GONE);
					}
					mUIStatus = newStatus;
				}
				if (mListener != null) {
					mListener.onPanelHide();
				}
				break;
			}
			case STATUS_UI_SHOW_ANIM: {
				if (mUIStatus == STATUS_UI_HIDE_NORMAL) {
					// The show animation is started before the status changes, so onAnimationEnd
					// sees SHOW_ANIM and finishes the move.
					prepairBarShowAnimation();
					mUIStatus = newStatus;
				}
				break;
			}
			case STATUS_UI_HIDE_ANIM: {
				if (mUIStatus == STATUS_UI_SHOW_NORMAL) {
					prepairBarHideAnimation();
					mUIStatus = newStatus;
				}
				break;
			}
			case STATUS_UI_LOCKED_ANIM: {
				if (mUIStatus == STATUS_UI_SHOW_NORMAL) {
					prepairBarLockAnimation();
					mUIStatus = newStatus;
				}
				break;
			}
			case STATUS_UI_UNLOCKED_ANIM: {
				if (mUIStatus == STATUS_UI_SHOW_NORMAL) {
					prepairBarUnlockAnimation();
					mUIStatus = newStatus;
				}
				break;
			}
			}
		}
	}

	/**
	 * 进入状态state处理上下边界进入动画
	 */
	private void prepairBarShowAnimation() {
		// Bars are made visible first so the slide is seen; the top bar moves from one own height
		// above (-1) to its place (0), so a 100 pixel bar starts at -100 and reaches 0 in
		// ANIMA_DURATION milliseconds.
		if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN) {
			mTopBarContainer.setVisibility(View.VISIBLE);
			mBottomBarContainer.setVisibility(View.VISIBLE);
			// top bar动画
			mTopBarAnimation = new AnimationSet(true);
			mTopBarAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f));
			mTopBarAnimation.setDuration(ANIMA_DURATION);
			mTopBarAnimation.setAnimationListener(this);
			mTopBarContainer.startAnimation(mTopBarAnimation);
			// Bottom bar动画
			mBottomBarAnimation = new AnimationSet(true);
			// The bottom bar slides up from one own height below its place; the true flag makes
			// the set's children share its interpolator.
			mBottomBarAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
			mBottomBarAnimation.setDuration(ANIMA_DURATION);
			mBottomBarAnimation.setAnimationListener(this);
			mBottomBarContainer.startAnimation(mBottomBarAnimation);
		} else if (mUIBaseMode == MODE_UI_BASE_PAGE) {
			mBottomBarContainer.setVisibility(View.VISIBLE);
			// Bottom bar动画
			mBottomBarAnimation = new AnimationSet(true);
			mBottomBarAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
			mBottomBarAnimation.setDuration(ANIMA_DURATION);
			mBottomBarAnimation.setAnimationListener(this);
			mBottomBarContainer.startAnimation(mBottomBarAnimation);
		}
	}

	/**
	 * 状态。进入隐藏处理
	 */
	private void prepairBarHideAnimation() {
		// Reverse slides of the show animation; the bars stay visible while moving and become GONE
		// only when onAnimationEnd moves the status to hidden.
		if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN) {
			// prepair top bar
			mTopBarAnimation = new AnimationSet(true);
			mTopBarAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f));
			mTopBarAnimation.setDuration(ANIMA_DURATION);
			mTopBarAnimation.setAnimationListener(this);
			mTopBarContainer.startAnimation(mTopBarAnimation);
			// prepair bottom bar
			mBottomBarAnimation = new AnimationSet(true);
			mBottomBarAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f));
			mBottomBarAnimation.setDuration(ANIMA_DURATION);
			mBottomBarAnimation.setAnimationListener(this);
			mBottomBarContainer.startAnimation(mBottomBarAnimation);
		} else if (mUIBaseMode == MODE_UI_BASE_PAGE) {
			// prepair bottom bar
			mBottomBarAnimation = new AnimationSet(true);
			mBottomBarAnimation.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f));
			mBottomBarAnimation.setDuration(ANIMA_DURATION);
			mBottomBarAnimation.setAnimationListener(this);
			mBottomBarContainer.startAnimation(mBottomBarAnimation);
		}
	}

	/**
	 * 状态。进入锁定准备处理
	 */
	private void prepairBarLockAnimation() {
		// The bars run their own lock animations; they were given this view as animation listener
		// in addTopBar and addBottomBar.
		mTopBarContainer.prepairBarLockAnimation();
		mBottomBarContainer.prepairBarLockAnimation();
	}

	/**
	 * 状态。进入解锁准备处理
	 */
	private void prepairBarUnlockAnimation() {
		mTopBarContainer.prepairBarUnLockAnimation();
		mBottomBarContainer.prepairBarUnLockAnimation();
	}

	/**
	 * Shared by the top and bottom animations: the first to end moves the status to normal, and
	 * the second then finds a normal status and does nothing, so the move happens once.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (mUIStatus == STATUS_UI_HIDE_ANIM) {
			this.enterStatus(STATUS_UI_HIDE_NORMAL);
		} else if (mUIStatus == STATUS_UI_SHOW_ANIM) {
			this.enterStatus(STATUS_UI_SHOW_NORMAL);
		} else if (mUIStatus == STATUS_UI_LOCKED_ANIM) {
			this.enterStatus(STATUS_UI_SHOW_NORMAL);
		} else if (mUIStatus == STATUS_UI_UNLOCKED_ANIM) {
			this.enterStatus(STATUS_UI_SHOW_NORMAL);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * The lock button toggles the lock here and never reaches the outside listener; other clicks
	 * pass the getCanNotifyListener filter first.
	 */
	@Override
	public void onClick(View v) {
		if (v == mLockBtn) {
			if(mLockStatus == STATUS_LOCK_LOCKED){
				enterLockStatus(STATUS_LOCK_UNLOCKED);
			}else if(mLockStatus == STATUS_LOCK_UNLOCKED){
				enterLockStatus(STATUS_LOCK_LOCKED);
			}
		} else if (getCanNotifyListener(v) && mItemOnClickListener != null) {
			mItemOnClickListener.onClick(v);
		}
	}

	@Override
	public void onBtnStatusChanged(VideoMediaControllerStatusBtn status) {

		// Routes button states to the children that exist in the current mode; other modes ignore
		// the update.
		if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN) {
			mTopBarContainer.onBtnStatusChanged(status);
			mBottomBarContainer.onBtnStatusChanged(status);
			mDanmuSendBtn.setBtnStatus(status.danmuBtnSend);
		} else if (mUIBaseMode == MODE_UI_BASE_PAGE) {
			mLiteWndBtn.setBtnStatus(status.litewndBtnStatus);
			mBottomBarContainer.onBtnStatusChanged(status);
		}
	}

	@Override
	public void onProgressStatusChanged(VideoMediaControllerStatusProgress status) {
		// Only these two modes have a bottom bar to show progress.
		if (mUIBaseMode == MODE_UI_BASE_PAGE || mUIBaseMode == MODE_UI_BASE_FULLSCREEN) {
			mBottomBarContainer.onProgressStatusChanged(status);
		}
	}

	@Override
	public void onLoadingStatusChanged(VideoMediaControllerStatusLoading status) {
		LogUtils.d(TAG, "onLoadingStatusChanged " + status.attachText + " " + status.loadingPercent);

		// Percent and attach text are sent only when they differ from the cached values, while the
		// four error texts are sent on every call; nothing is stored without a center view.
		if (mLoadingView != null) {
			if (mLoadingStatus.loadingPercent != status.loadingPercent) {
				mLoadingView.setProgress(status.loadingPercent);
				mLoadingStatus.loadingPercent = status.loadingPercent;
			}
			if (StringUtils.compareString(mLoadingStatus.attachText, status.attachText) != 0) {
				mLoadingView.setAttachText(status.attachText);
				mLoadingStatus.attachText = status.attachText;
			}
			mLoadingView.setErrorText(status.errorTipsFirst, status.errorTipsSecond, status.errorTipsThird, status.errorTipsFourth);
		}
	}

	/**
	 * 把视图添加到播放器外层
	 */
	public void showAbsoluteView(View absoluteView, FrameLayout.LayoutParams layoutParms) {
		// A view that already has a parent is left alone; a new one is raised above the bars and
		// buttons so the latest one shown is on top.
		if (absoluteView != null && absoluteView.getParent() == null) {
			addView(absoluteView, layoutParms);
			absoluteView.bringToFront(); // 将最新开启的view放在最前面
			postInvalidate();
		}
	}

	/**
	 * 移除外部交由view workpanel对视图的管理
	 */
	public void dismissAbsoluteView(View absoluteView) {
		// Removes the view only when this panel is its parent; the argument must not be null
		// because it is dereferenced.
		if (absoluteView.getParent() == this) {
			removeView(absoluteView);
		}
	}

	/**
	 * 返回一个空的区域
	 */
	public Rect getDLNABtnRect() {
		// Always an empty rectangle at the origin.
		return new Rect(0, 0, 0, 0);
	}

	/**
	 * 返回底部栏清晰度按钮的区域
	 */
	public Rect getCalarityBtnRect() {
		// Needs a bottom bar, which is built only in the full-screen and page modes.
		return mBottomBarContainer.getCalarityBtnRect();
	}

	/**
	 * 设置控制面板电量与充电状态
	 */
	public boolean setBatteryStatus(int progress, boolean isCharge) {
		// Returns false when no top bar exists yet; the value is not kept, so the caller has to
		// send it again after the bar is built.
		if (mTopBarContainer != null) {
			mTopBarContainer.setBatteryStatus(progress, isCharge);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置控制面板内信号
	 */
	public boolean setNetWorkSymbol(Drawable drawable) {
		if (mTopBarContainer != null) {
			mTopBarContainer.setNetWorkSymbol(drawable);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 外层查询是否当前控制面板lock
	 */
	public boolean isLocked() {
		return mLockStatus == STATUS_LOCK_LOCKED;
	}

	/**
	 * 控制面板是否正在显示
	 * 
	 * @return true正在显示中，false没有显示
	 */
	public boolean isBarShown() {
		// The show animation counts as shown, while the hide animation does not.
		return mUIStatus == STATUS_UI_SHOW_NORMAL || mUIStatus == STATUS_UI_SHOW_ANIM;
	}

	// 视图触摸事件回调函数
	public void onSingleTapUp() {
		// Toggles the bar from either settled state; while an animation runs neither branch
		// matches, so the tap is ignored.
		if (mUIStatus == STATUS_UI_HIDE_NORMAL) {
			if (mUIBaseMode == MODE_UI_BASE_PAGE || mUIBaseMode == MODE_UI_BASE_FULLSCREEN) {
				showBar(true);
			}
		} else if (mUIStatus == STATUS_UI_SHOW_NORMAL) {
			if (mUIBaseMode == MODE_UI_BASE_PAGE || mUIBaseMode == MODE_UI_BASE_FULLSCREEN) {
				hideBar(true);
			}
		}
	}

	public void setItemOnClickListener(View.OnClickListener listener) {
		mItemOnClickListener = listener;
	}

	public void setSeekBarChangeListener(VideoSeekBar.OnSeekBarChangeListener l) {
		mSeekBarChangeListener = l;
	}

	/*
	 * 设置媒体控制面板的接口
	 */
	public void setMediaControllerViewListener(IMediaControllerViewListener l) {
		this.mListener = l;
	}

	@Override
	public void onProgressChanged(VideoSeekBar seekBar, int progress, boolean fromUser) {
		if (mSeekBarChangeListener != null) {
			mSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(VideoSeekBar seekBar) {
		if (mSeekBarChangeListener != null) {
			mSeekBarChangeListener.onStartTrackingTouch(seekBar);
		}
	}

	@Override
	public void onStopTrackingTouch(VideoSeekBar seekBar) {
		if (mSeekBarChangeListener != null) {
			mSeekBarChangeListener.onStopTrackingTouch(seekBar);
		}
	}

	public void setVideoTitle(String title, String secondTitle) {
		if (mTopBarContainer != null) {
			mTopBarContainer.setTitle(title, secondTitle);
		}
		mTitle = title;
		mScondTitle = secondTitle;
	}

	/**
	 * Stores the listener instead of handing it to View, so it is consulted only from onTouchEvent
	 * when neither the children nor the base class used the event.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener onTouchListener) {
		this.mOnTouchListener = onTouchListener;
	}

	public void setOnDispatchTouchListener(OnTouchListener onTouchListener) {
		this.mOnDispatchTouchListener = onTouchListener;
	}

	/**
	 * Kept the same way; dispatchKeyEvent asks it only for key events nothing else consumed.
	 */
	@Override
	public void setOnKeyListener(OnKeyListener onKeyListener) {
		this.mOnKeyListener = onKeyListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean bConsumed = false;
		if (mUIStatus == STATUS_UI_SHOW_NORMAL && mUIStatus == STATUS_UI_HIDE_NORMAL) {
			bConsumed = false;
		} else {
			// The base class handles the event first; outside the two init modes the stored touch
			// listener gets it as a fallback.
			bConsumed = super.onTouchEvent(event);
			if (mUIBaseMode != MODE_UI_BASE_INIT_PAGE && mUIBaseMode != MODE_UI_BASE_INIT_FULLSCREEN) {
				// 把moevevent又传给了workpanel
				LogUtils.d(TAG, "dispatchTouchEvent " + event.getAction() + " consume");
				if (!bConsumed && mOnTouchListener != null) {
					bConsumed = mOnTouchListener.onTouch(this, event);
				}
			}
		}
		return bConsumed;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The dispatch listener sees every event before normal dispatch, and its return value is
		// ignored, so it can only observe.
		if (mOnDispatchTouchListener != null) {
			mOnDispatchTouchListener.onTouch(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 防止多个视频切换，但是控制面板状态没有改变的问题
	 */
	public void clearChildrenAnimation() {
		// Stops running bar animations and forces the end state; a pending lock animation ends
		// shown and unlocked, because SHOW_NORMAL first applies the lock and enterLockStatus then
		// undoes it, firing both listener calls.
		if (mUIStatus == STATUS_UI_HIDE_ANIM || mUIStatus == STATUS_UI_SHOW_ANIM) {
			// clear child animation
			if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN) {
				mTopBarContainer.clearAnimation();
				mBottomBarContainer.clearAnimation();
			} else if (mUIBaseMode == MODE_UI_BASE_PAGE) {
				mBottomBarContainer.clearAnimation();
			}
			// clear parent state
			if (mUIStatus == STATUS_UI_HIDE_ANIM) {
				enterStatus(STATUS_UI_HIDE_NORMAL);
			} else if (mUIStatus == STATUS_UI_SHOW_ANIM) {
				enterStatus(STATUS_UI_SHOW_NORMAL);
			}
		} else if (mUIStatus == STATUS_UI_LOCKED_ANIM || mUIStatus == STATUS_UI_UNLOCKED_ANIM) {
			// clear child animation
			if (mUIBaseMode == MODE_UI_BASE_FULLSCREEN) {
				mTopBarContainer.clearAnimation();
				mBottomBarContainer.clearAnimation();
			}
			// clear parent animation
			enterStatus(STATUS_UI_SHOW_NORMAL);
			enterLockStatus(STATUS_LOCK_UNLOCKED);
		}
	}

	/**
	 * The normal key dispatch runs first; only an unconsumed event reaches the checks below.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 测试判断，back键按下只影响当前video ui
		boolean result = super.dispatchKeyEvent(event);
		if (result) { // 视图框架已消费该次事件
		} else {
			// While locked, releasing back toggles the bar through onSingleTapUp and counts as
			// consumed, so the key does not reach mOnKeyListener.
			if (mLockStatus == STATUS_LOCK_LOCKED && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				onSingleTapUp();// 模拟onTouch事件，让控制条显示
				result = true;
			}
			if (!result && mOnKeyListener != null) {
				result = mOnKeyListener.onKey(this, event.getKeyCode(), event);
			}
		}
		return result;
	}

	/**
	 * Enabling makes this view focusable in touch mode and requests focus so it receives keys;
	 * FOCUS_AFTER_DESCENDANTS lets a child take focus before it.
	 */
	private void setFocusEnable(boolean focusEnable) {
		if (mIsFocusEnable != focusEnable) {
			if (focusEnable) {
				this.setFocusable(true); // 视频父view控制焦点
				this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
				this.setFocusableInTouchMode(true);
				this.requestFocus();
			} else {
				this.setFocusable(false);
				this.setFocusableInTouchMode(false);
				this.clearFocus();
			}
			mIsFocusEnable = focusEnable;
		}

	}

	/*
	 * 是否可以响应按钮的点击事件
	 */
	private boolean getCanNotifyListener(View button) {
		// While the bar is not settled as shown, clicks from views with the listed ids are dropped
		// and every other id goes through; once shown, all clicks go through.
		if (mUIStatus != STATUS_UI_SHOW_NORMAL) {
			// 控制条未显示时，这些id的按钮点击不通知外层
			switch (button.getId()) {
			case 30:
			case 31:
			case 35:
			case 36:
			case 38:
			case 40:
			case 41:
				return false;
			default:
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * VISIBLE only in the settled shown status, so a view added during the show animation starts
	 * out GONE.
	 */
	int getCurrentTempVisiblity() {
		return mUIStatus == STATUS_UI_SHOW_NORMAL ? View.VISIBLE : View.GONE;
	}

	/**
	 * Needs the top bar, which only full-screen mode builds.
	 */
	public int getTopBarHeight() {
		return mTopBarContainer.getContentHeight();
	}

	/**
	 * Uses the bar's toolbar height, not the content height used when the bar was laid out.
	 */
	public int getBottomBarHeight() {
		return mBottomBarContainer.getToolbarHeight();
	}

}
