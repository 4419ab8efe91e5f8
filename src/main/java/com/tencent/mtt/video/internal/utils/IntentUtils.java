package com.tencent.mtt.video.internal.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.tencent.common.utils.LogUtils;

import java.util.List;

/**
 * Process look-ups and the intents that open or install the browser app.
 */
public class IntentUtils {
	private static final String TAG = "IntentUtils";

	/** the browser app's package, as PackageUtils look-ups name it */
	public static final String QB_PACKAGE_NAME = "com.tencent.mtt";

	public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcess(Context context) {
		if (context == null) {
			return null;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return null;
		}
		try {
			return am.getRunningAppProcesses();
		} catch (Exception e) {
			LogUtils.e(TAG, e);
			return null;
		}
	}

	/**
	 * The name of the process this code runs in, or null when the system does not list it.
	 */
	public static String getCurProcessName(Context context) {
		List<ActivityManager.RunningAppProcessInfo> processes = getRunningAppProcess(context);
		if (processes == null) {
			return null;
		}
		int pid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}

	/**
	 * Opens the browser app when it is installed, otherwise asks to install it.
	 */
	public static void startQQBrowser(Context context) {
		if (context == null) {
			return;
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(QB_PACKAGE_NAME);
		if (intent == null) {
			LogUtils.d(TAG, "startQQBrowser: browser not installed");
			doInstallQbApk(context);
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(context, intent);
	}

	/**
	 * Opens the system's app store page of the browser app, from where the user installs it.
	 */
	public static void doInstallQbApk(Context context) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + QB_PACKAGE_NAME));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(context, intent);
	}

	private static void startActivity(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtils.e(TAG, e);
		}
	}
}
