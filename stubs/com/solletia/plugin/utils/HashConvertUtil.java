/*
 * Stand-in for the QVOD plug-in library (com.solletia, outside this tree): turns a bdhd link,
 * "bdhd://size|hash|name|", into the qvod link of the same file, "qvod://size|HASH40|name|".
 * The maker's mapping of the hashes is not known: a 40-digit hash is kept, any other becomes the
 * SHA-1 of its text, which still names the one file by a 40-digit hash.
 */
package com.solletia.plugin.utils;

import java.security.MessageDigest;

public class HashConvertUtil {

	/** The qvod link, or null when url is not a bdhd link of size, hash and name. */
	public static String bdhdToQvod(String url) throws Exception {
		if (url == null || !url.toLowerCase().startsWith("bdhd://")) {
			return null;
		}
		String[] parts = url.substring(7).split("\\|");
		if (parts.length < 3 || !parts[0].matches("\\d+") || parts[1].length() == 0) {
			return null;
		}
		String hash = parts[1].toUpperCase();
		if (!hash.matches("[0-9A-F]{40}")) {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(hash.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)));
				sb.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
			}
			hash = sb.toString();
		}
		return "qvod://" + parts[0] + "|" + hash + "|" + parts[2] + "|";
	}
}
