/*
 * A popup window that holds an H5VideoMenuView and is placed by absolute top-left coordinates. The
 * constructor builds the rows and reads the width from a resource. The controller calls
 * setPopupPoint before show(), and show() copies that point and the width into the window
 * attributes. setAnimationStyle picks the enter and exit animations, and the back key closes the
 * menu.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;

import java.util.ArrayList;

public class H5VideoMenuDialog extends VideoDialogBase {
	private static final String TAG = "H5VideoMenuDialog";
	
	public final static int ANIMATION_STYLE_SCALE = 0;			
	public final static int ANIMATION_STYLE_RIGHT_MOVE = 1;  
	
	private H5VideoMenuView mContentView;
	/**
	 * Holds the Point passed to setPopupPoint itself, not a copy; the controller also hands this
	 * Point to the next submenu.
	 */
	public Point mClickPoint = new Point(0,0);
	/**
	 * Used as the window width in show() and reported as the content width, so calcDialogPoint can
	 * place the menu without measuring it.
	 */
	private int mWidth = 0;
	public int mID = -1;
	public int mAnimationStyle = ANIMATION_STYLE_SCALE;
	public int mGravity = Gravity.LEFT | Gravity.TOP;	

	public H5VideoMenuDialog(H5VideoMediaController mediaController, Context context,
			int defaultSelected, ArrayList<String> items,
			ArrayList<Integer> itemIds, View.OnClickListener listener, int freeHeigh) {
		super(mediaController, context);
        mWidth = TESResources.getDimensionPixelSize("video_menu_item_width");
		mContentView = new H5VideoMenuView(context, items, itemIds, listener, freeHeigh);
		mContentView.setSelectItem(defaultSelected);
		mContentView.setBackgroundDrawable(TESResources.getDrawable("video_pop_menu_bg"));
		this.setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Also stores the width in mWidth, so the next show() does not reset the window to the old
	 * width.
	 */
	public void setItemWidth(int width){
	    ViewGroup.LayoutParams params = getAttributes();
	    params.width = width;
	    mWidth = width;
	}
	
	public void setPopupPoint(Point point){
		mClickPoint = point;
	}
	
	@Override
	public void show() {
		// The gravity is set to left and top so that x and y measure from the window's top-left
		// corner.
		WindowManager.LayoutParams paras = this.getAttributes();
		paras.gravity = Gravity.LEFT | Gravity.TOP;
		paras.x = mClickPoint.x;
		paras.y = mClickPoint.y;				
		paras.width = mWidth;
		super.show();
	}

	public int getContentTotalHeight() {
        return mContentView.getTotalHeight();
    }
	
	public int getContentTotalWidth() {
	    return mWidth;
	}
	
	public void setSelectItem(int btnID){
		mContentView.setSelectItem(btnID);
	}

	/**
	 * Must be called for any animation to be installed; the constructor sets none.
	 */
	public void setAnimationStyle(int sytle){
		mAnimationStyle = sytle;
		this.setAnimation(this.getEnterAnimation(), this.getExitAnimation());
	}
	
	private Animation getEnterAnimation() {
		Animation showAnimation = this.mAnimationStyle == ANIMATION_STYLE_RIGHT_MOVE?
				TESResources.getAnimation("video_sub_menu_showing_enter_anim"):
					TESResources.getAnimation("video_menu_showing_enter_anim");
		// A repeat count of 0 plays the animation once.
		showAnimation.setRepeatCount(0);
		return showAnimation;
	}
	
	private Animation getExitAnimation() {
		Animation exitAnimation = this.mAnimationStyle == ANIMATION_STYLE_RIGHT_MOVE?
				TESResources.getAnimation("video_sub_menu_showing_exit_anim"):
					TESResources.getAnimation("video_menu_showing_exit_anim");
		exitAnimation.setRepeatCount(0);
		return exitAnimation;
	}
	
	@Override
	protected void doDismiss(){
	    super.doDismiss();
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The back key closes only the menu and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.dismiss();
			return true;
		}
		return super.onKey(dialog, keyCode, event);
	}
}
