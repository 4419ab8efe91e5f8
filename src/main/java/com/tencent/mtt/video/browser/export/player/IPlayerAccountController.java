package com.tencent.mtt.video.browser.export.player;

import android.graphics.Bitmap;

/**
 * The host's user account, as the danmu needs it: the sign-in dialog and the user's icon.
 */
public interface IPlayerAccountController {
	public void showAccountDlg();

	/** The signed-in user's icon at the given size, or null. */
	public Bitmap getUserIcon(int width, int height);
}
