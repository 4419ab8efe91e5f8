/*
 * Stand-in for the host browser's common library: bitmap helpers over android.graphics.
 */
package com.tencent.common.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	/**
	 * Decodes encoded image bytes (PNG, JPEG, ...) at the size params ask for (sampled down, then
	 * scaled); params null or 0x0 keep the image's size. Null when the bytes are no image.
	 */
	public static Bitmap decodeBitmap(byte[] data, QImageParams params) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int width = params == null || params.mWidth <= 0 ? opts.outWidth : params.mWidth;
		int height = params == null || params.mHeight <= 0 ? opts.outHeight : params.mHeight;
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (bitmap != null && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * True when every pixel of a grid of samples is near black or near white (a blank frame), and
	 * for a null or empty bitmap.
	 */
	public static boolean isBlackWhite(Bitmap bitmap) {
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return true;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int steps = 16;
		for (int i = 0; i < steps; i++) {
			for (int j = 0; j < steps; j++) {
				int pixel = bitmap.getPixel(i * (w - 1) / (steps - 1), j * (h - 1) / (steps - 1));
				int r = Color.red(pixel);
				int g = Color.green(pixel);
				int b = Color.blue(pixel);
				int max = Math.max(r, Math.max(g, b));
				int min = Math.min(r, Math.min(g, b));
				if (max > 24 && min < 232) {
					return false;
				}
			}
		}
		return true;
	}

	/** The bitmap as PNG bytes; null for a null bitmap. */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
