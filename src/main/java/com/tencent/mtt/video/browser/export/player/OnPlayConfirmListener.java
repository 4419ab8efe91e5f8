package com.tencent.mtt.video.browser.export.player;

/**
 * The user's answers to the IPlayConfirmController dialogs. count is how many times the user has
 * confirmed; the first confirmation starts the confirmation's expiry time.
 */
public interface OnPlayConfirmListener {
	public void onDownloadSoConfirmed();

	public void onDownloadSoCanceled();

	public void onContinuePlay(int count);

	public void onContinuePlayCanceled();

	public void onPlayConfirmed(int count);

	public void onPlayCanceled();

	public void onPrepareConfirmed(int count);

	public void onPrepareCanceled();
}
