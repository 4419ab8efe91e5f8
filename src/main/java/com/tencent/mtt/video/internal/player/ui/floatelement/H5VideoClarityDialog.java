/*
 * A popup dialog that wraps an H5VideoMenuView listing the given titles and ids, with a fixed
 * width read from resources. The controller reads getContentTotalWidth and getContentTotalHeight
 * to compute a top-left point and passes it to setPopupPoint before calling show. show then places
 * the window at that point. Enter and exit animations run on the menu view.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;

import java.util.ArrayList;

public class H5VideoClarityDialog extends VideoDialogBase {

	/**
	 * Dialog Content View
	 */
	private H5VideoMenuView mContentView;

	/**
	 * Dialog RootView
	 */
	private FrameLayout mRootView;
	
	/**
	 * Top-left corner of the window in window coordinates; stays at (0, 0) if setPopupPoint is
	 * never called.
	 */
	public Point mClickPoint = new Point(0,0);
	
	/**
	 * Read from video_hd_pop_menu_width and used for the menu view's width, the window width and
	 * the controller's centring.
	 */
	private int mWidth = 0;


	public H5VideoClarityDialog(IH5VideoMediaController mediaController, Context context,
			int selectedId, ArrayList<String> items,
			ArrayList<Integer> ids, View.OnClickListener onClickLis, int height) {
		super(mediaController,context);
		mWidth = TESResources.getDimensionPixelSize("video_hd_pop_menu_width");
		mContentView = new H5VideoMenuView(context,items,ids,onClickLis,height);
		// Highlights the entry matching the current clarity before the dialog appears.
		mContentView.setSelectItem(selectedId);
		mContentView.setItemGravityCenter();
		mContentView.setBackgroundDrawable(TESResources.getDrawable("video_pop_clarity_bg"));
		mRootView = new FrameLayout(context);
		// The menu gets the fixed width and wraps its height, while the root frame spans the
		// window width.
		mRootView.addView(mContentView, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(mRootView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setAnimation(getEnterAnimation(),getExitAnimation());
		setAnimationView(mContentView);
	}

	private Animation getEnterAnimation(){
		Animation anim=TESResources.getAnimation("video_clarity_showing_enter_anim");
		// Plays once.
		anim.setRepeatCount(0);
		return anim;
	}

	private Animation getExitAnimation(){
		Animation anim=TESResources.getAnimation("video_clarity_showing_exit_anim");

		return anim;
	}

	/**
	 * Used by the controller to place the dialog above the button.
	 */
	public int getContentTotalHeight() {
		return mContentView.getTotalHeight();
	}
	public int getContentTotalWidth(){
		return mWidth;
	}
	public void setSelectItem(int btnId){
		mContentView.setSelectItem(btnId);
	}
	public void setPopupPoint(Point point){
		mClickPoint = point;
	}
	
	@Override
	public void show(){
		 //set Position Here
        WindowManager.LayoutParams p = getAttributes();
        // Top-left gravity makes x and y offsets from the left and top edges, matching the point
        // computed by the controller.
        p.gravity = Gravity.NO_GRAVITY | Gravity.LEFT | Gravity.TOP;
        p.x = mClickPoint.x;
        p.y = mClickPoint.y;
        // Set before super.show so the window opens with the fixed width.
        p.width = mWidth;
        super.show();
	}
}
