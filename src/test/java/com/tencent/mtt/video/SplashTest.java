/*
 * Drives the logo splash through one started module. A player with feature 64 must show the splash
 * view first and report "played" only after that view is removed. A second player is closed with
 * onBackPressed while its splash shows, and it must never play. The video started right after it
 * must play and must not leave fullscreen. Each proxy records its own events, and all players
 * share the one activity.
 */
package com.tencent.mtt.video;

import android.app.Activity;

import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The logo splash before play (feature 64, proxy type 2). */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * The value is looked up with findViewById on the player's video view; a non-null, shown view
	 * there stands for the splash being on screen.
	 */
	private static final int SPLASH_ID = 57;

	@Test
	public void splashShowsThenPlaysAndAClosedPlayerStaysClosed() {
		Activity activity = VideoPlayerExample.startModule();
		ExampleProxy proxy = new ExampleProxy(activity, 2, false);
		H5VideoPlayer player = (H5VideoPlayer) VideoPlayerExample.play(activity, proxy, "/tmp/splash.mp4", 1500,
				new FeatureSupport(64L));
		// At 500 ms of looper time the splash is up but playback has not begun, so "played" must
		// still be missing.
		VideoPlayerExample.runLooper(500);
		assertTrue(player.getVideoView().findViewById(SPLASH_ID).isShown());
		assertFalse(proxy.events.contains("played"));
		// Another 2200 ms takes the clock to 2700 ms. By then the splash view must be gone from
		// the video view, and play must have started.
		VideoPlayerExample.runLooper(2200);
		assertNull(player.getVideoView().findViewById(SPLASH_ID));
		assertTrue(proxy.events.contains("played"));
		VideoPlayerExample.runLooper(800);

		// closed while its splash shows: it never starts, and the next video plays on
		ExampleProxy closed = new ExampleProxy(activity, 2, false);
		H5VideoPlayer closing = (H5VideoPlayer) VideoPlayerExample.play(activity, closed, "/tmp/splash.mp4", 1500,
				new FeatureSupport(64L));
		VideoPlayerExample.runLooper(500);
		assertNotNull(closing.getVideoView().findViewById(SPLASH_ID));
		// The player is closed while its splash is still shown. The asserts below require that its
		// pending start never fires and that it does not disturb the next page's player.
		closing.onBackPressed();
		ExampleProxy next = new ExampleProxy(activity, 2, false);
		VideoPlayerExample.play(activity, next, "/tmp/next.mp4", 3000, new FeatureSupport());
		VideoPlayerExample.runLooper(2500);
		assertFalse(closed.events.contains("played"));
		assertTrue(next.events.contains("played"));
		// The closed player's teardown must not reach the next page's proxy as an exit from
		// fullscreen.
		assertFalse(next.events.contains("exit fullscreen"));
	}
}
