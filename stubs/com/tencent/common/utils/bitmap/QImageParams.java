/*
 * Stand-in for the host browser's common library: the wanted size of a decoded image (0 = the
 * image's own size).
 */
package com.tencent.common.utils.bitmap;

public class QImageParams {
	public int mWidth;
	public int mHeight;

	public QImageParams() {
	}

	public QImageParams(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
}
