/*
 * Answers the host questions with fixed values or does nothing for most requests, keeping only the
 * work it can do without a browser. That work is making the cache folder, finding an IPv4 address,
 * reading the status bar height, answering a sniff and showing a toast. Each method that needs a
 * Context gets it from VideoManager's application context, so their results depend on that
 * singleton having one.
 */
package com.tencent.mtt.video.export;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.player.ISnifferObserver;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;

/**
 * The module's own host, used until the browser hands one in with setVideoHost: the application
 * context, a cache folder under the app's files dir, the module's own database, no sniffer and no
 * browser window to ask for anything.
 */
public class VideoHostDefault implements IVideoHost {
	/**
	 * Tag for the debug logs written by getLocalIp, openUrl and onVideoCanNotSupport.
	 */
	private static final String TAG = "VideoHostDefault";

	public Context getCurrentContext() {
		return VideoManager.getInstance().getApplicationContext();
	}

	public int getVideoHostType() {
		return 1;
	}

	public int getMainState() {
		return 0;
	}

	public boolean isStandardFullScreen() {
		return false;
	}

	public void reqStatusBar(int req) {
	}

	public void requestScreen(int req, Activity activity) {
	}

	public String getVideoCacheDir() {
		// Makes the folder, parents included, on first use; the path is returned whatever mkdirs
		// reports.
		File dir = new File(getCurrentContext().getFilesDir(), "video_cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public String getUa() {
		// The runtime's default HTTP user agent from the http.agent property; null if that
		// property is unset.
		return System.getProperty("http.agent");
	}

	public String getCookie(String url, boolean privateBrowsing) {
		return null;
	}

	public void setCookie(URL url, List<String> cookies, boolean privateBrowsing) {
	}

	public boolean isCacheUsing(String url) {
		return false;
	}

	public boolean isIncognito() {
		return false;
	}

	public DBHelper getDbHelper() {
		return null;
	}

	public String getLocalIp() {
		try {
			// getNetworkInterfaces may return null when no interface is found, hence the null
			// check in the loop.
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// The first non-loopback IPv4 address in enumeration order is returned; IPv6
					// and loopback addresses are passed over.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// A failure such as a SocketException is only logged, so the method falls through to
			// null, as it does when no address qualifies.
			LogUtils.d(TAG, "getLocalIp " + e);
		}
		return null;
	}

	/** no signed-in account */
	public String getAccountInfo() {
		return null;
	}

	public int getStatusBarHeight() {
		Resources res = getCurrentContext().getResources();
		// Looks the framework's status bar dimension up by name; getIdentifier gives 0 when it is
		// not found, and then the height is 0.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public boolean isEnableLoadImage() {
		return true;
	}

	public boolean isNightMode() {
		return false;
	}

	public boolean isUrlInBackList(String checkUrl, String videoUrl) {
		return false;
	}

	/** no sniffer here: answers, as a sniffer does once the page is read, that nothing was found */
	public void sniffHtml5Video(final String webUrl, int clarity, final ISnifferObserver observer) {
		if (observer != null) {
			// Posted to the main looper rather than called directly, so the observer always hears
			// back on the main thread and only after this method returns; a null observer gets
			// nothing.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					observer.onSniffCompleted(null, -1, 0, webUrl, getUa());
				}
			});
		}
	}

	public void matchEpisodeInfo(H5VideoInfo videoInfo) {
	}

	public void switchMttProxy(H5VideoEpisodeInfo episodeInfo) {
	}

	public void play(H5VideoInfo videoInfo) {
	}

	public void reqSwitchProxy(IH5VideoPlayer player, H5VideoInfo videoInfo) {
	}

	public boolean isCanAttachVideoToWebView(IH5VideoProxy proxy) {
		return true;
	}

	public void openUrl(String url, boolean newWindow) {
		// No browser window exists here, so the URL is only logged and nothing opens.
		LogUtils.d(TAG, "openUrl " + url);
	}

	public boolean handleBackPress() {
		return false;
	}

	public void showToast(String text, int duration) {
		// Toast.makeText needs a thread with a Looper, normally the main one, so callers on other
		// threads must post before calling.
		Toast.makeText(getCurrentContext(), text, duration).show();
	}

	public boolean reqMoveTaskForeground() {
		return false;
	}

	public void reqMoveTaskBackground() {
	}

	public void activeReadPageIfNeed() {
	}

	public boolean checkCanSwitchScreen() {
		// Screen switches are never refused here, as there is no host state to block them.
		return true;
	}

	public void onPlayerFullScreen() {
	}

	public boolean handleEnterLiteWnd() {
		return false;
	}

	public boolean supportGoToMyVideo() {
		return false;
	}

	public void goToMyVideo(boolean playerInMyVideo, int screenMode) {
	}

	public boolean isPlayerInMyVideo(View videoView) {
		return false;
	}

	public void onVideoCanNotSupport(String videoUrl) {
		// Only logged; nothing tells the user the video is unsupported.
		LogUtils.d(TAG, "onVideoCanNotSupport " + videoUrl);
	}
}
