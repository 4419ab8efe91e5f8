/*
 * Stand-in for the QVOD P2P library (com.solletia, outside this tree). P2P networking is not
 * rebuilt: this manager inits on its cache folder (state 1 when the folder can be made, else 2),
 * keeps the files being played and their read positions, reports a full disk when the cache
 * volume has less than 10 MB free at a play start, and receives nothing from peers (rate 0).
 */
package com.solletia.player.core.p2p;

import android.content.Context;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class P2PManager implements IP2PManager {

	private static final String TAG = "P2PManager";
	private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

	private final String mCachePath;
	private volatile int mState = STATE_NONE;
	private boolean mCanUse3G = false;
	private final HashMap<String, Long> mPlaying = new HashMap<String, Long>();
	private final ArrayList<IP2PStateChangedListener> mStateListeners = new ArrayList<IP2PStateChangedListener>();
	private final ArrayList<IP2PErrorDiskNotEnough> mDiskListeners = new ArrayList<IP2PErrorDiskNotEnough>();

	private P2PManager(String cachePath) {
		mCachePath = cachePath;
	}

	/** A manager for an app other than the P2P maker's own, with its cache under cachePath; it inits at once. */
	public static IP2PManager getP2PManagerByUnOfficalApp(Context context, String cachePath) {
		P2PManager manager = new P2PManager(cachePath);
		manager.init();
		return manager;
	}

	private void init() {
		boolean ok = false;
		if (mCachePath != null) {
			File dir = new File(mCachePath);
			ok = dir.isDirectory() || dir.mkdirs();
		}
		setState(ok ? STATE_INITED : STATE_FAILED);
	}

	private void setState(int state) {
		mState = state;
		ArrayList<IP2PStateChangedListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<IP2PStateChangedListener>(mStateListeners);
		}
		for (IP2PStateChangedListener listener : listeners) {
			listener.onP2PStateChanged(state);
		}
	}

	public int getState() {
		return mState;
	}

	public void playStarted(String hash) {
		LogUtils.d(TAG, "playStarted " + hash);
		synchronized (this) {
			mPlaying.put(hash, 0L);
		}
		if (FileUtils.getSdcardFreeSpace(mCachePath) < MIN_FREE_SPACE) {
			ArrayList<IP2PErrorDiskNotEnough> listeners;
			synchronized (this) {
				listeners = new ArrayList<IP2PErrorDiskNotEnough>(mDiskListeners);
			}
			for (IP2PErrorDiskNotEnough listener : listeners) {
				listener.onP2pErrorWithDiskNotEnough();
			}
		}
	}

	public synchronized void playStoped(String hash) {
		LogUtils.d(TAG, "playStoped " + hash);
		mPlaying.remove(hash);
	}

	/** 0 when the file of hash is being played, -1 when it is not. */
	public synchronized int setFileIndexPosition(String hash, long position) {
		if (!mPlaying.containsKey(hash)) {
			return -1;
		}
		mPlaying.put(hash, position);
		return 0;
	}

	public int queryDownloadRateByHash(String hash) {
		return 0;
	}

	public synchronized void setCanUse3G(boolean canUse) {
		mCanUse3G = canUse;
		LogUtils.d(TAG, "setCanUse3G " + mCanUse3G);
	}

	public synchronized void addP2PStateChangedListener(IP2PStateChangedListener listener) {
		if (listener != null && !mStateListeners.contains(listener)) {
			mStateListeners.add(listener);
		}
	}

	public synchronized void removeP2PStateChangedListener(IP2PStateChangedListener listener) {
		mStateListeners.remove(listener);
	}

	public synchronized void addP2PErrorWithDiskFullListener(IP2PErrorDiskNotEnough listener) {
		if (listener != null && !mDiskListeners.contains(listener)) {
			mDiskListeners.add(listener);
		}
	}

	public synchronized void removeP2PErrorWithDiskFullListener(IP2PErrorDiskNotEnough listener) {
		mDiskListeners.remove(listener);
	}

	public synchronized void release() {
		mPlaying.clear();
		mStateListeners.clear();
		mDiskListeners.clear();
		mState = STATE_NONE;
	}
}
