/*
 * Stand-in for the host browser's common library: executes an MttRequestBase over HTTP.
 */
package com.tencent.common.http;

public abstract class Requester {

	protected int mReadTimeout = 30000;
	protected int mConnectTimeout = 30000;
	protected boolean mCookieEnable = false;
	protected boolean mDisableProxy = false;

	public void setReadTimeout(int ms) {
		mReadTimeout = ms;
	}

	public void setConnectTimeout(int ms) {
		mConnectTimeout = ms;
	}

	/** With cookies enabled the request's cookie is sent and the response's Set-Cookie values kept. */
	public void setCookieEnable(boolean enable) {
		mCookieEnable = enable;
	}

	/** Connects directly, even when the system names a proxy. */
	public void setDisableProxy(boolean disable) {
		mDisableProxy = disable;
	}

	/** Sends the request and answers its response; redirects are returned, not followed. */
	public abstract MttResponse execute(MttRequestBase request) throws Exception;

	/** Releases the connection of the last execute. */
	public abstract void close();
}
