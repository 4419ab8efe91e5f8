/*
 * Stand-in for the host browser's common library: file helpers over java.io and the external
 * storage directory.
 */
package com.tencent.common.utils;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/** Deletes a file, or a folder with everything in it; false when anything is left. */
	public static boolean deleteQuietly(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteQuietly(child);
			}
		}
		return file.delete();
	}

	/** A path or file:// URL of this device, e.g. "/sdcard/a.mp4" or "file:///sdcard/a.mp4". */
	public static boolean isLocalFile(String path) {
		if (path == null) {
			return false;
		}
		String p = path.trim();
		return p.startsWith("/") || p.regionMatches(true, 0, "file://", 0, 7);
	}

	/** The last path segment, e.g. "file:///sdcard/a.mp4" gives "a.mp4"; null stays null. */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		String p = path;
		int end = p.length();
		while (end > 0 && p.charAt(end - 1) == '/') {
			end--;
		}
		p = p.substring(0, end);
		return p.substring(p.lastIndexOf('/') + 1);
	}

	/** The extension of the file name without the dot, lower case: "a.MP3" gives "mp3", "a" gives "". */
	public static String getFileExt(String path) {
		String name = getFileName(path);
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	/** Opens a local file by path or file:// URL. */
	public static FileInputStream openInputStream(String path) throws IOException {
		String p = path;
		if (p.regionMatches(true, 0, "file://", 0, 7)) {
			p = p.substring(7);
		}
		File file = new File(p);
		if (!file.isFile()) {
			throw new IOException("not a file: " + path);
		}
		return new FileInputStream(file);
	}

	/** Bytes free on the external storage. */
	public static long getSdcardFreeSpace() {
		return getSdcardFreeSpace(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	/** Bytes free on the volume that holds dir (its nearest existing parent when it is not made yet). */
	public static long getSdcardFreeSpace(String dir) {
		if (dir == null) {
			return 0;
		}
		File f = new File(dir).getAbsoluteFile();
		while (f != null && !f.exists()) {
			f = f.getParentFile();
		}
		return f == null ? 0 : f.getUsableSpace();
	}
}
