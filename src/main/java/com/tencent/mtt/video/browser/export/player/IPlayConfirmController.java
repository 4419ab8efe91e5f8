package com.tencent.mtt.video.browser.export.player;

/**
 * The host's confirm dialogs before playing or downloading over a mobile network
 * (IH5VideoQbAbilityControllerHolder.getPlayerConfirmController). The answers go to the
 * OnPlayConfirmListener it was made with. Dialog types: 1 decoder plug-in download (msg: its size
 * in MB), 2 continue playing, 3 play, 4 prepare.
 */
public interface IPlayConfirmController {
	public void showConfirmDlg(int type, String msg);

	public void dismiss();

	public boolean isShowing(int type);

	public boolean isAlertDialogShowing();
}
