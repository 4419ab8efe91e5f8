/*
 * Serves a recommendation page locally, names it to the module through system properties and plays
 * a 3000 ms video in fullscreen. Every web view the proxy hands out is kept in pages. pages.get(n)
 * is therefore the nth page the module asked for, and the test checks its URL tag and whether it
 * shows. The steps must stay in order because each index into pages depends on how many pages came
 * before. The helpers show the panel before clicking an id, open the menu item through the latest
 * dialog, and search every window root for a text.
 */
package com.tencent.mtt.video;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.example.ExampleWebView;
import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The recommendation page over the video on pause, at completion and from the menu. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void pageShowsOnPauseFromMenuAndAtCompletion() throws Exception {
		PluginMedia.text(dir.newFile("recom.html"), "<html><body>Recommended videos</body></html>");
		// The base URL ends in "?param=" so that the module's request URLs start with it, as the
		// preload check tests.
		String recomUrl = PluginMedia.serve(dir.getRoot()) + "/recom.html?param=";
		System.setProperty("video.recom.url", recomUrl);
		System.setProperty("video.recom.show", "0:1,1:1,2:1");
		final Activity activity = VideoPlayerExample.startModule();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Built once so that the same connected Wi-Fi info can be restored after the offline step.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		final List<ExampleWebView> pages = new ArrayList<ExampleWebView>();
		final List<String> bridges = new ArrayList<String>();
		// Each request for a web view proxy adds a new ExampleWebView, so the size of pages counts
		// the requests.
		ExampleProxy proxy = new ExampleProxy(activity, 2, false) {
			@Override
			public IVideoWebViewProxy getH5VideoWebViewProxy() {
				pages.add(new ExampleWebView(activity, false) {
					@Override
					public void addJavascriptInterface(Object object, String name) {
						// Records every bridge name; the cleartext page is expected to leave this
						// empty.
						bridges.add(name);
					}
				});
				return pages.get(pages.size() - 1);
			}
		};
		H5VideoPlayer player = (H5VideoPlayer) VideoPlayerExample.play(activity, proxy, "http://127.0.0.1/recom.mp4",
				3000, new FeatureSupport());
		player.switchScreen(102);
		VideoPlayerExample.runLooper(1000);
		// the page the server names is preloaded once playing
		assertEquals(1, pages.size());
		assertTrue(pages.get(0).url.startsWith(recomUrl) && pages.get(0).url.contains("PRELOAD"));

		// the user pauses: the page shows once fetched, as many times as the server says (once)
		clickPanel(player, 34);
		assertTrue(pages.get(1).url.contains("PLAYER_PAUSE") && shown(pages.get(1)));
		// a page that comes over cleartext gets no native bridge
		assertEquals("[]", bridges.toString());
		// Clicking view 12 in the page's window hides the page, as the next assertion checks.
		pages.get(1).getView().getRootView().findViewById(12).performClick();
		VideoPlayerExample.runLooper(100);
		assertFalse(pages.get(1).getView().isShown());
		// Play, then pause again: pages stays at 2, so the pause page is not requested a second
		// time, and the player is left paused.
		clickPanel(player, 34);
		clickPanel(player, 34);
		assertEquals(2, pages.size());
		assertFalse(player.isPlaying());

		// from the menu: without network a text says why, with network the page shows at once
		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline, the menu shows a text and makes no page, which is why the menu page after
		// reconnecting is pages.get(2).
		menuRecommend(player);
		assertNotNull(findText(TESResources.getString("video_no_recomm_becauseof_no_network")));
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Resumes play first, so the menu step below is seen to pause it.
		clickPanel(player, 34);
		menuRecommend(player);
		assertTrue(pages.get(2).url.contains("PLAYER_RECOMM") && pages.get(2).getView().isShown());
		assertFalse(player.isPlaying());
		pages.get(2).getView().getRootView().findViewById(12).performClick();
		VideoPlayerExample.runLooper(100);
		// Closing the page opened from the menu resumes play.
		assertTrue(player.isPlaying());

		// at completion
		VideoPlayerExample.runLooper(3000);
		assertTrue(proxy.events.contains("completion"));
		assertTrue(pages.get(3).url.contains("PLAYER_STOP") && shown(pages.get(3)));
		VideoManager.getInstance().destroyVideoPlayer(player);
	}

	/** Runs the main looper until the page's view shows (its fetch is asynchronous), 2 s at most. */
	private static boolean shown(ExampleWebView page) {
		// Up to 20 runs of 100 ms each.
		for (int i = 0; i < 20 && !page.getView().isShown(); i++) {
			VideoPlayerExample.runLooper(100);
		}
		return page.getView().isShown();
	}

	private static void clickPanel(H5VideoPlayer player, int id) {
		// The panel is shown first so that the button can be found and clicked.
		player.mMediaController.showPanel();
		DanmuTest.find(id).performClick();
		VideoPlayerExample.runLooper(100);
	}

	private static void menuRecommend(H5VideoPlayer player) {
		clickPanel(player, 35);
		// The menu opened by view 35 is the latest dialog, and the item is clicked in its decor
		// view.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(-64762).performClick();
		VideoPlayerExample.runLooper(100);
	}

	private static View findText(String text) {
		// Searches every root view the window manager holds, so a text in a window outside the
		// activity is found as well.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View view = DanmuTest.findText(windows.getRootView(name), text);
			if (view != null) {
				return view;
			}
		}
		return null;
	}
}
