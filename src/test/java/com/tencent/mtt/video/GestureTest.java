/*
 * Drives a player with synthetic touches sent to the activity's decor view. Inline, moves go back
 * to the page proxy. After switchScreen(102), vertical drags raise the volume or the window
 * brightness depending on the half of the screen, a horizontal drag seeks only when the finger
 * lifts, and a tap toggles the panel bar. The send and drag helpers are reused by
 * MediaControllerPanelTest.
 */
package com.tencent.mtt.video;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleHost;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Touches on the video, fullscreen and inline. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {
	/** The page counts the touches handed back to it. */
	static class Page extends ExampleProxy {
		/**
		 * Compared before and after the later gestures, so inline moves must raise it and later
		 * gestures must not.
		 */
		int touches;

		Page(Activity activity) {
			super(activity, 2, false);
		}

		@Override
		public void dispatchTouchEvent(MotionEvent event) {
			// Only counts; the event is not forwarded, so the page never reacts.
			touches++;
		}
	}

	static void send(View v, long down, long time, int action, float x, float y) {
		// down is the gesture's start time, shared by all of its events; time is this event's own
		// time; the last argument is the meta state.
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger from (x, y) in steps of (dx, dy), lifted unless asked not to. */
	static void drag(View v, float x, float y, float dx, float dy, int steps, boolean lift) {
		// Events are 40 ms apart from this base; with steps 5 the moves fall at t+40 to t+200 and
		// the up at t+240, all with down time t.
		long t = SystemClock.uptimeMillis();
		send(v, t, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= steps; i++) {
			// Move i is i steps from the start, so the finger ends at (x + dx*steps, y +
			// dy*steps).
			send(v, t, t + i * 40, MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i);
		}
		if (lift) {
			send(v, t, t + steps * 40 + 40, MotionEvent.ACTION_UP, x + dx * steps, y + dy * steps);
		}
	}

	@Test
	public void fullscreenVolumeBrightnessSeekTapAndInlinePassThrough() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
		VideoManager.getInstance().setContext(activity.getApplicationContext());
		VideoManager.getInstance().setVideoHost(new ExampleHost(activity));
		// a device's settings: half brightness, volume 5 of 15
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		Page page = new Page(activity);
		H5VideoPlayer player = (H5VideoPlayer) VideoPlayerExample.play(activity, page, "/tmp/gesture.mp4", 8000,
				new FeatureSupport());
		// Lets the player prepare and lay out its views before any touch arrives.
		VideoPlayerExample.runLooper(600);
		View screen = activity.getWindow().getDecorView();

		// inline, a moving finger goes to the page
		drag(screen, 150, 200, 0, 20, 3, true);
		assertTrue(page.touches >= 2);
		// Saved so the end can show that no later gesture reached the page.
		int touches = page.touches;

		player.switchScreen(102);
		VideoPlayerExample.runLooper(200);
		// up on the right half: louder; on the left half: brighter
		drag(screen, 260, 400, 0, -40, 5, true);
		// Five -40 px steps lift the finger 200 px, which must raise the volume above 5.
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 5);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		drag(screen, 60, 400, 0, -40, 5, true);
		// screenBrightness is a 0 to 1 fraction, so above 0.5 means the drag raised it past the
		// half set at the start.
		assertTrue(activity.getWindow().getAttributes().screenBrightness > 0.5f);
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// to the right: the seek waits for the finger to lift
		VideoPlayerExample.runLooper(200);
		int start = player.getCurrentPosition();
		// Seven 5 px steps move the finger 35 px right, to x 95, with no up yet.
		drag(screen, 60, 200, 5, 0, 7, false);
		VideoPlayerExample.runLooper(100);
		// The 1000 ms margin allows for ordinary playback, showing no seek has been applied before
		// the lift.
		assertTrue(player.getCurrentPosition() < start + 1000);
		long t = SystemClock.uptimeMillis();
		// The up lands at the drag's end point, (60 + 5*7, 200).
		send(screen, t, t, MotionEvent.ACTION_UP, 95, 200);
		VideoPlayerExample.runLooper(400);
		assertTrue(player.getCurrentPosition() >= start + 3000);

		// a tap shows or hides the panel
		boolean shown = player.mMediaController.mPanelView.isBarShown();
		t = SystemClock.uptimeMillis();
		send(screen, t, t, MotionEvent.ACTION_DOWN, 150, 250);
		// Down and up at one point 50 ms apart, with no moves, reads as a tap rather than a drag.
		send(screen, t, t + 50, MotionEvent.ACTION_UP, 150, 250);
		VideoPlayerExample.runLooper(600);
		assertEquals(!shown, player.mMediaController.mPanelView.isBarShown());
		assertEquals(touches, page.touches);
	}
}
