package com.tencent.mtt.video.example;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.VideoHostDefault;
import com.tencent.mtt.video.internal.engine.VideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The browser's part, and no more: starts the module through VideoManager with a host and a page
 * proxy of its own, plays the video named by -Dvideo (a file or URL) and runs the main looper.
 * Robolectric's MediaPlayer plays a source only once told its length: -DdurationMs gives it.
 * The device has external storage mounted and the network -Dnetwork names (wifi, 4g, 3g, 2g).
 *
 * mvn -B -q test -Dtest=VideoPlayerExample -Dvideo=/path/clip.mp4 -DdurationMs=8000
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerExample {
	@Test
	public void run() {
		String video = System.getProperty("video", "");
		int durationMs = Integer.parseInt(System.getProperty("durationMs", "8000"));
		Activity activity = startModule();
		ExampleProxy proxy = new ExampleProxy(activity, 2, true);
		IH5VideoPlayer player = play(activity, proxy, video, durationMs, new FeatureSupport());
		runLooper(durationMs + 2000);
		VideoManager.getInstance().destroyVideoPlayer(player);
	}

	/** Builds the host Activity on the device and starts the module as the browser does. */
	public static Activity startModule() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (System.getProperty("network") != null) {
			network(System.getProperty("network"));
		}
		VideoManager manager = VideoManager.getInstance();
		manager.setContext(activity.getApplicationContext());
		manager.setVideoHost(new ExampleHost(activity));
		return activity;
	}

	/** Tells Robolectric's MediaPlayer the length of the video, then makes a player and plays it. */
	public static IH5VideoPlayer play(Activity activity, ExampleProxy proxy, String video, int durationMs,
			FeatureSupport features) {
		if (video.length() > 0) {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), info);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + video), info);
		}
		H5VideoInfo videoInfo = new H5VideoInfo();
		videoInfo.mVideoUrl = video;
		videoInfo.mMimeType = System.getProperty("mimeType");
		videoInfo.mWebUrl = "http://127.0.0.1/page.html";
		IH5VideoPlayer player = VideoManager.getInstance().createVideoPlayer(activity, proxy, videoInfo, features);
		proxy.setVideoPlayer(player);
		proxy.setVideoInfo(videoInfo);
		player.play(videoInfo);
		return player;
	}

	/** The device's network: wifi, 4g, 3g or 2g. */
	public static void network(String name) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		int subType = name.equals("4g") ? TelephonyManager.NETWORK_TYPE_LTE
				: name.equals("3g") ? TelephonyManager.NETWORK_TYPE_UMTS : TelephonyManager.NETWORK_TYPE_EDGE;
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				name.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
				name.equals("wifi") ? 0 : subType, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Runs the main looper for the time asked, as the browser's UI thread would, in step with the
	 * real clock that the module's timers run on; each step is a frame of the device's screen.
	 */
	public static void runLooper(long ms) {
		for (long t = 0; t < ms; t += 50) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
			for (String name : windows.getViewRootNames()) {
				frame(windows.getRootView(name));
			}
		}
	}

	private static void frame(View view) {
		if (view instanceof SurfaceView) {
			((DeviceSurfaceView) Shadow.extract(view)).frame();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			frame(((ViewGroup) view).getChildAt(i));
		}
	}

	/** The browser: the Activity for the player's windows, and what it does on the player's requests. */
	public static class ExampleHost extends VideoHostDefault {
		private final Activity mActivity;

		public ExampleHost(Activity activity) {
			mActivity = activity;
		}

		@Override
		public android.content.Context getCurrentContext() {
			return mActivity;
		}

		@Override
		public void reqStatusBar(int req) {
			System.out.println("host: reqStatusBar " + req);
		}

		@Override
		public void requestScreen(int req, Activity activity) {
			System.out.println("host: requestScreen " + req);
		}

		@Override
		public void openUrl(String url, boolean newWindow) {
			System.out.println("host: openUrl " + url);
		}
	}

	/** The page: prints every call the module makes to it, and plays, pauses and seeks on request. */
	public static class ExampleProxy implements IH5VideoProxy {
		public final List<String> events = new ArrayList<String>();
		private final Activity mActivity;
		private final int mProxyType;
		private final boolean mPrint;
		private IH5VideoPlayer mPlayer;
		private H5VideoInfo mVideoInfo;

		public ExampleProxy(Activity activity, int proxyType, boolean print) {
			mActivity = activity;
			mProxyType = proxyType;
			mPrint = print;
		}

		private void event(String text) {
			events.add(text);
			if (mPrint) {
				System.out.println("page: " + text);
			}
		}

		public int getProxyType() { return mProxyType; }
		public android.content.Context getContext() { return mActivity; }
		public Object getActualQProxy() { return this; }
		public IVideoWebViewProxy getH5VideoWebViewProxy() { return new ExampleWebView(mActivity, mPrint); }
		public int getSniffVideoID() { return -1; }
		public String getSniffVideoRefer() { return null; }
		public boolean isInPrefetchPage() { return false; }
		public boolean isRenderRelease() { return false; }
		public boolean isActive() { return true; }
		public boolean canPagePlay() { return true; }
		public int videoCountOnThePage() { return 1; }

		public void onPrepared(int duration, int width, int height) {
			event("prepared duration=" + duration + " size=" + width + "x" + height);
		}
		public void onPlayed() { event("played"); }
		public void onPaused() { event("paused"); }
		public void onCompletion() { event("completion"); }
		public void onError() { event("error"); }
		public void onSeekComplete(int position) { event("seek complete " + position); }
		public void onTimeUpdated(int position) { event("time " + position); }
		public void onBufferingUpdate(int percent) { event("buffering " + percent); }
		public void onFrameAvailable() { }
		public void onNetworkStateChanged(NetworkState state) { event("network " + state); }
		public void onAttachVideoView(View videoView, int toScreenMode, int fromScreenMode) {
			event("attach view " + fromScreenMode + "->" + toScreenMode);
			// inline, the page holds the video view in its own layout
			if (toScreenMode == 101 && videoView != null && videoView.getParent() == null) {
				mActivity.addContentView(videoView, new ViewGroup.LayoutParams(640, 360));
			}
		}
		public void onAttachSurfaceTexture(SurfaceTexture surfaceTexture, int textureName, View inlinePanel) {
			event("attach surface texture");
		}
		public void dispatchPlay() {
			event("dispatch play");
			mPlayer.play(mVideoInfo);
		}
		public void dispatchPause(boolean isUserAction) {
			event("dispatch pause");
			mPlayer.pause(isUserAction);
		}
		public void dispatchSeek(int position, int duration) {
			event("dispatch seek " + position);
			mPlayer.seek(position);
		}
		public void dispatchTouchEvent(MotionEvent event) { }
		public void requestFullScreen(String playerId) { event("request fullscreen"); }
		public void exitFullScreen(String playerId) { event("exit fullscreen"); }
		public void setScreenMode(int screenMode) { event("screen mode " + screenMode); }
		public void setVideoInfo(H5VideoInfo videoInfo) { mVideoInfo = videoInfo; }
		public void setVideoPlayer(IH5VideoPlayer player) { mPlayer = player; }
		public void loadUrl(String url, Map<String, String> headers) { event("load url " + url); }
	}
}
