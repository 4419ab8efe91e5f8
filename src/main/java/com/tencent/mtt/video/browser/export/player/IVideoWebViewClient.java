package com.tencent.mtt.video.browser.export.player;

import android.graphics.Bitmap;

/**
 * Gets the page events of an IVideoWebViewProxy.
 */
public interface IVideoWebViewClient {
	public void onPageStarted(String url, Bitmap favicon);

	public void onPageFinished(String url);

	/** Returns true when the module takes the URL instead of the web view loading it. */
	public boolean shouldOverrideUrlLoading(IVideoWebViewProxy webviewProxy, String url);

	public void onReceivedError(int errorCode, String description, String failingUrl);
}
