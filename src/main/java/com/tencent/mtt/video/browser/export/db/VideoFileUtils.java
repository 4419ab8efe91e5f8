/*
 * Saves, loads and deletes cover picture bytes in the app's internal files folder. Every public
 * method finds its file through getVideoPicFile, so the same url always reaches the same file.
 * When VideoManager has no application context, or the url is empty, each method quietly does
 * nothing or returns null. I/O failures are logged and swallowed, never thrown to the caller.
 */
package com.tencent.mtt.video.browser.export.db;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Video cover pictures, one file per page url (named by its MD5) in the app's video_pic folder.
 * The url is what video_drama_visit keeps as drama_cover_id.
 */
public class VideoFileUtils {
	private static final String TAG = "VideoFileUtils";

	/**
	 * Gives null without a context or for a null or empty url; callers treat that as "no picture".
	 */
	private static File getVideoPicFile(String url) {
		Context context = VideoManager.getInstance().getApplicationContext();
		if (context == null || TextUtils.isEmpty(url)) {
			return null;
		}
		return new File(new File(context.getFilesDir(), "video_pic"), Md5Utils.getMD5(url));
	}

	public static void saveVideoPicFile(String url, byte[] data) {
		File file = getVideoPicFile(url);
		if (file == null || data == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			// Creates video_pic on the first save; the result is ignored, and a failure shows up
			// as the exception from opening the stream.
			file.getParentFile().mkdirs();
			// Opened without append, so saving again for the same url replaces the old picture.
			out = new FileOutputStream(file);
			out.write(data);
		} catch (Exception e) {
			LogUtils.d(TAG, "saveVideoPicFile failed: " + e);
		} finally {
			// Runs after a failed write too, so the stream is not left open.
			FileUtils.closeQuietly(out);
		}
	}

	/**
	 * Null when there is no picture, or, with checkImage, when the file does not decode as one.
	 */
	public static byte[] loadVideoPicFromDisk(String url, boolean checkImage) {
		File file = getVideoPicFile(url);
		if (file == null || !file.isFile()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The file length only sizes the first buffer; the stream grows if more bytes arrive.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			byte[] data = out.toByteArray();
			if (checkImage) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes only the header, so no bitmap is allocated; on bytes that are not an
				// image BitmapFactory leaves outWidth at -1, which the check below rejects.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				if (options.outWidth <= 0) {
					return null;
				}
			}
			return data;
		} catch (Exception e) {
			LogUtils.d(TAG, "loadVideoPicFromDisk failed: " + e);
			// A read error looks the same to the caller as a missing picture.
			return null;
		} finally {
			FileUtils.closeQuietly(in);
		}
	}

	/**
	 * Null or empty urls in the list are skipped, as are files that do not exist; the delete
	 * results are not checked.
	 */
	public static void deleteVideoPicFile(ArrayList<String> urls) {
		if (urls == null) {
			return;
		}
		for (String url : urls) {
			File file = getVideoPicFile(url);
			if (file != null) {
				file.delete();
			}
		}
	}
}
