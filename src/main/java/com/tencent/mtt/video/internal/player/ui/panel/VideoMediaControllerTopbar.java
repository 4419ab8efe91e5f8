/*
 * Builds the video player's top bar as a FrameLayout with two stacked children: a status strip at
 * the top, mSystemHeight tall, and below it a horizontal row mTitleBarHeight tall. The row holds a
 * back button, the title, a flexible blank, a small-window button and a menu button. Button clicks
 * go to the listener passed to the constructor, and the buttons are told apart by their ids. Lock
 * mode hides the row and shrinks the bar to the strip's height. The row's fade animations report
 * their events through this class to an optional outside listener. Battery and network setters
 * pass through to the status strip, and the clock is refreshed each time the bar becomes visible.
 * The bar reports every touch as handled.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;
import com.tencent.mtt.video.internal.player.ui.base.VideoTextButton;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerStatusBtn.IBtnStatusChangedListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoMediaControllerTopbar extends FrameLayout implements AnimationListener, IBtnStatusChangedListener {

    VideoMediaControllerSystemStatusView mSystemStatusView;
    TextView mTitle;
    VideoTextButton mLiteWndBtn;
    VideoImageButton mMenuBtn;
    VideoTextButton mRecommendBtn;
    VideoImageButton mBackBtn;
    LinearLayout mTopBarBtnContainer;

    public final int mHeight = TESResources.getDimensionPixelSize("video_dp_67");//整个titlebar的高度

    public final int mSystemHeight = TESResources.getDimensionPixelSize("video_dp_20");//顶部状态栏的高度
    /**
     * Height of the button row, which sits beneath the status strip.
     */
    public final int mTitleBarHeight = mHeight - mSystemHeight;//不含顶部状态栏的标题栏高度
    public final int mBtnPadding = TESResources.getDimensionPixelSize("video_dp_18");//按钮两侧的内边距
    public final int mHorPadding = TESResources.getDimensionPixelSize("video_dp_20");//横向的边距大小

    SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
    Context mContext;
    OnClickListener mClickListener;


    private AnimationSet mTopBarBtnAnimation;
    private AnimationListener mAnimationListener;
    /**
     * The status strip and button row are created in that order. Both are positioned by gravity
     * within the same FrameLayout, the strip at the top and the row at the bottom.
     */
    public VideoMediaControllerTopbar(Context context, View.OnClickListener clickListener) {
        super(context);
        mContext = context;
        mClickListener = clickListener;
        setClickable(true);

        // background
        setBackgroundDrawable(TESResources.getDrawable("video_bar_bg"));

        initSystemStatusBar();

        initBtnContainer();
    }

    /**
     * Locked: the row is removed from layout and the bar shrinks to the status strip's height.
     * Before the bar has layout params (not yet added to a parent), only the row's visibility
     * changes.
     */
    public void setLockStatus(boolean isLock) {
        mTopBarBtnContainer.setVisibility(isLock ? View.GONE : View.VISIBLE);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = isLock ? mSystemHeight : mHeight;
            setLayoutParams(params);
        }
    }

    public void setAnimationListener(AnimationListener animationListener) {
        mAnimationListener = animationListener;
    }

    /**
     * Fades the row out over 100 ms. The animation changes only how the row is drawn; its
     * visibility and the bar's height stay the same until setLockStatus is called. The events are
     * passed on through this class's listener methods.
     */
    public void prepairBarLockAnimation() {
        mTopBarBtnAnimation = new AnimationSet(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        mTopBarBtnAnimation.addAnimation(alphaAnimation);
        mTopBarBtnAnimation.setDuration(100);
        mTopBarBtnAnimation.setAnimationListener(this);
        mTopBarBtnContainer.startAnimation(mTopBarBtnAnimation);
    }


    /**
     * Mirror of the lock fade: the row fades in from transparent over 100 ms.
     */
    public void prepairBarUnLockAnimation() {
        mTopBarBtnAnimation = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        mTopBarBtnAnimation.addAnimation(alphaAnimation);
        mTopBarBtnAnimation.setDuration(100);
        mTopBarBtnAnimation.setAnimationListener(this);
        mTopBarBtnContainer.startAnimation(mTopBarBtnAnimation);
    }


    private void initSystemStatusBar() {
        mSystemStatusView = new VideoMediaControllerSystemStatusView(mContext);
        FrameLayout.LayoutParams systemStatusParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mSystemHeight);
        systemStatusParams.gravity = Gravity.TOP | Gravity.LEFT;
        addView(mSystemStatusView, systemStatusParams);

        // Initial values for the strip: half battery, not charging, the current time and the wifi
        // icon. The battery and network setters replace them later.
        mSystemStatusView.setBattaryLevel(50, false);
        mSystemStatusView.setTimeText(getCurrentTimeStr());
        mSystemStatusView.setNetworkDrawable(TESResources.getDrawable("video_network_wifi"));
    }


    private void initBtnContainer() {
        // The container gets this side padding and each button adds mBtnPadding of its own, so the
        // visible content sits mHorPadding from the bar's edges.
        int sidePaddingValue = mHorPadding - mBtnPadding;
        mTopBarBtnContainer = new LinearLayout(mContext);
        mTopBarBtnContainer.setOrientation(LinearLayout.HORIZONTAL);

        //返回按钮
        LinearLayout.LayoutParams cellParams;
        mBackBtn = new VideoImageButton(mContext);
        mBackBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mBackBtn.setImageDrawable("video_back");
        mBackBtn.setOnClickListener(mClickListener);
        mBackBtn.setId(32);


        // Cell width is the icon content plus mBtnPadding on each side; height fills the row.
        cellParams = new LinearLayout.LayoutParams(mBackBtn.getContentWidth() + (mBtnPadding * 2), mTitleBarHeight);
        mTopBarBtnContainer.addView(mBackBtn, cellParams);

        // title
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The title width below is sized from the display width, not from this bar's measured
        // width.
        int scrWidth = wm.getDefaultDisplay().getWidth();
        int titleTextSize = TESResources.getDimensionPixelSize("video_dp_15");//title的字体大小
        int titleTextColor = TESResources.getColor("video_topbar_text_title_normal");//title字体的颜色

        mTitle = new TextView(mContext);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        mTitle.setTextColor(titleTextColor);
        // Long titles stay on one line with the middle replaced by an ellipsis.
        mTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        mTitle.setSingleLine();
        mTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // cellParams still holds the back button's params here, so the title width is half the
        // screen minus the back cell. For example, 1080 / 2 - 120 = 420. Reordering these lines
        // would change the result.
        cellParams = new LinearLayout.LayoutParams(scrWidth / 2 - cellParams.width, mTitleBarHeight);
        cellParams.leftMargin = sidePaddingValue;
        mTopBarBtnContainer.addView(mTitle, cellParams);


        // blank
        View blank = new View(mContext);
        // Zero width with weight 1 lets the blank take all leftover width, pushing the
        // small-window and menu buttons to the right edge.
        cellParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        cellParams.weight = 1;

        mTopBarBtnContainer.addView(blank, cellParams);

        //小窗口
        mLiteWndBtn = new VideoTextButton(mContext);
        mLiteWndBtn.setText(TESResources.getString("video_top_bar_small_wnd_btn"));
        mLiteWndBtn.setOnClickListener(mClickListener);
        mLiteWndBtn.setId(33);

        cellParams = new LinearLayout.LayoutParams(mLiteWndBtn.getContentWidth() + (mBtnPadding * 2), mTitleBarHeight);
        mTopBarBtnContainer.addView(mLiteWndBtn, cellParams);


        //菜单按钮
        mMenuBtn = new VideoImageButton(mContext);
        mMenuBtn.setImageDrawable("video_menu_btn_fg");
        mMenuBtn.setOnClickListener(mClickListener);
        mMenuBtn.setId(35);

        cellParams = new LinearLayout.LayoutParams(mMenuBtn.getContentWidth() + mBtnPadding * 2, mTitleBarHeight);
        mTopBarBtnContainer.addView(mMenuBtn, cellParams);

        mTopBarBtnContainer.setPadding(sidePaddingValue, 0, sidePaddingValue, 0);

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mTitleBarHeight);
        // Bottom gravity puts the row under the status strip, which is top-aligned.
        containerParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        addView(mTopBarBtnContainer, containerParams);
    }

    /**
     * The three animation callbacks only forward to the outside listener, and do nothing when none
     * is set.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (mAnimationListener != null)
            mAnimationListener.onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (mAnimationListener != null)
            mAnimationListener.onAnimationRepeat(animation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (mAnimationListener != null)
            mAnimationListener.onAnimationStart(animation);
    }

    /**
     * Copies the button states from the shared status object onto the small-window and menu
     * buttons.
     */
    @Override
    public void onBtnStatusChanged(VideoMediaControllerStatusBtn statusBtn) {
        mLiteWndBtn.setBtnStatus(statusBtn.litewndBtnStatus);
        mLiteWndBtn.setBtnStatus(statusBtn.litewndBtnStatus);
        mMenuBtn.setBtnStatus(statusBtn.menuBtnStatus);
    }

    /**
     * Always returns the full height, even when lock mode has shrunk the layout height.
     */
    public int getContentHeight() {
        return mHeight;
    }

    /**
     * The value is treated as a battery level and clamped to 0..100 by the status strip.
     */
    public void setBatteryStatus(int status, boolean isCharging) {
        mSystemStatusView.setBattaryLevel(status, isCharging);
    }

    public void setNetWorkSymbol(Drawable symbol) {
        mSystemStatusView.setNetworkDrawable(symbol);
    }


    /**
     * Children still receive the event through super, but the bar always reports it as handled.
     * The rest of the gesture is then delivered here and does not reach views behind the bar.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        return true;
    }


    public void setTitle(String title, String channel) {
        mTitle.setText(title);
    }

    /**
     * Formats the current time as 24-hour hours and minutes, for example 14:05.
     */
    private String getCurrentTimeStr() {
        return mTimeFormat.format(new Date(System.currentTimeMillis()));
    }

    @Override
    public void setVisibility(int visibility) {        
        // The clock is refreshed only when the bar changes from hidden to visible, since nothing
        // here updates it while hidden. An unchanged string is skipped by setTimeText.
        if (visibility == View.VISIBLE && visibility != getVisibility()) {
            mSystemStatusView.setTimeText(getCurrentTimeStr());
        }
        super.setVisibility(visibility);
    }
}
