/*
 * Stand-in for the host browser's common library: URL helpers over java.net.
 */
package com.tencent.common.utils;

import java.net.InetAddress;
import java.net.URL;

public class UrlUtils {

	/** The scheme with its "://", lower case: "http://a/b" gives "http://"; null when there is none. */
	public static String getSchema(String url) {
		if (url == null) {
			return null;
		}
		int i = url.indexOf("://");
		return i > 0 && url.substring(0, i).matches("[A-Za-z][A-Za-z0-9+.-]*") ? url.substring(0, i + 3).toLowerCase() : null;
	}

	/** The host of a URL of any scheme: "mttvideo://video/precoReady" gives "video". */
	public static String getHost(String url) {
		String rest = afterSchema(url);
		if (rest == null) {
			return null;
		}
		int end = indexOfAny(rest, "/?#");
		String authority = end < 0 ? rest : rest.substring(0, end);
		int at = authority.lastIndexOf('@');
		if (at >= 0) {
			authority = authority.substring(at + 1);
		}
		int colon = authority.lastIndexOf(':');
		if (colon >= 0 && authority.indexOf(']') < colon) {
			authority = authority.substring(0, colon);
		}
		return authority;
	}

	/** The path without its leading "/", query and fragment: "mttvideo://video/precoReady?a=1" gives "precoReady". */
	public static String getPath(String url) {
		String rest = afterSchema(url);
		if (rest == null) {
			return null;
		}
		int slash = rest.indexOf('/');
		int query = indexOfAny(rest, "?#");
		if (slash < 0 || (query >= 0 && query < slash)) {
			return "";
		}
		return query < 0 ? rest.substring(slash + 1) : rest.substring(slash + 1, query);
	}

	public static boolean isHttpUrl(String url) {
		String schema = getSchema(url);
		return "http://".equals(schema) || "https://".equals(schema);
	}

	/** The IP address the host of url resolves to, or null when it does not resolve. */
	public static String getDomainIp(String url) {
		try {
			String host = getHost(url);
			if (host == null || host.length() == 0) {
				return null;
			}
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}

	/** Resolves a possibly relative reference against base, e.g. ("http://a/b/c", "d") gives "http://a/b/d". */
	public static String resolveBase(String base, String ref) {
		if (ref == null) {
			return base;
		}
		try {
			return new URL(new URL(base), ref.trim()).toString();
		} catch (Exception e) {
			return ref;
		}
	}

	/** Trims a URL, escapes characters a request line cannot carry, and adds "http://" when no scheme is given. */
	public static String prepareUrl(String url) {
		if (url == null) {
			return null;
		}
		String u = url.trim();
		if (u.length() == 0) {
			return u;
		}
		if (getSchema(u) == null) {
			u = "http://" + u;
		}
		StringBuilder sb = new StringBuilder(u.length());
		for (int i = 0; i < u.length(); ) {
			int c = u.codePointAt(i);
			int n = Character.charCount(c);
			if (c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
				sb.append(encode(u.substring(i, i + n)));
			} else {
				sb.append((char) c);
			}
			i += n;
		}
		return sb.toString();
	}

	private static String encode(String c) {
		try {
			byte[] bytes = c.getBytes("UTF-8");
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
			}
			return sb.toString();
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String afterSchema(String url) {
		String schema = getSchema(url);
		return schema == null ? null : url.substring(schema.length());
	}

	private static int indexOfAny(String s, String chars) {
		for (int i = 0; i < s.length(); i++) {
			if (chars.indexOf(s.charAt(i)) >= 0) {
				return i;
			}
		}
		return -1;
	}
}
