package com.tencent.mtt.video.browser.export.player.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The player's media controller panel as its ability controllers and dialogs see it: the state of
 * the video, the panel and the player actions they trigger.
 */
public interface IH5VideoMediaController {
	public Context getActivityContext();

	public Context getApplicationContext();

	public void hidePanel();

	public void showPanel();

	/** Shows a short text over the video. */
	public void makeText(String text);

	public boolean isLiveStreaming();

	public boolean isLocalVideo();

	public boolean isFullscreen();

	public String getVideoUrl();

	public String getWebUrl();

	public String getVideoTitle();

	public void doExitPlay(boolean bFlag);

	public void dispatchPlay();

	public Boolean isPlaying();

	public int getCurrentPosition();

	public int getDuration();

	public int getCurrentHDClarity();

	public int getHDClarityCount();

	public void doSwitchHDWithClarity(int nClarity);

	/** The panel's size. */
	public int getWidth();

	public int getHeight();

	public void showAbsoluteView(View v, FrameLayout.LayoutParams lp);

	public void dismissAbsoluteView(View v);

	/** Sets the state of the panel's button with the given item id. */
	public void setControllerBtnStatus(int itemId, int itemStatus);

	/** A controller joins the panel: hiding the panel then hides what the controller shows. */
	public void registerController(VideoMediaAbilityControllerBase controller);

	/** A registered controller shows: the others close what they show. */
	public void onMediaAbilityControllerShow(VideoMediaAbilityControllerBase controller);
}
