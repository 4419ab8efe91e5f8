/*
 * Keeps one process-wide registry of H5VideoPlayer objects and fans system events out to them:
 * activity lifecycle, screen on/off and unlock, phone calls, audio focus loss, connectivity
 * changes and memory trims. createVideoPlayer adds players and destroyVideoPlayer removes them.
 * The first add enables the broadcast receiver and VideoConcurrentMgr; the removal that empties
 * the list disables both and abandons audio focus. setContext must run before anything that calls
 * getApplicationContext, and setVideoHost registers this object for broadcasts. Full-screen and
 * rotation requests are counted as lists of user strings, and the screen and status bar are
 * restored only when those lists empty.
 */
package com.tencent.mtt.video.internal.engine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.solletia.player.core.player.NativePlayerWrapper;
import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.bitmap.QImageParams;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mtt.video.browser.export.player.IMusicPlayer;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IVideoHost;
import com.tencent.mtt.video.export.VideoHostDefault;
import com.tencent.mtt.video.internal.data.H5VideoDataManager;
import com.tencent.mtt.video.internal.media.GetVideoFrame;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.music.ReaderMusicPlayer;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.IntentUtils;
import com.tencent.mtt.video.internal.utils.SmallWindowFeature;
import com.tencent.mtt.video.internal.wc.WonderCacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * manages the video players and runtime resources like audio focus, screen
 * and network broadcasts
 */
public class VideoManager implements IQbVideoManager, VideoReceiverObserver,
		AudioManager.OnAudioFocusChangeListener {
	private static final String TAG = "VideoManager";

	public final static String PLAYER_REQUEST_ACTIVE_ACTION = "player_request_active_action";
	public final static String VIDEO_PID = "video_pid";
	/** trim memory only Api >= 14 */
	private static class OnTrimMemoryListener implements ComponentCallbacks2 {

		/**
		 * Holds the single registration; init builds it at most once, so repeated setContext calls
		 * do not register the callbacks twice.
		 */
		private static OnTrimMemoryListener sInstance = null;

		static void init(Context context) {
			if (sInstance == null) {
				// The application context is used so the registration is not tied to any one
				// activity's lifetime.
				sInstance = new OnTrimMemoryListener(context.getApplicationContext());
			}
		}

		private OnTrimMemoryListener(Context context) {
			context.registerComponentCallbacks(this);
		}

		/**
		 * No needs to implement this method
		 */
		public void onConfigurationChanged(Configuration newConfig) {
		}

		/**
		 * No needs to implement this method
		 */
		public void onLowMemory() {
		}

		/**
		 * will call this method when system trim memory
		 */
		public void onTrimMemory(int level) {
			// In ComponentCallbacks2 the running-state levels (5, 10, 15) and UI_HIDDEN (20)
			// itself fail this test, while BACKGROUND (40), MODERATE (60) and COMPLETE (80) pass,
			// so players are trimmed only once the process is in the background list.
			if (level > TRIM_MEMORY_UI_HIDDEN) {
				VideoManager.getInstance().onTrimMemory();
			}
		}
	}

	/**
	 * called when trim memory on background
	 */
	public synchronized void onTrimMemory() {
		// Runs under the manager lock and asks every non-null player to drop its resources through
		// releaseWhenHardwareMode.
		for (H5VideoPlayer player : mPlayers) {
			if (player != null) {
				player.releaseWhenHardwareMode();
			}
		};
	}

	/**
	 * Every player made by createVideoPlayer stays here until destroyVideoPlayer. The size
	 * changing between 0 and 1 drives receiver and concurrency registration. Most loops iterate a
	 * copy, so a callback that changes the list does not break the loop, and the reentrant lock
	 * lets such nested calls on the same thread proceed.
	 */
	private ArrayList<H5VideoPlayer> mPlayers = new ArrayList<H5VideoPlayer>();

	/**
	 * Per host context, the user strings that asked for rotation. Landscape is released for a
	 * context only when its list becomes empty.
	 */
	public HashMap<Context, ArrayList<String>> mH5VideoPlayerRotateUsers = new HashMap<Context, ArrayList<String>>();
	/**
	 * User strings holding full screen across all contexts. The status bar is hidden while this
	 * list is non-empty.
	 */
	public ArrayList<String> mH5VideoPlayerFullscreenUsers = new ArrayList<String>();

	private static VideoManager sInstance = null;
	/**
	 * Starts as VideoHostDefault and setVideoHost ignores null, so mVideoHost is never null.
	 */
	private IVideoHost mVideoHost = null;
	/**
	 * Null until setContext runs. getApplicationContext, WakeLockManager and the frame helpers all
	 * read it.
	 */
	private Context mAppContext = null;
	/**
	 * Created lazily by getWonderCacheMgr and set back to null by shutdown.
	 */
	private WonderCacheManager wonderCacheMgrPlugin = null;

	private VideoManager() {
		mVideoHost = new VideoHostDefault();
	}

	public VideoReceiverManager getBroadcastReceiverManager() {
		return VideoReceiverManager.getInstance();
	}

	public static VideoManager getInstance() {
		if (sInstance == null) {
			sInstance = new VideoManager();
		}
		return sInstance;
	}

	/**
	 * request audio focus.
	 * 
	 * @return the result of AudioManager.requestAudioFocus, or -1 if the
	 *         request could not be made.
	 */
	public int requestAudioFocus() {
		// Stays -1 when the lookup or the call throws, for example before setContext. Otherwise it
		// holds the granted or failed code, and on success this object receives later focus losses
		// through onAudioFocusChange.
		int result = -1;

		try {
			AudioManager audioManager = (AudioManager) getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE);
			result = audioManager.requestAudioFocus(this,
					AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * check activity if actived
	 * 
	 * @return true if activity is actived, false else
	 */
	public boolean isActivityActived() {
		// Active means screen on and keyguard not showing. Any exception returns true, so a failed
		// check counts as active.
		boolean active = false;
		try {
			KeyguardManager kgMgr = (KeyguardManager) getApplicationContext()
					.getSystemService(Context.KEYGUARD_SERVICE);
			boolean isKeguardShowing = kgMgr.inKeyguardRestrictedInputMode();

			PowerManager pm = (PowerManager) getApplicationContext()
					.getSystemService(Context.POWER_SERVICE);
			LogUtils.d(TAG, "isActivityActived screenOn= " + pm.isScreenOn()
					+ ",isKeguardShowing = " + isKeguardShowing);
			if (pm.isScreenOn() && !isKeguardShowing) {
				active = true;
			}else{
				active = false;
			}
				
			LogUtils.d(TAG, "isActivityActived = " + active);
		} catch (Exception e) {
			return true;
		}
		return active;
	}

	/**
	 * check if qb is on the top
	 * 
	 * @return true mean qb on the top, else not
	 */
	@SuppressWarnings("deprecation")
	private boolean isTopActivity() {
		boolean isTopActivity = false;
		Context context = getApplicationContext();
		// Matches any foreground process whose name contains the package name, which includes the
		// package's named sub-processes.
		List<ActivityManager.RunningAppProcessInfo> processes = IntentUtils
				.getRunningAppProcess(context);
		// With no process information the app is treated as not on top.
		if (processes == null || processes.size() == 0) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo ra : processes) {
			if (ra.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				if (ra.processName != null
						&& ra.processName.contains(context.getPackageName())) {
					isTopActivity = true;
					break;
				}
			}
		}
		return isTopActivity;
	}

	/**
	 * 请求激活视频
	 * 
	 * @param playerIn
	 */
	public void requestActive(IH5VideoPlayer playerIn) {
		LogUtils.d("H5VideoPlayer", "requestActive");
		// All other players are deactivated before this one is activated. A null argument instead
		// exits only the screen-mode-103 players.
		deActivePlayers(playerIn);// de active all
		if (playerIn != null) {
			// The concurrency manager is told first, then the player is activated.
			VideoConcurrentMgr.getIntance().requestActive();
			((H5VideoPlayer) playerIn).activePlayer();
		}
	}

	/**
	 * de active all players
	 * 
	 * @param playerIn
	 */
	public synchronized void deActivePlayers(IH5VideoPlayer playerIn) {
		// When the requesting player uses proxy type 2, each player it deactivates also has its
		// preload URL rolled back in the cache manager, which getWonderCacheMgr creates on demand.
		boolean isMttProxy = false;
		if (playerIn != null
				&& ((H5VideoPlayer) playerIn).getProxyType() == 2) {
			isMttProxy = true;
		}
		if (playerIn == null) {
			destroyLitePlayers();
		} else {
			// Works on a snapshot because doExitPlay may change mPlayers during the loop.
			ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(
					mPlayers);
			for (H5VideoPlayer p : temps) {
				if (p != playerIn) {// de active not self
					p.deActivePlayer();
					p.doExitPlay(false);
					if (isMttProxy) {
						getWonderCacheMgr().rollbackPreDownload(
								p.getPreloadUrl());
					}
				}
			}
		}
	}

	/**
	 * create mtt video player
	 * 
	 * @param proxy
	 *            mtt porxy
	 * @return IH5VideoPlayer instance
	 */
	public synchronized IH5VideoPlayer createVideoPlayer(Context ctx,
			IH5VideoProxy proxy, H5VideoInfo h5VideoInfo,
			FeatureSupport featureSupport) {
		// A null feature set is replaced by a default one that the checks below can then edit.
		if (featureSupport == null) {
			featureSupport = new FeatureSupport();
		} 
		
		/**
		 * 系统侧SDK，小窗口播放特性处理
		 */
		if(getVideoHost().getVideoHostType() == 3) {
			// 小窗口播放 是否都能支持
			if (!VideoSettingManager.getInstance().canLiteWndInSdk()) {
				// Only for host type 3: flag 256 is cleared if either the lite-window setting is
				// off or desk lite windows are disabled. Both checks clear the same bit, so either
				// one is enough.
				featureSupport
						.clearFeatrueFlag(256L);
			}

			// disable 桌面小窗口
			if (SmallWindowFeature.isDisableDeskLiteWnd()) {
				featureSupport
						.clearFeatrueFlag(256L);
			}
		}
		

		H5VideoPlayer videoPlayer = new H5VideoPlayer(ctx, proxy,
				featureSupport);
		// The player is registered before the size check, so the first created player gives size
		// 1.
		mPlayers.add(videoPlayer);
		// first add player register receiver and concurrent mgr
		if (mPlayers.size() == 1) {
			// Runs only on the 0→1 transition and pairs with the teardown in destroyVideoPlayer
			// when the list empties.
			getBroadcastReceiverManager().enableReceiver();
			// register concurrent mgr
			VideoConcurrentMgr.getIntance().active();
		}
		return videoPlayer;
	}

	/**
	 * create music player
	 * 
	 * @return IMusicPlayer instance
	 */
	public synchronized IMusicPlayer createMusicPlayer(final Context context) {
		// Music players are not added to mPlayers, so they receive none of the events broadcast
		// here.
		return ReaderMusicPlayer.newInstance(context);
	}

	public synchronized void destroyVideoPlayer(IH5VideoPlayer player) {
		// Removing a player not in the list changes nothing, but if the list is already empty the
		// teardown below runs again.
		mPlayers.remove(player);
		if (mPlayers.size() == 0) {
			getBroadcastReceiverManager().disableReceiver();
			VideoConcurrentMgr.getIntance().deActive();
			try {
				AudioManager audioManager = (AudioManager) getApplicationContext()
						.getSystemService(Context.AUDIO_SERVICE);
				// Errors from abandoning focus are swallowed; the receiver and concurrency manager
				// were already turned off above.
				audioManager.abandonAudioFocus(this);
			} catch (Exception e) {
			}
		}
	}

	public void onResume(Activity activity) {
		LogUtils.d(TAG, "onResume activity= " + activity + ",hidden = "+ mIsActivityHidden);
		// While the screen is off or locked, resume is skipped. Players are resumed later when
		// ACTION_USER_PRESENT arrives.
		if(!mIsActivityHidden){
			resumePlayers(activity, true);
		}
	}

	public synchronized void onPause(Activity activity) {
		for (H5VideoPlayer player : mPlayers) {
			if (player != null)
				player.onActivityPause(activity);
		}
	}

	/**
	 * Set true by onScreenOff, cleared by onScreenOn and by ACTION_USER_PRESENT. onResume checks
	 * it.
	 */
	private boolean mIsActivityHidden;
	/**
	 * 处理屏幕锁屏
	 */
	public synchronized void onScreenOff() {
		mIsActivityHidden = true;
		for (H5VideoPlayer player : mPlayers) {
			if (player != null) {
				player.onScreenOff();
			}
		}
	}
	
	public synchronized void onScreenOn() {
		mIsActivityHidden = false;
		// Exceptions thrown by players are swallowed here, so onScreenOn never passes them to the
		// caller.
		try {
			for (H5VideoPlayer player : mPlayers) {
				if (player != null) {
					player.onScreenOn();
				}
			}
		} catch (Exception e) {
		}
	}

	public synchronized void releasePlayerWhenBarCodeStart() {
		for (H5VideoPlayer player : mPlayers) {
			if (player != null) {
				// Each player is released with false as its only argument.
				player.release(false);
			}
		}
	}

	public synchronized void exitFullScreenPlayers(byte fromWhere) {
		// Only players whose view is in the window manager and that are in screen mode 102 are
		// switched to mode 103.
		ArrayList<H5VideoPlayer> copyPlayers = new ArrayList<H5VideoPlayer>(
				mPlayers);
		for (H5VideoPlayer player : copyPlayers) {
			if (player != null && player.isVideoViewInWm()
					&& player.getScreenMode() == 102) {
				player.switchScreen(103);
			}
		}
	}

	public synchronized void doOnActivityDestroy(Activity curActivity) {
		ArrayList<H5VideoPlayer> copyPlayers = new ArrayList<H5VideoPlayer>(
				mPlayers);
		for (H5VideoPlayer player : copyPlayers) {
			// Exits only the players attached to the activity being destroyed.
			if (player.isVideoActivity(curActivity)) {
				player.doExitPlay(false);
			}
		}
	}

	public synchronized boolean isVideoInFullScreen() {
		for (H5VideoPlayer player : mPlayers) {
			if (player != null
					&& player.getScreenMode() == 102)
				return true;
		}
		return false;
	}

	public synchronized void destroyPlayers() {
		// Exits every player, but the list itself is changed only by whatever doExitPlay does with
		// destroyVideoPlayer.
		ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
		for (H5VideoPlayer p : temps) {
			if (p != null) {
				p.doExitPlay(false);
			}
		}
	}

	@Override
	public synchronized H5VideoPlayer getActiveVideoPlayer(String url) {
		LogUtils.d(TAG, "VideoDownloadTask task.url = " + url);
		// Matches unreleased wonder players whose mVideoUrl equals url, with null equal to null.
		// An active match wins at once. Otherwise the last inactive match in list order is
		// returned; for example [A inactive, B inactive, C active] gives C, and [A inactive, B
		// inactive] gives B.
		H5VideoPlayer rv = null;
		H5VideoPlayer bakPlayer = null;
		for (H5VideoPlayer player : mPlayers) {
			if (player != null && player.isWonderPlayer()
					&& !player.isReleased()
					&& TextUtils.equals(player.mVideoUrl, url)) {
				LogUtils.d(TAG, "getActiveVideoPlayerByUrl return player url = "
						+ player.mVideoUrl);
				if (player.mIsActive) {
					rv = player;
					break;
				} else { // may player is re create.
					bakPlayer = player;
				}
			}
		}
		// if can't find ,use bak player
		if (rv == null)
			rv = bakPlayer;
		return rv;
	}

	public synchronized H5VideoPlayer getNotReleasedVideoPlayer(String url) {
		LogUtils.d(TAG, "VideoDownloadTask task.url = " + url);
		// Unlike getActiveVideoPlayer, returns the first unreleased match whatever its active
		// state.
		H5VideoPlayer rv = null;
		for (H5VideoPlayer player : mPlayers) {
			if (player != null && player.isWonderPlayer()
					&& !player.isReleased()
					&& TextUtils.equals(player.mVideoUrl, url)) {
				LogUtils.d(TAG, "getActiveVideoPlayerByUrl return player url = "
						+ player.mVideoUrl);
				rv = player;
				break;
			}
		}
		return rv;
	}

	public synchronized ArrayList<IMTTVideoPlayer> getActiveVideoPlayerList() {
		LogUtils.d(TAG, "getAllActiveVideoPlayer in ");
		// A new list each call, so callers may change it without touching mPlayers.
		ArrayList<IMTTVideoPlayer> mPlayersList = new ArrayList<IMTTVideoPlayer>();
		for (H5VideoPlayer p : mPlayers) {
			if (p != null && p.isWonderPlayer() && !p.isReleased()) {
				mPlayersList.add(p);
			}
		}
		return mPlayersList;
	}

	// find the video url of the active player on the given web page
	public synchronized String getCurrentVideoUrl(String curWebUrl) {
		// The first active player not in screen mode 103 whose page URL equals curWebUrl supplies
		// the answer; null if none matches.
		for (H5VideoPlayer player : mPlayers) {
			if (player != null && player.mIsActive
					&& player.getScreenMode() != 103
					&& TextUtils.equals(player.mWebUrl, curWebUrl)) {
				return player.mVideoUrl;
			}
		}
		return null;
	}

	// list of player
	public synchronized ArrayList<IMTTVideoPlayer> getVideoPlayerList() {
		ArrayList<IMTTVideoPlayer> playersList = new ArrayList<IMTTVideoPlayer>();
		Iterator<H5VideoPlayer> it = mPlayers.iterator();
		while (it.hasNext()) {
			IMTTVideoPlayer player = (IMTTVideoPlayer) it.next();
			if (player != null)
				playersList.add(player);
		}
		return playersList;
	}

	private synchronized void resumePlayers(Context context,
			boolean activityForground) {
		// Screen-mode-103 players resume in every case; other players resume only when
		// activityForground is true. For example, an unlock while another app is on top resumes
		// just the mode-103 players.
		ArrayList<H5VideoPlayer> copyPlayers = new ArrayList<H5VideoPlayer>(
				mPlayers);
		for (H5VideoPlayer player : copyPlayers) {
			if (player == null) {
				continue;
			}
			if (player.getScreenMode() == 103) {
				player.onActivityResume(context, activityForground);
			} else if (activityForground) {
				player.onActivityResume(context, activityForground);
			}
		}
	}

	public synchronized void onApplicationStop() {
		// Iterates the live list rather than a snapshot.
		ArrayList<H5VideoPlayer> playerList = mPlayers;
		for (H5VideoPlayer player : playerList) {
			if (player != null) {
				player.onApplicationStop();
			}
		}
	}

	/**
	 * save video statistics of all players
	 */
	private synchronized void saveVideoStatData() {
		ArrayList<H5VideoPlayer> playerList = mPlayers;
		for (H5VideoPlayer player : playerList) {
			if (player != null) {
				player.saveVideoStatData();
			}
		}
	}

	// 视频全屏，请求横屏等操作
	/**
	 * Video view user status
	 * 
	 * @param user
	 */
	public void requestFullscreen(String user) {
		// Rotation users are recorded under the host's current context. Landscape is requested
		// whenever that context has any user. The status bar is hidden only when the global
		// full-screen list reaches exactly one entry, that is, for its first user.
		Context context = mVideoHost.getCurrentContext();

		ArrayList<String> h5VideoPlayerRotateUsers = mH5VideoPlayerRotateUsers
				.get(context);
		if (h5VideoPlayerRotateUsers == null) {
			h5VideoPlayerRotateUsers = new ArrayList<String>();
			mH5VideoPlayerRotateUsers.put(context, h5VideoPlayerRotateUsers);
		}

		if (user != null && !h5VideoPlayerRotateUsers.contains(user)) {
			h5VideoPlayerRotateUsers.add(user);
		}

		if (h5VideoPlayerRotateUsers.size() >= 1) {
			requestLandScape();
		}

		// The null check above does not guard this list, so a null user is still counted here.
		if (!mH5VideoPlayerFullscreenUsers.contains(user)) {
			mH5VideoPlayerFullscreenUsers.add(user);
		}

		if (mH5VideoPlayerFullscreenUsers.size() == 1) {
			mVideoHost.reqStatusBar(2);
		}

	}

	public void requestLandScape() {

		Activity activity = getActivity();
		if (activity != null) {
			int oritation = activity.getRequestedOrientation();
			LogUtils.d(TAG, "doStart requestFullscreen " + oritation);
			// The host is asked for screen state 2 only when the activity does not already request
			// SCREEN_ORIENTATION_LANDSCAPE.
			if (oritation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				LogUtils.d(TAG, "doStart doRequestFullScreen " + oritation);
				mVideoHost.requestScreen(2,
						getActivity());
			}
		}
	}

	public void restoreScreenStatus() {
		// Only brightness is restored here; orientation and status bar are left to exitFullScreen.
		Context context = mVideoHost.getCurrentContext();
		restoreScreenBrightless(context);
	}

	public void exitFullScreen(String user) {
		// find where user using
		Context fullScreenContext = null;
		ArrayList<String> h5VideoPlayerRotateUsers = null;

		// Finds the first context whose list holds the user. HashMap order is not defined, so if
		// two contexts share a user string, the one chosen is not fixed.
		Set<Map.Entry<Context, ArrayList<String>>> entrySet = mH5VideoPlayerRotateUsers
				.entrySet();
		Iterator<Map.Entry<Context, ArrayList<String>>> iterator = entrySet
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Context, ArrayList<String>> entry = iterator.next();
			Context key = entry.getKey();
			ArrayList<String> values = entry.getValue();
			if (values != null && values.contains(user)) {
				fullScreenContext = key;
				h5VideoPlayerRotateUsers = values;
				break;
			}
		}

		if (user != null && h5VideoPlayerRotateUsers != null
				&& h5VideoPlayerRotateUsers.contains(user)) {
			h5VideoPlayerRotateUsers.remove(user);

			// When the last user for that context leaves, the entry is dropped, brightness is
			// reset and, for an Activity, the host gets screen state 1.
			if (h5VideoPlayerRotateUsers.size() == 0) {
				// clear all
				mH5VideoPlayerRotateUsers.remove(fullScreenContext);
				restoreScreenBrightless(fullScreenContext);

				if (fullScreenContext instanceof Activity)
					mVideoHost.requestScreen(1,
							(Activity) fullScreenContext);
			}

		}

		// For example, with users "a" and "b": exiting "a" leaves one and keeps the bar hidden
		// (2); exiting "b" empties the list and shows it (1).
		mH5VideoPlayerFullscreenUsers.remove(user);
		if (mH5VideoPlayerFullscreenUsers.size() == 0) {
			// show status bar
			mVideoHost.reqStatusBar(1);
		} else {
			// still hiding
			mVideoHost.reqStatusBar(2);
		}
	}

	public void restoreScreenBrightless(Context context) {
		Activity activity = null;
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
		// Contexts that are not an Activity are ignored because only an Activity has a window to
		// reset.
		if (activity != null) {
			// reset
			VideoManager.setWindowBrightness(activity.getWindow(), -1.0f);
		}
	}

	public static void setWindowBrightness(Window window, float brightness) {
		// A value of 0 leaves the window untouched and values above 1 are clamped, so 1.5 becomes
		// 1.0. Negative values pass through; -1.0f is BRIGHTNESS_OVERRIDE_NONE, which returns the
		// window to the system brightness.
		if (brightness != 0) {
			if (brightness > 1) {
				brightness = 1;
			}

			LogUtils.d(TAG, "setWindowBrightness value = " + brightness);
			WindowManager.LayoutParams WMLP = window.getAttributes();
			WMLP.screenBrightness = brightness;
			window.setAttributes(WMLP);
		}
	}

	public void shutdown() {
		// Statistics are saved first. After shutdown, a later getWonderCacheMgr call builds a
		// fresh cache manager.
		saveVideoStatData();

		// shutdown WonderCacheManager
		if (wonderCacheMgrPlugin != null) {
			wonderCacheMgrPlugin.shutdown();
			wonderCacheMgrPlugin = null;
		}
	}

	/**
	 * Also used for audio focus loss, not only for phone calls.
	 */
	protected synchronized void onCallRingPause() {
		for (H5VideoPlayer player : mPlayers) {
			if (player != null) {
				player.onCallRingPause();
			}
		}
	}

	public synchronized boolean hasPlayerActive() {
		for (H5VideoPlayer player : mPlayers) {
			// True as soon as any player reports isVideoPlaying.
			if (player.isVideoPlaying()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBroadcastReceived(Intent intent) {
		if (intent == null) {
			return;
		}

		// On unlock, players are resumed; non-103 players resume only if this app's process is in
		// the foreground.
		if (TextUtils.equals(intent.getAction(), Intent.ACTION_USER_PRESENT)) {//用户解锁
			mIsActivityHidden = false;
			resumePlayers(mVideoHost.getCurrentContext(), isTopActivity());
		} else if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
			LogUtils.d(TAG, "ACTION_SCREEN_OFF");
			onScreenOff();
		} else if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_ON)) {
			LogUtils.d(TAG, "ACTION_SCREEN_ON");
			KeyguardManager kgMgr = (KeyguardManager) getApplicationContext()
					.getSystemService(Context.KEYGUARD_SERVICE);
			boolean isKeguardShowing = kgMgr.inKeyguardRestrictedInputMode();
			// With the keyguard still up, screen-on is ignored and the resume waits for
			// ACTION_USER_PRESENT.
			if(!isKeguardShowing){
				onScreenOn();
			}
		} else if (intent.getAction().equals(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			LogUtils.d(TAG, "[onReceive] getAction:" + intent.getAction());
			TelephonyManager tm = ((TelephonyManager) getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE));
			int callState = tm.getCallState();
			LogUtils.d(TAG, "[onReceive] callState:" + callState);
			// Both ringing and off-hook states pause the players; idle does nothing, so playback
			// is not resumed here.
			if (callState != TelephonyManager.CALL_STATE_IDLE) {
				// pause players while a call is ringing or active
				onCallRingPause();
			}
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			doNetWorkChanged();
		}
	}

	synchronized void doNetWorkChanged() {
		ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
		for (H5VideoPlayer p : temps) {
			p.onNetWorkChanged();
		}
		// The cache manager is notified only if it already exists; this path never creates it.
		if (wonderCacheMgrPlugin != null) {
			wonderCacheMgrPlugin.networkChanged();
		}
	}

	public synchronized boolean isMttproxyActive() {
		ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
		for (H5VideoPlayer p : temps) {
			// True when a player uses proxy type 2 and is currently active.
			if (p.getProxyType() == 2 && p.mIsActive)
				return true;
		}
		return false;
	}

	public synchronized void pauseLiteWndVideo() {
		ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
		for (H5VideoPlayer p : temps) {
			// Pauses only players in screen mode 103, passing true to dispatchPause.
			if (p.getScreenMode() == 103)
				p.dispatchPause(true);
		}
	}

	public synchronized void onChaseVideoChanged(final String videoId) {
		ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
		for (H5VideoPlayer p : temps) {
			p.onChaseVideoChanged(videoId);
		}
	}

	public synchronized void destroyLitePlayers() {
		ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
		for (H5VideoPlayer p : temps) {
			// Screen mode 103 is the only mode exited here; deActivePlayers(null) relies on this.
			if (p.getScreenMode() == 103) {
				p.doExitPlay(false);
			}
		}
	}

	// set 3g or 2g flow consume reminder expire time
	private long getCheck2g3gConfirmTime() {
		// A stored timestamp in milliseconds; 0 means cleared.
		return VideoSettingManager.getInstance().getVideo2g3gConfirmTime();
	}

	public void setCheck2g3gConfirmTime(long tmpValue) {
		VideoSettingManager.getInstance().setVideo2g3gConfirmTime(tmpValue);
	}

	public void clearCheck2g3gConfirmTime() {
		// Zero makes is2g3gConfirmExpired true, because any current time is more than 12 hours
		// after 0.
		VideoSettingManager.getInstance().setVideo2g3gConfirmTime(0);
	}

	public boolean is2g3gConfirmExpired() {
		// The window is 12 × 60 × 60 × 1000 = 43,200,000 ms. Confirmed at time T, the check is
		// false at T+11h and true at T+13h.
		return (System.currentTimeMillis() - getCheck2g3gConfirmTime()) > 12 * 60 * 60 * 1000L;
	}

	public void setVideoHost(IVideoHost host) {
		// A null host keeps the current one, but init still runs, so each call adds this object as
		// an observer again.
		if (host != null) {
			mVideoHost = host;
		}
		init();
	}

	private void init() {
		VideoReceiverManager.getInstance().addObserver(this);
		// Called only so the data manager exists before it is needed.
		H5VideoDataManager.getInstance();
	}

	public static H5VideoInfo initH5VideoFromEpisodeInfo(
			H5VideoEpisodeInfo epInfo, H5VideoInfo h5ApifreeInfo) {
		if (epInfo != null) {
			if (h5ApifreeInfo == null) {
				h5ApifreeInfo = new H5VideoInfo();
			}

			h5ApifreeInfo.mWebUrl = epInfo.mWebUrl;
			h5ApifreeInfo.mWebTitle = epInfo.mTitle;

			 // 设置 qvod 信息
			if ((epInfo.mVideoUrl != null && epInfo.mVideoUrl
					.startsWith("qvod://")) || 6 == epInfo.mDramaType) {
				h5ApifreeInfo.mMimeType = "application/qvod-plugin";
			} else if ((epInfo.mVideoUrl != null && epInfo.mVideoUrl.startsWith("bdhd://"))
					|| 7 == epInfo.mDramaType ) {
				h5ApifreeInfo.mMimeType = "application/player-activex";
			}

			if ((epInfo.mDramaType == 4)||epInfo.mDramaType == 3){
				h5ApifreeInfo.mFromWhere = 2;
			}
			
			if ((epInfo.mDramaType == 1)||epInfo.mDramaType == 2){
				h5ApifreeInfo.mFromWhere = 1;
			}
			
		}
		return h5ApifreeInfo;
	}

	public IVideoHost getVideoHost() {
		return mVideoHost;
	}

	public WakeLockManager getWakeLockManager() {
		// Returns a manager built with mAppContext, which is null until setContext has run.
		return WakeLockManager.getInstance(mAppContext);
	}

	public void setContext(Context ctx) {
		// ctx must not be null. Only its application context is kept, so no activity is held.
		mAppContext = ctx.getApplicationContext();
		TESResources.getInstance().updateContext(mAppContext);
		// register trim memory
		if (DeviceUtils.getSdkVersion() >= 14) {
			OnTrimMemoryListener.init(mAppContext);
		}
	}

	public Context getApplicationContext() {
		// Requires setContext first, since mAppContext starts null.
		return mAppContext.getApplicationContext();
	}

	public H5VideoDataManager getH5VideoDataManager() {
		return H5VideoDataManager.getInstance();
	}

	public void onScreenChange(boolean landScreen, boolean isLiteWndPlay) {
		doOnScreenChange(landScreen, isLiteWndPlay);
	}

	private synchronized void doOnScreenChange(boolean landScreen,
			boolean isLiteWndPlay) {
		// Every player gets the orientation change, taken from a snapshot.
		ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
		for (H5VideoPlayer p : temps) {
			p.onScreenChange(landScreen, isLiteWndPlay);
		}
	}

	public Context getContext() {
		return mVideoHost.getCurrentContext();
	}

	public int getWidth() {
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Width of the default display, read through the deprecated Display getters.
		return wm.getDefaultDisplay().getWidth();
	}

	public int getHeight() {
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}

	public void onPushMsgArrived(Object app) {
	}

	public IVideoDataManager getDataManager() {
		return H5VideoDataManager.getInstance();
	}

	public Bitmap getFrameAtTime(String videoPath, int timeMs,
			QImageParams imageParams) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		// Uses the stored application context; the exceptions declared come from the frame helper.
		return GetVideoFrame.getFrameAtTime(mAppContext, videoPath, timeMs,
				imageParams);
	}

	public long getVideoTotalDuration(String videoFilePath) {
		return GetVideoFrame.getVideoTotalDuration(mAppContext, videoFilePath);
	}

	public boolean isAppBackground() {
		final int mainState = getInstance().getVideoHost().getMainState();
		// Host main states 1 and -1 both count as background; every other value counts as
		// foreground.
		return mainState == 1
				|| mainState == -1;
	}

	public synchronized IWonderCacheTaskMgr getWonderCacheMgr() {
		// create and set mediaDir
		if (wonderCacheMgrPlugin == null) {
			wonderCacheMgrPlugin = new WonderCacheManager();
		}

		// The media directory is set again on every call, so it follows the current host's cache
		// directory.
		wonderCacheMgrPlugin.setMediaDirPath(mVideoHost.getVideoCacheDir());
		return wonderCacheMgrPlugin;
	}
	
	public int getVersion() {
		return 56;
	}

	public int getVideoHostType() {
		return getVideoHost().getVideoHostType();
	}

	public int getWonderVersion() {
		return WonderPlayer.getVersion();
	}

	public Activity getActivity() {
		Activity result = null;
		// Null when the host's current context is not an Activity, which callers such as
		// requestLandScape check for.
		Context context = mVideoHost.getCurrentContext();
		if (context instanceof Activity) {
			result = (Activity) context;
		}
		return result;
	}

	public boolean isStandardFullScreen() {
		return getVideoHost().isStandardFullScreen();
	}

	public void quitQvodService() {
		NativePlayerWrapper.quitP2PService();
	}

	public void putSettingValues(String key, Bundle values) {
		// Null bundles and empty keys are ignored. A missing "value" stores 0, which makes the
		// 2G/3G reminder expired, and a missing "mode" reads as Bundle's default 0.
		if (values != null && !TextUtils.isEmpty(key)) {
			if ("set2g3gConfirmExpireTime".equals(key)) {
				long vaule = values.getLong("value", 0);
				setCheck2g3gConfirmTime(vaule);
			} else if ("setVideoBarrageSwitch".equals(key)) {
				int mode = values.getInt("mode");
				VideoSettingManager.getInstance().setVideoQbDanmuconfig(mode);
			}
		}
	}

	/**
	 * call by qb app exit
	 */
	public void onAppExit() {
		// Clearing the confirm time first means the next session treats the reminder as expired.
		setCheck2g3gConfirmTime(0);
		ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
		for (H5VideoPlayer p : temps) {
			p.onAppExit();
		}
		// Only the concurrency manager is deactivated here; the broadcast receiver stays as
		// destroyVideoPlayer left it.
		VideoConcurrentMgr.getIntance().deActive();
	}

	public void setDanmuMark() {
		// 系统播放器
		if (getVideoHostType() == 3) {
			// Nothing changes once the user has operated the danmu setting. Otherwise config 0
			// turns the switch off, 1 turns it on, and any other value leaves it. Host type 3 uses
			// the SDK config and switch; every other host uses the Qb pair.
			if (!VideoSettingManager.getInstance()
					.isVideoDanmuSettingOperation()) {
				if (VideoSettingManager.getInstance().getDanmuconfigInSdk() == 0) {
					VideoSettingManager.getInstance().setVideoSdkDanmuSwitch(
							false);
				} else if (VideoSettingManager.getInstance()
						.getDanmuconfigInSdk() == 1) {
					VideoSettingManager.getInstance().setVideoSdkDanmuSwitch(
							true);
				}
			}
		} else {
			if (!VideoSettingManager.getInstance()
					.isVideoDanmuSettingOperation()) {
				if (VideoSettingManager.getInstance().getVideoQbDanmuconfig() == 0) {
					VideoSettingManager.getInstance().setVideoDanmuSwitch(false);
				} else if (VideoSettingManager.getInstance()
						.getVideoQbDanmuconfig() == 1) {
					VideoSettingManager.getInstance().setVideoDanmuSwitch(true);
				}
			}
		}
	}

	public Bundle getSettingValues(String key) {
		// Unknown or empty keys return null, so callers must check before reading "value".
		Bundle bundle = null;
		if (!TextUtils.isEmpty(key)) {
			if ("getCheck2g3gConfirmTime".equals(key)) {
				bundle = new Bundle();
				long tmpValue = getCheck2g3gConfirmTime();
				bundle.putLong("value", tmpValue);
			} else if ("key_wdp_decode_type".equals(key)) {
				bundle = new Bundle();
				int type = VideoSettingManager.getInstance()
						.getVideoCurWDPDecodeType();
				bundle.putInt("value", type);
			} else if ("getCurrentBarrageStatus".equals(key)) {// 获取当前弹幕开关状态
				bundle = new Bundle();
				int status = VideoSettingManager.getInstance()
						.getCurrentBarrageStatus();
				bundle.putInt("value", status);
			}

		}
		return bundle;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		LogUtils.d(TAG, "onAudioFocusChange focusChange = " + focusChange);
		// All three loss kinds pause playback through onCallRingPause. Gains fall to default, so
		// nothing resumes automatically when focus returns.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			onCallRingPause();
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			onCallRingPause();
			break;

		default:
			break;
		}
	}
}
