/*
 * Moves an H5VideoPlayer through inline 101, fullscreen 102 and the lite window 103. It checks
 * where the video view is parented, which screen and status-bar requests Host hears, and what Page
 * records. Page takes the view off its parent for any mode but 101, so ExampleProxy can attach it
 * again. touch and pinch build MotionEvents and dispatch them straight to the lite window's view
 * to drag and zoom it. The third test plays a generated MP4 from a local server with the plug-in
 * folder and checks that the page hears play resume after each switch.
 */
package com.tencent.mtt.video;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleHost;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Inline 101, fullscreen 102 and the lite window 103, with the lite window's drag and pinch. */
@RunWith(RobolectricTestRunner.class)
public class ScreenModeTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** The browser's side of the screen requests. */
	static class Host extends ExampleHost {
		/**
		 * Requests in the order heard; the tests compare the whole list, so order and repeats
		 * matter.
		 */
		final List<String> heard = new ArrayList<String>();

		Host(Activity activity) {
			super(activity);
		}

		@Override
		public void reqStatusBar(int req) {
			heard.add("status bar " + req);
		}

		@Override
		public void requestScreen(int req, Activity activity) {
			heard.add("screen " + req);
		}
	}

	/** A web page (proxy type 1): holds the view inline and gives it up for the other modes. */
	static class Page extends ExampleProxy {
		Page(Activity activity) {
			super(activity, 1, false);
		}

		@Override
		public void onAttachVideoView(View videoView, int toScreenMode, int fromScreenMode) {
			// A View can have only one parent, so it is removed before being attached in another
			// mode; adding a view that still has a parent throws.
			if (toScreenMode != 101 && videoView.getParent() instanceof ViewGroup) {
				((ViewGroup) videoView.getParent()).removeView(videoView);
			}
			super.onAttachVideoView(videoView, toScreenMode, fromScreenMode);
		}
	}

	/** One finger at screen point (rawX, rawY), delivered to the lite window at its position. */
	static void touch(View window, long down, long time, int action, float rawX, float rawY) {
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
		MotionEvent e = MotionEvent.obtain(down, time, action, rawX, rawY, 0);
		// Turns the screen point into window-local coordinates: with the window at (100, 200), a
		// finger at (160, 260) arrives at (60, 60).
		e.offsetLocation(-lp.x, -lp.y);
		window.dispatchTouchEvent(e);
		e.recycle();
	}

	static void pinch(View window, long down, long time, int action, float x0, float x1) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		// Pointer ids 0 and 1 sit on one row at y 60, so the gap between fingers is x1 - x0.
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = 60;
		}
		MotionEvent e = MotionEvent.obtain(down, time, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
		window.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void inlineFullscreenLiteWindowAndBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
		Host host = new Host(activity);
		// The context and host are set directly instead of through startModule so that this Host
		// records the requests.
		VideoManager.getInstance().setContext(activity.getApplicationContext());
		VideoManager.getInstance().setVideoHost(host);
		Page page = new Page(activity);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/tmp/screen.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));
		H5VideoInfo info = new H5VideoInfo();
		info.mVideoUrl = "/tmp/screen.mp4";
		info.mWebUrl = "http://127.0.0.1/page.html";
		info.mHasClicked = true;
		H5VideoPlayer player = (H5VideoPlayer) VideoManager.getInstance().createVideoPlayer(activity, page, info,
				new FeatureSupport(256L));
		page.setVideoPlayer(player);
		page.setVideoInfo(info);
		player.play(info);
		VideoPlayerExample.runLooper(600);
		View video = player.getVideoView();
		View decor = activity.getWindow().getDecorView();
		// Inline, the view sits in the activity's content view.
		assertSame(activity.findViewById(android.R.id.content), video.getParent());
		assertTrue(page.events.contains("played"));

		player.doFullScreenOrInline();
		VideoPlayerExample.runLooper(200);
		assertEquals(102, player.getScreenMode());
		assertSame(decor, video.getParent());
		// the moved view gets a new surface and the video is prepared again, in fullscreen
		assertEquals(Arrays.asList("screen 2", "status bar 2", "screen 2", "status bar 2"), host.heard);
		host.heard.clear();

		player.switchScreen(103);
		VideoPlayerExample.runLooper(300);
		assertEquals(103, player.getScreenMode());
		// its own window in the window manager, over every app
		assertSame(video, video.getRootView());
		assertTrue(player.isVideoViewInWm() && !player.isVideoViewInActivityWm());
		assertEquals(Arrays.asList("screen 1", "status bar 1"), host.heard);
		assertTrue(page.events.containsAll(Arrays.asList("attach view 0->101", "attach view 101->102",
				"attach view 102->103", "request fullscreen", "exit fullscreen", "screen mode 103")));

		// a drag moves the window with the finger, and it stays where it is dropped
		WindowManager.LayoutParams wnd = player.getLiteWndParams();
		// The finger starts 60 px inside the window's top-left corner.
		int x = wnd.x + 60;
		int y = wnd.y + 60;
		long t = SystemClock.uptimeMillis();
		touch(video, t, t, MotionEvent.ACTION_DOWN, x, y);
		int[] moved = new int[2];
		// Five moves of (8, 6), 300 ms apart. The position after the second move, at (16, 12), is
		// the baseline, and the lift at (40, 30) adds (24, 18) to it.
		for (int i = 1; i <= 5; i++) {
			touch(video, t, t + i * 300, MotionEvent.ACTION_MOVE, x + i * 8, y + i * 6);
			VideoPlayerExample.runLooper(50);
			if (i == 2) {
				moved = new int[] { wnd.x, wnd.y };
			}
		}
		touch(video, t, t + 1800, MotionEvent.ACTION_UP, x + 40, y + 30);
		VideoPlayerExample.runLooper(300);
		assertEquals(moved[0] + 24, wnd.x);
		assertEquals(moved[1] + 18, wnd.y);

		// a pinch zooms it, keeping the video's shape
		player.onVideoSizeChanged(null, 640, 360);
		int width = wnd.width;
		t = SystemClock.uptimeMillis();
		touch(video, t, t, MotionEvent.ACTION_DOWN, wnd.x + 60, wnd.y + 60);
		// The pointer index 1 is shifted into the action, so this marks the second finger going
		// down.
		pinch(video, t, t + 100, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 100);
		// The gap grows from 40 (60 to 100) to 100 (40 to 140), and the width is expected to grow
		// by that same 60.
		for (int i = 1; i <= 4; i++) {
			pinch(video, t, t + 100 + i * 100, MotionEvent.ACTION_MOVE, 60 - i * 5, 100 + i * 10);
			VideoPlayerExample.runLooper(50);
		}
		pinch(video, t, t + 700, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 140);
		touch(video, t, t + 800, MotionEvent.ACTION_UP, wnd.x + 40, wnd.y + 60);
		VideoPlayerExample.runLooper(300);
		// The padding is a border on each side; for example, a width of 380 with a border of 10
		// gives an inner height of 360 * 360 / 640 = 202 by integer division.
		int border = video.getPaddingLeft();
		assertEquals(width + 60, wnd.width);
		assertEquals((wnd.width - 2 * border) * 360 / 640, wnd.height - 2 * border);

		player.switchScreen(102);
		VideoPlayerExample.runLooper(200);
		assertSame(decor, video.getParent());
		// Back in fullscreen the view is no longer in a window-manager window of its own.
		assertFalse(player.isVideoViewInActivityWm());
		player.doFullScreenOrInline();
		VideoPlayerExample.runLooper(200);
		assertEquals(101, player.getScreenMode());
		assertSame(activity.findViewById(android.R.id.content), video.getParent());
		// The whole list since it was cleared: the lite window's pair, two fullscreen pairs and
		// the inline pair.
		assertEquals(Arrays.asList("screen 1", "status bar 1", "screen 2", "status bar 2", "screen 2", "status bar 2",
				"screen 1", "status bar 1"), host.heard);
	}

	/** Back in fullscreen acts on a key-up only after its own key-down was seen there. */
	@Test
	public void backKeyUpLeavesFullscreenOnlyAfterItsOwnDown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
		VideoManager.getInstance().setContext(activity.getApplicationContext());
		VideoManager.getInstance().setVideoHost(new Host(activity));
		Page page = new Page(activity);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/tmp/keys.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));
		H5VideoInfo info = new H5VideoInfo();
		info.mVideoUrl = "/tmp/keys.mp4";
		info.mHasClicked = true;
		H5VideoPlayer player = (H5VideoPlayer) VideoManager.getInstance().createVideoPlayer(activity, page, info,
				new FeatureSupport());
		page.setVideoPlayer(player);
		page.setVideoInfo(info);
		player.play(info);
		VideoPlayerExample.runLooper(600);
		// The finally block puts the player inline even when an assertion fails.
		try {
			player.switchScreen(102);
			VideoPlayerExample.runLooper(200);
			// a Back press in fullscreen goes back inline
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			VideoPlayerExample.runLooper(200);
			assertEquals(101, player.getScreenMode());
			player.switchScreen(102);
			VideoPlayerExample.runLooper(200);
			// the key-up of a Back press whose key-down went elsewhere (e.g. to a dialog) keeps fullscreen
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			VideoPlayerExample.runLooper(200);
			assertEquals(102, player.getScreenMode());
		} finally {
			// inline again: a player destroyed in fullscreen would leave the status bar hidden for the next test
			player.switchScreen(101);
			VideoPlayerExample.runLooper(200);
			VideoManager.getInstance().destroyVideoPlayer(player);
		}
	}

	@Test
	public void pluginVideoTellsThePageItPlaysAgainAfterASwitch() throws Exception {
		Activity activity = VideoPlayerExample.startModule();
		VideoPlayerExample.network("wifi");
		PluginMedia.usePluginFolder();
		PluginMedia.mp4(dir.newFile("clip.mp4"), 6000, 640, 360, 300 * 1024);
		ExampleProxy page = new ExampleProxy(activity, 2, false);
		H5VideoPlayer player = (H5VideoPlayer) VideoPlayerExample.play(activity, page,
				PluginMedia.serve(dir.getRoot()) + "/clip.mp4", 6000, new FeatureSupport());
		// Waits at most 10 s for the first time event.
		for (int i = 0; i < 100 && !page.events.toString().contains("time "); i++) {
			VideoPlayerExample.runLooper(100);
		}
		assertTrue(page.events.toString(), page.events.contains("prepared duration=6000 size=640x360"));
		// each switch pauses for the move, then the page hears the play go on
		for (int mode : new int[] { 102, 101 }) {
			player.switchScreen(mode);
			VideoPlayerExample.runLooper(1000);
			// Starts at the latest pause; if no pause was recorded, lastIndexOf gives -1 and
			// subList throws.
			List<String> after = page.events.subList(page.events.lastIndexOf("paused"), page.events.size());
			// The switch must end with a played event and then a time event as the latest event.
			assertTrue(after.toString(), after.contains("played") && after.get(after.size() - 1).startsWith("time "));
		}
		VideoManager.getInstance().destroyVideoPlayer(player);
	}
}
