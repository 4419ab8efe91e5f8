package com.tencent.mtt.video.browser.export.player;

import android.view.View;

/**
 * A web view the host lends the module (IH5VideoProxy.getH5VideoWebViewProxy), e.g. for the
 * recommendation page shown over the video.
 */
public interface IVideoWebViewProxy {
	public View getView();

	public void loadUrl(String url);

	public void setVideoWebViewClient(IVideoWebViewClient client);

	public void addJavascriptInterface(Object object, String name);

	public void destroy();
}
