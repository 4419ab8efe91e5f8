/*
 * Stand-in for the host browser's common library: its service proxy, which carries the module's
 * WUP requests to the browser's servers, its statistics to the beacon, and push callbacks.
 * send hands each request's encoded bytes to the WUP server replacement set in sWUPServer (by
 * default VideoServerReplacement, which stands in for the browser's servers) and answers the
 * request's callback with the encoded reply; with none set every request fails through
 * onWUPTaskFail. Beacon uploads, debug events, user behaviours and user actions are kept
 * in the public lists below, where callers and tests read them back. Sign-in is not rebuilt.
 */
package com.tencent.common.wup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.push.IPushResponseCallBack;
import com.tencent.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class QBServiceProxy {

	private static final String TAG = "QBServiceProxy";
	private static final String PREFS = "qb_service_proxy";

	/** The replacement of the browser's WUP servers: encoded request in, encoded reply out (null: no reply). */
	public interface WUPServer {
		byte[] handle(byte[] request) throws Exception;
	}

	/** An event with its name and values, as given to uploadToBeacon or statDebugEvent. */
	public static class StatEvent {
		public final String name;
		public final Map<String, String> params;

		StatEvent(String name, Map<String, String> params) {
			this.name = name;
			this.params = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
		}
	}

	public static volatile WUPServer sWUPServer = new VideoServerReplacement();

	public static final List<StatEvent> sBeaconUploads = Collections.synchronizedList(new ArrayList<StatEvent>());
	public static final List<StatEvent> sDebugEvents = Collections.synchronizedList(new ArrayList<StatEvent>());
	public static final List<String> sUserBehaviors = Collections.synchronizedList(new ArrayList<String>());
	public static final List<Integer> sUserActions = Collections.synchronizedList(new ArrayList<Integer>());

	private static QBServiceProxy sInstance = null;

	private Context mContext;
	private final HashMap<String, IPushResponseCallBack> mPushCallBacks = new HashMap<String, IPushResponseCallBack>();

	private QBServiceProxy() {
	}

	public static synchronized QBServiceProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new QBServiceProxy();
		}
		if (context != null && sInstance.mContext == null) {
			sInstance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		return sInstance;
	}

	/**
	 * Hands the request's encoded bytes to the WUP server replacement and calls back the request's
	 * callback on this thread: onWUPTaskSuccess with the reply (return code 0), or onWUPTaskFail
	 * when there is no server, no post data or no reply. True when the request was taken.
	 */
	public boolean send(WUPRequestBase request) {
		if (request == null) {
			return false;
		}
		WUPServer server = sWUPServer;
		byte[] reply = null;
		if (server == null) {
			request.mFailedReason = "no WUP server";
		} else if (request.getPostData() == null) {
			request.mFailedReason = "request not encoded";
		} else {
			try {
				reply = server.handle(request.getPostData());
				if (reply == null) {
					request.mFailedReason = "no reply";
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e);
				request.mFailedReason = e.toString();
			}
		}
		request.mHasReplied = true;
		IWUPRequestCallBack callBack = request.getRequestCallBack();
		if (callBack == null) {
			return true;
		}
		try {
			if (reply != null) {
				WUPResponseBase response = new WUPResponseBase();
				response.mReturnCode = 0;
				response.mOrglResponseData = reply;
				response.mEncodeName = request.getEncodeName();
				response.mFlow = reply.length + request.getPostData().length;
				response.mClassLoader = request.getClassLoader();
				callBack.onWUPTaskSuccess(request, response);
			} else {
				LogUtils.d(TAG, "send " + request.getServerName() + "." + request.getFuncName() + " failed: "
						+ request.getFailedReason());
				callBack.onWUPTaskFail(request);
			}
		} catch (RemoteException e) {
			LogUtils.e(TAG, e);
		}
		return true;
	}

	public void uploadToBeacon(String eventName, Map<String, String> params) {
		sBeaconUploads.add(new StatEvent(eventName, params));
	}

	public void statDebugEvent(String eventName, Map<String, String> params) {
		sDebugEvents.add(new StatEvent(eventName, params));
	}

	public void userBehaviorStatistics(String key) {
		sUserBehaviors.add(key);
	}

	public void addUserAction(int action) {
		sUserActions.add(action);
	}

	/** This device's id: 32 hex digits made once and kept in the preferences. */
	public String getGuidSynchronize() {
		return getOrCreate("guid", UUID.randomUUID().toString().replace("-", "").toUpperCase());
	}

	/** This device's user agent, kept in the preferences. */
	public String getQuaSynchronize() {
		String ua = System.getProperty("http.agent");
		if (TextUtils.isEmpty(ua)) {
			ua = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
		}
		return getOrCreate("qua", ua);
	}

	/** Sign-in is the browser's account service, which is not rebuilt: the request is only logged. */
	public void doLogin(byte from) {
		LogUtils.d(TAG, "doLogin from " + from + ": no account service here");
	}

	public void registerPushCallBack(int appId, String key, IPushResponseCallBack callBack) {
		synchronized (mPushCallBacks) {
			mPushCallBacks.put(appId + "/" + key, callBack);
		}
	}

	public void deRegisterPushCallBack(int appId, String key) {
		synchronized (mPushCallBacks) {
			mPushCallBacks.remove(appId + "/" + key);
		}
	}

	/** The callback registered for the app id and key, for the push replacement; null when none. */
	public IPushResponseCallBack getPushCallBack(int appId, String key) {
		synchronized (mPushCallBacks) {
			return mPushCallBacks.get(appId + "/" + key);
		}
	}

	private synchronized String getOrCreate(String key, String newValue) {
		if (mContext == null) {
			return newValue;
		}
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String value = prefs.getString(key, null);
		if (TextUtils.isEmpty(value)) {
			value = newValue;
			prefs.edit().putString(key, value).commit();
		}
		return value;
	}
}
