/*
 * Stand-in for the host browser's common library: number parsing with a fallback value.
 */
package com.tencent.common.utils;

public class DigitUtils {

	/** The value of s (surrounding blanks ignored), or def when s is null or not a number. */
	public static long parseLong(String s, long def) {
		if (s == null) {
			return def;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
