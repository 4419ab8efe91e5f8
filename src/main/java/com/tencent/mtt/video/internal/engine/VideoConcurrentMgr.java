/*
 * Acts as a single client of a video service in the host app, reached over AIDL through
 * ISdkVideoService, and exposes itself as the ISdkVideoClient callback. switchServicePlay and
 * requestActive bind on demand and call the service at once when it is connected. Before
 * connection they park the request, and onServiceConnected replays it after registering.
 * mAbnormalUnbindServices gates binding: a bind is issued only while it is true, and it becomes
 * true again after a disconnect or an unbind. deActive unbinds, and the service's deActivePlayer
 * callback deactivates every player on the main thread.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.ISdkVideoClient;
import com.tencent.mtt.video.export.ISdkVideoService;

public class VideoConcurrentMgr extends ISdkVideoClient.Stub {
	private final static String ACTION = "com.tencent.mtt.video.ACTION_REGIST_SDK_CLIENT";
	/**
	 * Non-null only from onServiceConnected until a disconnect or unbindService.
	 */
	ISdkVideoService mSdkVideoService = null;
	private boolean mAbnormalUnbindServices = true;
	/**
	 * Only the latest parked video is kept, because each call made before connection overwrites
	 * it.
	 */
	private H5VideoInfo mPendingPlayVideoInfo;
	private boolean mReqActivePending;
	/** True from the time bindService is issued until unbindService is called. */
	private boolean mServiceBound;
	Handler mHandler = new Handler(Looper.getMainLooper());

	private VideoConcurrentMgr() {

	}

	private static VideoConcurrentMgr instance = null;

	public static VideoConcurrentMgr getIntance() {
		if (instance == null)
			instance = new VideoConcurrentMgr();
		return instance;
	}

	private ServiceConnection mVideoServiceConnection = new ServiceConnection() {
		// Setting the gate back to true lets the next bindServiceIfNeed issue a fresh bind.
		public void onServiceDisconnected(ComponentName name) {
			mSdkVideoService = null;
			mAbnormalUnbindServices = true;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mSdkVideoService = ISdkVideoService.Stub.asInterface(service);
			if (mSdkVideoService != null)
				try {
					// 56: supported feature flags of this client
					mSdkVideoService.registClient(VideoConcurrentMgr.this, 56);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			// Parked requests run only after registClient has been attempted, with the video
			// switch first and the activation request second.
			if (mSdkVideoService != null) {
				if (mPendingPlayVideoInfo != null) {
					switchServicePlay(mPendingPlayVideoInfo);
					mPendingPlayVideoInfo = null;
				}
				if (mReqActivePending) {
					mReqActivePending = false;
					requestActive();
				}
			}
		}

	};

	public void switchServicePlay(H5VideoInfo videoInfo) {
		bindServiceIfNeed();
		if (mSdkVideoService != null)
			try {
				mSdkVideoService.switchServicePlay(videoInfo);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		else
			mPendingPlayVideoInfo = videoInfo;
	}

	/**
	 * Unregisters from the service first, then drops the binding unless a parked play is still
	 * waiting for the connection.
	 */
	void unbindService() {
		if (mSdkVideoService != null) {
			try {
				mSdkVideoService.unRegistClient();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A bind still pending with a parked play stays, so that play is handed on when it connects.
		if (mServiceBound && mPendingPlayVideoInfo == null) {
			mServiceBound = false;
			try {
				VideoManager.getInstance().getApplicationContext().unbindService(mVideoServiceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mAbnormalUnbindServices = true;
		}
		// When the binding is kept, the gate stays false, so later calls do not bind again and the
		// pending connection delivers the parked play.
		mSdkVideoService = null;
	}

	public void requestActive() {
		bindServiceIfNeed();
		if (mSdkVideoService != null)
			try {
				mSdkVideoService.requestActive();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		else {
			mReqActivePending = true;
		}
	}

	/**
	 * The data URI carries the package name and this object's hashCode. startService is called
	 * before bindService, so the service keeps running once this binding ends.
	 */
	private void bindServiceIfNeed() {
		if (mSdkVideoService == null && mAbnormalUnbindServices) {
			try {
				Intent intent = new Intent(ACTION);
				Uri data = Uri.parse("x5sdkvideo://" + VideoManager.getInstance().getApplicationContext().getPackageName() + "/" + hashCode());
				intent.setData(data);
				// Android 5 and later take only explicit service intents: the service is the host app's.
				intent.setPackage(VideoManager.getInstance().getApplicationContext().getPackageName());
				VideoManager.getInstance().getApplicationContext().getApplicationContext().startService(intent);
				VideoManager.getInstance().getApplicationContext().bindService(intent, mVideoServiceConnection, Context.BIND_AUTO_CREATE);
				mServiceBound = true;
				mAbnormalUnbindServices = false;
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on a binder thread when the service calls in, so the deactivation is posted to the main
	 * looper.
	 */
	public void deActivePlayer() throws RemoteException {
		mHandler.post(new Runnable() {
			public void run() {
				VideoManager.getInstance().deActivePlayers(null);
			}
		});
	}

	public void active() {
		bindServiceIfNeed();
	}

	public void deActive() {
		unbindService();
	}
}
