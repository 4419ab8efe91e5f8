/*
 * Stand-in for the host browser's common library: the current network (Wi-Fi, 2G, 3G, 4G, none)
 * and its proxy, over ConnectivityManager and TelephonyManager of the context that the module
 * gave TESResources.updateContext. Without that context no network is reported.
 */
package com.tencent.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.common.resources.TESResources;

public class Apn {

	public static class ApnProxyInfo {
		/** True when requests on this network go through a proxy. */
		public boolean apnUseProxy;
	}

	private static final int NET_NONE = 0;
	private static final int NET_WIFI = 1;
	private static final int NET_2G = 2;
	private static final int NET_3G = 3;
	private static final int NET_4G = 4;
	private static final int NET_OTHER = 5;

	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	public static boolean isNetworkConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiMode() {
		return getNetType() == NET_WIFI;
	}

	public static boolean is2GMode() {
		return getNetType() == NET_2G;
	}

	public static boolean is3GMode() {
		return getNetType() == NET_3G;
	}

	public static boolean is4GMode() {
		return getNetType() == NET_4G;
	}

	public static boolean is3GOr2GMode() {
		int type = getNetType();
		return type == NET_2G || type == NET_3G;
	}

	/** A proxy is in use when the system names one (per network or by the http.proxyHost property). */
	public static ApnProxyInfo getApnProxyInfo() {
		ApnProxyInfo info = new ApnProxyInfo();
		ConnectivityManager cm = getConnectivityManager();
		ProxyInfo proxy = null;
		try {
			proxy = cm == null ? null : cm.getDefaultProxy();
		} catch (Exception e) {
		}
		info.apnUseProxy = (proxy != null && !TextUtils.isEmpty(proxy.getHost()))
				|| !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
		return info;
	}

	private static int getNetType() {
		NetworkInfo info = getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
		case ConnectivityManager.TYPE_ETHERNET:
			return NET_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			int subtype = info.getSubtype();
			if (subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
				subtype = getTelephonyNetworkType();
			}
			return mobileClass(subtype);
		default:
			return NET_OTHER;
		}
	}

	private static int mobileClass(int networkType) {
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return NET_2G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return NET_3G;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
		case TelephonyManager.NETWORK_TYPE_NR:
			return NET_4G;
		default:
			return NET_OTHER;
		}
	}

	private static int getTelephonyNetworkType() {
		Context context = TESResources.getInstance().getContext();
		if (context == null) {
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getDataNetworkType();
		} catch (SecurityException e) {
			// Without READ_PHONE_STATE the class of the mobile network stays unknown.
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
	}

	private static NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = getConnectivityManager();
		try {
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (SecurityException e) {
			return null;
		}
	}

	private static ConnectivityManager getConnectivityManager() {
		Context context = TESResources.getInstance().getContext();
		return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
