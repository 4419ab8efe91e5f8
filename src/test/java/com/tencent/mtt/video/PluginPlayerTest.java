/*
 * Plays a generated MP4 from a local HTTP server on simulated 3G with the plug-in folder in use,
 * and scripts the host's download confirmation through a dynamic proxy. The dialogs list is shared
 * by the test and the controller from holder: the first type-1 dialog cancels the download and
 * later ones confirm it. The three stages depend on their order. The refusal needs an empty list,
 * the confirmed play needs the refusal behind it, and the bad-file stage expects the decoder
 * fetched and loaded in the second stage.
 */
package com.tencent.mtt.video;

import android.app.Activity;

import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;
import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The decoder plug-in is confirmed, downloaded and loaded, then WonderPlayer plays through the cache. */
@RunWith(RobolectricTestRunner.class)
public class PluginPlayerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * One entry per confirm dialog, written as its type, a space and its message.
	 */
	final List<String> dialogs = new ArrayList<String>();

	@Test
	public void downloadsPluginAndPlaysThroughCache() throws Exception {
		Activity activity = VideoPlayerExample.startModule();
		VideoPlayerExample.network("3g");
		// Sums the sizes of the plug-in files, which the second dialog is expected to state in MiB
		// as a double; for example, 3145728 bytes gives "1 3.0".
		long pluginSize = 0;
		for (File lib : PluginMedia.usePluginFolder().listFiles()) {
			pluginSize += lib.length();
		}
		// 1500 ms at 320x240 with a 300 KiB mdat, the same duration as the shadow media registered
		// in play.
		File clip = PluginMedia.mp4(dir.newFile("clip.mp4"), 1500, 320, 240, 300 * 1024);
		PluginMedia.text(dir.newFile("bad.mp4"), "not a movie");
		String site = PluginMedia.serve(dir.getRoot());
		// on 3G the host is asked before the plug-in is fetched: cancelled, nothing is fetched
		ExampleProxy proxy = new ExampleProxy(activity, 2, false);
		// The player is destroyed right after the refused dialog; the looper run then lets the
		// cancellation settle before the checks.
		VideoManager.getInstance().destroyVideoPlayer(play(activity, proxy, site + "/clip.mp4"));
		VideoPlayerExample.runLooper(300);
		assertEquals(1, dialogs.size());
		assertFalse(WonderPlayerSoSession.getInstance(activity).checkSoSessionStatus(1, 8));
		// confirmed: fetched, loaded, and WonderPlayer plays the page's video through the cache
		proxy = new ExampleProxy(activity, 2, false);
		IMTTVideoPlayer player = play(activity, proxy, site + "/clip.mp4");
		// Waits at most 10 s for the completion event.
		PluginMedia.until(proxy.events, "completion");
		assertEquals(2, dialogs.size());
		assertEquals("1 " + (double) pluginSize / (1024 * 1024), dialogs.get(1));
		// Only the generated file's tkhd carries 320x240; the system player's prepared event
		// reports 0x0, as the last stage shows.
		assertTrue(proxy.events.toString(), proxy.events.contains("prepared duration=1500 size=320x240"));
		assertEquals("completion", proxy.events.get(proxy.events.size() - 1));
		// The cache file is named by the MD5 of the URL, and a length equal to the clip's means
		// the whole file went through the cache.
		File cached = new File(VideoManager.getInstance().getVideoHost().getVideoCacheDir(), Md5Utils.getMD5(site + "/clip.mp4"));
		assertEquals(clip.length(), cached.length());
		VideoManager.getInstance().destroyVideoPlayer(player);
		// a stream the decoder cannot open: the module switches to the system player
		proxy = new ExampleProxy(activity, 2, false);
		play(activity, proxy, site + "/bad.mp4");
		// Waits up to 5 s for the decode-type setting to drop to 0, the sign that the module
		// switched to the system player.
		for (int i = 0; i < 50 && VideoManager.getInstance().getSettingValues("key_wdp_decode_type").getInt("value") != 0; i++) {
			VideoPlayerExample.runLooper(100);
		}
		PluginMedia.until(proxy.events, "completion");
		assertTrue(proxy.events.toString(), proxy.events.contains("prepared duration=1500 size=0x0"));
		assertTrue(proxy.events.contains("completion"));
	}

	IMTTVideoPlayer play(Activity activity, ExampleProxy proxy, String url) {
		// Registering the URL with the shadow player lets a fallback to the system player find
		// media of 1500 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1500, 0));
		H5VideoInfo info = new H5VideoInfo();
		info.mVideoUrl = url;
		info.mWebUrl = "http://127.0.0.1/page.html";
		IMTTVideoPlayer player = (IMTTVideoPlayer) VideoManager.getInstance().createVideoPlayer(activity, proxy, info,
				new FeatureSupport());
		// The holder is set before play so that the confirm controller is in place when the
		// download is asked for.
		player.setQbAbilityHolder(holder());
		proxy.setVideoPlayer(player);
		proxy.setVideoInfo(info);
		player.play(info);
		return player;
	}

	/** The host's confirm controller: it records each dialog, refuses the first download and allows the next. */
	IH5VideoQbAbilityControllerHolder holder() {
		// Every method except getPlayerConfirmController returns null, so the module may call only
		// methods with object or void results on this holder.
		return (IH5VideoQbAbilityControllerHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IH5VideoQbAbilityControllerHolder.class }, new InvocationHandler() {
					public Object invoke(Object o, Method m, Object[] args) {
						if (!m.getName().equals("getPlayerConfirmController")) {
							return null;
						}
						// Each controller keeps the listener passed when it was requested and
						// answers through it.
						final OnPlayConfirmListener listener = (OnPlayConfirmListener) args[0];
						return new IPlayConfirmController() {
							public void showConfirmDlg(int type, String msg) {
								dialogs.add(type + " " + msg);
								// Only type-1 dialogs get an answer: the first dialog of the test
								// cancels, and any later one confirms. Other types are only
								// recorded.
								if (type == 1 && dialogs.size() == 1) {
									listener.onDownloadSoCanceled();
								} else if (type == 1) {
									listener.onDownloadSoConfirmed();
								}
							}

							public void dismiss() {
							}

							// The controller never reports a dialog as showing.
							public boolean isShowing(int type) {
								return false;
							}

							public boolean isAlertDialogShowing() {
								return false;
							}
						};
					}
				});
	}
}
