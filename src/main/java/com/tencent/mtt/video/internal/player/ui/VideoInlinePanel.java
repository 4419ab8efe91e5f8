/*
 * A transparent overlay for an inline video holds two buttons: a centred play button and a
 * right-aligned button that switches to a small window. Clicks go to the player or to the media
 * controller. The buttons are built once in the constructor but are not attached until
 * updateUIState adds or removes them for the player state. setPlayer must be called before
 * updateUIState or any click, because both use mPlayer without a null check. Every constructor
 * call writes the shared static sizes from resources.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

public class VideoInlinePanel extends FrameLayout implements
		View.OnClickListener
{
	/**
	 * These sizes are static and start with defaults, but each constructor overwrites them from
	 * resources, so every panel sees the values from the last one built.
	 */
	public static int FUNCS_BTN_WITDH = 150;
	public static int FUNCS_BTN_HEIGHT = 120;
	public static int EXPAND_BTN_HEIGHT = 0;
	public static int EXPAND_BTN_WIDTH = 0;
	public static int FUNCS_CONTAINER_HEIGHT = 0;
	public static final int ID_FULL_SCREEN = 2;
	public static final int ID_LITE_WND = 4;
	public static final int ID_DOWNLOAD = 3;
	private static final int ID_DROP_DOWN = 1;
	private static final int ID_BTN_PLAY = 5;
	/**
	 * Every click removes this message and posts it again.
	 */
	private static final int MSG_HIDE_CONTROLS = 1;
	private static final int ANIMA_DURATION = 90;

	static final float HIDE_POPORTION = 2.5f;

	static final float ALPHA_0_5 = 0.6f;
	static final float ALPHA_1_0 = 1.0f;
	static final int FUNCS_BTNS_COUNTS = 3;

	private static final int ALPHA_DURATION = 160;

	Handler mHandler = null;
	protected String TAG = "VideoInlinePanel";

	H5VideoPlayer mPlayer;

	private Button mLiteWndBtn;
	private ImageButton mTriggerPlayBtn;
	private ImageButton mPullOutBtn;
	private Context mContext;
	private AnimationSet mPullOutAnimation;
	private AnimationSet mBackInAnimation;

	public VideoInlinePanel(Context context)
	{
		super(context);
		// The handler is bound to the main looper, so delayed messages run on the UI thread
		// whichever thread builds the panel.
		mHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				int id = msg.what;

			}
		};

		mContext = context;
		FUNCS_BTN_WITDH = TESResources.getDimensionPixelSize("video_inline_func_btns_width");
		FUNCS_BTN_HEIGHT = TESResources.getDimensionPixelSize("video_inline_expand_btns_height");
		EXPAND_BTN_HEIGHT = TESResources.getDimensionPixelSize("video_inline_expand_btns_height");
		EXPAND_BTN_WIDTH = TESResources.getDimensionPixelSize("video_inline_expand_btns_width");
		// The height is one button height times three; a height of 40 px gives 120 px.
		FUNCS_CONTAINER_HEIGHT = FUNCS_BTN_HEIGHT * FUNCS_BTNS_COUNTS;
		// mContext is assigned above this call because initTriggerPlayBtn builds its button from
		// mContext.
		initContent();
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * updateUIState and onClick use this player directly, so set it before either can run.
	 */
	public void setPlayer(H5VideoPlayer player)
	{
		mPlayer = player;
	}

	/*
	 * 切换到小窗播放的按钮
	 */
	public static Button createLiteWndBtn(Context ctx, String text, int id,
			OnClickListener mOnClickListener)
	{

		// The button is square, with sides of the video_dp_32 dimension, and sits centred
		// vertically at the right edge.
		Button btn = new Button(ctx);
		int margin = TESResources.getDimensionPixelSize("video_dp_32");
		FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(margin, margin);
		btnParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		btnParams.rightMargin = TESResources.getDimensionPixelSize("video_dp_5");
		btn.setLayoutParams(btnParams);
		btn.setText(text);
		btn.setId(id);
		btn.setBackgroundColor(Color.TRANSPARENT);
		int blue_color = Color.rgb(36, 139, 242);
		// ColorStateList uses the first state set that matches: pressed or focused gives blue, and
		// the empty set matches anything else, giving white, so the empty set must come last.
		ColorStateList textColors = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[] { android.R.attr.state_focused }, new int[] {} },
				new int[] { blue_color, blue_color, Color.WHITE });
		btn.setTextColor(textColors);

		btn.setOnClickListener(mOnClickListener);
		// The resource is already a pixel size, so COMPLEX_UNIT_PX keeps it from being scaled a
		// second time.
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				TESResources.getDimensionPixelSize("video_inline_func_btns_text_size"));
		btn.setPadding(0, 0, 0, 0);
		// This drawable replaces the transparent background colour set earlier, because the last
		// background call wins.
		btn.setBackgroundDrawable(TESResources.getDrawable("video_inline_lite_bg"));

		return btn;
	}

	/**
	 * Both buttons are created with this panel as their click listener, but neither is added here.
	 */
	void initContent()
	{
		initTriggerPlayBtn();
		mLiteWndBtn = createLiteWndBtn(getContext(), TESResources.getString("video_switch_win"), ID_LITE_WND,
				this);
	}

	public void initTriggerPlayBtn()
	{
		mTriggerPlayBtn = new ImageButton(mContext);
		FrameLayout.LayoutParams playBtnParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		playBtnParams.gravity = Gravity.CENTER;
		mTriggerPlayBtn.setLayoutParams(playBtnParams);
		mTriggerPlayBtn.setId(ID_BTN_PLAY);
		mTriggerPlayBtn.setImageDrawable(TESResources.getDrawable("video_mid_play_fullscreen"));
		mTriggerPlayBtn.setOnClickListener(this);
		mTriggerPlayBtn.setBackgroundColor(Color.TRANSPARENT);
	}

	void showFuncsBtns()
	{
		removeView(mPullOutBtn);
	}

	/**
	 * A child is added only when it has no parent, so updateUIState can call this again and again
	 * without addView throwing for a view that is already attached. A null parent or child does
	 * nothing.
	 */
	void addCtrl(ViewGroup parent, View child)
	{
		if (child != null && child.getParent() == null && parent != null)
		{
			parent.addView(child);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Removing the pending message before posting it again restarts the 5000 ms delay from the
		// latest click.
		mHandler.removeMessages(MSG_HIDE_CONTROLS);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5000);

		int vid = v.getId();
		switch (vid)
		{
		case ID_LITE_WND:
			mPlayer.switchScreen(103);

			break;
		case ID_FULL_SCREEN:
			mPlayer.switchScreen(102);

			break;

		case ID_DROP_DOWN:

			mPullOutBtn.startAnimation(mPullOutAnimation);
			break;

		// The media controller must be set through setH5VideoMediaController before this button is
		// clicked.
		case ID_DOWNLOAD:
			mH5VideoMediaController.requestDonwload();
			break;
		case ID_BTN_PLAY:
			// The trigger mode is set before dispatchPlay so the play request goes out with it.
			mPlayer.setTriggerMode(2);
			mPlayer.dispatchPlay();

			break;
		default:
			break;
		}

	}

	private H5VideoMediaController mH5VideoMediaController;

	public void setH5VideoMediaController(H5VideoMediaController videoMediaController)
	{
		mH5VideoMediaController = videoMediaController;
	}

	public void updateUIState(int playerState)
	{
		// State 0 shows the centred play button. Any other state removes it, and removeView does
		// nothing if the button is not a child.
		switch (playerState)
		{
		case 0:
			addCtrl(this, mTriggerPlayBtn);
			break;
		default:
			removeView(mTriggerPlayBtn);
			break;
		}
		// The small-window button is added when the player allows it, but it is never removed
		// here, so once shown it stays.
		if (mPlayer.canLiteModePlay())
		{
			addCtrl(this, mLiteWndBtn);
		}

	}

}
