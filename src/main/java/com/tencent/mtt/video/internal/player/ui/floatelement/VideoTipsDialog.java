/*
 * Wraps an H5VideoTipsView for the given tip type in a VideoDialogBase window sized by the view's
 * getContentWidth and getContentHeight. The window is set non-touchable and non-focusable and
 * anchored at the top centre, and updateTextTip passes new text and icon straight to the view.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;

public class VideoTipsDialog extends VideoDialogBase {
	
	private Context mContext;
	private H5VideoTipsView mContentView;
	
	public VideoTipsDialog(IH5VideoMediaController mediacontroller, Context context, int type) {
		
		super(mediacontroller, context);
		mContext = context;
		
		mContentView = new H5VideoTipsView(context, type);
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
			mContentView.getContentWidth(), mContentView.getContentHeight());
		setContentView(mContentView, containerParams);
		setCanceledOnTouchOutside(false);
		setConsumeTouchEventOutSide(false);
		setTouchable(false);
		setFocusable(false);
		int opY = 0;
		// The vertical offset depends on whether the player is fullscreen.
		if(mMediaController.isFullscreen()){
			opY = TESResources.getDimensionPixelSize("video_tips_top_margin");		
		}else{
			opY = TESResources.getDimensionPixelSize("video_progresshint_page_topoffset");
		}
		
		WindowManager.LayoutParams lp = getAttributes();
		// If getAttributes() returns null, the window keeps its default placement.
		if(lp != null){
			lp.y= opY;
			lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;	
		}
		
	}
	
	public void updateTextTip(String text, String imageId) {		
		mContentView.updateTextTip(text, imageId);
	}
}
