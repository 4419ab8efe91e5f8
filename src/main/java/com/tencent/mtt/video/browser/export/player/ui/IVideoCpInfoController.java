package com.tencent.mtt.video.browser.export.player.ui;

import android.os.Bundle;

/**
 * The host's content-provider controller: what a video's provider handles itself. Each call gets
 * a Bundle with the video's "cp_info".
 */
public interface IVideoCpInfoController {
	/** Whether the provider handles the feature (1 download, 2 clarity). */
	public boolean can(int feature, Bundle bundle);

	/** The provider's clarity count for the video, 0 when it gives none. */
	public int getClarity(Bundle bundle);

	/** Hands an action to the provider: "action_type" 1 download, 2 clarity ("clarity", "position"). */
	public void reqCpAction(Bundle bundle);
}
