/*
 * Stand-in for the host browser's common library: string helpers (number parsing, hex decoding,
 * size and speed texts, the name inside a qvod/bdhd link).
 */
package com.tencent.common.utils;

import java.util.Locale;

public class StringUtils {

	public static long parseLong(String s, long def) {
		return DigitUtils.parseLong(s, def);
	}

	public static int parseInt(String s, int def) {
		if (s == null) {
			return def;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Decodes hex text two digits a byte, e.g. "0aFF" gives {10, -1}. A null string gives an empty
	 * array; an odd length or a non-hex digit throws IllegalArgumentException.
	 */
	public static byte[] hexStringToByte(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length: " + hex.length());
		}
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex: " + hex);
			}
			result[i] = (byte) ((hi << 4) | lo);
		}
		return result;
	}

	/** Orders two strings with null first; equal strings (or two nulls) give 0. */
	public static int compareString(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		if (b == null) {
			return 1;
		}
		return a.compareTo(b);
	}

	/** A byte count as text: "512B", "1.5KB", "2.0MB", "1.2GB". */
	public static String getSizeString(long size) {
		if (size < 1024) {
			return size + "B";
		}
		double value = size / 1024d;
		String[] units = { "KB", "MB", "GB" };
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f", value) + units[unit];
	}

	/** A rate in bytes per second as text, e.g. 2048 gives "2.0KB/s". */
	public static String getSpeedString(long bytesPerSecond) {
		return getSizeString(bytesPerSecond) + "/s";
	}

	/**
	 * The file name of a qvod or bdhd link, "scheme://size|hash|name|", e.g.
	 * "qvod://1024|ABC|clip.rmvb|" gives "clip.rmvb". A link without a name gives "".
	 */
	public static String getQvodVideoName(String url) {
		if (url == null) {
			return "";
		}
		int start = url.indexOf("://");
		String body = start >= 0 ? url.substring(start + 3) : url;
		String[] parts = body.split("\\|");
		return parts.length > 2 ? parts[2].trim() : "";
	}
}
