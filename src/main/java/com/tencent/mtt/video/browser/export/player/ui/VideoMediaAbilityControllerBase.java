package com.tencent.mtt.video.browser.export.player.ui;

import android.content.Context;

/**
 * A feature of the media controller panel that shows its own UI over the video (a dialog, a
 * list), such as the clarity and menu dialogs or the host's episode, share and download
 * controllers. It registers with its media controller when made, so that hiding the panel
 * cancels it, and request() tells the media controller that it shows, so that the others close.
 */
public abstract class VideoMediaAbilityControllerBase {
	protected Context mContext;
	protected IH5VideoMediaController mMediaController;

	public VideoMediaAbilityControllerBase(Context context, IH5VideoMediaController mediaController) {
		mContext = context;
		mMediaController = mediaController;
		if (mMediaController != null) {
			mMediaController.registerController(this);
		}
	}

	/**
	 * Shows the controller's UI for the given data. Subclasses call super.request first.
	 */
	public void request(Object data) {
		if (mMediaController != null) {
			mMediaController.onMediaAbilityControllerShow(this);
		}
	}

	/** Closes what the controller shows. */
	public abstract void cancel();

	/** The media controller is going away. */
	public abstract void destory();
}
