/*
 * Stand-in for the host browser's common library: the status, headers, cookies and body of an
 * HTTP response, as a Requester received them.
 */
package com.tencent.common.http;

import java.util.List;
import java.util.Locale;

public class MttResponse {

	/** A Content-Type value split at '/', e.g. "video/mp4; x=y" has type "video" and value "mp4". */
	public static class ContentType {
		private final String mType;
		private final String mTypeValue;

		ContentType(String header) {
			String mime = header;
			int semicolon = mime.indexOf(';');
			if (semicolon >= 0) {
				mime = mime.substring(0, semicolon);
			}
			mime = mime.trim().toLowerCase(Locale.US);
			int slash = mime.indexOf('/');
			mType = slash < 0 ? mime : mime.substring(0, slash);
			mTypeValue = slash < 0 ? "" : mime.substring(slash + 1);
		}

		public String getType() {
			return mType;
		}

		public String getTypeValue() {
			return mTypeValue;
		}

		@Override
		public String toString() {
			return mTypeValue.length() == 0 ? mType : mType + "/" + mTypeValue;
		}
	}

	int mStatusCode = -1;
	long mContentLength = -1;
	String mContentRange;
	String mAcceptRanges;
	String mLocation;
	String mRetryAfter;
	String mContentDisposition;
	ContentType mContentType;
	List<String> mCookies;
	MttInputStream mInputStream;

	public int getStatusCode() {
		return mStatusCode;
	}

	/** The Content-Length, or -1 when the server sent none. */
	public long getContentLength() {
		return mContentLength;
	}

	public String getContentRange() {
		return mContentRange;
	}

	public String getAcceptRanges() {
		return mAcceptRanges;
	}

	public String getLocation() {
		return mLocation;
	}

	/** Retry-After in milliseconds (the header gives seconds); 0 when absent or not a number of seconds. */
	public long getRetryAfter() {
		if (mRetryAfter == null) {
			return 0;
		}
		try {
			return Long.parseLong(mRetryAfter.trim()) * 1000L;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getContentDisposition() {
		return mContentDisposition;
	}

	/** Null when the server sent no Content-Type. */
	public ContentType getContentType() {
		return mContentType;
	}

	/** The Set-Cookie values, or null when there are none or cookies are disabled. */
	public List<String> getCookies() {
		return mCookies;
	}

	public MttInputStream getInputStream() {
		return mInputStream;
	}
}
