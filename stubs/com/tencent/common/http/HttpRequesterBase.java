/*
 * Stand-in for the host browser's common library: the Requester over HttpURLConnection.
 */
package com.tencent.common.http;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpRequesterBase extends Requester {

	private HttpURLConnection mConnection;

	@Override
	public MttResponse execute(MttRequestBase request) throws IOException {
		close();
		URL url = new URL(request.getUrl());
		HttpURLConnection conn = (HttpURLConnection) (mDisableProxy ? url.openConnection(Proxy.NO_PROXY)
				: url.openConnection());
		mConnection = conn;
		conn.setInstanceFollowRedirects(false);
		conn.setConnectTimeout(mConnectTimeout);
		conn.setReadTimeout(mReadTimeout);
		conn.setUseCaches(false);
		conn.setRequestMethod(request.getMethodName());
		if (!TextUtils.isEmpty(request.getUserAgent())) {
			conn.setRequestProperty("User-Agent", request.getUserAgent());
		}
		if (!TextUtils.isEmpty(request.getReferer())) {
			conn.setRequestProperty("Referer", request.getReferer());
		}
		if (mCookieEnable && !TextUtils.isEmpty(request.getCookie())) {
			conn.setRequestProperty("Cookie", request.getCookie());
		}
		for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
			conn.setRequestProperty(header.getKey(), header.getValue());
		}

		MttResponse response = new MttResponse();
		response.mStatusCode = conn.getResponseCode();
		response.mContentLength = conn.getContentLengthLong();
		response.mContentRange = conn.getHeaderField("Content-Range");
		response.mAcceptRanges = conn.getHeaderField("Accept-Ranges");
		response.mLocation = conn.getHeaderField("Location");
		response.mRetryAfter = conn.getHeaderField("Retry-After");
		response.mContentDisposition = conn.getHeaderField("Content-Disposition");
		String contentType = conn.getHeaderField("Content-Type");
		response.mContentType = contentType == null ? null : new MttResponse.ContentType(contentType);
		if (mCookieEnable) {
			List<String> cookies = new ArrayList<String>();
			for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(field.getKey())) {
					cookies.addAll(field.getValue());
				}
			}
			response.mCookies = cookies.isEmpty() ? null : cookies;
		}
		InputStream in;
		if (response.mStatusCode >= 400) {
			in = conn.getErrorStream();
		} else {
			in = conn.getInputStream();
		}
		response.mInputStream = in == null ? null : new MttInputStream(in);
		return response;
	}

	@Override
	public void close() {
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
	}
}
