/*
 * Registers one BroadcastReceiver on the application context for screen, user-present, battery,
 * phone-state and connectivity broadcasts, and passes each intent to every registered observer. It
 * also keeps the extras of the latest battery broadcast for later reads. The singleton registers
 * itself in its constructor.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import java.util.ArrayList;

public class VideoReceiverManager {
	private static VideoReceiverManager instance = null;
	ArrayList<VideoReceiverObserver> observes = new ArrayList<VideoReceiverObserver>();
	/**
	 * Makes enableReceiver and disableReceiver safe to repeat, so the receiver is never registered
	 * or unregistered twice.
	 */
	boolean mIsRigested = false;
	/**
	 * Null until the first battery broadcast arrives, and reset to null when caching is turned
	 * off.
	 */
	protected Bundle mBattaryBundle = null; 
	private boolean mIsCacheBattaryInfo = true;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Observers run before the cache is updated, so reading getBattaryCacheInfo inside a
			// callback returns the previous battery extras.
			notifyObserver(intent);
			if(mIsCacheBattaryInfo && Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				mBattaryBundle = intent.getExtras();
			}

		}
	};

	private IntentFilter filter = new IntentFilter();

	private VideoReceiverManager() {
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		enableReceiver();
	}

	/**
	 * Adding an observer that is already registered has no effect.
	 */
	public synchronized void addObserver(VideoReceiverObserver observe) {
		if (observes == null)
			return;
		if (observes.contains(observe))
			return;
		observes.add(observe);

	}

	public synchronized void revomeObserver(VideoReceiverObserver observe) {
		if (observes == null)
			return;
		if (observes.contains(observe))
			observes.remove(observe);

	}

	/**
	 * The lock is held for the whole dispatch, so add and remove calls from other threads wait
	 * until every observer has run.
	 */
	synchronized void notifyObserver(Intent intent) {
		for (VideoReceiverObserver observe : observes) {
			observe.onBroadcastReceived(intent);
		}
	}

	public void disableReceiver() {
		if (mIsRigested == true) {
			mIsRigested = false;
			VideoManager.getInstance().getApplicationContext().unregisterReceiver(receiver);
		}
	}

	public void enableReceiver() {
		if (!mIsRigested) {
			VideoManager.getInstance().getApplicationContext().registerReceiver(receiver, filter);
			mIsRigested = true;
		}
	}

	public static synchronized VideoReceiverManager getInstance() {
		if (instance == null)
			instance = new VideoReceiverManager();
		return instance;
	}
	
	/**
	 * Turning caching off also drops the stored bundle. Turning it back on fills the cache again
	 * from the next battery broadcast.
	 */
	public void setIsCacheBattaryInfo(boolean isCacheBattaryInfo) {
		mIsCacheBattaryInfo = isCacheBattaryInfo;
		if(mIsCacheBattaryInfo == false) {
			mBattaryBundle = null; 
		}
	}
	
	public Bundle getBattaryCacheInfo() {
		return mBattaryBundle;
	}
}
