/*
 * Stand-in for the host browser's common library: an HTTP request (URL, method, headers, user
 * agent, referer, cookie) that a Requester executes.
 */
package com.tencent.common.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class MttRequestBase {

	public static final byte REQUEST_METHOD_GET = 0;
	public static final byte REQUEST_METHOD_POST = 1;
	public static final byte REQUEST_METHOD_HEAD = 2;

	private String mUrl;
	private byte mMethod = REQUEST_METHOD_GET;
	private String mUserAgent;
	private String mReferer;
	private String mCookie;
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setMethod(byte method) {
		mMethod = method;
	}

	String getMethodName() {
		switch (mMethod) {
		case REQUEST_METHOD_POST:
			return "POST";
		case REQUEST_METHOD_HEAD:
			return "HEAD";
		default:
			return "GET";
		}
	}

	public void setUserAgent(String ua) {
		mUserAgent = ua;
	}

	String getUserAgent() {
		return mUserAgent;
	}

	public void setReferer(String referer) {
		mReferer = referer;
	}

	String getReferer() {
		return mReferer;
	}

	public void setCookie(String cookie) {
		mCookie = cookie;
	}

	public String getCookie() {
		return mCookie;
	}

	/** Sets a header, replacing an earlier value of the same name. */
	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public void removeHeader(String name) {
		mHeaders.remove(name);
	}

	Map<String, String> getHeaders() {
		return mHeaders;
	}
}
