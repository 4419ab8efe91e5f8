package com.tencent.mtt.video.internal.player.ui.base;

import android.view.View;

/**
 * Scales a view about its pivot, which is its centre unless the pivot was set.
 */
public class ViewCompat {

	public static void setScaleX(View view, float scaleX) {
		view.setScaleX(scaleX);
	}

	public static void setScaleY(View view, float scaleY) {
		view.setScaleY(scaleY);
	}
}
