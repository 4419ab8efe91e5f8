/*
 * Keeps the screen awake during video playback by counting users. Callers register with
 * acquireWakeLock(Object), and while at least one user is registered, the current Activity's
 * window holds FLAG_KEEP_SCREEN_ON. A SCREEN_BRIGHT wake lock is also held when the WAKE_LOCK
 * permission check returns 0. Releasing the last user clears both the flag and the wake lock. The
 * singleton is built from the context passed on the first call.
 */
package com.tencent.mtt.video.internal.engine;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.view.WindowManager.LayoutParams;

import com.tencent.common.utils.LogUtils;

import java.util.ArrayList;

public class WakeLockManager {

	private PowerManager mPm;
	/**
	 * Result of checkPermission, where 0 is PackageManager.PERMISSION_GRANTED. If the check
	 * throws, the field keeps its default of 0.
	 */
	private int mWakeLockGrount;
	ArrayList<Object> mForgruondWakeLockUsers = new ArrayList<Object>();
	/**
	 * Non-null only while held. A new lock is created on each acquire and discarded on release.
	 */
	PowerManager.WakeLock mBackGroundWakeLock = null;
	private static WakeLockManager mInstance = null;
	
	private WakeLockManager(Context ctx)
	{
		mPm = (PowerManager) ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		try{
			mWakeLockGrount = ctx.getPackageManager().checkPermission("android.permission.WAKE_LOCK", ctx.getPackageName());
		}catch(Exception e)
		{}
	}
	
	public void initWakeLock() {
		if (mWakeLockGrount == 0) {
			mBackGroundWakeLock = mPm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "QQBrowserVideo");
		}
	}
	
	public static WakeLockManager getInstance(Context ctx) {
		if (mInstance == null)
			mInstance = new WakeLockManager(ctx);
		return mInstance;
	}
	
	/**
	 * A null or already-registered user is not added again, but the keep-awake state is still
	 * reapplied while any user remains.
	 */
	public void acquireWakeLock(Object user) {
		if ((user != null) && !mForgruondWakeLockUsers.contains(user)) {
			mForgruondWakeLockUsers.add(user);
		}
		if (mForgruondWakeLockUsers.size() > 0) {
			acquireWakeLock();
		}
		LogUtils.d("WakeLock", "Forgruond wakeLock  " + "acquire user count = " + mForgruondWakeLockUsers.size());
	}
	
	/**
	 * Example: with users A and B registered, releasing A leaves one user and the lock stays;
	 * releasing B then leaves zero and releases everything.
	 */
	public void releaseWakeLock(Object user) {
		if (user != null) {
			if (mForgruondWakeLockUsers.contains(user)) {
				mForgruondWakeLockUsers.remove(user);
			}
		}
		
		if (mForgruondWakeLockUsers.size() <= 0) {
			releaseWakeLock();
		}
		
		LogUtils.d("WakeLock", "Forgruond wakeLock " + "release user count = " + mForgruondWakeLockUsers.size());
	}

	private Activity getActivity() {
		// The window flag is applied only when VideoManager's context is an Activity.
		Context context = VideoManager.getInstance().getContext();
		Activity act = null;
		if (context instanceof Activity) {
			act = (Activity)context;
		}
		return act;
	}

	private void acquireWakeLock() {
		LogUtils.d("WakeLock", "wakeLock acquire");
		Activity act = getActivity();
		if (act != null)
			act.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A lock is created and acquired only when none is held. Repeated acquires therefore never
		// stack on the lock, which is reference-counted by default, and one release frees it.
		if (mBackGroundWakeLock == null) {
			initWakeLock();
			if (mBackGroundWakeLock != null)
				try {
					mBackGroundWakeLock.acquire();
				} catch (Exception e){}
		}
	}

	private void releaseWakeLock() {
		Activity act = getActivity();
		if (act != null)
			act.getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (mBackGroundWakeLock != null) {
			try {
				mBackGroundWakeLock.release();
			} catch (Exception e){}
			mBackGroundWakeLock = null;
		}
	}
}
