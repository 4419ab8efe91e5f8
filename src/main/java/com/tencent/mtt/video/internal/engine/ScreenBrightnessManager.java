package com.tencent.mtt.video.internal.engine;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.export.IVideoHost;

/**
 * Window brightness in percent for the gesture panel. The window's own value is used when set;
 * otherwise the system brightness (0 to 255) stands for it.
 */
public class ScreenBrightnessManager {
	private static final String TAG = "ScreenBrightnessManager";

	/** window brightness (0 to 1, or negative for the system value) when the player was made */
	private static float sSavedBrightness = -1.0f;

	public static int getWindowBrightness(Window window) {
		if (window == null) {
			return 0;
		}
		float brightness = window.getAttributes().screenBrightness;
		if (brightness >= 0) {
			return (int) (brightness * 100);
		}
		return getSystemBrightness(window.getContext());
	}

	public static void setWindowBrightness(Window window, float brightness) {
		if (window == null) {
			return;
		}
		if (brightness > 1) {
			brightness = 1;
		}
		LogUtils.d(TAG, "setWindowBrightness value = " + brightness);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = brightness;
		window.setAttributes(lp);
	}

	/**
	 * Keeps the brightness of the host's current window, so that VideoManager.restoreScreenStatus
	 * has a status to come back from.
	 */
	public static void saveScreenStatus() {
		IVideoHost host = VideoManager.getInstance().getVideoHost();
		Context context = host != null ? host.getCurrentContext() : null;
		if (context instanceof Activity) {
			sSavedBrightness = ((Activity) context).getWindow().getAttributes().screenBrightness;
			LogUtils.d(TAG, "saveScreenStatus brightness = " + sSavedBrightness);
		}
	}

	private static int getSystemBrightness(Context context) {
		int value = 255;
		try {
			value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			LogUtils.d(TAG, "getSystemBrightness failed: " + e);
		}
		return value * 100 / 255;
	}
}
