/*
 * Builds the splash as a clickable black layout filling its parent, with a loading view centred in
 * it that shows the wait-for-play text resource.
 */
package com.tencent.mtt.video.internal.player.ui.splash;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerCenterLoadingView;

public class VideoSplashView extends FrameLayout {
	VideoMediaControllerCenterLoadingView mLoadingView;
	
    public VideoSplashView(Context context) {
        super(context);
        // Being clickable, the splash consumes touches so they do not reach the views beneath it.
        setClickable(true);
        setId(57);
        setBackgroundColor(Color.BLACK);
        mLoadingView = new VideoMediaControllerCenterLoadingView(context,12);
        if (mLoadingView != null && mLoadingView.getParent() == null) {
	    	// The loading view is sized to its own content width and height and centred.
	    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mLoadingView.getContentWidth(), mLoadingView.getContentHeight());
	    	params.gravity = Gravity.CENTER;
	    	addView(mLoadingView,0,params);
	    	mLoadingView.setAttachText(TESResources.getString("video_progress_wait_for_play"));
    	}
    }
}
