package com.tencent.mtt.video.internal.player.ui.base;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.tencent.common.resources.TESResources;

/**
 * Builds state drawables from resource names.
 */
public class VideoButtonResourceCreater {

	/**
	 * The pressed image while pressed, the normal image otherwise. A name that resolves to no
	 * drawable leaves its state out.
	 */
	public static Drawable createStateDrawable(String normalId, String pressedId) {
		StateListDrawable stateDrawable = new StateListDrawable();
		Drawable pressed = TESResources.getDrawable(pressedId);
		Drawable normal = TESResources.getDrawable(normalId);
		if (pressed != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		}
		if (normal != null) {
			stateDrawable.addState(new int[] {}, normal);
		}
		return stateDrawable;
	}
}
