/*
 * Checks the confirmation a player asks for on a mobile network. A reflection proxy stands in for
 * the host's ability holder: it returns only a confirm controller that records dialog types, and
 * it keeps the listener the player passes in, so the test can confirm or cancel. play builds a
 * player for a 2000 ms shadow clip and runs the looper until a dialog is requested or the page
 * plays. network switches the shadow connectivity and broadcasts the change. A second test reads
 * and writes VideoManager setting keys for the danmu switch.
 */
package com.tencent.mtt.video;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;
import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The 2G/3G confirmation and network changes, and the settings keys. */
@RunWith(RobolectricTestRunner.class)
public class MobileNetworkTest {
	static final String VIDEO = "http://127.0.0.1/clip.mp4";
	/**
	 * Dialog types in the order requested; the test compares the list's string form.
	 */
	final List<Integer> dialogs = new ArrayList<Integer>();
	/**
	 * Replaced each time a player asks for the confirm controller, so it always belongs to the
	 * latest player.
	 */
	OnPlayConfirmListener listener;

	/** The host's ability holder: only its confirm controller, which records the dialogs asked for. */
	IH5VideoQbAbilityControllerHolder holder() {
		final IPlayConfirmController confirm = new IPlayConfirmController() {
			public void showConfirmDlg(int type, String msg) { dialogs.add(type); }
			public void dismiss() { }
			public boolean isShowing(int type) { return false; }
			public boolean isAlertDialogShowing() { return false; }
		};
		return (IH5VideoQbAbilityControllerHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IH5VideoQbAbilityControllerHolder.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						// Any other ability lookup returns null.
						if (!m.getName().equals("getPlayerConfirmController")) {
							return null;
						}
						listener = (OnPlayConfirmListener) args[0];
						return confirm;
					}
				});
	}

	ExampleProxy play(Activity activity) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ExampleProxy proxy = new ExampleProxy(activity, 2, false);
		H5VideoInfo info = new H5VideoInfo();
		info.mVideoUrl = VIDEO;
		info.mWebUrl = "http://127.0.0.1/page.html";
		IMTTVideoPlayer player = (IMTTVideoPlayer) VideoManager.getInstance().createVideoPlayer(activity, proxy, info,
				new FeatureSupport(1024L));
		player.setQbAbilityHolder(holder());
		proxy.setVideoPlayer(player);
		proxy.setVideoInfo(info);
		// The count from before play lets the loop notice a new dialog.
		int asked = dialogs.size();
		player.play(info);
		// Stops on a new dialog, on a played event, or after 50 runs of 100 ms.
		for (int i = 0; i < 50 && dialogs.size() == asked && !proxy.events.contains("played"); i++) {
			VideoPlayerExample.runLooper(100);
		}
		return proxy;
	}

	static void network(String name) {
		VideoPlayerExample.network(name);
		// Receivers read the new state only once the broadcast is delivered, which the looper run
		// does.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		VideoPlayerExample.runLooper(200);
	}

	@Test
	public void asksOnMobileUntilConfirmationExpires() {
		Activity activity = VideoPlayerExample.startModule();
		VideoManager vm = VideoManager.getInstance();
		network("3g");
		ExampleProxy page = play(activity);
		// On 3G the player requests dialog type 3 and holds playback until an answer arrives.
		assertEquals("[3]", dialogs.toString());
		assertFalse(page.events.toString(), page.events.contains("played"));
		listener.onPlayConfirmed(1);
		PluginMedia.until(page.events, "played");
		assertTrue(page.events.toString(), page.events.contains("played"));
		long confirmed = vm.getSettingValues("getCheck2g3gConfirmTime").getLong("value");
		// The stored confirmation time must be within 5 s of now.
		assertTrue(Math.abs(System.currentTimeMillis() - confirmed) < 5000);
		// the decode type of the player in use: the system player's, without the decoder plug-in
		assertEquals(0, vm.getSettingValues("key_wdp_decode_type").getInt("value"));

		// within 12 hours of the confirmation the next video plays without asking
		page = play(activity);
		// No new dialog is requested inside the validity window.
		assertEquals("[3]", dialogs.toString());
		assertTrue(page.events.toString(), page.events.contains("played"));

		// Wi-Fi, then 3G again: the active player tells the user that it now plays on the mobile network
		network("wifi");
		network("3g");
		assertEquals(TESResources.getString("video_wifi_to_2g3g_msg"), ShadowToast.getTextOfLatestToast());

		// a confirmation 13 hours old has expired: asked again
		Bundle expired = new Bundle();
		// 13 * 3600 * 1000 ms puts the confirmation 13 hours back, past the 12 hours the test
		// allows.
		expired.putLong("value", System.currentTimeMillis() - 13 * 3600 * 1000L);
		vm.putSettingValues("set2g3gConfirmExpireTime", expired);
		page = play(activity);
		assertEquals("[3, 3]", dialogs.toString());
		// Cancelling leaves the page without a played event.
		listener.onPlayCanceled();
		VideoPlayerExample.runLooper(300);
		assertFalse(page.events.toString(), page.events.contains("played"));

		// the app's exit clears the confirmation
		listener.onPlayConfirmed(1);
		// Confirming first stores a time, so the 0 read after onAppExit shows the exit cleared it.
		vm.onAppExit();
		assertEquals(0, vm.getSettingValues("getCheck2g3gConfirmTime").getLong("value"));
	}

	@Test
	public void settingsKeys() {
		VideoPlayerExample.startModule();
		VideoManager vm = VideoManager.getInstance();
		assertEquals(0, vm.getSettingValues("getCurrentBarrageStatus").getInt("value"));
		// An unknown key yields null rather than a Bundle.
		assertNull(vm.getSettingValues("noSuchKey"));
		Bundle mode = new Bundle();
		mode.putInt("mode", 0);
		vm.putSettingValues("setVideoBarrageSwitch", mode);
		VideoSettingManager.getInstance().setVideoDanmuSwitch(true);
		vm.setDanmuMark();
		// Mode 0 turns danmu off on setDanmuMark, even though the switch had been set on.
		assertFalse(VideoSettingManager.getInstance().isVideoDanmuOpen());
		mode.putInt("mode", 1);
		vm.putSettingValues("setVideoBarrageSwitch", mode);
		vm.setDanmuMark();
		assertTrue(VideoSettingManager.getInstance().isVideoDanmuOpen());
		// once the user has set the danmu switch, the browser's config no longer changes it
		VideoSettingManager.getInstance().setVideoDanmuSettingOperation(true);
		mode.putInt("mode", 0);
		vm.putSettingValues("setVideoBarrageSwitch", mode);
		vm.setDanmuMark();
		// After the user's own setting, mode 0 leaves danmu open.
		assertTrue(VideoSettingManager.getInstance().isVideoDanmuOpen());
	}
}
